/*
 * Lets the user preview a video passed in through the "video_path" intent extra, then transcode it
 * and return a path to the caller. onCreate reads the path, binds views in initView and loads a
 * scaled first-frame cover in the background. The TextureRenderView's surface callbacks open an
 * IjkMediaPlayer once a surface exists, and the player listeners drive playerState, the seek bar
 * and the start of playback. The confirm button passes videoPath to compressVideo, whose composer
 * listener locks the controls while encoding and then finishes the activity, returning videoPath
 * as a RESULT_OK extra. Playback start depends on targetState: startPlayback records the request
 * to play, and the prepared and surface-changed callbacks act on it later.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.file.FileUtils2;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.composer.Composers;
import com.elnoren.android.media.composer.VideoComposer;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.note.VideoTranscodeTask;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.widget.media.TextureRenderView;
import com.elnoren.mobile.widget.media.render.RenderCallback;
import com.elnoren.mobile.widget.media.render.RenderHolder;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.concurrent.Executor;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import modules.ModuleRegistry;

@NBSInstrumented
public class CompressActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * playerState holds what the player actually is and targetState holds what was requested.
     * isPlayerReady treats ERROR, IDLE and STOPPED as states where the player must not be used.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_STOPPED = 1; // 停止
    public static final int STATE_PREPARED = 2; // 预处理
    public static final int STATE_PLAYING = 3; // 播放中
    public static final int STATE_PREPARING = 4; // 准备播放
    public static final int STATE_COMPLETED = 5; // 播放完成
    /**
     * releasePlayer(false) keeps this value, so a play request made before the player is opened is
     * still acted on when preparation or the surface change completes.
     */
    public int targetState = STATE_IDLE;
    public int playerState = STATE_IDLE;
    /**
     * Set by pausePlayer and cleared when play is pressed again. The play/pause handler uses it to
     * tell a resume, which continues in place, from a fresh start, which seeks to 0 and starts a
     * new progress loop.
     */
    public boolean paused = false;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, taken at prepare start, at prepared,
     * at seek start and at seek completion.
     */
    public long prepareStartTime = 0;
    public long preparedTime = 0;
    public long seekStartTime = 0;
    public long seekCompleteTime = 0;
    /**
     * The sample aspect ratio numerator and denominator come from the size-changed callback. They
     * are passed to the render view so that non-square pixels are drawn at the right shape.
     */
    public int videoSarNum;
    public int videoSarDen;
    /**
     * Reset to 0 when playback completes.
     */
    public int progress = 0;
    /**
     * The surface size comes from onSurfaceChanged. The prepared and surface callbacks compare it
     * with the video size to decide which of them should start playback.
     */
    public int surfaceWidth;
    public int surfaceHeight;
    /**
     * Rotation reported by the info listener. attachRenderView applies it again when it
     * reconfigures the view.
     */
    public int videoRotation;

    // All the stuff we need for playing and showing a video
    public RenderHolder surfaceHolder = null;
    public TextureRenderView renderView;
    public IjkMediaPlayer player;
    public String inputPath;
    public int videoWidth;
    public int videoHeight;
    public int bufferPercent;
    /**
     * Holds a seek requested before the player was ready. onPrepared or onSurfaceChanged applies
     * it, and seekTo clears it once the seek is issued. A value of 0 means no seek is pending, so
     * a pending seek to position 0 cannot be stored.
     */
    public int pendingSeekMsec;
    /**
     * Starts empty. onCreate sets it from the intent extra, and a finished compression replaces it
     * with the output file path. returnVideoResult hands back whatever it holds at that time.
     */
    public String videoPath = "";
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, which
     * is the main thread. The progress loop uses it to run view changes there.
     */
    public Handler handler = new Handler();
    public RelativeLayout loadingLayout;
    /**
     * Loop flag for startProgressLoop. Completion, replay and stopPlayer clear it, and onDestroy
     * releases the player only while it is set.
     */
    public boolean progressUpdating;
    public FrameLayout videoContainer;
    public ImageView coverImage;
    public TextView cancelView, sureView;
    public ImageButton playPauseButton;
    public SeekBar seekBar;
    public CircleProgressBar loadingProgressBar;

    public static Executor executor = ThreadPools.getExecutor();

    public NBSTraceUnit _nbs_trace;

    /**
     * A listener for when the video get prepared, as in it has medata. We will
     * be able to read the video width/height and set the progress bar maximums
     * for use by the video controller
     */
    public IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Marks the player prepared, sets the seek bar maximum through updateProgress and
            // starts the 500 ms position polling loop.
            preparedTime = System.currentTimeMillis();
            playerState = STATE_PREPARED;

            updateProgress(0);
            startProgressLoop();
            playPauseButton.setImageResource(R.drawable.video_view_play);
            setControlsVisible(false);

            // Set the proper width and height for the Surface
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            // The pending value is copied first because seekTo clears pendingSeekMsec. The check
            // further down still needs to know whether a seek was issued.
            int seekPosition = pendingSeekMsec;
            if(seekPosition != 0) {
                seekTo(seekPosition);
            }

            // A zero width or height means the size is not known yet. In that case the video is
            // started directly if play was requested.
            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);

                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);

                    // If the layout is not measured yet, or the surface already matches the video,
                    // no surface-changed callback will arrive, so playback must start here.
                    // Otherwise onSurfaceChanged starts it.
                    if (!renderView.isLayoutReady() || ((surfaceWidth == videoWidth) && (surfaceHeight
                            == videoHeight))) {
                        // We didn't actually change the size
                        // (it was already at the size
                        // we need), so we won't get a
                        // "surface changed" callback, so
                        // start the video here instead
                        if (targetState == STATE_PLAYING) {
                            startPlayback();
                        } else if (!isPlayingNow() && (seekPosition == 0)) {
                            getCurrentPosition2();
                        }
                    }
                }
            } else {
                // We don't know the video size yet, but there's no harm starting up the video here instead
                if (targetState == STATE_PLAYING) {
                    startPlayback();
                }
            }
        }
    };

    /**
     * 播放完成
     */
    public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Both states are set to COMPLETED so that neither callback restarts playback.
            // Clearing progressUpdating ends the polling loop within about one 500 ms sleep.
            playerState = STATE_COMPLETED;
            targetState = STATE_COMPLETED;
            progressUpdating = false;
            onPlaybackComplete();
        }
    };


    /**
     * 视频信息监听
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Only rotation changes are acted on. Returning true reports every info event as
            // handled.
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                videoRotation = extra;
                if (renderView != null) {
                    renderView.setVideoRotation(extra);
                }
            }
            return true;
        }
    };

    /**
     * 播放出错
     */
    public IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            // Both states become ERROR, so isPlayerReady returns false and seekTo only stores a
            // pending position. Returning true reports the error as handled.
            playerState = STATE_ERROR;
            targetState = STATE_ERROR;
            return true;
        }
    };

    /**
     * 播放进度
     */
    public IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Buffered share of the stream reported by the player, in percent.
            bufferPercent = percent;
        }
    };

    /**
     * We have to know the video size (via the preparedListener) before we can
     * update the display values.
     */
    public IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // The sizes are read back from the player rather than taken from the callback
            // arguments, and are then pushed to the render view before it is laid out again.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            videoSarNum = mp.getVideoSarNum();
            videoSarDen = mp.getVideoSarDen();

            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                }
                renderView.requestLayout();
            }
        }
    };

    public IMediaPlayer.OnSeekCompleteListener seekListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            seekCompleteTime = System.currentTimeMillis();
        }
    };

    public RenderCallback renderCallback = new RenderCallback() {

        @Override
        public void onSurfaceChanged(@NonNull RenderHolder holder, int format, int w, int h) {
            // Ignores events from any render view other than the current one.
            if (holder.getRenderView() != renderView) {
                return;
            }
            // The surface size is recorded before the checks, so onPrepared can later compare it
            // with the video size.
            surfaceWidth = w;
            surfaceHeight = h;
            // Starts only when play was requested and the surface matches the video or the layout
            // is not measured yet. Any pending seek is applied before start.
            boolean isValidState = (targetState == STATE_PLAYING);
            boolean hasValidSize = !renderView.isLayoutReady() || (videoWidth == w && videoHeight == h);
            if (player != null && isValidState && hasValidSize) {
                if (pendingSeekMsec != 0) {
                    seekTo(pendingSeekMsec);
                }
                startPlayback();
            }
        }

        @Override
        public void onSurfaceCreated(@NonNull RenderHolder holder, int width, int height) {
            if (holder.getRenderView() != renderView) {
                return;
            }
            // The first surface is how the player gets created: with no player, openPlayer runs
            // now that a holder exists. With an existing player, the new surface is bound to it
            // instead.
            surfaceHolder = holder;
            if (player != null) {
                bindDisplay(player, holder);
            } else {
                openPlayer();
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull RenderHolder holder) {
            if (holder.getRenderView() != renderView) {
                return;
            }
            // Clearing the holder makes openPlayer do nothing until a new surface arrives. The
            // player itself is kept but loses its display.
            surfaceHolder = null;
            detachDisplay();
        }
    };
    /**
     * While true, the first onProgress callback of a compression locks the UI exactly once.
     */
    public boolean loadingPending = true;

    /**
     * A null holder clears the player's display. Otherwise the holder binds its surface to the
     * player.
     */
    public final void bindDisplay(IMediaPlayer mp, RenderHolder holder) {
        if (mp == null) return;
        if (holder == null) {
            mp.setDisplay(null);
        } else {
            holder.bindToMediaPlayer(mp);
        }
    }

    /**
     * The source is the local file as a file URI. The output goes into the "video_transcoding"
     * directory of the VideoTranscodeTask module storage, under a name from
     * FileUtils2.generateFileName. The listener callbacks drive the controls and the result.
     */
    public final void compressVideo(String inputPath) {
        Uri sourceUri = Uri.fromFile(new File(inputPath));
        File storage = ModuleRegistry.get(VideoTranscodeTask.class).storage().getDir("video_transcoding");
        File outputFile1 = new File(storage, FileUtils2.generateFileName(""));
        Composers.forActivity(this)
                .newBuilder(sourceUri)
                .setOutputFile(outputFile1)
                .setListener(new VideoComposer.ComposeListener() {
                    @Override
                    public void onProgress(double progress) {
                        // Runs only on the first progress callback of a run. It pauses the
                        // preview, disables play, confirm and seek, and shows the loading overlay.
                        if (loadingPending) {
                            pausePlayer();
                            playPauseButton.setEnabled(false);
                            sureView.setEnabled(false);
                            seekBar.setEnabled(false);
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingPending = false;
                        }
                    }

                    @Override
                    public void onTimestamp(long presentationTimeUs) {

                    }

                    @Override
                    public void onCompleted(@NonNull File outputFile) {
                        loadingLayout.setVisibility(View.GONE);
                        // The output path replaces videoPath, so the caller receives the
                        // compressed file.
                        videoPath = outputFile.getPath();
                        // 压缩完成，finish当前Activity，返回结果值
                        returnVideoResult();
                    }

                    @Override
                    public void onCanceled() {
                        // Cancel re-enables the controls and hides the overlay but keeps the
                        // activity open.
                        playPauseButton.setEnabled(true);
                        sureView.setEnabled(true);
                        seekBar.setEnabled(true);
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(@Nullable Exception e) {
                        // 压缩失败，回传原结果值
                        playPauseButton.setEnabled(true);
                        sureView.setEnabled(true);
                        seekBar.setEnabled(true);
                        loadingLayout.setVisibility(View.GONE);
                        // On error videoPath is unchanged, so the caller receives the path it
                        // originally passed in.
                        returnVideoResult();
                    }
                })
                .build()
                .start();
        // Re-arms the one-time UI lock for this run. The first onProgress callback that sees it
        // true disables the controls.
        loadingPending = true;
    }

    /**
     * finish当前Activity，返回结果值
     */
    public final void returnVideoResult() {
        // The path goes back under the "videoPath" key with RESULT_OK in both the success and the
        // error path.
        Intent intent = new Intent();
        intent.putExtra("videoPath", videoPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns 0 instead of asking the player when isPlayerReady is false.
     */
    public int getCurrentPosition2() {
        if (isPlayerReady()) {
            return (int) player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * 将毫秒时长格式化为分、秒输出
     */
    public final String formatTime(int intLen) {
        // Whole minutes and the remaining seconds of a millisecond length. For example, 125000 ms
        // gives minute 2 and second 5.
        int minute = intLen / 60 / 1000;
        int second = intLen % 60000 / 1000;
        return String.format("", minute, second);
    }

    /**
     * Check if the player is in a good state to start playing yet
     */
    public final boolean isPlayerReady() {
        // PREPARING, PREPARED, PLAYING and COMPLETED pass this check, as long as a player exists.
        if (player != null && playerState != STATE_ERROR && playerState != STATE_IDLE && playerState !=
                STATE_STOPPED) {
            return true;
        }
        return false;
    }

    public boolean isPlayingNow() {
        return isPlayerReady() && player.isPlaying();
    }

    /**
     * At this point we will load the cover image, which is just a screen grab from the video
     */
    public final void loadCoverImage() {
        // The frame is extracted and scaled on a background retry job. The result is delivered
        // through a lifecycle-bound callback. A null frame leaves the cover hidden, and errors are
        // ignored.
        JobFactory.createRetryJob().submit(new BackgroundWork<Bitmap>() {
            @Override
            public Bitmap doInBackground() {
                Bitmap res = null;
                Bitmap bitmap = VideoUploadHelper.extractVideoFrame(videoPath);
                if (bitmap != null) {
                    // 80 dp is converted to pixels for the screen density, for example 240 px at
                    // density 3.
                    res = ImageUtils.scaleBitmap(bitmap, (int) DimensionUtils.dpToPx(CompressActivity.this, 80.0F), 0);
                }
                return res;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<Bitmap>() {
            @Override
            public void onComplete(Bitmap result) {
                if (result != null) {
                    coverImage.setVisibility(View.VISIBLE);
                    coverImage.setImageBitmap(result);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    public void openPlayer() {
        // Both a path and a surface are needed. openPlayer is called from onSurfaceCreated and
        // from restartPlayer.
        if (TextUtils.isEmpty(videoPath) || surfaceHolder == null) {
            return;
        }

        // we shouldn't clear the target state, because somebody might have
        // called start() previously
        releasePlayer(false);

        final Context context = this.getApplicationContext();

        // Requests music-stream audio focus with no listener. releasePlayer abandons it.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        try {
            player = new IjkMediaPlayer();
            player.setOnPreparedListener(preparedListener);
            player.setOnVideoSizeChangedListener(videoSizeListener);
            player.setOnCompletionListener(completionListener);
            player.setOnErrorListener(errorListener);
            player.setOnInfoListener(infoListener);
            player.setOnBufferingUpdateListener(bufferingListener);
            player.setOnSeekCompleteListener(seekListener);
            // Resets the buffer percentage for the new source.
            bufferPercent = 0;
            player.setDataSource(videoPath);
            bindDisplay(player, surfaceHolder);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            prepareStartTime = System.currentTimeMillis();
            // Preparation is asynchronous. preparedListener continues the setup, and the state
            // stays PREPARING until then.
            player.prepareAsync();

            // we don't set the target state here either, but preserve the target state that was there before.
            playerState = STATE_PREPARING;
        } catch (Exception ex) {
            // Any exception during construction or setup marks both states as ERROR and calls the
            // error listener directly.
            playerState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }


    }

    /**
     * Acts only while playing. Setting paused makes the next press of play resume instead of
     * restarting from 0.
     */
    public void pausePlayer() {
        if (player != null && player.isPlaying()) {
            player.pause();
            playPauseButton.setImageResource(R.drawable.video_view_pause);
            paused = true;
        }
    }

    /**
     * Re-registers the render callback and reopens the player. If no surface exists yet,
     * openPlayer returns and onSurfaceCreated opens the player later.
     */
    public void restartPlayer() {
        attachRenderView();
        openPlayer();
    }

    /**
     * The player is reset before release. Audio focus is abandoned only when a player existed,
     * matching the request made in openPlayer.
     */
    public void releasePlayer(boolean cleartargetstate) {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
            playerState = STATE_IDLE;
            if (cleartargetstate) {
                targetState = STATE_IDLE;
            }
            AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    /**
     * Keeps the player but unbinds its surface while the surface is gone.
     */
    public void detachDisplay() {
        if (player != null) {
            player.setDisplay(null);
        }
    }


    /**
     * Called from the controller to replay the video
     */
    public void replayFromStart() {
        // While playing, it only seeks to the start. Otherwise it stops the polling loop and
        // rebuilds the player.
        if (player != null && player.isPlaying()) {
            player.seekTo(0);
        } else {
            progressUpdating = false;
            restartPlayer();
        }
    }

    /**
     * This is where we stop the polling and we also perform video complete actions here
     */
    public void onPlaybackComplete() {

        // Resets the seek bar and disables it until play is pressed. That press then seeks to 0
        // because paused is false.
        progress = 0;
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
        playPauseButton.setImageResource(R.drawable.video_view_pause);
        playPauseButton.setEnabled(true);
        setControlsVisible(false);

    }

    /**
     * Issues the seek now if the player is ready, otherwise stores it in pendingSeekMsec for the
     * prepared or surface callbacks.
     */
    public void seekTo(int msec) {
        if (isPlayerReady()) {
            seekStartTime = System.currentTimeMillis();
            player.seekTo(msec);
            pendingSeekMsec = 0;
        } else {
            pendingSeekMsec = msec;
        }

    }

    /**
     * Sets the seek bar maximum to the duration in milliseconds, enables the controls and passes
     * the position and duration text to updateTimeText.
     */
    public void updateProgress(int progress) {
        seekBar.setMax((int) player.getDuration());
        playPauseButton.setEnabled(true);
        seekBar.setEnabled(true);
        int currentPosition = player == null ? 0 : (int) player.getCurrentPosition();
        int maxDuration = (player != null ? (int) player.getDuration() : 0);
        updateTimeText(progress, formatTime(currentPosition), formatTime(maxDuration));
    }

    public void updateTimeText(int progress, String currentPosition, String maxDuration) {

    }

    /**
     * When a player exists, it first unbinds the player's surface, unregisters the callback and
     * removes the view from the container. It then reapplies the known size, sample ratio and
     * rotation, sets centred wrap-content layout parameters and registers renderCallback again, so
     * surface events reach this activity.
     */
    public void attachRenderView() {
        if (renderView != null) {
            if (player != null) {
                player.setDisplay(null);
                renderView.removeRenderCallback(renderCallback);
                videoContainer.removeView(renderView);
            }
        }
        if (renderView == null) {
            return;
        }
        renderView.setAspectRatio(0);
        if (videoWidth > 0 && videoHeight > 0) {
            renderView.setVideoSize(videoWidth, videoHeight);
        }
        if (videoSarNum > 0 && videoSarDen > 0) {
            renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        renderView.setLayoutParams(params);
        videoContainer.requestLayout();
        renderView.addRenderCallback(renderCallback);
        renderView.setVideoRotation(videoRotation);

        // Returning true consumes long clicks on the video.
        renderView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }

        });
    }

    public final void setControlsVisible(boolean visible) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch event goes to the instrumentation hook before the normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Starts only when the player is ready, but always records PLAYING as the target. If the
     * player is not ready, a later prepared or surface-changed callback starts it.
     */
    public void startPlayback() {

        if (isPlayerReady()) {
            player.start();
            playerState = STATE_PLAYING;
        }

        targetState = STATE_PLAYING;

    }

    /**
     * Acts only while playing. It stops and releases the player, drops the reference and ends
     * polling.
     */
    public void stopPlayer() {

        if (player != null && player.isPlaying()) {
            player.stop();
            player.release();
            player = null;
            progressUpdating = false;
        }
    }


    /**
     * We kick off a thread to update our progress.
     */
    public void startProgressLoop() {
        // A background batch job reads the player position every 500 ms while progressUpdating is
        // true and writes it into the seek bar. Any exception, such as the player reference
        // becoming null, ends the loop and is printed. Each call starts another loop.
        JobFactory.createBatchJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    progressUpdating = true;
                    while (progressUpdating) {
                        int progressValue = (int) player.getCurrentPosition();
                        // A position above 0 means frames are showing, so the cover is hidden on
                        // the main thread through the handler.
                        if (progressValue > 0) {
                            handler.post(new Runnable() {
                                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                @Override
                                public void run() {
                                    NBSRunnableInstrumentation.preRunMethod(this);
                                    coverImage.setVisibility(View.GONE);
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                }

                            });
                        }

                        seekBar.setProgress(progressValue);
                        Thread.sleep(500);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }).execute();

    }

    /**
     * Initialize everything from the XML + add the listeners
     */
    public final void initView() {
        // Binds the views from activity_compress and registers this activity as click and seek
        // listener. It must run after setContentView and before any other method uses these
        // fields.
        renderView = (TextureRenderView) findViewById(com.elnoren.mobile.R.id.trv_compress);
        coverImage = (ImageView) findViewById(com.elnoren.mobile.R.id.iv_compress_cover);
        // 视频主显示界面
        videoContainer = (FrameLayout) findViewById(com.elnoren.mobile.R.id.video_compress_container);
        loadingLayout = (RelativeLayout) findViewById(com.elnoren.mobile.R.id.rl_loading);
        loadingProgressBar = (CircleProgressBar) findViewById(com.elnoren.mobile.R.id.pb_compress_loading);

        // 进度条显示
        seekBar = (SeekBar) findViewById(com.elnoren.mobile.R.id.video_sb_process_play);
        seekBar.setOnSeekBarChangeListener(this);
        // 取消
        cancelView = (TextView) findViewById(com.elnoren.mobile.R.id.tv_compress_cancel);
        cancelView.setOnClickListener(this);
        // 确定
        sureView = (TextView) findViewById(com.elnoren.mobile.R.id.tv_compress_sure);
        sureView.setOnClickListener(this);
        // 覆盖着videoview的操作界面
        playPauseButton = (ImageButton) findViewById(com.elnoren.mobile.R.id.video_ib_play_pause);
        playPauseButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int i = v.getId();
        // Cancel finishes without setting a result, so the caller gets Android's default
        // RESULT_CANCELED.
        if (i == com.elnoren.mobile.R.id.tv_compress_cancel) {
            finish();
        } else if (i == com.elnoren.mobile.R.id.tv_compress_sure) {
            // Compression starts only when a path is known. Otherwise a toast is shown.
            if (!TextUtils.isEmpty(videoPath)) {
                compressVideo(videoPath);
            } else {
                CxToast cxToast = CxToast.makeText(this, "");
                cxToast.show();
            }


        } else if (i == com.elnoren.mobile.R.id.video_ib_play_pause) {
            // With no player, pressing the button rebuilds one through restartPlayer.
            if (player != null) {
                boolean isPlaying = player.isPlaying();
                if (isPlaying) {
                    pausePlayer();
                } else {
                    playPauseButton.setImageResource(R.drawable.video_view_play);
                    if (player != null) {
                        progressUpdating = true;
                        player.start();
                        // When not resuming from a pause, for example after completion, it seeks
                        // to 0, refreshes the seek bar maximum and starts a new progress loop.
                        if (!paused) {
                            player.seekTo(0);
                            seekBar.setMax((int) player.getDuration());
                            seekBar.setEnabled(true);
                            startProgressLoop();
                        }
                    }
                    paused = false;
                }
            } else {
                restartPlayer();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(com.elnoren.mobile.R.layout.activity_compress);
        //获取上层传来的视频路径
        inputPath = getIntent().getStringExtra("video_path");
        LogFacade.createWriter().log("压缩传来的路径", inputPath);
        if (inputPath != null && !TextUtils.isEmpty(inputPath)) {
            videoPath = inputPath;
        }

        // initView runs before loadCoverImage so that coverImage is bound when the frame arrives.
        initView();
        loadCoverImage();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        // The lifecycle overrides only wrap the super calls with instrumentation hooks.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released, and the target state cleared, only while the polling flag is
        // set. The controls are then re-enabled and the overlay hidden.
        if (progressUpdating && player != null) {
            releasePlayer(true);
        }
        playPauseButton.setEnabled(true);
        sureView.setEnabled(true);
        seekBar.setEnabled(true);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both user drags and the loop's programmatic updates land here. The value is capped at
        // the duration before updateProgress runs.
        if (player != null) {
            if (progress > player.getDuration()) {
                progress = (int) player.getDuration();
                seekBar.setProgress(progress);
            }
            updateProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBar.getId();
        // When the drag is released, the player seeks to the chosen position, capped at the
        // duration. For example, with a 30000 ms duration and progress 30000, the else branch
        // seeks to 30000.
        int progress = seekBar.getProgress();
        if (player != null) {
            if (progress < player.getDuration()) {
                player.seekTo(progress);
            } else {
                player.seekTo(player.getDuration());
            }
        }
    }
}
