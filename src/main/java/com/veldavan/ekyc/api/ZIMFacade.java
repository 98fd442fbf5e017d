/*
 * Wraps the DTFacade face-verification layer behind ekyc-named types, translating its callbacks
 * and responses into ZIM ones. Static methods handle setup that needs no instance: installCommon
 * writes the verify kind into the shared ToygerConfig singleton and calls DTFacade.init, while
 * preload, metadata and crash reporting pass straight through. Each instance holds one DTFacade
 * built from a Context, and verify adapts every DTResponse into a ZIMResponse for the caller's
 * ZIMCallback. The customisation setters call static DTFacadeExt methods rather than this
 * instance's facade.
 */
package com.veldavan.ekyc.api;

import android.content.Context;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.api.DTFacade;
import com.veldavan.face.api.DTFacadeBuilder;
import com.veldavan.face.api.DTFacadeExt;
import com.veldavan.face.api.DTResponse;
import com.veldavan.face.api.IDTCallback;
import com.veldavan.face.api.IDTCrashCallback;
import com.veldavan.face.api.IDTFragment;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.ui.toyger.FaceAugShowFragment;
import com.veldavan.face.utils.ProguardCheckUtil;

import java.util.HashMap;
import java.util.Map;

public class ZIMFacade {
    public static final String ZIM_EXT_PARAMS_KEY_FACE_PROGRESS_COLOR = "ext_params_key_face_progress_color";
    public static final String ZIM_EXT_PARAMS_KEY_OCR_BOTTOM_BUTTON_COLOR = "ext_params_key_ocr_bottom_button_color";
    public static final String ZIM_EXT_PARAMS_KEY_OPEN_WEBVIEW_RENDER = "ext_params_key_open_webview_render";
    public static final String ZIM_EXT_PARAMS_KEY_PRELOAD_MODEL_URL = "modelURL";
    public static final String ZIM_EXT_PARAMS_KEY_SCREEN_ORIENTATION = "ext_params_key_screen_orientation";
    public static final String ZIM_EXT_PARAMS_KEY_TIMEOUT_FOR_INIT = "ext_params_key_timeout_for_init";
    public static final String ZIM_EXT_PARAMS_KEY_TIMEOUT_FOR_VERIFY = "ext_params_key_timeout_for_verify";
    public static final String ZIM_EXT_PARAMS_KEY_TIP_INDEX_TT = "ext_params_key_tip_index_tt";
    public static final String ZIM_EXT_PARAMS_KEY_TOP_TIP_INDEX = "ext_params_key_top_tip_index";
    public static final String ZIM_EXT_PARAMS_KEY_USE_VIDEO = "ext_params_key_use_video";
    public static final String ZIM_EXT_PARAMS_VAL_OPEN_WEBVIEW_RENDER_FALSE = "false";
    public static final String ZIM_EXT_PARAMS_VAL_OPEN_WEBVIEW_RENDER_TRUE = "true";
    public static final String ZIM_EXT_PARAMS_VAL_SCREEN_LAND = "ext_params_val_screen_land";
    public static final String ZIM_EXT_PARAMS_VAL_SCREEN_PORT = "ext_params_val_screen_port";
    public static final String ZIM_EXT_PARAMS_VAL_USE_VIDEO_FALSE = "false";
    public static final String ZIM_EXT_PARAMS_VAL_USE_VIDEO_TRUE = "true";
    /**
     * Unlike the static constants above, these language key and value strings are instance fields,
     * so they are read through a ZIMFacade object.
     */
    public String ZIM_EXT_PARAMS_KEY_LANGUAGE = "ext_params_key_languageFromApp";
    public String ZIM_EXT_PARAMS_LAN_VAL_EN = "en";
    public String ZIM_EXT_PARAMS_LAN_VAL_zh = "zh-CN";
    public String ZIM_EXT_PARAMS_LAN_VAL_zh_hk = "zh-HK";
    public String ZIM_EXT_PARAMS_LAN_VAL_zh_tw = "zh-TW";
    /**
     * Set by the constructor; release checks it for null, while updateContext and verify call it
     * directly.
     */
    public DTFacade facade;

    public ZIMFacade(Context context) {
        this.facade = DTFacadeBuilder.create(context);
    }

    public static String getMetaInfos(Context context) {
        return getMetaInfos(context, null);
    }

    public static String getMetaInfos(Context context, Map<String, Object> map) {
        return DTFacade.getMetaInfo(context, map);
    }

    public static String getSdkVersion() {
        return "2.3.14";
    }

    /**
     * Same as installCommon with isIPv6 false.
     */
    public static int install(Context context) {
        return installCommon(context, false);
    }

    /**
     * Returns -3 without initializing when the ProguardCheckUtil check fails; otherwise it returns
     * whatever DTFacade.init reports. The flag reaches init only as the "isIPv6" entry of the
     * params map, so installIPv6 passes {isIPv6=true}.
     */
    public static int installCommon(Context context, boolean isIPv6) {
        Map<String, Object> params = new HashMap<>();
        params.put("isIPv6", isIPv6);
        // Written before the check, so the verify kind is set even when the method returns -3.
        ToygerConfig.getInstance().setVerifyKind("EKYC");
        if (!ProguardCheckUtil.checkZimCallback()) {
            return -3;
        }
        return DTFacade.init(context, params);
    }

    public static int installIPv6(Context context) {
        return installCommon(context, true);
    }

    public static void preload(Context context, Map<String, Object> map, APICallback<String> callback) {
        DTFacade.preload(context, map, callback);
    }

    /**
     * A null callback is passed on as null instead of being wrapped; otherwise each
     * IDTCrashCallback event is forwarded to the matching ZIMCrashCallback method.
     */
    public static void reportCrash(String crashText, final ZIMCrashCallback callback) {
        DTFacadeExt.reportCrash(crashText, callback == null ? null : new IDTCrashCallback() {
            public void onError() {
                callback.onError();
            }

            public void onSuccess() {
                callback.onSuccess();
            }
        });
    }

    /**
     * Does nothing when facade is null.
     */
    public void release() {
        if (this.facade != null) {
            this.facade.release();
        }
    }

    /**
     * Returns the DTFacadeExt result unchanged.
     */
    public String setCustomTxtConfig(int type, String json) {
        return DTFacadeExt.setCustomTxtConfig(type, json);
    }

    public void setCustomUIListener(ZIMUICustomListener listener) {
        DTFacadeExt.setCustomUIListener(listener);
    }

    public void setCustomZimFragment(Class<? extends IDTFragment> fragmentClass) {
        DTFacadeExt.setCustomFragment(fragmentClass);
    }

    public void updateContext(Context context) {
        this.facade.updateContext(context);
    }

    /**
     * Same as the four-argument verify with extParams null.
     */
    public void verify(String zimId, boolean flag, ZIMCallback callback) {
        verify(zimId, flag, null, callback);
    }

    public void verify(String zimId, boolean flag, HashMap<String, String> extParams, final ZIMCallback callback) {
        // Set again on every call, so the kind matches what installCommon wrote even if something
        // changed it in between.
        ToygerConfig.getInstance().setVerifyKind("EKYC");
        // Any Throwable from the default-fragment setup is recorded through RecordService, and
        // verification still goes ahead.
        try {
            // FaceAugShowFragment is filled in only when no custom fragment is set, so an earlier
            // setCustomZimFragment call takes precedence.
            if (ToygerConfig.getInstance().getUiCustomFragment() == null) {
                DTFacadeExt.setCustomFragment(FaceAugShowFragment.class);
            }
        } catch (Throwable th) {
            RecordService.getInstance().recordException(th);
        }
        this.facade.verify(zimId, flag, extParams, new IDTCallback() {
            public boolean response(DTResponse dtResponse) {
                // A ZIMResponse is built every time, so a null dtResponse reaches the callback as
                // a response with all fields left at their defaults.
                ZIMResponse zimResponse = new ZIMResponse();
                if (dtResponse != null) {
                    zimResponse.code = dtResponse.code;
                    zimResponse.reason = dtResponse.reason;
                    zimResponse.msg = dtResponse.msg;
                    zimResponse.id = dtResponse.id;
                    zimResponse.deviceToken = dtResponse.deviceToken;
                    zimResponse.videoFilePath = dtResponse.videoFilePath;
                    zimResponse.bitmap = dtResponse.bitmap;
                    zimResponse.lastBitmap = dtResponse.lastBitmap;
                    zimResponse.faceDectectAttr = dtResponse.faceDectectAttr;
                    zimResponse.cardImageContent = dtResponse.cardImageContent;
                    zimResponse.retMessageSub = dtResponse.retMessageSub;
                }
                // The caller's boolean is returned to DTFacade as is; with no callback the adapter
                // returns true.
                if (callback != null) {
                    return callback.response(zimResponse);
                }
                return true;
            }
        });
    }
}
