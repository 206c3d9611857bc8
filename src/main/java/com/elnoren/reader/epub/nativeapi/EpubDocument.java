/*
 * Turns the results of one EpubEngine into the reader's types, and its failures into return codes:
 * set-up methods answer 0 or FAILURE, and queries answer null or 0 for a null argument or an id
 * out of range. Every caller shares the single instance, so the layout, fonts and text level set
 * once shape every later page count, page lookup and drawn page. nativeGetCatalog answers null
 * until a book is open. nativeDrawPage turns the lines the engine draws into a PageInfo of text
 * lines, per-character words and pictures, with a bookmark for where the page starts.
 */
package com.elnoren.reader.epub.nativeapi;

import java.util.ArrayList;
import java.util.List;

/**
 * Front of the vendor's native EPUB engine (opens, lays out, pages and draws EPUB books in native code, which can't
 * be had). It sits beside the engine's own result types it hands back and does its work through the engine's
 * stand-in, stubs/ EpubEngine: a book that is no EPUB opens as null, set-up calls answer 0 or the failure code -1.
 */
public class EpubDocument {
    /**
     * Returned by the set-up methods when their input is refused; 0 means success.
     */
    public static final int FAILURE = -1;
    /**
     * get() returns this one object, so all callers work on the same engine and the same open
     * book.
     */
    public static final EpubDocument instance = new EpubDocument();

    private final EpubEngine engine = new EpubEngine();

    public static EpubDocument get() {
        return instance;
    }

    public int nativeSetCacheDir(String dir) {
        // Only a null dir fails; the directory is neither checked nor kept.
        return dir == null ? FAILURE : 0;
    }

    public int nativeSetFontResource(String[] fontPaths) {
        // Needs exactly two paths, passed to the engine as its first and second font; a null
        // array, any other length, or a refusal by setFonts gives FAILURE.
        return fontPaths != null && fontPaths.length == 2 && engine.setFonts(fontPaths[0], fontPaths[1]) ? 0 : FAILURE;
    }

    public int nativeLayout(int pageWidth, int pageHeight, int left, int top, int right, int bottom, float density) {
        try {
            // The engine refuses a layout by throwing IllegalArgumentException, which becomes
            // FAILURE; any other exception still propagates.
            engine.layout(pageWidth, pageHeight, left, top, right, bottom, density);
            return 0;
        } catch (IllegalArgumentException e) {
            return FAILURE;
        }
    }

    public int nativeSetBackgroundColor(int color) {
        engine.setBackground(color);
        return 0;
    }

    public int nativeSetForegroundColor(int color) {
        engine.setForeground(color);
        return 0;
    }

    public int nativeSetTextLevel(int level) {
        try {
            // A level the engine refuses throws IllegalArgumentException and gives FAILURE.
            engine.setTextSize(level);
            return 0;
        } catch (IllegalArgumentException e) {
            return FAILURE;
        }
    }

    public EpubInfo nativeOpenDocument(String path) {
        // A null path, or one the engine can't open, gives null instead of an EpubInfo.
        if (path == null || !engine.open(path)) {
            return null;
        }
        EpubInfo info = new EpubInfo();
        info.title = engine.meta.get("title");
        info.creator = engine.meta.get("creator");
        info.subject = engine.meta.get("subject");
        info.publisher = engine.meta.get("publisher");
        info.date = engine.meta.get("date");
        info.language = engine.meta.get("language");
        info.identifier = engine.meta.get("identifier");
        info.coverData = engine.cover;
        return info;
    }

    public int nativeGetFileCount() {
        return engine.spine.size();
    }

    public int nativeGetPageCountByFile(int fileId) {
        // A file id outside the spine gives 0 pages without asking the engine.
        return fileId < 0 || fileId >= engine.spine.size() ? 0 : engine.pages(fileId).size();
    }

    public int nativeGetPageNumberByBookmark(Bookmark bookmark) {
        // A null bookmark, or a file id outside the spine, gives page 0; contentId and offset are
        // not range-checked here.
        if (bookmark == null || bookmark.fileId < 0 || bookmark.fileId >= engine.spine.size()) {
            return 0;
        }
        return engine.pageOf(bookmark.fileId, bookmark.contentId, bookmark.offset);
    }

    public Catalog[] nativeGetCatalog() {
        if (!engine.isOpen()) {
            return null;
        }
        List<Catalog> list = new ArrayList<>();
        for (EpubEngine.Toc t : engine.toc) {
            Catalog c = new Catalog();
            // index is the entry's 0-based place in the returned array.
            c.index = list.size();
            c.level = t.level;
            c.title = t.title;
            // The link is the entry path, plus '#' and the fragment when there is one; for
            // example, ch2.xhtml with sec3 gives ch2.xhtml#sec3, the form nativeGetBookmarkByLink
            // takes.
            c.link = t.fragment == null ? t.entry : t.entry + "#" + t.fragment;
            list.add(c);
        }
        return list.toArray(new Catalog[0]);
    }

    public Bookmark nativeGetBookmark(Catalog catalog) {
        return catalog == null ? null : nativeGetBookmarkByLink(catalog.link);
    }

    public Bookmark nativeGetBookmarkByLink(String href) {
        // The engine answers {fileId, contentId, offset}, or null for a link it can't place; the
        // page number is then resolved from those three values.
        int[] at = engine.position(href);
        if (at == null) {
            return null;
        }
        Bookmark b = new Bookmark();
        b.fileId = at[0];
        b.contentId = at[1];
        b.offset = at[2];
        b.pageNumber = engine.pageOf(at[0], at[1], at[2]);
        return b;
    }

    /** The paragraphs from one position to another: each paragraph's first and last character. */
    public ParagrahFlagInfo[] nativeGetParagrahByBookmark(Bookmark start, Bookmark end) {
        if (start == null || end == null) {
            return null;
        }
        List<ParagrahFlagInfo> list = new ArrayList<>();
        List<EpubEngine.Para> paras = engine.paragraphs(start.fileId);
        // Only paragraphs of start's file are listed: all of them to the last when end lies in a
        // later file, otherwise up to end.contentId capped at the last index. For example, 10
        // paragraphs with contentIds 3 to 20 in one file list paragraphs 3 to 9.
        int last = end.fileId > start.fileId ? paras.size() - 1 : Math.min(end.contentId, paras.size() - 1);
        for (int p = Math.max(0, start.contentId); p <= last; p++) {
            ParagrahFlagInfo flag = new ParagrahFlagInfo();
            flag.paragrahStart = position(start.fileId, p, 0);
            // The end is the paragraph's last character; an empty paragraph gets offset 0 at both
            // ends.
            flag.paragrahEnd = position(start.fileId, p, Math.max(0, paras.get(p).text.length() - 1));
            list.add(flag);
        }
        return list.toArray(new ParagrahFlagInfo[0]);
    }

    public String nativeGetTextByBookmark(Bookmark start, Bookmark end) {
        if (start == null || end == null) {
            return null;
        }
        return engine.text(start.fileId, start.contentId, start.offset, end.fileId, end.contentId, end.offset);
    }

    public String nativeGetContentByBookmark(Bookmark bookmark, int length) {
        if (bookmark == null) {
            return null;
        }
        // Asks for the text from the bookmark to the end of the book (last file, largest paragraph
        // and offset), then cuts it to length; a negative length gives an empty string.
        String text = engine.text(bookmark.fileId, bookmark.contentId, bookmark.offset, engine.spine.size() - 1,
                Integer.MAX_VALUE, Integer.MAX_VALUE - 1);
        return text.substring(0, Math.min(Math.max(0, length), text.length()));
    }

    /** Draws page pageNumber of file fileId into bitmap; null when it can't. */
    public PageInfo nativeDrawPage(android.graphics.Bitmap bitmap, int fileId, int pageNumber) {
        List<EpubEngine.Line> lines;
        // Drawing holds the engine's lock, so draws from several threads don't overlap; the page
        // data is built after the lock is released.
        synchronized (engine) {
            lines = fileId < 0 || fileId >= engine.spine.size() ? null : engine.draw(bitmap, fileId, pageNumber);
        }
        if (lines == null) {
            return null;
        }
        PageInfo page = new PageInfo();
        page.textInfo = new PageTextInfo();
        page.textInfo.fileId = fileId;
        List<TextLineInfo> textLines = new ArrayList<>();
        List<PageMediaInfo> media = new ArrayList<>();
        int words = 0;
        for (EpubEngine.Line line : lines) {
            // A line that carries an image becomes a picture of type 1 with the line's box as its
            // bounds, and it is left out of the text lines and the word count.
            if (line.image != null) {
                PageMediaInfo m = new PageMediaInfo();
                m.type = 1;
                m.left = line.x;
                m.top = line.y;
                m.right = line.x + line.width;
                m.bottom = line.y + line.height;
                m.filePath = line.image;
                media.add(m);
                continue;
            }
            // There is one width per character, so each WordInfo is one character placed at a
            // running x. For example, widths 10.4 and 9.7 from x 20 put the characters at 20 and
            // 30.
            float[] widths = engine.widths(fileId, line);
            TextLineInfo t = new TextLineInfo();
            t.index = textLines.size();
            t.x = line.x;
            t.y = line.y;
            t.width = line.width;
            t.height = line.height;
            t.wordArr = new WordInfo[widths.length];
            t.length = widths.length;
            float x = line.x;
            String text = engine.paragraphs(fileId).get(line.para).text;
            for (int i = 0; i < widths.length; i++) {
                WordInfo w = new WordInfo();
                w.index = words++;
                w.lineIndex = t.index;
                w.lineHeight = line.height;
                w.wordUnicode = text.charAt(line.start + i);
                w.x = (int) x;
                w.y = line.y;
                // The width is rounded but kept at least 1 pixel, so a zero-width character still
                // has a box.
                w.width = Math.max(1, Math.round(widths[i]));
                w.height = line.height;
                w.contentId = line.para;
                w.offset = line.start + i;
                w.bold = line.bold ? 1 : 0;
                w.fontSize = (int) line.textSize;
                t.wordArr[i] = w;
                x += widths[i];
            }
            textLines.add(t);
        }
        // The page's total count is known only after every line is walked, so it is filled in by
        // this second pass.
        for (TextLineInfo t : textLines) {
            for (WordInfo w : t.wordArr) {
                w.totalWords = words;
            }
        }
        page.textInfo.lineArr = textLines.toArray(new TextLineInfo[0]);
        page.mediaInfo = media.toArray(new PageMediaInfo[0]);
        // The page's bookmark is where its first line starts, or the file's start when nothing was
        // drawn; its pageNumber is the one requested.
        if (!lines.isEmpty()) {
            page.bookmark = position(fileId, lines.get(0).para, lines.get(0).start);
        } else {
            page.bookmark = position(fileId, 0, 0);
        }
        page.bookmark.pageNumber = pageNumber;
        return page;
    }

    public byte[] nativeGetImageByPath(String path) {
        return engine.bytes(path);
    }

    /**
     * Leaves pageNumber at 0; callers that need it set it themselves.
     */
    private static Bookmark position(int fileId, int contentId, int offset) {
        Bookmark b = new Bookmark();
        b.fileId = fileId;
        b.contentId = contentId;
        b.offset = offset;
        return b;
    }
}
