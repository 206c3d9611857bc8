package channel;

import com.elnoren.webkit.layer.view.AttDomView;

import java.util.List;

/**
 * The attachment views built for one page, with how many of them are large ones.
 */
public class ChannelAdapter {

    public List<AttDomView> views;
    public int largeCount;

    public List<AttDomView> getViews() {
        return views;
    }

    public void setViews(List<AttDomView> views) {
        this.views = views;
    }

    public int getLargeCount() {
        return largeCount;
    }

    public void setLargeCount(int largeCount) {
        this.largeCount = largeCount;
    }
}
