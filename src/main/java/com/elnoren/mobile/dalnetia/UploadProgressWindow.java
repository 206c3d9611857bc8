/*
 * Shows upload progress in a full-screen popup anchored at the bottom of a parent view. The popup
 * holds an uploading panel, a success panel and a failure panel, and showSuccess and showFailure
 * each leave just one of them visible. show or showWithColor must run first, because every other
 * method uses the popup and views it creates. updateProgress turns progress and max into a
 * percentage; at 100 percent it switches the status text to transcoding and hides the close
 * button. The close button notifies the UploadWindowCallback and then dismisses the popup.
 */
package com.elnoren.mobile.dalnetia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class UploadProgressWindow {

    private final Context context;
    private final View parentView;
    private PopupWindow popupWindow;
    private ProgressBar progressBar;
    private UploadWindowCallback listener;
    private TextView progressText;
    private TextView statusText;
    private View successView;
    private View failView;
    private View uploadingView;
    private TextView closeButton;
    private TextView reloadText;

    public UploadProgressWindow(Context context, View parent) {
        this.context = context;
        this.parentView = parent;
    }

    public void show() {
        // The default background is a mid grey.
        showWithColor(Color.parseColor("#666666"));
    }

    public void showWithColor(int bgColor) {
        // Each call inflates fresh views and builds a new PopupWindow, replacing the field
        // references; a popup shown earlier is not dismissed here.
        View content = LayoutInflater.from(context).inflate(R.layout.upload_cloud_belrafen, null);
        content.setBackgroundColor(bgColor);
        progressBar = content.findViewById(R.id.progress_bar);
        uploadingView = content.findViewById(R.id.rl_upload);
        uploadingView.setVisibility(View.VISIBLE);
        successView = content.findViewById(R.id.rl_upload_success);
        failView = content.findViewById(R.id.rl_upload_fail);
        reloadText = content.findViewById(R.id.tv_fail_reload);
        // The failure panel's label is set here to "upload failed".
        reloadText.setText("上传失败");
        failView.setVisibility(View.GONE);
        closeButton = content.findViewById(R.id.btn_close);
        statusText = content.findViewById(R.id.tv_upload);
        // Taps on the popup's background run only the instrumentation hooks and change nothing.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onClose();
                }
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        progressText = content.findViewById(R.id.tv_progress);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup and the back key can
        // dismiss it, which older Android versions need for PopupWindow.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(popupWindow);
    }

    public void dismiss3() {
        popupWindow.dismiss();
    }

    public void setListener(UploadWindowCallback listener) {
        this.listener = listener;
    }

    public void updateProgress(int progress, int max) {
        // Shows a new window if the current one has been dismissed, for example after the user
        // closed it. popupWindow must already exist.
        if (!popupWindow.isShowing()) {
            show();
        }
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        // The percentage is computed in double and truncated; progress 3 of max 7 gives 42.857,
        // shown as 42%.
        int pro = (int) (progress * 1.0 / max * 100);
        progressText.setText(pro + "%");
        // Only an exact 100 hides the close button and shows "transcoding". Any lower value brings
        // back "uploading" and the button.
        if (pro == 100) {
            closeButton.setVisibility(View.GONE);
            statusText.setText("正在转码");
        } else {
            closeButton.setVisibility(View.VISIBLE);
            statusText.setText("正在上传");
        }
    }

    public void showSuccess() {
        failView.setVisibility(View.GONE);
        uploadingView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
    }

    public void showFailure() {
        successView.setVisibility(View.GONE);
        uploadingView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
    }

    public interface UploadWindowCallback {
        void onClose();

        void onRetry();
    }
}
