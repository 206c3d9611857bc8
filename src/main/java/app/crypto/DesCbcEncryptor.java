/*
 * Encrypts with DES in CBC mode with PKCS5 padding under a key and IV fixed per instance,
 * producing what DesCbcDecryptor reverses with the same pair.
 */
package app.crypto;

import androidx.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCbcEncryptor implements Encryptor {

    public byte[] key;
    public byte[] iv;

    public DesCbcEncryptor(@NonNull byte[] key, @NonNull byte[] iv) {
        this.key = key;
        this.iv = iv;
    }


    @NonNull
    @Override
    public Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

        // Padding rounds up to the next multiple of 8, adding 1 to 8 bytes, so 10 bytes of
        // plaintext give 16 bytes and 8 bytes give 16 too.
        byte[] ciphertext = cipher.doFinal(plaintext.getBytes());
        return new Ciphertext(ciphertext);
    }
}
