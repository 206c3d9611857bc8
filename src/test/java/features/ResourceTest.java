package features;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.persistence.db.CloudListDatabase;
import com.elnoren.mobile.dalnetia.persistence.db.dao.DalneTiaFileDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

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

    private static void offMainThread(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }

    private static List<String> names(LiveData<List<DalneTiaFile1>> data, int expected) throws InterruptedException {
        AtomicReference<List<DalneTiaFile1>> seen = new AtomicReference<>();
        Observer<List<DalneTiaFile1>> observer = seen::set;
        data.observeForever(observer);
        for (int i = 0; i < 250 && (seen.get() == null || seen.get().size() != expected); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
        offMainThread(() -> {
            dao.insertAll(Arrays.asList(file("r1", "notes.pdf", "u1", "root"), file("r2", "slides.ppt", "u1", "root"),
                    file("r3", "photo.jpg", "u1", "f-7"), file("r4", "essay.doc", "u2", "root")));
            // a refreshed listing of u1's root: r2 renamed
            dao.insertAll(Arrays.asList(file("r2", "slides-v2.ppt", "u1", "root")));
        });
        assertEquals(Arrays.asList("notes.pdf", "slides-v2.ppt"), names(dao.observeByCfid("u1", 0, "root"), 2));

        int[] deleted = new int[1];
        offMainThread(() -> deleted[0] = dao.deleteByCfid("u1", 0, "root"));
        assertEquals(2, deleted[0]);
        assertEquals(Arrays.asList("essay.doc"), names(dao.observeByCfid("u2", 0, "root"), 1));
        assertEquals(Arrays.asList("photo.jpg"), names(dao.observeByCfid("u1", 0, "f-7"), 1));
        db.close();
    }
}
