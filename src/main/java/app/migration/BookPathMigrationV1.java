/*
 * Moves books and user data from a legacy folder under the external storage root into the book
 * directory given by BookDirectories, then records version 1. migrateUsersDir copies each entry of
 * the old Users folder that is not yet in the target. migrateBookFiles copies each unclassified
 * book's file, rewrites its stored path and copies its ssid-named folder. Copy errors are printed
 * and skipped per item, so one failure does not stop the rest.
 */
package app.migration;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.bookshelf.ShelfRepository;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;

import appinfo.AppInfo2;
import app.file.FileUtils2;
import app.util4.CommonUtils2;
import data.migration.Migration;
import data.migration.MigrationTask;

import java.io.File;
import java.util.List;

public class BookPathMigrationV1 extends Migration {
    public static final int VERSION = 1;

    public BookDao bookDao;
    public ShelfRepository bookShelf;

    public BookPathMigrationV1(@NonNull Context context) {
        super(context, VERSION);
        bookDao = new SqliteBookDao(context);
        bookShelf = new ShelfRepository(context);
    }

    @Override
    public void migrate(@NonNull MigrationTask helper) {
        /* 迁移目标目录 */
        migrateUsersDir();
        // The Users directory is copied before the book files, and the version is saved only after
        // both return.
        migrateBookFiles();
        // 保存版本
        helper.saveVersion(getContext(), VERSION);
    }

    public final void migrateBookFiles() {
        // The legacy folder name depends on whether this is an in-house build.
        String pkg = AppInfo2.isInhouseBuild() ? "chaoxingmobile_inhouse" : "chaoxingmobile";
        File sourceRootDir = new File(Environment.getExternalStorageDirectory(), "elnoren/" + pkg);

        File targetRootDir = BookDirectories.getBookDirectory(getContext()).getDirectory();
        List<Book> bookList = bookShelf.getUnclassifiedBooks();
        for (Book book : bookList) {
            String bookPath = book.getBookPath();
            // A blank path skips the file copy, but the ssid folder below is still copied.
            if (!CommonUtils2.isBlank(bookPath)) {
                // A book already under the target root is skipped entirely; continue also bypasses
                // its folder copy.
                if (bookPath.startsWith(targetRootDir.getAbsolutePath())) continue;
                // 更新书籍表记录
                try {
                    File sourceFile = new File(bookPath);
                    // The file lands directly in the target root under its own name: a book at
                    // .../old/a.epub is copied to a.epub in the target root.
                    File destFile = new File(targetRootDir.getAbsolutePath(), sourceFile.getName());
                    FileUtils2.copyFileOrDirectory(sourceFile, destFile);
                    book.setBookPath(destFile.getAbsolutePath());
                    // The database row changes only after the copy returns; a thrown copy leaves
                    // the old path in place.
                    bookDao.update(book);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 迁移 Book 文件夹
            try {
                File sourceFile = new File(sourceRootDir, book.getSsid());
                File destFile = new File(targetRootDir, book.getSsid());
                // The folder is copied only when the source exists and the target is absent, so
                // existing target data is not overwritten.
                if (sourceFile.exists() && !destFile.exists()) {
                    FileUtils2.copyFileOrDirectory(sourceFile, destFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void migrateUsersDir() {
        String pkg = AppInfo2.isInhouseBuild() ? "chaoxingmobile_inhouse" : "chaoxingmobile";
        File sourceDir = new File(
                new File(Environment.getExternalStorageDirectory(), "elnoren/" + pkg),
                "Users");
        /* 迁移用户目录 */
        File targetDir = BookDirectories.getSubDirectory(getContext(), "Users").getDirectory();
        // listFiles returns null when the old Users folder is missing or unreadable, and then
        // nothing is copied.
        File[] subFiles = sourceDir.listFiles();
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
