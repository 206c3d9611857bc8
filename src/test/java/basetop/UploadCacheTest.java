/*
 * Checks that UploadDao, obtained as an instance for the application, caches upload records once
 * per uid. A second save for the same uid is dropped. Records are listed by file type. Delete
 * reports whether a row went away.
 */
package basetop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.upload.entity.UploadFileInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uploadcache.UploadDao;

@RunWith(RobolectricTestRunner.class)
public class UploadCacheTest {

    /**
     * Sets only uid, title, local path and file type; the other fields keep their defaults.
     */
    private static UploadFileInfo file(String uid, String title, String path, int type) {
        UploadFileInfo info = new UploadFileInfo();
        info.setUpid(uid);
        info.setTitle(title);
        info.setLocalPath(path);
        info.setFileType(type);
        return info;
    }

    @Test
    public void uploadsAreCachedOncePerUidAndListedByType() {
        UploadDao dao = UploadDao.getInstance(RuntimeEnvironment.getApplication());
        dao.saveIfAbsent(file("u1", "Lecture notes", "/sdcard/notes.pdf", 3));
        // Same uid u1 again: listByUid stays at one and the title stays "Lecture notes".
        dao.saveIfAbsent(file("u1", "Lecture notes again", "/sdcard/notes2.pdf", 3));
        dao.saveIfAbsent(file("u2", "Slides", "/sdcard/slides.ppt", 2));
        // no local path: the type is still written
        dao.saveIfAbsent(file("u3", "Remote book", null, 3));

        assertEquals(1, dao.listByUid("u1").size());
        assertEquals("Lecture notes", dao.findByUid("u1").getTitle());
        List<UploadFileInfo> type3 = dao.findByType(3);
        assertEquals(2, type3.size());
        // Of the two type-3 records, the u1 one comes first here.
        assertEquals("/sdcard/notes.pdf", type3.get(0).getLocalPath());
        assertEquals(3, dao.findByUid("u3").getFileType());

        assertTrue(dao.deleteByUid("u2"));
        assertFalse(dao.existsByUid("u2"));
        // The row is already gone, so the second delete returns false.
        assertFalse(dao.deleteByUid("u2"));
    }
}
