package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.reader.ui.BookFileNames;
import app.reader.ui.PageNameParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** Pdg page file names: built from page type and number, read back, and a book folder's read type. */
public class PdgPageNamesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void namesRoundTripAndFolderReadType() throws Exception {
        assertEquals("cov001.pdg", BookFileNames.buildPdgFileName(1, 1, 0));
        assertEquals("!00003.pdg", BookFileNames.buildPdgFileName(5, 3, 0));
        assertEquals("000012.pdg", BookFileNames.buildPdgFileName(6, 12, 0));
        assertNull(BookFileNames.buildPdgFileName(7, 1, 0));
        for (int type : new int[]{1, 2, 3, 4, 5, 6, 8, 9}) {
            String name = BookFileNames.buildPdgFileName(type, 27, 0);
            assertEquals(name, type, PageNameParser.parseType(name));
            assertEquals(name, 27, PageNameParser.parseStartPage(name));
        }
        assertEquals(0, PageNameParser.parseType("readme.txt"));
        assertEquals(1, PageNameParser.parseStartPage("000000.pdg"));

        File book = tmp.newFolder("book");
        assertEquals(0, BookFileNames.getBookTypeFromPath(new File(book, "none").getPath()));
        assertEquals(50, BookFileNames.getBookTypeFromPath(book.getPath()));
        new File(book, "InfoRule.dat").createNewFile();
        assertEquals(51, BookFileNames.getBookTypeFromPath(book.getPath()));
    }
}
