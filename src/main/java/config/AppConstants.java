package config;

/**
 * Addresses of the bookstore's hot-book lists: the groups, and the detail of a group.
 */
public class AppConstants {
    public static final String HOT_BOOKS_URL = "https://book.service.example/bookstore/hotBooks";
    public static final String HOT_BOOK_DETAIL_URL = "https://book.service.example/bookstore/hotBookDetail";
}
