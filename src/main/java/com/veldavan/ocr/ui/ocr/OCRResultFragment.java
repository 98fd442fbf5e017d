/*
 * Shows the OCR result screen: the captured card images on top, and the recognized fields below,
 * either drawn by a remote web page or, as a fallback, in a native list. The first onResume starts
 * the page load and arms a 20-second timer. Handler messages from the web view then decide the
 * display. A loaded page receives JSON built from the host activity's ocrInfoStr. A page error, or
 * the timer firing, switches to the local list. An incoming result cancels the timer. The buttons
 * confirm through callBack, go back to retake while the callback's count check allows it, or exit
 * after a confirmation dialog. setDTCallBack must run before onCreateView, which reads the
 * feedback images from callBack.
 */
package com.veldavan.ocr.ui.ocr;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ToygerConst;
import com.veldavan.face.baseverify.R;
import com.veldavan.face.camera.utils.DisplayUtil;
import com.veldavan.face.config.AndroidDocConfig;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.ui.overlay.CommAlertOverlay;
import com.veldavan.face.ui.widget.ToygerWebView;
import com.veldavan.face.utils.MultiLangUtils;
import com.veldavan.face.utils.ResourceUtil;
import com.veldavan.face.utils.StringUtil;
import com.veldavan.ocr.ui.OcrScanActivity;

import java.util.ArrayList;
import java.util.List;

import telrovel.RecognitionResultAdapter;
import telrovel.OcrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OCRResultFragment extends Fragment {
    /**
     * Supplies the feedback images and receives the confirm, retake, retry-count and exit-response
     * events. It is dereferenced without null checks.
     */
    public IOcrFragment.IDTCallBack callBack;

    /**
     * Assigned only in onAttach, and only when the host is an OcrScanActivity. The result parsing,
     * both dialogs and backAndRetake all dereference it.
     */
    public OcrScanActivity ocrScanActivity; // 父activity，必须有

    public View viewLoading;

    public ToygerWebView webViewResult; // 用于展示后台的OCR结果
    public ListView ocrinfoList; // 用于展示本地解析

    public CommAlertOverlay commAlertOverlay;

    /**
     * Holds the language value that packageUrlParams last appended to the result URL.
     */
    public String lan;

    /**
     * Makes onResume load the page and arm the fallback timer on the first resume only.
     */
    public boolean hasLoaded = false;

    //打开Orc结果的Fragment
    public OCRResultFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OcrScanActivity) {
            ocrScanActivity = (OcrScanActivity) activity;
        }
    }

    public int getLayoutID() {
        return R.layout.dtf_ocr_result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutID(), container, false);
        // Screen width is converted to dp. In landscape, a screen wider than 700dp gets its result
        // container capped at 700dp wide.
        int screenWidth = DisplayUtil.px2dip(ToygerConfig.getInstance().getContext(), DisplayUtil.getScreenMetrics(ToygerConfig.getInstance().getContext()).x);
        if (ResourceUtil.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && screenWidth > 700) {
            RelativeLayout rlResultContainer = view.findViewById(R.id.rl_result_container);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlResultContainer.getLayoutParams();
            layoutParams.width = DisplayUtil.dip2px(ToygerConfig.getInstance().getContext(), 700f);
            rlResultContainer.setLayoutParams(layoutParams);
        }
        TextView txt_title = view.findViewById(R.id.txt_title);
        if (txt_title != null)
            txt_title.setText(MultiLangUtils.getDocLanguageValue("identifyResultTitle", R.string.dtf_aug_ocr_recognition_title));

        viewLoading = view.findViewById(R.id.process_loading_view);
        if (viewLoading != null) {
            viewLoading.setBackgroundColor(Color.TRANSPARENT);
            viewLoading.setVisibility(View.VISIBLE);
        }

        commAlertOverlay = view.findViewById(R.id.ocr_exit_alert_overlay);

        // With one image, iv_card_2 is hidden and iv_card_1 shows the image. With two, index 0
        // goes to iv_card_1 and index 1 to iv_card_2. Any further index also lands in iv_card_1.
        List<byte[]> feedBackImages = callBack.getFeedBackImage();
        if (feedBackImages != null) {
            for (int i = 0; i < feedBackImages.size(); i++) {
                ImageView ivCard = view.findViewById(R.id.iv_card_1);
                if (feedBackImages.size() == 1)
                    view.findViewById(R.id.iv_card_2).setVisibility(View.GONE);
                else if (i == 1)
                    ivCard = view.findViewById(R.id.iv_card_2);
                Bitmap bitmap = OcrUtil.decodeBitmap(feedBackImages.get(i));
                try {
                    // Each image gets an equal share of the screen width minus 10dp, and this
                    // works out the height it would take. Example at density 3 with a 1080px
                    // screen and one portrait image of ratio 1.5: (1080 - 30) * 1.5 = 1575px. That
                    // exceeds 216dp (648px), so the view becomes 648px high and 648 / 1.5 = 432px
                    // wide.
                    float aspectRatio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                    float aspectHeight = ((float) DisplayUtil.getScreenMetrics(ToygerConfig.getInstance().getContext()).x / feedBackImages.size() - DisplayUtil.dip2px(ToygerConfig.getInstance().getContext(), 10f)) * aspectRatio;
                    int maxHeight = DisplayUtil.dip2px(ToygerConfig.getInstance().getContext(), 216f);
                    if (aspectHeight > maxHeight) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivCard.getLayoutParams();
                        layoutParams.height = maxHeight;
                        layoutParams.width = (int) (layoutParams.height * ((float) bitmap.getWidth() / (float) bitmap.getHeight()));
                        ivCard.setLayoutParams(layoutParams);
                    }
                } catch (Throwable e) {
                    RecordService.getInstance().recordException(e);
                }
                ivCard.setImageBitmap(bitmap);
            }
        }
        FrameLayout leftAction = view.findViewById(R.id.iv_back);
        leftAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackMessageBox();
            }
        });
        final TextView txtRetake = view.findViewById(R.id.txt_retake);
        if (txtRetake != null) {
            txtRetake.setText(MultiLangUtils.getDocLanguageValue("identifyResultCancel", R.string.dtf_aug_ocr_retake));
            txtRetake.setTextColor(ResourceUtil.getColor(R.color.dtf_ocr_text_color));
            txtRetake.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backAndRetake();
                }
            });
        }
        TextView txtOk = view.findViewById(R.id.txt_ok);
        if (txtOk != null) {
            txtOk.setText(MultiLangUtils.getDocLanguageValue("identifyResultConfirm", R.string.dtf_aug_ocr_ok));
            txtOk.setBackground(ResourceUtil.getDrawable(R.drawable.dtf_aug_ocr_btn_ok_bg));
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewLoading != null) {
                        // The loading view, transparent while the page loads, is reshown with a
                        // translucent dark backdrop while the callback handles the confirmation.
                        viewLoading.setBackgroundColor(Color.parseColor("#88000000"));
                        viewLoading.setVisibility(View.VISIBLE);
                    }
                    callBack.onDocConfirm();
                }
            });
        }

        webViewResult = view.findViewById(R.id.webview_result);
        // The web view reports page-loaded, page-error and result events through this handler.
        webViewResult.setHandler(handler);

        ocrinfoList = view.findViewById(R.id.list_ocr_info);

        // A negative navigation-bar height is replaced by a fixed 100px margin. A height of zero
        // leaves the operator bar's bottom margin untouched.
        int bottomOffset = DisplayUtil.getRealNavigationBarHeight(getActivity());
        if (bottomOffset < 0) {
            bottomOffset = 100;
        }
        if (bottomOffset > 0) {
            LinearLayout llBottomContainer = view.findViewById(R.id.ll_operator);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llBottomContainer.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, bottomOffset);
            llBottomContainer.setLayoutParams(layoutParams);
        }

        return view;
    }

    /**
     * Bound to the looper of the thread that creates the fragment. Returning false lets each
     * message continue to Handler's own handleMessage.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ToygerWebView.MSG_PAGE_LOADED) {/// 网页加载完成，展示结果
                webViewResult.setAlpha(1f);
                if (webViewResult != null) {
                    String ocrResultInfo = "";
                    try {
                        // Builds {"ocrLabel": ..., "ocrResult": <ocrInfo>} from the activity's raw
                        // result. If parsing fails, the error is recorded and an empty string is
                        // sent instead.
                        JSONObject jsonObject = new JSONObject(ocrScanActivity.ocrInfoStr);

                        JSONObject ocrResult = new JSONObject();
                        ocrResult.put("ocrLabel", MultiLangUtils.getOcrResultLabel(ToygerConfig.getInstance().getContext()));
                        ocrResult.put("ocrResult", jsonObject.get("ocrInfo"));
                        ocrResultInfo = ocrResult.toString();

                    } catch (Exception e) {
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "MultiLanException", "errMsg", Log.getStackTraceString(e));
                    }

                    // JSONObject.quote turns the JSON text into a JavaScript string literal, so
                    // quotes inside the data cannot break the call expression. The returned value
                    // is ignored.
                    webViewResult.evaluateJavascript("javascript:ocrInfoResultShow(" + JSONObject.quote(ocrResultInfo) + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });

                    if (viewLoading != null) {
                        viewLoading.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (msg.what == ToygerWebView.MSG_PAGE_ERROR) {// 网页加载出错，展示本地结果
                showLocalOcrInfoUI();
            } else if (msg.what == ToygerWebView.MSG_RESULT) {// 请求后台结果回来，需要隐藏显示后台结果到页面
                // The fallback timer is cancelled and the web view revealed only while the native
                // list is still hidden.
                if (ocrinfoList.getVisibility() != View.VISIBLE) {
                    handler.removeCallbacks(rShowNativeResultUI);
                    webViewResult.setAlpha(1f);// 如果本地结果已经显示出来了，则后台有结果过来就什么也不做，否则显示出来
                }
            }
            return false;
        }
    });

    /**
     * Fallback posted in onResume. It switches to the native list if the page has not reported a
     * result within 20 seconds.
     */
    public final Runnable rShowNativeResultUI = new Runnable() {
        @Override
        public void run() {
            showLocalOcrInfoUI();
        }
    };

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        AnimatorSet set = new AnimatorSet();
        if (!enter) {
            // On exit the view slides right by its own width over 300ms. On enter an empty set is
            // returned, so there is no enter animation.
            ObjectAnimator left = ObjectAnimator.ofFloat(getView(), "translationX", 0f, getView().getWidth());
            set.setInterpolator(new AccelerateInterpolator());
            set.setDuration(300);
            set.play(left);
        }
        return set;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!hasLoaded) {
            handler.postDelayed(rShowNativeResultUI, 20000L); //给20s来加载后台的OCR解析页面

            // The URL gets the current language and document type appended as query parameters
            // before loading.
            webViewResult.loadUrl(packageUrlParams("https://ekycweb.example/ocrInfoResult.html"));
            hasLoaded = true;
        }

        // 显示前再次打开webview的定时器以确保webview继续响应
        webViewResult.resumeTimers();
        // Posted on every resume; what is still pending is cancelled at destroy.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webViewResult.resumeTimers();
            }
        }, 4000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null token removes every pending runnable and message: the fallback timer and any
        // queued resumeTimers calls.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Appends lan and docType query parameters, giving
     * "…/ocrInfoResult.html?lan=<lan>&docType=<docType>". This happens only once the web view
     * exists; otherwise the URL is returned unchanged. docType is empty when no AndroidDocConfig
     * is set.
     */
    public String packageUrlParams(String url) {
        String lan = "";
        String docType = "";
        if (webViewResult != null) {
            lan = MultiLangUtils.getUrlLan();
            AndroidDocConfig androidDocConfig = ToygerConfig.getInstance().getAndroidDocConfig();
            docType = androidDocConfig != null ? androidDocConfig.getColl().docType : "";

            this.lan = lan;
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("lan", lan);
            builder.appendQueryParameter("docType", docType);
            url = builder.toString();
        }
        return url;
    }

    public void setDTCallBack(IOcrFragment.IDTCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 弹框,提示警告(需要在执行业务逻辑时候,设置成可取消、不需要超时机制)
     */
    public void showBackMessageBox() {
        TextView title_text = commAlertOverlay.findViewById(R.id.comm_alert_title_text);
        if (title_text != null) {
            title_text.setVisibility(View.GONE);
        }

        // Two-button mode, showing both cancel and confirm.
        commAlertOverlay.setButtonType(true);
        commAlertOverlay.setTitleText(MultiLangUtils.getDocLanguageValue("dialogExitTitle", -1));

        commAlertOverlay.setMessageText(MultiLangUtils.getDocLanguageValue("dialogExitMsg", R.string.dtf_aug_ocr_message_box_title_exit_tip));
        TextView comm_alert_message_text = commAlertOverlay.findViewById(R.id.comm_alert_message_text);
        if (comm_alert_message_text != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) comm_alert_message_text.getLayoutParams();
            // Sets a 40dp top margin and a 20dp bottom margin on the message, so the text sits
            // clear of the hidden title area.
            layoutParams.setMargins(0, DisplayUtil.dip2px(comm_alert_message_text.getContext(), 40f), 0, DisplayUtil.dip2px(comm_alert_message_text.getContext(), 20f));
            comm_alert_message_text.setLayoutParams(layoutParams);
        }

        commAlertOverlay.setCancelText(MultiLangUtils.getDocLanguageValue("dialogExitCancel", R.string.dtf_aug_ocr_message_box_btn_cancel_tip));
        commAlertOverlay.setCancelColor(ResourceUtil.getColor(R.color.dtf_aug_ocr_frame_color_000000));
        commAlertOverlay.setConfirmText(MultiLangUtils.getDocLanguageValue("dialogExitConfirm", R.string.dtf_aug_ocr_message_box_btn_ok_tip));
        commAlertOverlay.setConfirmColor(ResourceUtil.getColor(R.color.dtf_aug_ocr_frame_color_000000));
        commAlertOverlay.setVisibility(View.VISIBLE);

        // Cancel only hides the overlay. Confirm reports ZCODE_USER_BACK to the callback and
        // finishes the host activity.
        commAlertOverlay.setCommAlertOverlayListener(new CommAlertOverlay.CommAlertOverlayListener() {
            @Override
            public void onCancel() {
                commAlertOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onConfirm() {
                callBack.sendResponse(ToygerConst.ZcodeConstants.ZCODE_USER_BACK);
                ocrScanActivity.finish();
            }
        });
    }

    /**
     * 弹框,提示重试次数超限
     */
    public void showOutOfTryLimitMessageBox() {
        // Single-button mode: only confirm is offered, so the empty onCancel below is not expected
        // to be reached from a button.
        commAlertOverlay.setButtonType(false);

        TextView mTitle_Text = commAlertOverlay.findViewById(R.id.comm_alert_title_text);
        if (mTitle_Text != null) {
            mTitle_Text.setVisibility(View.GONE);
        }
        commAlertOverlay.setButtonType(false);
        TextView comm_alert_message_text = commAlertOverlay.findViewById(R.id.comm_alert_message_text);
        if (comm_alert_message_text != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) comm_alert_message_text.getLayoutParams();
            layoutParams.setMargins(0, DisplayUtil.dip2px(ocrScanActivity, 40f), 0, DisplayUtil.dip2px(ocrScanActivity, 20f));
        }

        commAlertOverlay.setTitleText(MultiLangUtils.getDocLanguageValue("dialogTooManyRetriesTitle", -1));

        commAlertOverlay.setMessageText(MultiLangUtils.getDocLanguageValue("dialogTooManyRetriesMsg", R.string.dtf_aug_ocr_message_box_message_retry_ocr_scan_time_out));
        commAlertOverlay.setConfirmText(MultiLangUtils.getDocLanguageValue("dialogTooManyRetriesConfirm", R.string.dtf_aug_ocr_message_box_btn_retry_exit));
        commAlertOverlay.setConfirmColor(ResourceUtil.getColor(R.color.dtf_aug_ocr_theme_color));
        commAlertOverlay.setCommAlertOverlayListener(new CommAlertOverlay.CommAlertOverlayListener() {
            @Override
            public void onConfirm() {
                // Ends the verification flow with the time-out code before closing the host
                // activity.
                ToygerConfig.getInstance().exitFlowVerify(ToygerConst.ZcodeConstants.ZCODE_OUT_TIME, null);
                ocrScanActivity.finish();
            }

            @Override
            public void onCancel() {
            }
        });
        commAlertOverlay.setVisibility(View.VISIBLE);
    }

    public void backAndRetake() {
        // While the callback's count check passes, this fragment is popped off the back stack
        // before the callback is told to retake. Otherwise the retry-limit dialog is shown.
        if (callBack.onRequestCountCheck()) {
            ocrScanActivity.getFragmentManager().popBackStack();
            callBack.onRetakeClick();
        } else {
            showOutOfTryLimitMessageBox();
        }
    }

    public void showLocalOcrInfoUI() {
        // Local fallback: fills the list from the parsed result, swaps it in for the web view and
        // removes the loading view.
        List<RecognitionResultAdapter.ResultItem> listData = gernerateOcrInfoList();
        RecognitionResultAdapter recognitionResultAdapter = new RecognitionResultAdapter(ocrScanActivity, listData);
        if (ocrinfoList != null) {
            ocrinfoList.setAdapter(recognitionResultAdapter);
            ocrinfoList.setVisibility(View.VISIBLE);
            webViewResult.setVisibility(View.GONE);
        }
        viewLoading.setVisibility(View.GONE);
    }

    /**
     * Emits items in the fixed order of the five known keys, skipping keys that are absent from
     * ocrInfo. For ocrInfo {"idNumber":"A","firstName":"B"} it yields the given-name item with
     * value B, then the id item with value A. Malformed JSON returns whatever was collected,
     * possibly an empty list.
     */
    public List<RecognitionResultAdapter.ResultItem> gernerateOcrInfoList() {
        List<RecognitionResultAdapter.ResultItem> ocrInfoList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(ocrScanActivity.ocrInfoStr);
            jsonObject = jsonObject.getJSONObject("ocrInfo");
            String[] ocrStringEnum = {"lastName", "firstName", "idNumber", "dateOfBirth", "validUntil"};
            for (String key : ocrStringEnum) {
                if (jsonObject.has(key)) {
                    String resultTitle = translate(key);
                    String resultValue = jsonObject.get(key).toString();
                    ocrInfoList.add(new RecognitionResultAdapter.ResultItem(resultTitle, resultValue));
                }
            }
        } catch (JSONException jsonException) {

        }
        return ocrInfoList;
    }

    /**
     * Maps each known key to a fallback string resource, and any other key to -1. The key and that
     * id are then passed to getDocLanguageValue for the localized title.
     */
    public String translate(String key) {
        int msgId = -1;
        switch (key) {
            case "lastName":
                msgId = R.string.dtf_aug_ocr_result_surname;
                break;
            case "firstName":
                msgId = R.string.dtf_aug_ocr_result_given_name;
                break;
            case "idNumber":
                msgId = R.string.dtf_aug_ocr_result_id;
                break;
            case "dateOfBirth":
                msgId = R.string.dtf_aug_ocr_result_birthday;
                break;
            case "validUntil":
                msgId = R.string.dtf_aug_ocr_result_expires;
                break;
        }
        String title = MultiLangUtils.getDocLanguageValue(key, msgId);
        if (!StringUtil.isNullorEmpty(key)) {
            return title;
        }
        return "";
    }
}
