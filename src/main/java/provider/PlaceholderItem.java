package provider;

/** A row that holds no list data, such as a header or a load-more footer, known by its type. */
public class PlaceholderItem {

    public final int type;
    public final Object data;

    public PlaceholderItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
