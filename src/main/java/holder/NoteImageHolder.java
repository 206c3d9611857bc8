/*
 * Wraps a single NoteImage; the public field and the getter expose the same reference.
 */
package holder;

import com.elnoren.mobile.note.NoteImage;

public class NoteImageHolder {
    public NoteImage image;

    public NoteImageHolder(NoteImage image) {
        this.image = image;
    }

    public NoteImage getImage() {
        return image;
    }
}
