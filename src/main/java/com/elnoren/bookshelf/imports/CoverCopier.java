package com.elnoren.bookshelf.imports;

import com.elnoren.study.contacts.widget.PinyinConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.book.FormatUtil;

/**
 * Copies a book's cover (or any file) into a folder, and gives the file helpers the import lists use:
 * a readable size and a name's sort key (Chinese characters by their pinyin).
 */
public class CoverCopier {

    /** Copies src into destDir under name; false when src is missing or the copy fails. */
    public boolean copy(File src, File destDir, String name) {
        if (src == null || !src.isFile()) {
            return false;
        }
        if (!destDir.exists() && !destDir.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(new File(destDir, name))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String formatSize(long size) {
        return FormatUtil.formatSize(size);
    }

    /** The name in lower case with each Chinese character spelled in pinyin; null for null. */
    public static String getSortKey(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder key = new StringBuilder();
        for (PinyinConverter.PinyinToken token : PinyinConverter.getInstance().getTokens(name)) {
            key.append(token.pinyin);
        }
        return key.toString().toLowerCase();
    }
}
