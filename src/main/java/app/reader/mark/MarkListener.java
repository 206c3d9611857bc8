/*
 * Declares two callbacks, onMarkStart and onMarkEnd, with no arguments or results.
 */
package app.reader.mark;

public interface MarkListener {
    void onMarkStart();
    void onMarkEnd();
}
