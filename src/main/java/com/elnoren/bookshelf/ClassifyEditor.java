/*
 * An EditText that switches between plain display and edit mode by swapping its background and
 * focusability, and reports the end of editing to an EditCallback. In edit mode, a touch makes it
 * focusable and marks it dirty. An IME action, or losing focus while in edit mode, asks the
 * callback to commit and clears dirty on success. Back with nothing dirty calls onExit, while Back
 * when dirty only clears the flag, so after a touch the first Back clears dirty and the second
 * exits.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import com.elnoren.android.log.LogFacade;
import com.gartetor.R;

public class ClassifyEditor extends AppCompatEditText {
    public boolean editMode;
    public boolean dirty;
    public Drawable editDrawable;
    public Drawable normalBackground;
    public EditCallback callback;

    /**
     * A true result from onCommit clears the dirty flag; false leaves it set.
     */
    public interface EditCallback {
        void onExit(ClassifyEditor classifyEditor);
        boolean onCommit(ClassifyEditor classifyEditor);
    }

    public ClassifyEditor(Context context) {
        this(context, null);
    }

    public ClassifyEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ClassifyEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The editMode drawable comes from the ClassifyEditor styleable, with defStyle as the
        // default attribute, and the array is recycled once it is read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ClassifyEditor, defStyle, 0);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        editDrawable = array.getDrawable(R.styleable.ClassifyEditor_editModeDrawable);
        array.recycle();
        // Without a styled drawable, the platform edit_text drawable is used.
        if (editDrawable == null) {
            editDrawable = context.getResources().getDrawable(android.R.drawable.edit_text);
        }
        // The original background is captured before any swap, so that setEditMode(false) can
        // restore it.
        normalBackground = getBackground();
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Any of these five actions commits, but only when a callback is set; the superclass still
        // handles the action afterwards.
        if (callback != null && (actionCode == EditorInfo.IME_ACTION_DONE || actionCode == EditorInfo.IME_ACTION_GO || actionCode == EditorInfo.IME_ACTION_NEXT || actionCode == EditorInfo.IME_ACTION_SEARCH || actionCode == EditorInfo.IME_ACTION_SEND)) {
            LogFacade.createWriter().e("ime", "onEditorAction");
            finishEditing();
        }
        super.onEditorAction(actionCode);
    }

    public void setFinishedCallback(EditCallback callback) {
        LogFacade.createWriter().e("ime", "setFinishedCallback");
        this.callback = callback;
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        LogFacade.createWriter().e("ime", "onFocusChanged");
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Focus loss commits only in edit mode, so focus changes in display mode never reach the
        // callback.
        if (!focused && editMode && callback != null && callback.onCommit(this)) {
            setDirty(false);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        LogFacade.createWriter().e("ime", "onKeyPreIme");
        // Only ACTION_UP is handled, so one press of Back is acted on once.
        if (callback != null && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isDirty()) {
                callback.onExit(this);
            } else {
                setDirty(false);
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Focus is granted only in edit mode, whereas disableFocus removes it in any mode.
     */
    public final void enableFocus() {
        if (editMode) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
    }

    public void disableFocus() {
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    /**
     * Expects a callback to be set; onEditorAction checks for one before calling.
     */
    public void finishEditing() {
        if (callback.onCommit(this)) {
            setDirty(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogFacade.createWriter().e("ime", "onTouchEvent");
        if (editMode && event.getAction() == MotionEvent.ACTION_UP) {
            enableFocus();
            setDirty(true);
        }
        return super.onTouchEvent(event);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Setting the same mode again does nothing. Leaving edit mode removes focusability, but
     * entering it does not grant focus until the next touch.
     */
    public void setEditMode(boolean editMode) {
        if (editMode == this.editMode) {
            return;
        }
        this.editMode = editMode;
        setBackgroundDrawable(editMode ? editDrawable : normalBackground);
        if (!editMode) {
            disableFocus();
        }
    }

    @Override
    public boolean isInEditMode() {
        return editMode;
    }
}
