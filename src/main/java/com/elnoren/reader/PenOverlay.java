/*
 * Contract for a pen drawing overlay: visibility, commit and reset, touch handling, and pen color,
 * width and selection.
 */
package com.elnoren.reader;

import android.view.MotionEvent;

public interface PenOverlay {

    void show();

    void hide();

    void commit();

    void reset();

    boolean onTouchEvent(MotionEvent event);

    void setColor(int color);

    void setPenWidth(int width);

    void setSelected(boolean selected);

}
