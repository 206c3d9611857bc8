package events;

import android.app.Activity;
import android.graphics.Bitmap;

/** A receiver chip started being dragged in this activity: its picture and where the finger is. */
public class StartDragReceiverEvent {
    private final Activity activity;
    private final Bitmap dragView;
    private final int x;
    private final int y;

    public StartDragReceiverEvent(Activity activity, Bitmap dragView, int x, int y) {
        this.activity = activity;
        this.dragView = dragView;
        this.x = x;
        this.y = y;
    }

    public Activity getActivity() {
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
