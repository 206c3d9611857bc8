package app.note;

import android.graphics.Paint;

/** The pen a book note shape is drawn with: shape, size, colour and its paint. */
public interface NotePen {
    ColorSource getColor();

    NotePen setColor(ColorSource color);

    NotePen setSize(float size);

    NotePen setShadow(boolean enabled);

    int getShape();

    float getSize();

    NotePen applyStyle(NoteItem2 page);

    Paint getPaint();
}
