/*
 * Filesystem helpers built on java.io: copy a file into a directory, list a directory, read a file
 * whole as bytes or text, and write bytes to a file. Transfers run in 1024-byte chunks through
 * buffered streams that CloseUtil closes in finally blocks, so IO errors propagate after cleanup.
 * Missing inputs are treated differently per method: copyFile returns false, list returns an empty
 * array, readFileBytes throws a RuntimeException and readFileContent returns an empty string.
 */
package com.weltarix.facesdk.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Keeps the source's file name inside dstDir, overwriting any file already there; returns true
     * once the whole copy has finished.
     */
    public static boolean copyFile(String source, String dstDir) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        File srcFile = new File(source);
        if (!srcFile.exists()) {
            return false;
        }
        File dstFile = new File(dstDir, srcFile.getName());
        // dstFile's parent is dstDir itself, so this creates the target directory and any missing
        // ancestors.
        if (!dstFile.getParentFile().exists()) {
            dstFile.getParentFile().mkdirs();
        }
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(srcFile));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(dstFile));

            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = bufferedInputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, len);
            }
            bufferedOutputStream.flush();
        } finally {
            CloseUtil.close(bufferedInputStream);
            CloseUtil.close(bufferedOutputStream);
        }

        return true;
    }

    /**
     * Returns bare names, not full paths.
     */
    public static String[] list(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            return new String[]{};
        }
        // An existing path that is not a directory makes File.list return null rather than an
        // empty array.
        return dirFile.list();
    }

    /**
     * Unlike the other readers, a missing file raises an unchecked RuntimeException, which callers
     * catching only IOException will not handle.
     */
    public static byte[] readFileBytes(String dir, String fileName) throws IOException {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        File file = new File(dir, fileName);
        if (!file.exists()) {
            throw new RuntimeException(dir + "/" + fileName + " not exist");
        }
        InputStream bufferedInputStream = null;

        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = bufferedInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } finally {
            CloseUtil.close(bufferedInputStream);
        }

        return outputStream.toByteArray();
    }

    /**
     * Closing bis also closes the caller's stream, so the stream cannot be reused after this call.
     */
    public static byte[] readFileBytes(InputStream inputStream) throws IOException {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        BufferedInputStream bis = null;

        try {
            bis = new BufferedInputStream(inputStream);
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = bis.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } finally {
            CloseUtil.close(bis);
        }

        return outputStream.toByteArray();
    }

    /**
     * Reads with FileReader, so the text is decoded with the platform default charset.
     */
    public static String readFileContent(String dir, String fileName) throws IOException {
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String s = null;
            // readLine drops line terminators and lines are joined with no separator, so a file
            // holding "a\nb\n" yields "ab".
            while ((s = reader.readLine()) != null) {
                result.append(s);
            }
        } finally {
            CloseUtil.close(reader);
        }
        return result.toString();
    }

    /**
     * Creates missing parent directories, then replaces any existing file with exactly the given
     * bytes.
     */
    public static void writeBytesToFile(byte[] bytes, String dir, String file) throws IOException {
        File imgFile = new File(dir, file);
        if (imgFile.getParentFile() != null && !imgFile.getParentFile().exists()) {
            imgFile.getParentFile().mkdirs();
        }
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(imgFile));
            bos.write(bytes);
        } finally {
            CloseUtil.close(bos);
        }
    }
}
