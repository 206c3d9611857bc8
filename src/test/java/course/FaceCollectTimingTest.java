package course;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.exam.collect.FaceCollectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The course player's timed face page: held back after a pause, opened once, re-enabled only by its own result. */
@RunWith(RobolectricTestRunner.class)
public class FaceCollectTimingTest {

    @Test
    public void facePageOpensOnceUntilItsResultComesBack() {
        FaceCollectManager manager = FaceCollectManager.getInstance();
        long now = System.currentTimeMillis();
        manager.setFaceWebEnabled(true);
        manager.setLastCheckTime(now);
        assertFalse(manager.checkFaceWebTimeout(now + FaceCollectManager.FACE_WEB_MIN_GAP - 1));
        assertTrue(manager.checkFaceWebTimeout(now + FaceCollectManager.FACE_WEB_MIN_GAP));

        // the player opens the page and disables the check
        manager.setFaceWebEnabled(false);
        assertFalse(manager.checkFaceWebTimeout(now + 10 * FaceCollectManager.FACE_WEB_MIN_GAP));
        // another screen's result changes nothing
        manager.onActivityResult(FaceCollectManager.REQUEST_FACE_COLLECT + 1, 0, null);
        assertFalse(manager.checkFaceWebTimeout(now + 10 * FaceCollectManager.FACE_WEB_MIN_GAP));
        // the face page's result enables it again, counted from its return
        manager.onActivityResult(FaceCollectManager.REQUEST_FACE_COLLECT, 0, null);
        long back = System.currentTimeMillis();
        assertFalse(manager.checkFaceWebTimeout(back));
        assertTrue(manager.checkFaceWebTimeout(back + FaceCollectManager.FACE_WEB_MIN_GAP));
    }
}
