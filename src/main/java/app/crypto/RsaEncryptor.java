/*
 * Encrypts with RSA using the one key its constructor stored, either public or private, with the
 * other field left null. RsaDecryptor reverses it with the paired key.
 */
package app.crypto;

import androidx.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

public class RsaEncryptor implements Encryptor {

    public PrivateKey privateKey;
    public PublicKey publicKey;

    public RsaEncryptor(@NonNull PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public RsaEncryptor(@NonNull PrivateKey privateKey) {
        this.privateKey = privateKey;
    }


    @NonNull
    @Override
    public Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA");
        // The public key wins when set, falling back to the private key.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey != null ? publicKey : privateKey);
        // Plaintext must fit in one RSA block for this key; longer input throws rather than being
        // split.
        byte[] ciphertext = cipher.doFinal(plaintext.getBytes());
        return new Ciphertext(ciphertext);
    }
}
