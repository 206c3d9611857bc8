/*
 * Replaces the web toolbar's left button with a network image supplied by the page, or restores
 * the original, for CLIENT_CUSTOM_LEFTBTN. The two WebActionView fields come from the toolbar
 * inside the root view, either in the four-argument constructor or in setRootView. The
 * two-argument constructor leaves them unset, so setRootView has to run before execute. Every call
 * whose JSON parses also switches the host into full screen.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

import app.util4.CommonUtils2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.ui.toolbar.WebActionView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ImageLoader2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义左按钮：隐藏原左按钮，显示网络图片图标，点击图标时回调网页.
 */
@Protocol(name = "CLIENT_CUSTOM_LEFTBTN")
public class CustomLeftButtonProtocol extends BaseJsExecutor {
    /**
     * The toolbar's original left button. It is hidden whenever the custom one is shown, and also
     * when show is 1 but no Android icon is given.
     */
    public WebActionView leftWebAction;
    /**
     * Second left slot, which holds the custom image and its click handler.
     */
    public WebActionView leftWebAction2;
    /**
     * Used for full screen only when no webAppListener is available; it stays null when the
     * two-argument constructor is used.
     */
    public WebAppViewerFragment webAppFragment;

    public CustomLeftButtonProtocol(Activity activity, View rootView, WebClient webClient, WebAppViewerFragment webAppFragment) {
        super(activity, webClient);
        WebToolbar webToolbar = (WebToolbar) rootView.findViewById(com.gartetor.R.id.web_view_fragment_toolbar);
        leftWebAction = webToolbar.getLeftWebAction();
        leftWebAction2 = webToolbar.getLeftWebAction2();
        this.webAppFragment = webAppFragment;
    }

    @Override
    public void execute(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            // A missing show reads as 0, which restores the original button.
            int show = jsonObject.optInt("show");
            if(show == 1){
                JSONObject iconObj = jsonObject.optJSONObject("icon");
                if(iconObj != null && iconObj.optJSONObject("android") != null){
                    JSONObject androidObj = iconObj.optJSONObject("android");
                    String icon = androidObj.optString("icon");
                    String iconHd = androidObj.optString("iconHd");
                    //如果icon或iconHd其中一个为空，则使用另外一个
                    if(CommonUtils2.isBlank(iconHd)){
                        iconHd = icon;
                    }
                    if (CommonUtils2.isBlank(icon)) {
                        icon = iconHd;
                    }
                    //获取分辨率.
                    DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                    // Density above 2 picks the HD image: density 3.0 loads iconHd, while exactly
                    // 2.0 still loads icon.
                    if(dm.density > 2){
                        //加载高清图标
                        ImageLoader2.loadImage(activity, iconHd, leftWebAction2.getNetImageView(), 0);
                    }else{
                        ImageLoader2.loadImage(activity, icon, leftWebAction2.getNetImageView(), 0);
                    }
                    // option is read from the top level of the argument, not from the icon object.
                    // If it is absent, a click passes an empty string to executeOption.
                    final String option = jsonObject.optString("option");
                    leftWebAction2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webClient.executeOption(option);
                        }
                    });
                    leftWebAction2.getNetImageView().setVisibility(View.VISIBLE);
                    leftWebAction2.getNetImageView().setContentDescription(activity.getResources().getString(R.string.accessibility_back_content_description));
                    leftWebAction2.setVisibility(View.VISIBLE);
                    leftWebAction.setVisibility(View.GONE);
                }else{
                    //隐藏图标
                    leftWebAction2.setVisibility(View.GONE);
                    leftWebAction.setVisibility(View.GONE);
                }
            }else{
                //显示原图标
                leftWebAction2.setVisibility(View.GONE);
                leftWebAction.setVisibility(View.VISIBLE);
            }

            //跳转全屏.
            if (webAppListener != null) {
                // Full screen is requested after all three branches. webAppListener takes
                // priority, and webAppFragment is used only when the listener is null. A JSON
                // parse failure skips this step.
                webAppListener.setFullScreen(true);
            } else if (webAppFragment != null) {
                webAppFragment.setFullScreen(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        // Re-reads both button views from the new root, so later calls change the toolbar that is
        // currently shown.
        WebToolbar webToolbar = (WebToolbar) rootView.findViewById(com.gartetor.R.id.web_view_fragment_toolbar);
        leftWebAction = webToolbar.getLeftWebAction();
        leftWebAction2 = webToolbar.getLeftWebAction2();
    }

    public CustomLeftButtonProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

}
