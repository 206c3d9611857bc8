/*
 * Reports the chosen VideoItem together with its index.
 */
package app.videoplayer;

import com.elnoren.videoplayer.model.VideoItem;

public interface VideoItemListener {
    void onVideoSelected(VideoItem item, int index);
}
