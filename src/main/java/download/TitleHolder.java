/*
 * Wraps one string value, set at construction and returned by the getter.
 */
package download;

public class TitleHolder {
    public  String value ;

    public TitleHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
