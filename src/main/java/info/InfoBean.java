/*
 * Wraps a single public text value that is set at construction and can be reassigned afterwards.
 */
package info;

public class InfoBean {
    public String info;

    public InfoBean(String info) {
        this.info = info;
    }
}
