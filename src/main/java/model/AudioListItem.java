package model;

import app.gallery.MediaUtils;

/**
 * A row of the music list: a letter header (viewType 1) or one song (viewType 0) filed under the
 * letter in section. The adapter numbers the rows (position) and the headers (sectionIndex); a
 * header stands for its section in the fast-scroll index, so toString gives its title.
 */
public class AudioListItem {
    public final int viewType;
    public final String section;
    public final String title;
    public MediaFolder.AudioEntry audioEntry;
    /** The song's length as shown, mm:ss (h:mm:ss from an hour on). */
    public String duration;
    public int sectionIndex;
    public int position;

    public AudioListItem(int viewType, String section) {
        this.viewType = viewType;
        this.section = section;
        this.title = section;
    }

    public void setEntry(MediaFolder.AudioEntry entry, int durationMillis) {
        this.audioEntry = entry;
        this.duration = MediaUtils.formatDuration(durationMillis);
    }

    @Override
    public String toString() {
        return title;
    }
}
