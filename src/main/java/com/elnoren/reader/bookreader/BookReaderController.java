/*
 * Opens a book for the reader screen and prepares the BitmapManager view model to draw it.
 * initFromIntent reads the launching intent and chooses one path: plain PDF through MuPDF, EPUB
 * and text through the reflow parser, PDG folders, or certificate-protected files that are
 * decrypted first and then opened as PDF or EPUB. Each path fills bookType, startPage, pageCount
 * and pageCounts, which fillPageTypes and applyPageInfo then turn into per-type page info and a
 * restored reading position. setHomeFolder must run before initFromIntent, because the cache,
 * temp-file and EPUB record paths are all built on homeFolder, and bookDao is used there but is
 * not created in initReader. The four parser and core fields are static, so every instance shares
 * them until closeBook releases the MuPDF core.
 */
package com.elnoren.reader.bookreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.HttpRequestExecutor;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.BookmarkDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.document.PdgInfo;
import com.elnoren.document.ULibInfo;
import com.elnoren.document.BookCertBase;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.BookMetaParser;
import com.elnoren.reader.document.BookCertInfo;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import reader.model.PageTypeInfo2;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.util.UserSessionStore;
import com.elnoren.reader.util.BitmapManager;
import reader.cert.CertVerifier;
import app.reader.ui.BookFileNames;
import app.reader.ui.PageNameParser;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;
import com.elnoren.widget.Login;
import com.gartetor.R;
import com.gartetor.util.DocumentNameUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.http4.HttpAsyncClientProvider;
import app.book.BookMetaHandler;
import app.book.BookUtils;
import app.book.CertXmlHandler;
import app.book.HttpHelper;
import app.book.QueryParams;
import app.book.StatTracker;
import app.book3.IntPair;
import reader.cert.UserLibXmlHandler;
import app.book.UserDbHelper;

public class BookReaderController {
    public static final String TAG = "com.elnoren.reader.bookreader.e";

    /**
     * Replaced by parseMetaData with the BookMetaHandler result; openBookFile takes the page count
     * and title from it.
     */
    public Book book;
    public String bookTitle;

    /**
     * Absolute path of the pdf_cache folder under homeFolder, set in setHomeFolder; openCertBook
     * writes decrypted PDFs here and clearCache empties it.
     */
    public String cacheDir;

    /**
     * Number of the first body page to show; initFromIntent raises it to at least 1, openEpub
     * resets it to 1, and for PDG folders it is the smallest body page number found by
     * scanPdgFiles.
     */
    public int startPage;
    public ScreenLayout layoutMargins;
    public ReaderSettings settings;

    public String userName = "";
    public String cloudServer = "";
    /**
     * Explicit target position from the intent extras "page_type" and "page_no"; when both are
     * positive, applyPageInfo jumps there instead of using the saved record.
     */
    public int pageType = 0;
    public int pageNo = 0;
    /**
     * Body page count; in openFromBundle it is computed as the number of the last page rather than
     * as a count.
     */
    public int pageCount;

    /*书籍的本地路径*/
    public String currentBookPath;

    /** read type, 0 local pdg 1 online pdg */
    public int bookSource = 0;
    /**
     * Bundle value that picks the open path in initFromIntent (1 path response, 2 stored book with
     * path in extInfo, 3 bundle with start page, anything else stored book under homeFolder); it
     * is also forwarded to the Login screen.
     */
    public int fromType;
    /**
     * Format code tested throughout: set from file extensions, from pdgParser.getBookType, from
     * scanned PDG file names, or to fixed values such as 100 for MuPDF and 101/102 for reflow
     * books.
     */
    public int bookType = 0;

    /** "pageType" -> "totalPage " */
    public HashMap<Integer, Integer> pageCounts;

    /**
     * Rebuilt by fillPageTypes with one entry for each page type from 1 to 9.
     */
    public HashMap<Integer, PageTypeInfo2> pageTypeInfos;

    /**
     * Set by scanPdgFiles for a local folder, or by startDownloadThread under online_cache/<ssid>
     * for online books.
     */
    public File infoRuleFile;// InfoRule.dat对应的文件路径

    /**
     * Parallel arrays filled by loadULibInfo: index i of ulibIds and ulibBindNums comes from the
     * same IntPair (first and second), and both go together to readerView.setBindingIds.
     */
    public int[] ulibIds;
    public int[] ulibBindNums;

    public BookmarkDao pageDao;

    public HttpAsyncClientProvider readyProvider;

    public PathResponse pathResponse;
    public int fontSize = 0;

    public String fontFilePath;
    public String fontTitle;

    public String fontFilePathEng;
    public String fontTitleEng;

    /**
     * Key for the book record and bookmarks; for PDF, EPUB and text files opened by a view intent
     * it is a quick MD5 of the file. When null, saveReadingProgress, hasBookmark and applyPageInfo
     * do nothing, and loadULibInfo and readCert pass it through Integer.parseInt, so it must be
     * numeric there.
     */
    public String ssid;
    /**
     * Saved position map taken from pageDao.getPageInfo when the book is opened; applyPageInfo
     * uses it only for reflow books.
     */
    public Map<String, Object> pageRecord;

    public File homeFolder;
    public String bookDir; // the local book dir name

    public Activity activity;
    public BitmapManager readerView;

    public BookCertBase bookCertificate;
    public static PdgParserEx pdgParser;
    public static pdzParser pdzParser;
    public static EpubParser epubParser;
    /**
     * Static, so the core outlives this controller: openMuPdf only builds a new core when this is
     * null, and closeBook destroys it and sets it back to null so the next file gets its own core.
     */
    public static MuPDFCore muPdfCore;

    public PdgInfo pdgInfo;
    /**
     * currentPageInfo starts as page type 6, page 1 in initReader and is never set to null here;
     * lastPageInfo is the fallback used by saveReadingProgress.
     */
    public PageInfo currentPageInfo, lastPageInfo;
    public int unusedCount = 0;
    public Handler handler;
    public BookDao bookDao;

    public int screenWidth, screenHeight;
    public String deviceId;

    /**
     * Stores the activity before initReader, because the screen metrics, ScreenLayout,
     * ReaderSettings and BookmarkDao built there all need it.
     */
    public BookReaderController(Activity activity) {
        this.activity = activity;
        initReader();
    }

    /**
     * True for the two codes given to EPUB (101) and plain text (102) in initFromIntent and
     * openReflowBook; these books are laid out by epubParser instead of being drawn as fixed
     * pages.
     */
    public boolean isReflowBook() {
        return bookType == 101 || bookType == 102;
    }

    /**
     * bookSource is 1 after openFromPathResponse and 2 after openFromBundle; every local path sets
     * it to 0.
     */
    public boolean isFromServer() {
        return bookSource != 0;
    }

    /**
     * Same set of codes for which clearCache empties the PDF cache folder.
     */
    public boolean isPdgType() {
        return bookType == 51 || bookType == 2 || bookType == 100;
    }

    /**
     * Saves the shown position for the current ssid and returns the page it used, or null when
     * nothing was saved.
     */
    public PageInfo saveReadingProgress() {

        String ssid = this.ssid;
        PageInfo pi = null;
        BookPageInfo bi = null;

        if (ssid != null) {
            // Prefers currentPageInfo when it carries rendered page data, then lastPageInfo; if
            // the chosen page has no mBookPageInfo, bi stays null and no bookmark is written.
            pi = currentPageInfo.mBookPageInfo != null ? currentPageInfo : lastPageInfo != null ? lastPageInfo : null;
            if (pi != null)
                bi = pi.mBookPageInfo;

            if (bi != null) {
                // Reflow pages are saved under page type 6 with the current font size, font file
                // and first-word record from epubParser, so the position can be found again after
                // a different layout; fixed-page books store only type and number with zero font
                // data.
                if (isReflowBook()) {
                    fontSize = epubParser.getFontSize();
                    fontFilePath = epubParser.getFontFilePath();
                    String firstWord = "";
                    PageWordInfo pageWordInfo = bi.pageOutData.pageWordsInfo;
                    if (pageWordInfo != null) {
                        firstWord = pageWordInfo.getFirstWordRecord();
                    }

                    pageDao.saveBookmark(this.ssid, 6, bi.pageInfo.pageNo, fontSize, fontFilePath, firstWord);
                } else {
                    pageDao.saveBookmark(this.ssid, pi.pageType, pi.pageNo, 0, "", "");
                }
            }
        }

        return pi;
    }

    /**
     * readerView already exists because the constructor ran initReader, so the cache path and font
     * file can be passed on at once.
     */
    public void setHomeFolder(File root) {
        homeFolder = root;

        /*设置缓存的目录*/
        File cache = new File(root, "pdf_cache");
        // mkdirs also creates any missing parent folders of pdf_cache.
        if (!cache.exists()) cache.mkdirs();

        /*加载字体*/
        fontFilePath = root.getAbsolutePath() + "/resources/fonts/fzxh_GBK.ttf";
        // The Latin font path is set to the same file as the Chinese one.
        fontFilePathEng = root.getAbsolutePath() + "/resources/fonts/fzxh_GBK.ttf";

        //PDF相关文档的缓存目录
        cacheDir = cache.getAbsolutePath();
        readerView.setCachePath(cacheDir);
        readerView.setSourceFile(fontFilePath);
    }

    /**
     * Returns false when the PDF probe fails, the stored ssid has no record, or a PDG, pdzx or
     * encrypted open fails; otherwise it finishes the view setup and returns true, even if
     * openPdfBook returned early for a missing file.
     */
    public boolean initFromIntent() {

        readerView.setScreenSize(screenWidth, screenHeight);

        boolean ok = false;
        Intent intent = activity.getIntent();
        String action = intent.getAction();

        userName = intent.getStringExtra("extra_user_name");
        // A non-empty user name from the intent marks the session as logged in and closes the user
        // database through UserDbHelper.
        if (null != userName && userName.length() > 0) {
            loggedIn = true;
            UserDbHelper.closeDatabase();
        }
        pageType = intent.getIntExtra("page_type", 0);
        pageNo = intent.getIntExtra("page_no", 0);
        // The login flag and pending user name are stored in UserSessionStore before any open path
        // runs.
        UserSessionStore.setLocalAccount(loggedIn);
        UserSessionStore.setPendingUserName(userName);


        cloudServer = intent.getStringExtra("extra_cloud_svr");

        if (Intent.ACTION_VIEW.equals(action)) {

            String book_path;
            ok = true;
            bookSource = 0;
            book_path = intent.getDataString();
            book_path = Uri.decode(book_path);
            book_path = book_path.replaceAll("file://", "");
            currentBookPath = book_path;
            // Only the lowercase and all-uppercase ".pdf" endings take this branch; a mixed-case
            // ending falls through to the PDG branch.
            if (currentBookPath.endsWith(".pdf") || currentBookPath.endsWith(".PDF")) {

                //检查文件能否作为PDF打开
                try {
                    File pdf_file = new File(book_path);
                    ParcelFileDescriptor fd = activity.getContentResolver().openFileDescriptor(Uri.fromFile(pdf_file), "r");
                    try {
                        // Building a PdfRenderer throws when the file is not a readable PDF, so
                        // any exception returns false before a book record is made; the descriptor
                        // is closed in finally either way.
                        PdfRenderer pdf_renderor = new PdfRenderer(fd);
                        pdf_renderor.close();
                    } finally {
                        fd.close();
                    }
                } catch (Exception e) {
                    return false;
                }

                // The media type saved in the Book record matches the codes the bundle paths later
                // dispatch on: 2 goes to openPdfBook, 1 and 4 to openReflowBook, 5 to
                // openEncryptedBook and 0 to openBookFile.
                final byte mediaType = 2;
                File pdf_file = new File(book_path);
                ssid = BookUtils.computeQuickMd5(pdf_file);
                // An empty hash skips the record insertion and the saved position, but the book is
                // still opened.
                if (!StringUtils2.isEmpty(ssid)) {
                    Book book = new Book();
                    book.setBookType(mediaType);
                    book.setSsid(ssid);
                    book.setTitle(pdf_file.getName());
                    book.setBookPath(book_path);
                    bookDao.insertIfNotExist(book);
                    if (pageDao != null) {
                        this.pageRecord = pageDao.getPageInfo(ssid);
                    }
                }

                // A null title makes openPdfBook use the file name as the title.
                this.openPdfBook(book_path, null);
            } else if (currentBookPath.endsWith(".epub")) {
                final byte mediaType = 1;
                this.bookType = 101;
                File epub_file = new File(book_path);
                ssid = BookUtils.computeQuickMd5(epub_file);
                if (!StringUtils2.isEmpty(ssid)) {
                    Book book = new Book();
                    book.setBookType(mediaType);
                    book.setSsid(ssid);
                    book.setTitle(epub_file.getName());
                    book.setBookPath(book_path);
                    bookDao.insertIfNotExist(book);
                    if (pageDao != null) {
                        this.pageRecord = pageDao.getPageInfo(ssid);
                    }
                }

                this.openEpub(book_path);
            } else if (currentBookPath.endsWith(".txt")) {
                final byte mediaType = 4;
                this.bookType = 102;
                File epub_file = new File(book_path);
                ssid = BookUtils.computeQuickMd5(epub_file);
                if (!StringUtils2.isEmpty(ssid)) {
                    Book book = new Book();
                    book.setBookType(mediaType);
                    book.setSsid(ssid);
                    book.setTitle(epub_file.getName());
                    book.setBookPath(book_path);
                    bookDao.insertIfNotExist(book);
                    if (pageDao != null) {
                        this.pageRecord = pageDao.getPageInfo(ssid);
                    }
                }

                this.openEpub(book_path);
            } else if (currentBookPath.endsWith(".pdzx")) {
                final byte mediaType = 5;
                this.bookType = 5;
                ok = true;
                // For pdzx files the ssid comes from BookMetaParser; when that returns null, the
                // ssid field keeps whatever value it already had.
                Book book = new BookMetaParser().parseBookFromPath(book_path);
                if (book != null) this.ssid = book.getSsid();

                if (!StringUtils2.isEmpty(ssid)) {
                    Book bookInfo = new Book();
                    bookInfo.setBookType(mediaType);
                    bookInfo.setSsid(ssid);
                    bookInfo.setTitle(book.getTitle());
                    bookInfo.setBookPath(book_path);
                    bookDao.insertIfNotExist(bookInfo);
                    if (pageDao != null) {
                        this.pageRecord = pageDao.getPageInfo(ssid);
                    }
                }

                // On failure, loadPageInfo and the whole view setup are skipped.
                ok = openPdzxBook(book_path);
                if (!ok) return false;
            } else {
                ok = true;
                Book book = new BookMetaParser().parseBookFromPath(book_path);
                if (book != null) this.ssid = book.getSsid();
                if (!StringUtils2.isEmpty(this.ssid)) {
                    Book bookInfo = new Book();
                    bookInfo.setBookType(0);
                    bookInfo.setSsid(ssid);
                    bookInfo.setTitle(book.getTitle());
                    bookInfo.setBookPath(book_path);
                    bookDao.insertIfNotExist(bookInfo);
                    if (pageDao != null) {
                        this.pageRecord = pageDao.getPageInfo(ssid);
                    }

                }
                ok = openBookFile(book_path);
                if (!ok) return false;
            }
            // Runs after the format-specific open so that bookType and pageCount are already set.
            loadPageInfo();

        } else {
            bookSource = 0;
            //init values
            Bundle bundle = activity.getIntent().getExtras();

            // From here on the book is found through extras, not through the intent data.
            int fromType = bundle.getInt("fromType", 0);
            this.bookSource = 0;
            this.fromType = fromType;
            // open file
            if (fromType == 2) {
                String extInfo = bundle.getString("extInfo");
                String ssid = bundle.getString("ssid");
                bookSource = 0;
                this.ssid = ssid;
                Book book = bookDao.get(ssid, SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);
                if (book == null) {
                    // The ssid is cleared when no record exists, so no position or bookmark is
                    // written for an unknown book.
                    this.ssid = null;
                    return false;
                } else {
                    int bookType = book.bookType;
                    // book.bookType here is the media type saved when the record was created, not
                    // the bookType field.
                    if (bookType == 0) {
                        ok = openBookFile(extInfo);
                        if (!ok) return false;
                    }
                    else if (bookType == 2) {
                        openPdfBook(extInfo, book.getTitle());
                    }
                    else if (bookType == 3) {
                        //title
                        bookTitle = book.getTitle();
                        readerView.setPageKey(book.getTitle());
                        openPdgBook(extInfo);
                    }
                    else if (bookType == 1 || bookType == 4) {
                        openReflowBook(book, extInfo);
                    }
                    else if (bookType == 5) {
                        book.setBookPath(extInfo);
                        ok = openEncryptedBook(book);
                        if (!ok) return false;
                    }
                }
            }
            else if (fromType == 1) {
                // The online open only sets fields; page info and view setup continue below.
                openFromPathResponse();
            } else if (fromType == 3) {
                openFromBundle(bundle);
            } else {
                bookSource = 0;
                String ssid = bundle.getString("ssid");
                this.ssid = ssid;
                Book book = bookDao.get(ssid, SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);
                if (book == null) {
                    this.ssid = null;
                    return false;
                } else {
                    // BookUtils.resolveBookFile maps the stored record to its file under
                    // homeFolder.
                    final File book_file = BookUtils.resolveBookFile(homeFolder, book);
                    int bookType = book.bookType;
                    if (bookType == 0) {
                        ok = openBookFile(book_file.getAbsolutePath());
                        if (!ok) return false;
                    } else if (bookType == 2) {
                        openPdfBook(book_file.getAbsolutePath(), book.getTitle());
                    } else if (bookType == 3) {
                        //title
                        String bookFilePath = book_file.getAbsolutePath();
                        bookTitle = book.getTitle();
                        readerView.setPageKey(book.getTitle());
                        openPdgBook(bookFilePath);
                    } else if (bookType == 1 || bookType == 4) {
                        openReflowBook(book, book_file.getAbsolutePath());
                    } else if (bookType == 5) {
                        book.setBookPath(book_file.getAbsolutePath());
                        ok = openEncryptedBook(book);
                        if (!ok) return false;
                    }
                }
            }
            loadPageInfo();
        }

        // A start page of 0 or below becomes 1; for example loadPageInfo sets 0 for bookType 1
        // when pageInfo[0] is 1, and that is raised to 1.
        if (startPage < 1) startPage = 1;

        readerView.setCurrentPage(startPage);
        // fillPageTypes reads pageCount and startPage, so it must follow the open path;
        // currentPageInfo is set before applyPageInfo, which may replace it with the saved
        // position.
        fillPageTypes();
        readerView.initPages(pageCount);
        readerView.setReadType(bookSource);
        readerView.setBookType(bookType);
        readerView.setHomeFolder(homeFolder);

        currentPageInfo.pageNo = startPage;
        settings.loadConfig(isReflowBook());
        applyPageInfo();
        return true;
    }

    /**
     * Sets up the shared epubParser for EPUB, text and decrypted pdzx content: the font size also
     * becomes the zoom ratio, and the font titles and files come from the fields set in initReader
     * and setHomeFolder.
     */
    public final void openEpub(String path) {
        String bookFilePath = path;
        readerView.setBookFilePath(bookFilePath);
        epubParser.setFontSize(fontSize);
        epubParser.setZoomRatio(fontSize);
        epubParser.setFontTitle(fontTitle);
        epubParser.setFontTitleEng(fontTitleEng);
        epubParser.setFontFilePath(fontFilePath);
        epubParser.setFontFilePathEng(fontFilePathEng);
        epubParser.setBackgroundColor(0, 0, 255);

        String epubFileName;
        // The per-book record folder is named after the ssid, or after an MD5 of the path when the
        // ssid is missing or blank.
        if (ssid == null || "".equals(ssid.trim())) {
            epubFileName = DocumentNameUtils.md5(bookFilePath);
        } else {
            epubFileName = ssid;
        }
        // epub cache path

        String cachePath = homeFolder.getAbsolutePath() + "/" + epubFileName + "/";
        // ensureDir uses mkdir, which does not create parents, so homeFolder must already exist;
        // on failure only an error is logged and the parser keeps no record path.
        int ret = ensureDir(cachePath);
        if (ret == 0) {
            LogFacade.createWriter().d("PDGPARSER", "epub cachePath:" + cachePath);
            epubParser.setCurrentBookRecordPath(cachePath);
        } else {
            LogFacade.createWriter().e(TAG, "create epub cachePath error, path:" + cachePath);
        }

        ScreenLayout.EpubMarginParam marginParam = layoutMargins.getMargin();
        // Margins are stored in dp by ScreenLayout, converted through DimensionUtils.dpToPx and
        // truncated to whole pixels before reaching the parser.
        int marginLeft = (int) DimensionUtils.dpToPx(activity, marginParam.marginLeft);
        int marginRight = (int) DimensionUtils.dpToPx(activity, marginParam.marginRight);
        int marginTop = (int) DimensionUtils.dpToPx(activity, marginParam.marginTop);
        int marginBottom = (int) DimensionUtils.dpToPx(activity, marginParam.marginBottom);
        epubParser.setMargin(marginLeft, marginTop, marginRight, marginBottom);
        epubParser.setOutputWidth(screenWidth);
        epubParser.setOutputHeight(screenHeight);

        // Reflow books always start at page 1; the saved position is restored later from the read
        // record in applyPageInfo.
        startPage = 1;

        readerView.setEpubParser(epubParser);
    }

    /**
     * Returns silently when the file does not exist, leaving bookType and pageCount unchanged.
     */
    public final void openPdfBook(String bookFilePath, String title) {
        StatTracker.trackReadPdf(activity);
        File pdfFile = new File(bookFilePath);
        if (!pdfFile.exists()) return;
        if (title != null) bookTitle = title;
        else {
            // Without a title the last path segment is used, so "/sdcard/books/a.pdf" gives
            // "a.pdf".
            bookTitle = bookFilePath.substring(bookFilePath.lastIndexOf("/") + 1);
        }
        readerView.setBookKey("");
        readerView.setBookFilePath(bookFilePath);
        readerView.setPdgParser(pdgParser);
        readerView.setPdzParser(pdzParser);
        openMuPdf(bookFilePath);
    }

    /**
     * Sets bookType 100 and takes the page count from the static MuPDF core, which is built from
     * bookPath only when no core exists yet.
     */
    public final void openMuPdf(String bookPath) {
        currentBookPath = bookPath;
        bookType = 100;
        MuPDFCore core;
        try {
            if (muPdfCore == null) {
                muPdfCore = new MuPDFCore(bookPath);
            }
            core = muPdfCore;
            pageCount = core.countPages();
            readerView.setMupdfCore(core);
        } catch (Exception e) {
            e.printStackTrace();
            CxToast.makeText(activity, R.string.open_book_error).show();
            activity.finish();
        }

    }

    /**
     * Gets InfoRule.dat for an online book on a background thread, then posts loadOnlinePdgInfo to
     * handler so that page counts are updated on the thread that built the controller.
     */
    public final void startDownloadThread() {
        new Thread() {
            public void run() {
                {
                    try {
                        File files = new File(homeFolder, "online_cache");
                        if (!files.exists()) {
                            files.mkdirs();
                        }

                        // 远程下载InfoRule.dat文件,创建文件名为ssid的目录,把InfoRule.dat放入目录下
                        String ssId = pathResponse.getSSId();
                        // per ssId/InfoRule.dat
                        files = new File(files, ssId);
                        if (!files.exists()) {
                            files.mkdirs();
                        }

                        // The view gets the file path before the file exists, so the same path
                        // works whether it is downloaded now or was cached earlier.
                        infoRuleFile = new File(files, "InfoRule.dat");
                        readerView.setInfoRuleFile(infoRuleFile);
                        if (!infoRuleFile.exists()) {
                            try {
                                infoRuleFile.createNewFile();
                            } catch (IOException ignored) {
                                return;
                            }

                        } else {
                            // A non-empty cached file skips the download; an empty one from an
                            // earlier failed run is downloaded again.
                            long file_size = infoRuleFile.length();
                            if (file_size > 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadOnlinePdgInfo();
                                    }
                                });
                                return;
                            }
                        }
                        String internetUrl = pathResponse.getBookUrl();
                        // The download URL keeps the book URL up to and including its last slash
                        // and adds "InfoRule.dat", so the file is fetched from the same folder as
                        // the book.
                        String url = String.format("%s%s", internetUrl.substring(0,
                                internetUrl.lastIndexOf("/") + 1), "InfoRule.dat");
                        HttpHelper hh = new HttpHelper();
                        // getReadyBridge blocks this background thread until the HTTP provider
                        // reports it is ready.
                        hh.download(getReadyBridge(), url,
                                infoRuleFile);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadOnlinePdgInfo();
                            }
                        });
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }.start();
    }

    /**
     * Set by initFromIntent when the intent carries a non-empty user name, then stored in
     * UserSessionStore.
     */
    public boolean loggedIn = false;

    /**
     * Online open: ssid, start page, page count and title come from the serialized PathResponse in
     * the "resdata" extra.
     */
    public final void openFromPathResponse() {
        bookSource = 1;
        Bundle bundle = activity.getIntent().getExtras();

        pathResponse = (PathResponse) bundle.getSerializable("resdata");
        ssid = pathResponse.getSSId();
        startPage = pathResponse.getStartPage();
        pageCount = pathResponse.getPages();
        bookTitle = pathResponse.getBookName();

        readerView.setPageKey(pathResponse.getBookName());
        // The media type is compared without regard to case; "book/pdfpdg" gives bookType 51 and
        // starts the InfoRule download, and anything else gives 50.
        if (pathResponse.getMediaType().equalsIgnoreCase("book/pdfpdg")) {
            bookType = 51;
            startDownloadThread();
        } else {
            bookType = 50;
        }
        readerView.setPathResponse(pathResponse);

        readerView.setPdgParser(pdgParser);
        readerView.setPdzParser(pdzParser);

        String userName = UserSessionStore.getUserName();
        readerView.setUserName(userName);
    }

    /**
     * Returns 0 for a null or empty user, or when no library info is stored for that user and
     * device; in that case the Login screen is started with the user, fromType and ssid, and this
     * activity finishes.
     */
    public final int loadULibInfo(String user) {
        if ((user == null) || (user.length() <= 0)) return 0;
        String ulibInfo = UserSessionStore.getLibInfo(user, deviceId);
        if (ulibInfo == null) {
            Intent intent = new Intent();
            intent.setClass(activity, Login.class);
            intent.putExtra("loginType", 1);
            intent.putExtra("userName", user);
            intent.putExtra("fromType", fromType);
            intent.putExtra("ssid", Integer.parseInt(ssid));
            activity.startActivity(intent);
            activity.finish();
            return 0;
        } else {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                UserLibXmlHandler handler = new UserLibXmlHandler();
                reader.setContentHandler(handler);
                InputSource input = new InputSource(new ByteArrayInputStream(ulibInfo.getBytes()));
                // The stored library info is parsed as XML by UserLibXmlHandler into IntPair
                // items.
                reader.parse(input);

                ArrayList<IntPair> infos = new ArrayList<IntPair>();
                infos = handler.items;
                IntPair[] infoArray = infos.toArray(new IntPair[0]);

                IntPair info;
                int length = infoArray.length;
                ulibIds = new int[length];
                ulibBindNums = new int[length];

                for (int i = 0; i < length; ++i) {
                    info = infoArray[i];
                    ulibIds[i] = info.first;
                    ulibBindNums[i] = info.second;
                }
            } catch (Exception ignored) {
            }
        }
        return 1;
    }

    public final String getBindingInfo(String user) {
        return UserSessionStore.getBindingInfo(user, deviceId);
    }

    /**
     * Reads binding info from one body page file in the folder: for bookType 50 the file name is
     * built from pdgInfo.startPage, for 51 it is looked up through InfoRule.dat.
     */
    public final String readBindingInfo(String path) {
        String bookFileName = null;
        if (bookType == 50) {
            bookFileName = BookFileNames.buildPdgFileName(6, pdgInfo.startPage, 0);
        } else if (bookType == 51) {
            bookFileName = pdzParser.getPdgFileName(infoRuleFile.getAbsolutePath(), 6, 1);
        }

        String bookFilePath = path + "/" + bookFileName;
        String bindingInfo = pdgParser.getBindingInfo(bookFilePath);

        return bindingInfo;
    }

    /**
     * Fills pageCounts from the source that matches the book and always returns true.
     */
    public final boolean loadPageInfo() {
        if (this.bookSource == 0) {
            // Reflow books only record a positive pageCount under type 6 and return early.
            if (bookType == 101 || bookType == 102) {
                if (pageCount > 0) {
                    pageCounts.put(6, pageCount);
                }
                return true;
            } else if (bookType == 50) {
                // For bookType 50 the map becomes the same object as pdgInfo.pageInfo, so later
                // puts change both.
                pageCounts = pdgInfo.pageInfo;
            } else if (bookType == 51) {
                if (infoRuleFile.exists()) {
                    int[] pageInfo = pdzParser.getPdgPageInfo(infoRuleFile.getAbsolutePath());
                    // Entry 0 of the array is skipped and each later index is used as the page
                    // type; pageCount then takes type 6, so the array must reach index 6 or
                    // unboxing the missing entry throws.
                    for (int i = 1, length = pageInfo.length; i < length; i++) {
                        pageCounts.put(i, pageInfo[i]);
                    }
                    pageCount = pageCounts.get(6);
                }
            } else if (bookType == 1) {
                int[] pageInfo = pdgParser.getPageInfo();
                if (pageInfo != null) {
                    // For bookType 1, element 0 holds the first body page plus one, so a value of
                    // 3 gives startPage 2.
                    startPage = pageInfo[0] - 1;
                    for (int i = 1, length = pageInfo.length; i < length; i++) {
                        pageCounts.put(i, pageInfo[i]);
                    }
                }
            } else if (bookType == 2) {
                int[] pageInfo = pdzParser.getPageInfo();
                if (pageInfo != null) {
                    for (int i = 1, length = pageInfo.length; i < length; i++) {
                        pageCounts.put(i, pageInfo[i]);
                    }
                }
            }
        } else {
            // Online books: only bookType 50 takes its counts from the path response here; 51 is
            // filled later by loadOnlinePdgInfo.
            if (bookType == 50) {
                this.pageCounts = pathResponse.pageInfo;
            }
        }
        return true;
    }

    /**
     * Scans a PDG folder: it sets bookType from the file names, counts files per page type in
     * pdgInfo.pageInfo, and finds the first and last body page numbers.
     */
    public final void scanPdgFiles(String dirName) {
        //pdg文件类型
        File[] files = new File(dirName).listFiles(new PdgFileFilter());

        SparseIntArray startPages = new SparseIntArray();
        SparseIntArray endPages = new SparseIntArray();
        // A 0 in these arrays means no page of that type has been seen yet.
        for (int i = 0; i <= 9; i++) {
            startPages.put(i, 0);
            endPages.put(i, 0);
        }

        for (int i = 0, length = files.length; i < length; i++) {
            String file_name = files[i].getName();
            // bookType is set again from each file name; the first name that gives 51 stops the
            // scan, since those books take their counts from InfoRule.dat instead.
            this.bookType = BookFileNames.getBookTypeFromName(file_name);

            if (bookType == 51) {
                break;
            }
            int pageType = PageNameParser.parseType(file_name);
            int pageNo = PageNameParser.parseStartPage(file_name);
            if (pageType > 0 && pageType <= 9) {
                int old_count = this.pdgInfo.pageInfo.get(pageType);
                pdgInfo.pageInfo.put(pageType, old_count + 1);

                int oldStartNo = startPages.get(pageType);
                // Keeps the smallest page number per type with 0 as unset; for type 6 pages 5, 3,
                // 9 the start goes 0 to 5, then 3, and stays 3, while the end goes 5, 5, 9.
                if (oldStartNo > pageNo) {
                    oldStartNo = pageNo;
                    startPages.put(pageType, oldStartNo);
                } else if (oldStartNo == 0) {
                    startPages.put(pageType, pageNo);
                }

                int oldEndNo = endPages.get(pageType);
                if (oldEndNo < pageNo) {
                    oldEndNo = pageNo;
                    endPages.put(pageType, oldEndNo);
                }
            }
        }

        if (this.bookType == 50) {
            //书籍相关页的内容起始页和最终页
            pdgInfo.startPage = startPages.get(6);
            pdgInfo.endPage = endPages.get(6);
        } else if (bookType == 51) {
            this.infoRuleFile = new File(dirName, "InfoRule.dat");
        }
    }

    /**
     * Opens a PDG folder: after the scan, the binding info of a body page decides whether both
     * parsers must be set up with the bound user's binding, device id and name.
     */
    public final void openPdgBook(String bookPath) {
        StatTracker.trackReadPdg(activity);
        this.bookDir = bookPath;
        scanPdgFiles(bookPath);

        String bindingInfo = readBindingInfo(bookPath);

        if (bindingInfo != null) {
            int ulibResult = loadULibInfo(bindingInfo);
            // If the library info could not be loaded (the login screen may have been started), no
            // view setup is done.
            if (ulibResult != 1) return;
            readerView.setBindingMode(1);
            readerView.setBindingIds(ulibIds, ulibBindNums);
            String binding = getBindingInfo(bindingInfo);
            String user = UserSessionStore.getUserNameForUser(bindingInfo, deviceId);
            pdgParser.setBindingInfo(binding);
            pdgParser.setDid(deviceId);
            pdgParser.setUserName(user);
            pdzParser.setBindingInfo(binding);
            pdzParser.setDid(deviceId);
            pdzParser.setUserName(user);
        }

        if (bookType == 51) {
            readerView.setInfoRuleFile(infoRuleFile);
            loadPageInfo();
        } else if (bookType == 50) {
            startPage = pdgInfo.startPage;
            // Body count comes from the page number range, so start 3 and end 120 give 118 pages.
            pageCount = pdgInfo.endPage - startPage + 1;
        }

        readerView.setBookFilePath(bookPath);
        readerView.setPdgParser(pdgParser);
        readerView.setPdzParser(pdzParser);
    }


    /**
     * Opens a single packaged book file and returns false with a toast when the file is missing or
     * its certificate cannot be loaded.
     */
    public final boolean openBookFile(String bookPath) {
        boolean ok = true;
        StatTracker.trackReadPdg(activity);
        File book_file = new File(bookPath);
        if (!book_file.exists()) {
            CxToast.makeText(activity, R.string.file_not_exists).show();
            return false;
        }
        bookDir = book_file.getParent();
        bookType = pdgParser.getBookType(bookPath);
        // Type 4 files take the certificate-verification path, which decrypts them to a PDF.
        if (bookType == 4) {
            return openCertBook(bookPath);
        }
        ok = loadBookCert(bookPath);
        if (!ok) {
            CxToast.makeText(activity, R.string.open_book_error).show();
            return false;
        }

        // The metadata result is not checked; the view is only set up when metadata gave a
        // positive page count, but true is returned either way.
        ok = loadMetaData();
        if (this.book != null) {
            if (book.getPageNum() > 0) {
                pageCount = book.getPageNum();
                bookTitle = book.title;
                readerView.setPageKey(bookTitle);
                readerView.setBookFilePath(bookPath);
                readerView.setPdgParser(pdgParser);
                readerView.setPdzParser(pdzParser);
                readerView.setBookKey(bookCertificate.getBookKey());
            }
        }
        return true;
    }

    /**
     * Verifies the file's certificate and, when it yields a signature, decrypts the book into
     * cacheDir and opens it as a PDF.
     */
    public final boolean openCertBook(String bookPath) {
        boolean ok;
        BookCertInfo certInfo = pdgParser.getCertEx(bookPath, "1", "5110309462", "1", "1",
                "com/elnoren/reader/document/BookCertInfo");
        CertVerifier checker = new CertVerifier();
        ok = checker.parseCertParam(certInfo);
        // Only a failed parseCertParam returns false; a failed XML check or a missing signature
        // still returns true without opening anything.
        if (!ok) return false;

        ok = checker.parseCertXml(certInfo) == 0;
        if (ok) {
            String bookKey = checker.getCertSignature();
            if (bookKey != null) {
                loadMetaDataEx(bookPath);
                File book_file = new File(bookPath);
                String bookName = book_file.getName();
                // The output name adds ".pdf" to the full file name, so "/sdcard/x.pdz" is written
                // to cacheDir + "/x.pdz.pdf".
                String retFile = cacheDir + "/" + bookName + ".pdf";

                pdgParser.getOutputFileEx(bookPath, retFile, bookKey);
                openPdfBook(retFile, null);
            }
        }
        return true;
    }

    /**
     * Loads the certificate key, decrypts the pdzx file to homeFolder/pdzx_temp and opens the
     * result as an EPUB with bookType 101.
     */
    public final boolean openPdzxBook(String bookPath) {
        boolean ok = loadBookCert(bookPath);
        if (!ok) {
            CxToast.makeText(activity, R.string.open_book_error).show();
            return false;
        }

        String bookKey = bookCertificate.getBookKey();
        String home = homeFolder.toString();

        String epubPath = home + "/pdzx_temp";

        // Leftover temp files from an earlier open are deleted first; closeBook deletes pdzx_temp
        // again.
        File epubFile = new File(epubPath);
        ok = epubFile.exists();
        if (ok) epubFile.delete();

        String pdfPath = home + "/pdzx_temp.epub";

        File pdfFile = new File(pdfPath);
        ok = pdfFile.exists();
        if (ok) pdfFile.delete();

        pdgParser.getOutputFile(bookPath, epubPath, bookKey);
        LogFacade.createWriter().d(TAG, "epubPath:" + epubPath);
        this.bookType = 101;
        openEpub(epubPath);
        return true;
    }

    /**
     * Gets the certificate text, parses it with CertXmlHandler, and succeeds only when a
     * certificate with a non-empty book key results.
     */
    public final boolean loadBookCert(String bookPath) {
        String certStr = null;
        certStr = readCert(bookPath);
        if (certStr == null) return false;

        BookCertBase cert;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            CertXmlHandler handler = new CertXmlHandler();
            reader.setContentHandler(handler);
            InputSource input = new InputSource(new ByteArrayInputStream(certStr.getBytes()));
            reader.parse(input);
            this.bookCertificate = new BookCertBase();
            cert = handler.getCert();
            // bookCertificate is replaced by the parsed result even when the key check below then
            // returns false.
            bookCertificate = cert;
        } catch (Exception e) {
            return false;
        }
        return cert != null && !StringUtils2.isEmpty(cert.getBookKey());
    }

    /**
     * Only bookType 1 (pdgParser) and 2 (pdzParser) have a metadata source; any other type returns
     * false.
     */
    public final boolean loadMetaData() {
        String metaDataXml = null;
        if (bookType == 1) {
            metaDataXml = pdgParser.getMetaData();
        } else if (bookType == 2) {
            metaDataXml = pdzParser.getMetaData();
        } else return false;
        return parseMetaData(metaDataXml);
    }

    public final boolean loadMetaDataEx(String bookPath) {
        String metaDataXml = pdgParser.getMetaDataEx(bookPath);
        // Text shorter than four characters counts as no metadata.
        if (metaDataXml == null || metaDataXml.length() < 4) return false;
        return parseMetaData(metaDataXml);
    }

    /**
     * Replaces book with the parsed metadata, but returns true only if a certificate is already
     * loaded, so loadBookCert must run first.
     */
    public final boolean parseMetaData(String xml) {
        if (xml == null || xml.length() < 4) return false;

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            BookMetaHandler handler = new BookMetaHandler();
            reader.setContentHandler(handler);
            InputSource input = new InputSource(new ByteArrayInputStream(xml.getBytes()));
            reader.parse(input);
            book = new Book();
            book = handler.getBook();
        } catch (Exception e) {
            return false;
        }
        return bookCertificate != null;
    }

    /**
     * Asks the parser for the file's certificate using the device id; for bookType 2 this also
     * starts a pdz session, whose total and page counts go into arrays that are then thrown away.
     */
    public final String readCert(String bookPath) {
        int[] totalCount = {0};
        int[] pageCount = {0};
        String cert = null;

        if (bookType == 1 || bookType == 5) {
            cert = pdgParser.getCert(bookPath, "0", deviceId);
        } else if (bookType == 2) {
            cert = pdzParser.getCert(bookPath, "", "0", deviceId);
            pdzParser.StartPdf(bookPath, "", "", totalCount, pageCount, "");
        }
        if (cert == null || cert.length() <= 0) return null;

        // A reply that starts with "ver=" is read as query parameters instead of certificate XML.
        boolean errorOccurred = cert.indexOf("ver=") == 0;

        if (errorOccurred) {
            QueryParams params = new QueryParams();
            params.parseQuery(cert);
            String queryUame = params.getFirstValue("un");
            String typeStr = params.getFirstValue("type");
            // A non-numeric type value makes Integer.parseInt throw; a missing one becomes -1.
            int type = typeStr != null ? Integer.parseInt(typeStr) : -1;
            boolean criticalError = type ==  3;
            // For type 3 the stored user name for the "un" value is looked up: with none, the
            // Login screen is started and this activity finishes; otherwise the certificate is
            // requested again as that user.
            if (criticalError) {
                String user = UserSessionStore.getUserNameForUser(queryUame, deviceId);
                if (user == null) {
                    Intent intent = new Intent();
                    intent.setClass(activity, Login.class);
                    intent.putExtra("loginType", 1);
                    intent.putExtra("userName", queryUame);
                    intent.putExtra("fromType", fromType);
                    intent.putExtra("ssid", Integer.parseInt(ssid));
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    // Only types 1 and 2 are retried, and a reply that is still a "ver=" string is
                    // returned as is and then fails XML parsing in loadBookCert.
                    if (bookType == 1) {
                        cert = pdgParser.getCert(bookPath, user, deviceId);
                    } else if (bookType == 2) {
                        cert = pdzParser.getCert(bookPath, "", user, deviceId);
                        pdzParser.StartPdf(bookPath, "", "", totalCount, pageCount, "");
                    }
                }
            }
        }
        return cert;
    }

    /**
     * Opens a book given by a PathResponse plus an explicit start page, with bookSource 2;
     * initFromIntent later sends the same page and type values to the view again.
     */
    public final void openFromBundle(Bundle bundle) {
        this.bookSource = 2;
        String title = bundle.getString("title");
        // 保存了所有资源信息
        pathResponse = (PathResponse) bundle.getSerializable("resdata");
        // 起始页码
        startPage = bundle.getInt("startPage", 1);

        ssid = pathResponse.getSSId();
        // Start page 10 with 5 pages gives pageCount 14, the number of the last page.
        pageCount = startPage + pathResponse.getPages() - 1;
        bookTitle = title;
        // set view model;
        readerView.initPages(pageCount);
        readerView.setCurrentPage(startPage);
        readerView.setPathResponse(pathResponse);

        readerView.setPdgParser(pdgParser);
        readerView.setPdzParser(pdzParser);

        String userName = UserSessionStore.getUserName();
        readerView.setUserName(userName);
        readerView.setReadType(bookSource);
        readerView.setBookType(bookType);
        readerView.setHomeFolder(homeFolder);
    }

    /**
     * Reads an int from the private "ss_Config" preferences, with 0 when the key is missing.
     */
    public final int getPrefInt(String key) {
        SharedPreferences prefs = activity.getSharedPreferences("ss_Config", Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    /**
     * Returns 0 when the directory exists or mkdir creates it and -3 when mkdir fails; mkdir
     * creates only the last folder, so the parent must exist.
     */
    public final int ensureDir(String path) {
        if (path == "") return -1;
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
        } else {
            boolean ok = dir.mkdir();
            return !ok ? -3 : 0;
        }
        return 0;
    }

    public boolean isBookmarked(PageInfo pi) {
        return pageDao.deleteByPage(ssid, pi.pageType, pi.pageNo);
    }

    /**
     * Returns false without a query when there is no ssid or no page.
     */
    public boolean hasBookmark(PageInfo pi) {
        if (this.ssid != null && pi != null) {
            return pageDao.existsPage(this.ssid, pi.pageType, pi.pageNo);
        } else {
            return false;
        }
    }

    /**
     * Inserts a bookmark with the given title for the page's type and number and treats any
     * non-negative returned id as success.
     */
    public boolean addBookmark(String title, PageInfo pi) {
        long id = pageDao.insertBookmark(ssid, title, pi.pageType, pi.pageNo, null, 0, null, null);
        return id >= 0;
    }

    public void refreshScreenSize() {
        updateScreenSize();
    }

    /**
     * Uses the display's full pixel size; initReader calls this first so the parsers and view get
     * real dimensions.
     */
    public void updateScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Sets currentPageInfo to the position where reading should resume.
     */
    public void applyPageInfo() {
        if (pageType > 0 && pageNo > 0) {
            currentPageInfo = new PageInfo(pageType, pageNo);
        } else {
            // With no ssid and no explicit target, currentPageInfo keeps its value, page type 6
            // page 1 unless something changed it.
            if (ssid == null) {
                LogFacade.createWriter().d("goto-Page", "default-bookmark: ssid or book mark is null");
                return;
            }

            Map<String, Object> record;
            if (isReflowBook()) {
                record = pageRecord;
            } else {
                // Fixed-page books read the record fresh from pageDao, while reflow books use
                // pageRecord saved when the book was opened.
                record = pageDao.getPageInfo(ssid);
            }

            int pageNo;
            int pageType = 6;
            // An empty record leaves currentPageInfo unchanged.
            if (record.size() > 0) {
                pageNo = (Integer) record.get("pageNo");
                pageType = (Integer) record.get("pageType");
                // for non-reflow books, keep the body page number within range
                if (this.bookType != 101 && this.bookType != 102) {
                    if (pageType == 6) {
                        // With startPage 3 and pageCount 200, a saved page 250 is reset to 3.
                        if (pageNo < this.startPage || pageNo > this.pageCount) {
                            pageNo = this.startPage;
                        }
                    }
                }
                currentPageInfo = new PageInfo(pageType, pageNo);
            }

            int pTotal = 0;

            if (isReflowBook()) {
                pTotal = pageCount;
            }

            // Reflow books always restart at type 6 page 1 and carry the saved "readRecord" in
            // BookPagesInfo, so the position is found from the record and not from a page number.
            if (isReflowBook()) {
                String readRecord = (String) record.get("readRecord");
                BookPagesInfo pagesInfo = null;
                if (readRecord != null && !readRecord.equals("")) {
                    pagesInfo = new BookPagesInfo();
                    pagesInfo.setRecord(readRecord);
                }
                currentPageInfo = new PageInfo(6, 1);
                currentPageInfo.bookPagesInfo = pagesInfo;
            }
        }
    }

    /**
     * Ends the parser session for the book type, empties the PDF cache, deletes the pdzx temp
     * file, and destroys the static MuPDF core.
     */
    public void closeBook() {

        if (isReflowBook()) {
            epubParser.closeBook();
        } else {
            if (pdzParser != null) {
                pdzParser.EndPdf();
            }
        }

        clearCache();
        File file = new File(homeFolder, "pdzx_temp");
        if (file.exists()) {
            file.delete();
        }
        if (muPdfCore != null) {
            muPdfCore.onDestroy();
            // Clearing the static core lets the next openMuPdf build a core for its own file.
            muPdfCore = null;
        }
    }

    /**
     * Deletes only the top-level entries of cacheDir, and only for the same type codes that
     * isPdgType accepts; File.delete does not remove a folder that still has files in it.
     */
    public final void clearCache() {
        if (bookType == 51 || bookType == 2 || bookType == 100) {
            File cacheFolder;
            if (cacheDir != null) {
                cacheFolder = new File(cacheDir);
                File[] files = cacheFolder.listFiles();

                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    file.delete();
                }
            }
        }
    }

    /**
     * Polls readyProvider.isReady() on the calling thread until it returns true, then returns the
     * provider; startDownloadThread calls it from its background thread.
     */
    public HttpRequestExecutor getReadyBridge() {
        // busy-wait until the provider is ready
        while (!readyProvider.isReady()) {

        }
        return readyProvider;
    }

    /**
     * Fills pageCounts from the downloaded InfoRule.dat for online bookType 51 and finishes the
     * activity with an error when the file gives no page info.
     */
    public void loadOnlinePdgInfo() {
        int dataLength;
        int[] recvPageInfo = null;
        if (bookSource == 1) {
            if (bookType == 51 && infoRuleFile != null && infoRuleFile.exists()) {
                recvPageInfo = pdzParser.getPdgPageInfo(infoRuleFile.getAbsolutePath());
                if (recvPageInfo == null) {
                    CxToast.makeText(activity, R.string.open_book_error).show();
                    activity.finish();
                    return;
                } else {
                    dataLength = recvPageInfo.length;
                    Integer pageCount;
                    // Where the path response has no count for a type but the file gives a
                    // positive one, 0 is stored; otherwise the file's value is used. So a type
                    // missing from the response with 4 in the file gives 0, and type 6 with 300
                    // gives 300.
                    for (int i = 1; i < dataLength; i++) {
                        pageCount = pathResponse.pageInfo.get(i);
                        if (pageCount == null && recvPageInfo[i] > 0) {
                            pageCount = 0;
                        } else pageCount = recvPageInfo[i];
                        this.pageCounts.put(i, pageCount);
                    }
                    // pageCount follows the body type, so the file must include index 6 or
                    // unboxing fails.
                    this.pageCount = this.pageCounts.get(6);
                }
            }
        }
    }

    /**
     * Accepts files whose names end in ".pdg" in any letter case, so "P001.PDG" passes.
     */
    public class PdgFileFilter implements FilenameFilter {
        /**
         * @param filename 过滤文件名
         */
        public boolean isPdgName(String filename) {
            String name = filename.toLowerCase();
            if (name.endsWith(".pdg")) {
                return true;
            }

            return false;
        }

        @Override
        public boolean accept(File dir, String filename) {
            return isPdgName(filename);
        }

    }

    /**
     * Builds one PageTypeInfo2 per page type 1 to 9: each starts at page 1 except type 6, which
     * starts at startPage, and a type with no count gets 0 pages; startPage 3 with pageCount 120
     * gives type 6 starting at 3 with 120 pages.
     */
    public final void fillPageTypes() {
        // A positive pageCount overrides the stored type 6 count, so both counts agree.
        if (this.pageCount > 0) this.pageCounts.put(6, this.pageCount);
        for (int pageType = 1; pageType <= 9; pageType++) {
            int s = 1;
            int total = 0;
            Integer c = pageCounts.get(pageType);
            if (c != null) total = c;
            if (pageType == 6) {
                s = startPage;
            }
            PageTypeInfo2 pi = new PageTypeInfo2();
            pi.pageType = pageType;
            pi.startPage = s;
            pi.pageNum = total;
            pageTypeInfos.put(pageType, pi);
        }
    }

    /**
     * Builds the controller's helpers in order: screen size first, then layout, view model,
     * settings, parsers and DAO; the Handler is tied to the Looper of the thread that runs this.
     */
    public final void initReader() {
        updateScreenSize();
        layoutMargins = new ScreenLayout(activity);
        readerView = new BitmapManager();
        settings = new ReaderSettings(activity);
        currentPageInfo = new PageInfo(6, 1);
        initParsers();
        handler = new Handler();
        pageDao = new BookmarkDao(activity);
        pageCounts = new HashMap<Integer, Integer>();
        pageTypeInfos = new HashMap<Integer, PageTypeInfo2>();
        pageType = 0;
        pageNo = 0;

        fontTitle = "默认细黑体";
        fontTitleEng = "新罗马字体";
        fontSize = settings.readInt("fontSize", 0);
        // A stored font size outside -1 to 10 is saved back as 2 and the view zoom is reset; 15,
        // for example, becomes 2.
        if (fontSize > 10 || fontSize < -1) {
            settings.setFontSize(2);
            fontSize = 2;
            readerView.zoomReset();
        }
    }

    /**
     * The PDG and pdz parsers are static and made once, then reused by later controllers;
     * epubParser is fetched from EpubParser.getInstance on every call.
     */
    public final void initParsers() {
        if (pdgParser == null) {
            pdgParser = new PdgParserEx();
        }

        if (pdzParser == null) {
            pdzParser = new pdzParser();
        }

        epubParser = EpubParser.getInstance(activity);
    }

    /**
     * Opens an EPUB or text book through openEpub, after loading the saved position when the ssid
     * is known.
     */
    public final void openReflowBook(Book book, String filePath) {
        if (this.ssid != null) {
            this.pageRecord = pageDao.getPageInfo(ssid);
        }
        this.bookSource = 0;
        // bookType defaults to 101 and changes to 102 only for media type 4, so a decrypted book
        // with media type 5 is treated as EPUB.
        this.bookType = 101;

        final int mediaType = book.bookType;
        if (mediaType == 4) {
            StatTracker.trackReadTxt(activity);
            this.bookType = 102;
        } else if (mediaType == 1) {
            StatTracker.trackReadEpub(activity);
            this.bookType = 101;
        }

        bookTitle = book.getTitle();
        readerView.setPageKey(book.getTitle());

        // A positive font size from the "ss_Config" preferences overrides the one set in
        // initReader; 0 or a missing key keeps it.
        int fontSize = getPrefInt("fontSize");
        if (fontSize > 0) {
            this.fontSize = fontSize;
        }
        openEpub(filePath);

    }

    /**
     * Decrypts a certificate-protected book to homeFolder/pdzx_temp, points the book record at
     * that temp file, and opens it as a reflow book; it returns false with a toast when the
     * certificate cannot be loaded.
     */
    public final boolean openEncryptedBook(Book book) {
        String bookPath = book.getBookPath();
        // bookType is set from the file itself first, because readCert picks the parser by
        // bookType.
        bookType = pdgParser.getBookType(bookPath);
        boolean ok = loadBookCert(bookPath);

        if (!ok) {
            CxToast.makeText(activity, R.string.open_book_error).show();
            return false;
        }
        String bookKey = bookCertificate.getBookKey();

        final String epubPath = homeFolder.toString() + "/pdzx_temp";
        File epubFile = new File(epubPath);
        ok = epubFile.exists();
        if (ok) epubFile.delete();
        pdgParser.getOutputFile(bookPath, epubPath, bookKey);
        book.setBookPath(epubPath);
        openReflowBook(book, epubPath);
        return true;
    }
}
