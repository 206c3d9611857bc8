package app.reader.util;

import com.elnoren.document.Book;
import com.elnoren.router.reader.bean.BookFormat;

/**
 * A book's type number (Book.exts: 0 pdz, 1 epub, 2 pdf, 3 pdg, 4 txt, 5 pdzx) and its BookFormat.
 */
public class BookFormatCodes {

    /** The format of a type number; types that are no book format are read as pdz, as Book.getBookExt does. */
    public static BookFormat toBookFormat(int bookType) {
        BookFormat format = BookFormat.get(Book.getBookExt(bookType));
        return format == null ? BookFormat.pdz() : format;
    }

    /** The type number of a format, or -1 when there is none. */
    public static int toCode(BookFormat format) {
        if (format == null) {
            return -1;
        }
        if (format.isPdzx()) {
            return 5;
        }
        if (format.isPdz()) {
            return 0;
        }
        if (format.isEpub()) {
            return 1;
        }
        if (format.isPdf()) {
            return 2;
        }
        if (format.isPdg()) {
            return 3;
        }
        if (format.isTxt()) {
            return 4;
        }
        return -1;
    }
}
