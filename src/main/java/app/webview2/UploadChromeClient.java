/*
 * Holds the upload and page state shared with MediaWebChromeClient: the pending single-Uri upload
 * callback, the path of the last camera output, a page title set by the caller and an upload type
 * that picks the chooser. Every field is public and is set through plain setters, with no checks.
 */
package app.webview2;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.gartetor.ui.WebClientCallback;
import com.gartetor.ui.WebClientCustomCallback;

public class UploadChromeClient extends WebChromeClient {
    /**
     * Non-null while an upload is pending; MediaWebChromeClient ignores new chooser requests until
     * it is cleared.
     */
    public ValueCallback<Uri> uploadCallback;
    /**
     * Absolute path of the photo file the camera was last told to write.
     */
    public String imagePath;
    public String pageTitle;
    public String uploadType;
    public WebClientCallback webClientCallback;
    public WebClientCustomCallback webClientCustomCallback;
    /**
     * webContentController 的目的是处理 onShowCustomView 和 onHideCustomView 时，视图样式的改变
     */
    public WebContentView webContentController;

    public String getImagePath() {
        return imagePath;
    }

    public ValueCallback<Uri> getUploadCallback() {
        return uploadCallback;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public void setUploadCallback(ValueCallback<Uri> uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    public void setWebClientCallback(WebClientCallback webClientCallback) {
        this.webClientCallback = webClientCallback;
    }

    public void setWebClientCustomCallback(WebClientCustomCallback webClientCustomCallback) {
        this.webClientCustomCallback = webClientCustomCallback;
    }

    public void setWebContentController(WebContentView webContentController) {
        this.webContentController = webContentController;
    }
}
