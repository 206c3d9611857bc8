/*
 * Exercises FileSelectActivity against Robolectric's external storage. Each test grants the
 * storage permission, creates Download and copies fixture files into it, builds the picker and
 * waits for its list to fill. row finds an entry's position by its ImportFileInfo name, and
 * waitForRows polls because the listing arrives after setup. The first test starts at the root,
 * opens Download, ticks two files and checks that only the first is kept and returned with OK. The
 * second test passes the folder as the "path" extra and expects it to open directly.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.android.widget.ToastView;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
import com.elnoren.mobile.note.ui.FileSelectActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import study.FollowTest;

/** The file picker (FileSelectActivity): it starts at the storage's root, a folder opens, one file is ticked and OK hands it back. */
@RunWith(RobolectricTestRunner.class)
public class FileSelectJobTest {

    @Test
    public void aFileTickedInAFolderIsHandedBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Granted before the activity is built, so any permission check the picker makes on start
        // already passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        // Files.copy without REPLACE_EXISTING throws if the target exists, so the copies need a
        // Download folder without these names.
        Files.copy(Paths.get("src/test/resources/start/photo.png"), new File(download, "photo.png").toPath());
        Files.copy(Paths.get("src/test/resources/start/first-book.epub"), new File(download, "first-book.epub").toPath());

        // Built with no extras, so it opens at the storage root, as the path assertion below
        // expects.
        FileSelectActivity activity = Robolectric.buildActivity(FileSelectActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvFiles);
        // One row, Download, is enough to know the root has been listed before its path label is
        // read.
        waitForRows(list, 1);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), ((TextView) activity.findViewById(R.id.tvPath)).getText().toString());
        // getView builds a row view for the click, and row gives both that row's position and the
        // position passed to the click.
        list.performItemClick(list.getAdapter().getView(row(list, "Download"), null, list), row(list, "Download"), 0);
        // Two rows means both copied files are listed inside Download.
        waitForRows(list, 2);
        assertEquals(download.getAbsolutePath(), ((TextView) activity.findViewById(R.id.tvPath)).getText().toString());

        // one file at most: the second tick is refused
        list.performItemClick(list.getAdapter().getView(row(list, "photo.png"), null, list), row(list, "photo.png"), 0);
        list.performItemClick(list.getAdapter().getView(row(list, "first-book.epub"), null, list), row(list, "first-book.epub"), 0);
        // Lets the refusal's toast be posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The toast uses a ToastView, so its text is read from that view, not from the toast
        // itself.
        assertEquals("最多只能选择1个文件哦", ((ToastView) ShadowToast.getLatestToast().getView()).getText().toString());
        TextView ok = activity.toolbar.getRightAction();
        assertEquals("确定(1)", ok.getText().toString());
        // The size label equals photo.png's formatted length, which shows the first tick is the
        // one kept.
        assertEquals(FileSizeFormatter.format(new File(download, "photo.png").length()), ((TextView) activity.findViewById(R.id.tvSize)).getText().toString());

        ok.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The pick comes back as the Serializable extra "file", and File equality compares paths.
        assertEquals(new File(download, "photo.png"), shadow.getResultIntent().getSerializableExtra("file"));
    }

    @Test
    public void aFolderGivenAsPathOpensFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        Files.copy(Paths.get("src/test/resources/start/photo.png"), new File(download, "photo.png").toPath());

        Intent intent = new Intent(app, FileSelectActivity.class).putExtra("path", download.getAbsolutePath());
        FileSelectActivity activity = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lvFiles);
        // Only photo.png is in the folder, so one row means the given folder has been listed.
        waitForRows(list, 1);
        assertEquals(download.getAbsolutePath(), ((TextView) activity.findViewById(R.id.tvPath)).getText().toString());
        // row throws an AssertionError when the name is absent, so this call is the check.
        row(list, "photo.png");
    }

    /**
     * Linear scan over the adapter. The first entry with an exactly equal name wins, and an
     * AssertionError naming the file is thrown if there is none.
     */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ImportFileInfo) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void waitForRows(ListView list, int rows) throws InterruptedException {
        // Waits until the adapter holds at least rows entries, not exactly that many.
        FollowTest.await(() -> list.getAdapter().getCount() >= rows);
    }
}
