/*
 * Mutable selection state: a media type fixed at construction, plus a count and a limit that start
 * at zero and change through setters or the public fields.
 */
package app.gallery.select;

import com.elnoren.gallery.data.MediaMineType;

public class SelectionState {

    public int count;
    public int limit;
    public MediaMineType mediaType;

    public SelectionState(MediaMineType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaMineType getMediaType() {
        return mediaType;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
