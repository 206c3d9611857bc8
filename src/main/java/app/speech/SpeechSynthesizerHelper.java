/*
 * Holds one shared SpeechSynthesizer in a static field. init creates it on the first call and sets
 * cloud voice, speed, pitch, volume, stream and audio-focus parameters. speak and stop act only
 * once it exists, and release stops it, destroys it and clears the field. speak called before
 * init, or after release, does nothing, so init must run first.
 */
package app.speech;

import android.content.Context;

import com.elnoren.libspeechrecognizer.SpeechUtilityHolder;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class SpeechSynthesizerHelper {

    public static SpeechSynthesizer synthesizer;

    public SpeechSynthesizerHelper() {
        throw new UnsupportedOperationException();
    }

    public static void release() {
        // Stops speaking before destroying, then clears the field so that the next init creates a
        // new synthesizer.
        if (synthesizer != null) {
            synthesizer.stopSpeaking();

            synthesizer.destroy();
            synthesizer = null;
        }
    }

    public static void init(Context context, InitListener listener) {
        SpeechUtilityHolder.getUtility(context.getApplicationContext());

        // Passes the given context rather than the application context to createSynthesizer. Only
        // the listener from the init call that creates the synthesizer is used, because later
        // calls skip creation.
        if (synthesizer == null) {
            // 初始化合成对象
            synthesizer = SpeechSynthesizer.createSynthesizer(context, listener);
        }
        // Parameters are applied again on every init, even when the synthesizer already existed.
        if (synthesizer != null) {
            // 清空参数
            synthesizer.setParameter("params", null);
            // 根据合成引擎设置相应参数
            synthesizer.setParameter("engine_type", "cloud");
            // 设置在线合成发音人
            synthesizer.setParameter("voice_name", "xiaoyan");
            //设置合成语速
            synthesizer.setParameter("speed", "70");
            //设置合成音调
            synthesizer.setParameter("pitch", "50");
            //设置合成音量
            synthesizer.setParameter("volume", "50");
            //设置播放器音频流类型
            synthesizer.setParameter("stream_type", "3");
            //设置播放合成音频打断音乐播放
            synthesizer.setParameter("request_audio_focus", "true");
        }
    }

    /* 朗读 */
    public static void speak(String content, SynthesizerListener listener) {
        // Ignored when no synthesizer exists, and in that case the listener receives no callback.
        if (synthesizer != null) {
            synthesizer.startSpeaking(content, listener);
        }
    }

    /* 停止朗读 */
    public static void stop() {
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
        }
    }
}
