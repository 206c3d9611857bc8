/*
 * Decodes a book's bar code from a bundled PNG, then hands the decoded result to the group list as
 * an activity result and checks that the list starts the certification screen. Robolectric's
 * native graphics mode lets BitmapFactory decode the picture's real pixels, so the scanner has
 * something to read.
 */
package libs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.elnoren.android.scan.ScanHelper;
import com.elnoren.android.scan.ScanResult;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.account.StudyCertificationActivity;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Scan: a book's ISBN bar code read from a picture goes to the book look-up, which first asks for the unit's library sign-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IsbnScanJobTest {

    @Test
    public void anIsbnBarCodeAsksForTheLibrarySignIn() throws Exception {
        // The lifecycle manager and account manager are set up before any screen is built. An
        // account is then placed directly on the manager instead of going through a login, with
        // only its uid, puid, name and fid set.
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        account.setUid("54900001");
        account.setPuid("54900001");
        account.setName("libs-isbn");
        account.setFid("1000");
        AccountManager.getInstance().account = account;
        ScanResult read = ScanHelper.scanBitmap(BitmapFactory.decodeStream(getClass().getResourceAsStream("/libs/isbn-barcode.png")));
        assertEquals("9787040396638", read.scans[0].content);

        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        // The scan is fed back through onActivityResult with request code 991 and RESULT_OK, the
        // way a finished scanner screen would return it. The list's next started activity is the
        // one checked.
        list.onActivityResult(991, Activity.RESULT_OK, new Intent().putExtra(ScanHelper.EXTRA_SCAN_RESULT, read));
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(StudyCertificationActivity.class.getName(), opened.getComponent().getClassName());
    }
}
