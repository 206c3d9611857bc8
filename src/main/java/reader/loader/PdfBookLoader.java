/*
 * Loader for local PDF files. createReader runs three steps in order and stops with an error
 * message at the first failure. The steps are isBookFileExists, then isPdfFormat, which opens the
 * file through MuPDF and records its page count, then isOnline, which builds the page type list
 * from that count. Success returns Result2.ofCancelled wrapping the context, and getDrmInfo
 * supplies a new PageRenderer for it.
 */
package reader.loader;

import android.text.TextUtils;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.reader.pdz.bean.Book;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.reader.ui.BookSourceTypes;
import pagerender.PageLoader3;
import pagerender.PageRenderer;
import reader.core.BookFileHandler;
import reader.core.PdfParserHolder;
import reader.core.Result2;
import reader.model.PageTypeInfo2;
import reader.model.ReaderContext;

public class PdfBookLoader extends BookFileHandler {

    public PdfBookLoader(ReaderContext bookStorage) {
        super(bookStorage);
    }

    @Override
    public boolean isLocalOnly() {
        return true;
    }

    @Override
    public boolean isPdfFormat() {
        Book book = bookStorage.getBook();
        // A missing title defaults to the file name after the last slash, so /x/y/a.pdf gives
        // a.pdf.
        if (TextUtils.isEmpty(book.getTitle())) {
            book.setTitle(book.getBookPath().substring(book.getBookPath().lastIndexOf("/") + 1));
        }
        MuPDFCore mupdf = PdfParserHolder.getInstance().openMuPdf(book.getBookPath());
        if (mupdf == null) {
            return false;
        }
        bookStorage.setPageNums(mupdf.countPages());
        return true;
    }

    @Override
    public boolean isOnline() {
        Map<Integer, Integer> pageInfo = new HashMap<>();
        // All pages go to type 6; with a count of zero no entry is added and type 6 gets 0 pages.
        if (bookStorage.getPageNums() > 0) {
            pageInfo.put(6, bookStorage.getPageNums());
        }
        bookStorage.setStartPage(1);
        List<PageTypeInfo2> pageTypeInfoList = new ArrayList<>();
        // Builds nine entries for types 1 to 9. For a 120-page file, type 6 gets 120 pages and the
        // context start page, and every other type gets 0 pages starting at 1.
        for (int index = 1; index <= 9; index++) {
            Integer pageNum = pageInfo.get(index);
            pageNum = pageNum != null ? pageNum : 0;
            int startPage = 1;
            if (index == 6) {
                startPage = bookStorage.getStartPage();
            }
            PageTypeInfo2 typeInfo = new PageTypeInfo2();
            typeInfo.setPageType(index);
            typeInfo.setStartPage(startPage);
            typeInfo.setPageNum(pageNum);
            typeInfo.setPageDesc(BookSourceTypes.getPageTypeDesc(6));
            pageTypeInfoList.add(typeInfo);
        }
        bookStorage.setPageTypeInfo(pageTypeInfoList);
        return true;
    }

    @Override
    public PageLoader3 getDrmInfo() {
        return new PageRenderer(bookStorage);
    }

    @Override
    public Result2 createReader() {
        if (!isBookFileExists()) {
            return Result2.ofError("图书文件路径为空");
        }
        if (!isPdfFormat()) {
            return Result2.ofError("获取图书元数据信息失败");
        }
        if (!isOnline()) {
            return Result2.ofError("解析图书page信息异常");
        }
        return Result2.ofCancelled(bookStorage);
    }

}
