package reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportLocalBooksActivity;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Add books from this phone: the browser lists a folder's book and picking it offers to import one book. */
@RunWith(RobolectricTestRunner.class)
public class ImportLocalBooksTest {

    @Test
    public void aBookInTheFolderIsListedAndPickingItOffersToImportIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Files.createTempDirectory("books").toFile();
        Files.writeString(new File(dir, "Optics.epub").toPath(), "Light travels in straight lines.");

        ImportLocalBooksActivity activity = Robolectric.buildActivity(ImportLocalBooksActivity.class,
                new Intent(app, ImportLocalBooksActivity.class).putExtra("path", dir.getAbsolutePath())).setup().get();
        ListView list = activity.findViewById(R.id.lvFiles);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(dir.getAbsolutePath(), ((TextView) activity.findViewById(R.id.tvPath)).getText().toString());
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        TextView importButton = activity.findViewById(R.id.btnImport);
        assertEquals(View.VISIBLE, importButton.getVisibility());
        assertEquals("Import to bookshelf (1)", importButton.getText().toString());
    }
}
