/*
 * Builds the picker's root view from one layout and shows it either attached to the activity's
 * content view or inside a Dialog, as isDialog() decides. initViews must run before show, dismiss
 * or findViewById, because those read rootView, contentContainer, decorView or dialog. The showing
 * flag is the shared state: show sets it, and onDismissed clears it and notifies the listener,
 * whichever path closed the picker.
 */
package com.elnoren.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gartetor.R;

import picker.OnDismissListener;

/**
 * The frame every picker shows in: over the activity's content, pinned to the bottom on a dimmed
 * backdrop, or in a centred dialog when isDialog(). Subclasses inflate their wheels into
 * pickerContainer. A tap on the backdrop closes it when it is cancelable; back closes it too.
 */
public class BasePickerView {
    /**
     * Packed ARGB colours, each with a fully opaque 0xFF alpha byte.
     */
    public final int defaultButtonTextColor = 0xFF057DFF;
    public final int defaultTopBarColor = 0xFFF5F5F5;
    public final int defaultTitleTextColor = 0xFF000000;
    public final int defaultBackgroundColor = 0xFFFFFFFF;

    public Context context;
    public ViewGroup contentContainer;
    public ViewGroup rootView;
    public ViewGroup pickerContainer;
    public ViewGroup decorView;
    public Dialog dialog;
    public View clickView;
    public OnDismissListener onDismissListener;
    public boolean cancelable = true;
    public boolean showing;

    public BasePickerView(Context context) {
        this.context = context;
    }

    /**
     * In dialog mode the root is inflated without a parent and made transparent, and its content
     * is centred. The Dialog's own dismiss callback routes to onDismissed, so a cancel that the
     * dialog handles itself still clears showing. In view mode the context must be an Activity or
     * the cast throws ClassCastException. The root is inflated against the content view only for
     * its layout params; show attaches it.
     */
    public void initViews(boolean cancelable) {
        this.cancelable = cancelable;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (isDialog()) {
            rootView = (ViewGroup) inflater.inflate(R.layout.cx_layout_basepickerview, null, false);
            rootView.setBackgroundColor(Color.TRANSPARENT);
            contentContainer = rootView.findViewById(R.id.content_container);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
            params.gravity = Gravity.CENTER;
            dialog = new Dialog(context);
            dialog.setCancelable(cancelable);
            dialog.setContentView(rootView);
            dialog.setOnDismissListener(d -> onDismissed());
        } else {
            decorView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            rootView = (ViewGroup) inflater.inflate(R.layout.cx_layout_basepickerview, decorView, false);
            contentContainer = rootView.findViewById(R.id.content_container);
        }
        // pickerContainer is the same object as contentContainer, not a child of it.
        pickerContainer = contentContainer;
        // This runs after rootView exists so the backdrop listener gets installed; an earlier call
        // only stores the flag.
        setOutsideCancelable(cancelable);
    }

    public void init() {
    }

    public void initAnim() {
    }

    public void initEvents() {
    }

    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    public BasePickerView setOutsideCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (rootView != null) {
            View outmost = rootView.findViewById(R.id.outmost_container);
            // The listener dismisses on ACTION_DOWN and returns false so the event carries on.
            // When the picker is not cancelable the listener is cleared. Being clickable, the
            // backdrop takes the touch rather than letting it fall to views beneath.
            outmost.setOnTouchListener(cancelable ? (View.OnTouchListener) (v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return false;
            } : null);
            outmost.setClickable(true);
        }
        return this;
    }

    public BasePickerView setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public void show() {
        show(null);
    }

    /**
     * clickView is stored even when already showing. The early return keeps addView from being
     * called on a root that already has a parent, which would throw.
     */
    public void show(View clickView) {
        this.clickView = clickView;
        if (isShowing()) {
            return;
        }
        showing = true;
        if (isDialog()) {
            dialog.show();
        } else {
            decorView.addView(rootView);
            // The root needs focus for its key listener to receive the back key. Acting only on
            // ACTION_UP makes one press dismiss once.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            });
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * The dialog path leaves the notification to the Dialog's dismiss callback. The view path
     * removes the root and notifies directly.
     */
    public void dismiss() {
        if (!showing) {
            return;
        }
        if (isDialog()) {
            dialog.dismiss();
        } else {
            decorView.removeView(rootView);
            onDismissed();
        }
    }

    /**
     * This guard makes sure the listener is told only once per show.
     */
    private void onDismissed() {
        if (!showing) {
            return;
        }
        showing = false;
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }

    /**
     * Subclasses return true for dialog mode. The value must not change after initViews, since the
     * other branch's fields stay null.
     */
    public boolean isDialog() {
        return false;
    }
}
