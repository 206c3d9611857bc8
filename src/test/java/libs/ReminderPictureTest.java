/*
 * Follows a picture through a reminder's life. The pick result is fed to the editor, whose image
 * list shows one item that opens the edit gallery. The saved reminder's detail then passes the
 * path on to the detail gallery, and that gallery draws the file. Native graphics mode is needed
 * for the final pixel comparison, because drawing and decoding then produce real pixels.
 */
package libs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.reminder.R;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.reminder.activity.ImgDetailGalleryActivity;
import com.elnoren.reminder.activity.ImgEditGalleryActivity;
import com.elnoren.reminder.activity.RemindBoxActivity;
import com.elnoren.reminder.activity.RemindDetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import study.FollowTest;

/** A picture picked for a new reminder is shown in its list, kept with it, and opens the detail's gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReminderPictureTest {

    @Test
    public void aPickedPictureIsShownKeptAndOpensTheGallery() throws Exception {
        ActivityController<RemindBoxActivity> box = Robolectric.buildActivity(RemindBoxActivity.class).setup();
        box.get().findViewById(R.id.iv_menu).performClick();
        AddRemindActivity editor = Robolectric.buildActivity(AddRemindActivity.class,
                shadowOf(box.get()).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.et_remind_content)).setText("Buy milk");

        editor.findViewById(R.id.iv_picker_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // Writing the pick intent into a parcel fails if any extra cannot be flattened, which
        // checks the intent as Android would send it. The parcel is only written and then
        // recycled.
        Parcel parcel = Parcel.obtain();
        pick.intent.writeToParcel(parcel, 0); // as Android hands the picker its intent
        parcel.recycle();
        // The path is resolved against the working directory, and the same absolute string is
        // expected back later in the gallery's imgUrls.
        String photo = new File("src/test/resources/start/photo.png").getAbsolutePath();
        // -1 is the value of RESULT_OK. The selection comes back as a one-item string list under
        // select_result, and the looper is idled so the editor's posted work shows the item.
        shadowOf(editor).receiveResult(pick.intent, -1,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(photo))));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView images = editor.findViewById(R.id.add_img_container);
        assertEquals(1, images.getChildCount());
        // Tapping the shown picture starts the edit gallery for a result.
        images.getChildAt(0).performClick();
        assertEquals(ImgEditGalleryActivity.class.getName(),
                shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());

        editor.findViewById(R.id.actionbar_tv_right).performClick();
        box.pause().resume();
        ListView list = box.get().findViewById(R.id.remind_box_lv);
        // Row 0 of the box list opens the detail, which is built from the box's next started
        // intent.
        shadowOf(list).performItemClick(0);
        RemindDetailActivity detail = Robolectric.buildActivity(RemindDetailActivity.class,
                shadowOf(box.get()).getNextStartedActivity()).setup().get();
        ((ViewGroup) detail.findViewById(R.id.detail_img_container)).getChildAt(0).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(Collections.singletonList(photo), gallery.getStringArrayListExtra("imgUrls"));
        ImgDetailGalleryActivity shown = Robolectric.buildActivity(ImgDetailGalleryActivity.class, gallery).setup().get();
        assertEquals("1/1", ((android.widget.TextView) shown.findViewById(R.id.gallery_imgcount)).getText().toString());
        // the gallery draws the picture (its top half is blue)
        ImageView page = shown.findViewById(R.id.item_vp_img);
        // Waits until the page has a bitmap drawable and a nonzero width, since loading and layout
        // can finish later.
        FollowTest.await(() -> page.getDrawable() instanceof BitmapDrawable && page.getWidth() > 0);
        // The view is drawn into a bitmap of its own size so single pixels can be read. The pixel
        // two in from the top-left corner is compared with the file's top-left pixel.
        Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(drawn));
        assertEquals(BitmapFactory.decodeStream(new java.io.FileInputStream(photo)).getPixel(0, 0), drawn.getPixel(2, 2));
    }
}
