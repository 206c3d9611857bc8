/*
 * Plays chat voice messages through one shared static MediaPlayer, and converts a voice file to
 * text. playMessage is the entry point: it toggles or stops the current clip, then either calls
 * startPlayback on a local file or shows a hint and queues a background download. startPlayback
 * and stopPlayback share the static player, currentMsgId and the playing flag, as well as the
 * keep-screen-on flag, audio focus and microphone mute, which stopPlayback undoes. When an
 * unlistened clip finishes, a delayed MSG_UNLISTENED_VOICE goes to PlaybackHandler, which posts
 * PlayNextVoiceEvent. convertVoiceToText decodes the file through VoiceRecorder, writes the PCM to
 * disk and feeds it to VoiceRecognizer.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.VoiceToTextResult;
import com.elnoren.mobile.chat.util.ChatTimeUtil;
import com.elnoren.mobile.chat.util.VoiceRecorder;
import com.elnoren.mobile.chat.widget.ChatFileDownloadManager;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import event.PlayerStateEvent;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class VoicePlayHelper {
    /**
     * The what code of the delayed message sent when an unlistened clip completes; PlaybackHandler
     * switches on it and playMessage cancels pending ones.
     */
    public static final int MSG_UNLISTENED_VOICE = 1;
    public static final String TAG = "VoicePlayHelper";

    /**
     * The single player for all clips; startPlayback replaces it, and it becomes null after
     * completion or stopPlayback.
     */
    public static MediaPlayer player = null;
    /**
     * The id of the message being played. playMessage uses it to detect a second tap on the same
     * message, and stopPlayback returns early without touching the player while it is null.
     */
    public static String currentMsgId;
    /**
     * Set to true right after prepareAsync, before sound actually starts, and to false by
     * stopPlayback; isPlaying reports this flag, not the player's own state.
     */
    public static boolean playing = false;

    /**
     * Bound to the main looper, so the delayed resume runnable and the unlistened-voice message
     * run on the UI thread.
     */
    public static Handler handler = new PlaybackHandler(Looper.getMainLooper());

    public static MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Returns its argument so a caller can assign and use it in one expression.
     */
    public static MediaPlayer setPlayer(MediaPlayer player) {
        VoicePlayHelper.player = player;
        return player;
    }

    public static Handler getHandler() {
        return handler;
    }


    public static boolean setPlaying(boolean flag) {
        playing = flag;
        return playing;
    }

    /**
     * Sets the source, prepares the recorder, registers the callback and only then starts it, so
     * the callback is in place before decoding can report data. The listener gets
     * onPostExecute(null) when there is nothing to recognize; otherwise it hears from the
     * recognizer callbacks.
     */
    public static void convertVoiceToText(Context context,
                                          final String filePath,
                                          final TaskListener listener) {
        VoiceRecorder recorder = VoiceRecorder.getInstance();
        recorder.setSourcePath(filePath);
        recorder.prepare();
        recorder.setCallback(new VoiceRecorder.RecordCallback() {

            @Override
            public void onPcmData(final ArrayList<byte[]> raw) {
                // Records whether the recognizer took over reporting; if it did not, the listener
                // receives a null result once, after the recorder is released.
                boolean recognizing = false;
                if (raw != null) {
                    // The PCM is written next to the source file with a ".pcm" suffix, for example
                    // "/x/v1" becomes "/x/v1.pcm", and the recognizer callbacks delete it.
                    File file = new File(filePath + ".pcm");
                    FileOutputStream fos = null;

                    try {
                        fos = new FileOutputStream(file);
                        // Chunks are written in list order, so the file is their plain
                        // concatenation.
                        for (byte[] bytes : raw) {
                            fos.write(bytes);
                        }
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A missing or zero-length file skips recognition, and the listener then gets
                    // null.
                    if (file.isFile() && file.length() > 0) {
                        // Collects the text pieces across onResult calls, because the text arrives
                        // in parts and is only reported when the last part is in.
                        final StringBuilder sb = new StringBuilder();
                        VoiceRecognizer recognizer = VoiceRecognizer.getInstance(context);
                        recognizer.startRecognition(context,
                                file.getPath(),
                                new RecognizerListener() {
                                    @Override
                                    public void onVolumeChanged(int volume, byte[] bytes) {
                                    }

                                    @Override
                                    public void onBeginOfSpeech() {
                                    }

                                    @Override
                                    public void onEndOfSpeech() {
                                    }

                                    @Override
                                    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                                        // Null results are ignored, and the file is left in place
                                        // for them.
                                        if (recognizerResult == null || recognizerResult.getResultString() == null) {
                                            return;
                                        }
                                        String partialText = recognizerResult.getResultString();
                                        sb.append(partialText);
                                        // On the last piece the joined text is reported with
                                        // result code 1 inside a VoiceToTextResult, and
                                        // recognition is stopped.
                                        if (isLast) {
                                            String result = sb.toString();
                                            if (listener != null && result != null) {
                                                TData jsonData = new TData();
                                                jsonData.setResult(1);
                                                VoiceToTextResult data = new VoiceToTextResult();
                                                data.setResult(result);
                                                jsonData.setData(data);
                                                listener.onPostExecute(jsonData);
                                            }
                                            recognizer.stopRecognition();
                                        }

                                        // Runs after every non-null piece, not only the last one;
                                        // deleting an already deleted file just returns false.
                                        file.delete();
                                    }

                                    @Override
                                    public void onError(SpeechError error) {
                                        // Failures are reported with result code 0 and the
                                        // recognizer's error description, then recognition stops
                                        // and the PCM file is removed.
                                        if (listener != null) {
                                            TData jsonData = new TData();
                                            jsonData.setResult(0);
                                            jsonData.setErrorMsg(error.getErrorDescription());
                                            listener.onPostExecute(jsonData);
                                        }
                                        recognizer.stopRecognition();
                                        file.delete();
                                    }

                                    @Override
                                    public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
                                    }
                                });
                        recognizing = true;
                    }
                }

                // The recorder is released whether or not recognition started, since recognition
                // reads the PCM file rather than the recorder.
                recorder.release();
                if (!recognizing && listener != null) {
                    listener.onPostExecute(null);
                }
            }
        });
        recorder.start();

    }

    public static String buildAmrFileName(String filePath) {
        // With no path, a time-based name such as "audio_1700000000000.amr" is returned.
        if (filePath == null) {
            return "audio_" + System.currentTimeMillis() + ".amr";
        }
        // When there is no '/', lastIndexOf gives -1 and substring(0) keeps the whole string, so
        // "v1" becomes "v1.amr" and "/a/b/v1" also becomes "v1.amr".
        int index = filePath.lastIndexOf('/');
        String fileName = filePath.substring(index + 1);
        return fileName + ".amr";
    }

    public static boolean isPlaying() {
        return playing;
    }

    /**
     * The event carries no data; subscribers read isPlaying and currentMsgId to redraw.
     */
    public static void postStateEvent() {
        EventBus.getDefault().post(new PlayerStateEvent());
    }

    // 暂停并回退一小段，稍后再继续播放
    public static void rewindAndResume() {
        // Acts only while the player is really playing. It pauses, steps back 50 ms (position 1230
        // becomes 1180, and 30 becomes 0), and schedules a resume 1700 ms later on the main
        // handler.
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
                int position = player.getCurrentPosition();
                if (position > 50) {
                    position = position - 50;
                } else {
                    position = 0;
                }
                player.seekTo(position);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The player is read again at resume time because completion or
                            // stopPlayback may have released it and set it to null in the
                            // meantime.
                            if (getPlayer() != null && !getPlayer().isPlaying()) {
                                setPlaying(true);
                                getPlayer().start();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }

                    }
                }, 1700);
            }

        } catch (IllegalStateException e) {
            // Calls made on a player in the wrong state throw IllegalStateException, which is
            // printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    public static void playMessage(final Context context, final EMMessage message) {
        // Non-voice messages are ignored with no state change and no event.
        if (message.getType() != EMMessage.Type.VOICE) {
            return;
        }

        // Cancels any pending unlistened-voice notice from a previous clip, so a tap now is not
        // followed by an automatic next-voice event.
        handler.removeMessages(MSG_UNLISTENED_VOICE);

        boolean isDownload = false;

        // The default hint says the voice is still downloading; only the overdue case replaces it.
        String hint = context.getResources().getString(R.string.is_download_voice_click_later);
        if (currentMsgId != null) {
            // Tapping the playing message again stops it and returns; stopPlayback posts the state
            // event itself because currentMsgId was set. Tapping another message stops the old one
            // and goes on to play the new one.
            if (currentMsgId.equals(message.getMsgId())) {
                stopPlayback(context);
                return;
            } else {
                stopPlayback(context);
            }
        }

        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        // 如果是自己发送的消息则直接播放
        if (message.direct() == EMMessage.Direct.SEND) {
            // Sent messages are played from their local path without a status check; startPlayback
            // returns silently if the file is gone.
            startPlayback(context, message, voiceBody.getLocalUrl());
        } else {
            if (message.status() == EMMessage.Status.SUCCESS) {
                File file = new File(voiceBody.getLocalUrl());
                if (file.exists() && file.isFile()) {
                    startPlayback(context, message, voiceBody.getLocalUrl());
                } else {
                    // A received, successful message whose file is missing is redownloaded only if
                    // it is at most 7 days old: days = 8 shows the overdue hint with no download,
                    // while days = 7 sets isDownload.
                    long days = ChatTimeUtil.daysSince(message.getMsgTime());
                    boolean isVoiceOverdue = days > 7;
                    if (isVoiceOverdue) {
                        hint = ContextHelper.getString2(R.string.chat_message_overdue_voice);
                    } else {
                        isDownload = true;
                    }
                    LogFacade.createWriter().logger().i(TAG, "playMessage file not exist = " + days);
                    CxToast.makeText(context, hint).show();

                }
            } else if (message.status() == EMMessage.Status.INPROGRESS) {
                // An in-progress download only shows the hint and starts nothing new, while a
                // failed one shows the hint and retries the download. Any other status just falls
                // through to logging and the state event.
                CxToast.makeText(context, hint).show();
            } else if (message.status() == EMMessage.Status.FAIL) {
                CxToast.makeText(context, hint).show();
                isDownload = true;
            }
            LogFacade.createWriter().logger().i(TAG, isDownload + " = message.status = " + message.status());
            if (isDownload) {
                // The download runs as a background retry job. On completion only a state event is
                // posted, so the clip is not played automatically, and errors are dropped.
                JobFactory
                        .createRetryJob()
                        .submit(new BackgroundWork<Void>() {


                            @Override
                            public Void doInBackground() {
                                ChatFileDownloadManager.downloadVoice(message);
                                return null;
                            }
                        }).enqueue(new TaskCallback<Void>() {

                    @Override
                    public void onComplete(Void aVoid) {
                        EventBus.getDefault().post(new PlayerStateEvent());

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

            }
        }
        // Reached on every voice path except the same-message toggle, so the UI refreshes after a
        // start, a hint or a queued download.
        postStateEvent();
    }

    public static void startPlayback(final Context context, final EMMessage message, final String filePath) {
        File file = new File(filePath);
        // A missing file returns before any state is touched, so currentMsgId and playing stay as
        // they were.
        if (!file.exists()) {
            return;
        }

        // While a voice call instance exists, playback is refused with a toast before any flags,
        // focus or player are set.
        boolean onCall = VoiceCallManager.hasInstance();
        if (onCall) {
            CxToast.makeText(context, R.string.on_voice_call).show();
            return;
        }

        // The screen is kept on only for Activity contexts; stopPlayback clears the same flag.
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Set before the player is built, so that a failure below reaches stopPlayback with a
        // non-null id and the player gets released.
        currentMsgId = message.getMsgId();
        // Captured before the message is marked listened further down, so the completion listener
        // still knows whether this was a first listen.
        final boolean isListened = message.isListened();

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Asks for transient focus on the music stream with no focus listener; stopPlayback
        // abandons it with the same null listener.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // Replaces the static reference. playMessage has already called stopPlayback whenever
        // another message was current.
        player = new MediaPlayer();

        try {
            // Muting the microphone can throw on some devices; a Throwable is printed and playback
            // carries on.
            am.setMicrophoneMute(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            player.setDataSource(filePath);
            // Starting is deferred until asynchronous preparation finishes; getPlayer reads the
            // static field at that moment.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    getPlayer().start();
                }
            });
            player.prepareAsync();
            playing = true;

            // On completion the player is released and set to null first, so the later
            // stopPlayback call only resets flags, focus and the id.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (getPlayer() != null) {
                        getPlayer().release();
                        setPlayer(null);
                    }
                    // 未听过的语音播完后延迟通知
                    if (!isListened) {
                        Message msg = new Message();
                        msg.what = MSG_UNLISTENED_VOICE;
                        // currentMsgId is read here, before stopPlayback sets it to null, so
                        // PlaybackHandler receives the id of the clip that just ended, one second
                        // later.
                        msg.obj = currentMsgId;
                        VoicePlayHelper.getHandler().sendMessageDelayed(msg, 1000);
                    }
                    VoicePlayHelper.stopPlayback(context);
                }
            });

            // A received message gets a read ack once. One-to-one chats ack through the chat
            // manager and group chats through ChatRecordManager. On failure, acked is reset to
            // false so a later play tries again.
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                try {
                    if (!message.isAcked()) {
                        if (message.getChatType() != EMMessage.ChatType.GroupChat) {
                            EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                        } else {
                            ChatRecordManager.dispatchGroupReadRaw(context, message);
                        }
                    }
                } catch (Exception e) {
                    message.setAcked(false);
                }

                // Marks the voice listened only on its first play, based on the value captured
                // before playback began.
                if (!isListened) {
                    EMClient.getInstance().chatManager().setVoiceMessageListened(message);
                }
            }

        } catch (Exception e) {
            // Any setup failure, such as a bad data source, goes through stopPlayback, which
            // releases the partly built player because currentMsgId is already set.
            e.printStackTrace();
            stopPlayback(context);
        }

    }

    public static void stopPlayback(Context context) {
        // The flag, screen, focus and mute resets always run, even when nothing is playing, so
        // this is safe to call as a general reset.
        setPlaying(false);
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
        try {
            am.setMicrophoneMute(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // With no current message the player is left alone and no event is posted.
        if (currentMsgId == null) {
            return;
        }
        // The player is released in any state, including while preparing or paused.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        // Clearing the id means the next tap on the same message starts playback instead of
        // toggling it off.
        currentMsgId = null;
        postStateEvent();
    }


}
