package cross1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupListener;
import com.elnoren.mobile.group.GroupUnreadMessage;
import com.elnoren.mobile.group.dao.GroupTopicReplyDao;
import com.elnoren.mobile.group.dao.GroupUnreadMessageDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GroupStoresTest {

    @Test
    public void quittingAGroupTellsObserversItWasRemoved() {
        final List<String> events = new ArrayList<>();
        GroupListener listener = new GroupListener() {
            @Override
            public void onGroupChanged(Group group) {
                events.add("changed " + group.getBbsid());
            }

            @Override
            public void onGroupRemoved(Group group) {
                events.add("removed " + group.getBbsid());
            }
        };
        GroupCacheManager cache = GroupCacheManager.getInstance();
        cache.registerObserver(listener);
        Group group = new Group();
        group.setBbsid("b1");
        group.setStatus_join(1);
        cache.updateGroup(group);
        group.setStatus_join(0);
        cache.updateGroup(group);
        cache.unregisterObserver(listener);
        cache.updateGroup(group);
        assertEquals("[changed b1, removed b1]", events.toString());
    }

    @Test
    public void replyDraftIsKeptPerUserAndReplacedBySaving() {
        Context context = RuntimeEnvironment.getApplication();
        GroupTopicReplyDao dao = GroupTopicReplyDao.getInstance(context, "u1");
        dao.saveReply("topic-7", "first", null, null);
        dao.saveReply("topic-7", "second", "[]", "[\"a.jpg\"]");
        Map<String, String> draft = dao.findReply("topic-7");
        assertEquals("second", draft.get("replyContent"));
        assertEquals("[\"a.jpg\"]", draft.get("images"));
        assertNull(GroupTopicReplyDao.getInstance(context, "u2").findReply("topic-7"));
        dao.delete("topic-7");
        assertNull(dao.findReply("topic-7"));
    }

    @Test
    public void remindSwitchSurvivesANewReadMark() {
        GroupUnreadMessageDao dao = GroupUnreadMessageDao.getInstance(RuntimeEnvironment.getApplication(), "u1");
        assertTrue(dao.isRemindEnabled("g1"));
        dao.setRemind("g1", true);
        GroupUnreadMessage message = new GroupUnreadMessage();
        message.setGroupId("g1");
        message.setLastUpdateTime(42L);
        dao.saveMessage(message);
        assertFalse(dao.isRemindEnabled("g1"));
        dao.setRemind("g1", false);
        assertTrue(dao.isRemindEnabled("g1"));
    }
}
