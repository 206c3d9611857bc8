/*
 * The tests run SignInfoActivity against a sign-in backend. backend() creates sign-ins and lists
 * who has signed. scan() opens the screen, checks that it started the scanner for a result, and
 * returns a ScanResult to it as RESULT_OK. Before each test a fresh account with a random puid is
 * set, and the list check uses that puid to find this run's student.
 */
package notifyoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.android.scan.ScanResult;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.sign.ui.SignInfoActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import study.FollowTest;

/** Signing in to a class by scanning the teacher's QR code (SignInfoActivity against the sign-in server). */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    /**
     * Set before each test and looked for in the backend's sign-in list.
     */
    private String puid;

    static String backend(String pathAndQuery) throws Exception {
        // Reads the whole response as UTF-8 and closes the stream. Any I/O error propagates and
        // fails the test.
        try (InputStream in = new URL("http://backend.local/" + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
        // The await that FollowTest provides can return with the condition still false, so the
        // condition is checked again here.
        assertTrue("timed out", done.getAsBoolean());
    }

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        // Math.random() is in [0, 1), so the suffix is 0 to 99,999 and puid is 65,000,000 to
        // 65,099,999. For example, 0.5 gives 65050000.
        puid = String.valueOf(65000000 + (int) (Math.random() * 100000));
        account.setUid(puid);
        account.setPuid(puid);
        account.setName("Ann Lee");
        account.setFid("1000");
        // The account is set directly on the manager; no sign-in request is made.
        AccountManager.getInstance().account = account;
    }

    /** Opens the sign-in screen (it starts the scanner) and hands it the scanned code. */
    private SignInfoActivity scan(String code) {
        SignInfoActivity screen = Robolectric.buildActivity(SignInfoActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        // The scanner must have been started for a result; otherwise there is no such record to
        // read.
        Intent scanner = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.elnoren.android.scan.ScannerActivity", scanner.getComponent().getClassName());
        shadow.receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new ScanResult(code, false)));
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aScannedCodeSignsTheStudentInAndShowsTheClass() throws Exception {
        // The text create returns is the code a scanner would read.
        String code = backend("sign/create?courseName=Physics&className=Class%202&teacher=Mr%20Wu&minutes=10");
        SignInfoActivity screen = scan(code);
        await(() -> screen.findViewById(R.id.sign_success).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.sign_false).getVisibility());
        assertEquals("Physics", text(screen, R.id.sign_course));
        assertEquals("Mr Wu", text(screen, R.id.sign_tea));
        // Pulls the signId digits out of the code. With no match, replaceAll returns the whole
        // code and the list check below fails.
        String signId = code.replaceAll(".*\"signId\":\"(\\d+)\".*", "$1");
        assertTrue(backend("sign/list?signId=" + signId).contains("\"userId\":\"" + puid + "\""));

        // The same code a second time is refused with the server's message, and the retry button shows.
        SignInfoActivity again = scan(code);
        await(() -> again.findViewById(R.id.sign_false).getVisibility() == View.VISIBLE);
        assertEquals("Already signed in", text(again, R.id.tv_message));
        assertEquals(View.VISIBLE, again.findViewById(R.id.bt_again).getVisibility());
    }

    @Test
    public void aCodeOfNoSignInOrOfAnotherTimeFails() throws Exception {
        // A code with signId 1 and the current time; the screen must show the message for error
        // 308.
        SignInfoActivity unknown = scan("{\"signId\":\"1\",\"time\":\"" + System.currentTimeMillis() + "\"}");
        await(() -> unknown.findViewById(R.id.sign_false).getVisibility() == View.VISIBLE);
        assertEquals(unknown.getErrorMessage(308), text(unknown, R.id.tv_message));

        String code = backend("sign/create?courseName=Maths&className=Class%201&teacher=Ms%20Li&minutes=10");
        // The time is set to 1000 ms after the epoch, far older than the sign-in's ten minutes,
        // and error 307's message is expected.
        String stale = code.replaceAll("\"time\":\"\\d+\"", "\"time\":\"1000\"");
        SignInfoActivity expired = scan(stale);
        await(() -> expired.findViewById(R.id.sign_false).getVisibility() == View.VISIBLE);
        assertEquals(expired.getErrorMessage(307), text(expired, R.id.tv_message));
    }
}
