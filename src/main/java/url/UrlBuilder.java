/*
 * Turns a map into a query string and reads a url's query back into an ordered map. Only values
 * are URL-encoded when building, while names are written as given. Parsing decodes both names and
 * values. The build, buildParams and buildQuery methods all give the same result as toQueryString,
 * and getParameter gives the same result as getParam.
 */
package url;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Query strings: made from name/value maps (values URL-encoded) and read back out of urls. */
public class UrlBuilder {

    public static String encode(String text) {
        if (text == null) {
            // A null value becomes "", so it is written as "name=".
            return "";
        }
        try {
            // URLEncoder writes a space as '+'.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            // Malformed escapes such as "%zz" leave the text as it was.
            return text;
        }
    }

    /** name1=value1&amp;name2=value2, in the map's order; a null value is left empty. */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Example: {"q": "a b", "n": null} gives "q=a+b&n=".
                sb.append(e.getKey()).append('=').append(encode(e.getValue()));
            }
        }
        return sb.toString();
    }

    public static String build(Map<String, String> params) {
        return toQueryString(params);
    }

    public static String buildParams(Map<String, String> params) {
        return toQueryString(params);
    }

    public static String buildQuery(Map<String, String> params) {
        return toQueryString(params);
    }

    /** The parameters of a url (or of a bare query string), decoded, in their order. */
    public static Map<String, String> parseParams(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        if (url == null) {
            return params;
        }
        int q = url.indexOf('?');
        // With no '?', the whole string is read as the query.
        String query = q >= 0 ? url.substring(q + 1) : url;
        // The fragment is not part of the query.
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            // Skips empty pieces, such as those from "&&" or a trailing '&'.
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                // A name with no '=' is kept with an empty value only after a '?'. "a?x&y=1" gives
                // x="" and y="1", but a bare "x" gives an empty map.
                if (q >= 0) {
                    params.put(decode(pair), "");
                }
            } else {
                // A repeated name keeps its first position with its last value.
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    public static String getParam(String url, String name, String defaultValue) {
        String value = parseParams(url).get(name);
        // A name that is present but empty returns "", not the default.
        return value != null ? value : defaultValue;
    }

    public static String getParameter(String url, String name, String defaultValue) {
        return getParam(url, name, defaultValue);
    }
}
