/*
 * Wraps android.util.Log so that each level writes only while the shared static isDebugMode flag
 * is true, with every caller tag prefixed by one fixed string.
 */
package com.sytetor.ms_amap.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "AMapFlutter_";
    public static boolean isDebugMode = false; // 高德地图SDK，logcat输出信息关闭

    public static void i(String tag, String msg) {
        if (isDebugMode) {
            Log.i(TAG + tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebugMode) {
            Log.d(TAG + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebugMode) {
            Log.w(TAG + tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable ex) {
        if (isDebugMode) {
            // Appends a fixed suffix to the message and passes the throwable so its stack trace is
            // logged too.
            Log.e(TAG + tag, msg + " exception!!", ex);
        }
    }
}
