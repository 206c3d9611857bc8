/*
 * Mutable triple of a count, a string id and an int type, set by the constructor and changeable
 * through setters.
 */
package app.event2;

/**
 * 数目，id和类型
 *
 */
public class CountIdType {
    public int count;
    public String id;
    public int type;

    /**
     * Argument order is count, id, type, and the two ints are easy to swap by mistake.
     */
    public CountIdType(int count, String id, int type) {
        this.count = count;
        this.id = id;
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
