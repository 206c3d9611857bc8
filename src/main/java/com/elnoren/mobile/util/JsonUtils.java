/*
 * Reads one value out of a JSON-like string by plain text search rather than parsing;
 * getIntFromJson reuses getStringFromJson and converts its result to an int.
 */
package com.elnoren.mobile.util;

import android.text.TextUtils;

public class JsonUtils {
    /**
     * 获取json中的int数字
     * name_num: {
     "name":"xxx",
     "key":value
     }
     * @param key 如key
     * @return value
     */
    public static int getIntFromJson(String json, String key) {
        String gender = getStringFromJson(json, key);
        int result;
        try {
            // A missing key gives null, and Integer.parseInt(null) throws NumberFormatException,
            // so missing and non-numeric values both give 0.
            result = Integer.parseInt(gender == null ? null : gender.trim());
        } catch (NumberFormatException e) {
            result = 0;
        }
        return result;
    }
    /**
     * 获取json中的字段
     * name_child: {
     "name":"xxx",
     "key":value
     }
     * @param key 如key
     * @return value
     */
    public static String getStringFromJson(String json, String key) {
        String subStrHead = "\"" + key + "\":";
        int start = json.indexOf(subStrHead);
        if (start < 0) {
            return null;
        }

        int start2 = start + subStrHead.length();
        // The value ends at whichever of the next comma or '}' comes first; for {"a":"x","b":3},
        // key a stops at the comma and loses its quotes to give x, while key b finds no comma and
        // stops at '}' to give 3.
        int end = json.indexOf(",", start2);
        int end2 = json.indexOf("}", start2);
        if (!(end >= 0 && end <= end2)) {
            end = end2;
        }
        if (end < 0) {
            return null;
        }

        String value = json.substring(start2, end);
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        String imageUrl = value;
        if (imageUrl.contains("\"")) {
            imageUrl = imageUrl.replaceAll("\"", "");
        }
        return imageUrl;
    }
}
