/*
 * Handles one call from a web page. It parses the value as JSON, takes its url and title, and
 * opens the url in the web app viewer under that title. A value whose url is missing or empty does
 * nothing.
 */
package aichat;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * Opens the AI chat app the page names ({"url": ..., "title": ...}) in the web app viewer.
 */
@Protocol(name = "CLIENT_AICHAT_APP")
public class AiChatAppExecutor extends BaseJsExecutor {

    public AiChatAppExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        try {
            JSONObject json = new JSONObject(value);
            String url = json.optString("url");
            if (!TextUtils.isEmpty(url)) {
                WebAppLauncher.launchWithTitle(activity, json.optString("title"), url);
            }
        } catch (Exception e) {
            // Malformed JSON is caught here and only printed, so the call ends without opening
            // anything.
            e.printStackTrace();
        }
    }
}
