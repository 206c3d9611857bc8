package render;

import android.graphics.Canvas;

import com.elnoren.reader.pdz.booknote.widget.NoteSubView;

import app.annotation.AnnotationData;

/**
 * How a drawn note shows on the page: the sub-view it draws in, page units to screen, drawing,
 * and the annotation it is saved as.
 */
public interface NoteRenderer {
    void setView(NoteSubView view);

    float toScreenX(float x);

    float toScreenY(float y);

    void invalidate();

    void draw(Canvas canvas);

    AnnotationData toData();
}
