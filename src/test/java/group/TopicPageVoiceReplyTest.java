/*
 * Starts a voice reply from a web page shown in the app rather than from the native topic list. A
 * topic is posted and read back over HTTP. The viewer activity's JavaScript bridge is handed the
 * reply-input notification, and the editor it asks for is built from the recorded intent. The test
 * records audio through the attachment panel, confirms it, waits for the editor to finish, and
 * checks the voice attachment in the server's reply list. While the recorder runs, the local await
 * is used in place of FollowTest.await, and releaseRecorder frees the recorder's shared instance
 * after each test.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicReplyEditorActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.record.manager.AudioRecordManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import app.sso.HttpHelper;

/** A topic's web page opens the reply editor (CLIENT_TRIGGER_REPLY_INPUT); its voice recording is posted under that topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicPageVoiceReplyTest {

    @Test
    public void aVoiceReplyFromATopicPageIsListedUnderTheTopic() throws Exception {
        Group group = GroupPageTest.madeGroup();
        GroupPageTest.post(group, "Reading list");
        // The topic's numeric id and its uuid, both used below, come from the server's topic list
        // and not from the app.
        String topics = HttpHelper.getText("https://group.example/apis/group/topicList?bbsid=" + group.getBbsid());
        JSONObject topic = new JSONObject(topics).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        // Grants audio recording and allows overlays up front, so the recorder's permission and
        // overlay checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), WebAppViewerActivity.class).putExtra("url", "https://group.example/topic")).setup().get();
        // Fetches the object the fragment registered on its WebView under JS_BRIDGE_NAME, the same
        // object the page's scripts call.
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        long id = topic.getLong("id");
        // For example, group id "7" and topic id 42 give
        // {"groupId":"7","topicInfo":{"id":42,"title":"Reading list"},"flagInfo":"42"}; the
        // payload carries no uuid.
        bridge.postNotification("CLIENT_TRIGGER_REPLY_INPUT", "{\"groupId\":\"" + group.getId() + "\",\"topicInfo\":{\"id\":" + id
                + ",\"title\":\"Reading list\"},\"flagInfo\":\"" + id + "\"}");
        // Runs what the bridge posted to the main looper, so the editor's start is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(viewer).getNextStartedActivityForResult();
        TopicReplyEditorActivity editor = Robolectric.buildActivity(TopicReplyEditorActivity.class, asked.intent).setup().visible().get();
        assertEquals("0", editor.topic.getUuid()); // the topic as the page hands it

        View page = editor.replyFragment.getView();
        page.findViewById(R.id.btnSelectImage).performClick(); // + : the panel of attachments
        // Advances the main looper's clock by 200 ms so that the delayed panel is laid out before
        // the grid is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        GridView panel = page.findViewById(R.id.gv_operation);
        panel.performItemClick(null, 2, 2); // Album, Take photo, Voice input, ...
        await(() -> editor.findViewById(R.id.vPlayProgressView) != null); // the recorder, in flRooterRecodePanel
        editor.findViewById(R.id.vPlayProgressView).performClick(); // records
        // Each idle lets the running recorder's timer advance, so 100 rounds give the recording
        // some length before it is paused.
        for (int i = 0; i < 100; i++) GroupPageTest.idle(); // the user speaks for a while
        editor.findViewById(R.id.vPlayProgressView).performClick(); // pauses
        await(() -> editor.findViewById(R.id.btnOk).isShown());
        editor.findViewById(R.id.btnOk).performClick(); // the recording goes to the cloud disk, then the reply
        await(editor::isFinishing);
        // Replies are listed by the topic's uuid, not its numeric id.
        String replies = HttpHelper.getText("https://group.example/apis/invitation/getReplys2?uuid=" + topic.getString("uuid"));
        JSONObject reply = new JSONObject(replies).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        // The attachment's voice entry must have a file title ending in ".amr".
        assertTrue(reply.getJSONArray("attachment").getJSONObject(0).getJSONObject("att_voice").getString("fileTitle").endsWith(".amr"));
    }

    /** Waits for what the app does in its threads, up to a minute; unlike FollowTest.await it runs nothing after, as the running recorder's timer would run on. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each idle and stops after 60,000 ms of wall-clock time even
        // if it is still false; nothing is asserted here, so a timeout shows up in the caller's
        // next step.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) GroupPageTest.idle();
    }

    @After
    public void releaseRecorder() {
        // Runs after each test, even a failed one, so the recorder's shared instance never
        // outlives the test.
        AudioRecordManager.releaseInstance();
    }
}
