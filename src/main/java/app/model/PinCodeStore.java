package app.model;

/**
 * What is being played on the screen-cast receiver: the file (path, names, type, length), where
 * playback stands, and the tip shown while it plays. One instance lives in DeviceManager.
 */
public class PinCodeStore {
    public String path;
    public String movieName;
    public String displayName;
    public CharSequence title;
    public int movieType;
    /** Milliseconds. */
    public int duration;
    public int position;
    public boolean isNewMovie;
    public boolean isSelfGrab;
    /** The "now playing" tip's string resource; 0 for none. */
    public int tipsResId;
    public String artist;
    public String album;
    public long albumId;
    /** The music's album art. */
    public String albumPath;
    /** The address the receiver plays the file from. */
    public String serverIp;
    /** What the receiver is told to play music with (sendMusicPlay). */
    public String componentName;
    public String encoderName;
    public String extraInfo;

    /** Forgets the file and its playback state, so the next file chosen counts as new. */
    public void reset() {
        path = null;
        movieName = null;
        displayName = null;
        title = null;
        movieType = 0;
        duration = 0;
        position = 0;
        isNewMovie = false;
        isSelfGrab = false;
        tipsResId = 0;
        artist = null;
        album = null;
        albumId = 0;
        albumPath = null;
        serverIp = null;
        componentName = null;
        encoderName = null;
        extraInfo = null;
    }

    /** The same as reset, when the connection to the receiver ends. */
    public void clear() {
        reset();
    }
}
