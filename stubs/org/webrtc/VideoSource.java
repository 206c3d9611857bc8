// Stand-in for WebRTC's Android API (org.webrtc): a video source: frames from its capturer pass its processor and reach its tracks.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource extends MediaSource {
    private final boolean screencast;
    private VideoProcessor processor;
    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();

    private final CapturerObserver observer = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            if (processor != null) {
                processor.onCapturerStarted(success);
            }
        }

        @Override
        public void onCapturerStopped() {
            if (processor != null) {
                processor.onCapturerStopped();
            }
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            if (processor != null) {
                processor.onFrameCaptured(frame);
            } else {
                deliver(frame);
            }
        }
    };

    VideoSource(boolean screencast) {
        this.screencast = screencast;
    }

    private void deliver(VideoFrame frame) {
        for (VideoTrack t : tracks) {
            t.deliver(frame);
        }
    }

    public CapturerObserver getCapturerObserver() {
        return observer;
    }

    /**
     * Unlike WebRTC, the previous processor keeps its sink here, and a running capture is not
     * reported to either processor.
     */
    public void setVideoProcessor(VideoProcessor processor) {
        this.processor = processor;
        if (processor != null) {
            processor.setSink(this::deliver);
        }
    }

    public boolean isScreencast() {
        return screencast;
    }
}
