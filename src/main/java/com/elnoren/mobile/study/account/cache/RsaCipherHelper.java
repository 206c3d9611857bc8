/*
 * Encrypts and decrypts short strings with an RSA key pair kept in the Android KeyStore under one
 * fixed alias, carrying the ciphertext as Base64 text. encrypt and decrypt both call getKeyStore
 * first. getKeyStore loads the store and generates the key pair if the alias is missing, so the
 * entry lookup that follows finds a key. Every failure is printed and turned into an empty string,
 * or into null from getKeyStore. All three methods are static synchronized and share the class
 * lock.
 */
package com.elnoren.mobile.study.account.cache;

import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import app.util4.CommonUtils2;

import com.elnoren.library.app.AppLifecycleManager;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

/**
 * 使用Android KeyStore中的RSA密钥加解密，已弃用，仅用于迁移旧数据
 */
@Deprecated
public class RsaCipherHelper {

    public static final String keyAlias = "cx_login_alias";

    /**
     * Blank input returns "" without touching the store. The stored entry is cast to
     * PrivateKeyEntry, and the decrypted bytes are read as UTF-8.
     */
    public synchronized static String decrypt(String encrypted) {
        if (CommonUtils2.isNotBlank(encrypted)) {
            try {
                KeyStore store = getKeyStore();
                if (store != null) {
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)
                            store.getEntry(keyAlias, null);
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
                    byte[] decryptedBytes = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
                    String decryptedData = new String(decryptedBytes, 0, decryptedBytes.length, "UTF-8");
                    return decryptedData;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Encrypts with the public key taken from the entry's certificate, so only the matching
     * private key in the store can reverse it. Base64.DEFAULT output includes line breaks, which
     * Base64.decode in decrypt accepts.
     */
    public synchronized static String encrypt(String origin) {
        if (CommonUtils2.isNotBlank(origin)) {
            try {
                KeyStore store = getKeyStore();
                if (store != null) {
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) store.getEntry(keyAlias, null);
                    Cipher cipher;
                    // On API 28 and above, the cipher provider is named explicitly. Older versions
                    // use the default provider lookup.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
                    } else {
                        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    }
                    cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
                    byte[] encryptedBytes = cipher.doFinal(origin.getBytes("UTF-8"));
                    String encryptedData = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
                    return encryptedData;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * load(null) initializes the AndroidKeyStore. Key generation with the AndroidKeyStore provider
     * writes into that same store, so the store object loaded here is returned.
     */
    public synchronized static KeyStore getKeyStore() {
        try {
            KeyStore store = KeyStore.getInstance("AndroidKeyStore");
            store.load(null);
            if (!store.containsAlias(keyAlias)) {
                Calendar notBefore = Calendar.getInstance();
                Calendar notAfter = Calendar.getInstance();
                // The self-signed certificate is valid from now until one hundred years later.
                notAfter.add(Calendar.YEAR, 100);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(
                        AppLifecycleManager.getInstance().getApplication())
                        .setAlias(keyAlias)
                        .setSubject(new X500Principal("CN=" + keyAlias))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(notBefore.getTime())
                        .setEndDate(notAfter.getTime())
                        .build();
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                generator.initialize(spec);
                generator.generateKeyPair();
            }
            return store;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
