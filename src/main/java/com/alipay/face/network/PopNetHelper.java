package com.alipay.face.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request data encryption (AES, the key text's bytes padded or cut to 32, Base64 on the wire)
 * and the request signature (HMAC-SHA1 keyed with the app secret and the separator, Base64).
 */
public class PopNetHelper {

    private static byte[] aes(int mode, byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32), "AES"));
        return cipher.doFinal(data);
    }

    /**
     * Encrypts data with key; null when either is missing or encryption fails.
     */
    public static String encrypt(byte[] data, String key) {
        try {
            return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, data, key));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The inverse of encrypt for its Base64 text; null when it cannot be decrypted with key.
     */
    public static String decrypt(byte[] data, String key) {
        try {
            byte[] plain = aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(data), key);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSignature(String appKey, String appSecret, String separator, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((appSecret + separator).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(data));
    }
}
