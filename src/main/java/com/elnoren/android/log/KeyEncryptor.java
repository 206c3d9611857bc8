/*
 * Encrypts log entries with the raw AES key it holds, using AES/ECB/PKCS5Padding; encrypt
 * delegates to encryptAes. A separate static helper encrypts with an RSA public key using the
 * provider's default RSA transformation; encrypt does not use it.
 */
package com.elnoren.android.log;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import androidx.annotation.NonNull;

import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class KeyEncryptor implements LogCipher.Encryptor {

    /**
     * Raw AES key bytes. A length of 16, 24 or 32 picks the AES key size; any other length makes
     * cipher.init throw.
     */
    public byte[] key;

    @NonNull
    public static Ciphertext encryptRsa(@NonNull final PublicKey publicKey, @NonNull final Plaintext plaintext) throws Exception {
        Cipher cipher;
        cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // RSA takes only a small input, bounded by the key's modulus size less the padding, so a
        // longer plaintext makes doFinal throw.
        byte[] bytes = cipher.doFinal(plaintext.getBytes());
        return new Ciphertext(bytes);
    }

    @NonNull
    public static Ciphertext encryptAes(@NonNull final byte[] key, @NonNull final Plaintext plaintext) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] bytes = cipher.doFinal(plaintext.getBytes());
        return new Ciphertext(bytes);
    }

    public KeyEncryptor(byte[] key) {
        this.key = key;
    }

    @NonNull
    @Override
    public Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception {
        return encryptAes(key, plaintext);
    }
}
