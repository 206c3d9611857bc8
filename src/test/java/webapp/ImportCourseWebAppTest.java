/*
 * Signs in through the login screen, then opens the courses screen as the Me tab would. It taps
 * Import course in the + menu and checks that the web viewer loads the import page and closes on
 * its Back. A database holding the course resource table is set up first, at a fixed version,
 * before any screen opens. The recursive list helper finds the course list fragment however deep
 * it sits among child fragments.
 */
package webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.MyCourseActivity;
import com.elnoren.mobile.course.ui.MyCourseFragment;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import app.database.DatabaseManager;
import app.resource.db.CourseResourceTable;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Me, Courses, the + menu's Import course: the import page opens in the web viewer; its Back leaves it for the courses. */
@RunWith(RobolectricTestRunner.class)
public class ImportCourseWebAppTest {

    /** the course list fragment of the page, inside its hub */
    private static MyCourseFragment list(List<Fragment> fragments) {
        // Searches depth-first, checking each fragment before its children; the first match is
        // returned, and null means none was found.
        for (Fragment f : fragments) {
            if (f instanceof MyCourseFragment) return (MyCourseFragment) f;
            MyCourseFragment inner = list(f.getChildFragmentManager().getFragments());
            if (inner != null) return inner;
        }
        return null;
    }

    @Test
    public void importCourseOpensTheImportPageInTheViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        DatabaseManager.DEFAULT_VERSION = 243; // as the application opens its database
        // Clearing instance2 makes getInstance2 build the database anew for this test.
        DatabaseManager.instance2 = null;
        DatabaseManager.getInstance2(app).init("elnoren.db", new Class[]{CourseResourceTable.class});
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("webapp-importer");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Polls for up to sixty seconds of wall time, advancing the main looper 50 ms each round,
        // until the sign-in ends guest mode.
        for (long end = System.nanoTime() + 60_000_000_000L; manager.isGuest() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertFalse(manager.isGuest());

        // as the Me tab's Courses opens it (CourseLauncher)
        Intent intent = new Intent(app, MyCourseActivity.class).putExtra("toolBar", 1).putExtra("mode", 26928);
        MyCourseActivity courses = Robolectric.buildActivity(MyCourseActivity.class, intent).setup().get();
        // One second of looper time lets the hub add its fragments before the list is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MyCourseFragment page = list(courses.getSupportFragmentManager().getFragments());
        assertNotNull(page);
        page.toolbar.getRightAction().performClick(); // the + menu: New course, Import course
        // The listener is called directly with the row's label; the popup row itself is never
        // clicked.
        page.menuItemClickListener.onMenuItemClick(courses.getString(R.string.import_course)); // its row tapped
        Intent opened = shadowOf(courses).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());

        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, opened).setup().get();
        assertEquals("https://mobilelearn.example/apis/course/importCourse", shadowOf(viewer.fragment.webView).getLastLoadedUrl());
        viewer.fragment.toolbar.getLeftWebAction().performClick(); // Back
        // Back on the import page finishes the viewer rather than stepping back in web history.
        assertTrue(viewer.isFinishing());
    }
}
