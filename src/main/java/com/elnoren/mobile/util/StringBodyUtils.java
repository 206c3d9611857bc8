/*
 * Wraps a string as a UTF-8 multipart text part; if the encoding exception is thrown, the stack
 * trace is printed and null returned.
 */
package com.elnoren.mobile.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.StringBody;

public class StringBodyUtils {

    public static StringBody toStringBody(String value){
        StringBody stringBody = null;
        try {
            stringBody = new StringBody(value, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return stringBody;
    }
}
