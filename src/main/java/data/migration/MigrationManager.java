/*
 * Holds the app's fixed list of migration tasks, built once in the static initializer, and drives
 * them. needsMigration reports whether any task's saved version is below its target, and on a
 * fresh install it marks such tasks done instead. migrateIfNeeded opens DataMigrationActivity in
 * that case. migrate runs every task in list order while holding a one-permit semaphore and the
 * class lock.
 */
package data.migration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.elnoren.mobile.datamigration.DataMigrationActivity;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import app.migration.BookDataMigration;
import app.migration2.ChatDataMigration;
import app.obdenia.ObdeniaDataMigration;
import app.migration3.VideoRelationDataMigrate;

public class MigrationManager {
    /**
     * List order is both the run order in migrate and the check order in needsMigration.
     */
    public static final ArrayList<MigrationTask> migrations = new ArrayList<>();
    public static final Semaphore migrationLock;

    static {
        migrations.add(new BookDataMigration());
        migrations.add(new ObdeniaDataMigration());
        migrations.add(new ChatDataMigration());
        migrations.add(new VideoRelationDataMigrate());

        migrationLock = new Semaphore(1);
    }

    public static void migrate(@NonNull Context context) {
        try {
            // Only one migration runs at a time; the permit is released when it ends
            migrationLock.acquire();
            try {
                synchronized (MigrationManager.class) {
                    for (MigrationTask migrationTask : migrations) {
                        // Tasks run one after another on the calling thread; an exception from one
                        // skips the rest but still releases the permit through the finally block.
                        migrationTask.migrate(context);
                    }
                }
            } finally {
                migrationLock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static boolean needsMigration(@NonNull Context context) {
        boolean isFreshInstall = isFreshInstall(context);
        for (MigrationTask migrationTask : migrations) {
            // On an upgrade this returns at the first task that is behind. On a fresh install the
            // loop visits every task, saves each target version and ends with false.
            if (!migrationTask.isMigrated(context)) {
                // A fresh install has no old data: just mark the task as done
                if (isFreshInstall) {
                    migrationTask.saveVersion(context, migrationTask.version);
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isFreshInstall(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The two times match only until the app is first updated, since an update moves
            // lastUpdateTime forward. If the package lookup fails, this returns false, so the
            // install is treated as an upgrade.
            return packageInfo.firstInstallTime == packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void startMigrationActivity(Activity activity) {
        activity.startActivity(new Intent(activity, DataMigrationActivity.class));
    }

    public static void migrateIfNeeded(Activity activity) {
        if (needsMigration(activity)) {
            startMigrationActivity(activity);
        }
    }
}
