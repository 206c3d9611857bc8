package event;

import android.content.Context;

/** A red packet attachment was tapped, with the screen it was tapped on and the packet's id. */
public class RedPacketClickEvent {
    public final Context context;
    public final String redPacketId;

    public RedPacketClickEvent(Context context, String redPacketId) {
        this.context = context;
        this.redPacketId = redPacketId;
    }
}
