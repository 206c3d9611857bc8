package media.source;

import androidx.annotation.NonNull;

import java.io.FileDescriptor;

/**
 * Abstraction over the input source
 */
public interface FileDescriptorSource {

    /**
     * Get the file descriptor of the input
     *
     * @return A valid file descriptor.
     */
    @NonNull
    FileDescriptor getFileDescriptor();

    /**
     * Invoked when there's an error getting the file descriptor
     */
    interface ErrorCallback {
        void onError(Exception exception);
    }
}
