/*
 * Provides an EditText that shows a clear icon in its right compound-drawable slot while it has
 * focus and holds text; releasing a touch over that icon empties the text. The internal focus
 * listener and text watcher both recompute the icon's visibility. setOnFocusChangeListener is
 * overridden so that an outside listener is stored and called from the internal one instead of
 * replacing it.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.elnoren.library.R;

public class AutoClearEditText extends AppCompatEditText {

    /**
     * Holds the icon to show; its bounds are set in setClearDrawable, and the touch hit zone in
     * onTouchEvent uses its intrinsic width.
     */
    public Drawable clearDrawable;

    public AutoClearEditText(Context context) {
        super(context);
        // initView runs after super returns, when the field initializers for focusListener and
        // textWatcher have already run, so both are non-null when registered.
        initView();
    }

    public AutoClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public View.OnFocusChangeListener userFocusListener;

    public final void initView() {
        Drawable clearIcon = getResources().getDrawable(R.mipmap.cl_ic_edit_text_clear);
        setClearDrawable(clearIcon);
        // The icon starts hidden until the field gains focus with text.
        setClearIconVisible(false);

        // The override below forwards only focusListener to the platform; any other listener is
        // just stored.
        setOnFocusChangeListener(focusListener);
        addTextChangedListener(textWatcher);

    }

    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // On gaining focus, the icon appears only if text is already present.
                setClearIconVisible(getText().length() > 0);
            } else {
                setClearIconVisible(false);
            }
            // The outside listener is called after the icon state has been updated.
            if (userFocusListener != null) {
                userFocusListener.onFocusChange(v, hasFocus);
            }
        }
    };

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shown only while focused, even if text changes programmatically.
            setClearIconVisible(hasFocus() && s.length() > 0);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only while the right slot holds a drawable, which is normally the visible clear
        // icon.
        if (getCompoundDrawables()[2] != null) {
            if (clearDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
                // Only the x coordinate is checked. For example, with width 300, right padding 16
                // and icon width 48, a release at x between 236 and 284 clears the text.
                boolean touchable = event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth())
                        && (event.getX() < ((getWidth() - getPaddingRight())));

                if (touchable) {
                    // Clearing fires onTextChanged, which hides the icon. super.onTouchEvent still
                    // runs afterwards for normal handling.
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setClearDrawable(Drawable clearDrawable) {
        this.clearDrawable = clearDrawable;
        // The argument must be non-null. Its bounds are set to its intrinsic size because
        // setCompoundDrawables draws with the bounds already on the drawable.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
    }

    public void setClearIconVisible(boolean visible) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables as they are and changes only the right slot.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], visible ? clearDrawable : null, compoundDrawables[3]);
    }

    /**
     * Keeps the internal focus listener installed; any other listener is called from it.
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        if (onFocusChangeListener == focusListener) {
            super.setOnFocusChangeListener(onFocusChangeListener);
        } else {
            // Only one outside listener is kept: a later call replaces it, and passing null
            // removes it.
            this.userFocusListener = onFocusChangeListener;
        }
    }
}
