/*
 * Signs in account 7301 and points the contacts and note databases at this test's application,
 * then saves one friend group (id 41, Classmates) and one circle (id "c9", Reading circle) and one
 * note book. buildShareRangeText gets group ids "41" and "99" and circle ids "c9" and "". Only the
 * ids that resolve to a name are kept, groups first, joined by a comma. The same text must also be
 * written into the saved book's introduce field.
 */
package note;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.util.NoteBookRangeUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;

import java.util.ArrayList;
import java.util.List;

import app.contacts.ContactPersonInfoTable;
import app.contacts.PersonGroupDao;
import app.contacts.PersonGroupTable;
import app.contacts.PersonInGroupDao;
import app.contacts.PersonInGroupTable;
import app.database.ChatDatabase;
import app.database.DbConfig;
import app.database.NoteDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A note book shared with friend groups and circles says whom it reaches: the names that resolve, in order. */
@RunWith(RobolectricTestRunner.class)
public class NoteShareRangeTest {

    @Test
    public void theShareRangeNamesTheKnownGroupsAndCirclesAndIsSaved() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app); // the application does this at start
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("7301");
        account.setPuid("7301");
        AccountManager.getInstance().account = account;
        // the contacts and note databases of this test's application, as DbConfig.initDatabases opens them
        ChatDatabase.instance3 = null;
        PersonGroupDao.instance = null;
        PersonInGroupDao.instance = null;
        PersonGroupDataManager.resetState();
        NoteDbHelper.instance = null;
        NoteBookDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);
        ChatDatabase.getInstance(app).init(DbConfig.CONTACT_DB_NAME, new Class[]{ContactPersonInfoTable.class,
                PersonGroupTable.class, PersonInGroupTable.class});

        PersonGroup classmates = new PersonGroup();
        classmates.setId(41);
        classmates.setName("Classmates");
        // The stored group's id 41 is the first group id handed to the share range below.
        PersonGroupDataManager.getInstance(app).addPersonGroup(classmates);

        Group circle = new Group();
        circle.setId("c9");
        circle.setName("Reading circle");
        List<Group> children = new ArrayList<>();
        children.add(circle);
        // The manager is met under this account first, so it keeps the circles set below.
        GroupManager.getInstance(app);
        // The circles are read from the root's child list, so the circle "c9" goes under an empty
        // root that is set as the local root.
        Group root = GroupManager.createEmptyRoot();
        root.setList(children);
        GroupManager.setLocalRoot(root);

        NoteBook book = new NoteBook();
        book.setCid("nb-range");
        book.setName("Shared notes");
        NoteBookDao dao = NoteBookDao.getInstance(app);
        // The book is saved before the range is built because the range text is then written back
        // into this stored row.
        dao.saveBook(book);

        // Traced: "41" resolves to Classmates, "99" matches no group, "c9" resolves to Reading
        // circle and "" matches no circle, so the result is "Classmates,Reading circle".
        String range = NoteBookRangeUtil.buildShareRangeText(app, new String[]{"41", "99"}, new String[]{"c9", ""}, book);

        assertEquals("Classmates,Reading circle", range);
        // Reading the book back by its cid shows the text was stored as the introduce field, not
        // only returned.
        assertEquals("Classmates,Reading circle", dao.getByLocalId("nb-range").getIntroduce());
    }
}
