/*
 * Decrypts a Ciphertext with AES in ECB mode with PKCS5 padding, using the key bytes stored at
 * construction, and returns the decrypted bytes as Plaintext.
 */
package app.crypto;

import androidx.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor implements Decryptor {

    public byte[] key;

    public AesDecryptor(@NonNull byte[] key) {
        this.key = key;
    }


    @NonNull
    @Override
    public Plaintext decrypt(@NonNull Ciphertext ciphertext) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // AES accepts only 16, 24 or 32-byte keys, and any other length makes init throw.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] cleartext = cipher.doFinal(ciphertext.getBytes());
        return new Plaintext(cleartext);
    }
}
