/*
 * Drives AppInfoSaveTask and AppLoadTask against one AppInfoCache, with a signed-in account set
 * directly on AccountManager. Saving the same aid twice keeps the first entry. Loading returns the
 * apps in save order with the account uid as owner, and passes each one to onUpdateProgress. A
 * different uid sees none. Both helpers wait until the task's onPostExecute has stored something
 * in an AtomicReference.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.favorite.RssDatabase;
import app.launch.AppInfoSaveTask;
import app.launch.AppLoadTask;
import app.note.cache.AppInfoCache;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.task.TaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** "My apps": adding an app for the signed-in account (AppInfoSaveTask) and loading the account's apps (AppLoadTask). */
@RunWith(RobolectricTestRunner.class)
public class MyAppsTasksTest {

    /**
     * The wait ends only once the reference is non-null, so each listener must store a non-null
     * value.
     */
    private static void await(AtomicReference<?> done) throws InterruptedException {
        FollowTest.await(() -> done.get() != null);
    }

    private static void save(Application app, AppInfoCache cache, String aid, String name) throws Exception {
        AppInfo info = new AppInfo();
        info.setAid(aid);
        info.setAppId(aid);
        info.setName(name);
        AtomicReference<Object> done = new AtomicReference<>();
        AppInfoSaveTask task = new AppInfoSaveTask(app, cache);
        task.setListener(new TaskListener() {
            @Override
            public void onPostExecute(Object result) {
                done.set("done");
            }
        });
        task.execute(info);
        await(done);
    }

    @SuppressWarnings("unchecked")
    private static List<AppInfo> load(Application app, AppInfoCache cache, List<String> shown) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        AppLoadTask task = new AppLoadTask(app);
        task.setAppDao(cache);
        task.setListener(new TaskListener() {
            @Override
            public void onUpdateProgress(Object progress) {
                shown.add(((AppInfo) progress).getName());
            }

            @Override
            public void onPostExecute(Object list) {
                // A null list from the task is replaced by an empty one, since storing null would
                // keep the wait going.
                result.set(list == null ? new ArrayList<>() : list);
            }
        });
        // 100000001 is the same id the cache is opened with in the test below.
        task.execute(100000001);
        await(result);
        return (List<AppInfo>) result.get();
    }

    @Test
    public void addedAppsAreKeptOncePerAccountAndLoadedInOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("3001");
        account.setPuid("3001");
        account.setFid("88");
        AccountManager.getInstance().account = account;
        RssDatabase.instance = null; // each test has its own application
        // Clearing AppInfoCache.instances too makes getInstance build a new cache on this
        // application.
        AppInfoCache.instances = null;
        AppInfoCache cache = AppInfoCache.getInstance(app, "100000001");

        save(app, cache, "a1", "Library");
        save(app, cache, "a2", "Timetable");
        save(app, cache, "a1", "Library again"); // already added: kept once, as it was
        List<String> shown = new ArrayList<>();
        List<AppInfo> apps = load(app, cache, shown);
        assertEquals(2, apps.size());
        assertEquals("Library", apps.get(0).getName());
        // The owner comes back as 3001, the uid set on the account.
        assertEquals("3001", apps.get(0).getOwner());
        assertEquals(List.of("Library", "Timetable"), shown); // each one handed on as it is read

        // Changing only the uid on the same account object is enough for load to return nothing.
        account.setUid("3002"); // another account has none
        assertEquals(0, load(app, cache, new ArrayList<>()).size());
    }
}
