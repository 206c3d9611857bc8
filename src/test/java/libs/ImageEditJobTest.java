/*
 * Covers three paths under native graphics: an AlbumAdapter cell and an AlbumPreviewImageFragment,
 * each loading a picture served through a media store content provider, and EditImageActivity
 * turning a file and saving it to a given path. Each test waits for the asynchronous image load,
 * then compares pixels against the source PNG, allowing small per-channel differences. The editor
 * test clicks through Crop, rotate, apply and save in that order, then checks both the result
 * intent and the saved file.
 */
package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;
import android.net.Uri;
import android.widget.ImageView;

import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.imageeditor.ImageEditorLauncher;
import androidx.fragment.app.FragmentActivity;

import com.elnoren.gallery.album.AlbumPreviewImageFragment;
import com.elnoren.gallery.album.adapter.AlbumAdapter;
import com.elnoren.gallery.album.bean.Album;
import com.elnoren.gallery.data.MediaMineType;
import host.MediaStoreProvider;
import host.ShadowDescriptorClose;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import study.FollowTest;

/** The album's cell shows a media store picture at its small size and its preview page across the page; a picked picture, turned a quarter in the editor's Crop and saved, is written turned to the output path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDescriptorClose.class)
public class ImageEditJobTest {

    /**
     * Decodes the whole file. BitmapFactory returns null for data it cannot decode, which would
     * surface as a NullPointerException at the first pixel read.
     */
    private static Bitmap read(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Compares the three low bytes (blue, green, red) and never alpha; each must differ by less
     * than 8. For example, expected 0xff0000ff and actual 0xff0305fa pass with differences of 5, 5
     * and 3.
     */
    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 8);
        }
    }

    @Test
    public void theAlbumCellShowsThePicture() throws Exception {
        File photo = new File("src/test/resources/start/photo.png").getAbsoluteFile();
        Album album = new Album("1");
        // setupContentProvider registers the provider under MediaStore.AUTHORITY, and the Uri
        // returned by its add is the picture's address, so the picture is loaded through that
        // provider.
        album.setUri(Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).add(photo));
        album.setMediaMineType(new MediaMineType("image/png"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumAdapter adapter = new AlbumAdapter(false);
        // The thumbnail size is set before the cell is created and bound; the cell gets a detached
        // FrameLayout as its parent.
        adapter.thumbSize = new Size(120, 120);
        AlbumAdapter.AlbumViewHolder cell = (AlbumAdapter.AlbumViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), AlbumAdapter.TYPE_ALBUM);
        adapter.bindAlbumItem(cell, album, 0);
        await(() -> cell.ivAlbum.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) cell.ivAlbum.getDrawable()).getBitmap();
        // The source's top-left pixel is compared with the middle of the thumbnail's top row.
        assertNear(read(photo).getPixel(0, 0), shown.getPixel(shown.getWidth() / 2, 0));
    }

    @Test
    public void thePreviewPageShowsThePictureAcrossIt() throws Exception {
        File photo = new File("src/test/resources/start/photo.png").getAbsoluteFile();
        Album album = new Album("1");
        album.setUri(Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).add(photo));
        album.setMediaMineType(new MediaMineType("image/png"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlbumPreviewImageFragment page = AlbumPreviewImageFragment.newInstance(AlbumPreviewImageFragment.Params.create(album));
        // commitNow attaches the fragment at once, so its photoView field can be polled straight
        // away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        await(() -> page.photoView.getDrawable() instanceof BitmapDrawable);
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // the picture is drawn across the page's width, its blue top half above the middle
        Bitmap before = read(photo);
        // The sample point is 4 px in from the right edge and 20 px above the vertical middle.
        assertNear(before.getPixel(0, 0), shot.getPixel(root.getWidth() - 4, root.getHeight() / 2 - 20));
    }

    @Test
    public void aRotatedCropIsSaved() throws Exception {
        File photo = new File("src/test/resources/start/photo.png").getAbsoluteFile();
        // The output goes to the app's external cache folder, and the result intent must report
        // this same path.
        File out = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "edit-job-out.png");
        EditorParams params = new EditorParams();
        params.setImageUri(Uri.fromFile(photo));
        params.setShowMenu(0);
        params.setInsertGallery(false);
        params.setOutputPath(out.getAbsolutePath());
        Intent intent = ImageEditorLauncher.createIntent(RuntimeEnvironment.getApplication(), params);
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        await(() -> ((ImageView) editor.findViewById(R.id.main_image)).getDrawable() != null);

        editor.findViewById(R.id.btn_crop).performClick();
        CropImageView crop = editor.findViewById(R.id.cropImageView);
        // A non-null whole-image rect shows the picture has reached the crop view before the
        // rotate button is pressed.
        await(() -> crop.getWholeImageRect() != null);
        editor.findViewById(R.id.tvRoote).performClick();
        editor.findViewById(R.id.tvCrop).performClick();
        // The editor's SaveMode returning to NONE is awaited as the sign that the rotated crop has
        // been applied, and only then is save pressed.
        await(() -> SaveMode.getInstance().getMode() == SaveMode.EditMode.NONE);
        editor.findViewById(R.id.tv_right).performClick();
        // Saving finishes asynchronously, so the activity finishing is awaited before its result
        // is read.
        await(editor::isFinishing);
        ShadowActivity shown = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, shown.getResultCode());
        assertTrue(shown.getResultIntent().getBooleanExtra("image_is_edit", false));
        assertEquals(out.getAbsolutePath(), shown.getResultIntent().getStringExtra("save_file_path"));
        // the picture's blue top half is its right half once turned clockwise
        Bitmap before = read(photo);
        Bitmap saved = read(out);
        // A clockwise quarter turn moves the top edge to the right and the bottom edge to the
        // left, so the source's top-left pixel is expected 2 px inside the right edge and its
        // bottom-left pixel 1 px inside the left edge, both at half height.
        assertNear(before.getPixel(0, 0), saved.getPixel(saved.getWidth() - 2, saved.getHeight() / 2));
        assertNear(before.getPixel(0, before.getHeight() - 1), saved.getPixel(1, saved.getHeight() / 2));
    }
}
