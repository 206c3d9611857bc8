/*
 * Packs files or folders into zip archives and unpacks them, either blocking the caller or on
 * background threads with progress callbacks. The static compress and extract methods work
 * synchronously: resolveZipPath and ensureParentDir choose where the archive goes, and
 * extractFiles does the unpacking for both extract wrappers. extractAsync runs the unpacking on a
 * worker thread and starts a second thread that polls zip4j's ProgressMonitor. Both threads post
 * Messages to an instance's ProgressHandler, which forwards them to the single static ZipListener.
 * Entry names are read with the GBK charset on every read path.
 */
package com.elnoren.mobile.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.android.common.utils.StringUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import net.lingala.zip4j.progress.ProgressMonitor;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class ZipUtils {

    /**
     * Static, so one listener is shared by every ZipUtils instance and by the static getListener;
     * the last setListener call wins.
     */
    public static ZipListener listener;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this ZipUtils, so
     * listener callbacks other than onStart run on that thread.
     */
    public ProgressHandler handler = new ProgressHandler();

    public static ZipListener getListener() {
        return listener;
    }

    /**
     * Returns the archive path. With an empty destination, /sdcard/a/report.txt gives
     * /sdcard/a/report.zip and folder /sdcard/a/photos gives /sdcard/a/photos.zip. A destination
     * ending in a separator, such as /sdcard/out/, gives /sdcard/out/report.zip. Any other
     * destination is used as written.
     */
    public static String resolveZipPath(File file, String dstZipFilePath) {
        String zipPath = dstZipFilePath;

        if (StringUtils.isEmpty(zipPath)) {
            if (file.isDirectory()) {
                zipPath = file.getParent() + File.separator
                        + file.getName() + ".zip";
            } else {
                // A file name with no dot is used whole.
                zipPath = file.getName();
                if (zipPath.lastIndexOf(".") >= 0) {
                    zipPath = zipPath.substring(0, zipPath.lastIndexOf("."));
                }
                zipPath = file.getParent() + File.separator
                        + zipPath + ".zip";
            }
        } else {
            // Creates the destination's folder before the path is used, so zip4j can create the
            // archive there.
            ensureParentDir(zipPath);
            if (zipPath.endsWith(File.separator)) {
                String fname;
                if (file.isDirectory()) {
                    fname = file.getName();
                } else {
                    fname = file.getName();
                    fname = fname.substring(0, fname.lastIndexOf("."));
                }
                zipPath = zipPath + fname + ".zip";
            }
        }
        return zipPath;
    }

    /**
     * A path ending in a separator is treated as the folder itself. Otherwise the text before the
     * last separator is the folder: /sdcard/out/x.zip creates /sdcard/out.
     */
    public static void ensureParentDir(String path) {
        File dstDir;
        if (path.endsWith(File.separator)) {
            dstDir = new File(path);
        } else {
            dstDir = new File(path.substring(0, path.lastIndexOf(File.separator)));
        }

        if (!dstDir.exists()) {
            dstDir.mkdirs();
        }
    }

    /**
     * Sums the uncompressed sizes in the central directory without extracting anything. An archive
     * with no entries gives 0, and the long total is widened to double.
     */
    public static double getUncompressedSize(String fileName) throws ZipException {
        ZipFile zipFile = new ZipFile(fileName);
        zipFile.setCharset(Charset.forName("GBK"));
        long size = 0;

        List<FileHeader> fileHeaders = zipFile.getFileHeaders();
        for (FileHeader fileHeader : fileHeaders) {
            size += fileHeader.getUncompressedSize();
        }

        return size;
    }

    /**
     * Unpacks the whole archive into zipPath and returns one File per non-directory entry, in
     * header order. Each path is built from the entry name under zipPath rather than read back
     * from disk.
     */
    public static File[] extractFiles(File fileToUnZip, String zipPath, String password) throws ZipException {
        ZipFile zipFile = new ZipFile(fileToUnZip);
        zipFile.setCharset(Charset.forName("GBK"));
        // Rejects an unreadable or non-zip file before any password is set or extraction starts;
        // the message is passed on in the thrown ZipException.
        if (!zipFile.isValidZipFile()) {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }

        File extDir = new File(zipPath);
        if (extDir.isDirectory() && !extDir.exists()) {
            extDir.mkdir();
        }

        // The password is applied only when the archive reports encryption, so it may be null for
        // plain archives.
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password.toCharArray());
        }

        zipFile.extractAll(zipPath);
        List<FileHeader> fileHeaderList = zipFile.getFileHeaders();

        List<File> extractedFileList = new ArrayList<>();
        for (FileHeader fileHeader : fileHeaderList) {
            if (!fileHeader.isDirectory()) {
                extractedFileList.add(new File(extDir, fileHeader.getFileName()));
            }
        }
        File[] extractedFiles = new File[extractedFileList.size()];
        extractedFileList.toArray(extractedFiles);

        return extractedFiles;
    }


    /******************************************** 提供的解压缩方法 ********************************************/
    /**
     * 提供只有待解压zip文件路径的解压缩方法
     */
    public static File[] extractToParentDir(String fileName, String password)
            throws ZipException {
        File file = new File(fileName);
        // Extracts beside the archive, into the folder that holds it.
        return extractFiles(file, file.getParentFile().getAbsolutePath(), password);
    }

    /**
     * 提供待解压zip文件路径和存储路径的解压缩方法
     */
    public static File[] extractToDir(String fileName, String zipPath, String password)
            throws ZipException {
        File file = new File(fileName);
        return extractFiles(file, zipPath, password);
    }

    /**
     * 提供源文件/文件夹的完整路径的压缩方法
     * 压缩文件的名字同文件一致，后缀.zip
     */
    public static String compress(String fileName) {
        // Uses the default location from resolveZipPath and no password.
        return compress(fileName, null);
    }

    public static String compress(String fileName, String password) {
        return compress(fileName, null, password);
    }

    /**
     * 提供源文件/文件夹的完整路径和压缩后文件存储路径的压缩方法
     * 如果压缩路径为空，则同源文件所在目录
     */
    public static String compress(String fileName, String zipPath, String password) {
        // Defaults to keeping the source folder as the top-level entry in the archive.
        return compress(fileName, zipPath, true, password);
    }

    /**
     * 提供源文件/文件夹的完整路径、压缩后文件存储路径以及是否在新创建的存储目录下创建同名文件夹的方法
     * 1)如果zipPath为空，则压缩包路径同源目录所在的路径；否则压缩包的路径为zipPath
     * 2)如果isCreateDir是true，则创建同源目录同名文件夹；否则不创建该方向压缩包的目录层级
     */
    public static String compress(String fileName, String zipPath, boolean isCreateDir, String password) {
        // Returns the archive path on success, or null when zip4j throws a ZipException.
        File file = new File(fileName);
        String zipFile = resolveZipPath(file, zipPath);

        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(CompressionMethod.DEFLATE);
        parameters.setCompressionLevel(CompressionLevel.NORMAL);

        // Encryption is switched on only for a non-empty password, using standard zip encryption
        // with DEFLATE at normal level.
        if (!StringUtils.isEmpty(password)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        }

        try {
            ZipFile zipFileObj = new ZipFile(zipFile);
            if (password != null) {
                zipFileObj.setPassword(password.toCharArray());
            }

            if (file.isDirectory()) {
                // addFolder keeps the folder's own name as the root entry. The else branch passes
                // only the folder's direct children to addFiles, so they sit at the archive root.
                if (isCreateDir) {
                    zipFileObj.addFolder(file, parameters);
                } else {
                    File[] fileList = file.listFiles();
                    List<File> files = new ArrayList<>();
                    Collections.addAll(files, fileList);
                    zipFileObj.addFiles(files, parameters);
                }
            } else {
                zipFileObj.addFile(file, parameters);
            }
        } catch (ZipException e) {
            zipFile = null;
            e.printStackTrace();
        }
        return zipFile;
    }


    /******************************************** 异步实现 ********************************************/
    public void setListener(ZipListener listener) {
        // Writes the shared static field, so this replaces the listener for all instances.
        this.listener = listener;
    }

    /**
     * On success, isdelete removes the source archive only after every entry has been extracted.
     */
    public void extractAsync(final File fileToUnZip, final String zipPath, final String password, final boolean isdelete) {
        if (listener != null) {
            // onStart runs directly on the calling thread, before the worker starts, not through
            // the handler.
            listener.onStart();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set in finally, so the polling thread stops even when extraction fails before
                // reaching 100 percent.
                final AtomicBoolean done = new AtomicBoolean();
                try {
                    ZipFile zipFile = new ZipFile(fileToUnZip);
                    zipFile.setCharset(Charset.forName("GBK"));
                    if (!zipFile.isValidZipFile()) {
                        throw new ZipException("压缩文件不合法,可能被损坏.");
                    }

                    File extDir = new File(zipPath);
                    if (extDir.isDirectory() && !extDir.exists()) {
                        extDir.mkdir();
                    }

                    if (zipFile.isEncrypted()) {
                        zipFile.setPassword(password.toCharArray());
                    }

                    final ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
                    // Polls the extraction progress every 100 ms until it reaches 100
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int percent = 0;
                            // Sleeps before each read, so the first report comes about 100 ms in
                            // and every reading, 100 included, is posted once. The percent is
                            // boxed into message.obj as an Integer.
                            do {
                                SystemClock.sleep(100);
                                percent = progressMonitor.getPercentDone();

                                Message message = Message.obtain();
                                message.what = ProgressHandler.MSG_PROCESS;
                                message.obj = percent;
                                handler.sendMessage(message);
                            } while (percent < 100 && !done.get());
                        }
                    }).start();
                    zipFile.extractAll(zipPath);
                    List<FileHeader> fileHeaderList = zipFile.getFileHeaders();

                    List<File> extractedFileList = new ArrayList<>();
                    for (FileHeader fileHeader : fileHeaderList) {
                        if (!fileHeader.isDirectory()) {
                            extractedFileList.add(new File(extDir, fileHeader.getFileName()));
                        }
                    }
                    File[] extractedFiles = new File[extractedFileList.size()];
                    extractedFileList.toArray(extractedFiles);

                    // Runs only after extractAll returns without throwing, so a failed extraction
                    // keeps the archive.
                    if (isdelete) {
                        fileToUnZip.delete();
                    }

                    // The extracted file list travels in obj and is unpacked by the MSG_END case.
                    Message message = Message.obtain();
                    message.what = ProgressHandler.MSG_END;
                    message.obj = extractedFiles;
                    handler.sendMessage(message);
                } catch (ZipException | RuntimeException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(ProgressHandler.MSG_ERROR);
                } finally {
                    done.set(true);
                }
            }
        }).start();
    }

    /**
     * Inner class, so it can only be created through a ZipUtils instance. Each case reads the
     * listener afresh, so a listener set to null in the meantime is skipped.
     */
    public class ProgressHandler extends Handler {
        public static final int MSG_START = 0;
        public static final int MSG_END = 1;
        public static final int MSG_PROCESS = 2;
        public static final int MSG_ERROR = 3;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    if (getListener() != null) {
                        getListener().onStart();
                    }
                    break;
                case MSG_PROCESS:
                    if (getListener() != null) {
                        // Unboxes the Integer the polling thread put in obj.
                        int percent = (int) msg.obj;
                        getListener().onProgress(percent);
                    }
                    break;
                case MSG_END:
                    if (getListener() != null) {
                        File[] files = (File[]) msg.obj;
                        getListener().onComplete(files);
                    }
                    break;
                case MSG_ERROR:
                    if (getListener() != null) {
                        getListener().onError();
                    }
                    break;
            }
        }
    }

    /**
     * Receives onStart, any number of onProgress calls, then either onComplete with the extracted
     * files or onError.
     */
    public interface ZipListener {
        void onStart();

        void onProgress(int percent);

        void onComplete(File[] extractedFiles);

        void onError();
    }

}
