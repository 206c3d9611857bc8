/*
 * Finds which stored bookmark falls on a rendered EPUB page, parses the book's stored bookmark
 * string, and collects the opening words of a page. findMatchingMark compares bookmarks with the
 * page's own bookmark position when the page has no text layout, and otherwise with each word's
 * content id and offset. parseBookmark turns the stored string into a Bookmark, and
 * extractPageText joins at most MAX_WORDS words. All three run on a lazily created shared helper
 * and keep no instance state between calls.
 */
package reader.bookmark;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.PageTextInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.util.ListUtils;

import java.util.List;

/**
 * 书签管理工具类
 */
public class BookmarkHelper {
    public static BookmarkHelper instance;
    /**
     * Cap on the number of words extractPageText joins, counted across all lines of the page.
     */
    public static final int MAX_WORDS = 30;

    public static BookmarkHelper getInstance() {
        if (instance == null) {
            instance = new BookmarkHelper();
        }
        return instance;
    }

    /**
     * 判断该页有无书签
     */
    public BookMarks findMatchingMark(EpubPage pageInfoWrapper, List<BookMarks> bookmarks) {
        BookMarks rightMark = null;
        // A null page, missing page info or an empty list yields null, the same value returned
        // when nothing matches.
        if (pageInfoWrapper == null || pageInfoWrapper.getPageInfo() == null || ListUtils.isEmpty(bookmarks)) {
            return rightMark;
        }

        PageTextInfo textInfo = pageInfoWrapper.getPageInfo().textInfo;
        // Without text layout the page is matched by its whole position: file id, content id and
        // offset must all equal the page bookmark's, and the first match is copied into a new
        // BookMarks before the scan stops.
        if (textInfo == null) {
            if (ListUtils.isEmpty(bookmarks)) {
                return rightMark;
            }
            Bookmark bookmark = pageInfoWrapper.getPageInfo().bookmark;
            for (int i = 0; i < bookmarks.size(); i++) {
                BookMarks bm = bookmarks.get(i);
                if (bm != null &&
                    bm.getOffset() == bookmark.offset &&
                    bm.getContentId() == bookmark.contentId &&
                    bm.getFileId() == bookmark.fileId) {
                    rightMark = new BookMarks();
                    rightMark.setFileId(bm.getFileId());
                    rightMark.setContentId(bm.getContentId());
                    rightMark.setOffset(bm.getOffset());
                    rightMark.setOperation(bm.getOperation());
                    rightMark.setUuid(bm.getUuid());
                    rightMark.setBookId(bm.getBookId());
                    rightMark.setUserId(bm.getUserId());
                    rightMark.setContent(bm.getContent());
                    rightMark.setVersion(bm.getVersion());
                    break;
                }
            }
        } else {
            TextLineInfo[] tli = textInfo.lineArr;
            if (tli == null || tli.length <= 0) {
                return rightMark;
            }
            // Every word on every line is tried against every bookmark; a hit needs the word's
            // content id and offset and the page's file id.
            for (int i = 0; i < bookmarks.size(); i++) {
                BookMarks bm = bookmarks.get(i);
                for (int j = 0, len = tli.length; j < len; j++) {
                    WordInfo[] wordArr = tli[j].wordArr;
                    for (WordInfo wi : wordArr) {
                        if (wi == null || bm == null) {
                            continue;
                        }
                        boolean equals = (bm.getContentId() == wi.contentId && bm.getOffset() == wi.offset);
                        // The break below leaves only the word loop, so later lines and bookmarks
                        // are still scanned and a later hit replaces rightMark; the copy takes its
                        // position from the word and the page.
                        if (bm.getFileId() == pageInfoWrapper.getPageInfo().bookmark.fileId
                                && equals) {
                            BookMarks bookMarks = new BookMarks();
                            bookMarks.setOffset(wi.offset);
                            bookMarks.setContentId(wi.contentId);
                            bookMarks.setFileId(pageInfoWrapper.getPageInfo().bookmark.fileId);
                            bookMarks.setOperation(bm.getOperation());
                            bookMarks.setUuid(bm.getUuid());
                            bookMarks.setBookId(bm.getBookId());
                            bookMarks.setUserId(bm.getUserId());
                            bookMarks.setContent(bm.getContent());
                            bookMarks.setVersion(bm.getVersion());
                            rightMark = bookMarks;
                            break;
                        }
                    }
                }
            }
        }

        return rightMark;
    }

    public Bookmark parseBookmark(EpubViewModel viewModel) {
        Bookmark bookmark = null;
        // The string is read as "fileId,contentId,offset" before the first "-"; for example
        // "3,12,40-x" gives fileId 3, contentId 12 and offset 40.
        if (!ListUtils.isBlank(viewModel.getReader().getBook().getBookMark())) {
            bookmark = new Bookmark();
            String bookmarkString = viewModel.getReader().getBook().getBookMark();
            // With no "-" or no "," a Bookmark left as constructed is returned rather than null;
            // fewer than three comma fields, or a non-number, makes this throw.
            if (bookmarkString.contains("-")) {
                String[] filePos = bookmarkString.split("-");
                if (!ListUtils.isBlank(filePos[0])) {
                    if (filePos[0].contains(",")) {
                        String[] fileAndPos = filePos[0].split(",");
                        bookmark.fileId = Integer.parseInt(fileAndPos[0]);
                        bookmark.contentId = Integer.parseInt(fileAndPos[1]);
                        bookmark.offset = Integer.parseInt(fileAndPos[2]);
                    }
                }
            }
        }
        return bookmark;
    }

    public String extractPageText(EpubPage pageInfoWrapper) {
        StringBuilder sb = new StringBuilder();
        if (pageInfoWrapper != null) {
            PageTextInfo textInfo = pageInfoWrapper.getPageInfo().textInfo;
            if (textInfo != null) {
                TextLineInfo[] tli = textInfo.lineArr;
                if (tli != null && tli.length > 0) {
                    int count = 1;
                    for (int i = 0, len = tli.length; i < len; i++) {
                        WordInfo[] wordArr = tli[i].wordArr;
                        // count rises once per appended word and is shared across lines, so the
                        // cap holds page-wide: lines of 20 and 15 words give all 20, then 10 more,
                        // and later lines add nothing.
                        for (int j = 0; j < wordArr.length && count <= MAX_WORDS; j++, count++) {
                            sb.append(wordArr[j].toWord());
                        }
                    }
                }
            }
        }
        return sb.toString();
    }
}
