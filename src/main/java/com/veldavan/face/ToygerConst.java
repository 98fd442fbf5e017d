/*
 * Holds the string codes a verification flow ends with when the user, the device or the SDK stops
 * it; DTFacade ends a flow with ZCODE_SYSTEM_EXC when the protocol or its first step is missing.
 */
package com.veldavan.face;

public class ToygerConst {

    /**
     * Codes a flow ends with when the device or the user ends it.
     */
    public static class ZcodeConstants {
        public static final String ZCODE_USER_BACK = "Z_USER_BACK";
        public static final String ZCODE_OUT_TIME = "Z_OUT_TIME";
        public static final String ZCODE_AUG_OCR_OUT_TIME = "Z_AUG_OCR_OUT_TIME";
        public static final String ZCODE_SYSTEM_EXC = "Z_SYSTEM_EXC";
        public static final String ZCODE_OSS_TOKEN_INVALID = "Z_OSS_TOKEN_INVALID";
        public static final String ZCODE_FOLDER_CHANGE = "Z_FOLDER_CHANGE";
        public static final String ZCODE_ERROR_CAMERA_STREAM_ERROR = "Z_CAMERA_STREAM_ERROR";
        public static final String ZCODE_ERROR_CAMERA_OPEN_FAILED = "Z_CAMERA_OPEN_FAILED";
    }
}
