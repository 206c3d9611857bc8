/*
 * Holds one static list of video items shared by all callers. setVideoItems refills it in place,
 * so earlier getVideoItems results see the change.
 */
package video2;

import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class VideoItemCache {

    public static List<VideoItem> items = new ArrayList<>();

    public static List<VideoItem> getVideoItems() {
        return items;
    }

    public static void setVideoItems(List<VideoItem> items) {
        // A null list is ignored and the current items are kept.
        if (null != items) {
            VideoItemCache.items.clear();
            VideoItemCache.items.addAll(items);
        }
    }

    public static void clearVideoItems() {
        items.clear();
    }
}
