/*
 * Loads an RSA public key from Base64 X.509 text and encrypts bytes with it using PKCS#1 v1.5
 * padding.
 */
package com.veldavan.toyger.base.blob;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RSAEncrypt {

    /**
     * Reads a Base64 X.509 public key.
     */
    public static RSAPublicKey loadPublicKeyByStr(String publicKey) throws Exception {
        // The MIME decoder skips line breaks, so Base64 wrapped over several lines still decodes.
        byte[] encoded = Base64.getMimeDecoder().decode(publicKey);
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static byte[] encrypt(RSAPublicKey publicKey, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 limits input to the key size minus 11 bytes, so a 2048-bit key takes at most
        // 245 bytes.
        return cipher.doFinal(data);
    }
}
