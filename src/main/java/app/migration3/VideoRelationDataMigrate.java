/*
 * Named migration task at version 1 whose migrate registers the single FileRelationMigration step,
 * built with the given context, through addMigrations.
 */
package app.migration3;

import android.content.Context;

import androidx.annotation.NonNull;

import data.migration.MigrationTask;

public class VideoRelationDataMigrate extends MigrationTask {

    public static final String MIGRATE_NAME = "video_relation_data_migrate"; //迁移模块名
    public static final int VERSION = 1;

    public VideoRelationDataMigrate() {
        super(MIGRATE_NAME, VERSION);
    }

    @Override
    public void migrate(@NonNull Context context) {
        addMigrations(new FileRelationMigration(context));
    }

}
