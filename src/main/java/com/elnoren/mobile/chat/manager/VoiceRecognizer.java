/*
 * Holds one speech recognizer set up to transcribe an audio file instead of the microphone.
 * startRecognition cancels and destroys any earlier recognizer, then builds a new one for cloud
 * recognition of Mandarin Chinese with punctuation and plain-text results, reading the file at the
 * given path. Results go straight to the caller's listener. stopRecognition stops listening on the
 * most recent recognizer; VoicePlayHelper calls it on the final result or on an error.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.libspeechrecognizer.SpeechUtilityHolder;
import com.elnoren.mobile.common.BaseManager;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;

public class VoiceRecognizer extends BaseManager {
    /**
     * The most recently created recognizer; each start replaces it, so only one runs at a time.
     */
    public SpeechRecognizer recognizer;
    public static VoiceRecognizer instance;

    public VoiceRecognizer(Context context) {
        super(context);
    }

    /**
     * Lazily created with the application context; the check is not synchronized.
     */
    public static VoiceRecognizer getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceRecognizer(context.getApplicationContext());
        }
        return instance;
    }

    public void startRecognition(Context context, String path, RecognizerListener listener) {
        // Called for its side effect before a recognizer is created; the return value is not used.
        SpeechUtilityHolder.getUtility(context.getApplicationContext());

        // An unfinished earlier recognition is cancelled and destroyed rather than left running
        // alongside the new one.
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
        }
        recognizer = SpeechRecognizer.createRecognizer(context.getApplicationContext(), null);
        // 不使用云端语法
        recognizer.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
        // domain 设置听写语音域
        recognizer.setParameter(SpeechConstant.SUBJECT, null);
        //设置返回结果格式，目前支持json,xml以及plain 三种格式，其中plain为纯听写文本内容。"
        recognizer.setParameter("result_type", "plain");
        // engine_type 本地:local 网络:cloud 混合:mix
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE,
                SpeechConstant.TYPE_CLOUD);
        // language 中文:zh_cn 英文:en_us 其他语种参数请参阅语种列表及方言列表
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        // accent 普通话:mandarin 其他方言参考方言列表
        recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter(SpeechConstant.VAD_BOS, "60000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        recognizer.setParameter(SpeechConstant.VAD_EOS, "60000");
        // 设置听写结果是否添加标点:0:不添加标点;1:添加标点
        recognizer.setParameter(SpeechConstant.ASR_PTT, "1");
        /*
         * 音频源设为-2，从下面指定的文件读取音频。
         */
        recognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "-2");
        /*
         * 待识别的音频文件路径
         */
        recognizer.setParameter(SpeechConstant.ASR_SOURCE_PATH, path);
        // The sample rate at which the audio in the file is read.
        recognizer.setParameter(SpeechConstant.SAMPLE_RATE, "8000");

        /*
         * 设置听写结果是否进行平滑处理；1：开启平滑；0：不开启平滑
         */
        recognizer.setParameter(SpeechConstant.ASR_DWA, "1");
        // Recognition starts right away, and results and errors are delivered to the listener
        // passed in.
        recognizer.startListening(listener);
    }

    public void stopRecognition() {
        // Does nothing before the first start; it stops listening but does not destroy the
        // recognizer, which the next start does.
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }


}
