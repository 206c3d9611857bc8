package media;

/**
 * One option handed to the IJK player before it opens a stream: the option category
 * (1 format, 4 player), its name and its numeric or text value.
 */
public class PlayerOption {
    public final int category;
    public final String name;
    public final long value;
    /** The text value, or null for a numeric option. */
    public final String stringValue;

    public PlayerOption(int category, String name, long value) {
        this.category = category;
        this.name = name;
        this.value = value;
        this.stringValue = null;
    }

    public PlayerOption(int category, String name, String value) {
        this.category = category;
        this.name = name;
        this.value = 0;
        this.stringValue = value;
    }
}
