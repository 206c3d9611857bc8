/*
 * Reads the stream to its end in 8 KB chunks, holding every byte in memory, then decodes them all
 * at once as UTF-8; the stream is left open for the caller to close.
 */
package com.elnoren.mobile.dalnetia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a whole stream into text (UTF-8), as DalneTiaFileUtils.readFileString needs.
 */
public class StreamUtils {

    public static String readString(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding once at the end keeps a multi-byte character whole even when two reads split
        // its bytes.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
