package resource;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResSubjectActivity;
import com.elnoren.mobile.resource.ResSubjectFragment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.SubjectFolderCreatorActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DatabaseManager;
import app.database.DbConfig;
import app.resource.db.SubjectResourceDao;

/** The subject list shows the folders the server keeps: one made by its new-folder screen comes back from the server's list. */
@RunWith(RobolectricTestRunner.class)
public class SubjectListTest {

    @Test
    public void aFolderMadeComesBackInTheList() throws Exception {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        String uid = String.valueOf(System.nanoTime());
        account.setUid(uid);
        account.setPuid(uid);
        AccountManager.getInstance().account = account;
        DatabaseManager.instance2 = null; // each test has its own application
        SubjectResourceDao.instance = null;
        DbConfig.initDatabases(RuntimeEnvironment.getApplication());

        String name = "Shelf " + uid;
        Intent create = new Intent(RuntimeEnvironment.getApplication(), SubjectFolderCreatorActivity.class).putExtra("folderId", -1L);
        Activity creator = Robolectric.buildActivity(SubjectFolderCreatorActivity.class, create).setup().get();
        ((EditText) creator.findViewById(R.id.et_name)).setText(name);
        creator.findViewById(R.id.btnRight).performClick();
        for (int i = 0; i < 400 && !creator.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        SubjectResourceDao.getInstance(RuntimeEnvironment.getApplication()).deleteByUser(uid); // only the server has it now

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ResSubjectActivity.class).putExtra("toolBar", 1); // as launch() opens it
        ResSubjectActivity list = Robolectric.buildActivity(ResSubjectActivity.class, open).setup().get();
        ResSubjectFragment fragment = (ResSubjectFragment) list.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        boolean shown = false;
        for (int i = 0; i < 400 && !shown; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (Resource r : fragment.resourceList) {
                shown |= "100000017".equals(r.getCataid()) && name.equals(ResourceHelper.getFolderInfo(r).getFolderName());
            }
        }
        assertTrue(shown);
    }
}
