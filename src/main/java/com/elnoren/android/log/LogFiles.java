/*
 * Keeps a log directory within an age and size budget by deleting old files on a background
 * thread. cleanupOnce schedules at most one such cleanup per directory path through pendingDirs.
 * It also offers helpers for directory size and stack-trace text.
 */
package com.elnoren.android.log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class LogFiles {
  /**
   * Holds the absolute paths of directories that already have a cleanup scheduled; this class adds
   * entries but never removes them.
   */
  public static Set<String> pendingDirs = new HashSet<>();

  /**
   * Starts a new thread on every call; maxSize and maxAge are passed in swapped order to match the
   * deleteOldFiles signature.
   */
  public static void scheduleCleanup(File logFile, long maxSize, int maxAge) {
    new Thread(() -> {
      LogFiles.deleteOldFiles(logFile, maxAge, maxSize);
    }).start();
  }

  // 每个日志目录只启动一次后台清理
  public static void cleanupOnce(File logFile, long maxSize, int maxAge) {
    File rootDir = logFile.getParentFile();
    if (rootDir == null) return;
    // 不需要加锁，重复执行也没什么影响
    if (pendingDirs.contains(rootDir.getAbsolutePath())) return;
    synchronized (PlainLogWriter.class) {
      if (pendingDirs.contains(rootDir.getAbsolutePath())) return;
      pendingDirs.add(rootDir.getAbsolutePath());
      scheduleCleanup(logFile, maxSize, maxAge);
    }
  }

  public static long directorySize(File rootDir) {
    long size = 0;
    if (rootDir == null) return 0;
    File[] files = rootDir.listFiles();
    if (files == null) return 0;
    // Counts only the directory's immediate entries.
    for (File file : files) {
      size += file.length();
    }
    return size;
  }

  public static String stackTraceToString(Throwable tr) {
    if (tr == null) {
      return "";
    }
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    tr.printStackTrace(pw);
    pw.flush();
    return sw.toString();
  }

  /**
   * 日志文件会占据一部分存储空间，当超出最大存储大小或日志最大保留时间时，我们需要把旧的日志删除
   */
  public static void deleteOldFiles(File logFile, int maxAge, long maxSize) {
    File rootDir = logFile.getParentFile();
    if (rootDir == null) return;
    long size = directorySize(rootDir);
    if (size == 0) return;
    File[] files = rootDir.listFiles();
    if (files == null) return;
    // Sorting oldest first means size-driven deletion removes older files first. Example: maxSize
    // 10 MB, files of 3, 2 and 4 MB plus the 5 MB current log make 14 MB; the 3 and 2 MB files go
    // (14, 11, 9) and the 4 MB file stays unless it has expired.
    Arrays.sort(files, new Comparator<File>() {
      @Override
      public int compare(File o1, File o2) {
        return Long.compare(o1.lastModified(), o2.lastModified());
      }
    });
    Calendar maxAgeCalendar = Calendar.getInstance();
    maxAgeCalendar.add(Calendar.DATE, -maxAge);
    for (File file : files) {
      try {
        // 当前文件需要删除么？
        if (Objects.equals(file.getAbsolutePath(), logFile.getAbsolutePath())) {
          continue;
        }
        Calendar fileLastModifyCalendar = Calendar.getInstance();
        fileLastModifyCalendar.setTimeInMillis(file.lastModified());
        boolean expire = fileLastModifyCalendar.before(maxAgeCalendar);
        if (expire||size > maxSize) {
          // size drops whether or not delete succeeds, and any exception only skips that file.
          size -= file.length();
          file.delete();
        }
      } catch (Exception ex) {

      }
    }
  }
}
