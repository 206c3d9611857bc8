/*
 * Contract for an object whose contents can be emptied with one call.
 */
package cache;

public interface Clearable {
    void clear();
}
