/*
 * Builds a request signature by joining each parameter's key and value in sorted key order,
 * appending a secret, then hashing and upper-casing the text.
 */
package com.elnoren.monitor.utils;

import app.util4.HashUtil;

import java.util.Arrays;
import java.util.Map;

public class SignatureUtils {

    public static final String VERSION = "1.1.2";

    public static String secretId = "123456";

    public static String secretKey = "123456";

    public static String sign(String secretCode, Map<String, String> params) {
        String[] keys = params.keySet().toArray(new String[0]);
        // Sorting makes the result independent of map order: {b=2, a=1} with secret "s" hashes the
        // text "a1b2s".
        Arrays.sort(keys);

        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append(params.get(key));
        }

        String s = sb.append(secretCode).toString();
        s = HashUtil.hash(s);
        return s.toUpperCase();
    }
}
