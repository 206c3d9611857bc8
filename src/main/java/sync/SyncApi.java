/*
 * Builds the request pieces for syncing reader notes, bookmarks and book font data: query URLs for
 * GET calls and OkHttp form bodies for POST calls, ready to pass to an HTTP sender such as
 * HttpSender. Each URL method appends a template of %s and %d placeholders to a base path and
 * fills it with String.format under Locale.US. The body builders turn a mark's fields into form
 * fields, with a deleted flag of 1 for marks whose operation is DELETE and 0 otherwise.
 */
package sync;

import android.text.TextUtils;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

import java.util.Locale;

import okhttp3.FormBody;

/**
 * 阅读器同步接口
 *
 */

public class SyncApi {

    /**
     * 获取笔记存储版本号
     */
    public static final String LABEL_VERSION_URL = "https://reader.example/apis/label/getLabelsVersion?";

    /**
     * 获取笔记列表
     */
    public static final String LABEL_LIST_URL = "https://reader.example/apis/label/getLabelList";

    /**
     * 获取笔记列表
     */
    public static final String LABEL_NOTES_URL = "https://reader.example/apis/label/getLabelNotes?";
    /**
     * 上传笔记
     */
    public static final String UPLOAD_LABEL_URL = "https://reader.example/apis/label/uploadLabel";
    /**
     * 获取书签存储版本号
     */
    public static final String BOOKMARK_VERSION_URL = "https://reader.example/apis/bookmark/getBookmarksVersion?";
    /**
     * 获取书签列表
     */
    public static final String BOOKMARK_LIST_URL = "https://reader.example/apis/bookmark/getBookmarkList";
    /**
     * 上传书签
     */
    public static final String UPLOAD_BOOKMARK_URL = "https://reader.example/apis/bookmark/uploadBookmark";

    /**
     * 获取书本文字映射
     */
    public static final String BOOK_FONT_URL = "https://reader.example/apis/font/getBookFont?";

    /**
     * Fills in puid, page and pageSize in that order, so ("p1", 2, 50) gives the query
     * puid=p1&page=2&pageSize=50.
     */
    public static String getBookFontUrl(String puid,
                                        int page,
                                        int pageSize) {
        // The template is built first and formatted once, so values are inserted exactly as given;
        // callers must encode any value that may contain &, = or spaces.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://reader.example/apis/font/getBookFont?");
        urlBuilder.append("puid=");
        urlBuilder.append("%s");
        urlBuilder.append("&");
        urlBuilder.append("page=");
        urlBuilder.append("%d");
        urlBuilder.append("&");
        urlBuilder.append("pageSize=");
        urlBuilder.append("%d");
        // Locale.US keeps the %d output in ASCII digits whatever the device locale, and a null
        // puid becomes the text null.
        return String.format(Locale.US, urlBuilder.toString(), puid, page, pageSize);
    }


    /**
     * Fills in puid, bookId, modifyTime and pageSize in that order, with modifyTime inserted as
     * text, so ("p1", "b9", "0", 20) gives puid=p1&bookId=b9&modifyTime=0&pageSize=20.
     */
    public static String getLabelNotesUrl(String puid,
                                          String bookId,
                                          String modifyTime,
                                          int pageSize) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://reader.example/apis/label/getLabelNotes?");
        urlBuilder.append("puid=");
        urlBuilder.append("%s");
        urlBuilder.append("&");
        urlBuilder.append("bookId=");
        urlBuilder.append("%s");
        urlBuilder.append("&");
        urlBuilder.append("modifyTime=");
        urlBuilder.append("%s");
        urlBuilder.append("&");
        urlBuilder.append("pageSize=");
        urlBuilder.append("%d");
        return String.format(Locale.US, urlBuilder.toString(), puid, bookId, modifyTime, pageSize);
    }

    /**
     * Sends puid, ids and uuids; its fields match buildBookmarkIdsBody exactly, so only the
     * endpoint it is posted to tells the two apart.
     */
    public static FormBody buildLabelIdsBody(String puid, String ids, String uuids) {
        return new FormBody.Builder()
                .add("puid", puid)
                .add("ids", ids)
                .add("uuids", uuids)
                .build();
    }

    /**
     * Takes deleted as text but pageSize and needCount as integers, so (..., "0", 20, 1) ends with
     * deleted=0&pageSize=20&needCount=1.
     */
    public static String getLabelsVersionUrl(String puid,
                                             String modifyTime,
                                             String deleted,
                                             int pageSize,
                                             int needCount) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://reader.example/apis/label/getLabelsVersion?");
        urlBuilder.append("puid=");
        urlBuilder.append("%s");
        urlBuilder.append("&");
        urlBuilder.append("modifyTime=");
        urlBuilder.append("%s");
        urlBuilder.append("&");
        urlBuilder.append("deleted=");
        urlBuilder.append("%s");
        urlBuilder.append("&");
        urlBuilder.append("pageSize=");
        urlBuilder.append("%d");
        urlBuilder.append("&");
        urlBuilder.append("needCount=");
        urlBuilder.append("%d");
        return String.format(Locale.US, urlBuilder.toString(), puid, modifyTime, deleted, pageSize, needCount);
    }

    public static FormBody buildBookmarkIdsBody(String puid, String ids, String uuids) {
        return new FormBody.Builder()
                .add("puid", puid)
                .add("ids", ids)
                .add("uuids", uuids)
                .build();
    }

    /**
     * Takes the same parameters in the same order as getLabelsVersionUrl, but uses the bookmark
     * path.
     */
    public static String getBookmarksVersionUrl(String puid,
                                                String modifyTime,
                                                String deleted,
                                                int pageSize,
                                                int needCount) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://reader.example/apis/bookmark/getBookmarksVersion?");
        urlBuilder.append("puid=");
        urlBuilder.append("%s");
        urlBuilder.append("&");
        urlBuilder.append("modifyTime=");
        urlBuilder.append("%s");
        urlBuilder.append("&");
        urlBuilder.append("deleted=");
        urlBuilder.append("%s");
        urlBuilder.append("&");
        urlBuilder.append("pageSize=");
        urlBuilder.append("%d");
        urlBuilder.append("&");
        urlBuilder.append("needCount=");
        urlBuilder.append("%d");
        return String.format(Locale.US, urlBuilder.toString(), puid, modifyTime, deleted, pageSize, needCount);
    }

    /**
     * Sends the mark's uuid under both id and uuid, along with a single file id, offset and
     * content id.
     */
    public static FormBody buildBookmarkBody(BookMarks pageMark, String puid) {
        // The operation is compared with the ordinal of DELETE, so operation codes must be stored
        // as that enum's ordinals; any other value gives 0.
        int flag = pageMark.getOperation() == PageMark.OPERATION.DELETE.ordinal() ? 1 : 0;
        return new FormBody.Builder()
                .add("id", pageMark.getUuid())
                .add("uuid", pageMark.getUuid())
                .add("puid", puid)
                .add("bookId", pageMark.getBookId())
                .add("fileId", String.valueOf(pageMark.getFileId()))
                .add("offset", String.valueOf(pageMark.getOffset()))
                .add("contentId", String.valueOf(pageMark.getContentId()))
                .add("deleted", String.valueOf(flag))
                .build();
    }

    /**
     * Sends two sets of position fields (fileId, contentId and offset, plus their 2 variants)
     * together with type and mark text. An empty or null mark is sent as an empty string, while an
     * empty or null noteCid is sent as a single space.
     */
    public static FormBody buildPageMarkBody(PageMark pageMark, String puid) {
        // Follows the same deleted rule as buildBookmarkBody.
        int flag = pageMark.getOperation() == PageMark.OPERATION.DELETE.ordinal() ? 1 : 0;
        return new FormBody.Builder()
                .add("id", pageMark.getUuid())
                .add("uuid", pageMark.getUuid())
                .add("puid", puid)
                .add("bookId", pageMark.getBookId())
                .add("fileId", String.valueOf(pageMark.getFileId()))
                .add("contentId", String.valueOf(pageMark.getContentId()))
                .add("fileId2", String.valueOf(pageMark.getFileId2()))
                .add("contentId2", String.valueOf(pageMark.getContentId2()))
                .add("offset", String.valueOf(pageMark.getOffset()))
                .add("offset2", String.valueOf(pageMark.getOffset2()))
                .add("type", String.valueOf(pageMark.getType()))
                .add("mark", TextUtils.isEmpty(pageMark.getMark()) ? "" : pageMark.getMark())
                .add("noteCid", TextUtils.isEmpty(pageMark.getNoteCid()) ? " " : pageMark.getNoteCid())
                .add("deleted", String.valueOf(flag))
                .build();

    }

}
