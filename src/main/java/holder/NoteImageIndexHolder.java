/*
 * Pairs a NoteImage with an int index; unlike the image, the index can be changed after
 * construction, either through setIndex or through the public field.
 */
package holder;

import com.elnoren.mobile.note.NoteImage;

public class NoteImageIndexHolder {
    public NoteImage image;
    public int index;

    public NoteImageIndexHolder(NoteImage image, int index) {
        this.image = image;
        this.index = index;
    }

    public NoteImage getImage() {
        return image;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
