/*
 * Writes log messages to Logcat and appends them, each with a timestamp prefix, to log.txt in the
 * application's files directory. The caller-aware methods tag each message "method(file:line)"
 * from the current stack, send it to printToLogcat, then call appendLogFile. The two formatting
 * methods call appendLogFile even when formatting throws. The static level field is shared state:
 * logAtLevel sets it, and printToLogcat reads it and then resets it to INFO. File paths depend on
 * getAppContext, which finds the Application by reflection once and caches it.
 */
package com.torsavel.mobile.utils;

import android.content.Context;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class LogHelper {
    public static final String logPrefix = "";
    public static final String logTag = "";
    /**
     * The "| true" terms make both flags true, so the loggingEnabled early returns never fire and
     * every debugEnabled branch prints to Logcat.
     */
    public static final boolean debugEnabled = Log.isLoggable(logPrefix, Log.DEBUG) | true;
    public static final boolean loggingEnabled = true | debugEnabled;
    public static final boolean SAVE = true;
    public static final boolean consoleEnabled = true;
    /**
     * Read by the next printToLogcat call and reset to defaultLevel after each print.
     */
    public static int level = Log.INFO;
    public static final int defaultLevel = Log.INFO;
    public static Lock lock = new ReentrantLock();
    public static Context appContext = null;


    public static void logStackTrace() {
        if (!loggingEnabled) {
            return;
        }

        String infoStr = "";

        String msgStr = "" ;
        StackTraceElement[] stackArray = new Throwable().getStackTrace();
        for (int i = 0; i < stackArray.length; ++i) {
            if (i == 0) {
                msgStr += "";
            } else {
                String _clsName  = stackArray[i].getClassName();
                int idx = _clsName.lastIndexOf(".");
                int nameStart = 0;
                if (idx >= 0) {
                    nameStart = idx + 1;
                }

                msgStr += (""  + _clsName.substring(nameStart) + ":" + stackArray[i].getMethodName() + ":" + stackArray[i].getLineNumber() + "]\n");
            }
        }
        if (debugEnabled) {
            infoStr = msgStr ;
            printToLogcat(infoStr);
        }
        appendLogFile(msgStr + "\n");
    }


    public static void logMessageWithCaller(String message) {
        if (!loggingEnabled) {
            return;
        }

        String infoStr = "";
        // Frame 0 is getCallerName and frame 1 this method, so depth 2 names whoever called
        // logMessageWithCaller.
        String filename = getCallerName(2);
        String msgStr = filename + ">>>" + message;
        if (debugEnabled) {
            infoStr = msgStr ;
            printToLogcat(infoStr);
        }
        appendLogFile(msgStr + "\n");
    }



    public static void logCaller() {
        if (!loggingEnabled) {
            return;
        }

        String infoStr = "";
        String filename = getCallerName(2);
        String msgStr = filename;
        if (debugEnabled) {
            infoStr = msgStr ;
            printToLogcat(infoStr);
        }
        appendLogFile(msgStr + "\n");
    }

    /**
     * With no '%' in it, the format is used as a label and args[0] is appended: ("ready", 5) gives
     * "ready: run(A.java:10)>>>5". With no args, that access throws, and the catch replaces the
     * message with the stack trace. A format that String.format rejects is handled the same way.
     */
    public static void logFormattedWithCaller(String format, Object... args) {
        if (!loggingEnabled) {
            return;
        }

        String formatSpecifierPrefix = "%";
        String infoStr = "";
        String filename = getCallerName(2);
        String msgStr = filename + ">>>";
        try
        {
            if (format.indexOf(formatSpecifierPrefix) < 0) {
                // not a printf-like format statement
                msgStr = format  + ": " + msgStr + args[0] ;
            } else {
                msgStr = msgStr + String.format(format, args);
            }

            if (debugEnabled) {
                infoStr = msgStr ;
                printToLogcat(infoStr);
            }
        }
        catch (Exception e) {
                e.printStackTrace();
                msgStr = stackTraceToString(e);
        }
        finally {
            appendLogFile(msgStr + "\n");
        }

    }

    public static void logInfoFormat(String format, Object... args) {
        logAtLevel(Log.INFO, format, args);
    }

    public static void logErrorFormat(String format, Object... args) {
        logAtLevel(Log.ERROR, format, args);
    }

    public static void logWarningFormat(String format, Object... args) {
        logAtLevel(Log.WARN, format, args);
    }

    public static void logVerboseFormat(String format, Object... args) {
        logAtLevel(Log.VERBOSE, format, args);
    }

    /**
     * Depth 3 skips getCallerName, logAtLevel and a wrapper such as logInfoFormat, so the tag
     * names the wrapper's caller. A direct call tags the frame one level further out. Unlike
     * logFormattedWithCaller, a format with no '%' and no args is logged as is.
     */
    public static void logAtLevel(int logLevel, String format, Object... args) {
        if (!loggingEnabled) {
            return;
        }

        // level is a plain static field with no locking, so the value set here lasts only until
        // the next printToLogcat call on any thread.
        level = logLevel;


        String formatSpecifierPrefix = "%";
        String infoStr = "";
        String filename = getCallerName(3);
        String msgStr = filename + ">>>";
        try
        {
            if (format.indexOf(formatSpecifierPrefix) < 0) {
                // not a printf-like format statement
                if (args != null && args.length > 0) {
                    msgStr = format +  ": " + msgStr + args[0] ;
                } else {
                    msgStr = msgStr + format;
                }
            } else {
                msgStr = msgStr + String.format(format, args);
            }
            if (debugEnabled) {
                infoStr = msgStr ;
                printToLogcat(infoStr);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            msgStr = stackTraceToString(e);
        } finally {
            appendLogFile(msgStr + "\n");
        }


    }

    /**
     * These pass-throughs log to Logcat with the given tag and throwable, and write nothing to the
     * log file.
     */
    public static void logInfo(String clsName, String msg, Throwable t) {
        Log.i(clsName, msg, t);
    }

    public static void logDebug(String clsName, String msg, Throwable t) {
        Log.d(clsName, msg, t);
    }

    public static void logVerbose(String clsName, String msg, Throwable t) {
        Log.v(clsName, msg, t);
    }

    public static void logWarning(String clsName, String msg, Throwable tr) {
        Log.w(clsName, msg, tr);
    }

    public static void logError(String clsName,String msg, Throwable t) {
        Log.e(clsName, msg, t);
    }

    /**
     * Looks up android.app.ActivityThread, calls its static currentActivityThread(), then
     * getApplication(), and caches the result. The second null check inside the lock stops two
     * first callers from both doing the lookup. On failure the exception is printed, null is
     * returned, and the next call tries again.
     */
    public static Context getAppContext() {
        if (appContext == null) {
            synchronized(LogHelper.class) {
                if (appContext == null) {
                    Log.e(logTag, "LogS.SAVE=" + SAVE);
                    if (SAVE) {
                        try {
                            // create the class and get the current ActivityThread object
                            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                            Method currentActivityThread = activityThreadClass.getMethod("currentActivityThread");
                            Object activityThread = currentActivityThread.invoke(activityThreadClass);

                            // get the Context object that was used to create the Application
                            Method getApplication = activityThread.getClass().getMethod("getApplication");
                            appContext = (Context) getApplication.invoke(activityThread);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


        return appContext;
    }

    public static void appendLogFile(String message) {
        if (SAVE) {
            // Writes the message unchanged, so callers supply the trailing newline. getAppContext
            // must return a Context.
            String DEBUG_LOG_PATH = getAppContext().getFilesDir().getAbsolutePath() + "/log.txt";
            writeToFile(DEBUG_LOG_PATH, message);

        }
    }

    public static void appendDebugLog(String message) {
        if (SAVE) {
            String realPathAndFilFileName = getAppContext().getFilesDir().getAbsolutePath() + "/debug.log";
            // Unlike appendLogFile, this writes to debug.log and adds the newline itself.
            writeToFile(realPathAndFilFileName,message + "\n");
        }

    }

    public static void  writeToFile(String inFileName, String outStr) {
        String timestampFormat = "";
        String fileName = inFileName;

        // The current time is formatted with timestampFormat and put in front of the text.
        String timeStamp = new SimpleDateFormat(timestampFormat).format(new Date(System.currentTimeMillis()));

        FileWriter fw ;

        try {
            // Opens the file in append mode for each message; on IOException the trace is printed
            // and the message is lost.
            fw = new FileWriter( fileName,true);
            fw.write(timeStamp + outStr);
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Captures the full printStackTrace output, including causes, as a string.
        e.printStackTrace(pw);
        pw.flush();
        pw.close();

        return sw.toString();
    }

    public static void printToLogcat(String message) {
        String infoStr = "";
        // Unknown level values fall through to Log.e.
        switch (level) {
            case Log.INFO:
                infoStr = message;
                Log.i(logPrefix, infoStr);
                break;
            case Log.VERBOSE:
                infoStr = message;
                Log.v(logPrefix, infoStr);
                break;
            case Log.DEBUG:
                infoStr = message;
                Log.d(logPrefix, infoStr);
                break;
            case Log.WARN:
                infoStr = message;
                Log.w(logPrefix, infoStr);
                break;
            case Log.ERROR:
                infoStr = message;
                Log.e(logPrefix, infoStr);
                break;
            default:
                infoStr = message;
                Log.e(logPrefix, infoStr);
        }

        // Resetting here means a message logs at INFO unless logAtLevel set the level just before.
        level = defaultLevel;
    }


    // Returns "method(file:line)" of the stack frame at the given depth.
    public static String getCallerName(int idx) {
        // Index 0 is this method, 1 its caller and 2 that method's caller; each Throwable is built
        // in this method, so all three parts read the same frame.
        return new Throwable().getStackTrace()[idx].getMethodName()
                + "("
                + new Throwable().getStackTrace()[idx].getFileName()
                + ":"
                +new Throwable().getStackTrace()[idx].getLineNumber()
                + ")";
    }

}
