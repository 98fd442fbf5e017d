/*
 * Adapts the network callback of a validate request to an OcrRetryCallback. Each response is
 * logged through RecordService, parsed as a ZimValidateResponse and sorted into success, retry or
 * error. Transport errors are logged and forwarded unchanged.
 */
package telrovel;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.api.IDTResponseCode;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.model.ZimValidateResponse;
import com.veldavan.face.utils.MiscUtil;
import com.veldavan.ocr.network.mix.OCRNetworkCallBack;

import java.util.Map;

public final class OcrVerifyNetworkCallback extends OCRNetworkCallBack {
    public final OcrRetryCallback listener;

    public OcrVerifyNetworkCallback(OcrRetryCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onError(String code, String msg, String zimResError) {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_DEBUG, "ocrVerify",
                "errCode", code,
                "errMsg", msg,
                "errType", zimResError,
                "status", "error");
        if (null != listener) {
            listener.onError(code, msg, zimResError);
        }
    }

    @Override
    public void onSuccess(Map<String, Object> responseMap) {
        // A null or empty response map is dropped without notifying the listener.
        if (null == responseMap || responseMap.size() == 0) {
            return;
        }
        String data = (String) responseMap.get("data");

        RecordService.getInstance().recordEvent(RecordLevel.LOG_DEBUG, "ocrVerify",
                "response", null != data ? data : "",
                "status", "success");
        ZimValidateResponse validateResponse = new ZimValidateResponse();
        try {
            // A parse failure or null data leaves retCodeSub null, which later falls through to
            // onError.
            validateResponse = JSONObject.parseObject(data, ZimValidateResponse.class);
            validateResponse.fixParams();
        } catch (Throwable tr) {
            Log.getStackTraceString(tr);
            if (null == validateResponse) {
                validateResponse = new ZimValidateResponse();
            }
            validateResponse.retCodeSub = null;
        }
        if(null == listener) return;
        JSONObject dataObject = new JSONObject();
        // extParams is a JSON string carrying identifyResult on success and verifyCode on failure.
        // When it is absent, both reads see an empty object and return null.
        if(null != validateResponse.extParams){
            dataObject = MiscUtil.json2Object(validateResponse.extParams, JSONObject.class);
        }
        // Success is matched case-insensitively and reported with the canonical success constant,
        // not the server's spelling.
        if (IDTResponseCode.ZIM_NET_VERIFY_SUCCESS.equalsIgnoreCase(validateResponse.retCodeSub)) {
            listener.onSuccess(IDTResponseCode.ZIM_NET_VERIFY_SUCCESS, dataObject.getString("identifyResult"));
        } else {
           String verifyCode = dataObject != null ? dataObject.getString("verifyCode") : "";
            // A retry needs both validationRetCode 3001 and one of the six listed document verify
            // codes. For example, 3001 with EXPIRY_DOCUMENT calls onRetry, while 3001 with no
            // extParams, or any other code, goes to onError with the raw response data.
            if ("3001".equals(validateResponse.validationRetCode)
                    &&("PAGE_INCORRECT".equals(verifyCode) ||  //错误页面
                    ("NOT_REAL_DOC").equals(verifyCode)  ||   //非实体证件
                    ("NOT_SUPPORT_DOCUMENT").equals(verifyCode) || //不支持证件类型
                    ("WRONG_DOC_TYPE").equals(verifyCode) || //证件异常
                    ("UNREADABLE_DOCUMENT").equals(verifyCode) || //证件缺省
                    ("EXPIRY_DOCUMENT").equals(verifyCode) //过期证件
                    )
            ) {
                listener.onRetry(verifyCode,validateResponse.extParams);
            } else {
                listener.onError(validateResponse.retCodeSub, validateResponse.retMessageSub, data);
            }
        }
    }
}
