/*
 * Serves a small upload page over HTTP with NanoHTTPD, which handles requests on their own
 * threads. serve marks the first contact, sends POST /upload to upload and answers every other
 * request with indexPage. upload takes the multipart file; receive copies it into the bookshelf
 * folder while reporting progress, and addToShelf records it in the shelf database. Outcomes go to
 * WifiSendCallback: onServerReady after start, onConnected once, then per file onTransferStarted,
 * onFileStarted, onProgress, and onFileSent or onTransferFailed.
 */
package com.elnoren.bookshelf.wifi;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.bookshelf.wifi.util.CommonUtil;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.FileHashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The Wi-Fi transfer's web server on the phone: a browser on the same network opens http://ip:port,
 * sees the books on the shelf and uploads book files; each upload is copied into the bookshelf folder
 * (the callback hears its start, progress and end) and put on the shelf when the shelf can open it
 * here (EPUB, PDF, TXT).
 */
public class SimpleWebServer extends NanoHTTPD {
    public static final int PORT = 8089;

    public final ShelfDao shelfDao;
    public final BookDao bookDao;
    public final WifiSendCallback callback;
    public final String localId;
    public final Context context;
    /**
     * Set on the first request only; it is read and written under the server's lock in serve.
     */
    public boolean connected;

    public SimpleWebServer(String host, ShelfDao shelfDao, BookDao bookDao, WifiSendCallback callback,
                           String localId, Context context) {
        super(TextUtils.isEmpty(host) || "0.0.0.0".equals(host) ? null : host, PORT);
        this.shelfDao = shelfDao;
        this.bookDao = bookDao;
        this.callback = callback;
        this.localId = localId;
        // Keeps the application context, which outlives the screen that builds the server.
        this.context = context.getApplicationContext();
    }

    @Override
    public void start() throws IOException {
        super.start();
        // Reports the port the socket is actually bound to, once super.start has opened it.
        callback.onServerReady(getListeningPort());
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Requests can arrive on several NanoHTTPD threads at once. The lock lets only one of them
        // see connected as false and call onConnected.
        synchronized (this) {
            if (!connected) {
                connected = true;
                callback.onConnected();
            }
        }
        if (Method.POST.equals(session.getMethod()) && "/upload".equals(session.getUri())) {
            return upload(session);
        }
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", indexPage(null));
    }

    public final Response upload(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        String name = null;
        try {
            // parseBody saves each uploaded file to a temporary file and puts its path under the
            // form field name in files. The browser's file name lands in the parameters under the
            // same field name.
            session.parseBody(files);
            String tmpPath = files.get("file");
            name = session.getParms().get("file");
            if (tmpPath == null || TextUtils.isEmpty(name)) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/html; charset=utf-8",
                        indexPage("没有选择文件"));
            }
            // Keeps only the last path element of the browser-sent name, so a name such as
            // a/b.epub is stored as b.epub in the bookshelf folder.
            name = new File(name).getName();
            File dest = new File(BookDirectories.getBookDirectory(context).getDirectory(), name);
            receive(new File(tmpPath), dest, name);
            // A format the shelf cannot open becomes an IOException, so it takes the same failure
            // path and callback as a broken transfer.
            if (!addToShelf(dest)) {
                throw new IOException("not a book the shelf opens: " + name);
            }
            callback.onFileSent(name);
            return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", indexPage("传输完成 " + name));
        } catch (IOException | ResponseException e) {
            // name is still null when parseBody itself failed, so the page then shows the failure
            // without a name.
            callback.onTransferFailed(e, name);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/html; charset=utf-8",
                    indexPage("传输失败 " + (name == null ? "" : name)));
        }
    }

    /** Copies the received file into the bookshelf folder, telling the callback how far it got. */
    public final void receive(File src, File dest, String name) throws IOException {
        long total = src.length();
        callback.onTransferStarted(total);
        callback.onFileStarted(name);
        long loaded = 0;
        // FileOutputStream replaces a file of the same name. try-with-resources closes both
        // streams on success and on error.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            // Progress is reported once per 64 KiB read: a 150 KiB file gives onProgress at 64,
            // 128 and 150 KiB of 150.
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                loaded += n;
                callback.onProgress(loaded, total);
            }
        }
    }

    /** Puts the file on the shelf as BookImportTask does for these formats; false for any other. */
    public final boolean addToShelf(File file) {
        String lower = file.getName().toLowerCase();
        Book book = new Book();
        // The check runs on the lower-cased name, so .EPUB matches too. EPUB and TXT books are
        // keyed by the MD5 of their content, and PDF by DocumentNameUtils.md5 of the absolute
        // path. The book types are 1, 2 and 4.
        if (lower.endsWith(".epub")) {
            book.setSsid(FileHashUtils.getFileMd5(file));
            book.setBookType(1);
        } else if (lower.endsWith(".pdf")) {
            book.setSsid(DocumentNameUtils.md5(file.getAbsolutePath()));
            book.setBookType(2);
        } else if (lower.endsWith(".txt")) {
            book.setSsid(FileHashUtils.getFileMd5(file));
            book.setBookType(4);
        } else {
            return false;
        }
        book.setBookPath(file.getAbsolutePath());
        book.setTitle(file.getName());
        book.setCompleted(1);
        book.setMd5(FileHashUtils.getFileMd5(file));
        // A book whose ssid is already on the shelf is updated in place. Only a new one gets the
        // download time and the import flag.
        if (shelfDao.isExist(book.getSsid())) {
            bookDao.update(book);
        } else {
            book.downloadTime = System.currentTimeMillis();
            book.isImport = 1;
            shelfDao.insert(book);
        }
        return true;
    }

    public final String indexPage(String message) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>WiFi传书</title></head><body>");
        if (message != null) {
            html.append("<p>").append(escape(message)).append("</p>");
        }
        html.append("<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">")
                .append("<input type=\"file\" name=\"file\"/><input type=\"submit\" value=\"上传\"/></form><ul>");
        List<Book> books = shelfDao.getAllshelfbooks();
        if (books != null) {
            for (Book book : books) {
                File file = book.getBookPath() == null ? null : new File(book.getBookPath());
                html.append("<li>").append(escape(book.getTitle()));
                // Books whose path is missing or not a file are listed by title alone.
                if (file != null && file.isFile()) {
                    html.append(" (").append(CommonUtil.formatFileSize(file.length())).append(")");
                }
                html.append("</li>");
            }
        }
        return html.append("</ul></body></html>").toString();
    }

    public static String escape(String text) {
        // & is replaced first, so the & in the entities added afterwards is not escaped again. A
        // null text prints as nothing.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
