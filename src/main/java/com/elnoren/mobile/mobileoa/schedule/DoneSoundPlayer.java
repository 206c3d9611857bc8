/*
 * Plays the completion sound, creating one static MediaPlayer on the first call and restarting
 * that same player on every later call.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.media.MediaPlayer;

import com.elnoren.mobile.R;

public class DoneSoundPlayer {


    /**
     * Shared across calls; once it exists, the Context passed in later calls is ignored.
     */
    public static MediaPlayer mediaPlayer;

    public static void playDoneSound(Context context) {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        } else {
            mediaPlayer = MediaPlayer.create(context, R.raw.schedule_done_audio);
            mediaPlayer.start();
        }
    }


}
