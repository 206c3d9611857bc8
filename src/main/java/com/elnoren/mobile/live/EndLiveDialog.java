/*
 * Presents a full-screen popup of options for ending a live session and, once an option is chosen,
 * sends the close request on a background thread, posts a LiveEvent on the default EventBus and
 * runs the caller's callback. showOptions delegates to showOptionsWithDismiss with no dismiss
 * listener. Each option button runs finishLive with its own flag and then dismisses the popup.
 * When the live params report source "39", the second option row is hidden and the third button
 * gets different text.
 */
package com.elnoren.mobile.live;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.gartetor.util.HttpUtil2;

import org.greenrobot.eventbus.EventBus;

import app.chat.event.LiveEvent;

public class EndLiveDialog {

    public Context context;
    public LiveParams liveParams;

    public EndLiveDialog(Context context, LiveParams liveParams) {
        this.context = context;
        this.liveParams = liveParams;
    }

    /**
     * False when liveParams is null; comparing from the literal side also gives false for a null
     * source.
     */
    public boolean isSource39() {
        return liveParams != null && "39".equals(liveParams.getSource());
    }

    public void showOptions(View v, final EndLiveCallback callback) {
        showOptionsWithDismiss(v, callback, null);
    }

    public void showOptionsWithDismiss(View v, final EndLiveCallback callback, PopupWindow.OnDismissListener dismissListener) {
        final View view = LayoutInflater.from(context).inflate(R.layout.pw_end_live_options, null);
        // The true flag makes the popup focusable; filling the screen lets viewContainer catch
        // taps outside the option box and dismiss.
        final PopupWindow popupWindow = new PopupWindow(view, MATCH_PARENT, MATCH_PARENT, true);//焦点
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);

        //设置动画
        popupWindow.setAnimationStyle(com.gartetor.R.style.popup_window);
        //设置外部点击事件
        view.findViewById(R.id.viewContainer).setOnClickListener(v1 -> popupWindow.dismiss());

        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        ((Button) view.findViewById(R.id.btn_option2)).setOnClickListener(v12 -> {
            // Flag 1 for the second option and flag 0 for the third become the last argument of
            // the close URL.
            finishLive(1, callback);
            popupWindow.dismiss();
        });
        if (isSource39()) {
            view.findViewById(R.id.option2).setVisibility(View.GONE);
        }
        Button btnNext = (Button) view.findViewById(R.id.btn_option3);
        btnNext.setOnClickListener(v2 -> {
            finishLive(0, callback);
            popupWindow.dismiss();
        });
        if (isSource39()) {
            btnNext.setText(R.string.live_stop_not_review2);
        }
        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(v3 -> popupWindow.dismiss());
    }

    /**
     * 结束直播
     * finishLive 为 -1 时不发送结束请求
     */
    public void finishLive(final int finishLive, EndLiveCallback callback) {
        // With -1 no request is sent, but the event and the callback below still fire.
        if (finishLive != -1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The URL is built from the stream name, vdoid, a fixed 4 and the flag.
                        StringBuffer jsCloseLiveUrl = new StringBuffer(ApiUrls.getCloseLiveUrl(liveParams.getStreamName(), liveParams.getVdoid(), 4, finishLive));
                        String result = HttpUtil2.get(jsCloseLiveUrl.toString());
                        LogFacade.createWriter().d("live_tag", "Live Response End Live : result = " + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // Posted right after the thread starts, so subscribers and the callback run before the
        // server has answered.
        EventBus.getDefault().post(new LiveEvent(1));

        if (callback != null) {
            callback.onComplete();
        }
    }

    public interface EndLiveCallback {

        void onComplete();
    }
}
