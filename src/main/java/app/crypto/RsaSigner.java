/*
 * Signs UTF-8 text with the stored RSA private key, using MD5 or SHA-1 as the digest, and returns
 * the signature as Base64 text. RsaVerifier checks such strings with the public key and the same
 * digest.
 */
package app.crypto;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;

public class RsaSigner {

    public PrivateKey privateKey;

    public RsaSigner(@NonNull PrivateKey privateKey) {
        this.privateKey = privateKey;
    }


    public String signMd5(@NonNull String content) throws Exception {
        Signature signature = Signature.getInstance("MD5withRSA");
        signature.initSign(privateKey);
        // The text is encoded as UTF-8, so the verifier must encode it the same way.
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        byte[] signed = signature.sign();
        // Base64.DEFAULT wraps lines at 76 characters and appends a newline, so a 256-byte
        // signature from a 2048-bit key becomes 344 characters over five lines.
        return Base64.encodeToString(signed, Base64.DEFAULT);
    }

    public String signSha1(@NonNull String content) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(privateKey);
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        byte[] signed = signature.sign();
        return Base64.encodeToString(signed, Base64.DEFAULT);
    }
}
