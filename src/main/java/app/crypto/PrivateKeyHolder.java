/*
 * Holds one RSA private key, either given directly or parsed from a Base64 string of PKCS#8 bytes.
 * CryptoFactory reads the field to build RSA encryptors and decryptors.
 */
package app.crypto;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

public class PrivateKeyHolder {

    public final PrivateKey privateKey;

    public PrivateKeyHolder(@NonNull String privateKey) {
        // Malformed Base64 throws IllegalArgumentException here, outside the try, so it is not
        // wrapped.
        byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
        try {
            this.privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            // Parse failures are logged and rethrown unchecked, so no holder is ever built without
            // a key.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public PrivateKeyHolder(@NonNull PrivateKey privateKey) {
        this.privateKey = privateKey;
    }
}
