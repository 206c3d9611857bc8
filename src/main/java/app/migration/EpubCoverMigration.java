/*
 * Re-reads EPUB metadata for completed books whose source is 14, fills in a missing cover, author
 * and publisher, then records version 3. migrate resolves each qualifying book's file in the book
 * directory and detects the format from its extension. updateEpubMetadata reads the EpubInfo and
 * writes Cover.jpg into the book folder when none exists. It then copies creator and publisher
 * into the database row wherever those fields are null. Errors for one book are printed and the
 * loop goes on.
 */
package app.migration;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.elnoren.android.log.LogFacade;
import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.bookshelf.ShelfRepository;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.reader.epub.EpubInfoReader;
import com.elnoren.reader.epub.nativeapi.EpubInfo;
import com.elnoren.router.reader.bean.BookFormat;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.book.BookUtils;
import app.file.FileExtensionUtils;
import app.bitmap.BitmapUtils;
import data.migration.Migration;
import data.migration.MigrationTask;

import java.io.File;
import java.util.List;

@NBSInstrumented
public class EpubCoverMigration extends Migration {
    public static final int VERSION = 3;

    public BookDao bookDao;
    public ShelfRepository bookShelf;

    public EpubCoverMigration(@NonNull Context context) {
        super(context, VERSION);
        bookDao = new SqliteBookDao(context);
        bookShelf = new ShelfRepository(context);
    }

    @Override
    public void migrate(@NonNull MigrationTask helper) {
        List<Book> bookList = bookShelf.getUnclassifiedBooks();
        for (Book book : bookList) {
            try {
                // Only books whose source equals 14 and whose completed flag equals 1 are
                // examined.
                if (book.getBook_source() == 14 && book.getCompleted() == 1) {
                    File bookFile = BookUtils.resolveBookFile(BookDirectories.getBookDirectory(getContext()).getDirectory(), book);
                    BookFormat format = null;
                    // A missing or unresolved file leaves the format null, so the book is skipped.
                    if (bookFile != null && bookFile.exists()) {
                        format = BookFormat.get(FileExtensionUtils.getExtension(bookFile));
                    }
                    if (format != null && format.isEpub()) {
                        updateEpubMetadata(getContext(), book, bookFile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 保存版本
        helper.saveVersion(getContext(), VERSION);
    }

    public final boolean updateEpubMetadata(Context context, Book book, File bookFile) {
        EpubInfo epubInfo = EpubInfoReader.read(context, bookFile, book.getSsid());
        if (epubInfo != null) {
            // False comes back when the EPUB has neither a title nor cover bytes; either one alone
            // is enough to go on.
            if (epubInfo.title == null && (epubInfo.coverData == null || epubInfo.coverData.length == 0)) {
                return false;
            }
            LogFacade.createWriter()
                    .defaultLogger()
                    .log("epubInfo: \n" + epubInfo.toString());
            // 保存封面
            try {
                File targetFile = new File(BookUtils.getBookFolder(context, book), "Cover.jpg");
                boolean exists = targetFile.exists();
                // An existing cover is kept; a new one is written only if the cover bytes decode
                // into a bitmap.
                if (!exists) {
                    Bitmap coverImage = null;
                    if (epubInfo.coverData != null && epubInfo.coverData.length != 0) {
                        coverImage = NBSBitmapFactoryInstrumentation.decodeByteArray(epubInfo.coverData,
                                0, epubInfo.coverData.length);
                    }
                    if (coverImage != null) {
                        BitmapUtils.saveBitmap(BookUtils.getBookFolder(context, book), "Cover.jpg", coverImage);
                        // The bitmap is recycled right after saving to free its pixel memory.
                        coverImage.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 更新数据库
            boolean shouldUpdateDb = false;
            // The stored row is fetched by ssid, and only null fields are filled, so existing
            // author and publisher values are kept; the in-memory book gets the same values.
            Book dbBook = bookDao.getBook(book.getSsid());
            if (dbBook != null) {
                if (dbBook.getAuthor() == null) {
                    dbBook.setAuthor(epubInfo.creator);
                    book.setAuthor(epubInfo.creator);
                    shouldUpdateDb = true;
                }
                if (dbBook.getPublisher() == null) {
                    dbBook.setPublisher(epubInfo.publisher);
                    book.setPublisher(epubInfo.publisher);
                    shouldUpdateDb = true;
                }
                if (shouldUpdateDb) {
                    bookDao.update(dbBook);
                }
            }
            // True whenever metadata was read with a title or cover, whether or not a cover was
            // saved or the database changed.
            return true;
        }
        // A null EpubInfo, when the file could not be read, returns false.
        return false;
    }
}
