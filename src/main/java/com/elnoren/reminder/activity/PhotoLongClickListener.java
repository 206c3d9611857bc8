/*
 * Handles a long press on one gallery page by building a new ImageLongClickPopup wired to a
 * PopupActionClickListener for the same position, storing it on the activity and showing it at the
 * bottom of the screen.
 */
package com.elnoren.reminder.activity;

import android.view.Gravity;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.elnoren.reminder.view.ImageLongClickPopup;

@NBSInstrumented
public class PhotoLongClickListener implements View.OnLongClickListener {

    private final ImgDetailGalleryActivity activity;
    private final int position;

    public PhotoLongClickListener(ImgDetailGalleryActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        NBSActionInstrumentation.onLongClickEventEnter(v, this);
        // Stored before showing so the action listener can find and dismiss it.
        activity.setPopupWindow(new ImageLongClickPopup(activity,new PopupActionClickListener(activity,position), "", ""));
        activity.getPopupWindow().showAtLocation(v, Gravity.BOTTOM, 0, 0);
        NBSActionInstrumentation.onLongClickEventExit();
        // Returns false, so the long press is not reported as consumed.
        return false;
    }

}
