/*
 * Holds a count kept as a string, not a number.
 */
package chat;

public class CountHolder {
    public String count;

    public CountHolder(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }
}
