/*
 * Static string, reflection, hashing and compression helpers with no shared state. The reflective
 * lookups, sha1 and both compressors catch every exception and return a fallback instead of
 * throwing. The two compressors both gzip UTF-8 bytes but differ in output:
 * compressToBase64WithLength adds a four-byte length prefix and uses the URL-safe Base64 alphabet,
 * while compressToBase64 uses the standard alphabet on one line.
 */
package app.util2;

import android.os.Environment;
import android.util.Base64;

import app.codec.StringCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class CommonUtils2 {

    public static File getStorageDirectory() {
        // Any failure in decoding the name, the lookup or the invocation yields null; the method
        // is called as static with a null receiver.
        try {
            // Environment directory getter looked up by reflection
            Method method = Environment.class.getMethod(new String(StringCodec.decode("")));

            return (File) method.invoke(null);
        } catch (Exception ignore) {

            return null;
        }
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        t.printStackTrace(pw);

        return sw.toString();
    }

    /**
     * A null map, a missing key and a key mapped to null all give defValue.
     */
    public static String getOrDefault(Map<String, String> map, String key, String defValue) {
        if (map == null) {
            return defValue;
        }

        String value = map.get(key);

        return value == null ? defValue : value;
    }

    /**
     * True for null, for the empty string and for strings made only of Character.isWhitespace
     * characters.
     */
    public static boolean isBlank(String cs) {
        if (cs != null) {
            int strLen = cs.length();

            if (strLen != 0) {
                for (int i = 0; i < strLen; i++) {
                    if (!Character.isWhitespace(cs.charAt(i))) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public static boolean isEqual(String cs1, String cs2) {
        if (cs1 == null) {
            return cs2 == null;
        }

        return cs1.equals(cs2);
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(String, String) by reflection, so the
     * platform applies defValue for unset keys; if the class or method cannot be reached, defValue
     * is returned here.
     */
    public static String getSystemProperty(String var, String defValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);

            return (String) method.invoke(null, var, defValue);
        } catch (Exception ignore) {

            return defValue;
        }
    }

    public static boolean isNotBlank(String cs) {
        return !isBlank(cs);
    }

    /**
     * Checks the bytes of the platform default encoding and rejects ASCII control bytes 0–31 and
     * 127; a null argument throws NullPointerException.
     */
    public static boolean isPrintable(String s) {
        for (byte b : s.getBytes()) {
            if ((b >= 0 && b <= 31) || b >= 127) {
                return false;
            }
        }

        return true;
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Blank input returns null before hashing, and any exception during hashing or formatting also
     * returns null.
     */
    public static String sha1(String s) {
        try {
            if (isBlank(s)) {
                return null;
            }

            MessageDigest digest = MessageDigest.getInstance("SHA-1");

            digest.update(s.getBytes("UTF-8"));

            byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < bytes.length; i++) {
                sb.append(String.format("", bytes[i]));
            }

            return sb.toString();
        } catch (Exception ignore) {
            return null;
        }
    }

    // Gzip data prefixed with the input length as a little-endian int
    public static String compressToBase64WithLength(String json) {
        try {
            // The prefix holds json.length(), the UTF-16 char count rather than the UTF-8 byte
            // count, written little-endian: 300 becomes bytes 2C 01 00 00.
            byte[] lengthBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(json.length()).array();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(json.length());
            OutputStream gzipOutputStream = new GZIPOutputStream(outputStream);

            gzipOutputStream.write(json.getBytes("UTF-8"));
            // Closing the gzip stream before toByteArray writes the gzip trailer; reading the
            // bytes earlier would give an incomplete stream.
            gzipOutputStream.close();
            outputStream.close();

            byte[] alldata = new byte[lengthBytes.length + outputStream.toByteArray().length];

            System.arraycopy(lengthBytes,0,alldata,0,lengthBytes.length);
            System.arraycopy(outputStream.toByteArray(),0,alldata,lengthBytes.length,outputStream.toByteArray().length);

            // URL_SAFE without NO_WRAP uses '-' and '_' and still inserts line breaks in long
            // output. Any exception returns the fallback literal below.
            return Base64.encodeToString(alldata, Base64.URL_SAFE);
        } catch (Exception ignore) {
            return "";
        }
    }

    public static String compressToBase64(String json) {
        String base64 = "";

        // Blank input returns the initial value of base64 without compressing.
        if (isBlank(json)) {
            return base64;
        }

        try {
            InputStream inputStream = new ByteArrayInputStream(json.getBytes("utf-8"));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            OutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
            byte[] buffer = new byte[1024];
            int len;

            // Copies the UTF-8 bytes into the gzip stream in 1024-byte chunks.
            while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                gzipOutputStream.write(buffer, 0, len);
            }

            gzipOutputStream.flush();
            // The gzip stream is closed before toByteArray so the output includes the gzip
            // trailer.
            gzipOutputStream.close();

            byte[] bytes = outputStream.toByteArray();

            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // NO_WRAP keeps the standard-alphabet result on one line. On any exception base64
            // keeps its initial value.
            base64 = new String(Base64.encode(bytes, Base64.NO_WRAP));
        } catch (Exception ignore) {

        }

        return base64;
    }
}
