package com.elnoren.bookshelf.imports;

import com.elnoren.study.contacts.widget.PinyinConverter;

import java.io.File;

import app.book.FormatUtil;
import app.reader.ui.FormatUtils;

/**
 * Copies a book's cover (or any file) into a folder, and gives the file helpers the import lists use:
 * a readable size and a name's sort key (Chinese characters by their pinyin).
 */
public class CoverCopier {

    /** Copies src into destDir under name; false when src is missing or the copy fails. */
    public boolean copy(File src, File destDir, String name) {
        return FormatUtils.copyFile(src, destDir, name);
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
