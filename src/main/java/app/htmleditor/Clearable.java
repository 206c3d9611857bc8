/*
 * Contract for objects that can be emptied with a single clear call.
 */
package app.htmleditor;

public interface Clearable {

    void clear();
}
