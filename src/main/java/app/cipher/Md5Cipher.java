/*
 * Hashes one way with MD5. encryptBytes returns the digest as hex characters, so encode yields hex
 * text, and decryptBytes always throws UnsupportedOperationException because there is nothing to
 * reverse.
 */
package app.cipher;

import com.elnoren.core.util.StringUtils2;

import java.security.MessageDigest;

public class Md5Cipher extends CipherAlgorithm {

    @Override
    public byte[] decryptBytes(byte[] data) {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] encryptBytes(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            return StringUtils2.bytesToHex(digest.digest())
                    .getBytes();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

}
