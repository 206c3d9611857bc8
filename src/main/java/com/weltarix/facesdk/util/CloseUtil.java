package com.weltarix.facesdk.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a stream or reader, if there is one, without letting a failure to close escape.
 */
public class CloseUtil {
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
