package com.veldavan.face.request;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.api.IDTResponseCode;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.face.network.model.ZimValidateResponse;
import com.veldavan.face.request.impl.FaceValidateCallBack;
import com.veldavan.face.utils.MiscUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Validate requests that a step leaves for the end of the flow, when another step still follows
 * it; the last step sends them.
 */
public class VerifyTask {
    private static final List<String> pending = new ArrayList<>();

    public static synchronized void add(String data) {
        pending.add(data);
    }

    public static synchronized void clear() {
        pending.clear();
    }

    /**
     * Sends what was left, one after another; the first verdict that is not a success, or the
     * last verdict, goes to the callback. False when nothing was left.
     */
    public static synchronized boolean requestAll(final FaceValidateCallBack callBack) {
        if (pending.isEmpty()) {
            return false;
        }
        final List<String> batch = new ArrayList<>(pending);
        pending.clear();
        send(batch, 0, callBack);
        return true;
    }

    private static void send(final List<String> batch, final int index, final FaceValidateCallBack callBack) {
        BizRequestProxy.getInstance().request(BizRequestProxy.ACTION_VALIDATE, ToygerConfig.getInstance().getZimId(), batch.get(index),
                new APICallback<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        ZimValidateResponse response = MiscUtil.json2Object((String) result.get("data"), ZimValidateResponse.class);
                        if (response == null) {
                            onError(null, "empty answer", null);
                            return;
                        }
                        response.fixParams();
                        if (index + 1 < batch.size() && IDTResponseCode.ZIM_NET_VERIFY_SUCCESS.equals(response.retCodeSub)) {
                            send(batch, index + 1, callBack);
                        } else {
                            callBack.sendErrorCode(response.retCodeSub, response.retMessageSub);
                        }
                    }

                    @Override
                    public void onError(String code, String msg, String extra) {
                        callBack.sendErrorCode(IDTResponseCode.ZIM_NET_ERROR, msg);
                    }
                });
    }
}
