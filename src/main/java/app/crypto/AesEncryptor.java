/*
 * Encrypts Plaintext with AES in ECB mode with PKCS5 padding under the stored key bytes, which
 * AesDecryptor must be given to reverse it.
 */
package app.crypto;

import androidx.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor implements Encryptor {

    public byte[] key;

    public AesEncryptor(@NonNull byte[] key) {
        this.key = key;
    }


    @NonNull
    @Override
    public Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // Padding always adds 1 to 16 bytes, so a 20-byte plaintext gives 32 bytes and a 16-byte
        // one also gives 32.
        byte[] ciphertext = cipher.doFinal(plaintext.getBytes());
        return new Ciphertext(ciphertext);
    }
}
