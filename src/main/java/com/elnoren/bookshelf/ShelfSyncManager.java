/*
 * Keeps the local bookshelf database in step with a remote user-book service. syncShelf first
 * pushes pending local change records (BookSync rows) to the server in batches. It then pages
 * through the server's list of the user's books, builds a Book from each entry with a
 * source-specific parser, and inserts those not already on the shelf and not matched by a pending
 * local record with operate 0. mergeBookSyncs stores new local change records and sets
 * pendingResync, which makes a running syncShelf repeat itself. The single instance shares its
 * syncing and pendingResync flags and its lazily created shelfDao across all callers.
 */
package com.elnoren.bookshelf;

import android.content.Context;

import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.bookshelf.dao.BookSyncDao;
import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;

import app.util4.CommonUtils2;
import app.json.JsonUtils;
import url.UrlBuilder;
import protocol.BookUrlPrefixes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShelfSyncManager {
    /**
     * Created on first use by getInstance with double-checked locking.
     */
    public static ShelfSyncManager instance;
    /**
     * True only while syncShelf is running; a nested call to syncShelf returns at once while it is
     * set.
     */
    public boolean syncing;
    /**
     * Set by mergeBookSyncs; syncShelf clears it before starting and runs again if it is set once
     * more by the time the pass ends.
     */
    public boolean pendingResync;

    private static final String GET_BOOKS_PATH = "https://apps.library.example/apis/app/getUserBooks.jspx?";
    private static final String RECORD_BOOKS_PATH = "https://apps.library.example/apis/app/recordUserBooks.jspx?";

    /**
     * Sent as pageSize when pulling the server's book list.
     */
    private static final int COUNT_PER_PAGE = 20;
    /**
     * Most change records sent in one upload request.
     */
    private static final int RECORD_COUNT_PER_TIME = 10;

    /**
     * Numeric prefixes of server book keys; pullServerBooks uses them to pick the parser for each
     * entry.
     */
    private static final int SOURCE_BOOK_INFO = 2;
    private static final int SOURCE_BOOK_DETAIL = 6;
    private static final int SOURCE_APPCENTER = 8;
    private static final int SOURCE_GROUP_COURSE = 10;
    private static final int SOURCE_BOOK_STORE = 11;
    private static final int SOURCE_DALNETIA = 14;

    /**
     * Created as a WidgetShelfDao on the first syncShelf or mergeBookSyncs call that finds it
     * null.
     */
    public ShelfDao shelfDao;

    public static final ShelfSyncManager getInstance() {
        if (instance == null) {
            synchronized (ShelfSyncManager.class) {
                if (instance == null) {
                    instance = new ShelfSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * 对URL取hash值
     *
     * @param url 文件路径
     * @return hash值
     */
    public static int urlHash(String url) {
        // Reduces the URL's MD5 hex digest to a non-negative int through md5ToInt.
        String md5 = DocumentNameUtils.md5(url);
        return Math.abs(md5ToInt(md5));
    }

    /**
     * Strips dashes, then parses the whole string as hex if it has at most 7 characters, or else
     * only its last 7. For example, a digest ending in "abcdef1" gives 0xabcdef1 = 180150001. The
     * result is at most 0x0FFFFFFF, so it never overflows into a negative int. Null or empty input
     * gives 0, and a non-hex character makes Long.parseLong throw.
     */
    public static int md5ToInt(String md5) {
        if (md5 == null) {
            return 0;
        }
        String path = md5.replaceAll("-", "");
        int result = path.length() == 0 ? 0 : (int) Long.parseLong(path.length() < 8 ? path : path.substring(path.length() - 7), 16);
        return result;
    }

    // 对coverurl=之后的封面地址进行gb2312编码
    public String encodeCoverUrl(String downUrl) {
        String cover = "coverurl=";
        // Uses the last "coverurl=" in the string; everything after it up to the end is taken as
        // the cover address.
        int start = downUrl.lastIndexOf(cover) == -1 ? -1 : downUrl.lastIndexOf(cover) + cover.length();
        if (start == -1) { //不存在封面图片协议，不需要处理了
            return downUrl;
        }
        int end = downUrl.length();

        String coverUrl = downUrl.substring(start, end);
        downUrl = downUrl.substring(0, start);

        StringBuffer buffer = new StringBuffer(downUrl);

        try {
            coverUrl = URLEncoder.encode(coverUrl, "gb2312");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            coverUrl = null;
        }
        buffer.append(coverUrl);
        return buffer.toString();

    }

    /**
     * Builds a Book from a book-store entry (source 11). It maps title, bookCover, downloadUrl,
     * the integer fileType and summary, and stores the uid as ssid. Empty content or content that
     * is not a JSON object gives null.
     */
    public final Book parseBookJson(int source, String uid, String content) {
        if (StringUtils3.isEmpty(content)) {
            return null;
        }
        Book book = new Book();
        book.setBook_source(source);
        book.setSsid(uid);
        try {
            JSONObject object = new JSONObject(content);
            book.setTitle(object.optString("title"));
            book.setCover(object.optString("bookCover"));
            book.setBookProtocol(object.optString("downloadUrl"));
            book.setBookType(object.optInt("fileType"));
            book.setDescription(object.optString("summary"));
        } catch (Exception e) {
            e.printStackTrace();
            book = null;
        }

        return book;
    }

    /**
     * Builds a Book from a book-info entry (source 2) and then, as a side effect, calls
     * BookshelfManager.openSchoolBook for it. It returns null on a null context, on empty content,
     * or when any step throws. For example, a payload without a "bookinfo" array fails when its
     * first element is read and returns null.
     */
    public final Book parseBookInfo(Context context, int source, String uid, String content) {
        if (context == null) {
            return null;
        }
        if (StringUtils3.isEmpty(content)) {
            return null;
        }
        Book book = new Book();

        try {
            // The fixed HTML comment marker is stripped first, so a payload that carries it still
            // parses as JSON.
            content = content.replace("<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->", "");
            JSONObject object = new JSONObject(content);
            String downUrl = object.optString("downurl");
            String epubUrl = object.optString("epuburl");
            // Only the first element of the bookinfo array is read.
            JSONObject bookInfo = object.optJSONArray("bookinfo").optJSONObject(0);
            String bookTitle = bookInfo.optString("title");
            String bookAuthor = bookInfo.optString("author");
            String bookDxId = bookInfo.optString("dxid");
            String bookSsId = bookInfo.optString("ssnum");
            String bookPublisher = bookInfo.optString("publisher");
            String bookPulishDate = bookInfo.optString("year");
            // Falls back to publishdate when year is empty.
            if (StringUtils3.isEmpty(bookPulishDate)) {
                bookPulishDate = bookInfo.optString("publishdate");
            }
            int bookPageNum = bookInfo.optInt("pages");
            String bookCover = bookInfo.optString("coverurl");
            String bookSubject = bookInfo.optString("introduce");
            String interfdetailurl = bookInfo.optString("interfdetailurl");


            String bookProtocol = null;
            // A non-empty epuburl takes precedence. If it lacks the EPUB prefix, the protocol
            // stays null and downurl is not tried, because the download branch is an else-if.
            if (!StringUtils3.isEmpty(epubUrl)) {
                if (epubUrl.startsWith(BookUrlPrefixes.EPUB_PREFIX)) {
                    if (!epubUrl.contains("&coverurl=") && !StringUtils3.isEmpty(bookCover)) { //只要存在&coverurl=，就表示已经拼接了
                        epubUrl = epubUrl + "&coverurl=" + bookCover;
                    }
                    // The protocol keeps only the part after the prefix, and its cover address is
                    // then GB2312-encoded by encodeCoverUrl.
                    bookProtocol = new String(epubUrl.replace(BookUrlPrefixes.EPUB_PREFIX, ""));
                    bookProtocol = encodeCoverUrl(bookProtocol);
                }

            } else if (!StringUtils3.isEmpty(downUrl) && downUrl.startsWith(BookUrlPrefixes.DOWNLOAD_PREFIX)) {
                bookProtocol = new String(downUrl.replace(BookUrlPrefixes.DOWNLOAD_PREFIX, ""));
                bookProtocol = encodeCoverUrl(bookProtocol);
            }


            book.setTitle(bookTitle);
            book.setAuthor(bookAuthor);
            book.setSsid(bookSsId);
            book.setPublisher(bookPublisher);
            book.setPublishdate(bookPulishDate);
            book.setPageNum(bookPageNum);
            book.setSubject(bookSubject);
			/* 图书类型 */
            book.setBookType(0);
            book.setBookProtocol(bookProtocol);
            book.setBook_source(source);
            book.setCover(bookCover);

            // The d argument comes from the d query parameter of interfdetailurl, or is "" if that
            // parameter is absent. Without an interfdetailurl it is the literal "d". The id passed
            // is the uid when one was given, otherwise the ssnum.
            if (!StringUtils3.isEmpty(interfdetailurl)) {
                Map<String, String> params = UrlBuilder.parseParams(interfdetailurl);
                String d = !params.containsKey("d") ? "" : params.get("d");
                if (!StringUtils3.isEmpty(uid)) {
                    BookshelfManager.getInstance().openSchoolBook(context, BookshelfManager.getInstance().getVersionCode(context), bookDxId, uid, d);
                } else {
                    BookshelfManager.getInstance().openSchoolBook(context, BookshelfManager.getInstance().getVersionCode(context), bookDxId, bookSsId, d);
                }
            } else {
                String d = "d";

                if (!StringUtils3.isEmpty(uid)) {
                    BookshelfManager.getInstance().openSchoolBook(context, BookshelfManager.getInstance().getVersionCode(context), bookDxId, uid, d);
                } else {
                    BookshelfManager.getInstance().openSchoolBook(context, BookshelfManager.getInstance().getVersionCode(context), bookDxId, bookSsId, d);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            book = null;
        }

        return book;
    }

    /**
     * Builds a Book from a detail-style entry (sources 6, 7, 8 and 10), storing the uid as ssid.
     * Empty content or content that is not a JSON object gives null.
     */
    public final Book parseBookDetail(int source, String uid, String content) {
        if (StringUtils3.isEmpty(content)) {
            return null;
        }
        Book book = new Book();
        book.setBook_source(source);
        try {
            JSONObject object = new JSONObject(content);
            String protocol = object.optString("downloadUrl");
            book.setBookProtocol(protocol);
            book.setSsid(uid);
            book.setAuthor(object.optString("author"));
            book.setCover(object.optString("bookCover"));
            book.setBookType(object.optInt("bookType"));
            book.setPublishdate(object.optString("issued"));
            // The owner field becomes the publisher only when the entry's own source field is 1
            // and owner is non-empty.
            int espId = object.optInt("source");
            if (espId == 1 && !StringUtils3.isEmpty(object.optString("owner"))) {
                book.setPublisher(object.optString("owner"));
            }
            book.setDescription(object.optString("summary"));
            book.setTitle(object.optString("title"));
            // This overwrites the bookType set from the bookType field above, so the type always
            // comes from fileType. An unrecognised type, which Book.getBookType reports as -1,
            // becomes 5.
            book.setBookType(Book.getBookType(object.optString("fileType")));
            if (book.getBookType() == -1) {
                book.setBookType(5);
            }
            // The shucheng id is the MD5 of the download protocol; pullServerBooks also compares
            // it with existing shelf ssids to detect duplicates.
            book.setShuchengId(DocumentNameUtils.md5(book.getBookProtocol()));
        } catch (Exception e) {
            e.printStackTrace();
            book = null;
        }
        return book;
    }

    /**
     * Builds a Book from a DalneTiaFile1 JSON entry. Empty content or a deserialisation failure
     * gives null.
     */
    public final Book parseDalneTiaFile(int source, String content) {
        if (StringUtils3.isEmpty(content)) {
            return null;
        }
        Book book = new Book();
        book.setBook_source(source);
        try {
            DalneTiaFile1 dalneTiaFile = JsonUtils.fromJson(content, DalneTiaFile1.class);
            book.setTitle(dalneTiaFile.getName());
            // Uses resid when it is non-blank, otherwise objectId.
            book.setSsid(CommonUtils2.isNotBlank(dalneTiaFile.getResid()) ? dalneTiaFile.getResid() : dalneTiaFile.getObjectId());
            book.setCover("");
            // The source argument is replaced here, so the returned book is always tagged
            // SOURCE_DALNETIA whatever value was passed.
            book.setBook_source(SOURCE_DALNETIA);
            // The whole parsed file is serialised back into extras, so fields without a Book
            // counterpart are kept.
            book.setExtras(JsonUtils.toJson(dalneTiaFile));
            book.setBookType(1);
            book.setBook_source(SOURCE_DALNETIA);
        } catch (Exception e) {
            e.printStackTrace();
            book = null;
        }
        return book;
    }


    /**
     * Runs one full sync pass on the calling thread, with blocking network calls. A null context
     * is ignored.
     */
    public void syncShelf(final Context context) {
        if (context == null) {
            return;
        }
        if (shelfDao == null) {
            shelfDao = new WidgetShelfDao(context);
        }
        // A call made while a pass is running returns at once. mergeBookSyncs asks for a repeat
        // through pendingResync instead.
        if (syncing) {
            return;
        }
        syncing = true;
        pendingResync = false;
        // Upload runs first, so the pull's filter on pending records sees only the records the
        // upload left behind.
        uploadLocalChanges(context);
        pullServerBooks(context, shelfDao);
        syncing = false;

        // Runs another full pass when mergeBookSyncs was called during this one.
        if (pendingResync) {
            syncShelf(context);
        }

    }

    /**
     * 记录新增的同步记录，如果没有检测到冲突，则直接插入数据库，否则更新已有记录
     */
    public void mergeBookSyncs(Context context, List<BookSync> bookList) {
        // Null context or a null or empty list does nothing and does not request a resync.
        if (context == null) {
            return;
        }
        if (bookList == null || bookList.isEmpty()) {
            return;
        }
        if (shelfDao == null) {
            shelfDao = new WidgetShelfDao(context);
        }

        BookSyncDao bookSyncDao = new BookSyncDao(context);
        for (int i = 0; i < bookList.size(); i++) {
            BookSync bookSync = bookList.get(i);
            if (bookSync == null) {
                continue;
            }

            // Records are matched on uid, source and key. An existing record with the same operate
            // is left as it is, one with a different operate is replaced, and a new one is
            // inserted.
            BookSync conflictBookSync = bookSyncDao.findBookSync(bookSync.getUid(), bookSync.getSource(), bookSync.getKey());
            if (conflictBookSync != null) {

                if (conflictBookSync.getOperate() == bookSync.getOperate()) {//相同的operate，不需要更新

                } else {
                    bookSyncDao.updateBookSync(bookSync);
                }
            } else {
                bookSyncDao.insertBookSync(bookSync);
            }
        }


        // Flags a running or next syncShelf pass to run again so the new records get uploaded.
        pendingResync = true;

    }

    /**
     * 上传本地数据库中未同步的记录
     */
    public final void uploadLocalChanges(final Context context) {
        // BookSyncDao获得数据库中的变化
        if (context == null) {
            // Null context does nothing.
            return;
        }
        try {
            BookSyncDao bookSyncDao = new BookSyncDao(context);
            List<BookSync> bookSyncList = bookSyncDao.listAllBookSyncs();
            if (bookSyncList == null || bookSyncList.isEmpty()) {
                return;
            }

            // Ceiling division: for example, 23 records give (23 + 9) / 10 = 3 batches of 10, 10
            // and 3.
            int groupCount = (bookSyncList.size() + RECORD_COUNT_PER_TIME - 1) / RECORD_COUNT_PER_TIME;
            for (int i = 0; i < groupCount; i++) {
                List<BookSync> groupBookSyncList = new ArrayList<BookSync>();
                JSONArray array = new JSONArray();
                // The inner loop stops early on the last, shorter batch.
                for (int index = 0; index < RECORD_COUNT_PER_TIME; index++) {
                    int itemIndex = i * RECORD_COUNT_PER_TIME + index;
                    if (itemIndex >= bookSyncList.size()) {
                        break;
                    }
                    BookSync bookSync = bookSyncList.get(itemIndex);
                    JSONObject syncItem = new JSONObject();
                    syncItem.put("uid", bookSync.getUid());
                    syncItem.put("src", bookSync.getSource());
                    syncItem.put("op", bookSync.getOperate());
                    syncItem.put("key", bookSync.getKey());
                    syncItem.put("content", bookSync.getContent());

                    array.put(syncItem);
                    groupBookSyncList.add(bookSync);
                }
                String url = RECORD_BOOKS_PATH + ImageLoader2.getCommonParams();
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", array.toString());
                // A failed or empty response leaves the whole batch stored, so it is sent again on
                // the next sync.
                String content = HttpUtil2.post(url, params);

                if (!StringUtils3.isEmpty(content)) {
                    JSONObject result = new JSONObject(content);
                    int resultValue = result.optInt("result");
                    // On success every record sent in this batch is deleted locally.
                    if (resultValue == 1) { // 成功
                        for (int index = 0; index < groupBookSyncList.size(); index++) {
                            bookSyncDao.deleteBookSync(groupBookSyncList.get(index));
                        }
                    } else // 失败
                    {
                        String errorMsg = result.optString("errorMsg");
                        // 服务器返回的冲突记录
                        JSONArray errorArray = result.optJSONArray("msg");
                        if (errorArray == null) { // 无冲突记录返回，保留本批记录待下次上传
                            continue;
                        }
                        // Server-reported conflicts are rebuilt as BookSync objects, to be matched
                        // against the batch on source and key only.
                        List<BookSync> conflictArray = new ArrayList<BookSync>();
                        for (int j = 0; j < errorArray.length(); j++) {
                            JSONObject bookSyncObject = errorArray.optJSONObject(j);
                            BookSync bookSync = new BookSync();
                            bookSync.setUid(bookSyncObject.optString("uid"));
                            bookSync.setOperate(bookSyncObject.optInt("op"));
                            bookSync.setSource(bookSyncObject.optInt("src"));
                            bookSync.setKey(bookSyncObject.optString("key"));
                            bookSync.setContent(bookSyncObject.optString("content"));
                            conflictArray.add(bookSync);
                        }
                        // 筛选出服务器未返回冲突的记录
                        List<BookSync> conflictedBookSyncs = new ArrayList<BookSync>();

                        for (int j = 0; j < groupBookSyncList.size(); j++) {
                            boolean isRemove = true;
                            BookSync bookSync = groupBookSyncList.get(j);
                            for (int index = 0; index < conflictArray.size(); index++) {
                                BookSync conflictBookSync = conflictArray.get(index);
                                // The local key goes through string concatenation, so a null key
                                // compares as "null".
                                if (bookSync.getSource() == conflictBookSync.getSource() && (bookSync.getKey() + "").equals(conflictBookSync.getKey())) {
                                    isRemove = false;
                                    break;
                                }
                            }
                            // A batch record the server did not list is collected for deletion.
                            // Listed records stay stored and are retried on the next sync.
                            if (isRemove) {
                                conflictedBookSyncs.add(bookSync);
                            }
                        }

                        for (int j = 0; j < conflictedBookSyncs.size(); j++) {
                            BookSync conflictedBookSync = conflictedBookSyncs.get(j);
                            // Each record is read again from the database, because mergeBookSyncs
                            // may have changed its operate since the batch was built.
                            BookSync actualBookSync = bookSyncDao.findBookSync(conflictedBookSync.getUid(), conflictedBookSync.getSource(), conflictedBookSync.getKey());

                            if (actualBookSync == null || conflictedBookSync.getOperate() == actualBookSync.getOperate()) {//本地记录已不存在或操作未变，删除本地记录
                                bookSyncDao.deleteBookSync(conflictedBookSyncs.get(j));
                            }

                        }

                    }
                }
            }
        } catch (Exception e) {
            // A single try covers all batches, so an exception in one batch, such as a non-JSON
            // response, stops the remaining batches too.
            e.printStackTrace();
        }
    }

    /**
     * 从服务器获取最新的数据并更新数据库
     */
    public final void pullServerBooks(final Context context, final ShelfDao shelfDao) {
        // Returns without pulling when the context or DAO is null, or when the user is not logged
        // in.
        if (context == null || shelfDao == null) {
            return;
        }
        if (!BookshelfManager.getInstance().isLoggedIn(context)) { // 如果没登陆，不拉取数据
            return;
        }
        List<Book> bookList = new ArrayList<Book>();
        try {
            int page = 1;
            // count is incremented once per item, so it is the number of items actually fetched.
            // This feeds the stop test.
            int count = 0;

            while (true) {
                // Requests page number page, starting at 1, with COUNT_PER_PAGE entries, for the
                // logged-in user's name.
                String url = GET_BOOKS_PATH + HttpUtil2.buildParams(new String[]{"uid", "page", "pageSize"}, new String[]{BookshelfManager.getInstance().getUserName(context), page + "", COUNT_PER_PAGE + ""});
                String content = HttpUtil2.get(url);

                // An empty response or a result other than 1 ends the whole pull, and books parsed
                // from earlier pages are discarded without being inserted.
                if (StringUtils3.isEmpty(content)) {
                    return;
                }
                JSONObject object = new JSONObject(content);
                int result = object.optInt("result");
                if (result != 1) {
                    return;
                }

                JSONArray array = object.optJSONArray("msg");
                for (int i = 0; array != null && i < array.length(); i++) {
                    count++;
                    JSONObject item = array.optJSONObject(i);
                    String key = item.optString("key");
                    String uid = null;
                    // Keys have the form source_uid, split at the first underscore: "6_ab_c" gives
                    // source 6 and uid "ab_c". A key with no underscore makes substring throw, and
                    // the catch below abandons the pull.
                    int index = (key + "").indexOf("_");
                    int source = Integer.parseInt(key.substring(0, index));
                    uid = key.substring(index + 1);
                    // Dispatches on the source prefix. Entries with any other source are skipped
                    // but still counted.
                    if (source == SOURCE_BOOK_INFO) // 2
                    {
                        Book book = parseBookInfo(context, source, uid, item.optString("content"));
                        if (book != null) {
                            bookList.add(book);
                        }

                    } else if (source == SOURCE_BOOK_DETAIL || source == 7 || source == SOURCE_APPCENTER || source == SOURCE_GROUP_COURSE) {
                        Book book = parseBookDetail(source, uid, item.optString("content"));

                        if (book != null) {
                            bookList.add(book);
                        }
                    } else if (source == SOURCE_BOOK_STORE) // 11
                    {
                        Book book = parseBookJson(source, uid, item.optString("content"));
                        if (book != null) {
                            bookList.add(book);
                        }
                    } else if (source == SOURCE_DALNETIA) { //14

                        Book book = parseDalneTiaFile(source, item.optString("content"));
                        if (book != null) {
                            bookList.add(book);
                        }
                    }

                }
                int totalCount = object.optInt("totalCount");
                // The loop stops once either the parsed books or the fetched items reach
                // totalCount, or a page comes back empty. A totalCount of 0 stops it after the
                // first page.
                if (bookList.size() >= totalCount || count >= totalCount || array == null || array.length() == 0) {
                    break;
                }
                // The next page follows the current one.
                page++;

            }


            // Collects server books already on the local shelf, matched either by ssid or by
            // shucheng id against an existing ssid.
            List<Book> oldBookList = shelfDao.getAllshelfbooks();
            List<Book> tempBookList = new ArrayList<Book>();
            boolean isRemoved = false;
            for (int i = 0; i < bookList.size(); i++) {
                Book temp = bookList.get(i);
                isRemoved = false;
                if (oldBookList != null) {
                    for (int k = 0; k < oldBookList.size(); k++) {
                        String ssid = oldBookList.get(k).getSsid() + "";
                        if (ssid.equals(temp.getSsid()) || ssid.equals(temp.getShuchengId())) {
                            isRemoved = true;
                            break;
                        }
                    }
                }

                if (isRemoved) {
                    tempBookList.add(temp);
                }
            }

            // 删除
            for (int i = 0; i < tempBookList.size(); i++) {
                // Each duplicate removes the first remaining server book with the same ssid.
                Book temp = tempBookList.get(i);
                for (int j = 0; j < bookList.size(); j++) {
                    if ((temp.getSsid() + "").equals(bookList.get(j).getSsid())) {
                        bookList.remove(j);
                        break;
                    }
                }

            }


            // 再次进行过滤
            if (!BookshelfManager.getInstance().isLoggedIn(context)) {
                // Login is checked again before the pending-record filter, so a logout during the
                // paging inserts nothing.
                return;
            }
            tempBookList.clear();
            boolean isSame;
            // Pending local records for the current user; a server book whose ssid equals the key
            // of one of them with operate 0 is dropped rather than inserted.
            List<BookSync> bookSyncs = new BookSyncDao(context).listBookSyncsByUid(BookshelfManager.getInstance().getUserName(context));
            for (Book book : bookList) {
                isSame = false;
                for (BookSync bookSync : bookSyncs) {
                    if ((book.getSsid() + "").equals(bookSync.getKey()) && bookSync.getOperate() == 0) {
                        isSame = true;
                        break;
                    }
                }
                if (isSame) {
                    tempBookList.add(book);
                }
            }
            // 删除
            for (int i = 0; i < tempBookList.size(); i++) {
                Book temp = tempBookList.get(i);
                for (int j = 0; j < bookList.size(); j++) {
                    if ((temp.getSsid() + "").equals(bookList.get(j).getSsid())) {
                        bookList.remove(j);
                        break;
                    }
                }
            }
            // 将服务器需要添加的书本插入本地数据库
            for (Book book : bookList) {
                // Whatever survives both filters is inserted into the local shelf.
                shelfDao.insert(book);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
