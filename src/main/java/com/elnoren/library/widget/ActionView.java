/*
 * Shows a text view whose text and left compound drawable form an action. It hides itself (GONE)
 * whenever it has neither text nor any compound drawable, and shows itself otherwise. Resource ids
 * are resolved through SafeRunner.runOrDefault with a null default, and an id of 0 yields null,
 * which clears that part.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

import app.util4.ResultCallable;
import app.util4.SafeRunner;

public class ActionView extends AppCompatTextView {

    public ActionView(Context context) {
        this(context, null);
    }

    public ActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * setActionIcon clears all four drawable slots and setActionText(null) empties the text, so
     * after this call the view is GONE.
     */
    public void clearAction() {
        setActionIcon(null);
        setActionText(null);
    }

    public boolean isActionEmpty() {
        Drawable[] compoundDrawables = getCompoundDrawables();
        // Checks all four slots, although setActionIcon only fills the left one.
        return compoundDrawables[0] == null && compoundDrawables[1] == null
                && compoundDrawables[2] == null && compoundDrawables[3] == null &&
                getText().length() == 0;
    }

    public void setActionIcon(final @DrawableRes int resId) {
        Drawable dr = SafeRunner.runOrDefault(null, new ResultCallable<Drawable>() {
            @Override
            public Drawable run() throws Throwable {
                // An id of 0 gives null, which removes the icon.
                return resId != 0 ? getResources().getDrawable(resId) : null;
            }
        });
        setActionIcon(dr);
    }

    public void setActionIcon(final Drawable dr) {
        // Replaces all four compound drawables, so any top, right or bottom drawable set earlier
        // is removed as well.
        setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
        if (isActionEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    public void setActionText(final @StringRes int resId) {
        String text = SafeRunner.runOrDefault(null, new ResultCallable<String>() {
            @Override
            public String run() throws Throwable {
                return resId != 0 ? getResources().getString(resId) : null;
            }
        });
        setActionText(text);
    }

    public void setActionText(final String text) {
        // setText(null) leaves empty text, so the length check in isActionEmpty sees 0.
        setText(text);
        if (isActionEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }
}
