/*
 * Migration task registered under the name chat_data_migrate at version 1, whose migrate step
 * queues the audio cache cleanup through addMigrations using the given context.
 */
package app.migration2;

import android.content.Context;

import androidx.annotation.NonNull;

import data.migration.MigrationTask;

public class ChatDataMigration extends MigrationTask {

    public static final String NAME = "chat_data_migrate";
    public static final int VERSION = 1;

    public ChatDataMigration() {
        super(NAME, VERSION);
    }

    @Override
    public void migrate(@NonNull Context context) {
        addMigrations(
                new AudioCacheMigration(context)
        );
    }
}
