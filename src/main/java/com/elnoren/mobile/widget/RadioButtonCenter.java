/*
 * The constructor removes the round button. setCenterDrawable attaches a picture to the view,
 * drawableStateChanged keeps the picture's state in step with the view's (checked or not), and
 * onDraw centres it over the normal drawing. The picture uses its intrinsic size, or the view's
 * size in any dimension where it reports none.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/** A radio button drawn as one picture centred in it (no round button at the side). */
public class RadioButtonCenter extends RadioButton {

    private Drawable centerDrawable;

    public RadioButtonCenter(Context context) {
        this(context, null);
    }

    public RadioButtonCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
    }

    /** The picture; a state list shows the checked and unchecked looks. */
    public void setCenterDrawable(Drawable drawable) {
        if (centerDrawable != null) {
            // Detaches the old picture so its invalidations no longer reach this view.
            centerDrawable.setCallback(null);
        }
        centerDrawable = drawable;
        if (drawable != null) {
            // The callback, together with verifyDrawable, lets the picture's own invalidations
            // redraw this view.
            drawable.setCallback(this);
            // Starts the new picture in the view's current state, such as checked.
            drawable.setState(getDrawableState());
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (centerDrawable != null && centerDrawable.isStateful()) {
            centerDrawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, invalidations from the picture would not be accepted as this view's.
        return who == centerDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerDrawable != null) {
            // For example, a 100×60 view with a 40×40 picture gets bounds from (30,10) to (70,50).
            int w = centerDrawable.getIntrinsicWidth() > 0 ? centerDrawable.getIntrinsicWidth() : getWidth();
            int h = centerDrawable.getIntrinsicHeight() > 0 ? centerDrawable.getIntrinsicHeight() : getHeight();
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            centerDrawable.setBounds(left, top, left + w, top + h);
            centerDrawable.draw(canvas);
        }
    }
}
