// Stand-in for WebRTC's Android API (org.webrtc): makes sources and tracks. No native library is loaded and no media flows.
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactory {
    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
    }

    public static class InitializationOptions {
        final Context context;
        final Loggable logger;
        final Logging.Severity loggableSeverity;

        InitializationOptions(Builder b) {
            this.context = b.context;
            this.logger = b.logger;
            this.loggableSeverity = b.severity;
        }

        public static Builder builder(Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context context;
            private Loggable logger;
            private Logging.Severity severity;

            Builder(Context context) {
                this.context = context;
            }

            /**
             * These three setters ignore their argument; WebRTC uses the field trials, tracer
             * switch and library name natively.
             */
            public Builder setFieldTrials(String fieldTrials) {
                return this;
            }

            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public Builder setNativeLibraryName(String name) {
                return this;
            }

            public Builder setInjectableLogger(Loggable logger, Logging.Severity severity) {
                this.logger = logger;
                this.severity = severity;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(this);
            }
        }
    }

    public static class Builder {
        private Options options;
        private AudioDeviceModule audioDeviceModule;
        private VideoEncoderFactory encoderFactory;
        private VideoDecoderFactory decoderFactory;

        Builder() {
        }

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule module) {
            this.audioDeviceModule = module;
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            this.encoderFactory = factory;
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            this.decoderFactory = factory;
            return this;
        }

        /**
         * The options, audio module and codec factories set on this builder are never used by the
         * factory made here.
         */
        public PeerConnectionFactory createPeerConnectionFactory() {
            if (initialization == null) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            }
            return new PeerConnectionFactory();
        }
    }

    private static volatile InitializationOptions initialization;
    private boolean disposed;

    /**
     * Only stores the options and logs one line; WebRTC loads and initializes its native library
     * here.
     */
    public static void initialize(InitializationOptions options) {
        initialization = options;
        if (options.logger != null && options.loggableSeverity != null
                && options.loggableSeverity.ordinal() <= Logging.Severity.LS_INFO.ordinal()) {
            options.logger.onLogMessage("WebRTC stand-in: no native library, no media", Logging.Severity.LS_INFO,
                    "PeerConnectionFactory");
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private void check() {
        if (disposed) {
            throw new IllegalStateException("PeerConnectionFactory has been disposed");
        }
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        check();
        return new AudioSource(constraints);
    }

    /**
     * The source is ignored; WebRTC builds the track on it.
     */
    public AudioTrack createAudioTrack(String id, AudioSource source) {
        check();
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        check();
        return new VideoSource(isScreencast);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        check();
        VideoTrack track = new VideoTrack(id);
        source.tracks.add(track);
        return track;
    }

    public void dispose() {
        disposed = true;
    }
}
