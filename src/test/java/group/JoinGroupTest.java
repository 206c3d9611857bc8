/*
 * Exercises GroupJoinHelper against the group server, with a freshly set random account and a host
 * activity before each test. Groups are made under a fixed other owner id, so the test account
 * starts outside them. An open group (isCheck 0) is joined directly and reported through
 * JoinGroupListener. A checked group (isCheck 1) opens a request popup, whose positive button
 * sends the typed reason. Each test ends by reloading the account's groups through GroupManager to
 * see whether the join took effect.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.GroupJoinHelper;
import com.elnoren.mobile.group.ui.GroupJoinRequestPopup;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.to.TData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;

import app.sso.HttpHelper;
import study.FollowTest;

/** Joining a group from its page (GroupJoinHelper): straight in, or, where the group checks its members, by a request with a reason. */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupTest {

    /**
     * Shared by setUp and the helpers, and rebuilt before every test, so no state carries over
     * between tests.
     */
    private Application app;
    private String me;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both singletons are set up before the account is assigned, so the account set below
        // replaces whatever createInstance left in place.
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        // A random id from 640000000 to 649999999 keeps this run's account apart from groups left
        // on the server by earlier runs; nextInt giving 1234 yields 640001234.
        me = String.valueOf(640000000 + ThreadLocalRandom.current().nextInt(10000000));
        Account account = new Account();
        account.setUid(me);
        account.setPuid(me);
        AccountManager.getInstance().account = account;
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Makes a group owned by 6499999, outside the random range, so the test account is never its
     * maker. The check flag goes in as the third argument and is copied onto the returned Group,
     * so the helper sees the same policy that the server stored.
     */
    private Group groupOfSomeoneElse(String name, int isCheck) throws Exception {
        JSONObject data = new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl("6499999", name, isCheck, 1, "0", "")))
                .getJSONObject("data");
        Group group = new Group();
        group.setId(data.getString("id"));
        group.setBbsid(data.getString("bbsid"));
        group.setName(name);
        group.setIsCheck(isCheck);
        return group;
    }

    /**
     * Polls until a callback has stored a value. A stored false also ends the wait, so callers
     * check the value themselves.
     */
    private static void waitFor(AtomicReference<?> ref) throws Exception {
        FollowTest.await(() -> ref.get() != null);
    }

    /**
     * Reloads the account's groups from the server and returns their names in the manager's order.
     * Whether the load succeeded is not asserted here.
     */
    private List<String> myGroups() throws Exception {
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
        waitFor(done);
        List<String> names = new ArrayList<>();
        for (Group g : GroupManager.getInstance(app).getAllGroups()) names.add(g.getName());
        return names;
    }

    @Test
    public void anOpenGroupIsJoinedAtOnce() throws Exception {
        Group group = groupOfSomeoneElse("Hiking", 0);
        GroupJoinHelper helper = GroupJoinHelper.newInstance(activity, group, LoaderManager.getInstance(activity), 77);
        AtomicReference<TData<String>> answer = new AtomicReference<>();
        helper.setJoinGroupListener(new GroupJoinHelper.JoinGroupListener() {
            @Override
            public void onJoinResult(TData<String> data) {
                answer.set(data);
            }

            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
            }
        });
        // For an open group no request listener is needed, so null is passed; the outcome arrives
        // on the JoinGroupListener set above.
        helper.joinGroup(activity.getWindow().getDecorView(), null);
        waitFor(answer);
        // A result of 1 marks a successful join, after which the group must be the account's only
        // one.
        assertEquals(1, answer.get().getResult());
        assertEquals(List.of("Hiking"), myGroups());
    }

    @Test
    public void aCheckedGroupTakesARequestWithItsReason() throws Exception {
        Group group = groupOfSomeoneElse("Lab team", 1);
        GroupJoinHelper helper = GroupJoinHelper.newInstance(activity, group, LoaderManager.getInstance(activity), 78);
        AtomicReference<String> sent = new AtomicReference<>();
        // For a checked group the helper shows a popup instead of joining. Both onSuccess2 and
        // onFailure store into sent, so the wait ends either way, and a failure surfaces as a
        // mismatched message with its reason.
        helper.joinGroup(activity.getWindow().getDecorView(), new GroupJoinRequestPopup.JoinRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onJoinResult(TData<String> result) {
            }

            @Override
            public void onFailure(String msg) {
                sent.set("failed: " + msg);
            }

            @Override
            public void onSuccess2(Group joined, String msg) {
                sent.set(msg);
            }

            @Override
            public void onDismissed() {
            }
        });
        // Robolectric records the latest popup shown in the application, which here is the request
        // popup opened by joinGroup.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        ((EditText) content.findViewById(R.id.etContent)).setText("I am in the lab on Tuesdays");
        content.findViewById(R.id.btnPositive).performClick();
        waitFor(sent);
        assertEquals("Your request was sent", sent.get());
        // The popup closes once the request is sent, and the account is still not a member,
        // because the maker has not agreed.
        assertFalse(popup.isShowing());
        assertTrue(myGroups().isEmpty());
    }
}
