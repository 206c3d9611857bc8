/*
 * Wraps an int tag and tests it against three fixed type constants; a value matching none of them
 * makes all three checks false.
 */
package player.view;

public class ItemType {

    public static final int TYPE_NORMAL = 100;

    public static final int TYPE_SECOND = 101;

    public static final int TYPE_THIRD = 102;

    public int type;

    public ItemType() {
    }

    public ItemType(int type) {
        this.type = type;
    }

    public boolean isNormal() {
        return type == TYPE_NORMAL;
    }

    public boolean isSecond() {
        return type == TYPE_SECOND;
    }

    public boolean isThird() {
        return type == TYPE_THIRD;
    }
}
