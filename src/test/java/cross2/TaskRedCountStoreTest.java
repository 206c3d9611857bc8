package cross2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elnoren.mobile.course.persistence.db.TaskRedCount;
import com.elnoren.mobile.course.persistence.db.TaskRedCountDatabase;
import com.elnoren.mobile.course.persistence.db.dao.TaskRedCountDao;
import com.elnoren.mobile.fanya.TaskRedCountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskRedCountStoreTest {

    @Test
    public void openingATaskTakesOnlyThatAccountsDotAway() {
        Context context = RuntimeEnvironment.getApplication();
        TaskRedCountDatabase.instance = null;
        TaskRedCountDao dao = TaskRedCountDatabase.getInstance(context).getTaskRedCountDao();
        dao.insert(unread("active-5", "1001"));
        dao.insert(unread("active-5", "2002"));
        new TaskRedCountStore(context).markTaskRead("active-5", "1001");
        assertEquals(1, dao.findByPuidAndAid("1001", "active-5").getRead());
        assertEquals(0, dao.findByPuidAndAid("2002", "active-5").getRead());
    }

    private static TaskRedCount unread(String aid, String puid) {
        TaskRedCount count = new TaskRedCount();
        count.setAid(aid);
        count.setPuid(puid);
        count.setCourseId("c1");
        count.setClassId("k1");
        count.setRead(0);
        count.setStartTime(1000L);
        return count;
    }
}
