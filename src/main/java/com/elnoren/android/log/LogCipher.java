package com.elnoren.android.log;

import androidx.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Encryption of log files: each session draws a random key string (randomString), encrypts log
 * entries with AES under it (encryptor) and stores the key itself RSA-encrypted in the header.
 */
public class LogCipher {

    public interface Encryptor {
        @NonNull
        Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception;
    }

    public static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public static String randomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** An AES encryptor keyed by the key string's UTF-8 bytes (16 characters give AES-128). */
    public static Encryptor encryptor(String key) {
        return new KeyEncryptor(key.getBytes(StandardCharsets.UTF_8));
    }
}
