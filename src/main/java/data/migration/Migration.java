/*
 * Base class for one versioned migration step; it holds the application context, and comparing by
 * version lets a task order its steps from lowest to highest.
 */
package data.migration;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class Migration implements Comparable<Migration>{
    public abstract void migrate(@NonNull MigrationTask task);

    public final int version;

    public Migration(@NonNull Context context, int version) {
        this.appContext = context.getApplicationContext();
        this.version = version;
    }

    @Override
    public int compareTo(Migration o) {
        // Compares directly instead of subtracting, so large or negative versions cannot overflow;
        // e.g. 5 vs 3 gives 1.
        return version == o.version ? 0 : version > o.version ? 1 : -1;
    }

    @NonNull
    public Context getContext() {
        return appContext;
    }

    public Context appContext;

}
