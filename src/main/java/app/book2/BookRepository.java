/*
 * Lazily created singleton that moves book records keyed by ssid between a provider-backed store
 * and Book objects. findBook builds a new Book from the store's field map. importBook reads the
 * ssid from the book file itself before inserting. copyBookFields copies stored fields onto a Book
 * the caller already has.
 */
package app.book2;

import android.text.TextUtils;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.reader.pdz.bean.Book;

import app.database2.BookProviderStore;
import app.util4.CommonUtils2;
import app.reader.ui.BookSourceTypes;

import reader.model.ReaderContext;

import java.io.File;
import java.util.Map;

public class BookRepository {

    public BookProviderStore bookDao;
    public static volatile BookRepository INSTANCE;

    public static BookRepository getInstance() {
        if (INSTANCE == null) {
            // Double-checked locking on the volatile INSTANCE means concurrent first callers build
            // only one repository.
            synchronized (BookRepository.class) {
                if (INSTANCE == null)
                    INSTANCE = new BookRepository();
            }
        }
        return INSTANCE;
    }

    public BookRepository() {
        bookDao = new BookProviderStore(AppLifecycleManager.getInstance().getApplication());
    }

    public Book findBook(String ssid) {
        Map<String, Object> data = bookDao.getBookInfo(ssid);
        // An ssid with no stored record returns null, not an empty Book.
        if (data == null) {
            return null;
        }
        Book book = new Book();
        book.setSsId((String) data.get("ssid"));
        book.setTitle((String) data.get("title"));
        book.setAuthor((String) data.get("author"));
        // booktype must be stored as an Integer, or this cast throws ClassCastException.
        book.setBookType((Integer) data.get("booktype"));
        if (TextUtils.isEmpty(book.getBookPath())) {
            book.setBookPath((String) data.get("bookpath"));
        }
        book.setMd5((String) data.get("md5"));
        book.setPageUrl((String) data.get("pageurl"));
        return book;
    }

    public void importBook(ReaderContext bookStorage) {
        Book book = bookStorage.getBook();
        File file = new File(book.getBookPath());
        String ssid = BookSourceTypes.readSsId(file);
        // A file with no readable ssid is skipped without error; otherwise the title becomes the
        // file name, extension included, e.g. "novel.pdz".
        if (!TextUtils.isEmpty(ssid)) {
            book.setSsId(ssid);
            book.setTitle(file.getName());
            bookDao.insertBook(bookStorage);
        }

    }

    public boolean hasBook(String ssId) {
        return bookDao.hasBook(ssId);
    }

    public void copyBookFields(Book book, Book localBook) {
        book.setSsId(localBook.getSsId());
        book.setTitle(localBook.getTitle());
        book.setAuthor(localBook.getAuthor());
        book.setBookType(localBook.getBookType());
        // A path the target book already has is kept; only an empty one is filled from the stored
        // copy.
        if (CommonUtils2.isEmpty(book.getBookPath())) {
            book.setBookPath(localBook.getBookPath());
        }
        book.setMd5(localBook.getMd5());
        book.setPageUrl(localBook.getPageUrl());
    }

    public void saveBook(ReaderContext book) {
        bookDao.updateBook(book);
    }
}
