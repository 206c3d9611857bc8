// Stand-in for the vendor's native PDZ/PDF page parser (libpdfparser10, native code that can't be had here), behind
// pdzParser's natives: the reader starts a book and asks, for each page, the name of the PDF in its cache that holds
// it and its number there, and has that PDF prepared. A plain PDF holds its pages itself: it is copied into the cache
// once, under its own name, and pages keep their numbers. PDZ books (the vendor's protected format) are not decoded:
// nothing is prepared for them, so their pages fail to load.
package com.elnoren.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PdfParser10 {
    private File book;
    private File cacheDir;

    /** Starts a book: its file and the folder the prepared PDFs go to. */
    public void start(String path, String cachePath) {
        book = path == null ? null : new File(path);
        cacheDir = cachePath == null ? null : new File(cachePath);
    }

    public void end() {
        book = null;
        cacheDir = null;
    }

    /** The name (without ".pdf") of the cached PDF that holds the page. */
    public String inFileName(int pageType, int pageNo) {
        if (book == null) {
            return null;
        }
        String name = book.getName();
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    public int numberInFile(int pageType, int pageNo) {
        return pageNo;
    }

    /** Writes the PDF holding the page into the cache folder: 0 when it is there, -1 when it can't be. */
    public int preparePage(int pageType, int pageNo) {
        if (book == null || cacheDir == null || !isPdf(book)) {
            return -1;
        }
        try {
            Files.createDirectories(cacheDir.toPath());
            File out = new File(cacheDir, inFileName(pageType, pageNo) + ".pdf");
            if (!out.exists()) {
                Files.copy(book.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static boolean isPdf(File file) {
        byte[] head = new byte[5];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == 5 && "%PDF-".equals(new String(head, "US-ASCII"));
        } catch (IOException e) {
            return false;
        }
    }
}
