// Part of the ijkplayer stand-in (not a class of ijkplayer): reads a media source as a player does when it prepares
// it, for its length and its picture's size, with served readers: javax.sound for WAV, AIFF and AU, mp4parser for
// MP4, M4A and 3GP, JLayer's frame headers for MP3, and the frame count for AMR (narrow and wide band, 20 ms a
// frame). It decodes nothing. A source is
// a file path, a file, content or android.resource Uri, or an http(s) address (fetched whole). host.ShadowDevicePlayer
// reads the device's media player's sources with it too.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;

public final class MediaProbe {
    /** A source that was read but holds no media these readers know: a phone's player can't play it either. */
    public static class UnsupportedMediaException extends IOException {
        public UnsupportedMediaException(String message) {
            super(message);
        }
    }

    // the bytes of a frame after its header byte, by frame type (0-15) of AMR-NB and AMR-WB storage files (RFC 4867)
    private static final int[] AMR_NB = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] AMR_WB = {17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0};

    /** Length in milliseconds. */
    public final long duration;
    /** The picture's size; 0 for sound alone. */
    public final int width, height;

    private MediaProbe(long duration, int width, int height) {
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the source (the context opens content and resource Uris; without one, the application's): its length and
     * picture size. FileNotFoundException for a file or Uri that isn't there, UnsupportedMediaException for one that
     * holds no media known here, another IOException for an address that can't be fetched.
     */
    public static MediaProbe read(Context context, String source) throws IOException {
        if (source == null) throw new FileNotFoundException("no source");
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            File file = new File(scheme == null ? source : uri.getPath());
            if (!file.isFile()) throw new FileNotFoundException(file.getPath());
            return read(file);
        }
        File copy = File.createTempFile("probe", null);
        try {
            if (scheme.equals("http") || scheme.equals("https")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(30_000);
                if (connection.getResponseCode() >= 400) throw new IOException("HTTP " + connection.getResponseCode() + " for " + source);
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } else if (scheme.equals("content") || scheme.equals("android.resource")) {
                if (context == null) context = android.app.AppGlobals.getInitialApplication();
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    if (in == null) throw new FileNotFoundException(source);
                    Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (RuntimeException e) {
                    // a provider that can't open it
                    throw new FileNotFoundException(source + ": " + e);
                }
            } else {
                throw new IOException("no reader for " + scheme + " addresses: " + source);
            }
            return read(copy);
        } finally {
            copy.delete();
        }
    }

    /** Reads a file of this device. */
    public static MediaProbe read(File file) throws IOException {
        byte[] head = new byte[12];
        int n;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            n = Math.max(0, in.read(head));
        }
        String start = new String(head, 0, n, StandardCharsets.ISO_8859_1);
        if (start.startsWith("#!AMR-WB\n")) return new MediaProbe(amrFrames(file, 9, AMR_WB) * 20L, 0, 0);
        if (start.startsWith("#!AMR\n")) return new MediaProbe(amrFrames(file, 6, AMR_NB) * 20L, 0, 0);
        if (n >= 8 && start.substring(4, 8).matches("ftyp|moov|mdat|free|wide|skip")) return mp4(file);
        if (start.startsWith("ID3") || n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0) return mp3(file);
        if (start.startsWith("RIFF") || start.startsWith("FORM") || start.startsWith(".snd")) {
            try {
                AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
                if (format.getFrameLength() != AudioSystem.NOT_SPECIFIED && format.getFormat().getFrameRate() > 0) {
                    return new MediaProbe(Math.round(format.getFrameLength() * 1000.0 / format.getFormat().getFrameRate()), 0, 0);
                }
            } catch (UnsupportedAudioFileException e) {
                // falls through: not a sound javax.sound reads
            }
        }
        throw new UnsupportedMediaException("no media a player reads: " + file.getName());
    }

    private static long amrFrames(File file, int header, int[] sizes) throws IOException {
        long frames = 0;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long at = header, length = in.length();
            while (at < length) {
                in.seek(at);
                int type = (in.read() >> 3) & 0x0F;
                at += 1 + sizes[type];
                if (at <= length) frames++;
            }
        }
        return frames;
    }

    private static MediaProbe mp3(File file) throws IOException {
        double length = 0;
        int frames = 0;
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            Bitstream bits = new Bitstream(in);
            for (Header frame; (frame = bits.readFrame()) != null; bits.closeFrame()) {
                length += frame.ms_per_frame();
                frames++;
            }
        } catch (BitstreamException e) {
            // a broken frame ends the sound where it is
        }
        if (frames == 0) throw new UnsupportedMediaException("an MP3 with no frames: " + file.getName());
        return new MediaProbe(Math.round(length), 0, 0);
    }

    private static MediaProbe mp4(File file) throws IOException {
        try (IsoFile iso = new IsoFile(file)) {
            MovieBox movie = iso.getMovieBox();
            MovieHeaderBox header = movie == null ? null : movie.getMovieHeaderBox();
            if (header == null || header.getTimescale() <= 0 || movie.getBoxes(TrackBox.class).isEmpty()) {
                throw new UnsupportedMediaException("an MP4 with no tracks: " + file.getName());
            }
            int width = 0, height = 0;
            for (TrackBox track : movie.getBoxes(TrackBox.class)) {
                TrackHeaderBox th = track.getTrackHeaderBox();
                if (th != null && th.getWidth() > 0 && th.getHeight() > 0 && width == 0) {
                    width = (int) th.getWidth();
                    height = (int) th.getHeight();
                }
            }
            return new MediaProbe(header.getDuration() * 1000 / header.getTimescale(), width, height);
        } catch (RuntimeException e) {
            throw new UnsupportedMediaException("a broken MP4: " + file.getName() + ": " + e);
        }
    }
}
