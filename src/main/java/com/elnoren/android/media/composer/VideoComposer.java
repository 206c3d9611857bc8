/*
 * A transcoding job. Once the queue starts it, it prepares the output path, size and bitrate on a
 * background thread and then runs an Mp4Composer with the chosen flips, rotation and mute setting.
 * Constructing the job enqueues it on its manager, so both build() and start() submit it. Library
 * events are posted to the main thread. There, each ending event clears running and notifies the
 * queue callback before the user listener, and user listener calls are dropped once the manager's
 * owner is destroyed.
 */
package com.elnoren.android.media.composer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.elnoren.android.media.MediaMetadata;
import com.daasuu.mp4compose.Rotation;
import com.daasuu.mp4compose.composer.Mp4Composer;

import app.file.AppDirectories;
import app.file.FileUtils2;
import media.MediaFileUtils;

import java.io.File;

public class VideoComposer extends Composer {

    /**
     * Values accepted by setAcceptSize; 540 is used when none is set.
     */
    public static final int RESOLUTION_540P = 540;
    public static final int RESOLUTION_720P = 720;
    public static final int RESOLUTION_1080P = 1080;


    private final Uri uri;

    private final Context context;
    private final ComposerManager manager;

    /**
     * Null until prepareParameters fills in a generated file in the composer cache directory.
     */
    private File outputFile;

    /**
     * Used for size computation only when width or height is unset; a value of zero or less
     * becomes 540.
     */
    private int acceptSize;
    /**
     * A width or height of zero means both are derived from the source metadata.
     */
    private int outputWidth;
    private int outputHeight;

    /**
     * Zero means the bitrate is derived from the source and output sizes.
     */
    private int bitrate;

    private final boolean flipVertical;

    private final boolean flipHorizontal;
    private final int rotation;
    private final boolean mute;
    private final ComposeListener listener;

    /**
     * Set once by cancel and never cleared, so a cancelled job cannot be started again.
     */
    private boolean canceled;
    private ComposerCallback callback;
    /**
     * True from start until an ending event is handled on the main thread; the manager reads it on
     * destroy to decide whether to cancel.
     */
    private boolean running;

    //主线程回调
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until startTranscode builds it; cancel uses this to choose between stopping the library
     * and reporting the cancel directly.
     */
    private Mp4Composer transcoder;

    private Mp4Composer.Listener transcodeListener = new Mp4Composer.Listener() {
        @Override
        public void onCurrentWrittenVideoTime(long timestamp) {
            // Every event is posted to the main looper, so the listener and queue callback run
            // there whatever thread the library calls from.
            mainHandler.post(() -> {
                //如果生命周期已经消费掉，不再回调
                if (manager.getOwner() != null) {
                    if (manager.getOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        return;
                    }
                }
                if (listener != null) {
                    listener.onTimestamp(timestamp);
                }
            });
        }

        @Override
        public void onCompleted() {
            mainHandler.post(() -> {
                //标记为等待和结束
                running = false;
                callback.onComposerFinished(VideoComposer.this);
                //如果生命周期已经消费掉，不再回调
                if (manager.getOwner() != null) {
                    if (manager.getOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        return;
                    }
                }
                if (listener != null) {
                    listener.onCompleted(outputFile);
                }
            });
        }

        @Override
        public void onCanceled() {
            mainHandler.post(() -> {
                //标记为等待和结束
                running = false;
                // Only this path checks for a null callback: cancel can report before the queue
                // has set one, because the queue sets callbacks only on the head job it starts.
                if (callback != null) {
                    callback.onComposerFinished(VideoComposer.this);
                }
                //如果生命周期已经消费掉，不再回调
                if (manager.getOwner() != null) {
                    if (manager.getOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        return;
                    }
                }
                if (listener != null) {
                    listener.onCanceled();
                }
            });
        }

        @Override
        public void onFailed(Exception exception) {
            mainHandler.post(() -> {
                //标记为等待和结束
                running = false;
                callback.onComposerFinished(VideoComposer.this);
                //如果生命周期已经消费掉，不再回调
                if (manager.getOwner() != null) {
                    if (manager.getOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        return;
                    }
                }
                if (listener != null) {
                    listener.onError(exception);
                }
            });
        }

        @Override
        public void onProgress(double progress) {
            mainHandler.post(() -> {
                //如果生命周期已经消费掉，不再回调
                if (manager.getOwner() != null) {
                    if (manager.getOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        return;
                    }
                }
                if (listener != null) {
                    listener.onProgress(progress);
                }
            });
        }
    };

    /**
     * Copies the builder's values and then enqueues itself, so the job is queued as soon as it
     * exists; this needs a non-null manager.
     */
    private VideoComposer(VideoComposerBuilder builder) {
        this.manager = builder.manager;
        this.context = builder.context.getApplicationContext();
        this.uri = builder.uri;
        this.outputFile = builder.outputFile;
        this.outputWidth = builder.width;
        this.outputHeight = builder.height;
        this.bitrate = builder.bitrate;
        this.acceptSize = builder.acceptSize;
        this.flipVertical = builder.flipVertical;
        this.flipHorizontal = builder.flipHorizontal;
        this.mute = builder.mute;
        this.rotation = builder.rotation;
        this.listener = builder.listener;

        manager.enqueue(this);
    }

    /**
     * 构造类
     */
    public static class VideoComposerBuilder {

        private Context context;
        private ComposerManager manager;
        private Uri uri;
        private File outputFile;

        private int width;
        private int height;

        private int acceptSize;
        private int bitrate;

        private boolean flipVertical;
        private boolean flipHorizontal;
        private int rotation;
        private boolean mute;

        private ComposeListener listener;

        /**
         * The manager may be given as null here, but build needs a non-null manager because the
         * new job enqueues itself on it.
         */
        public VideoComposerBuilder(@NonNull Context context, @Nullable ComposerManager manager) {
            this.context = context.getApplicationContext();
            this.manager = manager;
        }

        public VideoComposerBuilder setUri(@NonNull Uri uri) {
            this.uri = uri;
            return this;
        }

        public VideoComposerBuilder setOutputFile(File outputFile) {
            this.outputFile = outputFile;
            return this;
        }

        /**
         * The given size is kept only if both values are non-zero; zero in either one triggers
         * automatic sizing.
         */
        public VideoComposerBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public VideoComposerBuilder setAcceptSize(int acceptSize) {
            this.acceptSize = acceptSize;
            return this;
        }

        public VideoComposerBuilder setFlipVertical(boolean flipVertical) {
            this.flipVertical = flipVertical;
            return this;
        }

        public VideoComposerBuilder setFlipHorizontal(boolean flipHorizontal) {
            this.flipHorizontal = flipHorizontal;
            return this;
        }

        public VideoComposerBuilder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        /**
         * The value is converted by Rotation.fromInt only when transcoding starts.
         */
        public VideoComposerBuilder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public VideoComposerBuilder setMute(boolean mute) {
            this.mute = mute;
            return this;
        }

        public VideoComposerBuilder setListener(ComposeListener listener) {
            this.listener = listener;
            return this;
        }

        public VideoComposer build() {
            return new VideoComposer(this);
        }

        /**
         * Builds the job, which queues it on its manager (the composer does so as it is made); the
         * manager runs one job at a time.
         */
        public VideoComposer start() {
            return build();
        }

    }

    /**
     * User callbacks. All of them run on the main thread, and none run once the manager's owner is
     * destroyed.
     */
    public interface ComposeListener {

        void onProgress(double progress);

        void onCanceled();

        void onCompleted(@NonNull File outputFile);

        void onError(@Nullable Exception e);

        void onTimestamp(long timestamp);
    }

    //------------------以下是实现--------------------------

    private void runTask() {
        // Runs on the thread that start creates, and skips the work if an ending event has already
        // cleared running.
        if (running) {
            startTranscode();
        }
    }

    @Override
    public void cancel() {
        // Shares the class lock with start and with the step that builds the transcoder, so cancel
        // either sees the transcoder or makes that step return before building it.
        synchronized (VideoComposer.class) {
            if (!canceled) {
                canceled = true;
                if (transcoder != null) {
                    transcoder.cancel();
                } else {
                    // With no transcoder yet, the library will send no cancel event, so the
                    // cancelled path is reported directly and the job is marked finished.
                    transcodeListener.onCanceled();
                }
            }
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setCallback(@NonNull ComposerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        //添加同步锁，避免重复启动
        synchronized (VideoComposer.class) {
            // Refuses a job that is cancelled or already running. The work moves to a new thread,
            // so start returns without waiting for metadata reading and transcoder setup.
            if (!canceled && !running) {
                running = true;
                new Thread(this::runTask).start();
            }
        }
    }

    /**
     * 准初始化参数
     */
    private void prepareParameters() {

        //准备输出文件
        if (outputFile == null) {
            //不设置文件的时候使用默认的转码缓存目录
            File directory = AppDirectories.getExternalCacheSubDirectory(context, Composers.COMPOSER_TAG).getDirectory();
            // With no output file set, a generated mp4 name in the composer cache subdirectory is
            // used.
            outputFile = new File(directory, FileUtils2.generateFileName("mp4"));
        }

        //没有设置尺寸和码率和，使用智能码率和尺寸
        if (outputWidth == 0 || outputHeight == 0 || bitrate == 0) {
            //先解析视频元信息
            MediaMetadata metadata = MediaMetadata.extract(context, uri);
            //没有设置尺寸
            if (outputWidth == 0 || outputHeight == 0) {
                //没有设置接受尺寸则使用默认值
                acceptSize = acceptSize <= 0 ? RESOLUTION_540P : acceptSize;

                //计算输出目标尺寸
                Size outputSize = MediaFileUtils.computeTargetSize(metadata.videoWidth, metadata.videoHeight, acceptSize);
                // The output size comes from the source dimensions and acceptSize.
                this.outputWidth = outputSize.getWidth();
                this.outputHeight = outputSize.getHeight();
                //在如果画面大小重新计算了，码率也应该重新计算
                this.bitrate = 0;
            }
            //没有设置码率
            if (bitrate == 0) {
                // Uses the source width, height and bitrate together with the output size. For
                // example, with size 1280x0 and bitrate 4000000, the size is derived, bitrate is
                // reset to 0, and so it is recomputed here instead of staying 4000000.
                this.bitrate = MediaFileUtils.computeBitrate(metadata.videoWidth, metadata.videoHeight, metadata.bitrate, outputWidth, outputHeight);
            }
        }

    }

    /**
     * Prepares parameters on the calling thread, then builds and starts the transcoder under the
     * class lock after checking canceled.
     */
    private void startTranscode() {
        try {
            //初始化输出文件、图像尺寸、视频码率
            prepareParameters();
            synchronized (VideoComposer.class) {
            // A job cancelled while preparing was already reported by cancel and does not start.
            if (canceled) {
                return;
            }
            transcoder = new Mp4Composer(uri, this.outputFile.getPath(), context)
                    //设置输出尺寸
                    .size(outputWidth, outputHeight)
                    //设置码率
                    .videoBitrate(bitrate)
                    //是否静音
                    .mute(mute)
                    //是否竖直翻转
                    .flipVertical(flipVertical)
                    //是否水平翻转
                    .flipHorizontal(flipHorizontal)
                    //设置旋转角度
                    .rotation(Rotation.fromInt(rotation))
                    //设置监听器
                    .listener(transcodeListener)
                    //开始执行转码
                    .start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from preparation or metadata reading, goes through the
            // same main-thread failure path as a library failure, so the queue still moves on.
            transcodeListener.onFailed(e);
        }
    }

}
