package model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder (album or bucket) of local media found by a media scan: its pictures, videos and music.
 * {@code videos} and {@code audios} are the same lists as {@code videoList} and {@code audioList}.
 */
public class MediaFolder {
    public String key;
    public String name;
    public int count;
    public final ArrayList<MediaItem> items = new ArrayList<>();
    public final List<PictureEntry> pictureList = new ArrayList<>();
    public final List<VideoEntry> videoList = new ArrayList<>();
    public final List<AudioEntry> audioList = new ArrayList<>();
    public final List<VideoEntry> videos = videoList;
    public final List<AudioEntry> audios = audioList;

    public MediaFolder(String key, String name, int count) {
        this.key = key;
        this.name = name;
        this.count = count;
    }

    /** One picture of a scan. */
    public static class MediaItem {
        public String path;
        public String thumbPath;
        public String title;
        public long dateMillis;
        public long size;

        public MediaItem(String path, String thumbPath, String title, long dateMillis, long size) {
            this.path = path;
            this.thumbPath = thumbPath;
            this.title = title;
            this.dateMillis = dateMillis;
            this.size = size;
        }
    }

    public static class PictureEntry {
        public String path;
        public String name;
        public String thumbPath;
    }

    public static class VideoEntry {
        public String path;
        public String name;
        public String thumbPath;
        /** Milliseconds. */
        public int duration;
        /** When it was taken, milliseconds since 1970. */
        public long time;
    }

    public static class AudioEntry {
        public String path;
        public String name;
        public String artist;
        public String album;
        public long albumId;
        public String albumPath;
        /** Milliseconds. */
        public int duration;
    }
}
