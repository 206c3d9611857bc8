/*
 * Gives subclasses a ReminderDbHelper and context built in the constructor; the four lifecycle
 * hooks are empty, so calling them does nothing unless overridden.
 */
package app.db;

import android.content.Context;

import app.reminder.ReminderDbHelper;

public class DbManagerBase {

    public ReminderDbHelper helper;

    public Context context;

    public DbManagerBase(Context context) {
        helper = new ReminderDbHelper(context);
        this.context = context;
    }


    public void onCreate(Context context) {

    }

    public void onUpgrade(Context context) {

    }

    public void onOpen(Context context) {

    }

    public void onClose(Context context) {

    }
}
