/*
 * Copies bytes between content URIs and plain files, reads whole sources into byte arrays, picks
 * an icon resource from an extension, reports storage space and builds file names. Every copy path
 * ends in copyStream, which moves data in 512 KiB chunks and closes both streams itself, so
 * callers pass freshly opened streams and must not use them afterwards. copyUriToUri and
 * copyFileToUri open ParcelFileDescriptors through the application context's ContentResolver and
 * close them after the copy on both the success and the failure path, rethrowing the original
 * error. copyFile, and so copyFileOrDirectory, leave an existing destination file untouched, while
 * getUniqueFile and buildIndexedFileName derive a numbered alternative name.
 */
package app.file;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.res.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Objects;

public class FileUtils2 {
    /**
     * The application context's resolver is used so the copy does not depend on the lifetime of an
     * Activity context passed in.
     */
    public static void copyUriToUri(@NonNull Context context, @NonNull Uri sourceUri, @NonNull Uri destinationUri) throws Exception {
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        ParcelFileDescriptor sourceParcelFileDescriptor = null;
        ParcelFileDescriptor destinationParcelFileDescriptor = null;

        try {
            sourceParcelFileDescriptor = resolver.openFileDescriptor(sourceUri, "r");
            destinationParcelFileDescriptor = resolver.openFileDescriptor(destinationUri, "w");
            // copyStream closes both wrapping streams; the descriptors are then closed separately
            // below, destination before source.
            copyStream(new FileInputStream(sourceParcelFileDescriptor.getFileDescriptor()), new FileOutputStream(destinationParcelFileDescriptor.getFileDescriptor()));
        } catch (Throwable throwable) {
            if (destinationParcelFileDescriptor != null) {
                try {
                    destinationParcelFileDescriptor.close();
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }

            if (sourceParcelFileDescriptor != null) {
                try {
                    sourceParcelFileDescriptor.close();
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }

            // Close failures are only printed, so the exception that reaches the caller is always
            // the one from opening or copying.
            throw throwable;
        }

        if (destinationParcelFileDescriptor != null) {
            try {
                destinationParcelFileDescriptor.close();
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        if (sourceParcelFileDescriptor != null) {
            try {
                sourceParcelFileDescriptor.close();
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Creates any missing parent directories of destinationFile before opening it for writing; the
     * source descriptor is closed after copyStream returns.
     */
    public static void copyUriToFile(@NonNull Context context, @NonNull Uri sourceUri, @NonNull File destinationFile) throws Exception {
        ParcelFileDescriptor sourceParcelFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(sourceUri, "r");
        File destinationParentFile = destinationFile.getParentFile();

        if (destinationParentFile != null && !destinationParentFile.exists()) {
            destinationFile.getParentFile().mkdirs();
        }

        copyStream(new FileInputStream(sourceParcelFileDescriptor.getFileDescriptor()), new FileOutputStream(destinationFile));

        if (sourceParcelFileDescriptor != null) {
            try {
                sourceParcelFileDescriptor.close();
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    public static void copyFileToUri(@NonNull Context context, @NonNull File sourceFile, @NonNull Uri destinationUri) throws Exception {
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        ParcelFileDescriptor destinationParcelFileDescriptor = null;

        try {
            destinationParcelFileDescriptor = contentResolver.openFileDescriptor(destinationUri, "w");
            copyStream(new FileInputStream(sourceFile), new FileOutputStream(destinationParcelFileDescriptor.getFileDescriptor()));
        } catch (Throwable throwable) {

            if (destinationParcelFileDescriptor != null) {
                try {
                    destinationParcelFileDescriptor.close();
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }

            throw throwable;
        }

        if (destinationParcelFileDescriptor != null) {
            try {
                destinationParcelFileDescriptor.close();
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * A source that is not a directory is treated as a single file. Otherwise the tree is walked
     * breadth-first with a queue, and only regular files are copied, so empty subdirectories are
     * not recreated at the destination.
     */
    public static void copyFileOrDirectory(@NonNull File sourceFile, @NonNull File destinationFile) throws Exception {
        if (sourceFile.isDirectory()) {
            ArrayDeque<File> arrayDeque = new ArrayDeque<>();

            arrayDeque.add(sourceFile);

            while (arrayDeque.size() != 0) {
                // listFiles returns null for unreadable directories or I/O errors, and such
                // directories are skipped rather than failing the walk.
                File[] files = arrayDeque.poll().listFiles();

                if (files == null) {
                    continue;
                }

                if (files.length == 0) {
                    continue;
                }

                for (File file : files) {
                    if (file.isDirectory()) {
                        arrayDeque.add(file);
                    } else {
                        // The destination path swaps the source root prefix for the destination
                        // root: source /a/src, file /a/src/x/y.txt and destination /b/dst give
                        // /b/dst/x/y.txt. This needs file paths that begin with the source's
                        // absolute path, which holds because listFiles builds children from their
                        // parent.
                        File childDstFile = new File(destinationFile.getAbsolutePath() + file.getAbsolutePath().substring(sourceFile.getAbsolutePath().length()));
                        File parentFile = childDstFile.getParentFile();

                        if (parentFile != null && !parentFile.exists()) {
                            parentFile.mkdirs();
                        }

                        // copyFile returns without copying when childDstFile already exists, so
                        // files present at the destination are kept, not overwritten.
                        copyFile(file, childDstFile);
                    }
                }
            }
        } else {

            copyFile(sourceFile, destinationFile);
        }
    }

    /**
     * Reads until read returns -1 and writes exactly the count returned each time, so a short
     * final read is not padded.
     */
    public static void copyStream(@NonNull InputStream inputStream, @NonNull OutputStream outputStream) throws Exception {
        try {
            // 524288 bytes is 512 KiB per chunk.
            byte[] buffer = new byte[524288];

            while (true) {
                int length = inputStream.read(buffer);

                if (length == -1) {
                    break;
                }

                outputStream.write(buffer, 0, length);
            }
        } catch (Throwable throwable) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both streams are closed before rethrowing, output first, so a failed copy leaves no
            // stream open.
            throw throwable;
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An existing destination makes this a silent no-op, with no comparison of contents or sizes.
     */
    public static void copyFile(File sourceFile, File destinationFile) throws Exception {
        if (destinationFile.exists()) {
            return;
        }

        File destinationParentFile = destinationFile.getParentFile();

        if (destinationParentFile != null && !destinationParentFile.exists()) {
            destinationParentFile.mkdirs();
        }

        copyStream(new FileInputStream(sourceFile), new FileOutputStream(destinationFile));
    }

    /**
     * Checks run in a fixed order and the first match wins, so an extension in both the document
     * or text sets and a later set gets the word icon. Document and text share one icon. Every set
     * check is case-insensitive through FileExtensionUtils.
     */
    @DrawableRes
    public static int getFileIcon(String fileExtension) {
        if (FileExtensionUtils.isDocument(fileExtension) || FileExtensionUtils.isText(fileExtension)) {

            return R.mipmap.cx_ic_file_word_75dp;
        } else if (FileExtensionUtils.isSpreadsheet(fileExtension)) {

            return R.mipmap.cx_ic_file_excel_75dp;
        } else if (FileExtensionUtils.isPresentation(fileExtension)) {

            return R.mipmap.cx_ic_file_ppt_75dp;
        } else if (FileExtensionUtils.isImage(fileExtension)) {

            return R.mipmap.cx_ic_file_image_75dp;
        } else if (FileExtensionUtils.isVideo(fileExtension)) {

            return R.mipmap.cx_ic_file_video_75dp;
        } else if (FileExtensionUtils.isAudio(fileExtension)) {

            return R.mipmap.cx_ic_file_audio_75dp;
        } else if (FileExtensionUtils.isArchive(fileExtension)) {

            return R.mipmap.cx_ic_file_zip_75dp;
        } else if (FileExtensionUtils.isPdf(fileExtension)) {

            return R.mipmap.cx_ic_file_pdz_75dp;
        } else if (Objects.equals(fileExtension, FileExtensions.PDF_EXTENSION)) {

            return R.mipmap.cx_ic_file_pdf_75dp;
        } else if (Objects.equals(fileExtension, FileExtensions.EPUB_EXTENSION)) {

            return R.mipmap.cx_ic_file_epub_75dp;
        } else if (Objects.equals(fileExtension, FileExtensions.TXT_EXTENSION)) {

            return R.mipmap.cx_ic_file_txt_75dp;
        } else if (Objects.equals(fileExtension, "")) {

            return R.mipmap.cx_ic_file_que_75dp;
        } else if (Objects.equals(fileExtension, "")) {

            return R.mipmap.cx_ic_file_que_75dp;
        } else {

            // Any extension that matches nothing, including null, ends here with the generic file
            // icon.
            return R.mipmap.cx_ic_file_75dp;
        }
    }

    /**
     * Measures the filesystem that holds the app's external files directory. If that directory is
     * null or StatFs fails, the exception is printed and 0 is returned, so callers cannot tell
     * failure apart from a full disk.
     */
    public static long getAvailableSpace(@NonNull Context context) {
        long availableBytes = 0;

        try {
            availableBytes = new StatFs(context.getExternalFilesDir(null).getPath()).getAvailableBytes();
        } catch (Exception error) {
            error.printStackTrace();
        }

        return availableBytes;
    }

    /**
     * Uses the same directory and 0-on-failure rule as getAvailableSpace.
     */
    public static long getTotalSpace(@NonNull Context context) {
        long totalBytes = 0;

        try {
            totalBytes = new StatFs(context.getExternalFilesDir(null).getPath()).getTotalBytes();
        } catch (Exception error) {
            error.printStackTrace();
        }

        return totalBytes;
    }

    /**
     * A file that does not exist is returned as a new File on its absolute path, and nothing is
     * created on disk either way.
     */
    @NonNull
    public static File getUniqueFile(@NonNull File sourceFile) {
        if (!sourceFile.exists()) {

            return new File(sourceFile.getAbsolutePath());
        }

        // Splits at the first dot, unlike getExtension, so "photo.tar.gz" gives the base "photo"
        // and the extension "tar.gz".
        int dotIndex = sourceFile.getName().indexOf('.');
        String description;
        String fileExtension = "";

        if (dotIndex == -1) {
            description = sourceFile.getName();
        } else {
            description = sourceFile.getName().substring(0, dotIndex);

            int fileExtensionStartIndex = dotIndex + 1;

            if (fileExtensionStartIndex != sourceFile.getName().length()) {
                fileExtension = sourceFile.getName().substring(fileExtensionStartIndex);
            }
        }

        int i = 1;
        String buildIndexedFileName = buildIndexedFileName(description, fileExtension, 1);
        File[] files = null;

        if (sourceFile.getParentFile() != null) {
            files = sourceFile.getParentFile().listFiles();
        }

        // Makes a single pass over the siblings and raises the index each time a sibling equals
        // the current candidate. For "a.txt" with siblings listed as "a (1).txt", "a (2).txt", the
        // candidate goes from "a (1).txt" to "a (3).txt".
        if (files != null) {
            for (File file : files) {
                if (Objects.equals(file.getName(), buildIndexedFileName)) {
                    i++;
                    buildIndexedFileName = buildIndexedFileName(description, fileExtension, i);
                }
            }
        }

        return new File(sourceFile.getParentFile(), buildIndexedFileName);
    }

    /**
     * Delegates with no pattern, so only the extension and its dot are added to the formatted
     * date.
     */
    @NonNull
    public static String generateFileName(@NonNull String fileExtension) {
        return formatFileName(null, fileExtension);
    }

    @NonNull
    public static String formatFileName(@Nullable String pattern, @NonNull String fileExtension) {
        if (pattern == null) {
            pattern = "";
        }

        // A dot is added only when the extension lacks one, so both "jpg" and ".jpg" give a single
        // ".jpg" suffix.
        String dotString = fileExtension.startsWith(".") ? "" : ".";

        // The pattern is applied to the current time in the default locale and time zone; an
        // invalid pattern makes SimpleDateFormat throw IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date()) + dotString + fileExtension;
    }

    /**
     * For example ("report", "pdf", 3) gives "report (3).pdf".
     */
    public static String buildIndexedFileName(String baseName, String fileExtension, int index) {
        return baseName + " (" + index + ")." + fileExtension;
    }

    @NonNull
    public static byte[] readUriBytes(@NonNull Context context, @NonNull Uri uri) throws Exception {
        ContentResolver contentResolver = context.getContentResolver();
        ParcelFileDescriptor sourceParcelFileDescriptor = null;
        FileInputStream fileInputStream = null;

        byte[] bytes;

        try {
            sourceParcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
            // The array is sized from the descriptor's reported size cast to int and filled with
            // one read call, so the result's length always equals that reported size.
            bytes = new byte[(int) sourceParcelFileDescriptor.getStatSize()];
            fileInputStream = new FileInputStream(sourceParcelFileDescriptor.getFileDescriptor());
            fileInputStream.read(bytes);
        } catch (Throwable throwable) {

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (sourceParcelFileDescriptor != null) {
                try {
                    sourceParcelFileDescriptor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            throw throwable;
        }

        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sourceParcelFileDescriptor != null) {
            try {
                sourceParcelFileDescriptor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bytes;
    }

    @NonNull
    public static byte[] readFileBytes(@NonNull File sourceFile) throws Exception {
        // The array is sized from File.length() cast to int before the file is opened, then filled
        // by one read call.
        byte[] bytes = new byte[(int) sourceFile.length()];
        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(sourceFile);
            fileInputStream.read(bytes);
        } catch (Throwable throwable) {

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }

            throw throwable;
        }

        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        return bytes;
    }

    /** Writes the bitmap to the file in the given format; false when it cannot be written. */
    public static boolean saveBitmap(android.graphics.Bitmap bitmap, File file, android.graphics.Bitmap.CompressFormat format, int quality) {
        // A null file returns false without calling the image loader.
        return file != null && com.gartetor.util.ImageLoader2.saveBitmap(bitmap, file.getPath(), format, quality);
    }

    /**
     * Lowercase hex MD5 of the file's first length bytes (all of it when shorter), or null when it
     * cannot be read.
     */
    @Nullable
    public static String getPartialFileMd5(@NonNull File file, int length) {
        // Directories and missing paths return null before any stream is opened.
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int left = length;
            int n;
            // Each read asks for at most min(8192, left) bytes, so no more than length bytes are
            // hashed; for length 10000 the reads request 8192 and then 1808. A length of zero or
            // less hashes no bytes at all.
            while (left > 0 && (n = in.read(buf, 0, Math.min(buf.length, left))) != -1) {
                md.update(buf, 0, n);
                left -= n;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Each digest byte becomes two hex digits, high nibble first; masking with 0xf
                // drops sign extension, so the 16-byte MD5 gives 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
