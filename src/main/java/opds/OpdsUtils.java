/*
 * Fetches OPDS documents over HTTP, resolves URLs against OpdsFeed.basePath, encodes query values
 * and classifies Link objects by MIME type, rel and href. OpdsFeedParser relies on the classifiers
 * to choose each entry's navigation, cover and download links, and on the URL helpers to make
 * relative hrefs absolute.
 */
package opds;

import com.gartetor.bookstore.util.Link;
import com.gartetor.util.HttpUtil2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentationHttpClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Utility methods for OPDS
 */
@NBSInstrumented
public class OpdsUtils {

    /**
     * Returns the response body stream whatever the HTTP status, or null when url is null or the
     * request throws; the caller must close the stream. Connect and read timeouts are both 10
     * seconds.
     */
    public static InputStream openStream(String url) {
        InputStream is = null;

        if (url != null) {
            try {
                BasicHttpParams httpParams = new BasicHttpParams();
                int connectionTimeout = 10 * 1000;
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        connectionTimeout);
                HttpConnectionParams.setSoTimeout(httpParams, connectionTimeout);
                HttpProtocolParams.setUserAgent(httpParams, HttpUtil2.USER_AGENT);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResp = NBSInstrumentationHttpClient.execute(httpClient, httpGet);
                HttpEntity httpEntity = httpResp.getEntity();
                is = httpEntity.getContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return is;
    }

    public static String getHostUrl() {
        String scheme = OpdsFeed.basePath.startsWith("https://") ? "https://" : "http://";
        String url = OpdsFeed.basePath.replace(scheme, "");

        int index = url.indexOf("/");
        if (index != -1) {
            url = url.substring(0, index);
        }
        url = scheme + url;

        return url;
    }

    /**
     * Encodes the values of the query parameters of a url
     *
     * @param url Url whose query is encoded
     * @return Encoded url, or the given url if encoding fails
     */
    public static String encodeQuery(String url) {
        // Without a '?' the index becomes 0, so the base is empty and the whole url is treated as
        // the query.
        int base_url_index = url.indexOf('?') + 1;
        String base_url = url.substring(0, base_url_index);
        String query_str = url.substring(base_url_index);
        String[] query = query_str.split("&");
        try {
            String request_url = "";
            for (int i = 0; i < query.length; i++) {
                String item = query[i];
                if (item.indexOf('=') > 0) {
                    int equ_index = item.indexOf('=');
                    String key = item.substring(0, equ_index);
                    String value = item.substring(equ_index + 1);
                    // a value containing a colon keeps everything up to the first colon unencoded
                    if (value.indexOf(':') > 0) {
                        // For 'q=isbn:12 3' the colon is at index 4, so 'isbn:' stays and '12 3'
                        // encodes to '12+3'.
                        int colon_index = value.indexOf(':') + 1;
                        value = value.substring(0, colon_index)
                                + URLEncoder.encode(value.substring(colon_index), "UTF-8");
                        item = key + "=" + value;
                    } else {
                        item = key + "=" + URLEncoder.encode(value, "UTF-8");
                    }
                    query[i] = item;
                }
                request_url += query[i] + "&";
            }
            // The '&' appended after the last item is removed before joining with the base.
            request_url = base_url
                    + (request_url.endsWith("&") ? request_url.substring(0,
                    request_url.lastIndexOf("&")) : request_url);
            return request_url;
        } catch (Exception e) {
            // do nothing
        }
        return url;
    }

    public static String getBaseDirUrl() {
        String url = OpdsFeed.basePath;
        int slashPosition = url.lastIndexOf("/");
        return url.substring(0, slashPosition);
    }

    public static boolean isAtomLink(Link link) {
        String linktype = link.getLinktype();
        String linkrel = link.getLinkrel();
        String linkhref = link.getLinkhref();
        // The rel test excludes 'related' links, which isEntryLink accepts.
        return linktype.contains("application/atom+xml")
                && linkhref.startsWith("http")
                && !linkrel.contains("relate");
    }

    public static boolean isEntryLink(Link link) {

        String linktype = link.getLinktype();
        String linkrel = link.getLinkrel();
        String linkhref = link.getLinkhref();
        String title = link.getTitle();
        // A link the parser built without a title carries a single space, which passes the
        // non-empty title check.
        return linktype.contains("application/atom+xml") && linkhref.startsWith("http")
                && (linkrel.contains("alternate") || linkrel.contains("related"))
                && !title.contains("Full entry") && !title.equals("");
    }

    public static boolean isEpubLink(Link link) {
        // The type must match exactly after trimming, so a type with parameters such as a charset
        // does not count; the mobi, txt and pdf tests work the same way.
        return link.linktype.trim().equals("application/epub+zip");
    }

    public static boolean isImageLink(Link link) {
        String linktype = link.getLinktype();
        String linkrel = link.getLinkrel();
        String linkhref = link.getLinkhref();
        // Matches by href extension, which is case-sensitive, or by an image/png type whatever the
        // href.
        return (linkhref.startsWith("http") && (linkhref.endsWith(".jpg")
                || linkhref.endsWith(".png") || linkhref.endsWith(".jpeg")))
                || linktype.contains("image/png");
    }

    public static boolean isMobiLink(Link link) {
        return link.linktype.trim().equals("application/x-mobipocket-ebook");
    }

    public static boolean isTxtLink(Link link) {
        return link.linktype.trim().equals("application/txt");
    }

    public static boolean isPdfLink(Link link) {
        return link.linktype.trim().equals("application/pdf");
    }

    public static boolean isSignupLink(Link link) {
        String href = link.getLinkhref();
        // A null href is not a signup link.
        if (href != null && href.endsWith("signup")) {
            return true;
        } else {
            return false;
        }
    }
}
