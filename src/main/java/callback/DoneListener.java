/*
 * Callback with no arguments that reports that some work has finished.
 */
package callback;

public interface DoneListener {
    void onDone();
}
