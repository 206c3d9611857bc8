/*
 * Measures files and directories in bytes and turns byte counts into two-decimal figures or
 * labelled strings. getFileSizeBytes, getFormattedFileSize and getFileSizeAs share one path: a
 * directory is summed recursively through getDirectorySize, anything else goes to
 * getSingleFileSize, and the byte total is then passed to formatFileSize or formatSizeAs. Units
 * step by 1024, and a failure while measuring leaves the total at 0.
 */
package com.elnoren.mobile.util;

import com.elnoren.android.log.LogFacade;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtils {

    /**
     * Unit codes accepted by formatSizeAs and getFileSizeAs; each step up divides the byte count
     * by another 1024.
     */
    public static final int UNIT_B = 1;
    public static final int UNIT_KB = 2;
    public static final int UNIT_MB = 3;
    public static final int UNIT_GB = 4;

    /**
     * @param size 以B为单位的数值
     * @param tag  单位:1表示B，2表示KB，3表示MB，4表示GB
     */
    public static double formatSizeAs(long size, int tag) {
        // The "#.00" pattern drops the leading zero and rounds in HALF_EVEN mode. The separator
        // is always '.', so the string parses back in any locale. An unknown
        // tag gives 0.
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        switch (tag) {
            case UNIT_MB:
                // Example: 1536000 bytes / 1048576 = 1.4648..., formatted as 1.46 and parsed back
                // to the double 1.46.
                return Double.valueOf(df.format((double) size / 1048576.0d)).doubleValue();
            case UNIT_KB:
                return Double.valueOf(df.format((double) size / 1024.0d)).doubleValue();
            case UNIT_GB:
                return Double.valueOf(df.format((double) size / 1073741824.0d)).doubleValue();
            case UNIT_B:
                return Double.valueOf(df.format((double) size)).doubleValue();
            default:
                return 0;
        }
    }

    /**
     * 格式化文件大小
     *
     * @return 返回指定格式的大小字符串
     */
    public static String formatFileSize(long size) {
        // This pattern uses the default locale's decimal separator and has no leading zero, so
        // 1536 gives 1.50KB and 512 gives 512.00B.
        DecimalFormat df = new DecimalFormat("#.00");
        String formatedSize = "";
        // Zero is special-cased as 0B because "#.00" would print .00 for it.
        if (size == 0) {
            formatedSize = "0B";
        } else if (size < 1024) {//小于1KB,则转化成B
            formatedSize = df.format((double) size) + "B";
        } else if (size < 1048576) {//小于1MB,则转化成KB
            formatedSize = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            //小于1GB,则转化成MB
            formatedSize = df.format((double) size / 1048576) + "MB";
        } else {
            //其他转化成GB
            formatedSize = df.format((double) size / 1073741824) + "GB";
        }
        return formatedSize;
    }

    /**
     * 获取文件大小
     *
     * @return 返回指定格式的大小字符串
     */
    public static String getFormattedFileSize(String path) {

        File file = new File(path);
        // Stays 0 if measuring throws, so a failure prints as 0B.
        long blockSize = 0;

        try {
            if (file.isDirectory()) {
                blockSize = getDirectorySize(file);
            } else {
                blockSize = getSingleFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFacade.createWriter().e("获取文件大小", "获取失败!");
        }

        return formatFileSize(blockSize);
    }

    /**
     * 获取文件大小
     *
     * @return 以B、KB、MB、GB为单位且数值保留小数后两位
     */
    public static double getFileSizeAs(String path, int tag) {

        File file = new File(path);
        // Stays 0 on failure, which formatSizeAs turns into 0.0 for any known unit.
        long blockSize = 0;

        try {
            if (file.isDirectory()) {
                blockSize = getDirectorySize(file);
            } else {
                blockSize = getSingleFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFacade.createWriter().e("获取文件大小", "获取失败!");
        }

        return formatSizeAs(blockSize, tag);
    }

    /**
     * 获取返回byte
     *
     * @return 以B为单位的大小
     */
    public static long getFileSizeBytes(String path) {

        File file = new File(path);
        // Unlike the other two entry points, a failure here is only printed, not logged, and the
        // result is 0.
        long blockSize = 0;

        try {
            if (file.isDirectory()) {
                blockSize = getDirectorySize(file);
            } else {
                blockSize = getSingleFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blockSize;
    }

    public static long getDirectorySize(File file) throws Exception {

        long size = 0;

        // listFiles() returns null for an unreadable directory, which then counts as 0.
        File flist[] = file.listFiles();
        if (flist == null) {
            return 0;
        }
        // Subdirectories recurse and their totals are added; files add their own length.
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getSingleFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * The size comes from File.length(). A path that does not
     * exist gives 0.
     */
    public static long getSingleFileSize(File file) throws Exception {

        long size = 0;

        if (file.exists()) {
            size = file.length();
        } else {
            LogFacade.createWriter().e("获取文件大小", "文件不存在!");
        }

        return size;
    }
}
