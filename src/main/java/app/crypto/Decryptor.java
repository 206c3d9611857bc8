/*
 * Contract for turning Ciphertext back into Plaintext, letting any cipher failure reach the
 * caller.
 */
package app.crypto;

import androidx.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

public interface Decryptor {

    @NonNull
    Plaintext decrypt(@NonNull Ciphertext ciphertext) throws Exception;
}
