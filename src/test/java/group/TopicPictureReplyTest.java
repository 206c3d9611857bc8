/*
 * Follows a picture reply from the group's topic list into TopicBodyActivity and its reply editor
 * fragment. The attachment panel's first item starts the album, and the album's answer is
 * delivered with one picture registered in a test MediaStore provider. The test waits until the
 * editor's selected image has a media URL, then submits the reply. It checks the reply in the
 * fragment's list and on the server, down to the bytes the image URL serves. Every wait polls with
 * GroupPageTest.idle or FollowTest.await, because loading, uploading and posting finish off the
 * main thread.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.mobile.R;
import com.gartetor.common.AlbumItem;
import com.elnoren.mobile.chat.ChatToolbarItem;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import host.MediaStoreProvider;
import host.ShadowDescriptorClose;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.sso.HttpHelper;
import study.FollowTest;

/** A picture reply from a topic's reply editor: the panel's Album, a picture on the device, Send. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start host: a picture is decoded as a device does
@Config(shadows = ShadowDescriptorClose.class)
public class TopicPictureReplyTest {

    @Test
    public void aPictureFromTheAlbumIsPostedUnderTheTopic() throws Exception {
        Group group = GroupPageTest.madeGroup();
        GroupPageTest.post(group, "Reading list");
        ActivityController<TopicListActivity> page = GroupPageTest.open(group);
        TopicSubListFragment list = page.get().fragment;
        FollowTest.await(() -> !list.topics.isEmpty());
        // Calls the page's topic listener directly, as a tap on the row would, and the
        // TopicBodyActivity start is recorded on the page's shadow.
        list.topicClickListener.onTopicClick(list.topics.get(0));
        Intent opened = shadowOf(page.get()).getNextStartedActivity();
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class, opened).setup().visible().get();
        // The fragment is attached after setup, and its topic body loads afterwards, so the test
        // waits twice.
        FollowTest.await(() -> body.currentFragment != null);
        TopicBodyFragment topic = (TopicBodyFragment) body.currentFragment;
        FollowTest.await(() -> topic.topicBody != null);

        topic.getView().findViewById(R.id.etReplyText).performClick(); // the reply bar opens the editor
        // The editor fragment's view exists only after the reply bar has been tapped.
        FollowTest.await(() -> topic.replyEditorFragment.getView() != null);
        View editor = topic.replyEditorFragment.getView();
        editor.findViewById(R.id.btnSelectImage).performClick(); // + : the panel of attachments
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // it shows after the keyboard is down
        GridView panel = editor.findViewById(R.id.gv_operation);
        // Checks that the first panel item is Album before clicking position 0, so a reordered
        // panel fails here instead of opening another screen.
        assertEquals("Album", body.getString(((ChatToolbarItem) panel.getAdapter().getItem(0)).getTextRes()));
        // Passes an item view from the adapter, as a real tap on the grid would.
        panel.performItemClick(panel.getAdapter().getView(0, null, panel), 0, 0);
        // The album may be started after a delay; peek leaves the entry in place for the getNext
        // call that follows.
        FollowTest.await(() -> shadowOf(body).peekNextStartedActivityForResult() != null);
        Intent toAlbum = shadowOf(body).getNextStartedActivityForResult().intent;
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "map.png");
        Files.copy(Path.of("src/test/resources/start/photo.png"), picture.toPath());
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        AlbumResult chosen = new AlbumResult();
        chosen.setSelectedList(List.of(media.add(picture)));
        // receiveResult matches the recorded album request and calls the activity's
        // onActivityResult with the chosen picture.
        shadowOf(body).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putExtra(AlbumSelector.EXTRA_SELECTED_RESULT, chosen));
        List<AlbumItem> shown = topic.replyEditorFragment.replyEditor.getSelectedImages();
        // The selection is fetched again each round, and the loop stops after 60 s even without a
        // URL; the submit below then runs regardless.
        for (long end = System.nanoTime() + 60_000_000_000L; (shown.isEmpty() || shown.get(0).getMediaUrl() == null) && System.nanoTime() < end; ) { // uploaded to the cloud disk
            GroupPageTest.idle();
            shown = topic.replyEditorFragment.replyEditor.getSelectedImages();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a user's pause: a second tap within half a second is dropped
        editor.findViewById(R.id.btnSubmit).performClick();
        // A reply appears in the fragment's list only after the server has answered the submit.
        FollowTest.await(() -> !topic.replies.isEmpty());
        assertEquals(1, topic.replies.size());
        assertEquals(1, topic.replies.get(0).getImg_data().size());
        // The uuid of the topic the page loaded is the key for the server's reply list.
        String uuid = list.topics.get(0).getUuid();
        JSONObject reply = new JSONObject(HttpHelper.getText("https://group.example/apis/invitation/getReplys2?uuid=" + uuid))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        String imageUrl = reply.getJSONArray("img_data").getJSONObject(0).getString("imgUrl");
        // the picture's address serves the picture chosen
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(picture.toPath()), HttpHelper.getBytes(imageUrl)));
        // Tears down the group page activity that the test opened.
        page.pause().stop().destroy();
    }
}
