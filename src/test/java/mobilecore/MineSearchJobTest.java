package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MineSearchActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;

import app.database.DatabaseManager;
import app.database.DbConfig;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import app.sso.HttpHelper;
import com.elnoren.mobile.group.branch.GroupManager;

/** The search of one's own things: a keyword finds the user's group by its name (the groups GroupManager loads). */
@RunWith(RobolectricTestRunner.class)
public class MineSearchJobTest {

    private static List<String> texts(View v, List<String> into) {
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) into.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
        return into;
    }

    private static void search(MineSearchActivity screen, String keyword) {
        EditText box = screen.findViewById(R.id.et_keyword);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aKeywordFindsTheUsersGroupByName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        String puid = String.valueOf(630000000 + ThreadLocalRandom.current().nextInt(10000000));
        Account account = new Account();
        account.setUid(puid);
        account.setPuid(puid);
        account.setFid("88");
        AccountManager.getInstance().account = account;
        // the main database, and the history DAO on it, may be held by a thread another test's screens left running
        DatabaseManager.instance2 = null;
        DatabaseManager.getInstance2(app).init(DbConfig.MAIN_DB_NAME, DbConfig.MAIN_DB_TABLES);
        search.SearchHistoryDao.instance = null;
        // the groups' manager too: a load another test left running holds its loading flag, and this one would wait on it
        GroupManager.instance = null;
        GroupManager.currentAccount = null;
        HttpHelper.getText(ApiUrls.buildAddCircleUrl(puid, "Readers", 0, 1, "0", ""));
        HttpHelper.getText(ApiUrls.buildAddCircleUrl(puid, "Chess club", 0, 1, "0", ""));

        MineSearchActivity screen = Robolectric.buildActivity(MineSearchActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        search(screen, "read");
        await(() -> texts(root, new ArrayList<>()).contains("Readers"));
        assertFalse(texts(root, new ArrayList<>()).contains("Chess club"));
        search(screen, "Drawing");
        await(() -> texts(root, new ArrayList<>()).contains("没有找到检索内容，换个关键词试试吧"));
        search.SearchHistoryDao.instance = null; // the history kept the keywords in this test's database
    }
}
