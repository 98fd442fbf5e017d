package com.veldavan.toyger.base.doc.blob;

import com.veldavan.toyger.base.blob.RSAEncrypt;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts captured images with a fresh AES key (AES/CBC, the IV before the cipher text) and hands
 * out that key wrapped with the backend's RSA public key.
 */
public class CryptoManager {
    private final String publicKey;
    private final SecretKey aesKey;

    /**
     * @param pem whether publicKey is PEM text (armour lines around the Base64 key)
     */
    public CryptoManager(String publicKey, boolean pem) {
        this.publicKey = pem && publicKey != null ? publicKey.replaceAll("-----[A-Z ]+-----", "") : publicKey;
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            aesKey = generator.generateKey();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] encrypt(byte[] data) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(data);
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The AES key, RSA-encrypted with the public key; null when that key cannot be read.
     */
    public byte[] getAESCypher() {
        try {
            return RSAEncrypt.encrypt(RSAEncrypt.loadPublicKeyByStr(publicKey), aesKey.getEncoded());
        } catch (Exception e) {
            return null;
        }
    }
}
