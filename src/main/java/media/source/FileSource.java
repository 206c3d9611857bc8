/*
 * Opens the file at a path with a FileInputStream and keeps that stream's descriptor for
 * getFileDescriptor. A missing file or a failed getFD is logged and passed to the error callback,
 * and the descriptor field then stays null.
 */
package media.source;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import media.log.ErrorLogger;

/**
 * Implementation of {@link FileDescriptorSource} that takes a file path as input
 */
public class FileSource implements FileDescriptorSource {
	public static final String TAG = "c";

	public FileDescriptor fileDescriptor;

	public FileSource(@NonNull String path, @NonNull ErrorLogger logger, @NonNull ErrorCallback errorCallback) {
		File input = new File(path);
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(input);
		} catch (FileNotFoundException e) {
			logger.error(TAG, "Unable to find file", e);
			errorCallback.onError(e);
			// Returning here leaves fileDescriptor unset, because there is no stream to take one
			// from.
			return;
		}

		try {
			this.fileDescriptor = inputStream.getFD();
		} catch (IOException e) {
			logger.error(TAG, "Unable to read input file", e);
			errorCallback.onError(e);
		}
	}

	@NonNull
	@Override
	public FileDescriptor getFileDescriptor() {
		return this.fileDescriptor;
	}
}
