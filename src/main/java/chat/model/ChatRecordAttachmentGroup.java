/*
 * Collects attachment search results whose message time falls in the half-open window from
 * startTime up to, but not including, endTime, under a display label.
 */
package chat.model;

import com.elnoren.mobile.chat.bean.ChatRecordSearchByAttachmentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件分组
 */

public class ChatRecordAttachmentGroup {

    public String label;

    public long startTime;

    public long endTime;

    public List<ChatRecordSearchByAttachmentBean> items = new ArrayList<>();

    /**
     * Adds the item only when it is inside the window, and reports whether it was added. With a
     * window of [1000, 2000), a time of 1000 is added and 2000 is not. So two windows sharing a
     * boundary never both take the same item.
     */
    public boolean addIfInRange(ChatRecordSearchByAttachmentBean item) {
        long msgTime = item.getMsgTime();
        boolean inRange;
        if (inRange = msgTime >= startTime && msgTime < endTime) {
            items.add(item);
        }
        return inRange;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getLabel() {
        return label;
    }

    public List<ChatRecordSearchByAttachmentBean> getItems() {
        return items;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setItems(List<ChatRecordSearchByAttachmentBean> items) {
        this.items = items;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
