package app.social.bean;

import com.elnoren.mobile.group.bean.AttactionItem;

/** Posted on EventBus when the follow state of a user changes; carries the changed item. */
public class AttentionItemHolder {
    public final AttactionItem item;

    public AttentionItemHolder(AttactionItem item) {
        this.item = item;
    }

    public AttactionItem getItem() {
        return item;
    }
}
