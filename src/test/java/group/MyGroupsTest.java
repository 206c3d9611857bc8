package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.branch.GroupManager;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.sso.HttpHelper;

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
        puid = String.valueOf(6100000 + (int) (System.nanoTime() % 100000));
        Account account = new Account();
        account.setUid(puid);
        account.setPuid(puid);
        account.setFid("88");
        AccountManager.getInstance().account = account;
    }

    private JSONObject createGroup(String owner, String name) throws Exception {
        return new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl(owner, name, 0, 1, "0", "We read together")));
    }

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
        for (int i = 0; i < 200 && done.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
        assertEquals(1, made.getInt("result"));
        String bbsid = made.getJSONObject("data").getString("bbsid");
        assertEquals(List.of("Reading club"), loadMyGroups());

        // a group someone else made is mine once I join it
        JSONObject other = createGroup("6099999", "Chess");
        String otherId = other.getJSONObject("data").getString("id");
        assertEquals(List.of("Reading club"), loadMyGroups());
        HttpHelper.getText("https://circle.app.example/apis/cmem/joinCircle?puid=" + puid + "&circleId=" + otherId + "&type=0");
        assertEquals(List.of("Reading club", "Chess"), loadMyGroups());
        Group reading = GroupManager.getInstance(app).getAllGroups().get(0);
        assertEquals(bbsid, reading.getBbsid());
        assertEquals(1, reading.getMem_count());
    }

    /** The Groups screen recommends the groups the user is not in, under its Recommended title; not the user's own. */
    @Test
    public void othersGroupsAreRecommended() throws Exception {
        createGroup(puid, "Reading club");
        createGroup("6099998", "Go players");
        AccountManager.getInstance().getAccount().setUnitConfigInfo(new UnitConfigInfo()); // as sign-in sets it
        ActivityController<HomeGroupContainerActivity> screen = Robolectric.buildActivity(HomeGroupContainerActivity.class).setup();
        List<Group> offered = screen.get().fragment.recommendList;
        for (int i = 0; i < 200 && offered.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = new ArrayList<>();
        for (Group g : offered) names.add(g.getName());
        assertEquals("Recommended", names.get(0));
        assertTrue(names.contains("Go players"));
        assertTrue(!names.contains("Reading club"));
        screen.pause().stop().destroy(); // it follows the groups no more
    }

    @Test
    public void aGroupNeedsAName() throws Exception {
        JSONObject refused = createGroup(puid, " ");
        assertEquals(0, refused.getInt("result"));
        assertTrue(loadMyGroups().isEmpty());
    }
}
