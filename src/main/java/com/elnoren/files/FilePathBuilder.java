/*
 * Builds a slash-separated path by walking upward from the file and adding each name only while
 * its parent is readable. An unreadable ancestor cuts off everything above it, and the root alone
 * yields "/".
 */
package com.elnoren.files;

import java.io.File;

public class FilePathBuilder {
    public static String getReadablePath(File file) {
        StringBuilder builder = new StringBuilder();
        do {
            if(file.getParentFile() != null && file.getParentFile().canRead()) {
                builder.insert(0, file.getName()).insert(0, "/");
            } else {
                if(builder.length() == 0) {
                    builder.insert(0, "/");
                }
            }
            file = file.getParentFile();
        } while(file != null && file.canRead());
        return builder.toString();
    }
}
