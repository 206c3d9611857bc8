/*
 * Static builders for every Encryptor, Decryptor, signer and verifier in this package, so callers
 * never name the concrete classes. The AES and DES methods pass key bytes straight through, and
 * the DES CBC methods also take the IV. The RSA methods are overloaded on the holder type, so the
 * holder's class alone decides whether the private or the public key is used.
 */
package app.crypto;

import androidx.annotation.NonNull;

import java.security.PrivateKey;
import java.security.PublicKey;

public class CryptoFactory {

    @NonNull
    public static Decryptor createAesDecryptor(@NonNull byte[] key) {
        return new AesDecryptor(key);
    }

    @NonNull
    public static Encryptor createAesEncryptor(@NonNull byte[] key) {
        return new AesEncryptor(key);
    }

    @NonNull
    public static Decryptor createDesDecryptor(@NonNull byte[] key) {
        return new DesDecryptor(key);
    }

    @NonNull
    public static Decryptor createDesCbcDecryptor(@NonNull byte[] key, @NonNull byte[] iv) {
        return new DesCbcDecryptor(key, iv);
    }

    @NonNull
    public static Encryptor createDesEncryptor(@NonNull byte[] key) {
        return new DesEncryptor(key);
    }

    @NonNull
    public static Encryptor createDesCbcEncryptor(@NonNull byte[] key, @NonNull byte[] iv) {
        return new DesCbcEncryptor(key, iv);
    }

    @NonNull
    public static Decryptor createRsaDecryptor(@NonNull PrivateKeyHolder keyHolder) {
        // A PrivateKeyHolder gives a decryptor on the private key; the PublicKeyHolder overload
        // below gives one on the public key.
        return new RsaDecryptor(keyHolder.privateKey);
    }

    @NonNull
    public static Decryptor createRsaDecryptor(@NonNull PublicKeyHolder keyHolder) {
        return new RsaDecryptor(keyHolder.publicKey);
    }

    @NonNull
    public static Encryptor createRsaEncryptor(@NonNull PrivateKeyHolder keyHolder) {
        return new RsaEncryptor(keyHolder.privateKey);
    }

    @NonNull
    public static Encryptor createRsaEncryptor(@NonNull PublicKeyHolder keyHolder) {
        return new RsaEncryptor(keyHolder.publicKey);
    }

    /**
     * The verifier and signer take bare keys, not holders, so a holder's field must be passed.
     */
    @NonNull
    public static RsaVerifier createVerifier(@NonNull PublicKey publicKey) {
        return new RsaVerifier(publicKey);
    }

    @NonNull
    public static RsaSigner createSigner(@NonNull PrivateKey privateKey) {
        return new RsaSigner(privateKey);
    }
}
