package com.elnoren.fanya;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.fanya.aphone.view.PPTActiveFloatWindow;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The floating button of a class's PPT activity: when its page closes with the activity enabled, the
 * button floats over the app and opens the activity's page again when tapped. One button at a time;
 * a new page's config removes it, and so does signing out.
 */
public class PPTActiveController {

    public static final PPTActiveController instance = new PPTActiveController();

    public PPTActiveFloatWindow floatWindow;
    public String url;

    public static PPTActiveController getInstance() {
        return instance;
    }

    /**
     * Shows the button for the page's url while enabled is 1; otherwise removes it.
     */
    public void updateState(Activity activity, String url, int enabled) {
        dismiss();
        if (enabled != 1) {
            return;
        }
        this.url = url;
        final android.content.Context appContext = activity.getApplicationContext();
        floatWindow = new PPTActiveFloatWindow(appContext);
        floatWindow.setOnClickListener(new PPTActiveFloatWindow.OnFloatClickListener() {
            @Override
            public void onClick() {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(PPTActiveController.this.url);
                params.setUseClientTool(1);
                Intent intent = new Intent(appContext, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        });
        floatWindow.setup(true);
    }

    public void dismiss() {
        if (floatWindow != null) {
            floatWindow.dismiss();
            floatWindow = null;
        }
    }

    public void release() {
        dismiss();
        url = null;
    }
}
