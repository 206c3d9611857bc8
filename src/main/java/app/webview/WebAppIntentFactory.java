/*
 * Builds the Intent that launches the web viewer activity, with the title and URL packed into a
 * parameter object under the "webViewerParams" extra.
 */
package app.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

public class WebAppIntentFactory {

    public static Intent buildWebViewIntent(Context context, String title, String url) {
        Uri parseUri = null;
        try {
            parseUri = Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (parseUri != null && parseUri.getScheme() == null) {
            url = "http://" + url;
        }

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        return intent;
    }
}
