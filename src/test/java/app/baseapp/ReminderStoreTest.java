package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.mobile.attachment.bean.RemindBean;

import app.reminder.RemindDao;
import app.reminder.ReminderConstants;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reminder store: reminders kept per account, soonest first, done ones apart, found by their words. */
@RunWith(RobolectricTestRunner.class)
public class ReminderStoreTest {

    @Test
    public void remindersAreKeptPerAccountAndByState() {
        RemindDao dao = new RemindDao(RuntimeEnvironment.getApplication());
        ReminderConstants.text = "alice";
        int later = dao.insert(new RemindBean(0, 1L, 3000L, 0L, "hand in the essay", 0));
        int sooner = dao.insert(new RemindBean(0, 2L, 2000L, 0L, "call the tutor", 0));
        ReminderConstants.text = "bob";
        dao.insert(new RemindBean(0, 3L, 1000L, 0L, "essay for bob", 0));

        List<RemindBean> coming = dao.getRemindsByAccountAndRead("alice", 0);
        assertEquals(2, coming.size());
        assertEquals(sooner, coming.get(0).getId());
        assertEquals("hand in the essay", coming.get(1).getRemindContent());

        dao.updateReadState(sooner, 1);
        assertEquals(1, dao.getRemindsByAccountAndRead("alice", 0).size());
        assertEquals("call the tutor", dao.getRemindsByAccountAndRead("alice", 1).get(0).getRemindContent());
        assertEquals(2, dao.getUnreadList().size());

        ReminderConstants.text = "alice";
        assertEquals(1, dao.searchByContent("essay").size());
        assertEquals(later, dao.searchByContent("essay").get(0).getId());

        assertEquals(1, dao.deleteById(later));
        assertNull(dao.getById(later));
        assertEquals(-1, dao.deleteById(later));
    }
}
