package app.note;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * A note drawn on a book page (a highlight, a line, a tag ...): its pen, colour, size, path and
 * bounds in page units, its text and the time it was made, whether it is selected, its place on
 * screen, and joining or leaving the page's note board.
 */
public interface NoteItem2 {
    void setBitmap(Bitmap bitmap);

    Bitmap getBitmap();

    void setTime(String time);

    String getTime();

    void setContent(String content);

    String getContent();

    Path getPath();

    void setPath(Path path);

    List<PointF> getPoints();

    void setStyle(ColorSource color);

    ColorSource getStyle();

    float getSize();

    void setSize(float size);

    void setPen(NotePen pen);

    NotePen getPen();

    void setSelected(boolean selected);

    boolean isSelected();

    RectF getBounds();

    boolean containsPoint(float x, float y);

    void move(float dx, float dy);

    /** Shifts the note against the given offsets (the board scrolling under it). */
    void offsetBy(float dx, float dy);

    Rect getScreenRect();

    void refresh();

    void attachToView();

    void detachFromView();
}
