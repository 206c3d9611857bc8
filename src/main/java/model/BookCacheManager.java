package model;

/**
 * One user's entry of a conference networkQuality notification: the user id and the quality
 * values the server reports for the uplink (tx) and downlink (rx).
 */
public class BookCacheManager {
    private final String uid;
    private final int tx;
    private final int rx;

    public BookCacheManager(String uid, int tx, int rx) {
        this.uid = uid;
        this.tx = tx;
        this.rx = rx;
    }

    public String getUid() {
        return uid;
    }

    public int getTx() {
        return tx;
    }

    public int getRx() {
        return rx;
    }
}
