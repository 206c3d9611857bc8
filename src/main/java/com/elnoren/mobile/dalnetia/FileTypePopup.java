/*
 * Shows a full-screen popup that lets the user pick a file category (all, picture, music, video or
 * document) and reports the pick through a FileTypeListener. The owner builds it with a context
 * and an anchor view, sets the listener, then calls showFileTypePopup. Each call inflates a fresh
 * layout and a new PopupWindow, so the object keeps no state from one shown window to the next. A
 * tap on an option calls the listener and then closes the window, while the close button only
 * closes it.
 */
package com.elnoren.mobile.dalnetia;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class FileTypePopup {

    /**
     * Read when an option is tapped, not when the popup is shown, so a listener set after
     * showFileTypePopup still gets the taps. While it is null, option taps do nothing and the
     * window stays open.
     */
    public FileTypeListener  optionListener;
    /**
     * Anchor whose window hosts the popup in showAtLocation.
     */
    public View              parentView;
    public Context           context;

    public FileTypePopup(Context context, View parentView) {
        this.parentView = parentView;
        this.context = context;
    }

    public void setOptionListener(FileTypeListener optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * 文件类型选择对话框
     */
    public void showFileTypePopup() {

        View view = LayoutInflater.from(context).inflate(R.layout.cloud_file_type_view, null);
        // The window is MATCH_PARENT in both directions, so it covers the anchor's whole window.
        // The click handlers below capture this local, which is why it is final.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Each id must exist in cloud_file_type_view; a missing id returns null, and the
        // setOnClickListener call below then throws.
        View closeView = (ImageView) view.findViewById(R.id.close);
        View allView = (TextView) view.findViewById(R.id.all);
        View pictureView = (TextView) view.findViewById(R.id.picture);
        View musicView = (TextView) view.findViewById(R.id.music);
        View videoView = (TextView) view.findViewById(R.id.video);
        View documentView = (TextView) view.findViewById(R.id.document);

        // Close dismisses the window whether or not a listener is set. Each handler calls
        // onClickEventEnter before its work and onClickEventExit after it.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // All five option rows follow the same pattern: the listener callback runs first and then
        // the window is dismissed, and both happen only when optionListener is non-null.
        allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (optionListener != null) {
                    optionListener.onAllSelected();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (optionListener != null) {
                    optionListener.onPictureSelected();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        musicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (optionListener != null) {
                    optionListener.onMusicSelected();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (optionListener != null) {
                    optionListener.onVideoSelected();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        documentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (optionListener != null) {
                    optionListener.onDocumentSelected();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Outside touches are enabled and a non-null background is set alongside, so a tap outside
        // the content can dismiss the popup. Focusable lets the window take key input such as
        // Back.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // Bottom gravity with zero offsets pins the window to the bottom edge of the anchor's
        // window.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        // The window is registered with the shared PopupManager instance only after it is already
        // shown.
        PopupManager.getInstance().addPopup(popupWindow);
    }

    /**
     * Five callbacks, one per option row; each option tap calls exactly one of them, just before
     * the window closes.
     */
    public static interface FileTypeListener {

        void onAllSelected();

        void onPictureSelected();

        void onMusicSelected();

        void onVideoSelected();

        void onDocumentSelected();

    }

}
