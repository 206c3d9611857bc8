package event;

import com.elnoren.mobile.group.TopicTagsInfo;
import java.util.List;

/** The group's labels changed: type 1 carries the essence switch value, else the new label list. */
public class RefreshLabelEvent {
    private int type;
    private int value;
    private List<TopicTagsInfo> labels;

    public RefreshLabelEvent() {
    }

    public RefreshLabelEvent(List<TopicTagsInfo> labels) {
        this.labels = labels;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setChecked(int value) {
        this.value = value;
    }
}
