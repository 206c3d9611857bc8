package app.web;

/** Web page addresses as the viewer loads them. */
public class WebUrlUtil {

    /**
     * An address built from a bare domain (a unit's mirror domain may come without a scheme) gets
     * "https://" in front; an address with a scheme, or an empty one, is returned as it is.
     */
    public static String wrapUrl(String url) {
        if (url == null || url.isEmpty() || url.contains("://")) {
            return url;
        }
        return "https://" + url;
    }
}
