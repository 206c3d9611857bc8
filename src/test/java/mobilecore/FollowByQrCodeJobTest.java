/*
 * Runs one Robolectric test, in native graphics mode so that a QR bitmap can be drawn and decoded.
 * quin signs in through the login screen; her invite address is fetched, drawn as a QR code and
 * read back into a ScanResult. rex then signs in on the same manager, and the result is handed to
 * the group list as if returned by its scanner. The started intents are followed to the follow
 * page, which must close and open quin's profile, and rex's following screen must then show quin.
 */
package mobilecore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.android.scan.ScanHelper;
import com.elnoren.android.scan.ScanResult;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.resource.ui.AttentionByScanCodeActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.contacts.ui.MyFollowToFollowMeActivity;
import com.elnoren.study.mine.PersonalInfoActivity;
import com.gartetor.util.HttpUtil2;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.function.BooleanSupplier;
import study.FollowTest;

/** A person's invite QR code, scanned from the group list's Scan, follows that person and opens her profile; the follower's Following lists her. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FollowByQrCodeJobTest {

    /**
     * After FollowTest.await returns, checks the condition once more and fails with "timed out" if
     * it still doesn't hold.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Fills the login screen's fields, using "pw-" plus the name as password, and waits until the
     * current account's uname equals name before returning its puid.
     */
    static String signIn(AccountManager manager, String name) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("pw-" + name);
        login.findViewById(R.id.btn_login).performClick();
        await(() -> name.equals(manager.getAccount().getUname()));
        return manager.getAccount().getPuid();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals text exactly; views of
     * other kinds give false.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void scanningAPersonsInviteQrCodeFollowsHer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        // quin's puid is kept to compare with the uid extra of the profile that opens later.
        String quin = signIn(manager, "quin");
        // the address her QR code dialog draws (QrcodeDialogFragment.showQrcode), drawn and read back as the scanner's album does
        String address = JsonParser.parseString(HttpUtil2.post("https://api.example/apis/user/getInviteCode",
                Collections.singletonMap("puid", quin))).getAsJsonObject().getAsJsonObject("data").get("inviteCodeUrl").getAsString();
        // Builds a 400-pixel QR bitmap of the address and decodes it with scanBitmap, as the
        // scanner's album reading does.
        ScanResult read = ScanHelper.scanBitmap(ScanHelper.newQrCodeBuilder(app).setContent(address).setSize(400).build().generate());

        // Replaces quin as the current account, so the follow is made by rex.
        signIn(manager, "rex");
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        // Called directly with RESULT_OK and the decoded result under EXTRA_SCAN_RESULT, standing
        // in for the scanner screen.
        list.onActivityResult(991, Activity.RESULT_OK, new Intent().putExtra(ScanHelper.EXTRA_SCAN_RESULT, read));
        Intent follow = shadowOf(list).getNextStartedActivity();
        assertEquals(AttentionByScanCodeActivity.class.getName(), follow.getComponent().getClassName());
        AttentionByScanCodeActivity page = Robolectric.buildActivity(AttentionByScanCodeActivity.class, follow).setup().get();
        // The follow page closes on its own once the follow is done.
        await(page::isFinishing);
        Intent profile = shadowOf(page).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile must open on quin, identified by her puid.
        assertEquals(quin, profile.getStringExtra("uid"));

        Intent following = new Intent(app, MyFollowToFollowMeActivity.class).putExtra("isCurrentUser", true)
                .putExtra("user", manager.getAccount()).putExtra("displayChild", 0);
        View mine = Robolectric.buildActivity(MyFollowToFollowMeActivity.class, following).setup().get().getWindow().getDecorView();
        // The names load asynchronously, so the decor view is searched until quin's name appears.
        await(() -> shows(mine, "quin"));
    }
}
