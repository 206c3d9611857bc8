/*
 * Declares callbacks for note image events: selection, renaming with the old name, removal,
 * loading and progress against a total.
 */
package attachment2;

import com.elnoren.mobile.note.NoteImage;

public interface NoteImageCallback {

    void onImageSelected(NoteImage image);

    void onImageRenamed(NoteImage image, String oldName);

    void onImageRemoved(NoteImage image);

    void onImageLoaded(NoteImage image);

    void onImageProgress(NoteImage image, long progress, long total);

}
