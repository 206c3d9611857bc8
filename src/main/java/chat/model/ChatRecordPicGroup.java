/*
 * Collects image-message search results whose time falls in a labelled half-open window, startTime
 * inclusive and endTime exclusive.
 */
package chat.model;

import com.elnoren.mobile.chat.bean.ChatRecordSearchByPicItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天图片消息分组
 */

public class ChatRecordPicGroup {

    public String label;

    public long startTime;

    public long endTime;

    public List<ChatRecordSearchByPicItemBean> items = new ArrayList<>();


    /**
     * Returns true and stores the item only when startTime <= msgTime < endTime. An item exactly
     * at endTime is refused, leaving it for the next window.
     */
    public boolean addIfInRange(ChatRecordSearchByPicItemBean itemBean) {
        long msgTime = itemBean.getMsgTime();
        boolean inRange;
        if (inRange = msgTime >= startTime && msgTime < endTime) {
            items.add(itemBean);
        }
        return inRange;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getLabel() {
        return label;
    }

    public List<ChatRecordSearchByPicItemBean> getItems() {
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

    public void setItems(List<ChatRecordSearchByPicItemBean> items) {
        this.items = items;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
