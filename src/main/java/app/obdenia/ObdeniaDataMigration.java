/*
 * Registers ObdeniaCreateSchema as its only migration step, under store name obdenia_data_migrate
 * at version 1, and that step saves the same version.
 */
package app.obdenia;

import android.content.Context;

import androidx.annotation.NonNull;

import data.migration.MigrationTask;

/**
 * obdenia 数据迁移.
 *
 */
public class ObdeniaDataMigration extends MigrationTask {
    public final static String DB_NAME = "obdenia_data_migrate";
    public final static int DB_VERSION = 1;

    public ObdeniaDataMigration() {
        super(DB_NAME, DB_VERSION);
    }

    @Override
    public void migrate(@NonNull Context context) {
        addMigrations(new ObdeniaCreateSchema(context));
    }
}
