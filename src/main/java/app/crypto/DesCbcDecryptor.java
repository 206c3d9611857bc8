/*
 * Decrypts with DES in CBC mode with PKCS5 padding, using the key and IV fixed at construction.
 * Data from DesCbcEncryptor decrypts correctly only when both sides hold the same key and IV.
 */
package app.crypto;

import androidx.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCbcDecryptor implements Decryptor {

    public byte[] key;
    public byte[] iv;

    public DesCbcDecryptor(@NonNull byte[] key, @NonNull byte[] iv) {
        this.key = key;
        this.iv = iv;
    }


    @NonNull
    @Override
    public Plaintext decrypt(@NonNull Ciphertext ciphertext) throws Exception {
        // The key bytes go to the cipher as given, and DES uses an 8-byte key.
        SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
        // The IV must be 8 bytes, the DES block size, or init throws.
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

        byte[] cleartext = cipher.doFinal(ciphertext.getBytes());
        return new Plaintext(cleartext);
    }
}
