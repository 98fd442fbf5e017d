/*
 * True for null or zero-length text; text made only of spaces counts as not empty.
 */
package com.veldavan.face.utils;

public class StringUtil {
    public static boolean isNullorEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
