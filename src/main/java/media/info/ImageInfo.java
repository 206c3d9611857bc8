/*
 * Holds one image's id, name, size, data value and path as a mutable bean with public fields and
 * plain getters and setters that store values unchanged.
 */
package media.info;

public class ImageInfo {
    public int id;
    public String name;
    public int size;
    /**
     * Declared as a long, unlike the int size, so it can hold values beyond int range; both
     * default to 0.
     */
    public long data;
    public String path;

    public long getData() {
        return data;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }

    public void setData(long image_data) {
        this.data = image_data;
    }

    public void setId(int image_id) {
        this.id = image_id;
    }

    public void setName(String image_name) {
        this.name = image_name;
    }

    public void setPath(String image_path) {
        this.path = image_path;
    }

    public void setSize(int image_size) {
        this.size = image_size;
    }
}
