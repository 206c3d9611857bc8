package protocol;

/**
 * The prefixes the bookshelf's book entries put before a book's address: an epub link (epuburl) and a
 * download link (downurl). Stripped, what remains is the book's protocol address (with its
 * "coverurl=" part), which the shelf and the cover loader use.
 */
public class BookUrlPrefixes {

    public static final String EPUB_PREFIX = "epub:";
    public static final String DOWNLOAD_PREFIX = "download:";
}
