/*
 * Starts document capture by storing the caller's extras in a shared static field and choosing a
 * landscape or portrait scan activity from the orientation extra. It records that choice in the
 * shared ToygerConfig and then launches the activity, while release() clears the stored extras.
 */
package com.veldavan.ocr.verify;

import android.content.Context;
import android.content.Intent;

import com.veldavan.face.ToygerConfig;
import com.veldavan.ocr.ui.OcrScanLandActivity;
import com.veldavan.ocr.ui.OcrScanPortActivity;

import java.util.Map;

/**
 * 证件拍摄入口类
 */
public class DTFOcrFacade {

    /**
     * Overwritten by each startOcr call, including with null, and kept until release() is called.
     */
    public static Map<String, Object> S_EXTRAS;

    /**
     * 开始证件拍摄。
     */
    public static void startOcr(
            final Context context,
            final Map<String, Object> extras) {
        S_EXTRAS = extras;
        Intent intent = null;
        // 判断是否横屏
        if (extras != null) {
            Object orientationObj = extras.get("ext_params_key_screen_orientation");
            if (orientationObj != null && orientationObj instanceof String) {
                String orientation = (String) orientationObj;
                // The match ignores case, and any other value, a non-String value or a missing key
                // falls through to portrait.
                if ("ext_params_val_screen_land".equalsIgnoreCase(orientation)) {
                    intent = new Intent(context, OcrScanLandActivity.class);
                    ToygerConfig.getInstance().setLand(true);
                }
            }
        }
        // 默认竖屏
        if (intent == null) {
            intent = new Intent(context, OcrScanPortActivity.class);
            ToygerConfig.getInstance().setLand(false);
        }
        context.startActivity(intent);
    }

    /**
     * 释放静态变量
     */
    public static void release() {
        S_EXTRAS = null;
    }

}
