package com.veldavan.face.request.impl;

/**
 * Hears the backend's verdict on a validate request: its result code and message.
 */
public interface FaceValidateCallBack {
    void sendErrorCode(String errorCode, String errorMsg);
}
