/*
 * Keeps a registry of byte-level cipher implementations keyed by name, and wraps their byte
 * transforms in string encode and decode helpers. Names are upper-cased on both register and
 * lookup, and the static block loads MD5 and COVER before any lookup. Subclasses supply
 * encryptBytes and decryptBytes, while encode and decode convert text through GBK and return null
 * for null input.
 */
package app.cipher;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class CipherAlgorithm {

    public static Map<String, CipherAlgorithm> ALGORITHMS = new HashMap<String, CipherAlgorithm>();

    static {
        register("MD5", new Md5Cipher());
        register("COVER", new CoverCipher());
    }

    /**
     * Lookup ignores case, so getAlgorithm("cover") finds the entry stored as COVER. A null name
     * throws NullPointerException.
     */
    public static CipherAlgorithm getAlgorithm(String name) {
        return ALGORITHMS.get(name.toUpperCase());
    }

    public static void register(String name, CipherAlgorithm algorithm) {
        // Registering a name that is already present replaces the earlier algorithm.
        ALGORITHMS.put(name.toUpperCase(), algorithm);
    }

    public String decode(String str) {
        if (str != null) {
            byte[] data = null;
            try {
                data = decryptBytes(str.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // If the GBK conversion failed, data stays null and decode returns null.
            if (data != null) {
                try {
                    return new String(data, "GBK");
                } catch (UnsupportedEncodingException e) {
                    return new String(data);
                }
            }
        }
        return null;
    }

    public String encode(String str) {
        String string = null;
        if (str != null) {
            byte[] data = null;
            try {
                data = encryptBytes(str.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (data != null) {
                // The encrypted bytes become a string through the platform default charset, not
                // GBK as in decode.
                string = new String(data);
            }
        }
        return string;
    }

    /**
     * Joins the pieces with no separator before one encode, so encodeAll("a", "bc") equals
     * encode("abc").
     */
    public String encodeAll(String... strings) {
        StringBuilder builder = new StringBuilder();
        for (String str : strings) {
            builder.append(str);
        }
        return encode(builder.toString());
    }

    public abstract byte[] decryptBytes(byte[] data);

    public abstract byte[] encryptBytes(byte[] data);

}
