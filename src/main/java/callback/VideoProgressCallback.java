package callback;

/** Playback progress of the player: percent played, position and duration in ms. Override what you need. */
public class VideoProgressCallback {
    public void onProgress(int progress, int currentPosition, int duration) {
    }

    public void onBufferProgress(int secondProgress) {
    }
}
