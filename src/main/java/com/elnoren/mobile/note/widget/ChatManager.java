/*
 * Builds a full-screen popup with two action rows and a cancel row, and forwards taps on the
 * action rows to a registered listener. createPopupWindow inflates the layout, stores the context
 * and container in public fields, and sets the two row texts. It gives both action rows one shared
 * click handler that dispatches by view id. It then calls the onShown hook and returns the window
 * without showing it. The listener is read at click time, so setListener works whether it is
 * called before or after the popup is built.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;

public class ChatManager {
    public View container;
    public OnRecordActionListener listener;

    public Context context;

    public PopupWindow createPopupWindow(Context context) {
        this.context = context;
        View popContent = LayoutInflater.from(context).inflate(R.layout.show_voice_popwindow_view, null);
        container = popContent.findViewById(R.id.container);
        TextView tvShowVoice = (TextView) AndroidUtil.findChildView(container, R.id.tvRecordVoice);
        tvShowVoice.setText("录视频");
        TextView tvShowKeyBoard = (TextView) AndroidUtil.findChildView(container, R.id.tvVoiceFile);
        tvShowKeyBoard.setText("视频文件");
        TextView tvPopCancel = (TextView) AndroidUtil.findChildView(container, R.id.tvCancel);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel row never reaches this handler because it gets its own dismiss
                // listener below.
                int id = v.getId();
                if (id == R.id.tvRecordVoice) {  // 录视频
                    // A tap before setListener has been called is silently ignored.
                    if (listener != null)
                        listener.onRecordVideo();

                } else if (id == R.id.tvVoiceFile) { // 视频文件
                    if (listener != null)
                        listener.onChooseVideoFile();
                }
            }
        };
        tvShowVoice.setOnClickListener(clickListener);
        tvShowKeyBoard.setOnClickListener(clickListener);

        // The popup covers the whole window.
        final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Cancel only dismisses; the listener gets no callback for it.
        tvPopCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(popContent);
        // A non-null background lets outside touches dismiss the window together with
        // setOutsideTouchable, notably on older Android releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Runs inside creation, before the caller shows the window, so subclasses that override it
        // see an unshown popup.
        onShown();

        return popupWindow;
    }

    public void onShown() {

    }

    public void setListener(OnRecordActionListener listener) {
        this.listener = listener;
    }

    public interface OnRecordActionListener {
        void onRecordVideo();

        void onChooseVideoFile();
    }
}
