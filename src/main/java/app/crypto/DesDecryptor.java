/*
 * Decrypts with DES under the transformation name "DES" alone, which leaves mode and padding to
 * the provider's defaults. Output from DesEncryptor matches only when both run with the same
 * defaults.
 */
package app.crypto;

import androidx.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesDecryptor implements Decryptor {

    public byte[] key;

    public DesDecryptor(@NonNull byte[] key) {
        this.key = key;
    }

    @NonNull
    @Override
    public Plaintext decrypt(@NonNull Ciphertext ciphertext) throws Exception {
        // DESKeySpec reads the first 8 bytes of the key and throws InvalidKeyException when fewer
        // than 8 are given.
        DESKeySpec keySpec = new DESKeySpec(key);
        // The factory turns the spec into a SecretKey that the cipher accepts.
        SecretKey splitKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, splitKey);
        byte[] cleartext = cipher.doFinal(ciphertext.getBytes());
        return new Plaintext(cleartext);
    }
}
