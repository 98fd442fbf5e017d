package com.veldavan.face.api;

/**
 * The backend's result codes, as a flow's response carries them.
 */
public class IDTResponseCode {
    public static final String ZIM_NET_VERIFY_SUCCESS = "VERIFY_SUCCESS";
    public static final String ZIM_NET_CONFIRM_SUCCESS = "CONFIRM_SUCCESS";
    public static final String ZIM_NET_WAITING_FOR_RESULT = "WAITING_FOR_RESULT";
    /**
     * The backend could not be reached.
     */
    public static final String ZIM_NET_ERROR = "NETWORK_ERROR";
}
