package com.elnoren.mobile.note.util;

import java.io.UnsupportedEncodingException;

import app.textcodec.Base642;

/**
 * The stored form of a note's attachment JSON in the note and draft tables: Base64 of its UTF-8
 * bytes, so quotes and line breaks in it stay out of the column's text.
 */
public class NoteCodec {

    public static String encode(String text) throws UnsupportedEncodingException {
        return Base642.encode(text.getBytes("UTF-8"));
    }

    public static String decode(String stored) throws UnsupportedEncodingException {
        byte[] bytes = Base642.decode(stored);
        return bytes == null ? stored : new String(bytes, "UTF-8");
    }
}
