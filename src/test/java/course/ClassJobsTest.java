package course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.ui.CourseQrCodeActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import app.database.DatabaseManager;
import app.resource.db.CourseResourceTable;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A course's classes as its teacher makes them and its students join them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {

    private AccountManager manager;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        DatabaseManager.DEFAULT_VERSION = 243;
        DatabaseManager.instance2 = null;
        DatabaseManager.getInstance2(app).init("elnoren.db", new Class[]{CourseResourceTable.class});
        AccountManager.instance = null;
        manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
    }

    void signIn(String name) throws InterruptedException {
        if (!manager.isGuest()) manager.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        CourseJobsTest.await(() -> !manager.isGuest() && name.equals(manager.getAccount().getUname()));
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** names a class on the class page; the page it opens next, or null where it stays (with a toast) */
    static Intent createClass(String courseId, String name) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateClassActivity.class);
        intent.putExtra("courseid", courseId);
        ShadowToast.reset();
        Activity page = Robolectric.buildActivity(CreateClassActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.et_class_name)).setText(name);
        page.findViewById(R.id.btnRight).performClick();
        CourseJobsTest.await(() -> page.isFinishing() || ShadowToast.getLatestToast() != null);
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void aClassMadeByTheTeacherIsJoinedByItsInviteCode() throws Exception {
        signIn("kim");
        String courseId = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        Intent qrPage = createClass(courseId, "Morning");
        assertEquals(CourseQrCodeActivity.class.getName(), qrPage.getComponent().getClassName());
        assertEquals(CourseQrCodeActivity.FROM_CREATE_CLASS, qrPage.getIntExtra("from", 0));
        CourseQrCode code = qrPage.getParcelableExtra("ClassQRCode");
        assertEquals(code.getClazzid(), qrPage.getStringExtra("clazzid"));
        // a second class of the same name: refused, the page stays and says why
        assertEquals(null, createClass(courseId, "Morning"));
        assertEquals("The course has a class of that name", CourseJobsTest.toastText());

        signIn("lee");
        ShadowToast.reset();
        Activity codePage = Robolectric.buildActivity(InvitationCodeActivity.class).setup().get();
        EditText input = codePage.findViewById(R.id.etInvitationCode);
        input.setText("99999999");
        codePage.findViewById(R.id.btnValidInviteCode).performClick();
        CourseJobsTest.await(() -> CourseJobsTest.toastText() != null);
        assertEquals("No class has this invite code", CourseJobsTest.toastText());
        assertFalse(get("http://mobilelearn.example/apis/course/backClazzData").contains("stu_"));

        input.setText(code.getInvitecode());
        codePage.findViewById(R.id.btnValidInviteCode).performClick();
        CourseJobsTest.await(codePage::isFinishing);
        assertEquals(WebAppViewerActivity.class.getName(), shadowOf(codePage).getNextStartedActivity().getComponent().getClassName());
        // the student's course list holds the class (with its course) now
        assertTrue(get("http://mobilelearn.example/apis/course/backClazzData").contains("\"key\":\"stu_" + code.getClazzid() + "\""));
    }
}
