/*
 * Computes MD5 digests of a file, an input stream or a string and writes each one as lowercase
 * hex. The file and stream methods read in chunks into one MessageDigest. The short variants call
 * those methods and keep the middle 16 characters of the 32-character result. A missing input or
 * any error gives null instead of an exception.
 */
package app.util4;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class HashUtil {

    /**
     * 计算md5sum值
     */
    public static String md5OfFile(@NonNull File file) {
        // @NonNull is only a hint and is not enforced at runtime, so a null file still reaches
        // this check and yields null.
        if (file == null) {
            return null;
        }
        FileInputStream fis = null;
        try {
            // A missing path or a directory gives null rather than a digest.
            if (!file.exists() || !file.isFile()) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int len;
            fis = new FileInputStream(file);
            // The buffer matches the file size when the file holds between 1 byte and 256 KiB, and
            // is 256 KiB otherwise. A 10,000-byte file gets a 10,000-byte buffer and one read. A 1
            // MiB file gets 262,144 bytes and four full reads. An empty file gets 262,144 bytes,
            // the first read returns -1, and the result is the digest of empty input.
            int bufferSize = file.length() > 0 && file.length() < 256 * 1024 ? (int) file.length() : 256 * 1024;
            byte[] buffer = new byte[bufferSize];
            while ((len = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }

            byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // %02x prints each signed byte as two unsigned hex digits, so -1 becomes "ff" and
                // 10 becomes "0a". The 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", bytes[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream on both the success path and the exception path,
            // and ignores any error from close.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * 计算md5sum值
     */
    public static String md5OfStream(@NonNull InputStream is) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int len;
            int bufferSize = 256 * 1024;
            byte[] buffer = new byte[bufferSize];
            // The stream is read to its end and then closed here, so the caller cannot read it
            // again afterwards.
            while ((len = is.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            is.close();
            byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                sb.append(String.format("%02x", bytes[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 计算md5sum值
     */
    public static String hash(@NonNull String str) {
        // @NonNull is not enforced, so null input returns null instead of throwing.
        if (str == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII text is hashed as that
            // encoding's bytes.
            digest.update(str.getBytes());
            byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                sb.append(String.format("%02x", bytes[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 计算短md5sum值，16位
     */
    public static String shortMd5OfFile(@NonNull File file) {
        try {
            String md5 = md5OfFile(file);
            // A hex MD5 is always 32 characters. substring(8, 24) keeps characters 8 through 23,
            // the middle 16. A null result from md5OfFile falls through to null.
            if (md5 != null && md5.length() == 32) {
                return md5.substring(8, 24);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 计算短md5sum值，16位
     */
    public static String shortMd5OfStream(@NonNull InputStream is) {
        try {
            String md5 = md5OfStream(is);
            // md5OfStream has already closed the stream, or has returned null on error.
            if (md5 != null && md5.length() == 32) {
                return md5.substring(8, 24);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 计算短md5sum值，16位
     */
    public static String shortMd5OfText(@NonNull String str) {
        try {
            String md5 = hash(str);
            // This uses the same middle-16 slice as the file version, applied to the
            // default-charset digest from hash.
            if (md5 != null && md5.length() == 32) {
                return md5.substring(8, 24);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
