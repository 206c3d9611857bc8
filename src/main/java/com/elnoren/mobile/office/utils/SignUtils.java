/*
 * Builds MD5 hex signatures from lists of strings. Each item is wrapped in brackets or a given
 * prefix and suffix, the items are concatenated, and the result goes to Md5Util. signParams sorts
 * map entries by key into key=value strings, appends PunchUtils.SIGN_KEY, and then hashes through
 * signValues.
 */
package com.elnoren.mobile.office.utils;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.elnoren.mobile.util.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.book.Md5Util;

public class SignUtils {
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static String signParams(HashMap<String, Object> params) {
        // Sorting by key makes the result independent of HashMap iteration order. For example,
        // {b=2, a=1} hashes "[a=1][b=2][<SIGN_KEY>]".
        List<String> signParams = params.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(param -> formatEntry(param)).collect(Collectors.toList());
        signParams.add(PunchUtils.SIGN_KEY);
        return SignUtils.signValues(signParams);
    }

    public static String signValues(List<String> ids) {
        // A null or empty list returns null, and a hashing failure also returns null, so callers
        // must handle null.
        if (CollectionUtils.isEmpty(ids)) {
            return null;
        }
        StringBuilder idListStr = new StringBuilder();
        for (String item : ids) {
            idListStr.append("[");
            idListStr.append(item);
            idListStr.append("]");
        }
        try {
            return Md5Util.md5Hex(idListStr.toString());
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * For example, format1 "<" and format2 ">" on the items [x, y] hash "<x><y>".
     */
    public static String signWithFormat(String format1, String format2, List<String> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return null;
        }
        StringBuilder idListStr = new StringBuilder();
        for (String item : ids) {
            idListStr.append(format1);
            idListStr.append(item);
            idListStr.append(format2);
        }
        try {
            return Md5Util.md5Hex(idListStr.toString());
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatEntry(Map.Entry entry) {
        // Uses string concatenation, so a null key or value appears as "null".
        return entry.getKey() + "=" + entry.getValue();
    }
}
