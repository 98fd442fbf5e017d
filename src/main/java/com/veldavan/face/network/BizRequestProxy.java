/*
 * Builds the parameter map for each backend action and passes it to one shared RPCImpl, which
 * sends it to the configured safUrl and answers through the caller's APICallback. The two OCR
 * helpers choose the zimId and take the payload from the caller's map under "data" before they
 * delegate to request.
 */
package com.veldavan.face.network;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.network.impl.RPCImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The flow's backend calls, each an Action sent through one RPCImpl session with the flow's
 * zimId as CertifyId and the request's data under "Data".
 */
public class BizRequestProxy {
    public static final String ACTION_INIT = "InitDeviceGlobal";
    public static final String ACTION_OCR_IDENTIFY = "ZimOcrIdentify";
    public static final String ACTION_OCR_CONFIRM = "ZimOcrConfirm";
    public static final String ACTION_VALIDATE = "ZimValidate";
    public static final String ACTION_REPORT_CRASH = "ZimReportCrash";

    /**
     * Created eagerly, so every caller shares the rpc field below.
     */
    private static final BizRequestProxy INSTANCE = new BizRequestProxy();

    public RPCImpl rpc = new RPCImpl();

    public static BizRequestProxy getInstance() {
        return INSTANCE;
    }

    /**
     * A null zimId or null data leaves that key out of the map instead of sending a null value;
     * Action and Version are always present.
     */
    public void request(String action, String zimId, Object data, APICallback<Map<String, Object>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("Action", action);
        if (zimId != null) {
            params.put("CertifyId", zimId);
        }
        if (data != null) {
            params.put("Data", data);
        }
        params.put("Version", "2.3.14");
        rpc.request(rpc.networkEnv.safUrl, params, null, callback);
    }

    public void zimAugOCRIdentify(Map<String, Object> map, APICallback<Map<String, Object>> callback) {
        request(ACTION_OCR_IDENTIFY, ToygerConfig.getInstance().getZimId(), map.get("data"), callback);
    }

    public void zimOCRConfirm(Map<String, Object> map, APICallback<Map<String, Object>> callback) {
        Object zimId = map.get("zimId");
        // A "zimId" entry in the map takes precedence over the configured one, and a non-String
        // value there throws ClassCastException.
        request(ACTION_OCR_CONFIRM, zimId != null ? (String) zimId : ToygerConfig.getInstance().getZimId(), map.get("data"), callback);
    }
}
