/*
 * Covers office and notification helpers. It checks schedule sorting, relative time labels for
 * approvals and a recent-id store capped at a hundred entries. It also runs an approval reminder
 * flow against a local backend: submit two approvals, read the approver's latest tips, open one,
 * mark it read and read the tips again. The network helpers wait on callbacks by polling an
 * AtomicReference.
 */
package features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.elnoren.mobile.mobileoa.approval.ApprovalApi;
import com.elnoren.mobile.mobileoa.approval.ApprovalCallback;
import com.elnoren.mobile.mobileoa.approval.ApprovalDateUtils;
import com.elnoren.mobile.mobileoa.approval.ApprovalInfo;
import com.elnoren.mobile.mobileoa.approval.ApprovalTipsLoader;
import com.elnoren.mobile.mobileoa.approval.LastedApprovalTips;
import com.elnoren.mobile.mobileoa.approval.LastedTipsCallback;
import com.elnoren.mobile.mobileoa.approval.MarkReadCallback;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleSorter;
import com.elnoren.mobile.notify.RecentIdStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import study.FollowTest;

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
        // A happentime of 0 marks a schedule without a time.
        list.add(schedule("no time A", 0));
        list.add(schedule("exam", 1_700_000_300_000L));
        list.add(schedule("meeting", 1_700_000_100_000L));
        list.add(schedule("no time B", 0));
        list.add(schedule("class", 1_700_000_200_000L));
        StringBuilder order = new StringBuilder();
        for (ScheduleInfo info : ScheduleSorter.sort(list)) {
            order.append(info.getTitle()).append(", ");
        }
        // Timed schedules run in ascending order, and untimed ones follow in their original order
        // (A before B).
        assertEquals("meeting, class, exam, no time A, no time B, ", order.toString());
    }

    @Test
    public void approvalTimesReadRelativeToNow() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", ApprovalDateUtils.formatRelative(new Date(now - 20_000)));
        // 5 minutes 30 seconds shows as 5 minutes, so partial minutes are dropped.
        assertEquals("5分钟前", ApprovalDateUtils.formatRelative(new Date(now - 5 * 60_000 - 30_000)));
        // 3 hours 1 minute shows as 3 hours.
        assertEquals("3小时前", ApprovalDateUtils.formatRelative(new Date(now - 3 * 3_600_000 - 60_000)));
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // A date in an earlier year shows only that year followed by 年.
        assertEquals(lastYear.get(Calendar.YEAR) + "年", ApprovalDateUtils.formatRelative(lastYear.getTime()));
        // A null date gives an empty string.
        assertEquals("", ApprovalDateUtils.formatRelative(null));
    }

    @Test
    public void recentIdsKeepAtMostAHundredDroppingTheOldest() {
        RecentIdStore store = new RecentIdStore();
        for (int i = 0; i < 100; i++) {
            store.addId("msg-" + i);
        }
        // Adding an id that is already stored does not add an entry.
        store.addId("msg-5");
        assertEquals(100, store.ids.size());
        store.addId("msg-new");
        // 101 ids go down to 90, so 11 are dropped: msg-0 to msg-10. msg-10 is gone and msg-11 is
        // kept, which shows that msg-5 was dropped too, so re-adding it did not move it to the
        // back.
        assertEquals(90, store.ids.size());
        assertFalse(store.containsId("msg-10"));
        assertTrue(store.containsId("msg-11"));
        assertTrue(store.containsId("msg-new"));
        // An empty id is never reported as present.
        assertFalse(store.containsId(""));
    }

    /**
     * Sends a plain GET and returns the response body as UTF-8 text.
     */
    private static String call(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns whatever the callback stored: the data on success or the error text on failure. A
     * caller that casts an error text will get a ClassCastException.
     */
    private static Object await(AtomicReference<Object> result) throws Exception {
        FollowTest.await(() -> result.get() != null);
        return result.get();
    }

    private static LastedApprovalTips tips(String approver) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        ApprovalTipsLoader.fetchLastedTips(RuntimeEnvironment.getApplication(), "88", approver, new LastedTipsCallback() {
            @Override
            public void onSuccess(LastedApprovalTips tips) {
                result.set(tips);
            }

            @Override
            public void onError(String output) {
                result.set(output);
            }
        });
        return (LastedApprovalTips) await(result);
    }

    private static Object markRead(int typeId, int aprvId) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        ApprovalApi.init(RuntimeEnvironment.getApplication()).markTipRead("88", "a7", typeId, aprvId, new MarkReadCallback() {
            @Override
            public void onSuccess() {
                result.set("read");
            }

            @Override
            public void onError(String output) {
                result.set(output);
            }
        });
        return await(result);
    }

    @Test
    public void approverSeesUnreadRemindersOpensOneAndMarksItRead() throws Exception {
        call("http://backend.local/approval/submit?deptId=88&aprvUserId=a7&aprvTypeId=2&aprvType=Leave&applicantName=Li%20Wei&title=Sick%20leave");
        // The submit reply body is the new approval's id.
        int second = Integer.parseInt(call("http://backend.local/approval/submit?deptId=88&aprvUserId=a7&aprvTypeId=3"
                + "&aprvType=Expense&applicantName=Zhang%20Min&title=Train%20tickets"));
        LastedApprovalTips before = tips("a7");
        // The latest item is the most recent submission.
        assertEquals(2, before.lastedUnReadCount);
        assertEquals("Train tickets", before.lastedApproveItem.approveTitle);

        AtomicReference<Object> opened = new AtomicReference<>();
        ApprovalApi.init(RuntimeEnvironment.getApplication()).fetchApprovalInfo("88", "a7", second, new ApprovalCallback() {
            @Override
            public void onError(String errorMsg) {
                opened.set(errorMsg);
            }

            @Override
            public void onSuccess(ApprovalInfo approvalInfo) {
                opened.set(approvalInfo);
            }
        });
        ApprovalInfo info = (ApprovalInfo) await(opened);
        assertEquals("Zhang Min", info.getApplicantName());
        assertEquals(3, info.getAprvTypeId());
        // Opening an approval does not mark it read.
        assertFalse(info.isReadStatus());

        assertEquals("read", markRead(3, second));
        // An unknown approval id goes to onError with the update-failure message.
        assertEquals("更新失败", markRead(3, 999999));
        LastedApprovalTips after = tips("a7");
        assertEquals(1, after.lastedUnReadCount);
        // Once the newer item is read, the older one becomes the latest.
        assertEquals("Sick leave", after.lastedApproveItem.approveTitle);
        // Tips are counted per approver, so someone else sees none.
        assertEquals(0, tips("someone-else").lastedUnReadCount);
    }
}
