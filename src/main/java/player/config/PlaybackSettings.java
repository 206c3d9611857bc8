/*
 * Tracks the playback choices for one video: wanted clarity type, chosen and previous clarity,
 * speed, the offered speeds and an opaque line object. resolveUrl turns videoItem plus clarityType
 * into a URL, and setClarity records a switch and moves clarityType along so a later resolveUrl
 * keeps it.
 */
package player.config;

import android.text.TextUtils;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class PlaybackSettings {
    public VideoItem videoItem;
    public String clarityType = "HD";
    public ClarityItem clarity;
    public ClarityItem previousClarity;
    public SpeedItem speed;
    public Object lineObject;
    public List<SpeedItem> speedItems = new ArrayList<>();

    public PlaybackSettings() {
    }

    public PlaybackSettings(VideoItem item) {
        this.videoItem = item;
    }

    public String getClarityString() {
        return clarity == null ? "" : clarity.getClarityString();
    }

    public ClarityItem getClarity() {
        return clarity;
    }

    public ClarityItem getPreviousClarity() {
        return previousClarity;
    }

    public Object getLine() {
        return lineObject;
    }

    /**
     * Returns "" when there is no item, address or clarity list. Example: with clarityType "HD"
     * and items SD then HD, HD is chosen; with only SD, the first item, SD, is used.
     */
    public String resolveUrl() {
        if (null == videoItem) {
            return "";
        }
        VideoAddress mVideoAddress = videoItem.getAddress();
        if (mVideoAddress == null) {
            return "";
        }
        List<ClarityItem> mClarityItems = mVideoAddress.getCarityList();
        if (null == mClarityItems || mClarityItems.isEmpty()) {
            return "";
        }
        clarity = findClarity(clarityType, mClarityItems);
        if (clarity == null) {
            clarity = mClarityItems.get(0);
        }
        if (clarity != null) {
            // Each successful resolve also resets previousClarity to the chosen item.
            previousClarity = clarity;
        }
        return clarity == null ? "" : clarity.getUrl();
    }

    public final ClarityItem findClarity(String type, List<ClarityItem> clarities) {
        for (ClarityItem item : clarities) {
            // TextUtils.equals treats two nulls as equal, so a null type matches an item whose
            // type is null.
            if (TextUtils.equals(type, item.getType())) {
                return item;
            }
        }
        return null;
    }

    public SpeedItem getSpeed() {
        if (null == speed) {
            // Built on first call at 1.0 from a string resource, so getApplication() must return a
            // value by then.
            speed = new SpeedItem(AppLifecycleManager.getInstance().getApplication().getString(R.string.speed_1), 1.0f);
        }
        return speed;
    }

    public List<SpeedItem> getSpeedItems() {
        return speedItems;
    }

    public VideoItem getVideoItem() {
        return videoItem;
    }

    public void setClarity(ClarityItem clarity) {
        // On the first call previous becomes the new item too; clarity must not be null, since its
        // type is read next.
        previousClarity = this.clarity == null ? clarity : this.clarity;
        this.clarity = clarity;
        clarityType = clarity.getType();
    }

    public void setSpeed(SpeedItem speedItem) {
        this.speed = speedItem;
    }

    public void setClarityType(String defaultClarity) {
        this.clarityType = defaultClarity;
    }

    public void setLine(Object mCurrentLine) {
        this.lineObject = mCurrentLine;
    }

    public void setSpeedItems(List<SpeedItem> speeds) {
        // Passing the held list itself returns early, since clear() would empty it before addAll;
        // null or empty input leaves the list empty.
        if (speeds == speedItems) {
            return;
        }
        speedItems.clear();
        if (speeds != null && !speeds.isEmpty()) {
            speedItems.addAll(speeds);
        }
    }

    public void setVideoItem(VideoItem videoItem) {
        this.videoItem = videoItem;
    }
}
