/*
 * Declares the transport contract. request sends a parameter map and template meta fields,
 * updateFile sends raw bytes to a URL, and both answer through an APICallback. The three init
 * methods install the nested encrypt, decrypt and signature hooks.
 */
package com.veldavan.face.network;

import java.util.Map;

/**
 * A transport for the backend's actions and for file uploads, with pluggable encryption,
 * decryption and signing.
 */
public interface IRPC {
    void initEncrypt(IRequestEncrypt requestEncrypt);

    void initDecrypt(IResponseDecrypt responseDecrypt);

    void initSignature(IRequestSignature requestSignature);

    void request(String operationType, Map<String, Object> data, Map<String, String> tplMetasFields, APICallback<Map<String, Object>> callback);

    void updateFile(String url, byte[] data, APICallback<Map<String, Object>> callback);

    interface IRequestEncrypt {
        Map<String, Object> encrypt(Map<String, Object> tplMetasFields);
    }

    interface IResponseDecrypt {
        /**
         * decrypt receives the device parameters along with the raw result map.
         */
        Map<String, Object> decrypt(Map<String, Object> result, Map<String, Object> deviceParams);
    }

    interface IRequestSignature {
        void signature(Map<String, Object> sign);
    }
}
