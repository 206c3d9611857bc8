/*
 * Posts a voice reply from a topic's reply editor under Robolectric. The test grants recording
 * permissions, opens the topic's body screen from its group's list, opens the editor and then the
 * attachment panel. It records through AudioRecordManager's shared instance until at least two
 * seconds are written, stops, and sends. The reply is checked on the page, as an attachment of
 * type 26, and on the server, as an .amr file with a cloud-disk id. The shared recorder is
 * released after each test.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatToolbarItem;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.record.manager.AudioRecordManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import app.sso.HttpHelper;
import study.FollowTest;

/** A voice reply from a topic's reply editor: the panel's Voice input records, Send uploads the recording and posts the reply with it. */
@RunWith(RobolectricTestRunner.class)
public class TopicVoiceReplyTest {

    @Test
    public void aVoiceRecordedInTheReplyEditorIsPostedUnderTheTopic() throws Exception {
        Group group = GroupPageTest.madeGroup();
        GroupPageTest.post(group, "Reading list");
        // Both grants are made before any screen opens, so the recording path finds them already
        // given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<TopicListActivity> page = GroupPageTest.open(group);
        TopicSubListFragment list = page.get().fragment;
        FollowTest.await(() -> !list.topics.isEmpty());
        list.topicClickListener.onTopicClick(list.topics.get(0));
        Intent opened = shadowOf(page.get()).getNextStartedActivity();
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class, opened).setup().visible().get();
        FollowTest.await(() -> body.currentFragment != null);
        TopicBodyFragment topic = (TopicBodyFragment) body.currentFragment;
        // The editor is opened only once the topic body has loaded, since the reply bar belongs to
        // the loaded fragment.
        FollowTest.await(() -> topic.topicBody != null);

        topic.getView().findViewById(R.id.etReplyText).performClick(); // the reply bar opens the editor
        FollowTest.await(() -> topic.replyEditorFragment.getView() != null);
        View editor = topic.replyEditorFragment.getView();
        editor.findViewById(R.id.btnSelectImage).performClick(); // + : the panel of attachments
        // idleFor advances the paused looper's clock by 200 ms, running the posts due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // it shows after the keyboard is down
        GridView panel = editor.findViewById(R.id.gv_operation);
        int voice = 2; // Album, Take photo, Voice input, ...
        // The item's text is asserted before it is clicked, so a reordered panel fails here
        // instead of opening some other input.
        assertEquals("Voice input", body.getString(((ChatToolbarItem) panel.getAdapter().getItem(voice)).getTextRes()));
        // The click needs a view for the position, so the adapter builds one fresh. Position 2 is
        // passed as both position and id.
        panel.performItemClick(panel.getAdapter().getView(voice, null, panel), voice, voice);
        // The record button appears only after the voice panel replaces the grid, so it is awaited
        // instead of found at once.
        FollowTest.await(() -> editor.findViewById(R.id.iv_record_btn) != null);
        editor.findViewById(R.id.iv_record_btn).performClick(); // records
        // The shared manager's writer must exist and report at least 2000 ms recorded before the
        // second tap stops it.
        FollowTest.await(() -> AudioRecordManager.peekInstance().voiceWriter != null && AudioRecordManager.peekInstance().voiceWriter.getDurationMs() >= 2000);
        editor.findViewById(R.id.iv_record_btn).performClick(); // pauses
        // The recording's file is published only after the stop, and Send needs it, so its
        // LiveData value is awaited.
        FollowTest.await(() -> AudioRecordManager.peekInstance().voiceWriter.getFileLiveData().getValue() != null);
        editor.findViewById(R.id.tv_send_btn).performClick(); // Upload: the recording goes to the cloud disk, then the reply
        FollowTest.await(() -> !topic.replies.isEmpty());
        // One reply is expected, so an upload that also posted a second reply fails here.
        assertEquals(1, topic.replies.size());
        Attachment voiceOnPage = topic.replies.get(0).getAttachment().get(0);
        assertEquals(26, voiceOnPage.getAttachmentType());
        String uuid = list.topics.get(0).getUuid();
        // The server's first reply for the topic is read, and its first attachment's att_voice
        // object holds the uploaded recording's details.
        JSONObject reply = new JSONObject(HttpHelper.getText("https://group.example/apis/invitation/getReplys2?uuid=" + uuid))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        JSONObject voiceOnServer = reply.getJSONArray("attachment").getJSONObject(0).getJSONObject("att_voice");
        assertTrue(voiceOnServer.getString("fileTitle").endsWith(".amr"));
        assertFalse("the cloud disk's id of the recording", voiceOnServer.getString("objectId2").isEmpty());
        page.pause().stop().destroy();
    }

    @After
    public void releaseRecorder() {
        // peekInstance reads a shared instance, so releasing it after each test, pass or fail,
        // keeps this recorder and its writer from a later test.
        AudioRecordManager.releaseInstance();
    }
}
