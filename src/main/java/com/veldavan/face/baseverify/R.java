package com.veldavan.face.baseverify;

public final class R {
  private R() {}

  public static final class array {
    public static int base64_prefix=0x7f030000;

    public static int type_list=0x7f030002;

    private array() {}
  }

  public static final class attr {
    public static int augRectHCenter=0x7f04003d;

    public static int augRectHeight=0x7f04003e;

    public static int augRectLeft=0x7f04003f;

    public static int augRectTop=0x7f040040;

    public static int augRectVCenter=0x7f040041;

    public static int augRectWidth=0x7f040042;

    public static int dtf_face_background_color=0x7f040158;

    public static int dtf_face_color_bg_width=0x7f040159;

    public static int dtf_face_end_angle=0x7f04015a;

    public static int dtf_face_gradient_color_end=0x7f04015b;

    public static int dtf_face_gradient_color_start=0x7f04015c;

    public static int dtf_face_max=0x7f04015d;

    public static int dtf_face_progress_shader=0x7f04015e;

    public static int dtf_face_round_color=0x7f04015f;

    public static int dtf_face_round_progress_color=0x7f040160;

    public static int dtf_face_round_width=0x7f040161;

    public static int dtf_face_start_angle=0x7f040162;

    public static int dtf_face_style=0x7f040163;

    public static int dtf_face_text_color=0x7f040164;

    public static int dtf_face_text_is_displayable=0x7f040165;

    public static int dtf_face_text_size=0x7f040166;

    public static int dtf_face_use_xml=0x7f040167;

    public static int holeHCenter=0x7f0401d9;

    public static int holeHeight=0x7f0401da;

    public static int holeLeft=0x7f0401db;

    public static int holeTop=0x7f0401dc;

    public static int holeVCenter=0x7f0401dd;

    public static int holeWidth=0x7f0401de;

    public static int useXml=0x7f04041b;

    private attr() {}
  }

  public static final class color {
    public static int dtf_aug_ocr_diver_color=0x7f0600a6;

    public static int dtf_aug_ocr_frame_color_000000=0x7f0600a7;

    public static int dtf_aug_ocr_frame_color_c80000=0x7f0600a8;

    public static int dtf_aug_ocr_frame_color_comm=0x7f0600a9;

    public static int dtf_aug_ocr_frame_color_d9d9d9=0x7f0600aa;

    public static int dtf_aug_ocr_frame_color_ededed=0x7f0600ab;

    public static int dtf_aug_ocr_frame_color_ff6a00=0x7f0600ac;

    public static int dtf_aug_ocr_frame_color_ffe0dc=0x7f0600ad;

    public static int dtf_aug_ocr_item_key_color=0x7f0600ae;

    public static int dtf_aug_ocr_item_value_color=0x7f0600af;

    public static int dtf_aug_ocr_list_divider=0x7f0600b0;

    public static int dtf_aug_ocr_text_color_comm=0x7f0600b1;

    public static int dtf_aug_ocr_theme_color=0x7f0600b2;

    public static int dtf_aug_ocr_white_bg=0x7f0600b3;

    public static int dtf_dialog_cancel_color=0x7f0600b4;

    public static int dtf_dialog_confirm_color=0x7f0600b5;

    public static int dtf_dialog_msg_color=0x7f0600b6;

    public static int dtf_dialog_title_color=0x7f0600b7;

    public static int dtf_face_liveness_color=0x7f0600b8;

    public static int dtf_face_message_code_bg_color=0x7f0600b9;

    public static int dtf_face_message_code_color=0x7f0600ba;

    public static int dtf_face_notice_bg_color=0x7f0600bb;

    public static int dtf_face_notice_txt_color=0x7f0600bc;

    public static int dtf_face_submit_txt_color=0x7f0600bd;

    public static int dtf_guide_permission_toast_bg=0x7f0600be;

    public static int dtf_guide_permission_toast_msg_color=0x7f0600bf;

    public static int dtf_guide_permission_toast_title_color=0x7f0600c0;

    public static int dtf_ocr_text_color=0x7f0600c1;

    public static int dtf_zan_ocr_main_color=0x7f0600cb;

    private color() {}
  }

  public static final class dimen {
    public static int dtf_comm_action_bar_height=0x7f070094;

    public static int dtf_comm_normal_font_size=0x7f070095;

    public static int dtf_comm_normal_mid_font_size=0x7f070096;

    public static int dtf_comm_normal_small2_font_size=0x7f070097;

    public static int dtf_comm_normal_small_font_size=0x7f070098;

    public static int dtf_comm_title_font_size=0x7f070099;

    public static int dtf_face_message_code_alpha=0x7f0700a0;

    public static int dtf_ocr_button_large_size=0x7f0700a1;

    public static int dtf_ocr_button_select_photo_height=0x7f0700a2;

    public static int dtf_ocr_button_select_photo_width=0x7f0700a3;

    public static int dtf_ocr_button_size=0x7f0700a4;

    public static int dtf_ocr_button_small_size=0x7f0700a5;

    public static int dtf_ocr_margin_size_10=0x7f0700a6;

    public static int dtf_ocr_margin_size_20=0x7f0700a7;

    public static int dtf_ocr_margin_size_30=0x7f0700a8;

    public static int dtf_ocr_margin_size_40=0x7f0700a9;

    public static int dtf_ocr_margin_size_60=0x7f0700aa;

    public static int dtf_ocr_margin_size_80=0x7f0700ab;

    private dimen() {}
  }

  public static final class drawable {
    public static int dtf_alert_round_shape=0x7f08007c;

    public static int dtf_aug_ocr_btn_cancel_bg=0x7f08007d;

    public static int dtf_aug_ocr_btn_ok_bg=0x7f08007e;

    public static int dtf_aug_ocr_scan_high_light_bg=0x7f08007f;

    public static int dtf_aug_ocr_scan_success_bg=0x7f080080;

    public static int dtf_aug_ocr_scan_tips_bg=0x7f080081;

    public static int dtf_aug_ocr_submit_btn_bg=0x7f080082;

    public static int dtf_custom_toast_shape=0x7f080083;

    private drawable() {}
  }

  public static final class id {
    public static int ZFACE_FILL=0x7f0a000e;

    public static int ZFACE_STROKE=0x7f0a000f;

    public static int aug_ocr_flash=0x7f0a005b;

    public static int bar_title=0x7f0a0060;

    public static int comm_alert_button_1=0x7f0a008c;

    public static int comm_alert_button_2=0x7f0a008d;

    public static int comm_alert_cancel=0x7f0a008e;

    public static int comm_alert_confirm=0x7f0a008f;

    public static int comm_alert_confirm1=0x7f0a0090;

    public static int comm_alert_message_text=0x7f0a0091;

    public static int comm_alert_title_text=0x7f0a0092;

    public static int comm_background_shadow=0x7f0a0093;

    public static int face_notice_view=0x7f0a00fb;

    public static int fl_close=0x7f0a0106;

    public static int fl_flash=0x7f0a0107;

    public static int fl_webview_container=0x7f0a0108;

    public static int iOSLoadingView=0x7f0a011c;

    public static int iv_back=0x7f0a0130;

    public static int iv_card_1=0x7f0a0132;

    public static int iv_card_2=0x7f0a0133;

    public static int iv_card_photo=0x7f0a0134;

    public static int iv_custom_icon=0x7f0a0135;

    public static int iv_notice_icon=0x7f0a0138;

    public static int list_ocr_info=0x7f0a0147;

    public static int ll_card=0x7f0a0148;

    public static int ll_container=0x7f0a0149;

    public static int ll_data=0x7f0a014a;

    public static int ll_notice=0x7f0a014c;

    public static int ll_operator=0x7f0a014e;

    public static int loading_title_bar=0x7f0a0150;

    public static int loading_view=0x7f0a0151;

    public static int message_box_overlay=0x7f0a016d;

    public static int ocr_auto_preview_tips=0x7f0a019c;

    public static int ocr_do_take_picture=0x7f0a019d;

    public static int ocr_exit_alert_overlay=0x7f0a019e;

    public static int ocr_perview=0x7f0a019f;

    public static int ocr_photo_rect=0x7f0a01a0;

    public static int ocr_preview_img=0x7f0a01a1;

    public static int ocr_preview_tips=0x7f0a01a2;

    public static int ocr_rect=0x7f0a01a3;

    public static int ocr_rect_high_light=0x7f0a01a4;

    public static int ocr_take_photo_button_retry_confirm=0x7f0a01a5;

    public static int ocr_take_photo_close=0x7f0a01a6;

    public static int ocr_take_photo_confirm=0x7f0a01a7;

    public static int ocr_take_photo_rect_frame_tips=0x7f0a01a8;

    public static int ocr_take_photo_rect_mask=0x7f0a01a9;

    public static int ocr_take_photo_require_page=0x7f0a01aa;

    public static int ocr_take_photo_surface_view=0x7f0a01ab;

    public static int ocr_taken_picture_img=0x7f0a01ac;

    public static int permission_toast_view=0x7f0a01c0;

    public static int process_loading_text=0x7f0a01c7;

    public static int process_loading_view=0x7f0a01c8;

    public static int rl_ocr_take_photo_confirm=0x7f0a01e6;

    public static int rl_permission_toast=0x7f0a01e7;

    public static int rl_result_container=0x7f0a01e8;

    public static int rl_title=0x7f0a01e9;

    public static int scan_loading_success=0x7f0a01f2;

    public static int scrollView=0x7f0a01f9;

    public static int take_photo_screen_frame=0x7f0a023b;

    public static int title_back=0x7f0a0256;

    public static int title_close=0x7f0a0257;

    public static int toyger_face_eye_loading_page=0x7f0a0261;

    public static int txt_content=0x7f0a0277;

    public static int txt_item_name=0x7f0a0279;

    public static int txt_item_value=0x7f0a027a;

    public static int txt_notice=0x7f0a027b;

    public static int txt_ok=0x7f0a027c;

    public static int txt_retake=0x7f0a027d;

    public static int txt_submit=0x7f0a027e;

    public static int txt_title=0x7f0a027f;

    public static int view_divider=0x7f0a0286;

    public static int view_divider1=0x7f0a0287;

    public static int web_progress_bar=0x7f0a02cb;

    public static int webview_result=0x7f0a02cc;

    private id() {}
  }

  public static final class layout {
    public static int dtf_comm_alert_layout=0x7f0d0035;

    public static int dtf_custom_toast=0x7f0d0036;

    public static int dtf_fragment_face_loading=0x7f0d0037;

    public static int dtf_layout_loading=0x7f0d0038;

    public static int dtf_ocr_auto_scan=0x7f0d0039;

    public static int dtf_ocr_manual_take=0x7f0d003a;

    public static int dtf_ocr_result=0x7f0d003b;

    public static int layout_item_image=0x7f0d004b;

    public static int layout_item_recognition_result=0x7f0d004c;

    public static int layout_item_recognition_result_divider=0x7f0d004d;

    public static int layout_notice=0x7f0d004e;

    public static int layout_scan_title=0x7f0d004f;

    public static int view_stub_notice=0x7f0d00b6;

    private layout() {}
  }

  public static final class mipmap {
    public static int dtf_aug_ocr_close_shark=0x7f0f0002;

    public static int dtf_aug_ocr_open_shark=0x7f0f0003;

    public static int dtf_back_arrow=0x7f0f0004;

    public static int dtf_face_black_close=0x7f0f0005;

    public static int dtf_ocr_select_photo=0x7f0f0007;

    public static int dtf_ocr_submit_white_arrow=0x7f0f0008;

    public static int dtf_ocr_take_photo=0x7f0f0009;

    public static int dtf_ocr_white_close=0x7f0f000a;

    public static int ic_ocr_back=0x7f0f000c;

    public static int ic_ocr_front=0x7f0f000d;

    private mipmap() {}
  }

  public static final class string {
    public static int dtf_aug_ocr_auto_scan_tips=0x7f1201ee;

    public static int dtf_aug_ocr_camera_permission_not_granted=0x7f1201ef;

    public static int dtf_aug_ocr_camera_permission_warm_tip=0x7f1201f0;

    public static int dtf_aug_ocr_message_box_btn_cancel_tip=0x7f1201f1;

    public static int dtf_aug_ocr_message_box_btn_ok_tip=0x7f1201f2;

    public static int dtf_aug_ocr_message_box_btn_retry_exit=0x7f1201f3;

    public static int dtf_aug_ocr_message_box_btn_retry_ok=0x7f1201f4;

    public static int dtf_aug_ocr_message_box_message_reopen=0x7f1201f5;

    public static int dtf_aug_ocr_message_box_message_retry_ocr_scan=0x7f1201f6;

    public static int dtf_aug_ocr_message_box_message_retry_ocr_scan_time_out=0x7f1201f7;

    public static int dtf_aug_ocr_message_box_recognition_fail_tips=0x7f1201f8;

    public static int dtf_aug_ocr_message_box_recognition_out_of_time=0x7f1201f9;

    public static int dtf_aug_ocr_message_box_title_camera_open_fail=0x7f1201fa;

    public static int dtf_aug_ocr_message_box_title_exit_tip=0x7f1201fb;

    public static int dtf_aug_ocr_ok=0x7f1201fc;

    public static int dtf_aug_ocr_recognition_title=0x7f1201fd;

    public static int dtf_aug_ocr_result_birthday=0x7f1201fe;

    public static int dtf_aug_ocr_result_expires=0x7f1201ff;

    public static int dtf_aug_ocr_result_given_name=0x7f120200;

    public static int dtf_aug_ocr_result_id=0x7f120201;

    public static int dtf_aug_ocr_result_surname=0x7f120202;

    public static int dtf_aug_ocr_retake=0x7f120203;

    public static int dtf_aug_ocr_scan_back_tips=0x7f120204;

    public static int dtf_aug_ocr_scan_front_tips=0x7f120205;

    public static int dtf_aug_ocr_scan_stack=0x7f120206;

    public static int dtf_aug_ocr_submit=0x7f120207;

    public static int dtf_aug_ocr_take_photo_back_tips=0x7f120208;

    public static int dtf_aug_ocr_take_photo_front_tips=0x7f120209;

    public static int dtf_face_message_box_title_failed=0x7f120214;

    public static int dtf_face_processing=0x7f120218;

    public static int dtf_message_box_btn_cancel_tip=0x7f12021d;

    public static int dtf_message_box_btn_confirm=0x7f12021e;

    public static int dtf_message_box_btn_exit=0x7f12021f;

    public static int dtf_message_box_btn_i_know=0x7f120220;

    public static int dtf_message_box_btn_ok_tip=0x7f120221;

    public static int dtf_message_box_message_exit_tip=0x7f120226;

    public static int dtf_message_box_message_network=0x7f120227;

    public static int dtf_message_box_message_not_support=0x7f120228;

    public static int dtf_message_box_title_exit_tip=0x7f120231;

    public static int dtf_message_box_title_network=0x7f120232;

    public static int dtf_message_box_title_not_support=0x7f120233;

    public static int dtf_multi_lan_download_url=0x7f12023a;

    public static int dtf_permission_audio=0x7f12023c;

    public static int dtf_permission_camera=0x7f12023d;

    public static int dtf_permission_content=0x7f12023e;

    public static int dtf_permission_screen_record=0x7f12023f;

    public static int dtf_permission_sdk_name=0x7f120240;

    public static int dtf_permission_title=0x7f120241;

    public static int dtf_wish_dlg_exit=0x7f120248;

    public static int dtf_wish_dlg_exit_cancel=0x7f120249;

    public static int dtf_wish_dlg_exit_msg=0x7f12024a;

    public static int dtf_wish_dlg_exit_title=0x7f12024b;

    public static int dtf_wish_message_box_message_permission_not_granted=0x7f12024c;

    public static int dtf_wish_message_box_message_screen_not_support=0x7f12024d;

    public static int dtf_wish_message_box_message_space_not_enough=0x7f12024e;

    public static int dtf_wish_message_box_message_system_not_support=0x7f12024f;

    public static int dtf_wish_message_box_title_failed=0x7f120250;

    public static int dtf_wish_message_box_title_sys_not_support=0x7f120251;

    public static int face_guide_url=0x7f12029b;

    private string() {}
  }

  public static final class style {
    public static int DtfToygerLoadingAppTheme=0x7f1300f4;

    private style() {}
  }

  public static final class styleable {
    /**
     * Attributes that can be used with a DTFOCRRectMaskView.
     * @see #DTFOCRRectMaskView_augRectHCenter
     * @see #DTFOCRRectMaskView_augRectHeight
     * @see #DTFOCRRectMaskView_augRectLeft
     * @see #DTFOCRRectMaskView_augRectTop
     * @see #DTFOCRRectMaskView_augRectVCenter
     * @see #DTFOCRRectMaskView_augRectWidth
     */
    public static int[] DTFOCRRectMaskView = {
      0x7f04003d, 0x7f04003e, 0x7f04003f, 0x7f040040,
      0x7f040041, 0x7f040042
    };

    /**
     * 用来获取 {@link #DTFOCRRectMaskView} 的augRectHCenter特性的值。
     * This corresponds to the global attribute
     * resource symbol {@link com.veldavan.face.baseverify.R.attr#augRectHCenter}.
     */
    public static int DTFOCRRectMaskView_augRectHCenter = 0;
    /**
     * 用来获取 {@link #DTFOCRRectMaskView} 的augRectHeight特性的值。
     * This corresponds to the global attribute
     * resource symbol {@link com.veldavan.face.baseverify.R.attr#augRectHeight}.
     */
    public static int DTFOCRRectMaskView_augRectHeight = 1;
    /**
     * 用来获取 {@link #DTFOCRRectMaskView} 的augRectLeft特性的值。
     * This corresponds to the global attribute
     * resource symbol {@link com.veldavan.face.baseverify.R.attr#augRectLeft}.
     */
    public static int DTFOCRRectMaskView_augRectLeft = 2;
    /**
     * 用来获取 {@link #DTFOCRRectMaskView} 的augRectTop特性的值。
     * This corresponds to the global attribute
     * resource symbol {@link com.veldavan.face.baseverify.R.attr#augRectTop}.
     */
    public static int DTFOCRRectMaskView_augRectTop = 3;
    /**
     * 用来获取 {@link #DTFOCRRectMaskView} 的augRectVCenter特性的值。
     * This corresponds to the global attribute
     * resource symbol {@link com.veldavan.face.baseverify.R.attr#augRectVCenter}.
     */
    public static int DTFOCRRectMaskView_augRectVCenter = 4;
    /**
     * 用来获取 {@link #DTFOCRRectMaskView} 的augRectWidth特性的值。
     * This corresponds to the global attribute
     * resource symbol {@link com.veldavan.face.baseverify.R.attr#augRectWidth}.
     */
    public static int DTFOCRRectMaskView_augRectWidth = 5;
    /**
     * Attributes that can be used with a DtfCircleHoleView.
     * @see #DtfCircleHoleView_holeHCenter
     * @see #DtfCircleHoleView_holeHeight
     * @see #DtfCircleHoleView_holeLeft
     * @see #DtfCircleHoleView_holeTop
     * @see #DtfCircleHoleView_holeVCenter
     * @see #DtfCircleHoleView_holeWidth
     * @see #DtfCircleHoleView_useXml
     */
    public static int[] DtfCircleHoleView = {
      0x7f0401d9, 0x7f0401da, 0x7f0401db, 0x7f0401dc,
      0x7f0401dd, 0x7f0401de, 0x7f04041b
    };
    /**
     * 用来获取 {@link #DtfCircleHoleView} 的holeHCenter特性的值。
     * This corresponds to the global attribute
     * resource symbol {@link com.veldavan.face.baseverify.R.attr#holeHCenter}.
     */
    public static int DtfCircleHoleView_holeHCenter = 0;
    /**
     * 用来获取 {@link #DtfCircleHoleView} 的holeHeight特性的值。
     * This corresponds to the global attribute
     * resource symbol {@link com.veldavan.face.baseverify.R.attr#holeHeight}.
     */
    public static int DtfCircleHoleView_holeHeight = 1;
    /**
     * 用来获取 {@link #DtfCircleHoleView} 的holeLeft特性的值。
     * This corresponds to the global attribute
     * resource symbol {@link com.veldavan.face.baseverify.R.attr#holeLeft}.
     */
    public static int DtfCircleHoleView_holeLeft = 2;
    /**
     * 用来获取 {@link #DtfCircleHoleView} 的holeTop特性的值。
     * This corresponds to the global attribute
     * resource symbol {@link com.veldavan.face.baseverify.R.attr#holeTop}.
     */
    public static int DtfCircleHoleView_holeTop = 3;
    /**
     * 用来获取 {@link #DtfCircleHoleView} 的holeVCenter特性的值。
     * This corresponds to the global attribute
     * resource symbol {@link com.veldavan.face.baseverify.R.attr#holeVCenter}.
     */
    public static int DtfCircleHoleView_holeVCenter = 4;
    /**
     * 用来获取 {@link #DtfCircleHoleView} 的holeWidth特性的值。
     * This corresponds to the global attribute
     * resource symbol {@link com.veldavan.face.baseverify.R.attr#holeWidth}.
     */
    public static int DtfCircleHoleView_holeWidth = 5;
    /**
     * 用来获取 {@link #DtfCircleHoleView} 的useXml特性的值。
     * This corresponds to the global attribute
     * resource symbol {@link com.veldavan.face.baseverify.R.attr#useXml}.
     */
    public static int DtfCircleHoleView_useXml = 6;
    public static int[] dtf_face_round_progressBar = {
            0x7f040158, 0x7f040159, 0x7f04015a, 0x7f04015b, 0x7f04015c,
            0x7f04015d, 0x7f04015e, 0x7f04015f, 0x7f040160, 0x7f040161, 0x7f040162,
            0x7f040163, 0x7f040164, 0x7f040165, 0x7f040166, 0x7f040167
    };
    public static int dtf_face_round_progressBar_dtf_face_background_color = 0;
    public static int dtf_face_round_progressBar_dtf_face_color_bg_width = 1;
    public static int dtf_face_round_progressBar_dtf_face_end_angle = 2;
    public static int dtf_face_round_progressBar_dtf_face_gradient_color_end = 3;
    public static int dtf_face_round_progressBar_dtf_face_gradient_color_start = 4;
    public static int dtf_face_round_progressBar_dtf_face_max = 5;
    public static int dtf_face_round_progressBar_dtf_face_progress_shader = 6;
    public static int dtf_face_round_progressBar_dtf_face_round_color = 7;
    public static int dtf_face_round_progressBar_dtf_face_round_progress_color = 8;
    public static int dtf_face_round_progressBar_dtf_face_round_width = 9;
    public static int dtf_face_round_progressBar_dtf_face_start_angle = 10;
    public static int dtf_face_round_progressBar_dtf_face_style = 11;
    public static int dtf_face_round_progressBar_dtf_face_text_color = 12;
    public static int dtf_face_round_progressBar_dtf_face_text_is_displayable = 13;
    public static int dtf_face_round_progressBar_dtf_face_text_size = 14;
    public static int dtf_face_round_progressBar_dtf_face_use_xml = 15;

    private styleable() {}
  }
}
