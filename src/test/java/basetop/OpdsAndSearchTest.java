/*
 * Parses OPDS Atom feeds with OpdsFeed and checks a search history stored in the main database.
 * The feed tests check that a book entry takes its EPUB acquisition link over the PDF one, and
 * that relative links resolve against the static basePath. They also check that an entry without
 * any link is left out, and that an indented feed whose entry ends with a dc:issued element still
 * yields its entry and date. The history test checks that SearchHistoryManager keeps one row per
 * keyword and lists the newest first. It also checks that history is kept apart by type and by
 * account puid, and that one keyword can be removed or all of them cleared.
 */
package basetop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DatabaseManager;

import chat.listener2.SearchParams;
import opds.OpdsEntry;
import opds.OpdsFeed;
import search.SearchHistoryManager;
import search.SearchHistoryTable;

@RunWith(RobolectricTestRunner.class)
public class OpdsAndSearchTest {

    /**
     * The first entry lists a PDF link before the EPUB one, with an EPUB href starting at the root
     * and a relative cover. The second entry has no links at all and is expected to be dropped.
     */
    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<feed xmlns=\"http://www.w3.org/2005/Atom\">"
            + "<title>Books</title>"
            + "<link rel=\"next\" type=\"application/atom+xml\" href=\"page2.xml\"/>"
            + "<link rel=\"search\" type=\"application/atom+xml\" href=\"/search?q={searchTerms}\"/>"
            + "<entry><title> Moby Dick </title><author><name>Melville</name></author>"
            + "<link rel=\"http://opds-spec.org/acquisition\" type=\"application/pdf\" href=\"books/1.pdf\"/>"
            + "<link rel=\"http://opds-spec.org/acquisition\" type=\"application/epub+zip\" href=\"/books/1.epub\"/>"
            + "<link rel=\"http://opds-spec.org/image\" type=\"image/png\" href=\"covers/1.png\"/>"
            + "</entry>"
            + "<entry><title>No link</title></entry>"
            + "</feed>";

    @Test
    public void feedPrefersEpubAndResolvesRelativeLinks() {
        OpdsFeed feed = new OpdsFeed();
        // basePath is static, so each test sets it before parsing. Links resolve against it as a
        // URL: a leading slash starts from the host, and a bare name from the catalogue's folder.
        OpdsFeed.basePath = "http://opds.bookhub.example/library/1/catalog.xml";
        feed.parseStream(new ByteArrayInputStream(FEED.getBytes(StandardCharsets.UTF_8)), true);

        List<OpdsEntry> entries = feed.getEntries();
        assertEquals(1, entries.size());
        OpdsEntry book = entries.get(0);
        // The spaces around the title are trimmed.
        assertEquals("Moby Dick", book.title);
        // The EPUB link wins although the PDF link comes first, and /books/1.epub resolves from
        // the host, leaving out library/1.
        assertEquals("http://opds.bookhub.example/books/1.epub", book.link.linkhref);
        // The cover's relative href resolves inside library/1, next to catalog.xml.
        assertEquals("http://opds.bookhub.example/library/1/covers/1.png", book.coverLink.linkhref);
        assertEquals("http://opds.bookhub.example/library/1/page2.xml", feed.getNextPage().linkhref);
        // The {searchTerms} placeholder is kept as written, not encoded.
        assertEquals("http://opds.bookhub.example/search?q={searchTerms}", feed.getSearchUrl());
    }

    @Test
    public void aFeedWrittenOnIndentedLinesWhoseEntryEndsWithItsIssueDateIsRead() {
        // Newlines and indents put whitespace text between elements, and the entry's last child,
        // dc:issued, is in a second namespace. Neither may stop the entry from being read.
        String feed = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:dc=\"http://purl.org/dc/terms/\">\n"
                + "  <title>Books</title>\n"
                + "  <entry>\n"
                + "    <title>Moby Dick</title>\n"
                + "    <link rel=\"http://opds-spec.org/acquisition\" type=\"application/epub+zip\" href=\"/books/1.epub\"/>\n"
                + "    <dc:issued>1851</dc:issued>\n"
                + "  </entry>\n"
                + "</feed>\n";
        OpdsFeed opds = new OpdsFeed();
        OpdsFeed.basePath = "http://opds.bookhub.example/library/1/catalog.xml";
        opds.parseStream(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)), false);

        List<OpdsEntry> entries = opds.getEntries();
        assertEquals(1, entries.size());
        assertEquals("Moby Dick", entries.get(0).title);
        // The date is compared after trim, so surrounding whitespace in the parsed value is
        // allowed.
        assertEquals("1851", entries.get(0).issued.trim());
    }

    @Test
    public void searchHistoryKeepsOneRowPerKeywordNewestFirstPerAccount() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("8001");
        account.setPuid("8001");
        AccountManager.getInstance().account = account;
        DatabaseManager.DEFAULT_VERSION = 1;
        // The static database state left by earlier tests is cleared, so getInstance2 creates a
        // manager for this application.
        DatabaseManager.instance2 = null; // each test has its own application
        DatabaseManager.getInstance2(app).init("elnoren_main.db", new Class[]{SearchHistoryTable.class});

        // History is split by type, so a manager for TYPE_TWO on the same table sees none of these
        // rows.
        SearchHistoryManager history = new SearchHistoryManager(app, SearchParams.TYPE_ONE);
        history.insert(params("algebra", 100L));
        history.insert(params("biology", 200L));
        // algebra is saved again with time 300, later than biology's 200. It stays a single row
        // with count 2 and moves to the top of the list.
        SearchParams again = params("algebra", 300L);
        again.setCount(2);
        assertTrue(history.getDao().save(again)); // same keyword: updated, not added
        List<SearchParams> all = history.getAll();
        assertEquals(2, all.size());
        assertEquals("algebra", all.get(0).getKeyword());
        assertEquals(2, all.get(0).getCount());
        assertTrue(new SearchHistoryManager(app, SearchParams.TYPE_TWO).getAll().isEmpty());

        // Rows are filtered by the current account's puid, so switching it hides biology and
        // switching back restores it.
        account.setPuid("8002"); // another account sees none of them
        assertFalse(history.containsKeyword("biology"));
        account.setPuid("8001");
        assertTrue(history.removeKeyword("biology"));
        assertEquals(1, history.getAll().size());
        assertTrue(history.clearAll());
        // After clearAll, the lookup by type and keyword returns null rather than throwing.
        assertNull(history.getDao().findByKeyword(SearchParams.TYPE_ONE, "algebra"));
    }

    /**
     * Builds a TYPE_ONE entry with count 1 at the given search time.
     */
    private static SearchParams params(String keyword, long time) {
        SearchParams p = new SearchParams();
        p.setKeyword(keyword);
        p.setSearchTime(time);
        p.setCount(1);
        p.setType(SearchParams.TYPE_ONE);
        return p;
    }
}
