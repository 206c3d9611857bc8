/*
 * Splits a URL query string into an ordered map of parameter names to URL-decoded values, running
 * the parse through SafeRunner with an empty map as the default. getQueryParams applies the same
 * parse to a URL's query part.
 */
package app.sso;

import app.util4.CommonUtils2;
import app.util4.ResultCallable;
import app.util4.SafeRunner;

import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class QueryParser {
    public static Map<String, String> parseQuery(final String query) {
        return
                SafeRunner.runOrDefault(new LinkedHashMap<String, String>(), new ResultCallable<LinkedHashMap<String, String>>() {
                    @Override
                    public LinkedHashMap<String, String> run() throws Throwable {
                        LinkedHashMap<String, String> params = new LinkedHashMap<>();
                        if (!CommonUtils2.isNotBlank(query))
                            return params;
                        // For "a=1&b=%20x&c" the result is {a: "1", b: " x", c: null}; keys are
                        // trimmed but not decoded, and a repeated key keeps its first position
                        // with the last value.
                        String[] pairs = query.split("&");
                        if (pairs != null) {
                            for (String each : pairs) {
                                String key;
                                String value = null;
                                int index = each.indexOf("=");
                                // Only an '=' after at least one character splits the pair, so
                                // "=x" becomes key "=x" with a null value, and "a=" gives key "a"
                                // with a null value.
                                if (index > 0) {
                                    key = each.substring(0, index);
                                } else {
                                    key = each;
                                }
                                key = key.trim();
                                if (index > 0 && each.length() > index + 1) {
                                    try {
                                        value = URLDecoder.decode(each.substring(index + 1), "UTF-8");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (CommonUtils2.isNotBlank(key)) {
                                    params.put(key, value);
                                }
                            }
                        }
                        return params;
                    }
                });
    }

    public static Map<String, String> getQueryParams(final URL url) {
        Map<String, String> query = null;
        if (url != null) {
            query = parseQuery(url.getQuery());
        }
        // A null URL or a null parse result yields a new empty map, so callers never receive null.
        return query != null ? query : new LinkedHashMap<String, String>();
    }
}
