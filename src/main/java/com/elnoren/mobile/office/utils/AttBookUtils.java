/*
 * Connects attachment book records to the reader. An AttBook is copied into a Book. The Book's
 * type picks a file extension. The extension and the Book's SSID then locate the downloaded file
 * inside the context's book directory. isBookDownloaded and openBook both rebuild that same path,
 * so any change to the field mapping or the extension rules changes which file both of them look
 * for.
 */
package com.elnoren.mobile.office.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.document.Book;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;
import com.gartetor.util.StringUtils3;

import app.book.BookUtils;
import app.reader.util.BookFormatCodes;

import java.io.File;

public class AttBookUtils {

    /**
     * AttBook转Book
     *
     * @param attBook attBook
     * @return book
     */
    public static Book toBook(AttBook attBook) {
        // Copies fields one to one without null checks, so attBook must be non-null. Two fields
        // are renamed on the way: the detail URL becomes the page URL, and the introduction
        // becomes the description.
        Book book = new Book();
        book.setSsid(attBook.getBookSSId());
        book.setAuthor(attBook.getBookAuthor());
        book.setBookType(attBook.getBookType());
        book.setTitle(attBook.getBookTitle());
        book.setPageUrl(attBook.getBookDetailUrl());
        book.setCover(attBook.getBookCoverUrl());
        book.setPublishdate(attBook.getBookPublishDate());
        book.setPublisher(attBook.getBookPublisher());
        book.setDescription(attBook.getBookIntroduce());
        book.setBookMark(attBook.getBookMark());
        return book;
    }

    /**
     * 根据书籍格式获取文件名后缀
     *
     * @param book book
     * @return 文件名后缀
     */
    public static String getBookFileExtension(Book book) {
        final BookFormat format = BookFormatCodes.toBookFormat(book.getBookType());
        // This default applies to any format that matches none of the checks below, so an
        // unrecognised type still gets ".epub". The first branch only restates the default.
        String ext = ".epub";
        if (format.isEpub()) {
            ext = ".epub";
        }
        else if (format.isPdf()) {
            ext = ".pdf";
        }
        else if (format.isPdg()) {
            ext = ".pdg";
        }
        else if (format.isPdz()) {
            ext = ".pdz";
        }
        else if (format.isPdzx()) {
            ext = ".pdzx";
        }
        else if (format.isTxt()) {
            ext = ".txt";
        }
        return ext;
    }

    /**
     * 判断书籍是否已下载
     *
     * @param attBook 书籍信息
     * @return 是否已下载
     */
    public static boolean isBookDownloaded(final Context context, final AttBook attBook) {
        Book book = AttBookUtils.toBook(attBook);
        // A book with an empty SSID counts as not downloaded without touching the disk, because
        // the SSID is part of the file path.
        final boolean isEmpty = StringUtils3.isEmpty(attBook.getBookSSId());
        if (!isEmpty) {
            final File file = BookUtils.getBookFileByExt(BookDirectories.getBookDirectory(context).getDirectory(),
                    book.getSsid(), getBookFileExtension(book));
            return file.exists();
        }
        return false;
    }

    /**
     * 打开书籍
     *
     * @param context 上下文
     * @param attBook 书籍信息
     */
    public static void openBook(Context context, AttBook attBook) {
        Book book = AttBookUtils.toBook(attBook);
        final File file = BookUtils.getBookFileByExt(BookDirectories.getBookDirectory(context).getDirectory(),
                book.getSsid(),
                getBookFileExtension(book));
        // If the file is missing, or cannot be turned into a CBook, the method returns without any
        // feedback.
        if (file.exists()) {
            CBook cBook = BookUtils.toCBookWithFile(context, book, file);
            if (cBook != null) {
                final Intent intent = CReader.getOpenBookIntent(context, cBook);
                // Starting an activity from a non-Activity context, such as the application
                // context, requires FLAG_ACTIVITY_NEW_TASK.
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
    }
}
