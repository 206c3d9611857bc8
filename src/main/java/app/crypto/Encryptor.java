/*
 * Contract for turning Plaintext into Ciphertext, implemented here by the AES, DES, DES CBC and
 * RSA encryptors.
 */
package app.crypto;

import androidx.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

public interface Encryptor {

    @NonNull
    Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception;
}
