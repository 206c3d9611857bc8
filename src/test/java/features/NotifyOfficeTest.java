package features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.mobileoa.approval.ApprovalDateUtils;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleSorter;
import com.elnoren.mobile.notify.RecentIdStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyOfficeTest {

    private static ScheduleInfo schedule(String title, long happentime) {
        ScheduleInfo info = new ScheduleInfo();
        info.setTitle(title);
        info.setHappentime(happentime);
        return info;
    }

    @Test
    public void schedulesRunSoonestFirstWithUntimedOnesLast() {
        List<ScheduleInfo> list = new ArrayList<>();
        list.add(schedule("no time A", 0));
        list.add(schedule("exam", 1_700_000_300_000L));
        list.add(schedule("meeting", 1_700_000_100_000L));
        list.add(schedule("no time B", 0));
        list.add(schedule("class", 1_700_000_200_000L));
        StringBuilder order = new StringBuilder();
        for (ScheduleInfo info : ScheduleSorter.sort(list)) {
            order.append(info.getTitle()).append(", ");
        }
        assertEquals("meeting, class, exam, no time A, no time B, ", order.toString());
    }

    @Test
    public void approvalTimesReadRelativeToNow() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", ApprovalDateUtils.formatRelative(new Date(now - 20_000)));
        assertEquals("5分钟前", ApprovalDateUtils.formatRelative(new Date(now - 5 * 60_000 - 30_000)));
        assertEquals("3小时前", ApprovalDateUtils.formatRelative(new Date(now - 3 * 3_600_000 - 60_000)));
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        assertEquals(lastYear.get(Calendar.YEAR) + "年", ApprovalDateUtils.formatRelative(lastYear.getTime()));
        assertEquals("", ApprovalDateUtils.formatRelative(null));
    }

    @Test
    public void recentIdsKeepAtMostAHundredDroppingTheOldest() {
        RecentIdStore store = new RecentIdStore();
        for (int i = 0; i < 100; i++) {
            store.addId("msg-" + i);
        }
        store.addId("msg-5");
        assertEquals(100, store.ids.size());
        store.addId("msg-new");
        assertEquals(90, store.ids.size());
        assertFalse(store.containsId("msg-10"));
        assertTrue(store.containsId("msg-11"));
        assertTrue(store.containsId("msg-new"));
        assertFalse(store.containsId(""));
    }
}
