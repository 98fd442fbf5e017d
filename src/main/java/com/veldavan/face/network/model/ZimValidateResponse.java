package com.veldavan.face.network.model;

/**
 * The answer to a validate or identify request: the sub result, the validation code and the
 * extra parameters (JSON text), lifted from ResultObject by fixParams.
 */
public class ZimValidateResponse extends ZimOcrResponse {
    public String validationRetCode;
    public String extParams;

    @Override
    public void fixParams() {
        super.fixParams();
        if (ResultObject != null) {
            validationRetCode = ResultObject.getString("ValidationRetCode");
            extParams = ResultObject.getString("ExtParams");
        }
    }
}
