/*
 * Runs one Robolectric test of data migration, with ShadowServiceBinding as a shadow. It checks
 * that every task in MigrationManager.migrations starts unmigrated, then that
 * DataMigrationActivity finishes on its own. Finally it checks that every task then reports itself
 * migrated.
 */
package mobilecore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.datamigration.DataMigrationActivity;

import host.ShadowServiceBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import data.migration.MigrationManager;
import data.migration.MigrationTask;

/** Data migration: the screen runs every migration task through its service, and each is then marked done. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceBinding.class)
public class DataMigrationJobTest {

    @Test
    public void theScreenRunsEachTaskAndClosesWhenAllAreDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Checked first, so the final check proves that the screen did the migrating.
        for (MigrationTask task : MigrationManager.migrations) assertFalse(task.isMigrated(app));

        DataMigrationActivity screen = Robolectric.buildActivity(DataMigrationActivity.class).setup().get();
        // the progress bar's animation and the closing delay run on the app's clock
        for (long end = System.nanoTime() + 60_000_000_000L; !screen.isFinishing() && System.nanoTime() < end; ) {
            // Each turn, lasting up to 60 seconds in all, advances the app's clock by 20 ms and
            // sleeps 10 ms of real time, so that work outside the looper can also move on.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(screen.isFinishing());
        // The task's name is the failure message, showing which migration wasn't done.
        for (MigrationTask task : MigrationManager.migrations) assertTrue(task.name, task.isMigrated(app));
    }
}
