package capture;

import com.elnoren.mobile.course.screenRecorder.ScreenCaptureConfig;

/** Posted when a chat command asks for a screen capture; carries the capture settings it sent. */
public class ScreenCaptureEvent {
    public ScreenCaptureConfig config;

    public ScreenCaptureEvent(ScreenCaptureConfig config) {
        this.config = config;
    }
}
