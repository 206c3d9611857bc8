package stats;

/** One speaker's audio level taken from the WebRTC stats: the user and the level in dB. */
public class MediaStats {

    public final String userId;

    public final int db;

    public MediaStats(String userId, int db) {
        this.userId = userId;
        this.db = db;
    }

}
