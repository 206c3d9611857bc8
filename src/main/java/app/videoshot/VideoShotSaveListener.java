package app.videoshot;

import java.io.File;

/** Told whether a frame of the video was saved to the file. */
public interface VideoShotSaveListener {
    void onSaveResult(boolean success, File file);
}
