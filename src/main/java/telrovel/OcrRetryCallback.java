/*
 * Extends verification callbacks with a retry signal and a success that carries an identify
 * result.
 */
package telrovel;

public interface OcrRetryCallback extends OcrVerifyCallback {

    public void onRetry(String verifyCode,String extparams); //返回verifyCode：NOT_REAL_DOC/PAGE_INCORRECT


    void onSuccess(String code, String identifyResult);
}
