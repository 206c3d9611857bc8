/*
 * Answers a log callback by opening WebAppViewerActivity on the given URL, passing a
 * WebViewerParams under the extra key webViewerParams.
 */
package app.webviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.analytics.LogListener;

public class WebAppLauncher implements LogListener {
    @Override
    public void onLog(Context ctx, String title, String url) {
        Intent intent = new Intent(ctx, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        // On Android, starting an activity from a non-Activity context requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!Activity.class.isInstance(ctx)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
