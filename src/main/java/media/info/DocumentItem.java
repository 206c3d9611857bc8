package media.info;

/**
 * One document file found on the device (MediaStore), offered for casting to the classroom screen.
 * type: 1 doc, 2 xls, 3 ppt, 4 pdf, 5 txt.
 */
public class DocumentItem {
    public int id;
    public String name;
    public String title;
    public String path;
    public long size;
    public long modifiedTime;
    public int type;

    public DocumentItem(int id, String name, String title, String path, long size, long modifiedTime, int type) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.path = path;
        this.size = size;
        this.modifiedTime = modifiedTime;
        this.type = type;
    }
}
