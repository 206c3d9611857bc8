package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroupDataManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.contacts.PersonGroupDao;
import app.contacts.PersonInGroupDao;
import app.database.ChatDatabase;
import app.database.DbConfig;
import app.sso.HttpHelper;

/** A group's page (TopicListActivity), opened as the group list opens it: its search header over the list, its title bar's buttons. */
@RunWith(RobolectricTestRunner.class)
public class GroupPageTest {

    @Test
    public void theGroupPageOpensWithItsSearchHeader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        // the contacts database of this test's application, as DbConfig.initDatabases opens it
        ChatDatabase.instance3 = null;
        PersonGroupDao.instance = null;
        PersonInGroupDao.instance = null;
        PersonGroupDataManager.resetState();
        ChatDatabase.getInstance(app).init(DbConfig.CONTACT_DB_NAME, DbConfig.CONTACT_DB_TABLES);
        String me = String.valueOf(6500000 + (int) (System.nanoTime() % 100000));
        Account account = new Account();
        account.setUid(me);
        account.setPuid(me);
        AccountManager.getInstance().account = account;
        JSONObject data = new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl(me, "Readers", 0, 1, "0", "")))
                .getJSONObject("data");
        Group group = new Group();
        group.setId(data.getString("id"));
        group.setBbsid(data.getString("bbsid"));
        group.setName("Readers");

        Intent intent = new Intent(app, TopicListActivity.class).putExtra("group", group);
        ActivityController<TopicListActivity> controller = Robolectric.buildActivity(TopicListActivity.class, intent).setup();
        TopicSubListFragment page = controller.get().fragment;
        // the page is made and resumed: its search header stands over the list, the title bar's menu and new-topic buttons are found
        assertNotNull(page.searchHeaderView.getParent());
        assertEquals(R.id.btnRight, page.rightButton.getId());
        assertEquals(R.id.btnRight2, page.rightButton2.getId());
        assertEquals(View.GONE, page.getView().findViewById(R.id.viewReload).getVisibility());
        controller.pause().stop().destroy(); // its loads end with it
    }
}
