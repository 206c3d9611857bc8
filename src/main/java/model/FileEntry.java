package model;

/**
 * A document found in the media store for screen casting: its id, file name, thumbnail path
 * (empty for documents), full path, size in bytes, modification time and kind (1 doc, 2 xls,
 * 3 ppt, 4 pdf, 5 txt).
 */
public class FileEntry {
    public final int id;
    public final String name;
    public final String thumbPath;
    public final String path;
    public final long size;
    public final long date;
    public final int type;

    public FileEntry(int id, String name, String thumbPath, String path, long size, long date, int type) {
        this.id = id;
        this.name = name;
        this.thumbPath = thumbPath;
        this.path = path;
        this.size = size;
        this.date = date;
        this.type = type;
    }
}
