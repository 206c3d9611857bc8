package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.study.settings.cache.CacheActivity;

import host.ShadowServiceBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Storage (General settings): the system cache's size, ticked and cleaned up, leaves nothing in its folders. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceBinding.class)
public class StorageJobTest {

    private static String sizeOfRow(RecyclerView list, int row) {
        View item = list.getLayoutManager().findViewByPosition(row);
        return item == null ? "" : ((TextView) item.findViewById(R.id.tv_size)).getText().toString();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theTickedSystemCacheIsClearedAndShowsNothingLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File page = new File(app.getExternalCacheDir(), "images/page.jpg");
        File glide = new File(app.getCacheDir(), "image_manager_disk_cache/cover.0");
        page.getParentFile().mkdirs();
        glide.getParentFile().mkdirs();
        Files.write(page.toPath(), new byte[2048]);
        Files.write(glide.toPath(), new byte[1024]);

        // the click throttle keeps the last tap's time across the tests of a run: this one comes later
        android.os.SystemClock.setCurrentTimeMillis(android.os.SystemClock.uptimeMillis() + 1000);
        com.bumptech.glide.Glide.tearDown(); // and Glide its instance, made for another test's application and cache
        CacheActivity screen = Robolectric.buildActivity(CacheActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_cache_list);
        await(() -> sizeOfRow(list, 0).equals("3.00KB") && sizeOfRow(list, 1).equals("0KB"));

        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.cb_select).performClick();
        await(() -> withText(screen.getWindow().getDecorView(), "Clean up(1)") != null);
        withText(screen.getWindow().getDecorView(), "Clean up(1)").performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        await(() -> sizeOfRow(list, 0).equals("0KB"));
        assertFalse(page.exists());
        assertFalse(glide.exists());
        assertEquals("Downloads", ((TextView) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_title)).getText().toString());
    }
}
