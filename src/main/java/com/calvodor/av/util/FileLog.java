/*
 * Appends LOGANALYSE lines to a daily log file in the rkvelog directory on external storage. The
 * synchronized public methods format a line and pass its UTF-8 bytes to a writer. That writer
 * opens the file lazily and reopens it when the date changes or the file has been deleted. It
 * holds a channel lock during each write and flushes on every fifth write. Static state holds the
 * open stream, the date and path it was opened for, and whether initialization succeeded.
 */
package com.calvodor.av.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileLog {
	private static final String TAG = FileLog.class.getSimpleName();
    private static final String LOGFILE_PREFIX = "";

    /**
     * Counts writes since the last flush; set back to zero each time it reaches five.
     */
    private static int flushCount = 0;

    private static final int LOG_EXPIRED_TIME = 10;

    /**
     * One formatter per thread, since SimpleDateFormat is not safe to share between threads.
     */
    private static ThreadLocal<DateFormat> mFileNameFormatter = new ThreadLocal<DateFormat>()
    {
        @Override
        public DateFormat initialValue()
        {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    };

    private static FileOutputStream mSystemLog;
    /**
     * The yyyy-MM-dd date the open file was created for, compared on each write to detect a change
     * of day.
     */
    private static String lastFileName;
    private static String lastFilePath;

    private static boolean mIntialized = false;

    private static void close()
    {
        // Clearing the flag makes the next write run intialize again.
        mIntialized = false;
        if (mSystemLog != null)
        {
            try
            {
                mSystemLog.close();
            }
            catch (IOException e)
            {
            }
        }
        mSystemLog = null;
    }

    private static String getSDCardPath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private static void intialize() throws IOException
    {
        // check file path
        File dir = new File(String.format(Locale.US, "%s/rkvelog/", getSDCardPath()));
        if (!dir.exists())
        {
            if (!dir.mkdirs())
            {
                // If the directory or file cannot be created, the method returns without opening a
                // stream, so mIntialized stays false and the next write retries.
                return;
            }
        }

        // The file name is the prefix plus the current date in yyyy-MM-dd form plus .log, giving
        // one file per day; append mode keeps earlier lines of the same day.
        String currDate = mFileNameFormatter.get().format(System.currentTimeMillis());
        File logFile = new File(String.format(Locale.US, "%s/%s%s.log", dir.getAbsolutePath(), LOGFILE_PREFIX, currDate));
        Log.i(TAG, "log file path = " + logFile.getAbsolutePath());

        if (!logFile.exists())
        {
            if (!logFile.createNewFile())
            {
                return;
            }
        }

        lastFilePath = logFile.getAbsolutePath();
        lastFileName = currDate;
        mSystemLog = new FileOutputStream(logFile, true);

        mIntialized = true;
        Log.i(TAG, "init sucess");
    }

    public static synchronized void log(String id, String interfaceName, String callID, String support, boolean succ)
    {
    	if (succ)
    	{
    		 // The line holds id, the current time in milliseconds, interface name, call ID and
    		 // support text separated by spaces, ending with succ or fail and a newline.
    		 log(String.format(Locale.US, "LOGANALYSE %s %d %s %s %s %s\n", id, System.currentTimeMillis(), interfaceName, callID, support, "succ"));
    	}
    	else
    	{
    		log(String.format(Locale.US, "LOGANALYSE %s %d %s %s %s %s\n", id, System.currentTimeMillis(), interfaceName, callID, support, "fail"));
    	}
    }

    public static synchronized void log(String id, String interfaceName, String callID, String support)
    {
        log(String.format(Locale.US, "LOGANALYSE %s %d %s %s %s\n", id, System.currentTimeMillis(), interfaceName, callID, support));
    }

    private static void log(String msg)
    {
        try
        {
            log(msg.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    private static void log(byte[] data)
    {
        if (!mIntialized)
        {
            try
            {
                intialize();
            }
            catch(Exception e)
            {
            }
        }

        if (mSystemLog == null)
        {
            mIntialized = false;
            return;
        }

        // file make sure
        String currDate = mFileNameFormatter.get().format(System.currentTimeMillis());
        if (!lastFileName.equals(currDate) || !new File(lastFilePath).exists())
        {
            // close() clears mIntialized, so the recursive call reinitializes and opens the file
            // for the new date or recreates a deleted one; if that fails, mSystemLog is null and
            // the recursion stops.
            close();
            log(data);
        }
        else
        {
            FileLock lock = null;

            try
            {
                // get lock and write
                ++flushCount;
                lock = mSystemLog.getChannel().lock();
                mSystemLog.write(data);

                // flush sometimes
                if (flushCount % 5 == 0)
                {
                    flushCount = 0;
                    mSystemLog.flush();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A failed write closes the stream, and this line is lost; the next call reopens
                // the file.
                close();
            }
            finally
            {
                // release lock
                if (lock != null)
                {
                    try
                    {
                        lock.release();
                    }
                    catch (IOException e)
                    {}
                }
            }
        }
    }
}
