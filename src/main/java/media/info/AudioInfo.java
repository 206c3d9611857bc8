/*
 * Holds one audio item's id, title, display name, album, artist, duration and file path as a
 * mutable bean. Fields are public and have matching getters and setters. Nothing is validated or
 * normalized, so every value is stored exactly as passed.
 */
package media.info;

public class AudioInfo {
    /**
     * Defaults to 0, and the String fields default to null until their setters run.
     */
    public int id;
    public String title;
    public String displayName;
    public String album;
    public String artist;//艺术家
    /**
     * Kept as an int; its unit is whatever the caller supplies, since nothing here converts it.
     */
    public int duration;
    public String path;

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public void setAlbum(String audio_album) {
        this.album = audio_album;
    }

    public void setArtist(String audio_artist) {
        this.artist = audio_artist;
    }

    public void setDisplayName(String audio_display_name) {
        this.displayName = audio_display_name;
    }

    public void setDuration(int audio_duration) {
        this.duration = audio_duration;
    }

    public void setId(int audio_id) {
        this.id = audio_id;
    }

    public void setPath(String audio_path) {
        this.path = audio_path;
    }

    public void setTitle(String audio_title) {
        this.title = audio_title;
    }
}
