package com.centit.support.security;

// Stands in for the com.centit library class of this name; holds only what this project calls.

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/**
 * AES-128/CBC; the key is the first 16 bytes of the SHA-256 digest of the key string, and the
 * Base64 text holds a random 16-byte IV followed by the cipher text.
 */
public abstract class AESSecurityUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    private static Cipher createCipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        byte[] keyBytes = Arrays.copyOf(
            MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static String encryptAndBase64(String plain, String key) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            byte[] encrypted = createCipher(Cipher.ENCRYPT_MODE, key, iv)
                .doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] result = Arrays.copyOf(iv, 16 + encrypted.length);
            System.arraycopy(encrypted, 0, result, 16, encrypted.length);
            return Base64.getEncoder().encodeToString(result);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The inverse of encryptAndBase64; null when the text does not decrypt with the key. A null
     * text has nothing to decode and fails.
     */
    public static String decryptBase64String(String cipherText, String key) {
        if (cipherText == null) {
            throw new IllegalArgumentException("no cipher text to decrypt");
        }
        try {
            byte[] data = Base64.getDecoder().decode(cipherText);
            if (data.length <= 16) {
                return null;
            }
            byte[] plain = createCipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16))
                .doFinal(data, 16, data.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
