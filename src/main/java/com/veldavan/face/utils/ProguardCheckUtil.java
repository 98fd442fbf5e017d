package com.veldavan.face.utils;

/**
 * Whether a shrinker left the host callback's names alone.
 */
public class ProguardCheckUtil {
    public static boolean checkZimCallback() {
        try {
            Class<?> callback = Class.forName("com.veldavan.ekyc.api.ZIMCallback");
            callback.getMethod("response", Class.forName("com.veldavan.ekyc.api.ZIMResponse"));
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
