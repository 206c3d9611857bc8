// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): speech recognition. Listening ends at once with an error (no engine here).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer extends SpeechEngine {
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechRecognizer r = new SpeechRecognizer();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInit(ERROR_COMPONENT_NOT_INSTALLED));
        }
        return r;
    }

    public int startListening(RecognizerListener listener) {
        listening = true;
        main.post(() -> {
            if (listening) {
                listening = false;
                listener.onError(unavailable());
            }
        });
        return 0;
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        return listening ? 0 : ERROR_COMPONENT_NOT_INSTALLED;
    }

    public boolean isListening() {
        return listening;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        listening = false;
        main.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}
