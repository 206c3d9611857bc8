/*
 * Wraps one string value, set at construction and returned by the getter.
 */
package download;

public class NoteHolder {
    public NoteHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String value ;
}
