/*
 * Holds one shared SpeechRecognizer in a static field and wraps starting, stopping, cancelling and
 * releasing it. start creates the recognizer on first use, sets cloud dictation parameters for
 * Mandarin with plain-text results and begins listening with the given listener. stop and cancel
 * act only when a recognizer exists, and release tears it down and clears the field so the next
 * start creates a new one.
 */
package app.speech;

import android.content.Context;

import com.elnoren.libspeechrecognizer.SpeechUtilityHolder;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;

public class SpeechRecognizerHelper {

    public SpeechRecognizerHelper() {
        throw new UnsupportedOperationException();
    }

    public static SpeechRecognizer recognizer;

    public static void cancel() {
        // Acts only when a recognizer exists, and unlike release it keeps the instance for later
        // use.
        if (recognizer != null) {
            recognizer.cancel();
        }
    }

    public static void release() {
        // Stops listening, cancels and destroys the recognizer in that order, then nulls the field
        // so that start builds a new one.
        if (recognizer != null) {
            recognizer.stopListening();
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
    }

    /* 开始听写 */
    public static void start(Context context, RecognizerListener listener) {
        // Fetches the speech utility on every start, before any recognizer is created.
        SpeechUtilityHolder.getUtility(context.getApplicationContext());
        if (recognizer == null) {
            // 通过 createRecognizer 方法创建语音识别对象。
            recognizer = SpeechRecognizer.createRecognizer(context.getApplicationContext(), null);
        }
        // If creation did not produce a recognizer, no parameters are set, listening does not
        // start and the listener receives nothing.
        if (recognizer != null) {
            // 设置参数
            recognizer.setParameter("cloud_grammar", null);
            // All parameters are set again on every start, so values changed elsewhere on the
            // shared recognizer are overwritten.
            recognizer.setParameter("subject", null);
            recognizer.setParameter("result_type", "plain");
            recognizer.setParameter("engine_type", "cloud");
            // 设置听写语种.设置中文：zh_cn
            recognizer.setParameter("language", "zh_cn");
            // 设置听写方言
            recognizer.setParameter("accent", "mandarin");

            recognizer.setParameter("vad_bos", "4000");
            recognizer.setParameter("vad_eos", "1000");
            recognizer.setParameter("asr_ptt", "0");
            recognizer.startListening(listener);
        }
    }

    public static void stop() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }
}
