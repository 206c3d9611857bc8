/*
 * Launches the web viewer activity. A Builder collects the context, title and URL, createIntent
 * packs them into a WebViewerParams extra, and start or startForResult launches it from the
 * builder's context, an Activity or a Fragment.
 */
package webviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import java.net.URL;

public class WebAppViewer {

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        public Context context;
        public String title;
        public String url;

        public Builder(Context context) {
            this.context = context;
        }

        public Intent createIntent() {
            // Title and URL go in as set, so either may be null if its setter was never called.
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(1);
            params.setToolbarType(2);
            params.setTitle(title);
            params.setUrl(url);
            intent.putExtra("webViewerParams", params);
            return intent;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setUrl(URL url) {
            // A null URL throws NullPointerException here.
            this.url = url.toString();
            return this;
        }

        public void start() {
            Intent intent = createIntent();
            // Starting an activity from a non-Activity context, such as the application, needs a
            // new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        public void startForResult(Activity activity, int requestCode) {
            Intent intent = createIntent();
            // The builder's own context is not used to launch here; the caller's activity receives
            // the result.
            activity.startActivityForResult(intent, requestCode);
        }

        public void startForResult(Fragment fragment, int requestCode) {
            Intent intent = createIntent();
            fragment.startActivityForResult(intent, requestCode);
        }

        public Builder setTitle(@StringRes int titleId) {
            // The string is resolved right away from the builder's context.
            title = context.getString(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
