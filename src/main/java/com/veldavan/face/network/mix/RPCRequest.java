/*
 * Implements the IRPC contract, with nested encryption, decryption, signature and OkHttp
 * response-callback types that fit its init methods. In the code shown every body does no work:
 * the init methods keep nothing, request and updateFile return without calling the callback, and
 * the helpers' encrypt and decrypt return null.
 */
package com.veldavan.face.network.mix;

import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.IRPC;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RPCRequest implements IRPC {

    @Override
    public void initEncrypt(IRequestEncrypt requestEncrypt) {

    }

    @Override
    public void initDecrypt(IResponseDecrypt responseDecrypt) {

    }

    @Override
    public void initSignature(IRequestSignature requestSignature) {

    }

    @Override
    public void request(String operationType, Map<String, Object> data, Map<String, String> tplMetasFields, final APICallback<Map<String, Object>> callback) {

    }

    @Override
    public void updateFile(String url, byte[] data, APICallback<Map<String, Object>> callback) {

    }

    public static class RequestEncrypt implements IRequestEncrypt {
        @Override
        public Map<String, Object> encrypt(Map<String, Object> tplMetasFields) {
            return null;
        }
    }

    public static class ResponseDecrypt implements IResponseDecrypt {
        @Override
        public Map<String, Object> decrypt(Map<String, Object> result, Map<String, Object> deviceParams) {
            return null;
        }
    }

    public static class RequestSignature implements IRequestSignature {
        @Override
        public void signature(Map<String, Object> sign) {

        }
    }


    public static class RequestCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {


        }
    }


}
