/*
 * Names a group of migration steps and a target version, and keeps its progress as an int read and
 * written through SpUtils under the task's name and VERSION_KEY. Subclasses implement
 * migrate(Context). They can use getMigrations for the registered steps in ascending version
 * order, and saveVersion to record progress that isVersionReached and isMigrated later compare
 * against.
 */
package data.migration;

import android.content.Context;

import androidx.annotation.NonNull;

import app.util4.SpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class MigrationTask {

    public static final String VERSION_KEY = "version";

    public final String name;
    public final int version;
    public MigrationList migrationList;

    public MigrationTask(@NonNull String name, int version) {
        this.name = name;
        this.version = version;
        this.migrationList = new MigrationList();
    }

    public abstract void migrate(@NonNull Context context);

    public class MigrationList {
        public List<Migration> migrations;

        public MigrationList() {
            migrations = new ArrayList<>();
        }

        /**
         * Keeps every argument in order; duplicates are not filtered.
         */
        public MigrationList add(Migration... newMigs) {
            for (Migration m : newMigs) {
                migrations.add(m);
            }
            return this;
        }

        public List<Migration> getSortedMigrations() {
            // Sorts a copy, so the stored list keeps its insertion order. Collections.sort is
            // stable, so steps that share a version stay in the order they were added; e.g.
            // versions added as 3, 1, 2 come back as 1, 2, 3.
            List<Migration> ms = new ArrayList<>();
            ms.addAll(migrations);
            Collections.sort(ms, new Comparator<Migration>() {
                @Override
                public int compare(Migration o1, Migration o2) {
                    return o1.compareTo(o2);
                }
            });
            return ms;
        }
    }

    public MigrationTask addMigrations(@NonNull Migration... migrations) {
        for (Migration m : migrations) {
            // A step may not exceed the task's target version; e.g. with a task at 2, a step at 3
            // throws. Steps earlier in the same call are already added when that happens.
            if (m.version <= this.version) {
                migrationList.add(m);
            } else {
                throw new RuntimeException(m.getClass().getName() + ".version > " + this.getClass().getName() + ".version");
            }
        }
        return this;
    }

    public List<Migration> getMigrations() {
        return migrationList.getSortedMigrations();
    }

    public boolean isMigrated(@NonNull Context context) {
        return isVersionReached(context, version);
    }

    public boolean isVersionReached(@NonNull Context context, int version) {
        // An unsaved version reads as 0, so any target of 1 or more counts as not reached until
        // saveVersion runs.
        return SpUtils.getInt(context, name, VERSION_KEY, 0) >= version;
    }

    public void saveVersion(@NonNull Context context, int version) {
        // Overwrites the stored value unconditionally, so a lower version replaces a higher one.
        SpUtils.putInt(context, name, VERSION_KEY, version);
    }

}
