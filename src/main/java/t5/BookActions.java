package t5;

/** Local broadcasts about books; the intent's "id" extra names the book. */
public class BookActions {

    /** A book's cover file has finished downloading. */
    public static final String ACTION_COVER_READY = "com.elnoren.bookshelf.action.COVER_READY";
}
