/*
 * Produces an MD5-based fingerprint of a stream as raw bytes or as a 32-character lowercase hex
 * string. The stream's length, written as hex, is hashed after the content. Inputs of up to
 * exactly 1 MB (1,048,576 bytes) are read whole.
 */
package com.elnoren.mobile.dalnetia;

import java.io.InputStream;
import java.security.MessageDigest;

import okio.BufferedSource;
import okio.Okio;

public class Md5Util {
    public static byte[] computeMd5(InputStream inputStream) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // The length comes from available() before any reading; it decides both the branch and the
        // hex suffix.
        int size = inputStream.available();
        try (BufferedSource source = Okio.buffer(Okio.source(inputStream))) {
            // large inputs: hash only the first and last 512 KB
            if (size > 1024 * 1024) {
                byte[] byte1M = source.readByteArray(512 * 1024);
                md5.update(byte1M);
                // For a 3 MB stream: read 512 KB, skip 3 MB minus 1 MB = 2 MB, then read the final
                // 512 KB.
                source.skip(size - 1024 * 1024);
                byte[] byte1M_ = source.readByteArray(512 * 1024);
                md5.update(byte1M_);
            } else {
                byte[] sizeBuffer = source.readByteArray();
                md5.update(sizeBuffer);
            }
        }
        // Appended without padding, e.g. 3,145,728 bytes adds "300000".
        md5.update(Long.toHexString(size).getBytes());
        try {
            inputStream.close();
        }catch (Exception e){

        }
        return md5.digest();

    }

    public static String computeMd5Hex(InputStream inputStream) throws Exception {
        byte[] b = computeMd5(inputStream);
        StringBuffer sb = new StringBuffer();
        String s;
        for (int j = 0; j < b.length; j++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so byte
            // 0x0A becomes "0a".
            s = Integer.toString((0x000000FF & b[j]) + 0x100, 16).substring(1);
            sb.append(s);
        }
        return sb.toString();
    }
}
