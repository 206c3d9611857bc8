/*
 * Migration task at version 3 that passes three migrations to addMigrations in this order: legacy
 * book paths, book paths from the app's external files, then EPUB covers and metadata.
 */
package app.migration;

import android.content.Context;

import androidx.annotation.NonNull;

import data.migration.MigrationTask;

public class BookDataMigration extends MigrationTask {
    public static final int VERSION = 3;
    public static final String NAME = "book_data_migrate";

    public BookDataMigration() {
        super(NAME, VERSION);
    }

    @Override
    public void migrate(@NonNull Context context) {
        addMigrations(new BookPathMigrationV1(context), new BookPathMigrationV2(context), new EpubCoverMigration(context));
    }
}
