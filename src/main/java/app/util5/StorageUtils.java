package app.util5;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import app.file.AppDirectories;

import java.io.File;
import java.text.NumberFormat;

/**
 * Storage utility.
 */
public class StorageUtils {
	/* External Storage Variables */
	public static final String EXTERNAL_STORAGE_ENV = "EXTERNAL_STORAGE";
	/**
	 * Read from the process environment; getEnvDir returns null when the variable is unset or
	 * empty.
	 */
	public static final String EMULATED_STORAGE_ENV = "EMULATED_STORAGE_TARGET";
	public static final String SECONDARY_STORAGE_ENV = "SECONDARY_STORAGE";

	/**
	 * Shared sentinel for an invalid result.
	 */
	public static final int INVALID_VALUE = -1;

	/**
	 * Always reports megabytes or gigabytes with at most one fraction digit, e.g. 1,610,612,736
	 * becomes "1.5G "; values below 1 MB still print in M. The result ends with a space, and the
	 * decimal separator follows the default locale.
	 */
	public static String formatSize(long size) {
		NumberFormat fmt = NumberFormat.getInstance();
		fmt.setMaximumFractionDigits(1);

		String formated = "";
		double value = size / 1024.0 / 1024.0;
		if (value >= 1024) {
			value /= 1024.0;
			formated = fmt.format(value) + "G ";
		} else {
			formated = fmt.format(value) + "M ";
		}

		return formated;
	}

	/**
	 * Get available bytes.
	 *
	 * @param context
	 *            Context.
	 *
	 * @return Available bytes.
	 */
	public static long getAvailableBytes(Context context) {
		File dir = AppDirectories.getExternalFilesDirectory(context).getDirectory();

		// Sizes come from the file system holding the app's external files directory, not from
		// internal storage.
		StatFs statFs = new StatFs(dir.getPath());
		// Block size times available blocks; both are read as int values and widened to long
		// before multiplying.
		long bytesPerBlock = statFs.getBlockSize();
		long blockSize = statFs.getAvailableBlocks();
		return bytesPerBlock * blockSize;
	}

	/**
	 * Get emulated storage path.
	 *
	 * @return A path corresponds to emulated storage, {@code null} if not
	 *         exists.
	 */
	public static File getEmulatedStorage() {
		return getEnvDir(EMULATED_STORAGE_ENV);
	}

	public static String getEnv(String envName) {
		return System.getenv(envName);
	}

	/**
	 * Get external storage path.
	 *
	 * @return A path corresponds to external storage, {@code null} if not
	 *         exists.
	 */
	public static File getExternalStorage() {
		return getEnvDir(EXTERNAL_STORAGE_ENV);
	}

	public static File getEnvDir(String envName) {
		String envPath = getEnv(envName);
		if (!TextUtils.isEmpty(envPath)) {
			return new File(envPath);
		}

		return null;
	}

	/**
	 * Get secondary storage path.
	 *
	 * @return A path corresponds to secondary storage, {@code null} if not
	 *         exists.
	 */
	public static File getSecondaryStorage() {
		return getEnvDir(SECONDARY_STORAGE_ENV);
	}

	/**
	 * Get total bytes.
	 *
	 * @param context
	 *            Context.
	 *
	 * @return Total bytes.
	 */
	public static long getTotalBytes(Context context) {
		File dir = AppDirectories.getExternalFilesDirectory(context).getDirectory();

		StatFs statFs = new StatFs(dir.getPath());
		long bytesPerBlock = statFs.getBlockSize();
		// Total capacity uses every block, including those not available to the app.
		long blockSize = statFs.getBlockCount();
		return bytesPerBlock * blockSize;
	}
}
