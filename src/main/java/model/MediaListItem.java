package model;

/**
 * A row of the photo/video grid: a date header (viewType 1, with its title) or one media entry
 * (viewType 0). position counts media rows only; dividerFlag 1 marks the last entry of a date.
 */
public class MediaListItem {
    public final int viewType;
    public final String sectionTitle;
    public MediaFolder.MediaItem entry;
    public int dividerFlag;
    public int position;

    public MediaListItem(int viewType, String sectionTitle) {
        this.viewType = viewType;
        this.sectionTitle = sectionTitle;
    }
}
