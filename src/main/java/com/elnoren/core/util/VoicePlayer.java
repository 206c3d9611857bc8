/*
 * Plays one audio clip at a time, from a local file or a URL, through a single static MediaPlayer
 * shared by every caller. Switching to a different source stops and releases the current player.
 * Replaying the same source while a player exists only resumes it. stop() runs on completion, on
 * setup failure and on a source change; it releases and nulls the player, so the next play call
 * builds a new one. One static PlaybackStatusListener is told of each start, pause and stop.
 */
package com.elnoren.core.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;

import com.elnoren.android.log.LogFacade;

import java.io.File;
import java.io.FileInputStream;

public class VoicePlayer {

    public static String currentObjId = "";

    public static MediaPlayer player;

    public static File currentFile;

    public static String currentUrl;

    private static boolean urlPrepared;

    public static MediaPlayer getPlayer() {
        return player;
    }

    /**
     * 播放音频
     * 
     * @param file
     *            音频文件
     * @param objId
     *            播放内容id
     */
    public static void playFile(Context context, File file, String objId) {
        // Clearing currentUrl makes a later playUrl() treat any URL as new and stop this player.
        currentUrl = null;
        currentObjId = objId;

        // The same file with a live player, for example after pause(), skips setup and just
        // resumes at player.start() below.
        if (currentFile == null || !currentFile.equals(file)) {
            stop();
            currentFile = file;
        }

        // A missing file returns before onStart(), after any stop() above has already run.
        if (!file.exists()) {
            return;
        }

        if (statusListener != null) {
            statusListener.onStart();
        }

        if (player == null) {
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);

            player = new MediaPlayer();

            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);// set hearer ,if true speak
                                                  // ,or hearer
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                // The descriptor may be closed once setDataSource returns; prepare() then reads
                // the file synchronously on the calling thread.
                FileInputStream fis = new FileInputStream(file);
                try {
                    player.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
                player.prepare();
                // Completion calls stop(), so the player is released and a replay of the same file
                // starts with a fresh player.
                player.setOnCompletionListener(new OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        stop();
                    }
                });
            } catch (Exception e) {
                // stop() releases the half-built player and reports onStop() after the onStart()
                // sent earlier.
                e.printStackTrace();
                stop();
                return;
            }

        }
        player.start();

    }

    /**
     * 播放音频
     * 
     * @param url
     *            文件url
     * @param objId
     *            播放内容id
     */
    public static void playUrl(Context context, String url, String objId) {
        // Clearing currentFile makes a later playFile() see a new source and stop this player.
        currentFile = null;
        currentObjId = objId;

        if (currentUrl == null || !currentUrl.equals(url)) {
            stop();
            currentUrl = url;
        }

        if (statusListener != null) {
            statusListener.onStart();
        }

        // For a new URL player, playback starts in onPrepared, not here, because preparation is
        // asynchronous.
        if (player == null) {
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);

            player = new MediaPlayer();

            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);// set hearer ,if true speak
                                                  // ,or hearer
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Reset for each new player, so a repeat playUrl() call made before onPrepared() does
            // not start an unprepared player.
            urlPrepared = false;
            try {
                player.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        LogFacade.createWriter().d("RecordVoicePlayUtil", "onPrepared");
                        // Marks the player ready, so later playUrl() calls for the same URL can
                        // resume it directly.
                        urlPrepared = true;
                        getPlayer().start();
                    }
                });
                player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        LogFacade.createWriter().d("RecordVoicePlayUtil", "onBufferingUpdate:" + percent);
                    }
                });
                player.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stop();
                    }
                });
                player.setDataSource(url);
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                stop();
            }
        } else if (urlPrepared) {
            // The same URL with a prepared player, for example after pause(), resumes; an
            // unprepared one is left for onPrepared() to start.
            player.start();
        }
    }

    public static void setStatusListener(PlaybackStatusListener onPlayStatusListener) {
        // The outgoing listener gets onStop(), so whatever it shows leaves its playing state.
        if (statusListener != null) {
            statusListener.onStop();
        }
        statusListener = onPlayStatusListener;
    }

    public static void stop() {
        // Works with no player too: it still clears currentObjId and reports onStop().
        currentObjId = "";

        if (player != null) {
            // Only a playing player is stopped; release() frees it either way, and nulling it
            // forces the next play call to create a new one.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }

        if (statusListener != null) {
            statusListener.onStop();
        }
    }

    public interface PlaybackStatusListener {
        void onStart();

        void onPause();

        void onStop();
    }

    public static PlaybackStatusListener statusListener;

    public static void pause() {
        // Keeps the player and its source, so a later play call with the same file or URL resumes.
        // onPause() is reported even when nothing was playing.
        currentObjId = "";
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        if (statusListener != null) {
            statusListener.onPause();
        }
    }
}
