package event;

import android.content.Context;

/** A red packet attachment was tapped, with the screen it was tapped on and the packet's id. */
public class RedPacketClickEvent {
    public final Context context;
    public final int redPacketId;

    public RedPacketClickEvent(Context context, int redPacketId) {
        this.context = context;
        this.redPacketId = redPacketId;
    }
}
