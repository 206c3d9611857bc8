/*
 * Checks that a picture removed in the preview screen drops out of both the topic editor's
 * selection and the posted topic. Two copies of one test image are registered in a test MediaStore
 * provider and handed to CreateTopicActivity as the album's answer. Tapping the first picture
 * opens AlbumGalleryActivity, where delete and back produce a result that is fed back to the
 * editor. Every intent passed between the two activities goes through delivered, a Parcel round
 * trip, so the two screens never hold the same list objects. The post is then read back over HTTP,
 * and a second editor is built from the same intent.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.provider.MediaStore;

import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.study.account.AccountManager;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import app.sso.HttpHelper;
import study.FollowTest;

/**
 * A picture chosen in the topic editor, tapped: its preview (AlbumGalleryActivity) deletes it, and the topic is posted
 * with the other picture only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDescriptorClose.class)
public class TopicPicturePreviewTest {

    @Test
    public void aPictureDeletedInThePreviewIsNotPosted() throws Exception {
        Group group = GroupPageTest.madeGroup();
        AccountManager.getInstance().getAccount().setName("Zoe");
        AccountManager.getInstance().getAccount().setFid("1000");
        android.os.Bundle args = new android.os.Bundle();
        // The editor reads the group as a parcelable under "groupInfo", inside a bundle stored in
        // the "args" extra.
        args.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTopicActivity.class).putExtra("args", args);
        CreateTopicActivity editor = Robolectric.buildActivity(CreateTopicActivity.class, intent).setup().get();
        GroupPageTest.type(editor, editor.titleEdit, "Two shelves");
        GroupPageTest.type(editor, editor.contentEdit, "Photos");
        // Registers the test provider under MediaStore's authority, so the content Uris returned
        // by media.add resolve for the app.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File first = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "first.png");
        File second = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "second.png");
        Files.copy(Path.of("src/test/resources/start/photo.png"), first.toPath());
        // Two files with the same content still give two separate media entries, so two pictures
        // are selected.
        Files.copy(Path.of("src/test/resources/start/photo.png"), second.toPath());
        AlbumResult chosen = new AlbumResult();
        chosen.setSelectedList(List.of(media.add(first), media.add(second)));
        // Calls onActivityResult directly, as the album would; the REQUEST_ALBUM code routes the
        // answer to the picture selection.
        editor.onActivityResult(CreateTopicActivity.REQUEST_ALBUM, Activity.RESULT_OK,
                new Intent().putExtra(AlbumSelector.EXTRA_SELECTED_RESULT, chosen)); // as the album answers
        FollowTest.await(() -> editor.selectedImages.size() >= 2);
        // One more idle lets the grid lay out its children before getChildAt(0) is used.
        GroupPageTest.idle();

        editor.imageGridView.getChildAt(0).performClick(); // the first picture
        Intent preview = delivered(shadowOf(editor).getNextStartedActivityForResult().intent);
        ActivityController<AlbumGalleryActivity> gallery = Robolectric.buildActivity(AlbumGalleryActivity.class, preview).setup();
        GroupPageTest.idle();
        // Delete asks for confirmation, so the dialog opened last is searched for its confirm
        // button.
        gallery.get().findViewById(R.id.fl_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick(); // Delete
        // Back is what finishes the preview, and the assertion checks that it did so before its
        // result is read.
        gallery.get().onBackPressed();
        assertTrue(gallery.get().isFinishing());
        // The preview's result returns under REQUEST_ALBUM_PREVIEW, parcelled like a real
        // delivery, and leaves the selection at 1 of the 2 pictures.
        editor.onActivityResult(CreateTopicActivity.REQUEST_ALBUM_PREVIEW, shadowOf(gallery.get()).getResultCode(),
                delivered(shadowOf(gallery.get()).getResultIntent()));
        assertEquals(1, editor.selectedImages.size());

        editor.sendView.performClick();
        FollowTest.await(() -> editor.isFinishing());
        JSONObject topic = new JSONObject(HttpHelper.getText("https://group.example/apis/group/topicList?bbsid=" + group.getBbsid()))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("Two shelves", topic.getString("title"));
        // The server's topic must hold exactly one image entry, the picture that was kept.
        assertEquals(1, topic.getJSONArray("img_data").length());

        // the next topic's editor starts with no picture: its draft, saved as the title is typed, holds none
        CreateTopicActivity next = Robolectric.buildActivity(CreateTopicActivity.class, intent).setup().get();
        GroupPageTest.type(next, next.titleEdit, "Shelf, part two");
        assertEquals(0, next.selectedImages.size());
    }

    /** The intent as the system hands it on, parcelled (its list a copy, not the sender's own). */
    private static Intent delivered(Intent sent) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds to the start after writing; otherwise createFromParcel would read from the end
        // of the data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Returns the parcel to the pool; the new Intent was read out of it before this.
        parcel.recycle();
        return copy;
    }
}
