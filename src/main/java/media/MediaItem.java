package media;

/**
 * One local item offered for screen casting: a picture (type 1), audio (2), video (3),
 * document (4, docType 1 doc, 2 xls, 3 ppt, 4 pdf, 5 txt) or app (5).
 */
public class MediaItem {
    public int id;
    public int type;
    public int docType;
    public String name;
    public String path;
    public String thumbPath;
    public long size;
    public long date;
    /** Milliseconds. */
    public int duration;
    public String artist;
    public String album;
    public String albumPath;
    public String packageName;
    public byte[] iconBytes;
}
