package com.veldavan.face.network.model;
import com.alibaba.fastjson.JSONObject;

/**
 * A backend answer whose ResultObject carries the sub result; fixParams lifts it into the fields.
 */
public class ZimOcrResponse extends ZimResBase {
    public JSONObject ResultObject;
    public String retCodeSub;
    public String retMessageSub;

    public void fixParams() {
        if (ResultObject != null) {
            retCodeSub = ResultObject.getString("RetCodeSub");
            retMessageSub = ResultObject.getString("RetMessageSub");
        }
    }
}
