package com.veldavan.face.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.face.network.model.ZimResBase;
import com.veldavan.face.utils.MiscUtil;

import java.util.Map;

/**
 * The host's settings for the flow's screens, and crash reports.
 */
public class DTFacadeExt {
    /**
     * The texts of the document scan screens.
     */
    public static final int TXT_TYPE_DOC = 0;

    public static void setCustomFragment(Class<? extends IDTFragment> fragmentClass) {
        ToygerConfig.getInstance().uiCustomFragment = fragmentClass;
    }

    public static void setCustomUIListener(IDTUIListener listener) {
        ToygerConfig.getInstance().uiListener = listener;
    }

    /**
     * Takes the texts (a JSON object of texts by key) that the screens show instead of their
     * string resources; returns what it did with them.
     */
    public static String setCustomTxtConfig(int type, String json) {
        if (type != TXT_TYPE_DOC) {
            return "unsupported type " + type;
        }
        try {
            JSONObject texts = JSON.parseObject(json);
            ToygerConfig.getInstance().customTexts = texts;
            return "applied " + (texts == null ? 0 : texts.size()) + " texts";
        } catch (RuntimeException e) {
            return "invalid texts: " + e.getMessage();
        }
    }

    /**
     * Sends the crash text to the backend; the callback, if any, hears whether it took it.
     */
    public static void reportCrash(String text, final IDTCrashCallback callback) {
        BizRequestProxy.getInstance().request(BizRequestProxy.ACTION_REPORT_CRASH, ToygerConfig.getInstance().getZimId(), text,
                new APICallback<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        ZimResBase response = MiscUtil.json2Object((String) result.get("data"), ZimResBase.class);
                        if (callback != null && response != null && response.Code == 200) {
                            callback.onSuccess();
                        } else if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onError(String code, String msg, String extra) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }
}
