/*
 * Reports a verification outcome: a success code, or an error code with message and raw response.
 */
package telrovel;

public interface OcrVerifyCallback {

    public void onSuccess(String code);

    void onError(String code, String msg, String zimResError);

}
