/*
 * Moves books and user data from the app's external files directory into the book directory given
 * by BookDirectories, then records version 2. migrateUsersDir copies each entry of the external
 * Users folder that the target lacks. migrateBookFiles copies each unclassified book's file into
 * the target root and updates its stored path, then copies its ssid-named folder. Each copy is
 * wrapped on its own, so an error is printed and the loop moves on.
 */
package app.migration;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.bookshelf.ShelfRepository;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;

import app.file.AppDirectories;
import app.file.FileUtils2;
import app.util4.CommonUtils2;
import data.migration.Migration;
import data.migration.MigrationTask;

import java.io.File;
import java.util.List;

public class BookPathMigrationV2 extends Migration {
    public static final int VERSION = 2;

    public BookDao bookDao;
    public ShelfRepository bookShelf;

    public BookPathMigrationV2(@NonNull Context context) {
        super(context, VERSION);
        bookDao = new SqliteBookDao(context);
        bookShelf = new ShelfRepository(context);
    }

    @Override
    public void migrate(@NonNull MigrationTask helper) {
        /* 迁移目标目录 */
        migrateUsersDir();
        // User folders are copied first, then books; the version is saved only after both finish.
        migrateBookFiles();
        // 保存版本
        helper.saveVersion(getContext(), VERSION);
    }

    public final void migrateBookFiles() {
        // Book folders named by ssid are looked up directly under the app's external files
        // directory.
        File sourceRootDir = AppDirectories.getExternalFilesDirectory(getContext()).getDirectory();
        File targetRootDir = BookDirectories.getBookDirectory(getContext()).getDirectory();
        List<Book> bookList = bookShelf.getUnclassifiedBooks();
        for (Book book : bookList) {
            String bookPath = book.getBookPath();
            if (!CommonUtils2.isBlank(bookPath)) {
                // Books already under the target root are skipped, and so is their folder copy.
                if (bookPath.startsWith(targetRootDir.getAbsolutePath())) continue;
                // 更新书籍表记录
                try {
                    File sourceFile = new File(bookPath);
                    File destFile = new File(targetRootDir.getAbsolutePath(), sourceFile.getName());
                    // If this copy throws, the row keeps its old path and the next book is
                    // processed.
                    FileUtils2.copyFileOrDirectory(sourceFile, destFile);
                    book.setBookPath(destFile.getAbsolutePath());
                    bookDao.update(book);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 迁移 Book 文件夹
            try {
                File sourceFile = new File(sourceRootDir, book.getSsid());
                File destFile = new File(targetRootDir, book.getSsid());
                // The target is never overwritten: the copy runs only when the source exists and
                // the destination does not.
                if (sourceFile.exists() && !destFile.exists()) {
                    FileUtils2.copyFileOrDirectory(sourceFile, destFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void migrateUsersDir() {
        // getExternalFilesDir may return null when external storage is unavailable, which the
        // check before listFiles handles.
        File sourceDir = getContext().getExternalFilesDir("Users");
        /* 迁移用户目录 */
        File targetDir = BookDirectories.getSubDirectory(getContext(), "Users").getDirectory();
        File[] subFiles = sourceDir != null ? sourceDir.listFiles() : null;
        // A missing or empty Users folder means there is nothing to move.
        if (subFiles != null && subFiles.length != 0) {
            for (File subFile : subFiles) {
                File targetFile = new File(targetDir, subFile.getName());
                if (!targetFile.exists()) {
                    try {
                        FileUtils2.copyFileOrDirectory(subFile, targetFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
