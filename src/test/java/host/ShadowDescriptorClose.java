package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InaccessibleObjectException;

/**
 * Android's closing of a file descriptor (libcore IoBridge, under BitmapFactory.decodeFile and a content provider's
 * ParcelFileDescriptor) on the Robolectric host: Robolectric first releases the descriptor through java.io's private
 * field, which this JDK refuses (java.io is not opened to it), and that failure reached the caller as a RuntimeException
 * (a picture decoded from a file was lost); the release is skipped, the descriptor left to the stream that holds it.
 * Taken by the start host and the tests of pictures put on the device, not by all tests (okdownload's test rests on it).
 */
@Implements(className = "libcore.io.IoBridge", isInAndroidSdk = false)
public class ShadowDescriptorClose {

    @Implementation
    protected static void closeAndSignalBlockedThreads(FileDescriptor fd) throws IOException {
        try {
            reflector(IoBridgeReflector.class).closeAndSignalBlockedThreads(fd);
        } catch (InaccessibleObjectException e) {
            // the descriptor stays with its stream, which closes it
        }
    }

    @ForType(className = "libcore.io.IoBridge")
    interface IoBridgeReflector {
        @Static
        @Direct
        void closeAndSignalBlockedThreads(FileDescriptor fd) throws IOException;
    }
}
