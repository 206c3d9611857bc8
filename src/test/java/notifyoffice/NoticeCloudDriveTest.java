package notifyoffice;

import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.ui.CloudFileListActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;

import note.NotePictureJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The notice editor's Cloud drive opens the cloud disk picker; left with nothing picked (its OK refuses, then Back),
 * nothing reaches the notice's page (no zss_editor.insertAnnex).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotePictureJobTest.ScriptLog.class)
public class NoticeCloudDriveTest {

    @Test
    public void theCloudPickerLeftWithNothingPickedPutsNothingInThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        signIn(AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null), "notify-cloud");
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        list.findViewById(R.id.btnRight).performClick(); // New
        CreateNoticeEditorActivity editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
        WebView web = editor.editorFragment.webView;
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        editor.findViewById(R.id.rl_operation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(found, "Cloud drive", View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        while (!(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
        AdapterView<?> tools = (AdapterView<?>) item.getParent();
        tools.performItemClick(item, tools.getPositionForView(item), 0);
        Intent opened = shadowOf(editor).getNextStartedActivity();
        assertEquals(CloudFileListActivity.class.getName(), opened.getComponent().getClassName());

        CloudFileListActivity picker = Robolectric.buildActivity(CloudFileListActivity.class, opened).setup().get();
        CloudFragment disk = picker.hubFragment.cloudFragment;
        disk.toolbar.getRightAction2().performClick(); // OK, nothing ticked
        assertFalse(picker.isFinishing());
        disk.toolbar.getLeftAction().performClick(); // Back
        assertTrue(picker.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        String scripts = String.join("\n", ((NotePictureJobTest.ScriptLog) shadowOf(web)).scripts);
        assertFalse(scripts, scripts.contains("insertAnnex"));
    }
}
