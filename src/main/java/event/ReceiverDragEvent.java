package event;

import android.content.Context;
import android.graphics.Bitmap;

/** A receiver chip is being dragged: its picture, the receiver kind and the index it was taken from. */
public class ReceiverDragEvent {
    public final Context context;
    public final Bitmap bitmap;
    public final int type;
    public final int fromIndex;

    public ReceiverDragEvent(Context context, Bitmap bitmap, int type, int fromIndex) {
        this.context = context;
        this.bitmap = bitmap;
        this.type = type;
        this.fromIndex = fromIndex;
    }
}
