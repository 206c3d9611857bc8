/*
 * Opens a URL in WebAppViewerActivity by packing it, with client tool use set to 0, into
 * WebViewerParams passed as an intent extra.
 */
package webviewer2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

public class WebViewerLauncher {
    /**
     * Any instantiation throws; the class is used only through its static openUrl.
     */
    public WebViewerLauncher() {
        throw new UnsupportedOperationException();
    }

    public static void openUrl(Context context, String url) {

        WebViewerParams mParams = new WebViewerParams();
        mParams.setUseClientTool(0);
        mParams.setUrl(url);

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", mParams);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity, such as an application or service context.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }

}
