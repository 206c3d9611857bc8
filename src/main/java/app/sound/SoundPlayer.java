/*
 * Plays two short notification sounds through one shared SoundPool. The eager INSTANCE builds the
 * pool, fetches the AudioManager and starts loading both raw samples at class load, so
 * ContextHelper must already hold a context by then. Only the receive sound is muted when the
 * ringer is set to vibrate or silent.
 */
package app.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.R;

public class SoundPlayer implements SoundPool.OnLoadCompleteListener {

    public SoundPool soundPool;
    public AudioManager audioManager;
    public static SoundPlayer INSTANCE = new SoundPlayer();

    public int callSoundId;
    public int receiveSoundId;

    public static SoundPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * Order matters: loadSounds needs the pool created by initSoundPool, and playReceiveSound
     * later relies on audioManager.
     */
    public SoundPlayer() {
        initSoundPool();
        audioManager = (AudioManager) ContextHelper.getContext().getSystemService(Context.AUDIO_SERVICE);
        loadSounds();
    }

    public final void initSoundPool() {
        AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        soundPool = new SoundPool.Builder().setMaxStreams(16).setAudioAttributes(audioAttrib).build();
        soundPool.setOnLoadCompleteListener(this);
    }

    public boolean isSilentMode() {
        int mode = audioManager.getRingerMode();
        return mode == AudioManager.RINGER_MODE_VIBRATE || mode == AudioManager.RINGER_MODE_SILENT;
    }

    /**
     * SoundPool.load returns an id at once and decodes in the background, so a play call made
     * before loading finishes may produce no sound.
     */
    public final void loadSounds() {
        callSoundId = soundPool.load(ContextHelper.getContext(), R.raw.call_ding, 1);
        receiveSoundId = soundPool.load(ContextHelper.getContext(), R.raw.receive_message, 1);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    }

    public void playCallSound() {
        // Plays at full volume on both channels, priority 0, loop 0 meaning play once, at normal
        // rate 1.0.
        soundPool.play(callSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
    }

    public void playReceiveSound() {
        if (isSilentMode()) {
            return;
        }
        soundPool.play(receiveSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
    }

}
