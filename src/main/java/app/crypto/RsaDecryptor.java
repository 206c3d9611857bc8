/*
 * Decrypts with RSA using whichever key its constructor stored; each constructor sets one field
 * and leaves the other null. decrypt prefers the private key, the reverse of RsaEncryptor, which
 * prefers the public key.
 */
package app.crypto;

import androidx.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

public class RsaDecryptor implements Decryptor {

    public PrivateKey privateKey;
    public PublicKey publicKey;

    public RsaDecryptor(@NonNull PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public RsaDecryptor(@NonNull PublicKey publicKey) {
        this.publicKey = publicKey;
    }


    @NonNull
    @Override
    public Plaintext decrypt(@NonNull Ciphertext ciphertext) throws Exception {
        // The bare name "RSA" leaves padding to the provider, so both ends need the same default.
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, privateKey != null ? privateKey : publicKey);
        // One call handles a single RSA block, and input longer than the key's modulus makes
        // doFinal throw.
        byte[] cleartext = cipher.doFinal(ciphertext.getBytes());
        return new Plaintext(cleartext);
    }
}
