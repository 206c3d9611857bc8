package app.storage2;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {
    public static final int INVALID_SIZE = -1;
    public static final long MIN_SPACE_BYTES = 2L * 1024 * 1024; // 2 MiB

    /** Format the number of bytes as a string, not handling negative sizes. */
    public static String formatByteCount(long bytes) {
        // Units stop at MiB, so 5 GiB prints as "5,120MiB".
        long divUnit = 1024;
        final String units;
        if (bytes < divUnit) {
            units = "B";
        } else {
            // Integer division truncates, so 1536 bytes gives "1KiB".
            bytes /= divUnit;
            if (bytes < divUnit) {
                units = "KiB";
            } else {
                bytes /= divUnit;
                units = "MiB";
            }
        }

        StringBuilder builder = new StringBuilder(Long.toString(bytes));
        // Inserts a comma every three digits from the right, so 1234567 becomes 1,234,567.
        for (int i = builder.length() - 3; i > 0; i -= 3) {
            builder.insert(i, ',');
        }
        builder.append(units);
        return builder.toString();
    }

    public static long getAvailableBytes(String dir) {
        StatFs statFs = new StatFs(dir);
        // Casts before multiplying so that int overflow is avoided on large volumes.
        return (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
    }

    /** @return the total volume of internal data storage, in bytes. */
    public static long getTotalInternalBytes() {
        final StatFs statFs = new StatFs( Environment.getDataDirectory().getPath());
        return (long) statFs.getBlockSize() * statFs.getBlockCount();
    }

    /**
     * @return Whether there's space for {@code want} more bytes on the storage volume containing the
     * {@code dir}ectory.
     */
    public static boolean hasEnoughSpace(long want, String dir) {
        // Only checks free space at the time of the call; the space can be gone before the write
        // happens.
        return want <= getAvailableBytes(dir);
    }

    /** The shared external storage root, where the local file browser starts. */
    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
