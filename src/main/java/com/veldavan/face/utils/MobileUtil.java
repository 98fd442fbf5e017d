package com.veldavan.face.utils;

import java.util.Locale;

public class MobileUtil {
    /**
     * The system's language tag, e.g. "en-US".
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
