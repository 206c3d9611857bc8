/*
 * Holds one process-wide helper that drives a cloud speech recognizer. initAndStart makes sure the
 * SDK utility exists, creates and configures a recognizer and starts listening. writeAudio then
 * pushes PCM bytes, and stopRecognition ends listening. Only initAndStart sets the recognizer
 * field, so the other methods do nothing before it runs.
 */
package com.elnoren.libspeechrecognizer;

import android.content.Context;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;

public class SpeechRecognizerHelper {
    public SpeechRecognizer recognizer;
    public static SpeechRecognizerHelper instance = new SpeechRecognizerHelper();

    public static SpeechRecognizerHelper getInstance() {
        return instance;
    }

    public final void initAndStart(Context context, RecognizerListener listener) {
        SpeechUtilityHolder.getUtility(context.getApplicationContext());
        // Each call creates a new recognizer and replaces the previous one in the field.
        recognizer = SpeechRecognizer.createRecognizer(context, null);
        recognizer.setParameter("cloud_grammar", null);
        // set params
        recognizer.setParameter("subject", null);
        recognizer.setParameter("result_type", "plain");
        recognizer.setParameter("engine_type", "cloud");
        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", "mandarin");
        recognizer.setParameter("vad_bos", "60000");
        recognizer.setParameter("vad_eos", "60000");
        recognizer.setParameter("asr_ptt", "1");
        // Audio reaches the recognizer in this class only through writeAudio.
        recognizer.setParameter("audio_source", "-1");
        recognizer.setParameter("sample_rate", "8000");
        recognizer.setParameter("asr_dwa", "1");

        recognizer.startListening(listener);
    }

    public void startRecognition(Context context, RecognizerListener listener) {
        initAndStart(context, listener);
    }

    public void writeAudio(byte[] pcmData) {
        // A null recognizer or null data is ignored without any error.
        if (recognizer != null && pcmData != null) {
            recognizer.writeAudio(pcmData, 0, pcmData.length);
        }
    }

    public void stopRecognition(){
        if(recognizer != null){
            recognizer.stopListening();
        }
    }
}
