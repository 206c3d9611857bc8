/*
 * Callbacks for a recording session's start, failure and result.
 */
package com.elnoren.libspeechrecognizer;

import java.io.File;

public interface RecordCallback {
    void onStart();
    void onError(Throwable throwable);
    void onFinish(File wavFile, String text, long duration);
}
