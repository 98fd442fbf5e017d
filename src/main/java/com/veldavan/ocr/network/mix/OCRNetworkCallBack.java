/*
 * Receives either a result map or an error code, message and request id, and both handlers do
 * nothing with them.
 */
package com.veldavan.ocr.network.mix;

import com.veldavan.face.network.APICallback;

import java.util.Map;

public class OCRNetworkCallBack  implements APICallback<Map<String, Object>> {
    @Override
    public void onSuccess(Map<String, Object> result) {
    }

    @Override
    public void onError(String code, String msg, String requestId) {
    }
}
