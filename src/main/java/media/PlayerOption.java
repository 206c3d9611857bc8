package media;

/**
 * One option handed to the IJK player before it opens a stream: the option category
 * (1 format, 4 player), its name and its numeric value.
 */
public class PlayerOption {
    public final int category;
    public final String name;
    public final long value;

    public PlayerOption(int category, String name, long value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }
}
