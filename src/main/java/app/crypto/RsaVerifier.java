/*
 * Checks a Base64 signature from RsaSigner against UTF-8 text with the paired public key. Each
 * verify method must match the digest of the sign method used, MD5 with MD5 and SHA-1 with SHA-1.
 */
package app.crypto;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;

public class RsaVerifier {

    public PublicKey publicKey;

    public RsaVerifier(@NonNull PublicKey publicKey) {
        this.publicKey = publicKey;
    }


    public boolean verifyMd5(@NonNull String content,
                             @NonNull String sign) throws Exception {
        Signature signature = Signature.getInstance("MD5withRSA");
        signature.initVerify(publicKey);
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        // Decoding with the same flag undoes RsaSigner's line wrapping. A signature that does not
        // match returns false, but malformed Base64 throws IllegalArgumentException instead.
        return signature.verify(Base64.decode(sign, Base64.DEFAULT));
    }

    public boolean verifySha1(@NonNull String content,
                              @NonNull String sign) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(publicKey);
        // Text signed as "é" in UTF-8 verifies only when encoded as UTF-8 here too, which this
        // line does.
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return signature.verify(Base64.decode(sign, Base64.DEFAULT));
    }
}
