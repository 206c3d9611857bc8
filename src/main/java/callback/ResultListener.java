package callback;

import preview.PreviewResult;

public interface ResultListener {

    /**
     * Receives the preview's outcome, together with an integer result code.
     */
    void onResult(PreviewResult result,
                  int type);
}
