/*
 * Base class that forwards popup commands to an ActionPopupWindow held in mQAWindow. All
 * forwarding methods except showLeftAnimation do nothing while that window is null.
 */
package com.elnoren.reader;

public class QuickActionBase {

    /**
     * Never assigned in this class, so it is null until something else sets it.
     */
    protected ActionPopupWindow mQAWindow;

    public void dismiss() {
        if (null != mQAWindow) {
            mQAWindow.dismiss();
        }
    }

    public void setAnimStyle(int style) {
        if (null != mQAWindow) {
            mQAWindow.setAnimStyleIndex(style);
        }
    }

    public void setMode(int md) {
        if (null != mQAWindow) {
            mQAWindow.setMode(md);
        }
    }

    public void setOffsetY(int oy) {
        if (null != mQAWindow) {
            mQAWindow.setOffsetY(oy);
        }
    }

    public void show() {
        if (null != mQAWindow) {
            mQAWindow.showPopup();
        }
    }

    /**
     * 设置动画从左侧渐渐进入
     */
    public void showLeftAnimation() {
        if (null != mQAWindow) {
            // An animation resource id is passed as the style index before the popup is shown.
            mQAWindow.setAnimStyleIndex(com.gartetor.R.anim.slide_in_left);
        }
        mQAWindow.showPopup();
    }

}
