/*
 * Holds shared logging settings (a debug switch, a log file name and a timestamp pattern) together
 * with a synchronized log entry point.
 */
package app.notes;

import java.text.SimpleDateFormat;

public class NoteLog {
    public static final boolean DEBUG = false;
    public static final String LOG_FILE_NAME = "note_log.txt";
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-dd-MMM HH:mm:ss:SSS");
    public static synchronized void log(String conent) {
    }
}
