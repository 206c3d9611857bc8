package events;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A receiver chip started being dragged in this activity: its picture, the receiver list it was
 * taken from (x: 0 send, else copy) and its child index in that list (y).
 */
public class StartDragReceiverEvent {
    private final Context activity;
    private final Bitmap dragView;
    private final int x;
    private final int y;

    public StartDragReceiverEvent(Context activity, Bitmap dragView, int x, int y) {
        this.activity = activity;
        this.dragView = dragView;
        this.x = x;
        this.y = y;
    }

    public Context getActivity() {
        return activity;
    }

    public Bitmap getDragView() {
        return dragView;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
