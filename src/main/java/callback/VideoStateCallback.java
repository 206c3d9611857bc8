package callback;

/** Player state events for a url; each does nothing until overridden. */
public class VideoStateCallback {
    public void onPlayEvent(String url, Object... objects) {
    }

    public void onPlayError(String url, Object... objects) {
    }
}
