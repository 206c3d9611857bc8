/*
 * Covers profile edits under Robolectric. signIn runs before every test and puts an account named
 * Ann Lee, sex 1, with a random uid in place; editor then opens each editor screen with that
 * account in its arguments, the way the profile screen does. Saves are checked both in
 * AccountManager's account and in what the backend reports for the uid. Further tests cover a
 * phone account signed up by SMS code, listing, reordering, leaving and restoring units, and
 * uploading an avatar picture.
 */
package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static mobilecore.SettingsJobsTest.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.PersonNameEditActivity;
import com.elnoren.mobile.login.personalInfo.PersonDescriptionEditActivity;
import com.elnoren.mobile.login.personalInfo.PersonSexEditActivity;
import com.elnoren.mobile.login.ui.DelUnitsActivity;
import com.elnoren.mobile.login.ui.UnitListActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.account.EmptyAccountListener;
import com.elnoren.study.account.LoginStateListener;
import com.elnoren.study.mine.MyInfoEditActivity;

import androidx.recyclerview.widget.RecyclerView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Editing one's name and sex, the way the profile screen opens the editors, against MobileCore's updateUserInfo. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoJobsTest {

    /**
     * The account built before each test; editor hands it to the screens, and the assertions read
     * its uid.
     */
    private Account account;

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        account = new Account();
        // Math.random()*100000 cast to int gives 0 to 99999, so uids run from 63000000 to 63099999
        // and profiles left by other runs are unlikely to collide.
        String uid = String.valueOf(63000000 + (int) (Math.random() * 100000));
        account.setUid(uid);
        account.setPuid(uid);
        account.setName("Ann Lee");
        // Sex 1 is what the sex editor shows as male, as that test's first check expects.
        account.setSex(1);
        AccountManager.getInstance().account = account;
    }

    /**
     * Builds the intent the profile screen would send: the account as a Parcelable named userInfo
     * inside a Bundle stored under args.
     */
    private Intent editor(Class<?> screen) {
        Bundle args = new Bundle();
        args.putParcelable("userInfo", account);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("args", args);
    }

    @Test
    public void aNewNameIsSavedOnTheServerAndInTheAccountAndABlankOneIsRefused() throws Exception {
        PersonNameEditActivity screen = Robolectric.buildActivity(PersonNameEditActivity.class,
                editor(PersonNameEditActivity.class)).setup().get();
        EditText name = screen.findViewById(R.id.editName);
        assertEquals("Ann Lee", name.getText().toString());

        // A name of spaces only counts as blank: a toast appears and the screen stays open.
        name.setText("   ");
        ((CToolbar) screen.findViewById(R.id.topBar)).getRightAction().performClick();
        await(() -> ShadowToast.showedCustomToast("The name can not be empty", R.id.cx_widget_toast_text_view));
        assertFalse(screen.isFinishing());

        // Leading and trailing spaces are trimmed before saving, so "  Ann Li " is stored as "Ann
        // Li".
        name.setText("  Ann Li ");
        ((CToolbar) screen.findViewById(R.id.topBar)).getRightAction().performClick();
        await(screen::isFinishing);
        assertEquals("Ann Li", AccountManager.getInstance().getAccount().getName());
        // The backend's profile for the uid must hold the new name as well.
        assertTrue(backend("profile?uid=" + account.getUid()).contains("\"name\":\"Ann Li\""));
    }

    @Test
    public void aPhoneSignedUpByCodeBelongsToNoUnitAndItsNameCardOpensTheNameEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new manager with the app login flow replaces the one from signIn, so this test signs
        // up through an SMS code.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        LoginActivity owner = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // (int)(Math.random()*89999999) gives 0 to 89999998, so the number is 137 followed by
        // 10000000 to 99999998.
        String phone = "137" + (10000000 + (int) (Math.random() * 89999999));
        // The listener ignores every outcome; the test instead waits until the backend holds an
        // SMS for the number.
        manager.checkLoginState(owner, phone, "86", null, new LoginStateListener() {
            public void onCancel() {
            }

            public void onError(String error) {
            }

            public void onSuccess(String message) {
            }
        });
        await(() -> backendOrNull("sms?to=" + phone) != null);
        // The SMS record is JSON with the code under the key code.
        String code = com.google.gson.JsonParser.parseString(backend("sms?to=" + phone)).getAsJsonObject().get("code").getAsString();
        manager.loginWithMobile(owner, phone, "86", code, new EmptyAccountListener());
        await(() -> !manager.isGuest());
        // An account signed up by phone code belongs to no unit, which shows as fid "0".
        assertEquals("0", manager.getAccount().getFid());

        MyInfoEditActivity profile = Robolectric.buildActivity(MyInfoEditActivity.class).setup().get();
        profile.findViewById(R.id.cv_name).performClick();
        Intent opened = shadowOf(profile).getNextStartedActivity();
        assertEquals(PersonNameEditActivity.class.getName(), opened.getComponent().getClassName());
        PersonNameEditActivity editor = Robolectric.buildActivity(PersonNameEditActivity.class, opened).setup().get();
        // With no name set, the name editor opens showing the phone number.
        assertEquals(phone, ((EditText) editor.findViewById(R.id.editName)).getText().toString());
    }

    @Test
    public void theSexPickedIsSavedAndAnUnchangedChoiceSendsNothing() throws Exception {
        PersonSexEditActivity same = Robolectric.buildActivity(PersonSexEditActivity.class,
                editor(PersonSexEditActivity.class)).setup().get();
        assertEquals(View.VISIBLE, same.findViewById(R.id.tvMaleCheck).getVisibility());
        // An unchanged choice finishes the screen at once and sends nothing, so the backend lookup
        // for the uid fails and backendOrNull returns null.
        same.toolbar.getRightAction().performClick();
        assertTrue(same.isFinishing());
        assertEquals(null, backendOrNull("profile?uid=" + account.getUid()));

        PersonSexEditActivity screen = Robolectric.buildActivity(PersonSexEditActivity.class,
                editor(PersonSexEditActivity.class)).setup().get();
        // Picking female swaps the two checks, and saving stores sex 0.
        screen.findViewById(R.id.rlFemale).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvFemaleCheck).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvMaleCheck).getVisibility());
        screen.toolbar.getRightAction().performClick();
        await(screen::isFinishing);
        assertEquals(0, AccountManager.getInstance().getAccount().getSex());
        assertTrue(backend("profile?uid=" + account.getUid()).contains("\"sex\":\"0\""));
    }

    @Test
    public void aboutMeIsSavedAsTheAccountsDeptWhichTheProfilePagesShow() throws Exception {
        // The description editor reads from and writes to the account's dept field.
        account.setDept("I teach maths.");
        PersonDescriptionEditActivity screen = Robolectric.buildActivity(PersonDescriptionEditActivity.class,
                editor(PersonDescriptionEditActivity.class)).setup().get();
        assertEquals("I teach maths.", screen.descriptionEdit.getText().toString());
        screen.descriptionEdit.setText("I teach maths and Greek.");
        screen.topBar.getRightAction().performClick();
        await(screen::isFinishing);
        assertEquals("I teach maths and Greek.", AccountManager.getInstance().getAccount().getDept());
        assertTrue(backend("profile?uid=" + account.getUid()).contains("\"dept\":\"I teach maths and Greek.\""));
    }

    @Test
    public void theAccountsUnitsAreListedAndALeftUnitCanBeBroughtBack() throws Exception {
        String puid = account.getPuid();
        // Two units for this puid; the second, City Library, is the one moved to first below.
        backend("unit?puid=" + puid + "&fid=3001&unitname=North%20College&uname=ann01");
        backend("unit?puid=" + puid + "&fid=3002&unitname=City%20Library&uname=ann02");
        UnitListActivity units = Robolectric.buildActivity(UnitListActivity.class).setup().get();
        RecyclerView list = units.findViewById(R.id.rvUnit);
        await(() -> list.getAdapter().getItemCount() == 2);

        // the second unit's long-press menu (on the row inside its swipe layout): Make default puts it first
        android.view.ViewGroup row = (android.view.ViewGroup) list.findViewHolderForAdapterPosition(1).itemView;
        ((android.view.ViewGroup) row.getChildAt(1)).getChildAt(0).performLongClick();
        // The menu is the latest popup window; its content is the ListView itself or a group whose
        // first child is that ListView.
        android.view.View menu = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.ListView items = menu instanceof android.widget.ListView ? (android.widget.ListView) menu
                : (android.widget.ListView) ((android.view.ViewGroup) menu).getChildAt(0);
        assertEquals("Make default", items.getAdapter().getItem(0).toString());
        // Position 0, with no view, chooses Make default.
        items.performItemClick(null, 0, 0);
        // Polls the server's unit list until City Library comes before North College; a request
        // error counts as not yet.
        await(() -> {
            try {
                String order = SettingsJobsTest.get("https://auth.example/apis/user/getUnitAccounts?puid=" + puid);
                return order.indexOf("City Library") < order.indexOf("North College");
            } catch (Exception e) {
                return false;
            }
        });

        // leaving a unit (the list menu's delete) is the same request the test sends here
        SettingsJobsTest.get("https://auth.example/apis/user/deleteUnit?puid=" + puid + "&fid=3002&uname=ann02");
        DelUnitsActivity left = Robolectric.buildActivity(DelUnitsActivity.class).setup().get();
        // After leaving, only City Library is listed as left; recovering it empties that list, and
        // the unit list then shows two units again.
        await(() -> left.units.size() == 1);
        assertEquals("City Library", left.units.get(0).getUnitname());
        left.recoverUnitRequest(left.units.get(0));
        await(left.units::isEmpty);

        UnitListActivity again = Robolectric.buildActivity(UnitListActivity.class).setup().get();
        RecyclerView list2 = again.findViewById(R.id.rvUnit);
        await(() -> list2.getAdapter().getItemCount() == 2);
    }

    /**
     * Gives the backend's answer, or null when the request throws, so a missing record can be
     * checked without a try block.
     */
    private static String backendOrNull(String pathAndQuery) {
        try {
            return backend(pathAndQuery);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void thePictureChosenForTheAvatarIsUploadedAndItsAddressKept() throws Exception {
        // A seven-byte file under the app's files directory is all the upload is given.
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
        java.nio.file.Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        androidx.lifecycle.LiveData<app.net2.Resource2<com.gartetor.loader.Result<String>>> upload =
                new com.elnoren.study.mine.PersonalInfoEditViewModel(RuntimeEnvironment.getApplication()).uploadFromUri(android.net.Uri.fromFile(picture));
        Object[] done = new Object[1];
        // Only the first emission that is no longer loading is kept; its data is the upload's
        // Result.
        upload.observeForever(r -> {
            if (!r.isLoading()) done[0] = r.data;
        });
        await(() -> done[0] != null);
        @SuppressWarnings("unchecked")
        com.gartetor.loader.Result<String> answer = (com.gartetor.loader.Result<String>) done[0];
        // The test expects status 1, and a photo address for this uid as the data.
        assertEquals(1, answer.getStatus());
        assertTrue(answer.getData(), answer.getData().startsWith("https://study.example/apis/user/photo?uid=" + account.getUid()));
    }
}
