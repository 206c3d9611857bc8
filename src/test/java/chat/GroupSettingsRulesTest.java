package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.chat.manager.ChatManager;
import com.gartetor.task.TaskListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMServerGroups;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group settings the chat screens read from the group (kept as JSON in its description) and write back. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsRulesTest {

    private static Object update(String groupId, JSONObject values) {
        AtomicReference<Object> result = new AtomicReference<>();
        ChatManager.getInstance(RuntimeEnvironment.getApplication()).updateGroupDetail(groupId, values, new TaskListener() {
            @Override
            public void onPostExecute(Object r) {
                result.set(r);
            }
        });
        return result.get();
    }

    @Test
    public void onlyTheOwnerAndAdminsChangeSettingsAndTheNameStaysApartFromThem() throws Exception {
        String id = "g-" + System.nanoTime();
        EMServerGroups.createGroup(id, id, "{\"courseid\":\"c7\",\"showQRCode\":1}", "owner1",
                Arrays.asList("member1", "member2"));
        EMGroup group = EMClient.getInstance().groupManager().getGroup(id);
        assertTrue(ChatManager.isCourseGroup(group));
        assertFalse(ChatManager.isClassGroup(group));
        assertTrue(ChatManager.isShowQRCode(group));
        assertTrue(ChatManager.isGroupNameDefault(group)); // named by its id: no name of its own

        EMClient.getInstance().login("member1", "", null);
        assertEquals(Boolean.FALSE, update(id, new JSONObject().put("silent", 1)));
        assertFalse(ChatManager.isGroupSilent(group));

        EMClient.getInstance().login("owner1", "", null);
        assertEquals(Boolean.TRUE, update(id, new JSONObject().put("silent", 1).put("chatName", "Physics")));
        assertTrue(ChatManager.isGroupSilent(group));
        assertTrue(ChatManager.isCourseGroup(group)); // the other settings are kept
        assertEquals("Physics", group.getGroupName());
        assertFalse(new JSONObject(group.getDescription()).has("chatName"));
        assertFalse(ChatManager.isGroupNameDefault(group));
        assertTrue(ChatManager.isGroupAdmin(group, "owner1"));
        assertFalse(ChatManager.isGroupAdmin(group, "member2"));
    }
}
