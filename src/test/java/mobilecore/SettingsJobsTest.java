/*
 * Tests the settings screens against the backend at backend.local, and holds the await, get and
 * backend helpers that other job tests import. Before each test, signIn installs a fresh account
 * whose uid is 61000000 plus a random 0 to 99999, with fid "1000". The tests cover the posts'
 * visible range, the privacy switches, the version check, and navigation from Me to the settings
 * list. The server-side tests read back what the screen saved through backend, keyed by the uid of
 * the current run.
 */
package mobilecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.document.Global;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.AppSettingActivity;
import com.elnoren.mobile.main.branch.SetNoteLimitActivity;
import com.elnoren.mobile.main.ui.PersonalPrivacySetActivity;
import com.elnoren.mobile.main.ui.UpdateVersionDialog;
import com.elnoren.mobile.settings.AboutSuperlibActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.MineViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import study.FollowTest;

/** The settings screens of mobile-core against the backend stand-in (stubs/server/MobileCore). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Set anew before every test and used to read this account's state back from the backend.
     */
    private String uid;

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app); // the application does this at start
        AccountManager.createInstance(app, null);
        Account account = new Account();
        uid = String.valueOf(61000000 + (int) (Math.random() * 100000));
        account.setUid(uid);
        account.setPuid(uid);
        account.setFid("1000");
        AccountManager.getInstance().account = account;
    }

    /**
     * Waits through FollowTest.await, then checks the condition once more, so a wait that ends
     * without it fails with "timed out" instead of returning quietly.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Reads the whole response body of any URL as UTF-8; try-with-resources closes the stream.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Sends a path and query to the backend host and returns the reply. Callers use it both to set
     * up server state and to read it back.
     */
    static String backend(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("http://backend.local/" + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theChosenVisibleRangeOfPostsIsSavedOnTheServerAndHandedBack() throws Exception {
        // A defaultLimit of 0 is given as the range in force.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetNoteLimitActivity.class).putExtra("defaultLimit", 0);
        SetNoteLimitActivity screen = Robolectric.buildActivity(SetNoteLimitActivity.class, intent).setup().get();
        assertFalse(screen.rightButton.isEnabled()); // the range in force can't be confirmed again
        LinearLayout rows = screen.findViewById(R.id.llItemContainer);
        assertEquals(3, rows.getChildCount());
        // Of the three rows, the middle one is chosen, which enables the confirm button.
        rows.getChildAt(1).performClick();
        assertTrue(screen.rightButton.isEnabled());
        screen.rightButton.performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The chosen row hands back 183, and the server holds the same value for this uid,
        // returned as text.
        assertEquals(183, shadowOf(screen).getResultIntent().getIntExtra("setLimitTime", 0));
        assertEquals("183", backend("timeLimit?puid=" + uid));
    }

    @Test
    public void privacySwitchesShowTheUsersRightsAndAToggleFlipsItOnTheServer() throws Exception {
        PersonalPrivacySetActivity screen = Robolectric.buildActivity(PersonalPrivacySetActivity.class).setup().get();
        LinearLayout rows = screen.findViewById(R.id.llItemContain);
        // The privacy rows load asynchronously, so the test waits for both before reading them.
        await(() -> rows.getChildCount() == 2);
        assertEquals("Others can find me by my phone number", ((TextView) rows.getChildAt(0).findViewById(R.id.tvLabel)).getText().toString());
        CompoundButton phone = rows.getChildAt(0).findViewById(R.id.cbSet);
        assertTrue(phone.isChecked());

        // Unchecking the switch sends the change, and the wait view hides when that request is
        // done.
        phone.setChecked(false);
        await(() -> screen.waitView.getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedCustomToast("Turned off", R.id.cx_widget_toast_text_view));
        // a new visit reads the right as the server now holds it
        PersonalPrivacySetActivity again = Robolectric.buildActivity(PersonalPrivacySetActivity.class).setup().get();
        LinearLayout rows2 = again.findViewById(R.id.llItemContain);
        await(() -> rows2.getChildCount() == 2);
        assertFalse(((CompoundButton) rows2.getChildAt(0).findViewById(R.id.cbSet)).isChecked());
        // The second right is still checked, so only the toggled right changed.
        assertTrue(((CompoundButton) rows2.getChildAt(1).findViewById(R.id.cbSet)).isChecked());
    }

    @Test
    public void theVersionCheckOffersANewerReleaseOnlyAndSaysWhenThereIsNone() throws Exception {
        // Called with no version, after which the check reports that no release is published.
        backend("appRelease");
        AboutSuperlibActivity about = Robolectric.buildActivity(AboutSuperlibActivity.class).setup().get();
        assertEquals("6.2.7", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        View upgrade = about.findViewById(R.id.rlUpgrade);

        // Global.verName is cleared before every click, so each check starts from the same value
        // of this shared static.
        Global.verName = "";
        upgrade.performClick();
        await(() -> ShadowToast.showedCustomToast("No release of this app is published", R.id.cx_widget_toast_text_view));

        // A release equal to the installed 6.2.7 gets the newest-version toast, and the red tag
        // stays hidden.
        backend("appRelease?version=6.2.7&message=fixes");
        Global.verName = "";
        upgrade.performClick();
        await(() -> ShadowToast.showedCustomToast("You have the newest version", R.id.cx_widget_toast_text_view));
        assertEquals(View.GONE, about.findViewById(R.id.ivRedTag).getVisibility());

        // The higher release 6.3.0 opens the update dialog, shows the new version and red tag, and
        // stores the download URL in Global.downloadUrl.
        backend("appRelease?version=6.3.0&message=New%20notes&downloadurl=https://apps.app.example/study-6.3.0.apk");
        Global.verName = "";
        upgrade.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("6.3.0", ((TextView) about.findViewById(R.id.tvNewVersion)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.ivRedTag).getVisibility());
        assertNotNull(Global.downloadUrl);
        assertEquals("https://apps.app.example/study-6.3.0.apk", Global.downloadUrl);
    }

    @Test
    public void meSettingsOpensTheSettingsListWhoseRowsStartTheirScreens() {
        // A plain Activity hosts openSettings, which must start AppSettingActivity.
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        new MineViewModel(RuntimeEnvironment.getApplication()).openSettings(me);
        Intent started = shadowOf(me).getNextStartedActivity();
        assertEquals(AppSettingActivity.class.getName(), started.getComponent().getClassName());
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class, started).setup().get();

        settings.findViewById(R.id.item_note_limit).performClick();
        Intent range = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetNoteLimitActivity.class.getName(), range.getComponent().getClassName());
        // The default of -1 would show up if the extra were missing, so 0 proves the range is
        // passed explicitly.
        assertEquals(0, range.getIntExtra("defaultLimit", -1));
        // the range saved there is the one in force the next time
        shadowOf(settings).receiveResult(range, Activity.RESULT_OK, new Intent().putExtra("setLimitTime", 183));
        settings.findViewById(R.id.item_note_limit).performClick();
        // The 183 received back becomes the defaultLimit of the next visit.
        assertEquals(183, shadowOf(settings).getNextStartedActivity().getIntExtra("defaultLimit", -1));

        settings.findViewById(R.id.item_privacy).performClick();
        assertEquals(PersonalPrivacySetActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
