package screenshot;

/**
 * Told when an RTC video snapshot has been written to its file: the frame's width and height, and
 * the result code (0 written; negative when the frame could not be copied or saved, e.g. -1 copy or
 * save failed, -3 no renderer for that user).
 */
public interface ScreenshotCallback {
    void onResult(int width, int height, int result);
}
