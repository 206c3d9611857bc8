/*
 * Derives MD5-based values: lowercase hex digests of strings (md5Hex, and md5Short16 as the middle
 * 16 characters) and of file contents (fileMd5), and small non-negative int hashes built from a
 * digest's last seven hex digits (urlHashCode, coverOrBookHash). The digest methods return null on
 * null or empty input or on failure. md5ToInt maps null to 0, so the hashes of such input are 0.
 */
package app.book;

import com.elnoren.core.util.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * Compute url hash code
     */
    public static int urlHashCode(String url) {
        // Seven hex digits are at most 268435455, so the result lies between 0 and that value.
        return Math.abs(md5ToInt(md5Hex(url)));
    }

    public static int coverOrBookHash(String cover, String book) {
        // The cover string is used when it is non-empty; otherwise the book string is hashed.
        if (!StringUtils2.isEmpty(cover)) {
            return Math.abs(md5ToInt(md5Hex(cover)));
        }
        return Math.abs(md5ToInt(md5Hex(book)));
    }

    public static String fileMd5(File file) {
        StringBuffer sb = null;
        FileInputStream in = null;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // DigestInputStream updates the digest with every byte read, so the file is hashed in
            // one pass.
            DigestInputStream digestInputStream = new DigestInputStream(
                    in, messagedigest);
            byte[] buffer = new byte[8986];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (digestInputStream.read(buffer) != -1) {
                out.write(buffer);
            }
            // Taken only after read returns -1, so the digest covers every byte of the file.
            byte[] resultByte = messagedigest.digest();
            sb = new StringBuffer();
            for (int i = 0; i < resultByte.length; i++) {
                // The mask maps a signed byte to 0..255, and single digits get a leading zero,
                // giving 32 characters.
                String temp = Integer.toHexString(resultByte[i] & 0xff);
                if (temp.length() == 1)
                    temp = "0" + temp;
                sb.append(temp);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // sb is null when MD5 is unavailable or the file cannot be opened or read.
        if (sb != null) {
            return sb.toString();
        }
        else {
            return null;
        }
    }

    /**
     * Compute a signed int value from a md5 string.
     */
    public static int md5ToInt(String md5)
    {
        if (md5 == null)
            return 0;
        // Dashes are removed first, so dash-separated hex strings are also accepted.
        md5 = md5.replaceAll("-", "");
        if (md5.length() == 0)
            return 0;
        // Keeps the last seven characters: a string ending in "abcdef1" gives 0xabcdef1 =
        // 180150001.
        if (md5.length() >= 8)
            md5 = md5.substring(md5.length() - 7);
        // Shorter strings are parsed whole; any non-hex character throws NumberFormatException.
        return (int) Long.parseLong(md5, 16);
    }

    public static String md5Short16(String token) {
        String md5Hex = null;
        if (token != null && token.length() != 0) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so the digest depends on it for
                // non-ASCII text.
                md5.update(token.getBytes());
                byte[] bytes = md5.digest();
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < bytes.length; i++) {
                    int temp = bytes[i];
                    // Adding 256 maps a negative byte into 0..255, and values below 16 get a
                    // leading zero.
                    if (temp < 0) {
                        temp += 256;
                    }
                    if (temp < 16) {
                        sb.append("0");
                    }
                    sb.append(Integer.toHexString(temp));
                }
                md5Hex = sb.toString();
                // Keeps characters 8 to 23, the middle 16 of the 32 hex digits.
                md5Hex = md5Hex.substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return md5Hex;
    }

    public static String md5Hex(String token) {
        String md5Hex = null;
        if (token != null && token.length() != 0) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // Same charset dependence as in md5Short16.
                md5.update(token.getBytes());
                byte[] bytes = md5.digest();
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < bytes.length; i++) {
                    int temp = bytes[i];
                    if (temp < 0) {
                        temp += 256;
                    }
                    if (temp < 16) {
                        sb.append("0");
                    }
                    sb.append(Integer.toHexString(temp));
                }
                md5Hex = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return md5Hex;
    }
}
