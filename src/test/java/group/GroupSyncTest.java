package group;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.BaseGroupLoader;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.database.DbConfig;
import app.sso.HttpHelper;
import study.FollowTest;

/**
 * The tree of my groups as the group list keeps it (GroupManager's signed load): folders hold their groups, a sync
 * whose sign is unchanged keeps the tree, and a sync after a change brings the new structure.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSyncTest {

    private final AtomicInteger finished = new AtomicInteger();

    private void load(Application app, GroupManager.LoadMode mode) throws Exception {
        int before = finished.get();
        GroupManager.getInstance(app).loadGroupsFromServer(app, mode);
        FollowTest.await(() -> finished.get() != before);
        assertEquals(before + 1, finished.get());
    }

    private static List<String> names(Group folder) {
        List<String> names = new ArrayList<>();
        for (Group g : folder.getList()) names.add(g.getName() + (g.getIsFolder() == 1 ? "/" : ""));
        return names;
    }

    @Test
    public void foldersHoldTheirGroupsAndASyncKeepsOrRenewsTheTree() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        DbConfig.initDatabases(app); // the application does this at start
        AccountManager.instance = null;
        AccountManager accounts = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("sol");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick(); // the app's requests carry her session, whoever signed in before
        GroupFolderPageTest.idleUntil(() -> "sol".equals(accounts.getAccount().getUname()));
        String me = accounts.getAccount().getPuid();
        accounts.getAccount().setFid("88");
        // a new process: no manager or tree kept from an earlier test, whose load may still be running and fill the tree
        FollowTest.await(() -> GroupManager.instance == null || !GroupManager.instance.isLoading());
        GroupManager.instance = null;
        GroupManager.currentAccount = null;
        GroupManager.rootGroup = null;
        GroupManager.localRoot = null;
        String folder = new JSONObject(HttpHelper.getText("https://circle.app.example/apis/circle_folder/addCircleFolder?puid=" + me + "&name=Clubs"))
                .getJSONObject("data").getString("id");
        HttpHelper.getText(ApiUrls.buildAddCircleUrl(me, "Chess", 0, 1, folder, ""));
        HttpHelper.getText(ApiUrls.buildAddCircleUrl(me, "Reading", 0, 1, "0", ""));

        GroupManager manager = GroupManager.getInstance(app);
        manager.addLoader(new BaseGroupLoader(app) {
            @Override
            public void onLoadStart(GroupManager.LoadMode mode) {
                finished.incrementAndGet(); // the last call of a load, whatever its outcome
            }

            @Override
            public void onLoadError(GroupManager.LoadMode mode, String msg) {
            }

            @Override
            public void onLoadSuccess(GroupManager.LoadMode mode) {
            }

            @Override
            public void onLoadFailed(GroupManager.LoadMode mode, String msg) {
            }
        });
        load(app, GroupManager.LoadMode.LOAD);
        Group root = manager.getRootGroup();
        assertEquals(List.of("Clubs/", "Reading"), names(root));
        Group clubs = root.getList().get(names(root).indexOf("Clubs/"));
        assertEquals(List.of("Chess"), names(clubs));
        assertEquals(2, manager.getGroupCount(root));

        // nothing changed: the server sends no structure and the tree stays as it was
        load(app, GroupManager.LoadMode.SYNC);
        assertEquals(2, manager.getGroupCount(manager.getRootGroup()));
        assertEquals(List.of("Chess"), names(manager.getRootGroup().getList().get(names(manager.getRootGroup()).indexOf("Clubs/"))));

        // a new group: the next sync brings the new tree
        HttpHelper.getText(ApiUrls.buildAddCircleUrl(me, "Drama", 0, 1, folder, ""));
        load(app, GroupManager.LoadMode.SYNC);
        Group renewed = manager.getRootGroup();
        assertEquals(3, manager.getGroupCount(renewed));
        assertEquals(List.of("Chess", "Drama"), names(renewed.getList().get(names(renewed).indexOf("Clubs/"))));
    }
}
