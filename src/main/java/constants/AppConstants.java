package constants;

/**
 * Addresses of the built-in OPDS libraries, by library number: the catalogue and the search
 * pattern (its %s receives the URL-encoded keyword).
 */
public class AppConstants {
    public static final String OPDS_URL_FORMAT = "http://opds.bookhub.example/library/%s/catalog.xml";
    public static final String LIBRARY_PATH_FORMAT = "http://opds.bookhub.example/library/%s/search";
    public static final String LIBRARY_PATH_SUFFIX = "?q=%s";
}
