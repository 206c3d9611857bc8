/*
 * Posts a topic with text and one picture through CreateTopicActivity, then reads it back from the
 * server and opens it in the image viewer. The picture is a copy of the test image, registered in
 * a test MediaStore provider and delivered to the editor as the album's answer. Send finishes the
 * editor once posting is done. The server's img_data entry is checked for its width and for the
 * bytes its URL serves. It is then parsed with the app's Gson into a TopicImage and handed to
 * TopicImageViewerActivity, whose scale view must load the same 48-pixel-wide picture.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.AlbumResult;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.study.account.AccountManager;

import host.MediaStoreProvider;
import host.ShadowDescriptorClose;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import app.content.GsonHolder;
import app.sso.HttpHelper;
import study.FollowTest;

/** Posting a topic with text and a picture: the topic editor (CreateTopicActivity) as the group's page opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start host: a picture is decoded as a device does
@Config(shadows = ShadowDescriptorClose.class)
public class TopicPostTest {

    @Test
    public void aTopicWithAPictureIsPosted() throws Exception {
        Group group = GroupPageTest.madeGroup();
        AccountManager.getInstance().getAccount().setName("Zoe");
        AccountManager.getInstance().getAccount().setFid("1000");
        android.os.Bundle args = new android.os.Bundle();
        // The editor reads the group as a parcelable under "groupInfo", inside the bundle stored
        // in the "args" extra.
        args.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTopicActivity.class).putExtra("args", args);
        CreateTopicActivity editor = Robolectric.buildActivity(CreateTopicActivity.class, intent).setup().get();
        GroupPageTest.type(editor, editor.titleEdit, "Our shelf");
        GroupPageTest.type(editor, editor.contentEdit, "Photo of the shelf");
        // a picture on the device, chosen in the app's album (which answers with its media Uri)
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "shelf.png");
        Files.copy(Path.of("src/test/resources/start/photo.png"), picture.toPath());
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        AlbumResult chosen = new AlbumResult();
        chosen.setSelectedList(List.of(media.add(picture)));
        Intent answer = new Intent().putExtra(AlbumSelector.EXTRA_SELECTED_RESULT, chosen);
        // Called directly with REQUEST_ALBUM, so no album screen is built; the editor handles the
        // chosen picture as its selection.
        editor.onActivityResult(CreateTopicActivity.REQUEST_ALBUM, Activity.RESULT_OK, answer); // as the album answers
        FollowTest.await(() -> !editor.selectedImages.isEmpty()); // the picture shows in the editor
        editor.sendView.performClick();
        FollowTest.await(() -> editor.isFinishing());
        // Asserted again so that, if the editor is still open, the test stops here rather than
        // later in the server lookup.
        assertTrue(editor.isFinishing());
        JSONObject topic = new JSONObject(HttpHelper.getText("https://group.example/apis/group/topicList?bbsid=" + group.getBbsid()))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("Our shelf", topic.getString("title"));
        String imageUrl = topic.getJSONArray("img_data").getJSONObject(0).getString("imgUrl");
        // 48 is the width the server records for the test image; the viewer's source width below
        // must match it.
        assertEquals(48, topic.getJSONArray("img_data").getJSONObject(0).getInt("width"));
        // the picture's address serves the picture sent
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(picture.toPath()), HttpHelper.getBytes(imageUrl)));
        // the topic page's picture, tapped, opens the viewer, which shows it (Glide's answer came on its own thread)
        TopicImage image = GsonHolder.gson().fromJson(topic.getJSONArray("img_data").getJSONObject(0).toString(), TopicImage.class);
        // A plain Activity serves as the caller, because openFromContext needs a context to start
        // the viewer from.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 0 opens the viewer on the first, and only, image in the list.
        TopicImageViewerActivity.openFromContext(page, List.of(image), 0, true);
        TopicImageViewerActivity viewer = Robolectric.buildActivity(TopicImageViewerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        SubsamplingScaleImageView shown = viewer.findViewById(R.id.ivImage);
        // The scale view decodes the image asynchronously; getSWidth reports the source image's
        // width, not the view's width.
        FollowTest.await(shown::isImageLoaded);
        assertEquals(48, shown.getSWidth());
    }
}
