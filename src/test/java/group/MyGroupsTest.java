/*
 * Tests the account's group list and the Groups screen against the group server, each test signing
 * in a random account. Groups are made through the add-circle URL, and loadMyGroups reloads
 * GroupManager and returns the names in list order. The screen tests build
 * HomeGroupContainerActivity and find rows in its fragment's list by forcing a measure and layout.
 * A polling waitFor drains the main looper between checks, because rows and toasts appear only
 * after posted work runs. Every screen test destroys its screen at the end.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.HomeGroupFragment;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;

import app.sso.HttpHelper;
import study.FollowTest;

import static org.robolectric.Shadows.shadowOf;

/** My groups: the groups a user makes or joins come back in the list GroupManager loads from the group server. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupsTest {

    private Application app;
    private String puid;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app); // the application does this at start
        AccountManager.createInstance(app, null);
        // A random id from 610000000 to 619999999 keeps groups from earlier runs on the server out
        // of this account's list.
        puid = String.valueOf(610000000 + ThreadLocalRandom.current().nextInt(10000000));
        Account account = new Account();
        account.setUid(puid);
        account.setPuid(puid);
        account.setFid("88");
        AccountManager.getInstance().account = account;
    }

    /**
     * Makes an open group (check flag 0) with a description. It returns the server's whole reply,
     * so callers can read both result and data.
     */
    private JSONObject createGroup(String owner, String name) throws Exception {
        return new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl(owner, name, 0, 1, "0", "We read together")));
    }

    /**
     * Unlike the helper in JoinGroupTest, this one asserts that the load succeeded before reading
     * the groups, so a failed load stops the test here.
     */
    private List<String> loadMyGroups() throws Exception {
        AtomicReference<Boolean> done = new AtomicReference<>();
        GroupManager.getInstance(app).loadGroupList(app, new GroupManager.GroupLoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(boolean success, String message) {
                done.set(success);
            }
        });
        FollowTest.await(() -> done.get() != null);
        assertEquals(Boolean.TRUE, done.get());
        List<String> names = new ArrayList<>();
        for (Group g : GroupManager.getInstance(app).getAllGroups()) {
            names.add(g.getName());
        }
        return names;
    }

    @Test
    public void aGroupMadeOrJoinedIsInMyGroups() throws Exception {
        JSONObject made = createGroup(puid, "Reading club");
        // A result of 1 means the server made the group; aGroupNeedsAName expects 0 for a blank
        // name.
        assertEquals(1, made.getInt("result"));
        String bbsid = made.getJSONObject("data").getString("bbsid");
        assertEquals(List.of("Reading club"), loadMyGroups());

        // a group someone else made is mine once I join it
        JSONObject other = createGroup("6099999", "Chess");
        String otherId = other.getJSONObject("data").getString("id");
        // A group made under another owner is not added to this list; only the join call on the
        // next line adds it.
        assertEquals(List.of("Reading club"), loadMyGroups());
        HttpHelper.getText("https://circle.app.example/apis/cmem/joinCircle?puid=" + puid + "&circleId=" + otherId + "&type=0");
        // The joined group comes after the one the account made, in the loaded order.
        assertEquals(List.of("Reading club", "Chess"), loadMyGroups());
        Group reading = GroupManager.getInstance(app).getAllGroups().get(0);
        assertEquals(bbsid, reading.getBbsid());
        // The maker is the group's only member.
        assertEquals(1, reading.getMem_count());
    }

    /** The Groups screen recommends the groups the user is not in, under its Recommended title; not the user's own. */
    @Test
    public void othersGroupsAreRecommended() throws Exception {
        createGroup(puid, "Reading club");
        createGroup("6099998", "Go players");
        AccountManager.getInstance().getAccount().setUnitConfigInfo(new UnitConfigInfo()); // as sign-in sets it
        ActivityController<HomeGroupContainerActivity> screen = Robolectric.buildActivity(HomeGroupContainerActivity.class).setup();
        // The list is held by reference and filled later, so the await below sees the loaded
        // entries.
        List<Group> offered = screen.get().fragment.recommendList;
        FollowTest.await(() -> !offered.isEmpty());
        List<String> names = new ArrayList<>();
        for (Group g : offered) names.add(g.getName());
        // The first entry is the section title row, held as a Group named Recommended.
        assertEquals("Recommended", names.get(0));
        assertTrue(names.contains("Go players"));
        assertTrue(!names.contains("Reading club"));
        screen.pause().stop().destroy(); // it follows the groups no more
    }

    /** A recommended row's join button joins an open group at once; one that checks its members takes a request (the reason typed) and stays recommended. */
    @Test
    public void aRecommendedGroupIsJoinedFromItsRow() throws Exception {
        // Made directly with check flag 1, so this group takes requests; Hikers is open because
        // createGroup passes 0.
        new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl("6099997", "Lab team", 1, 1, "0", "")));
        createGroup("6099996", "Hikers");
        AccountManager.getInstance().getAccount().setUnitConfigInfo(new UnitConfigInfo());
        ActivityController<HomeGroupContainerActivity> screen = Robolectric.buildActivity(HomeGroupContainerActivity.class).setup();
        HomeGroupFragment groups = screen.get().fragment;
        joinButtonOf(groups, "Hikers").performClick();
        // The join is confirmed by the text of the custom toast shown in the widget toast view.
        assertTrue(waitFor(() -> ShadowToast.showedCustomToast("Joined", R.id.cx_widget_toast_text_view)));
        assertEquals(List.of("Hikers"), loadMyGroups());

        joinButtonOf(groups, "Lab team").performClick();
        // Draining the main looper lets the dialog fragment commit before it is looked up by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) groups.getFragmentManager().findFragmentByTag("tag");
        ((EditText) dialog.getView().findViewById(R.id.etContent)).setText("I work in the lab");
        dialog.getView().findViewById(R.id.btnPositive).performClick();
        assertTrue(waitFor(() -> ShadowToast.showedCustomToast("Your request was sent", R.id.cx_widget_toast_text_view)));
        // The request leaves the list unchanged, since the checked group is not joined until its
        // maker agrees.
        assertEquals(List.of("Hikers"), loadMyGroups());
        screen.pause().stop().destroy();
    }

    /** Turned (recreated), the Groups screen shows its one group page, not a new one over the restored one. */
    @Test
    public void aTurnedScreenKeepsOneGroupPage() throws Exception {
        AccountManager.getInstance().getAccount().setUnitConfigInfo(new UnitConfigInfo());
        ActivityController<HomeGroupContainerActivity> screen = Robolectric.buildActivity(HomeGroupContainerActivity.class).setup();
        // recreate runs the activity through save and restore. The count then checks that a second
        // HomeGroupFragment was not added beside the restored one.
        screen.recreate();
        int pages = 0;
        for (Object f : screen.get().getSupportFragmentManager().getFragments()) if (f instanceof HomeGroupFragment) pages++;
        assertEquals(1, pages);
        screen.pause().stop().destroy();
    }

    /**
     * Measures and lays out the list at 480 by 4000 pixels on each poll, because the child rows
     * exist only after layout. The tall height lets rows past the first screenful be created.
     */
    private static View joinButtonOf(HomeGroupFragment groups, String name) throws Exception {
        waitFor(() -> {
            groups.listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            groups.listView.layout(0, 0, 480, 4000);
            return row(groups.listView, name) != null;
        });
        return row(groups.listView, name).findViewById(R.id.tv_join);
    }

    /**
     * Scans only the list's current child views and matches a row by its name text; it returns
     * null when none matches, including rows not yet laid out.
     */
    private static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView title = child.findViewById(R.id.tv_name);
            if (title != null && name.contentEquals(title.getText())) return child;
        }
        return null;
    }

    /**
     * Polls for up to 60 seconds (60_000_000_000 ns) and returns false on timeout instead of
     * throwing. It idles the main looper before each check so posted callbacks run, and sleeps 25
     * ms between checks so background work can progress.
     */
    private static boolean waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    @Test
    public void aGroupNeedsAName() throws Exception {
        // A name of a single space is refused by the server with result 0, and nothing appears in
        // the list.
        JSONObject refused = createGroup(puid, " ");
        assertEquals(0, refused.getInt("result"));
        assertTrue(loadMyGroups().isEmpty());
    }
}
