/*
 * Shows a chooser popup from the bottom of the parent view whose options each report one choice to
 * a SelectResListener and then close the popup. Calling onResSelected on this class inflates and
 * shows a new window each time. The listener's onResSelected is the callback fired by the "res"
 * option, which is a different method with the same name. The listener is read at tap time, so
 * setListener may be called before or after showing. Tapping the container or Cancel dismisses the
 * popup without any callback.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;

import config.AppConfig;

public class SelectResPopup {
    public Context context;

    public View parent;
    public SelectResListener listener;

    public SelectResPopup(Context context, View parent) {
        this.context = context;
        this.parent = parent;
    }

    public void setListener(SelectResListener listener) {
        this.listener = listener;
    }

    public void onResSelected() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_group_selectres_pupwindow, null);
        // Sizing the window to MATCH_PARENT makes rlContainer span the whole area, so any tap
        // outside an option lands on it and dismisses the popup.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.findViewById(R.id.rlContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.tvSelectRes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResSelected();
                }
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.tvSelectFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFileSelected();
                }
                popupWindow.dismiss();
            }
        });
        TextView tvNote = (TextView) contentView.findViewById(R.id.tvSelectNote);
        // The note option appears only when AppConfig.NOTE_ENABLED is set, but its handler is
        // attached either way.
        if (AppConfig.NOTE_ENABLED) {
            tvNote.setVisibility(View.VISIBLE);
        } else {
            tvNote.setVisibility(View.GONE);
        }
        tvNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoteSelected();
                }
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.tvSelectCloud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloudSelected();
                }
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.tvSelectLocalFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLocalFileSelected();
                }
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // A non-null background drawable lets outside touches and the back key dismiss the window.
        // Focusable lets it take key events.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Registered only after it is shown, so PopupManager receives the window in its showing
        // state.
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * Each method matches one option and is called just before the popup dismisses.
     */
    public interface SelectResListener {
        void onResSelected();

        void onFileSelected();

        void onLocalFileSelected();

        void onNoteSelected();

        void onCloudSelected();
    }

}
