package model;

import app.gallery.MediaUtils;

/**
 * A row of the video lists: a date header (viewType 1, with its title) or videos (viewType 0).
 * In the two-column chart a row holds two videos: addEntry with factor 1 fills the first cell
 * (entry), factor 2 the second (detailEntry). In the plain list a row holds one video in entry and
 * the factor is its divider flag, 1 for the last video of a date.
 */
public class VideoListItem {
    public final int viewType;
    public final String title;
    public MediaFolder.VideoEntry entry;
    public String duration;
    public MediaFolder.VideoEntry detailEntry;
    public String detailDuration;
    public int dividerFlag;

    public VideoListItem(int viewType, String title) {
        this.viewType = viewType;
        this.title = title;
    }

    public void addEntry(MediaFolder.VideoEntry video, int durationMillis, int factor) {
        if (factor == 2) {
            detailEntry = video;
            detailDuration = MediaUtils.formatDuration(durationMillis);
        } else {
            entry = video;
            duration = MediaUtils.formatDuration(durationMillis);
            dividerFlag = factor;
        }
    }
}
