/*
 * Encrypts with DES under the bare name "DES", so mode and padding come from the provider, and
 * DesDecryptor reverses it with the same key.
 */
package app.crypto;

import androidx.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesEncryptor implements Encryptor {

    public byte[] key;

    public DesEncryptor(@NonNull byte[] key) {
        this.key = key;
    }


    @NonNull
    @Override
    public Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception {
        // A 16-byte array is accepted, but only its first 8 bytes reach the cipher, so two keys
        // differing only after byte 8 encrypt alike.
        DESKeySpec keySpec = new DESKeySpec(key);
        SecretKey splitKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, splitKey);
        byte[] ciphertext = cipher.doFinal(plaintext.getBytes());
        return new Ciphertext(ciphertext);
    }
}
