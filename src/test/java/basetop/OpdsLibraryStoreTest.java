/*
 * Builds a version-1 opds database by hand with only the old columns and one stored library, then
 * opens it through LibraryDao, which must upgrade it and keep that row. It then saves three
 * libraries, the third reusing uuid u1. It checks the count, the listing order and the search URL,
 * and finally deletes the pre-upgrade row. The DAO is closed at the end so the database file is
 * released.
 */
package basetop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.bookstore.document.OpdsLibraryInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import opds.store.LibraryDao;
import opds.store.OpdsDbContract;

/** The user's OPDS book libraries: kept in opds.sqlite3, which an old install has with fewer columns. */
@RunWith(RobolectricTestRunner.class)
public class OpdsLibraryStoreTest {

    @Test
    public void oldLibrariesSurviveTheUpgradeAndNewOnesAreListedByOrder() {
        Application app = RuntimeEnvironment.getApplication();
        // The file is made at the path the DAO opens, so the DAO finds an existing database
        // instead of creating a fresh one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(OpdsDbContract.DATABASE_NAME), null);
        old.execSQL("CREATE TABLE \"libraries\"(uuid text,title text,summary text,main text)");
        old.execSQL("CREATE TABLE \"login_info\"(uuid text,main text,username text)");
        old.execSQL("INSERT INTO libraries VALUES ('u0','Old shelf','','http://opds.bookhub.example/old.xml')");
        // Marking the schema as version 1 makes the DAO treat this file as an old install to
        // upgrade.
        old.setVersion(OpdsDbContract.VERSION_1);
        old.close();

        LibraryDao dao = new LibraryDao(app);
        // The row written with only four columns must still be readable after the upgrade.
        assertEquals("http://opds.bookhub.example/old.xml", dao.getLibrary("u0").getMainUrl());
        assertTrue(dao.saveLibrary(new OpdsLibraryInfo("City library", "", "http://opds.bookhub.example/city.xml",
                "u1", "http://opds.bookhub.example/s?q={searchTerms}", 1)));
        assertTrue(dao.saveLibrary(new OpdsLibraryInfo("School", "", "http://opds.bookhub.example/school.xml", "u2", null, 2)));
        // Same uuid u1 with a new title; the count of 3 below shows this save replaced the earlier
        // u1 row instead of adding one.
        assertTrue(dao.saveLibrary(new OpdsLibraryInfo("City library 2", "", "http://opds.bookhub.example/city.xml",
                "u1", "http://opds.bookhub.example/s?q={searchTerms}", 1)));

        List<OpdsLibraryInfo> all = dao.getAllLibraries();
        assertEquals(3, dao.getCount());
        // School, saved with a last argument of 2, comes before City library 2 with 1, so the list
        // runs from the higher value down.
        assertEquals("School", all.get(0).getTitle());
        assertEquals("City library 2", all.get(1).getTitle());
        assertEquals("http://opds.bookhub.example/s?q={searchTerms}", all.get(1).getSearchUrl());
        // Removing the pre-upgrade row leaves the two libraries saved through the DAO.
        assertTrue(dao.deleteLibrary("u0"));
        assertEquals(2, dao.getAllLibraries().size());
        dao.close();
    }
}
