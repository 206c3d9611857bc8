// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): speech synthesis. Speaking ends at once with an error (no engine here).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer extends SpeechEngine {
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean speaking;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechSynthesizer s = new SpeechSynthesizer();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInit(ERROR_COMPONENT_NOT_INSTALLED));
        }
        return s;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        speaking = true;
        main.post(() -> {
            if (speaking) {
                speaking = false;
                if (listener != null) {
                    listener.onCompleted(unavailable());
                }
            }
        });
        return 0;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void stopSpeaking() {
        speaking = false;
        main.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
