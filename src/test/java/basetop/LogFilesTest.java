/*
 * Places four log files in the app's log directory, each named sdk_, then a date, an index and
 * .log, and then logs through Logger2. After the run, the file from two days back and today's
 * 10-byte file are gone, while yesterday's file and today's index 3 remain. A new file with the
 * next index, 4, holds only the entries written while logging was on, each tagged with its calling
 * method and level.
 */
package basetop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util8.SystemInfoUtils;
import util.log.Logger2;

/** The conference SDK's log: one new file a run and day, logs of two days back and near-empty files removed. */
@RunWith(RobolectricTestRunner.class)
public class LogFilesTest {

    /**
     * Formats today shifted by offset days as yyyy-MM-dd, the date part of the log file names.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    private static void write(File dir, String name, int size) throws Exception {
        // Fills the file with the given number of zero bytes; only the length matters to the
        // clean-up rules.
        Files.write(new File(dir, name).toPath(), new byte[size]);
    }

    @Test
    public void aRunLogsToTodaysNextFileAndOldOnesAreCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(SystemInfoUtils.getLogDirectory(app));
        assertTrue(dir.mkdirs() || dir.isDirectory());
        String today = day(0);
        write(dir, "sdk_" + day(-2) + "_1.log", 2000);
        write(dir, "sdk_" + day(-1) + "_1.log", 2000);
        // At 10 bytes this file counts as near empty and is removed, while index 3 at 2000 bytes
        // stays. The new file still takes index 4, after the highest index present.
        write(dir, "sdk_" + today + "_2.log", 10);
        write(dir, "sdk_" + today + "_3.log", 2000);

        Logger2.setContext(app);
        Logger2.setEnabled(true);
        Logger2.info("Rtc", "joined room 42");
        // Level 5 is written as WARN in the log line.
        Logger2.log(5, "Rtc", "network weak");
        Logger2.setEnabled(false);
        Logger2.info("Rtc", "not written");
        // The file is closed before the directory is listed and read back.
        Logger2.closeFile();

        assertEquals(new HashSet<>(Arrays.asList("sdk_" + day(-1) + "_1.log", "sdk_" + today + "_3.log", "sdk_" + today + "_4.log")),
                new HashSet<>(Arrays.asList(dir.list())));
        String log = new String(Files.readAllBytes(new File(dir, "sdk_" + today + "_4.log").toPath()), StandardCharsets.UTF_8);
        // Each line names the tag and the calling method, here the test method itself, followed by
        // an opening bracket.
        assertTrue(log, log.contains("(Rtc): aRunLogsToTodaysNextFileAndOldOnesAreCleared["));
        assertTrue(log, log.contains(": joined room 42\n"));
        assertTrue(log, log.contains("] WARN (Rtc): network weak\n"));
        assertTrue(log, !log.contains("not written"));
    }
}
