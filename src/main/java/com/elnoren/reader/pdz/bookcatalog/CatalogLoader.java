package com.elnoren.reader.pdz.bookcatalog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.OutlineItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import reader.core.PdfParserHolder;
import reader.core.Result2;
import reader.model.CatalogItem;
import reader.model.CatalogLists;
import reader.model.ReaderContext;

/**
 * Loads the catalogue of the book BookViewModel reads, off the main thread, as CatalogLists (every
 * entry in reading order in flatItems, the top-level ones in catalogItems): a PDF's outline from
 * MuPDFCore, a PDG book's from its catalogue file ssid_cat.xml in homeFolder/ssid (tree and node
 * elements with Caption, PageNumber and PageType attributes, as BookCatalogManager keeps it). A book
 * without a catalogue gives empty lists; a catalogue that can't be read gives an error result.
 */
public class CatalogLoader {

    /** Book type of a PDF book (ReaderContext.getBookType(), as PageLoader2 sets it). */
    public static final int BOOK_TYPE_PDF = 2;
    /** Page type of a book's text pages, which PDF outlines point into. */
    public static final int PAGE_TYPE_TEXT = 6;

    public ReaderContext bookStorage;

    public CatalogLoader(ReaderContext bookStorage) {
        this.bookStorage = bookStorage;
    }

    public LiveData<Result2<?>> loadCatalog() {
        final MutableLiveData<Result2<?>> result = new MutableLiveData<>();
        result.setValue(Result2.ofLoading(null));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CatalogLists lists = new CatalogLists();
                    lists.initLists();
                    if (bookStorage.getBookType() == BOOK_TYPE_PDF) {
                        loadPdfOutline(lists);
                    } else {
                        loadCatFile(getCatFile(), lists);
                    }
                    result.postValue(Result2.ofSuccess(lists));
                } catch (Throwable e) {
                    result.postValue(Result2.ofError(String.valueOf(e.getMessage())));
                }
            }
        }).start();
        return result;
    }

    /** homeFolder/ssid/ssid_cat.xml, where BookCatalogManager keeps a book's catalogue. */
    public File getCatFile() {
        String ssid = bookStorage.getSsId();
        return new File(new File(bookStorage.getHomeFolder(), ssid), ssid + "_cat.xml");
    }

    public void loadPdfOutline(CatalogLists lists) {
        MuPDFCore core = PdfParserHolder.getInstance().openMuPdf(bookStorage.getBook().getBookPath());
        if (core == null) {
            throw new IllegalStateException("the PDF could not be opened");
        }
        if (!core.hasOutline()) {
            return;
        }
        OutlineItem[] outline = core.getOutline();
        if (outline == null || outline.length == 0) {
            return;
        }
        int minLevel = Integer.MAX_VALUE;
        for (OutlineItem item : outline) {
            minLevel = Math.min(minLevel, item.level);
        }
        List<CatalogItem> parents = new ArrayList<>();
        for (OutlineItem item : outline) {
            // MuPDF's pages count from 0, the reader's from 1.
            add(lists, parents, item.level - minLevel, item.title, item.page + 1, PAGE_TYPE_TEXT);
        }
    }

    public void loadCatFile(File catFile, CatalogLists lists) throws Exception {
        if (catFile == null || !catFile.exists() || catFile.length() == 0) {
            return;
        }
        XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
        InputStream stream = new FileInputStream(catFile);
        try {
            xpp.setInput(stream, "UTF-8");
            List<CatalogItem> parents = new ArrayList<>();
            int depth = 0;
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG
                        && ("tree".equals(xpp.getName()) || "node".equals(xpp.getName()))) {
                    add(lists, parents, depth, xpp.getAttributeValue(null, "Caption"),
                            parseInt(xpp.getAttributeValue(null, "PageNumber")),
                            parseInt(xpp.getAttributeValue(null, "PageType")));
                    depth++;
                } else if (event == XmlPullParser.END_TAG
                        && ("tree".equals(xpp.getName()) || "node".equals(xpp.getName()))) {
                    depth--;
                }
            }
        } finally {
            stream.close();
        }
    }

    /** Adds an entry at the given level under the last entry of the level above it. */
    private static void add(CatalogLists lists, List<CatalogItem> parents, int level, String title, int pageNo,
                            int pageType) {
        level = Math.min(level, parents.size());
        CatalogItem item = new CatalogItem();
        item.setId(String.valueOf(lists.flatItems.size()));
        item.setOutlineTitle(title);
        item.setLevel(level);
        item.setPageNo(pageNo);
        item.setPageType(pageType);
        item.setCatalogIndex(lists.flatItems.size());
        while (parents.size() > level) {
            parents.remove(parents.size() - 1);
        }
        if (level > 0) {
            CatalogItem parent = parents.get(level - 1);
            parent.setHasChild(true);
            item.setHasParent(true);
            item.setParentId(parent.getId());
        } else {
            lists.catalogItems.add(item);
        }
        parents.add(item);
        lists.flatItems.add(item);
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
