package util.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.util8.StringValidator;
import app.util8.SystemInfoUtils;

/**
 * Logger that writes logs to logcat and to a file on the device.
 */
public class Logger2 {
    /**
     * Verbose log level constant.
     */
    private static final int VERBOSE = 2;

    /**
     * Debug log level constant.
     */
    private static final int DEBUG = 3;

    /**
     * Info log level constant.
     */
    private static final int INFO = 4;

    /**
     * Warning log level constant.
     */
    private static final int WARN = 5;

    /**
     * Error log level constant.
     */
    private static final int ERROR = 6;

    /**
     * Assertion log level constant.
     */
    private static final int ASSERT = 7;

    /**
     * Tag name.
     */
    public static final String TAG;

    /**
     * Map that stores different log level strings.
     */
    public static final HashMap<Integer, String> levelNames;

    /**
     * Define different date/time patterns.
     */
    public static ThreadLocal<DateFormat> dateTimeFormat;
    public static ThreadLocal<DateFormat> dateFormat;

    /**
     * Log file stream.
     */
    public static FileOutputStream fileStream;

    /**
     * Flag indicating logging is initialized.
     */
    public static boolean initialized;

    /**
     * Current logger level.
     */
    public static int level;

    /**
     * Path of the current log file.
     */
    public static String logFilePath;

    /**
     * Log file name.
     */
    public static String logFileName;

    /**
     * Flag indicating logging is enabled.
     */
    public static boolean enabled;

    /**
     * Context.
     */
    public static Context context;

    /**
     * Number of writes since the last flush.
     */
    public static int writeCount;

    /**
     * Initialize level names.
     */
    static {
        TAG = "a";

        level = DEBUG;

        levelNames = new HashMap<>();

        levelNames.put(VERBOSE, "VERBOSE");
        levelNames.put(DEBUG, "DEBUG");
        levelNames.put(INFO, "INFO");
        levelNames.put(WARN, "WARN");
        levelNames.put(ERROR, "ERROR");
        levelNames.put(ASSERT, "ASSERT");

        // SimpleDateFormat is not thread-safe, so each thread gets its own instance.
        dateTimeFormat = new ThreadLocal<DateFormat>() {
            @Override
            public DateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            }
        };

        dateFormat = new ThreadLocal<DateFormat>() {
            @Override
            public DateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            }
        };
    }

    /**
     * Set the log level.
     *
     * @param level the log level
     */
    public static void setLevel(final int level) {
        // Out-of-range levels fall back to DEBUG rather than being rejected, so setLevel(0) gives
        // DEBUG, not VERBOSE.
        if (level < VERBOSE || level > ASSERT) {
            Logger2.level = DEBUG;
        } else {
            Logger2.level = level;
        }
    }

    /**
     * Output the debug log.
     *
     * @param tag name of the tag
     * @param text message text to be appended
     */
    public static void debug(final String tag, final String text) {
        logWithCaller(DEBUG, tag, text, null);
    }

    /**
     * Write the information log.
     *
     * @param tag name of the tag
     * @param text message text to be appended
     */
    public static void info(final String tag, final String text) {
        logWithCaller(INFO, tag, text, null);
    }

    /**
     * Write the warning log.
     *
     * @param tag  name of the tag
     * @param text message text to be appended
     */
    public static void warn(final String tag, final String text) {
        logWithCaller(WARN, tag, text, null);
    }

    /**
     * Write the error log.
     *
     * @param tag       name of the tag
     * @param text      message text to be appended
     * @param throwable (optional) if not null, the message will contain the exception's stack trace
     */
    public static void error(final String tag, final String text, final Throwable throwable) {
        logWithCaller(ERROR, tag, text, throwable);
    }

    /**
     * Write the log, prefixed with the caller location, to logcat and file.
     *
     * @param logLevel priority/type of the logging (ERROR, WARN, INFO, DEBUG, VERBOSE)
     * @param tag      tag for the log
     * @param text     the message to be appended
     * @param ex       exception. If not null, the file record will contain the exception's stack trace
     */
    public static void logWithCaller(final int logLevel, final String tag, final String text, final Throwable ex) {
        // Entries below the current level are dropped; with the default DEBUG, VERBOSE is filtered
        // out.
        if (enabled && logLevel >= level) {
            String caller = String.format("%s : %s", getCallerLocation(), text);

            // With an exception, the file record holds the caller text followed by the stack
            // trace. Every record is labeled DEBUG in the file whatever its real level.
            writeDebugRecord(tag, ex == null ? caller : String.format("%s\n%s", caller, getStackTraceString(ex)));

            // ASSERT has no case here, so an ASSERT entry reaches the file but never logcat.
            switch (logLevel) {
                case VERBOSE:
                    if (ex == null) {
                        Log.v(tag, caller);
                    } else {
                        Log.v(tag, caller, ex);
                    }
                    break;
                case DEBUG:
                    if (ex == null) {
                        Log.d(tag, caller);
                    } else {
                        Log.d(tag, caller, ex);
                    }
                    break;
                case INFO:
                    if (ex == null) {
                        Log.i(tag, caller);
                    } else {
                        Log.i(tag, caller, ex);
                    }
                    break;
                case WARN:
                    if (ex == null) {
                        Log.w(tag, caller);
                    } else {
                        Log.w(tag, caller, ex);
                    }
                    break;
                case ERROR:
                    if (ex == null) {
                        Log.e(tag, caller);
                    } else {
                        Log.e(tag, caller, ex);
                    }
                    break;
            }
        }
    }

    /**
     * Write the log to logcat and file.
     *
     * @param logLevel  priority/type of the logging (ASSERT, ERROR, WARN, INFO, DEBUG, VERBOSE)
     * @param tag       tag for the log
     * @param text      the message to be appended
     * @param throwable exception. If not null, the message will contain the exception's stack trace
     */
    public static void logWithThrowable(final int logLevel, final String tag, final String text, final Throwable throwable) {
        if (enabled) {
            if (logLevel >= level) {
                String log = throwable == null ? text : String.format("%s\n%s", text, getStackTraceString(throwable));

                // Unlike writeDebugRecord, the file record carries the real level name; a level
                // missing from levelNames prints as null.
                writeString(String.format("[%s] %s (%s): %s\n", dateTimeFormat.get().format(new Date()), levelNames.get(logLevel), tag, log));

                switch (logLevel) {
                    case VERBOSE:
                        if (throwable == null) {
                            Log.v(tag, log);
                        } else {
                            Log.v(tag, log, throwable);
                        }
                        break;
                    case DEBUG:
                        if (throwable == null) {
                            Log.d(tag, log);
                        } else {
                            Log.d(tag, log, throwable);
                        }
                        break;
                    case INFO:
                        if (throwable == null) {
                            Log.i(tag, log);
                        } else {
                            Log.i(tag, log, throwable);
                        }
                        break;
                    case WARN:
                        if (throwable == null) {
                            Log.w(tag, log);
                        } else {
                            Log.w(tag, log, throwable);
                        }
                        break;
                    case ERROR:
                        if (throwable == null) {
                            Log.e(tag, log);
                        } else {
                            Log.e(tag, log, throwable);
                        }
                        break;
                    // Levels without a case, including ASSERT, go to logcat at debug priority.
                    default:
                        if (throwable == null) {
                            Log.d(tag, log);
                        } else {
                            Log.d(tag, log, throwable);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Set the context used to locate the log directory.
     *
     * @param ctx context to use
     */
    public static void setContext(final Context ctx) {
        context = ctx;
    }

    /**
     * Enable or disable logging.
     *
     * @param enabled True to enable logging, False otherwise
     */
    public static void setEnabled(final boolean enabled) {
        Logger2.enabled = enabled;
    }

    /**
     * Write the log without an exception.
     *
     * @param logLevel priority/type of the logging (ASSERT, ERROR, WARN, INFO, DEBUG, VERBOSE)
     * @param tag      tag for the log
     * @param text     the message to be appended
     */
    public static void log(final int logLevel, final String tag, final String text) {
        logWithThrowable(logLevel, tag, text, null);
    }

    /**
     * Get the method name and line number four frames up this thread's stack.
     *
     * @return the caller location (methodName[lineNumber])
     */
    public static String getCallerLocation() {
        // Index 4 skips getStackTrace, getCallerLocation, logWithCaller and the
        // debug/info/warn/error wrapper, so it names the wrapper's caller. Calling logWithCaller
        // directly or adding a wrapper layer shifts it to the wrong frame.
        return String.format("%s[%s]", Thread.currentThread().getStackTrace()[4].getMethodName(), Thread.currentThread().getStackTrace()[4].getLineNumber());
    }

    /**
     * Get the stack trace string from a throwable.
     *
     * @param throwable the throwable to get the stack trace from
     * @return the stack trace, or an empty string for null or unknown-host errors
     */
    public static String getStackTraceString(final Throwable throwable) {
        String stacktrace = "";

        if (throwable != null) {
            Throwable t = throwable;

            while (t != null) {
                // Any UnknownHostException in the cause chain suppresses the whole trace,
                // returning an empty string; the same applies to a null throwable.
                if (t instanceof UnknownHostException) {
                    return stacktrace;
                }

                t = t.getCause();
            }

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);

            throwable.printStackTrace(pw);
            pw.flush();

            stacktrace = sw.toString();
        }

        return stacktrace;
    }

    /**
     * Delete log files dated two days ago or earlier.
     *
     * @param folder log directory
     */
    public static void deleteOldLogs(final File folder) {
        File[] files = folder.listFiles();

        if (files != null && files.length > 0) {
            Calendar calendar = Calendar.getInstance();

            // Cutoff is two days back: on the 10th, names equal to or sorting at or before "sdk_"
            // plus the 8th's date are deleted.
            calendar.add(Calendar.DATE, -2);

            String stringDate = String.format("%s%s", "sdk_", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));

            for (File file : files) {
                // If file is a folder, skip it to the next item
                if (file.isFile()) {
                    String fileName = file.getName();

                    // Delete files of that date or sorting before it
                    if (fileName.contains(stringDate) || fileName.compareToIgnoreCase(stringDate) <= 0) {
                        // Delete the file
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Close the log file.
     */
    public static void closeFile() {
        // Clearing initialized makes the next write create a new file.
        initialized = false;

        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        }

        fileStream = null;
    }

    /**
     * Create a new log file for today and open the stream for writing logs.
     */
    public static void createLogFile() throws IOException {
        context.getPackageName();
        String log = SystemInfoUtils.getLogDirectory(context);
        File folder = new File(log);
        File[] files;

        if (!folder.exists()) {
            // Make directories for current path
            if (!folder.mkdirs()) {
                // When the folder cannot be created, initialized stays false, so every later write
                // retries creation.
                return;
            }
        } else {
            deleteOldLogs(folder);
        }

        // Check folder directory, if has a file of at most 1000 bytes then delete it
        String[] childFiles = folder.list();

        // Files of 1000 bytes or less, including empty ones, are removed before today's index is
        // chosen.
        for (String fileName : childFiles) {
            File file = new File(String.format("%s/%s", folder.getAbsolutePath(), fileName));

            if (file.isFile() && file.length() <= 1000) {
                file.delete();
            }
        }

        String logFileName = String.format("%s%s", "sdk_", dateFormat.get().format(new Date(System.currentTimeMillis())));
        File filePathCheck;
        int fileNumberIndex = 0;

        files = folder.listFiles();

        for (File file : files) {
            if (!file.isDirectory()) {
                String fileName = file.getName();

                if (fileName.contains(logFileName)) {
                    // Takes the text between the last underscore and the last dot, e.g.
                    // "sdk_2024-01-05_3.log" gives "3". A matching name without a dot makes
                    // substring throw, which leaves the logger uninitialized.
                    String fileIndex = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.lastIndexOf("."));

                    if (StringValidator.isNumeric(fileIndex)) {
                        int currentIndex = Integer.valueOf(fileIndex);

                        if (currentIndex > fileNumberIndex) {
                            fileNumberIndex = currentIndex;
                        }
                    }
                }
            }
        }

        // Each call starts a new file one past the highest index found, e.g. existing _1 and _3
        // give _4.
        logFileName = String.format("%s_%d", logFileName, fileNumberIndex + 1);

        filePathCheck = new File(String.format(Locale.US, "%s/%s.log", folder.getAbsolutePath(), logFileName));

        if (!filePathCheck.exists()) {
            if (!filePathCheck.createNewFile()) {
                return;
            }
        }

        Logger2.logFilePath = filePathCheck.getAbsolutePath();

        Logger2.logFileName = logFileName;
        // Append mode keeps existing content if the file already exists.
        Logger2.fileStream = new FileOutputStream(filePathCheck, true);
        Logger2.initialized = true;

        if (Logger2.enabled) {
            Log.i(TAG, "intialize--log file path = " + filePathCheck.getAbsolutePath());
        }
    }

    /**
     * Write the bytes to the log file, switching to a new file when the date changes.
     *
     * @param bytes bytes to write
     */
    public static synchronized void writeBytes(final byte[] bytes) {
        if (enabled && context != null) {
            // Lazily opens the file on first write once enabled and given a context.
            if (!initialized) {
                try {
                    createLogFile();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }

            FileOutputStream fOut = fileStream;

            if (fOut != null) {
                String currentDate = String.format("sdk_%s", dateFormat.get().format(System.currentTimeMillis()));

                // On a date change or a deleted file, closes and recurses so createLogFile opens a
                // new file. If creation keeps producing a file that fails this check, recursion
                // does not end.
                if (!logFileName.contains(currentDate) || !new File(logFilePath).exists()) {
                    closeFile();
                    writeBytes(bytes);
                } else {
                    FileLock fileLock = null;

                    try {
                        ++writeCount;

                        // get exclusive lock
                        fileLock = fOut.getChannel().lock();

                        //  write to the file stream
                        fOut.write(bytes);

                        // Data is flushed every five writes, so up to four records may be
                        // unflushed if the process dies.
                        if (writeCount % 5 == 0) {
                            writeCount = 0;

                            // flush every fifth write
                            fOut.flush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        // After a write error the stream is closed; the next write reopens a new
                        // file.
                        closeFile();
                    } finally {
                        try {
                            if (fileLock != null) {
                                // release the lock
                                fileLock.release();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // No stream means setup failed, so the next write retries.
                initialized = false;
            }
        }
    }

    /**
     * Setup and write the debug record to the log file.
     *
     * @param tag name of the tag
     * @param log message text to be appended
     */
    public static void writeDebugRecord(final String tag, final String log) {
        writeString(String.format("[%s] %s (%s): %s\n", dateTimeFormat.get().format(new Date()), levelNames.get(DEBUG), tag, log));
    }

    /**
     * Encode the text as UTF-8 and write it to the log file.
     *
     * @param data message text to be appended
     */
    public static void writeString(final String data) {
        byte[] bytes;

        try {
            bytes = data.getBytes("UTF-8");

            writeBytes(bytes);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }
}
