/*
 * Recognizes WebView requests for slide images on the image handler path, turns their query into a
 * PptPage, and passes matching requests to PptResourceLoader, which answers from the disk cache or
 * downloads. A page is identified by its Rid parameter, and the presentation by a hash of the URL
 * without the z, usid and Rid parameters. String variants parse to a Uri first, and Uri variants
 * convert to java.net.URL; a step that fails yields false or null.
 */
package ppt.cache;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.elnoren.webview.ppt.PptPage;

import app.sso.QueryParser;

import app.util4.HashUtil;
import app.util4.ResultCallable;
import app.util4.SafeRunner;

import java.net.URL;
import java.util.Map;
import java.util.Objects;

public class PptImageHandler {

    public static final String HANDLER_PATH = "/p/imagehandler.ashx";
    public static final String KEY_Z = "z";
    public static final String KEY_USID = "usid";
    public static final String KEY_RID = "Rid";

    /**
     * True only when the path equals HANDLER_PATH exactly and all three keys are present; the host
     * is not checked.
     */
    public static boolean isImageHandlerUri(final Uri uri) {
        URL url = toUrl(uri);
        return url != null && Objects.equals(url.getPath(), HANDLER_PATH)
                && parsePptPage(url) != null;
    }

    public static boolean isImageHandlerUrl(String url) {
        Uri uri = null;
        try {
            if (url != null) {
                uri = Uri.parse(url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isImageHandlerUri(uri);
    }

    public static PptPage parsePptPage(final URL url) {
        return SafeRunner.runOrDefault(null, new ResultCallable<PptPage>() {
            @Override
            public PptPage run() throws Throwable {
                PptPage page = null;
                Map<String, String> query = QueryParser.getQueryParams(url);
                if (query.containsKey(KEY_Z) && query.containsKey(KEY_USID)
                        && query.containsKey(KEY_RID)) {
                    page = new PptPage();
                    page.setId(query.get(KEY_RID));
                    // Removing the per-request keys makes requests for any page of the same deck,
                    // under any session, hash to one pptId.
                    query.remove(KEY_Z);
                    query.remove(KEY_USID);
                    query.remove(KEY_RID);

                    StringBuilder sb = new StringBuilder();
                    sb.append(url.getProtocol()).append(":").append(url.getHost())
                            .append(url.getPort() == url.getDefaultPort() ? "" : ":" + url.getPort())
                            .append(url.getPath()).append("?");
                    for (Map.Entry<String, String> entry : query.entrySet()) {
                        sb.append(entry.getKey()).append("=")
                                .append(entry.getValue() == null ? "" : entry.getValue());
                    }
                    page.setPptId(HashUtil.hash(sb.toString()));
                }

                return page;
            }
        });
    }

    public static WebResourceResponse loadImageResponse(Context context, Uri uri) {
        if (context == null) {
            return null;
        }
        URL url = toUrl(uri);
        if (url == null) {
            return null;
        }
        // Only the query keys decide here; unlike isImageHandlerUri, the path is not compared. The
        // application context is passed so the shared loader keeps no reference to an Activity.
        PptPage page = parsePptPage(url);
        if (page != null) {
            return PptResourceLoader.getInstance().loadResponse(context.getApplicationContext()
                    , page, url.toString());
        }
        return null;
    }

    public static WebResourceResponse loadImageResponseFromUrl(Context context, String url) {
        Uri uri = null;
        try {
            if (url != null) {
                uri = Uri.parse(url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return loadImageResponse(context, uri);
    }

    public static URL toUrl(Uri uri) {
        URL url = null;
        if (uri == null) {
            return null;
        }
        try {
            // Fails for schemes that java.net.URL has no handler for, such as a custom app scheme,
            // which gives null.
            url = new URL(uri.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return url;
    }
}
