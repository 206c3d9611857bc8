// Stand-in for the Agora RTC SDK 4 (io.agora.rtc2): screen capture settings.
package io.agora.rtc2;

public class ScreenCaptureParameters {
    public static class VideoCaptureParameters {
        public int width;
        public int height;
        public int framerate;
    }

    public boolean captureAudio;
    public boolean captureVideo;
    public VideoCaptureParameters videoCaptureParameters = new VideoCaptureParameters();
}
