package resource;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceFolderEditorActivity;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import app.database.DatabaseManager;
import app.database.DbConfig;
import app.resource.db.ResourceDao;

/** My collections' New folder: the server keeps the folder made, and the collections' sync brings it back once the device lost it. */
@RunWith(RobolectricTestRunner.class)
public class CollectionFolderTest {

    @Test
    public void aFolderMadeComesBackWithTheCollections() throws Exception {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        String uid = String.valueOf(System.nanoTime());
        account.setUid(uid);
        account.setPuid(uid);
        AccountManager.getInstance().account = account;
        DatabaseManager.instance2 = null; // each test has its own application
        ResourceDao.instance = null;
        DbConfig.initDatabases(RuntimeEnvironment.getApplication());

        String name = "Reading " + uid.substring(uid.length() - 6); // the name field takes 16 characters
        Intent create = new Intent(RuntimeEnvironment.getApplication(), ResourceFolderEditorActivity.class)
                .putExtra(ResourceFolderEditorActivity.OPTION_KEY, ResourceFolderEditorActivity.OPTION_CREATE)
                .putExtra(ResourceFolderEditorActivity.PARENT_FOLDER_KEY, ""); // the root, as My collections opens it
        ResourceFolderEditorActivity editor = Robolectric.buildActivity(ResourceFolderEditorActivity.class, create).setup().get();
        ((EditText) editor.findViewById(R.id.et_name)).setText(name);
        editor.toolbar.getRightAction().performClick();
        for (int i = 0; i < 400 && !editor.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ResourceDao.getInstance(RuntimeEnvironment.getApplication()).deleteByOwner(uid); // only the server has it now

        AtomicBoolean synced = new AtomicBoolean();
        ResourceManager.getInstanceFor(RuntimeEnvironment.getApplication()).syncMemoryResources(RuntimeEnvironment.getApplication(), new ResourceManager.MemorySyncCallback() {
            public void onBegin() {
            }

            public void onResult(boolean status, String s) {
                synced.set(status);
            }
        });
        for (int i = 0; i < 400 && !synced.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        boolean kept = false;
        for (Resource r : ResourceDao.getInstance(RuntimeEnvironment.getApplication()).queryAll(uid)) {
            kept |= "100000017".equals(r.getCataid()) && name.equals(ResourceHelper.getFolderInfo(r).getFolderName());
        }
        assertTrue(kept);
    }
}
