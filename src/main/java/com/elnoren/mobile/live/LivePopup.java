/*
 * Wraps a playback or replay "more" panel in a full-screen focusable popup. The constructor picks
 * the panel by the config's live type, then sizes it, presets it from LiveConfig and wires the
 * listener. show() anchors on the hosting activity's decor view, found by unwrapping the context,
 * and falls back to the panel itself. Because dismissal clears popupWindow, show() needs an
 * instance that has not yet been dismissed.
 */
package com.elnoren.mobile.live;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.gartetor.R;

public class LivePopup {

    public PopupWindow popupWindow;
    public View contentView;

    public LivePopup(Context context, LiveConfig params, LiveChatListener listener) {
        contentView = createContentView(context, params, listener);
        popupWindow = new PopupWindow(contentView, MATCH_PARENT, MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing the field makes any later dismiss() call a no-op.
        popupWindow.setOnDismissListener(() -> {
            popupWindow = null;
        });
    }

    /**
     * Returns null for any live type other than PLAY or REPLAY.
     */
    public final RelativeLayout createContentView(Context context, LiveConfig params, LiveChatListener listener) {
        RelativeLayout liveMoreView = null;
        if (params.getLiveType() == LiveType.PLAY) {
            liveMoreView = createPlayView(context, params, listener);
        } else if (params.getLiveType() == LiveType.REPLAY) {
            liveMoreView = createReplayView(context, params, listener);
        }
        return liveMoreView;
    }

    public final RelativeLayout createPlayView(Context context, LiveConfig params, LiveChatListener listener) {
        PlayMoreView liveMoreView = new PlayMoreView(context);
        liveMoreView.initView(params.isLandscape(), params.isDanmakuing(), params.getWindowStyle());
        // getContentSize supplies width at index 0 and height at index 1; they size the inner
        // container, not the whole panel.
        liveMoreView.setSize(params.getContentSize()[0], params.getContentSize()[1]);
        liveMoreView.setFocusable(true);
        liveMoreView.setFocusableInTouchMode(true);
        liveMoreView.setListener(listener);
        return liveMoreView;
    }

    public final RelativeLayout createReplayView(Context context, LiveConfig params, LiveChatListener listener) {
        ReplayMoreView liveMoreView = new ReplayMoreView(context);
        liveMoreView.initView(params.isLandscape(), params.isDanmakuing(), params.isJobActive(), params.getWindowStyle());
        liveMoreView.setSize(params.getContentSize()[0], params.getContentSize()[1]);
        // String.valueOf of a numeric 1.0 gives "1.0", which setSpeed treats like "1".
        liveMoreView.setSpeed(String.valueOf(params.getSpeed()));
        liveMoreView.setFocusable(true);
        liveMoreView.setFocusableInTouchMode(true);
        liveMoreView.setListener(listener);
        return liveMoreView;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void show() {
        popupWindow.setAnimationStyle(R.style.popup_window);
        View anchor = findWindowAnchor(contentView.getContext());
        // Without an activity in the context chain, the panel's own view is used as the anchor.
        popupWindow.showAtLocation(anchor != null ? anchor : contentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears. A theme wrapper around an activity
     * takes one step; a chain that ends in a non-wrapper base yields null.
     */
    private static View findWindowAnchor(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return ((Activity) context).getWindow().getDecorView();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
