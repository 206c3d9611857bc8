package app.obdenia;

import android.content.Context;

import androidx.annotation.NonNull;

import app.video.db.LocalVideoDao;
import data.migration.Migration;
import data.migration.MigrationTask;

/**
 * 清空本地视频记录并保存版本.
 *
 */
public class ObdeniaCreateSchema extends Migration {
    /**
     * Matches DB_VERSION in ObdeniaDataMigration; the version saved after the clear-out is this
     * number.
     */
    public final static int VERSION = 1;

    public ObdeniaCreateSchema(@NonNull Context context) {
        super(context, VERSION);
    }

    @Override
    public void migrate(@NonNull MigrationTask helper) {
        // Deletes every local video record before the version is saved, so a failure here leaves
        // the version unsaved.
        LocalVideoDao.getInstance(getContext())
                .deleteAll();

        // Saved last, so the step is only marked done after the records are gone.
        helper.saveVersion(getContext(), VERSION);
    }
}
