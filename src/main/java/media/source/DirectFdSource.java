package media.source;

import androidx.annotation.NonNull;

import java.io.FileDescriptor;

/**
 * Implementation of {@link FileDescriptorSource} that takes an already opened {@link FileDescriptor} as input
 */
public class DirectFdSource implements FileDescriptorSource {
	public final FileDescriptor fileDescriptor;

	public DirectFdSource(FileDescriptor fileDescriptor) {
		this.fileDescriptor = fileDescriptor;
	}

	@NonNull
	@Override
	public FileDescriptor getFileDescriptor() {
		return this.fileDescriptor;
	}
}
