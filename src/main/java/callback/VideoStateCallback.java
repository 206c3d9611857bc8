package callback;

/** Player state events for a url; each does nothing until overridden. */
public class VideoStateCallback extends PlayerActionAdapter {
    public void onPlayEvent(String url, Object... objects) {
    }
}
