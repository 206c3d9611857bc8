package study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.book.ThrottleGate;
import app.contacts.ContactDepartmentDao;
import app.contacts.ContactPersonDao;
import app.contacts.PersonsDeptsDao;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.CreateNewGroupSettingActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.mine.PersonalInfoActivity;
import com.gartetor.task.TaskListener;
import com.gartetor.util.HttpUtil2;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import app.social.bean.PersonInfoHolder;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contacts picker a new group's Add members opens: the unit's contacts are synced from the contacts server
 * (units, departments, people, who is where) and the picker lists the unit; the unit's page lists its people, and
 * no longer lists one whom a second department of the unit took, once synced again; one whose profile was opened
 * between two syncs stays in their department.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsPickerTest {

    @Test
    public void theUnitAndItsPeopleAreListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        // the contacts are per account: the daos and the sync manager of an earlier account go
        ContactManager.resetInstance();
        ContactDepartmentDao.clearInstance();
        PersonsDeptsDao.clearInstance();
        ContactPersonDao.clearInstance();
        String nell = FollowTest.signIn(manager, "study-nell");
        FollowTest.signIn(manager, "study-otto");
        assertTrue(rootPeople(app).contains("|study-nell|"));
        // a second department of the unit takes nell from the root and holds a person: the root's page, synced
        // again, lists its own people and no longer nell
        BuildNewDeptActivity dept = Robolectric.buildActivity(BuildNewDeptActivity.class,
                new Intent(app, BuildNewDeptActivity.class).putExtra("pid", "1000")).setup().get();
        String name = "Tutors-" + System.nanoTime() % 100000; // the name box takes 16 characters
        ((TextView) dept.findViewById(R.id.editName)).setText(name);
        // OK takes no tap within half a second of the last one the app took (ThrottleGate, one clock for all pages);
        // a user types the name first
        ThrottleGate.lastTime = 0;
        dept.findViewById(R.id.btnRight).performClick();
        FollowTest.await(dept::isFinishing);
        Map<String, String> add = new HashMap<>();
        add.put("puid", manager.getAccount().getPuid());
        add.put("type", "unit");
        add.put("unitFid", "1000");
        for (JsonElement d : JsonParser.parseString(HttpUtil2.post("https://contactsyd.example/apis/contacts/depts", add))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("depts")) {
            if (name.equals(d.getAsJsonObject().get("name").getAsString())) add.put("pid", d.getAsJsonObject().get("id").getAsString());
        }
        add.put("users", "[{\"name\":\"Kim\",\"phone\":\"13812345679\"},{\"uid\":\"" + nell + "\"}]");
        String added = HttpUtil2.post("https://contactsyd.example/apis/contacts/addDeptUser", add); // Kim, no account yet
        assertTrue(added, added.contains("\"result\":1"));

        rootPeople(app); // the picker's pages sync the contacts as they open
        FollowTest.await(() -> PersonsDeptsDao.getInstance(app).queryByUidAndUnit(nell, 1000).size() == 1
                && PersonsDeptsDao.getInstance(app).queryByUidAndUnit(nell, 1000).get(0).getDeptid() != 1000);
        String people = rootPeople(app);
        assertTrue(people, people.contains("|study-otto|") && !people.contains("|study-nell|"));
    }

    /** What a profile keeps on the device: the person as the profile loaded them. */
    public static class KeptProfile {
        volatile PersonInfoHolder kept;

        @Subscribe
        public void on(PersonInfoHolder holder) {
            kept = holder;
        }
    }

    @Test
    public void aPersonWhoseProfileWasOpenedStaysInTheirDepartmentAfterTheNextSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        ContactManager.resetInstance();
        ContactDepartmentDao.clearInstance();
        PersonsDeptsDao.clearInstance();
        ContactPersonDao.clearInstance();
        String ria = FollowTest.signIn(manager, "study-ria");
        FollowTest.signIn(manager, "study-sam");
        sync(app);
        assertTrue(rootHolds(app, ria));
        // her profile (as a search row opens it) writes what it loaded over her row on the device; the next sync drops
        // rows with no name pinyin, so the profile must carry it
        KeptProfile profile = new KeptProfile();
        EventBus.getDefault().register(profile);
        Robolectric.buildActivity(PersonalInfoActivity.class, new Intent(app, PersonalInfoActivity.class).putExtra("uid", ria)).setup();
        FollowTest.await(() -> profile.kept != null);
        EventBus.getDefault().unregister(profile);
        sync(app);
        assertTrue(rootHolds(app, ria));
    }

    static void sync(Application app) throws InterruptedException {
        boolean[] started = {false};
        boolean[] done = {false};
        // one runs at a time: a sync the app started just before this one's call refuses it, and this one is asked again after
        for (int tries = 0; !started[0] && tries < 3; tries++) {
            FollowTest.await(() -> !ContactManager.syncing);
            ContactManager.getInstance(app).initUnitAndDeptData(new TaskListener() {
                @Override
                public void onPreExecute() {
                    started[0] = true;
                }

                @Override
                public void onPostExecute(Object result) {
                    done[0] = true;
                }
            }, false);
        }
        FollowTest.await(() -> done[0]);
    }

    /** Whether the unit's root department's page (ContactPersonFragment's query) lists the person. */
    private static boolean rootHolds(Application app, String uid) {
        for (ContactPersonInfo p : ContactPersonDao.getInstance(app).getPersonsByDeptAndCata("1000", 1)) {
            if (uid.equals(p.getUid())) return true;
        }
        return false;
    }

    /** The new group's picker: the unit under Organization, its page, the root department's page with the people. */
    private static String rootPeople(Application app) throws Exception {
        // a sync still running (an earlier page's) would keep the picker's own from starting
        FollowTest.await(() -> !ContactManager.syncing);
        CreateNewGroupSettingActivity.Params params = new CreateNewGroupSettingActivity.Params();
        params.groupName = "Readers";
        Intent settings = new Intent(app, CreateNewGroupSettingActivity.class).putExtra("params", params);
        CreateNewGroupSettingActivity page = Robolectric.buildActivity(CreateNewGroupSettingActivity.class, settings).setup().get();
        page.findViewById(R.id.rlAddMember).performClick();
        Activity picker = open(shadowOf(page).getNextStartedActivity());
        View root = picker.getWindow().getDecorView();
        FollowTest.await(() -> texts(root).contains("|Study Unit|"));
        assertTrue(texts(root), texts(root).contains("|Study Unit|"));

        tap(FollowTest.withText(root, "Study Unit"));
        Activity unit = open(shadowOf(picker).getNextStartedActivity());
        FollowTest.await(() -> texts(unit.getWindow().getDecorView()).contains("|Study Unit|"));
        tap(FollowTest.withText(unit.getWindow().getDecorView(), "Study Unit"));
        Activity people = open(shadowOf(unit).getNextStartedActivity());
        View list = people.getWindow().getDecorView();
        FollowTest.await(() -> texts(list).contains("|study-otto|")); // the unit holds the accounts of earlier tests too
        return texts(list);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void someoneFoundBySearchingEveryoneIsAddedToTheNewGroupAndInvited() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        ContactManager.resetInstance();
        ContactDepartmentDao.clearInstance();
        PersonsDeptsDao.clearInstance();
        ContactPersonDao.clearInstance();
        FollowTest.signIn(manager, "study-quill");
        FollowTest.signIn(manager, "study-pia");

        CreateNewGroupSettingActivity.Params params = new CreateNewGroupSettingActivity.Params();
        params.groupName = "Readers";
        Intent settings = new Intent(app, CreateNewGroupSettingActivity.class).putExtra("params", params);
        CreateNewGroupSettingActivity page = Robolectric.buildActivity(CreateNewGroupSettingActivity.class, settings).setup().get();
        page.findViewById(R.id.rlAddMember).performClick();
        Intent toPicker = shadowOf(page).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<? extends Activity> pickerPage = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(toPicker.getComponent().getClassName()), toPicker).setup();
        Activity picker = pickerPage.get();
        FollowTest.await(() -> texts(picker.getWindow().getDecorView()).contains("|Search|"));
        tap(FollowTest.withText(picker.getWindow().getDecorView(), "Search"));
        Intent toSearch = shadowOf(picker).getNextStartedActivity();
        pickerPage.pause().stop();
        Activity search = open(toSearch);
        ((TextView) search.findViewById(R.id.et_keyword)).setText("quill");
        FollowTest.await(() -> FollowTest.withText(search.getWindow().getDecorView(), "study-quill") != null); // its row laid out
        tap(FollowTest.withText(search.getWindow().getDecorView(), "study-quill"));
        tap(FollowTest.withText(search.getWindow().getDecorView(), "Done(1)"));
        assertTrue(search.isFinishing());

        // each page hands its choice back as a device does, a copy made through a parcel
        pickerPage.restart();
        shadowOf(picker).receiveResult(toSearch, shadowOf(search).getResultCode(), parceled(shadowOf(search).getResultIntent()));
        pickerPage.resume();
        tap(FollowTest.withText(picker.getWindow().getDecorView(), "OK"));
        assertTrue(picker.isFinishing());
        shadowOf(page).receiveResult(toPicker, shadowOf(picker).getResultCode(), parceled(shadowOf(picker).getResultIntent()));
        FollowTest.await(() -> texts(page.getWindow().getDecorView()).contains("|study-quill|"));

        tap(FollowTest.withText(page.getWindow().getDecorView(), "OK"));
        Intent toInvite = null;
        for (long end = System.nanoTime() + 60_000_000_000L; toInvite == null && System.nanoTime() < end; ) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
            toInvite = shadowOf(page).getNextStartedActivity();
        }
        Activity invite = open(toInvite);
        tap(invite.findViewById(R.id.btnRight));
        FollowTest.await(invite::isFinishing);
    }

    static Intent parceled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** A user's tap on a row's text: the nearest clickable view takes it, or the list the row is in. */
    static void tap(View v) throws InterruptedException {
        Thread.sleep(600); // a user's pause: the rows take no second tap within half a second
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        assertNotNull(intent);
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static String texts(View view) {
        if (!view.isShown()) return "";
        return shownTexts(view);
    }

    /** the texts of a view and the views in it that show, and of every row of a list, scrolled to or not */
    private static String shownTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return "|" + ((TextView) view).getText() + "|";
        StringBuilder out = new StringBuilder();
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            android.widget.Adapter rows = ((AdapterView<?>) view).getAdapter();
            for (int p = 0; p < rows.getCount(); p++) out.append(shownTexts(rows.getView(p, null, (ViewGroup) view)));
            return out.toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
