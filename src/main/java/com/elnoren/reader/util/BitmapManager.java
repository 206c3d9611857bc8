package com.elnoren.reader.util;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.artifex.mupdf.BlockInfo;
import com.artifex.mupdf.LineInfo;
import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.PageWordInfo;
import com.artifex.mupdf.SpanInfo;
import com.artifex.mupdf.WordInfo;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageOutDataInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import reader.model.BitmapData2;

/**
 * Page engine of the old PDG/PDZ/EPUB reader. BookReaderController hands it the parser of the open
 * book (MuPDF for PDF, bookType 100; the EPUB parser for reflow books, 101 and 102; the PDZ parser,
 * whose pages are cut into single PDF files in the cache folder, for PDZ books, 2) and BookPageLoader
 * asks it for pages: by number, or for reflow books also one step back or forward from the
 * parser's current page. Page indexes of the selection calls are 0-based.
 */
public class BitmapManager {
    public static final int BOOK_TYPE_PDZ = 2;
    public static final int BOOK_TYPE_PDF = 100;
    public static final int BOOK_TYPE_EPUB = 101;
    public static final int BOOK_TYPE_TXT = 102;

    public PdgParserEx pdgParser;
    public pdzParser pdzParser;
    public EpubParser epubParser;
    public MuPDFCore mupdfCore;
    public PathResponse pathResponse;

    public String cachePath;
    public String sourceFile;
    public String pageKey;
    public String bookFilePath;
    public String bookKey;
    public String userName;
    public File homeFolder;
    public File infoRuleFile;
    public int readType;
    public int bookType;
    public int bindingMode;
    public int[] bindingIds;
    public int[] bindingNums;

    public int pageCount;
    public int currentPage;
    public int screenWidth;
    public int screenHeight;
    public int outputWidth;
    public int outputHeight;
    public int lastError;
    public boolean cancelled;

    /** Record of the page to show next in a reflow book (set before a zoom), consumed by the next load. */
    public BookPagesInfo pendingRecord;
    public bookCatelog[] catalogs;

    /** The PDF core opened for a page of a PDZ book between openSelectionCore and releaseSelectionCore. */
    public MuPDFCore selectionCore;
    public PageInfo selectionPage;

    /** A PDZ book, whose pages the PDZ parser cuts into the cache folder (PDG pages need the PDG decoder, which isn't had). */
    public boolean isPdzFile() {
        return bookType == BOOK_TYPE_PDZ && pdzParser != null && cachePath != null;
    }

    public boolean isReflow() {
        return bookType == BOOK_TYPE_EPUB || bookType == BOOK_TYPE_TXT;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void setSourceFile(String sourceFile) {
        this.sourceFile = sourceFile;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        if (pdzParser != null) {
            pdzParser.setOutputWidth(width);
            pdzParser.setOutputHeight(height);
        }
    }

    /** The size pages are drawn at; a reflow book is laid out again for it. */
    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        if (isReflow() && epubParser != null) {
            epubParser.setOutputWidth(width);
            epubParser.setOutputHeight(height);
            epubParser.outputSizeChaged(width, height);
            catalogs = null;
        }
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public void initPages(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPathResponse(PathResponse pathResponse) {
        this.pathResponse = pathResponse;
    }

    public void setPdgParser(PdgParserEx pdgParser) {
        this.pdgParser = pdgParser;
    }

    public void setPdzParser(pdzParser pdzParser) {
        this.pdzParser = pdzParser;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setHomeFolder(File homeFolder) {
        this.homeFolder = homeFolder;
    }

    public void setBookFilePath(String bookFilePath) {
        this.bookFilePath = bookFilePath;
    }

    public void setBookKey(String bookKey) {
        this.bookKey = bookKey;
    }

    public void setInfoRuleFile(File infoRuleFile) {
        this.infoRuleFile = infoRuleFile;
    }

    public void setBindingMode(int bindingMode) {
        this.bindingMode = bindingMode;
    }

    public void setBindingIds(int[] ids, int[] bindNums) {
        this.bindingIds = ids;
        this.bindingNums = bindNums;
    }

    public void setMupdfCore(MuPDFCore core) {
        this.mupdfCore = core;
        this.bookType = BOOK_TYPE_PDF;
    }

    /** Opens the book given by setBookFilePath in the EPUB parser the controller has set up. */
    public void setEpubParser(EpubParser parser) {
        this.epubParser = parser;
        if (bookType != BOOK_TYPE_TXT) {
            bookType = BOOK_TYPE_EPUB;
        }
        catalogs = null;
        if (parser != null && bookFilePath != null) {
            lastError = parser.openBook(bookFilePath);
            pageCount = parser.getAllPageNum();
        }
    }

    /** Stops handing out pages (the loader calls it when an online book is closed). */
    public void cancel() {
        cancelled = true;
        releaseSelectionCore();
    }

    public int getLastError() {
        if (isReflow() && epubParser != null) {
            return epubParser.getLastError();
        }
        return lastError;
    }

    // ---- pages

    public PageOutDataInfo loadPageData(PageInfo pageInfo) {
        if (cancelled || pageInfo == null) {
            return null;
        }
        PageOutDataInfo data = null;
        if (isReflow()) {
            if (epubParser == null) {
                return null;
            }
            if (pendingRecord != null) {
                data = epubParser.getPageByRecord(pendingRecord, null);
                pendingRecord = null;
            } else if (pageInfo.bookPagesInfo != null) {
                data = epubParser.getPageByRecord(pageInfo.bookPagesInfo, null);
            } else {
                data = epubParser.gotoPage(pageInfo.pageNo);
            }
        } else if (bookType == BOOK_TYPE_PDF) {
            if (mupdfCore != null) {
                data = renderPage(mupdfCore, pageInfo.pageNo - 1);
            }
        } else if (isPdzFile()) {
            MuPDFCore core = openFileCore(pageInfo);
            if (core != null) {
                try {
                    data = renderPage(core, getNumberInFileByType(pageInfo.pageType, pageInfo.pageNo) - 1);
                } finally {
                    core.onDestroy();
                }
            }
        }
        lastError = data == null ? EpubParser.EPUB_ERROR_OCCURRED : 0;
        if (data != null) {
            currentPage = pageInfo.pageNo;
        }
        return data;
    }

    /** Reflow books: the page before the parser's current one, or null at the first page. */
    public PageOutDataInfo getPrevPage() {
        if (cancelled || epubParser == null) {
            return null;
        }
        return epubParser.getPrevPage(false);
    }

    public PageOutDataInfo getNextPage() {
        if (cancelled || epubParser == null) {
            return null;
        }
        return epubParser.getNextPage(false);
    }

    /** Reflow books: the parser's current page, or the page of the record set by setPagesInfo. */
    public PageOutDataInfo getCurrentPageInfo() {
        if (cancelled || epubParser == null) {
            return null;
        }
        if (pendingRecord != null) {
            PageOutDataInfo data = epubParser.getPageByRecord(pendingRecord, null);
            pendingRecord = null;
            return data;
        }
        return epubParser.getCurrentPage();
    }

    /** Draws page index of core at the output size: fit inside on a portrait screen, fit the width on a landscape one. */
    public final PageOutDataInfo renderPage(MuPDFCore core, int index) {
        try {
            core.countPages();
            PointF source = core.getPageSize(index);
            int reqWidth = outputWidth > 0 ? outputWidth : screenWidth;
            int reqHeight = outputHeight > 0 ? outputHeight : screenHeight;
            if (source.x <= 0 || source.y <= 0 || reqWidth <= 0 || reqHeight <= 0) {
                return null;
            }
            float scale;
            if (screenWidth > screenHeight) {
                scale = reqWidth / source.x;
            } else {
                scale = Math.min(reqWidth / source.x, reqHeight / source.y);
            }
            int width = (int) (source.x * scale);
            int height = (int) (source.y * scale);
            if (width <= 0 || height <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            core.drawPage(index, bitmap, width, height, 0, 0, width, height);
            BitmapData2 bitmapData = new BitmapData2();
            bitmapData.maxSize = new PointF(screenWidth * 2, screenHeight * 2);
            bitmapData.setBitmap(bitmap);
            PageOutDataInfo data = new PageOutDataInfo();
            data.bitmapData = bitmapData;
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---- PDZ pages: each page lies in a PDF file the parser cuts into the cache folder

    public int getNumberInFileByType(int pageType, int pageNo) {
        if (pdzParser == null) {
            return pageNo;
        }
        return pdzParser.getNumberInFile(pageType, pageNo);
    }

    public final MuPDFCore openFileCore(PageInfo page) {
        String name = pdzParser.getInFileName(page.pageType, page.pageNo);
        File file = new File(cachePath, name + ".pdf");
        if (!file.exists()) {
            if (bookKey != null) {
                pdzParser.SetBookAuth(bookKey);
            }
            pdzParser.preparePage(page.pageType, page.pageNo);
        }
        if (!file.exists()) {
            return null;
        }
        try {
            return new MuPDFCore(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---- text selection and search (fixed-layout books)

    public void openSelectionCore(PageInfo page) {
        releaseSelectionCore();
        selectionPage = page;
        if (isPdzFile() && page != null) {
            selectionCore = openFileCore(page);
        }
    }

    public void releaseSelectionCore() {
        if (selectionCore != null) {
            selectionCore.onDestroy();
            selectionCore = null;
        }
        selectionPage = null;
    }

    /** The core holding the page: the book's own for a PDF, the open selection core, or a new one for the page's file (temporary). */
    public final MuPDFCore coreFor(PageInfo page) {
        if (bookType == BOOK_TYPE_PDF) {
            return mupdfCore;
        }
        if (selectionCore != null && page != null && page.equals(selectionPage)) {
            return selectionCore;
        }
        if (!isPdzFile() || page == null) {
            return null;
        }
        return openFileCore(page);
    }

    public final void doneWith(MuPDFCore core) {
        if (core != null && core != mupdfCore && core != selectionCore) {
            core.onDestroy();
        }
    }

    public RectF[] getSelectionRects(int index, float x0, float y0, float x1, float y1, int width, int height, PageInfo page) {
        MuPDFCore core = coreFor(page);
        if (core == null) {
            return null;
        }
        try {
            core.countPages();
            return core.CalcSelRect(index, x0, y0, x1, y1, width, height);
        } finally {
            doneWith(core);
        }
    }

    /** As getSelectionRects, for a page whose file may not be open yet (stored highlights). */
    public RectF[] getSelectionRectsFromFile(int index, float x0, float y0, float x1, float y1, int width, int height, PageInfo page) {
        return getSelectionRects(index, x0, y0, x1, y1, width, height, page);
    }

    public String getSelectedText(int index, float x0, float y0, float x1, float y1, int width, int height, PageInfo page) {
        MuPDFCore core = coreFor(page);
        if (core == null) {
            return null;
        }
        try {
            core.countPages();
            return core.GetSelText(index, x0, y0, x1, y1, width, height);
        } finally {
            doneWith(core);
        }
    }

    public PageWordInfo getPageWordInfo(int index, int width, int height, PageInfo page) {
        MuPDFCore core = coreFor(page);
        if (core == null) {
            return null;
        }
        try {
            core.countPages();
            return core.getPageWordInfo(index, width, height);
        } finally {
            doneWith(core);
        }
    }

    /** The page's own size (the unit of the boxes search returns). */
    public PointF getPageSize(int index, PageInfo page) {
        MuPDFCore core = coreFor(page);
        if (core == null) {
            return new PointF(outputWidth, outputHeight);
        }
        try {
            core.countPages();
            return core.getPageSize(index);
        } finally {
            doneWith(core);
        }
    }

    /**
     * The boxes of every place key stands on the page, in page units, one box per word of each
     * match; null when it stands nowhere. The page's text is read word by word from its layout.
     */
    public RectF[] search(int index, String key, PageInfo page) {
        if (key == null || key.length() == 0) {
            return null;
        }
        MuPDFCore core = coreFor(page);
        if (core == null) {
            return null;
        }
        try {
            core.countPages();
            PointF size = core.getPageSize(index);
            int width = (int) size.x;
            int height = (int) size.y;
            PageWordInfo words = core.getPageWordInfo(index, width, height);
            if (words == null || words.blocks == null) {
                return null;
            }
            List<RectF> boxes = new ArrayList<RectF>();
            StringBuilder text = new StringBuilder();
            List<Integer> owners = new ArrayList<Integer>();
            for (BlockInfo block : words.blocks) {
                if (block == null || block.lines == null) continue;
                for (LineInfo line : block.lines) {
                    if (line == null || line.spans == null) continue;
                    for (SpanInfo span : line.spans) {
                        if (span == null || span.words == null) continue;
                        for (WordInfo word : span.words) {
                            String w = core.GetSelText(index, word.x0, word.y0, word.x1, word.y1, width, height);
                            if (w == null || w.length() == 0) continue;
                            if (text.length() > 0) {
                                text.append(' ');
                                owners.add(-1);
                            }
                            boxes.add(new RectF(word.x0, word.y0, word.x1, word.y1));
                            for (int i = 0; i < w.length(); i++) {
                                text.append(w.charAt(i));
                                owners.add(boxes.size() - 1);
                            }
                        }
                    }
                }
            }
            List<RectF> found = new ArrayList<RectF>();
            String all = text.toString();
            int at = all.indexOf(key);
            while (at >= 0) {
                int last = -1;
                for (int i = at; i < at + key.length(); i++) {
                    int owner = owners.get(i);
                    if (owner >= 0 && owner != last) {
                        found.add(boxes.get(owner));
                        last = owner;
                    }
                }
                at = all.indexOf(key, at + key.length());
            }
            return found.isEmpty() ? null : found.toArray(new RectF[0]);
        } finally {
            doneWith(core);
        }
    }

    // ---- reflow books: zoom and catalog

    public void zoomReset() {
        if (epubParser != null) {
            epubParser.zoomDefault();
            catalogs = null;
        }
    }

    /** Takes the parser one zoom step up; the new level, or -1 when it can go no further. */
    public int getZoomInLevel() {
        if (epubParser == null) {
            return -1;
        }
        catalogs = null;
        return epubParser.zoomIn();
    }

    public int getZoomOutLevel() {
        if (epubParser == null) {
            return -1;
        }
        catalogs = null;
        return epubParser.zoomOut();
    }

    public void setZoomLevel(int level) {
        if (epubParser != null) {
            epubParser.setZoomRatio(level);
            catalogs = null;
        }
    }

    /** The record of the page to keep in view through the next layout change. */
    public void setPagesInfo(BookPagesInfo pagesInfo) {
        this.pendingRecord = pagesInfo;
    }

    public int getPageNumberByRecord(BookPagesInfo record) {
        if (epubParser == null || record == null) {
            return 0;
        }
        return epubParser.getPageNumberByRecord(record, null);
    }

    public bookCatelog[] getCatalogs() {
        if (catalogs == null && epubParser != null) {
            catalogs = epubParser.getCatalog(epubParser.getPageInfoFileName());
        }
        return catalogs;
    }

    /** The top-level chapter the page lies in (the last level-1 entry starting at or before it). */
    public bookCatelog getCatelog(int pageNo) {
        return findChapter(pageNo, true);
    }

    /** The innermost catalog entry the page lies in. */
    public bookCatelog getDeepestChapter(int pageNo) {
        return findChapter(pageNo, false);
    }

    public final bookCatelog findChapter(int pageNo, boolean topLevel) {
        bookCatelog[] all = getCatalogs();
        if (all == null) {
            return null;
        }
        bookCatelog found = null;
        for (bookCatelog c : all) {
            if (c == null || (topLevel && c.level != 1)) {
                continue;
            }
            if (c.startPage <= pageNo && (found == null || c.startPage >= found.startPage)) {
                found = c;
            }
        }
        return found;
    }
}
