package host;

import android.media.MediaPlayer;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

import tv.danmaku.ijk.media.player.MediaProbe;

/**
 * Stand-in, on the Robolectric host, for the device's media player (android.media.MediaPlayer) behind Robolectric's
 * player, which plays on the app's clock (its position moves as the clock runs; seek, pause and completion as a
 * device's): a source is read as a device's player reads it, by the ijkplayer stand-in's reader (stubs/ MediaProbe: a
 * file, a content, resource or file Uri, an address of the backend stand-in, a file descriptor), and prepares with its
 * real length and picture size. As on a phone, a file that isn't there fails to be set (FileNotFoundException), and
 * preparing a source that holds no media the reader knows reports MEDIA_ERROR_UNSUPPORTED (an address that can't be
 * fetched, MEDIA_ERROR_IO); prepare() throws. No sound is made and no picture drawn. host.FreshProcess hands each new
 * process's player this reading.
 */
@Implements(MediaPlayer.class)
public class ShadowDevicePlayer extends ShadowMediaPlayer {

    /** What the reader found a source to be: its length and picture size. */
    static class Read extends MediaInfo {
        final int width, height;

        Read(MediaProbe probe) {
            super((int) probe.duration, 0);
            width = probe.width;
            height = probe.height;
        }
    }

    /** A source the device's player can't play: the error it reports on preparing it. */
    static class Unplayable extends MediaInfo {
        final int extra;

        Unplayable(int extra) {
            super(0, -1);
            this.extra = extra;
        }
    }

    /** The media info provider: reads the source as it is set. */
    static MediaInfo read(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        try {
            return new Read(MediaProbe.read(RuntimeEnvironment.getApplication(), name));
        } catch (FileNotFoundException e) {
            // as a device's setDataSource does for a file that isn't there
            throw ShadowDevicePlayer.<RuntimeException>sneaky(e);
        } catch (MediaProbe.UnsupportedMediaException e) {
            return new Unplayable(MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        } catch (IOException e) {
            return new Unplayable(MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable e) throws T {
        throw (T) e;
    }

    /**
     * The file descriptor transform of DataSource: a descriptor (an asset's, a file's) is read from its offset into a
     * file of the host, whose path is the source then.
     */
    static String copy(FileDescriptor fd, long offset) {
        try {
            File copy = File.createTempFile("descriptor", null);
            copy.deleteOnExit();
            FileChannel channel = new FileInputStream(fd).getChannel();  // not closed: the descriptor stays the app's
            try (OutputStream out = Files.newOutputStream(copy.toPath())) {
                ByteBuffer buffer = ByteBuffer.allocate(1 << 16);
                for (long at = offset; channel.read(buffer, at) > 0; at += buffer.position(), buffer.clear()) {
                    out.write(buffer.array(), 0, buffer.position());
                }
            }
            return copy.getPath();
        } catch (IOException e) {
            return fd + "@" + offset;
        }
    }

    @Implementation
    @Override
    protected void prepareAsync() {
        if (getMediaInfo() instanceof Unplayable) {
            setState(State.PREPARING);
            int extra = ((Unplayable) getMediaInfo()).extra;
            postEvent((mp, smp) -> smp.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, extra));
            return;
        }
        super.prepareAsync();
    }

    @Implementation
    @Override
    protected void prepare() {
        if (getMediaInfo() instanceof Unplayable) {
            setState(State.ERROR);
            throw ShadowDevicePlayer.<RuntimeException>sneaky(new IOException("Prepare failed.: status=0x1"));
        }
        super.prepare();
    }

    /**
     * A looping source starts again from the event that ends it, and Robolectric's player schedules the next event
     * both here and after that event, so each turn doubled the events queued (a ringing call's ringtone of a tenth of a
     * second queued a hundred thousand in seconds): a start while the source still plays only sets its start time.
     */
    @Override
    public void doStart() {
        if (isReallyPlaying()) {
            ReflectionHelpers.setField(ShadowMediaPlayer.class, this, "startTime", SystemClock.uptimeMillis());
            return;
        }
        super.doStart();
    }

    @Implementation
    @Override
    protected int getVideoWidth() {
        return getMediaInfo() instanceof Read ? ((Read) getMediaInfo()).width : 0;
    }

    @Implementation
    @Override
    protected int getVideoHeight() {
        return getMediaInfo() instanceof Read ? ((Read) getMediaInfo()).height : 0;
    }
}
