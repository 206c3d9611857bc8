/*
 * Shows a full-screen popup with a video upload progress bar and two close buttons, anchored at
 * the bottom of the parent view. dismiss and isShowing handle a window that was never created.
 * show does nothing when ImageLoader2.isActivityDestroyed reports the context as destroyed. One
 * close button notifies the UploadWindowListener and then dismisses; the other only dismisses.
 */
package com.elnoren.mobile.dalnetia;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 视频上传
 *
 */

public class VideoUploadWindow {

    private final Context context;
    private final View parentView;
    private PopupWindow popupWindow;
    private VideoProgressView progressBar;
    private UploadWindowListener listener;

    public VideoUploadWindow(Context context, View parent) {
        this.context = context;
        this.parentView = parent;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void setListener(UploadWindowListener listener) {
        this.listener = listener;
    }

    public void updateProgress(int progress, int max) {
        // Re-opens a window that was shown and later dismissed. Before the first show popupWindow
        // is null and this call does not open it, so progressBar must already exist.
        if (popupWindow != null && !popupWindow.isShowing()) {
            show();
        }
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

    public void show() {
        // Returning early leaves popupWindow and progressBar as they were, so any earlier window
        // is not touched.
        if (ImageLoader2.isActivityDestroyed(context)) return; //安全性检查
        View content = LayoutInflater.from(context).inflate(R.layout.upload_cloud_belrafen_video, null);
        progressBar = content.findViewById(R.id.progress_bar);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        content.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onClose();
                }
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The background close button dismisses without calling the listener, so onClose reports
        // only the main close button.
        content.findViewById(R.id.btn_close_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The popup fills the screen, and the background drawable lets outside touches and the
        // back key dismiss it.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * Sets the progress without re-showing the popup, unlike updateProgress, and needs show to
     * have created progressBar.
     */
    public void setProgress(int progress, int max) {
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }


    public interface UploadWindowListener {
        void onClose();
    }

}
