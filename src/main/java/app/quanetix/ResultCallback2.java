/*
 * Reports a status, RESULT_SUCCESS (0) or RESULT_FAILURE (1), together with a result string.
 */
package app.quanetix;

public interface ResultCallback2 {
    int RESULT_SUCCESS = 0;
    int RESULT_FAILURE = 1;

    void onResult(int status, String result);
}
