/*
 * Holds one RSA public key, either given directly or parsed from a Base64 string of X.509
 * SubjectPublicKeyInfo bytes, and is read by CryptoFactory.
 */
package app.crypto;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class PublicKeyHolder {

    public final PublicKey publicKey;

    public PublicKeyHolder(@NonNull String publicKey) {
        // Malformed Base64 throws IllegalArgumentException here, before the try, so it escapes
        // unwrapped.
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        try {
            this.publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(keyBytes));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            // Key-spec and algorithm failures are logged and rethrown unchecked, so the final
            // field is always set on return.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public PublicKeyHolder(@NonNull PublicKey publicKey) {
        this.publicKey = publicKey;
    }
}
