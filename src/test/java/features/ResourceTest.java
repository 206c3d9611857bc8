/*
 * Robolectric tests for the resource area: a cached cloud folder listing in a database, the
 * toolbar flag added to web page URLs, petal stage ratios for the flower view, and a course group
 * order saved per account. Database writes run on a separate thread that is joined before any
 * assertion. Query results come back as LiveData, which the names helper reads through a temporary
 * observer until a list of the expected size arrives. The account test changes the current user by
 * assigning AccountManager's account field between calls.
 */
package features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.persistence.db.CloudListDatabase;
import com.elnoren.mobile.dalnetia.persistence.db.dao.DalneTiaFileDao;
import com.elnoren.mobile.resource.CourseGroupHelper;
import com.elnoren.mobile.resource.ToolbarUrls;
import com.elnoren.mobile.resource.flower.PetalRatioManager;
import com.elnoren.mobile.resource.flower.PetalStandardValueItem;
import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import study.FollowTest;

@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

    /**
     * Cloud type is fixed at 0 and isfile at true, so entries differ only by resid, name, owner
     * and parent folder id, which are the keys the DAO queries filter on.
     */
    private static DalneTiaFile1 file(String resid, String name, String user, String cfid) {
        DalneTiaFile1 file = new DalneTiaFile1();
        file.setResid(resid);
        file.setName(name);
        file.setCloudUserId(user);
        file.setCloudType(0);
        file.setCfid(cfid);
        file.setIsfile(true);
        return file;
    }

    /**
     * Joining blocks the test until the work has finished, so the assertions that follow see every
     * write the work made.
     */
    private static void offMainThread(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }

    /**
     * The observer keeps only the latest emitted list, and the helper waits until that list has
     * the expected size. The observer is removed before the names are read. Sorting the names
     * makes the result independent of the row order the query returns.
     */
    private static List<String> names(LiveData<List<DalneTiaFile1>> data, int expected) throws InterruptedException {
        AtomicReference<List<DalneTiaFile1>> seen = new AtomicReference<>();
        Observer<List<DalneTiaFile1>> observer = seen::set;
        data.observeForever(observer);
        FollowTest.await(() -> seen.get() != null && seen.get().size() == expected);
        data.removeObserver(observer);
        List<String> names = new ArrayList<>();
        for (DalneTiaFile1 f : seen.get()) {
            names.add(f.getName());
        }
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void cloudFolderListingIsCachedPerUserAndFolderAndRefreshedByReplacing() throws Exception {
        CloudListDatabase db = CloudListDatabase.buildDatabase(RuntimeEnvironment.getApplication());
        DalneTiaFileDao dao = db.getDalneTiaDao();
        // Both inserts run in one worker thread, so the second one always lands after the first.
        offMainThread(() -> {
            // r3 sits in folder f-7 and r4 belongs to u2, so neither is part of u1's root listing.
            dao.insertAll(Arrays.asList(file("r1", "notes.pdf", "u1", "root"), file("r2", "slides.ppt", "u1", "root"),
                    file("r3", "photo.jpg", "u1", "f-7"), file("r4", "essay.doc", "u2", "root")));
            // a refreshed listing of u1's root: r2 renamed
            dao.insertAll(Arrays.asList(file("r2", "slides-v2.ppt", "u1", "root")));
        });
        // The second insert reused resid r2, and the listing shows only slides-v2.ppt, so the new
        // row replaced the old one instead of being added beside it.
        assertEquals(Arrays.asList("notes.pdf", "slides-v2.ppt"), names(dao.observeByCfid("u1", 0, "root"), 2));

        // The lambda cannot assign a captured local, so it writes the deleted count into a
        // one-slot array.
        int[] deleted = new int[1];
        offMainThread(() -> deleted[0] = dao.deleteByCfid("u1", 0, "root"));
        assertEquals(2, deleted[0]);
        // Deleting u1's root removed only the two rows matching user, cloud type and folder, so
        // u2's root and u1's f-7 are left intact.
        assertEquals(Arrays.asList("essay.doc"), names(dao.observeByCfid("u2", 0, "root"), 1));
        assertEquals(Arrays.asList("photo.jpg"), names(dao.observeByCfid("u1", 0, "f-7"), 1));
        db.close();
    }

    @Test
    public void webResourcesOpenWithTheClientToolbarFlag() {
        // A URL that already has a query gets the flag after an ampersand. A trailing question
        // mark takes the flag directly, and a URL with no query gains one. A URL that already sets
        // the flag to 0 gives null instead of an overridden URL.
        assertEquals("https://res.example/page?id=3&cxs_toolbar=1", ToolbarUrls.toolbarUrl("https://res.example/page?id=3"));
        assertEquals("https://res.example/page?cxs_toolbar=1", ToolbarUrls.toolbarUrl("https://res.example/page?"));
        // The fragment stays at the end, and the flag is placed before it in the query.
        assertEquals("https://res.example/app?cxs_toolbar=1#INNER", ToolbarUrls.toolbarUrl("https://res.example/app#INNER"));
        assertEquals("https://res.example/doc?cxs_toolbar=1", ToolbarUrls.toolbarUrl("https://res.example/doc"));
        assertNull(ToolbarUrls.toolbarUrl("https://res.example/doc?cxs_toolbar=0"));
    }

    @Test
    public void theToolbarFlagGoesBeforeAnyFragment() {
        assertEquals("https://res.example/doc?cxs_toolbar=1#part2", ToolbarUrls.toolbarUrl("https://res.example/doc#part2"));
    }

    /**
     * Builds one standard row: the petal kind, the stage it stands for, the inclusive count range
     * from..to and the percentage.
     */
    private static PetalStandardValueItem stage(int petals, int stage, int from, int to, int percentage) {
        PetalStandardValueItem item = new PetalStandardValueItem();
        item.setPetals(petals);
        item.setStage(stage);
        item.setSvalue(from);
        item.setEvalue(to);
        item.setPercentage(percentage);
        return item;
    }

    @Test
    public void flowerPetalGrowsByTheStageItsCountFallsIn() {
        // Petal kind 1 has stages 9, 18 and 27 over the counts 1..10, 11..50 and 51..100. Petal
        // kind 2 has one stage 9 row over 1..5.
        List<PetalStandardValueItem> standard = Arrays.asList(stage(1, 9, 1, 10, 30), stage(2, 9, 1, 5, 50),
                stage(1, 18, 11, 50, 60), stage(1, 27, 51, 100, 100));
        PetalRatioManager manager = PetalRatioManager.getInstance();
        // A count of 30 falls in 11..50, so the stage is 18 and the ratio is 60 / 100 = 0.6.
        // ratio_9 is 0.3, the 30 percent of the stage 9 row for the same petal kind.
        RatioData mid = manager.computeRatio(standard, 30, PetalRatioManager.TYPE_SUB_COLLECT);
        assertEquals(18, mid.getStage());
        assertEquals(0.6f, mid.getRatio(), 0.0001f);
        assertEquals(0.3f, mid.getRatio_9(), 0.0001f);
        // 51 is the lower bound of the 51..100 row, so range bounds count as inside.
        assertEquals(27, manager.computeRatio(standard, 51, PetalRatioManager.TYPE_SUB_COLLECT).getStage());
        // Only the petal kind 2 row carries 50 percent, so the praise type reads that row: 5 is
        // inside 1..5 and gives 0.5.
        assertEquals(0.5f, manager.computeRatio(standard, 5, PetalRatioManager.TYPE_SUB_PRAISE).getRatio(), 0.0001f);
        // Counts outside every range, either below it (0) or above it (500), give stage 0.
        assertEquals(0, manager.computeRatio(standard, 0, PetalRatioManager.TYPE_SUB_COLLECT).getStage());
        assertEquals(0, manager.computeRatio(standard, 500, PetalRatioManager.TYPE_SUB_COLLECT).getStage());
    }

    @Test
    public void courseGroupOrderIsSavedPerAccountButNotForGuests() {
        Context context = RuntimeEnvironment.getApplication();
        // The manager is created with a null second argument, and the account is then set directly
        // instead of through a sign-in.
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account teacher = new Account();
        teacher.setUid("5001");
        teacher.setPuid("5001");
        AccountManager.getInstance().account = teacher;
        // -1 means nothing has been saved yet for this account.
        assertEquals(-1, CourseGroupHelper.getSavedOrder(context));
        CourseGroupHelper.saveOrder(context, 2);
        assertEquals(2, CourseGroupHelper.getSavedOrder(context));

        Account other = new Account();
        other.setUid("5002");
        other.setPuid("5002");
        AccountManager.getInstance().account = other;
        // The other account reads -1, so the order saved for 5001 is kept under that account only.
        assertEquals(-1, CourseGroupHelper.getSavedOrder(context));
        Account guest = new Account();
        guest.setUid("");
        guest.setPuid("");
        AccountManager.getInstance().account = guest;
        // With an empty uid and puid the save has no effect, and the read that follows still gives
        // -1.
        CourseGroupHelper.saveOrder(context, 1);
        assertEquals(-1, CourseGroupHelper.getSavedOrder(context));
    }
}
