/*
 * Encrypts and decrypts with DES under a key derived from the key string, passing ciphertext as
 * hex text. encryptBytes returns the DES output as hex characters, and decryptBytes expects that
 * hex text back. getSecretKey builds the SecretKey on first use and keeps it in secretKey, so
 * changing key afterwards does not change the cached key.
 */
package app.cipher;

import com.elnoren.core.util.StringUtils2;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher extends CipherAlgorithm {

    public String key;
    public SecretKey secretKey;

    public DesCipher(String key) {
        this.key = key;
    }

    @Override
    public byte[] decryptBytes(byte[] data) {
        try {
            // Uses the provider's default mode and padding for "DES". Any failure, such as
            // malformed hex or a wrong key, surfaces as IllegalArgumentException.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey());
            return cipher.doFinal(StringUtils2.hexToBytes(new String(data)));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public byte[] encryptBytes(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
            return StringUtils2.bytesToHex(cipher.doFinal(data))
                    .getBytes();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public SecretKey getSecretKey() {
        if (secretKey == null) {
            SecretKeyFactory factory = null;
            try {
                factory = SecretKeyFactory.getInstance("DES");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            DESKeySpec desKeySpec = null;
            try {
                // DESKeySpec uses the first 8 bytes of the key string in the platform charset and
                // throws InvalidKeyException for shorter keys.
                desKeySpec = new DESKeySpec(key.getBytes());
            } catch (InvalidKeyException e) {
                throw new IllegalArgumentException(e);
            }
            try {
                secretKey = factory.generateSecret(desKeySpec);
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            }
        }
        return secretKey;
    }

}
