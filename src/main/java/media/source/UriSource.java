/*
 * Opens a content Uri read-only through the ContentResolver and exposes the descriptor of the
 * resulting ParcelFileDescriptor. If the Uri cannot be opened, the error is logged, the callback
 * runs and fileDescriptor stays null.
 */
package media.source;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

import media.log.ErrorLogger;

/**
 * Implementation of {@link FileDescriptorSource} that takes an {@link Uri} as input
 */
public class UriSource implements FileDescriptorSource {
	public static final String TAG = "d";

	public FileDescriptor fileDescriptor;

	/**
	 * The wrapper that holds the raw descriptor returned by getFileDescriptor.
	 */
	private ParcelFileDescriptor parcelFileDescriptor;

	public UriSource(@NonNull Uri uri, @NonNull Context context, @NonNull ErrorLogger logger, @NonNull ErrorCallback errorCallback) {
		ParcelFileDescriptor parcelFileDescriptor = null;
		try {
			parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
		} catch (FileNotFoundException e) {
			logger.error(TAG, "Unable to find file", e);
			errorCallback.onError(e);
			return;
		}

		// Set only after a successful open, together with the descriptor taken from it.
		this.parcelFileDescriptor = parcelFileDescriptor;
		this.fileDescriptor = parcelFileDescriptor.getFileDescriptor();
	}

	@NonNull
	@Override
	public FileDescriptor getFileDescriptor() {
		return this.fileDescriptor;
	}
}
