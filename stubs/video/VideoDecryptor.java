// Stand-in for the product's decryption of its own encrypted course videos (downloaded videos kept in a format
// that shows nowhere here and can't be had). It decodes nothing: it recognises no file as encrypted, so plain
// videos play as they are, and decrypt makes no file.
package video;

import android.content.Context;

import java.io.File;

public class VideoDecryptor {

    private static final VideoDecryptor INSTANCE = new VideoDecryptor();

    public static VideoDecryptor getInstance() {
        return INSTANCE;
    }

    public boolean isEncrypted(String path) {
        return false;
    }

    public String decrypt(Context context, String path) {
        return null;
    }

    public boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
