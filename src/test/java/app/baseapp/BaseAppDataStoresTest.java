/*
 * Checks several local stores, each against its test's fresh Robolectric application: the
 * timetable's week and schedule rows, subscribed channels, the per-account department directory,
 * added apps per catalogue, and praised recommendations. Each test first nulls the singletons it
 * uses, because a database kept from an earlier test would still be bound to that test's
 * application. Small builders fill only the fields each store keys, scopes or sorts on.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.contacts.ContactDepartmentDao;
import app.contacts.ContactDepartmentTable;
import app.database.ChatDatabase;
import app.database.DatabaseManager;
import app.favorite.RssDatabase;
import app.favorite.SubscriptionDb;
import app.note.cache.AppInfoCache;
import app.schedule.ScheduleManager;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.courseschedule.bean.ScheduleInfo;
import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;
import com.elnoren.mobile.study.home.mainpage.db.HomeDatabase;
import com.elnoren.mobile.courseschedule.bean.WeekInfo;
import com.elnoren.mobile.courseschedule.datarepository.ScheduleDataBase;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactsDepartmentInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** base-app stores: the course timetable (Room), the subscribed channels list, the per-account department directory. */
@RunWith(RobolectricTestRunner.class)
public class BaseAppDataStoresTest {

    /**
     * Builds a week row. The puid and week are the pair the timetable keeps one row for.
     */
    private static WeekInfo week(String puid, String week, String lesson) {
        WeekInfo info = new WeekInfo();
        info.setPuid(puid);
        info.setWeek(week);
        info.setLesson(lesson);
        return info;
    }

    @Test
    public void timetableKeepsOneRowPerUserAndWeek() {
        ScheduleManager.instance = null; // each test has its own application
        ScheduleDataBase.INSTANCE = null;
        ScheduleManager manager = ScheduleManager.getInstance(RuntimeEnvironment.getApplication());
        // Three rows go in: weeks 1 and 2 for p1, and week 1 for p2.
        manager.saveWeekInfos(Arrays.asList(week("p1", "1", "[maths]"), week("p1", "2", "[art]"), week("p2", "1", "[x]")));
        // Saving p1's week 1 again replaces its lesson. So p1 still has two rows, and p2's row is
        // not counted with them.
        manager.saveWeekInfos(Arrays.asList(week("p1", "1", "[physics]")));
        assertEquals(2, manager.getWeekInfos("p1").size());
        assertEquals("[physics]", manager.getWeekInfo("p1", "1").getLesson());
        // A week that was never saved gives null, not an empty row.
        assertNull(manager.getWeekInfo("p2", "2"));

        ScheduleInfo schedule = new ScheduleInfo();
        schedule.setPuid("p1");
        schedule.setCurrentWeek("3");
        // The same object is saved twice with a changed week. The second save must overwrite the
        // first, leaving current week 4 for p1.
        manager.saveSchedule(schedule);
        schedule.setCurrentWeek("4");
        manager.saveSchedule(schedule);
        assertEquals("4", manager.getSchedule("p1").getCurrentWeek());
        assertNull(manager.getSchedule("p2"));
    }

    /**
     * Every site shares unit u1 and owner p1, the pair the subscription queries are scoped by.
     */
    private static RssCollectionsInfo site(String id, String name) {
        RssCollectionsInfo info = new RssCollectionsInfo();
        info.setSiteId(id);
        info.setSiteName(name);
        info.setUnitId("u1");
        info.setOwner("p1");
        return info;
    }

    private static List<String> ids(List<RssCollectionsInfo> list) {
        List<String> ids = new ArrayList<>();
        for (RssCollectionsInfo info : list) ids.add(info.getSiteId());
        return ids;
    }

    @Test
    public void subscriptionsAreSavedOnceOrderedAndReordered() {
        RssDatabase.instance = null; // each test has its own application
        SubscriptionDb.instance = null;
        SubscriptionDb db = SubscriptionDb.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(db.save(site("s1", "News")));
        assertTrue(db.save(site("s2", "Sport")));
        assertTrue(db.save(site("s3", "Films")));
        // The third site saved gets order 3, so orders count from 1.
        assertEquals(3, db.find("s3", "u1", "p1").getOrder()); // new ones go last
        assertTrue(db.save(site("s2", "Sport daily"))); // same site: updated, not added
        assertEquals(3, db.getBySchool("u1", "p1").size());
        assertEquals("Sport daily", db.find("s2", "u1", "p1").getSiteName());

        // The list holds a null. The result s3, s1, s2 shows the null is skipped and the other ids
        // take their places in list order.
        assertTrue(db.reorder(Arrays.asList("s3", null, "s1", "s2"), "u1", "p1"));
        assertEquals(Arrays.asList("s3", "s1", "s2"), ids(db.getBySchool("u1", "p1")));
        assertTrue(db.getBySchool("u1", "p2").isEmpty()); // another account sees none of them

        assertTrue(db.removeSubscription("s1", "u1", "p1"));
        // Removal is checked through hasSubscription rather than find, so it covers the lookup
        // other screens would use.
        assertFalse(db.hasSubscription("s1", "u1", "p1"));
    }

    @Test
    public void reorderedSubscriptionsKeepTheirAbstract() {
        RssDatabase.instance = null; // each test has its own application
        SubscriptionDb.instance = null;
        SubscriptionDb db = SubscriptionDb.getInstance(RuntimeEnvironment.getApplication());
        RssCollectionsInfo news = site("s1", "News");
        news.setAbstracts("Daily world news");
        assertTrue(db.save(news));
        assertTrue(db.save(site("s2", "Sport")));

        assertTrue(db.reorder(Arrays.asList("s2", "s1"), "u1", "p1"));
        // Reordering must change only the orders. The abstract saved with s1 is still there after
        // s1 moves from first to second place.
        assertEquals("Daily world news", db.find("s1", "u1", "p1").getAbstracts());
    }

    /**
     * The custom and open flags decide, as the search expectations below show, which rows the unit
     * search leaves out. Every department gets fid 100.
     */
    private static ContactsDepartmentInfo dept(String id, String name, String pinyin, int custom, int open) {
        ContactsDepartmentInfo info = new ContactsDepartmentInfo();
        info.setId(id);
        info.setName(name);
        info.setFullpinyin(pinyin);
        info.setCustom(custom);
        info.setOpen(open);
        info.setFid("100");
        return info;
    }

    @Test
    public void departmentsAreSearchedByWordsOrPinyinInTheAccountsOwnTable() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("9001");
        account.setPuid("9001");
        AccountManager.getInstance().account = account;
        DatabaseManager.DEFAULT_VERSION = 1; // DbConfig's DB_VERSION sets it in the app
        ChatDatabase.instance3 = null; // each test has its own application
        // Opens the contact database with the department table registered before the DAO is
        // fetched.
        ChatDatabase.getInstance(app).init("elnoren_contact.db", new Class[]{ContactDepartmentTable.class});
        // Clears the cached DAO, so getInstance below builds one for this database and account.
        ContactDepartmentDao.clearInstance();

        ContactDepartmentDao dao = ContactDepartmentDao.getInstance(app);
        assertTrue(dao.insertOrUpdate(dept("d1", "计算机学院", "ji suan ji xue yuan", 0, 0)));
        assertTrue(dao.insertOrUpdate(dept("d2", "My study group", "", 1, 0)));
        assertTrue(dao.insertOrUpdate(dept("d3", "计算中心", "ji suan zhong xin", 0, 2)));
        // d1 is saved again with a new name and pinyin. insertOrUpdate keeps one d1 row, so the
        // search below finds the new name.
        assertTrue(dao.insertOrUpdate(dept("d1", "计算机与信息学院", "ji suan ji yu xin xi xue yuan", 0, 0)));

        // The query's "jisuan" has no space, unlike the stored "ji suan", and still matches d1's
        // pinyin.
        List<ContactsDepartmentInfo> found = dao.searchContacts("jisuan xin", true);
        assertEquals(1, found.size()); // open=2 rows and custom groups stay out of the unit search
        assertEquals("计算机与信息学院", found.get(0).getName());
        // Called with false, the search finds the custom group d2 from words of its name.
        assertEquals("d2", dao.searchContacts("study group", false).get(0).getId());

        account.setPuid("9002"); // another account gets its own, empty table
        assertNull(ContactDepartmentDao.getInstance(app).getById("d1"));
        // and its own unique index: the same department inserted twice is kept once
        assertTrue(ContactDepartmentDao.getInstance(app).insert(dept("d1", "计算机学院", "ji suan ji xue yuan", 0, 0)));
        assertFalse(ContactDepartmentDao.getInstance(app).insert(dept("d1", "计算机学院", "ji suan ji xue yuan", 0, 0)));
        // The 9002 table holds one row, so the duplicate insert that returned false added nothing.
        assertEquals(1, ContactDepartmentDao.getInstance(app).queryAll().size());
    }

    /**
     * Builds an app whose aid and appId are the same id, for owner p1 in unit u1, the pair the
     * order queries are scoped by.
     */
    private static AppInfo app(String id) {
        AppInfo info = new AppInfo();
        info.setAid(id);
        info.setAppId(id);
        info.setName("App " + id);
        info.setOwner("p1");
        info.setUnitId("u1");
        return info;
    }

    @Test
    public void addedAppsAreKeptPerCatalogueInTheChosenOrder() {
        RssDatabase.instance = null; // each test has its own application
        // AppInfoCache keeps its instances in a static field. Nulling it lets getInstance bind
        // them to this test's application.
        AppInfoCache.instances = null;
        Application context = RuntimeEnvironment.getApplication();
        AppInfoCache apps = AppInfoCache.getInstance(context, "7");
        for (String id : new String[]{"a", "b", "c"}) assertTrue(apps.insert(app(id)));
        assertEquals(3, apps.getByAppId("c").getOrder()); // new ones go last
        // Inserted apps come back marked as added.
        assertTrue(apps.getByAppId("c").isAdded());

        // The empty id is skipped, like the null in the subscription reorder, and the rest take
        // the order c, a, b.
        assertTrue(apps.updateOrders(Arrays.asList("c", "", "a", "b"), "u1", "p1"));
        List<String> order = new ArrayList<>();
        for (AppInfo info : apps.getList("p1", "u1")) order.add(info.getAppId());
        assertEquals(Arrays.asList("c", "a", "b"), order);
        assertFalse(apps.updateOrders(Arrays.asList("b", "gone"), "u1", "p1")); // an unknown app: nothing changes
        // b keeps order 3 from the previous reorder. It would have become 1 if the rejected list
        // had been applied even in part.
        assertEquals(3, apps.getByAppId("b").getOrder());

        assertTrue(AppInfoCache.getInstance(context, "8").getList("p1", "u1").isEmpty()); // another catalogue
    }

    /**
     * A praise row pairs a user's puid with a recommendation id.
     */
    private static PraiseItem praise(String puid, long recommendId) {
        PraiseItem item = new PraiseItem();
        item.setPuid(puid);
        item.setRecommendId(recommendId);
        return item;
    }

    @Test
    public void praisedRecommendationsAreKeptPerUserUntilWithdrawn() throws Exception {
        HomeDatabase.INSTANCE = null; // each test has its own application
        HomeDatabase db = HomeDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Room refuses the main thread here, as the home page's repository runs these on a worker
        List<Long> left = Executors.newSingleThreadExecutor().submit(() -> {
            db.getPraiseDao().insert(praise("p1", 7));
            db.getPraiseDao().insert(praise("p1", 8));
            db.getPraiseDao().insert(praise("p2", 7));
            // The delete matches both puid and recommendation id. It returns 1 even though p2 also
            // praised 7, where matching the id alone would give 2.
            assertEquals(1, db.getPraiseDao().deleteByPuidAndRecommendId("p1", 7));
            List<Long> ids = new ArrayList<>();
            for (PraiseItem item : db.getPraiseDao().getByPuid("p1")) ids.add(item.getRecommendId());
            return ids;
        }).get();
        // Only 8 remains among p1's praises after 7 was withdrawn.
        assertEquals(Arrays.asList(8L), left);
    }
}
