/*
 * Handles the buttons of the long-press popup for one image position: btn_up saves the image
 * through saveImage and btn_down opens it through showImageOptions. Whatever the clicked id, the
 * popup is dismissed afterwards if the activity holds one.
 */
package com.elnoren.reminder.activity;

import android.view.View;

import com.elnoren.reminder.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class PopupActionClickListener implements View.OnClickListener {

    private final ImgDetailGalleryActivity activity;

    private final int position;

    public PopupActionClickListener(ImgDetailGalleryActivity activity,int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btn_up) {//保存图片
            activity.saveImage(position);
        } else if (id == R.id.btn_down) {//打开图片
            activity.showImageOptions(position);
        }
        // 关闭弹窗
        if(activity.getPopupWindow() != null) {
            activity.getPopupWindow().dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

}
