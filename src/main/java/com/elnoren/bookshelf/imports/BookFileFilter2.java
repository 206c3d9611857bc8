/*
 * Filters files for a book-only scan. Directories pass so traversal continues. Files under the
 * size threshold pass when BookFileFilter identifies them as EPUB, PDZX or PDF, or as TXT above a
 * minimum size.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.io.FileFilter;

public class BookFileFilter2 implements FileFilter {

    // 文件大小阈值
    public long maxFileSize = 50 * 1024 * 1024;

    @Override
    public boolean accept(File file) {
        if (file.isFile() && file.length() < maxFileSize) {
            if (BookFileFilter.isEpub(file)) {
                return true;
            } else if (BookFileFilter.isPdzx(file)) {
                return true;
            } else if (BookFileFilter.isPdf(file)) {
                return true;
            } else if (BookFileFilter.isTxt(file) && file.length() > 50 * 1024) {
                return true;
            }
        } else if (file.isDirectory()) {
            return true;
        }
        return false;
    }
}
