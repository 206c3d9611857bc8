package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnoren.document.Book;
import com.elnoren.router.reader.bean.BookFormat;

import app.reader.util.BookFormatCodes;

import org.junit.Test;

/** A shared book's type number and its format go back and forth the way Book.exts numbers them. */
public class BookFormatCodesTest {

    @Test
    public void typeNumbersAndFormatsAgree() {
        for (int type = 0; type <= 5; type++) {
            BookFormat format = BookFormatCodes.toBookFormat(type);
            assertEquals(type, BookFormatCodes.toCode(format));
            assertEquals(BookFormat.get(Book.getBookExt(type)).isPdf(), format.isPdf());
        }
        assertTrue(BookFormatCodes.toBookFormat(6).isPdz());
        assertTrue(BookFormatCodes.toBookFormat(-3).isPdz());
        assertEquals(1, BookFormatCodes.toCode(BookFormat.get("EPUB")));
        assertEquals(5, BookFormatCodes.toCode(BookFormat.get(".pdzx")));
        assertEquals(-1, BookFormatCodes.toCode(null));
    }
}
