/*
 * Loader for PDG books with read type 50. createReader rejects other types, runs
 * BindingManager.bindBook for books that are not online and may return early with its result, then
 * fills the context's page type list and start page. isOnline chooses the source: the online
 * book's page map when the context is online, otherwise a scan of the .pdg files in the book
 * directory.
 */
package reader.loader;

import android.util.SparseArray;

import com.elnoren.reader.pdz.bean.Book;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.reader.ui.PageNameParser;
import pagerender.PageLoader3;
import pagerender.PdzPageLoader;
import reader.core.BindingManager;
import reader.core.BookFileHandler;
import reader.core.ReadResult;
import reader.core.Result2;
import reader.model.PageTypeInfo2;
import reader.model.ReaderContext;

public class PdgBookLoader extends BookFileHandler {

    public PdgBookLoader(ReaderContext bookStorage) {
        super(bookStorage);
    }

    @Override
    public boolean isOnline() {
        if (bookStorage.isOnline()) {
            return readPageInfoFromBook();
        }
        return scanPdgFiles();
    }

    @Override
    public PageLoader3 getDrmInfo() {
        return new PdzPageLoader(bookStorage);
    }

    @Override
    public Result2 createReader() {
        if (!isPdgType()) {
            return Result2.ofError("图书类型不支持");
        }
        if (!bookStorage.isOnline()) {
            // When bindBook reports isOk, its data goes to Result2.ofError; when it reports
            // isError, the whole result goes to Result2.ofPending; any other outcome falls through
            // to page parsing.
            ReadResult readResult = BindingManager.getInstance().bindBook(bookStorage);
            if (readResult.isOk()) {
                return Result2.ofError(readResult.getData());
            } else if (readResult.isError()) {
                return Result2.ofPending(readResult);
            }
        }
        if (!isOnline()) {
            return Result2.ofError("解析图书页面信息失败");
        }
        return Result2.ofCancelled(bookStorage);
    }


    public final boolean isPdgType() {
        return bookStorage.getBookReadType() == 50;
    }

    public static boolean isPdgFile(File dir, String name) {
        // Only the name is tested, case-insensitively, so A.PDG and a.pdg both match.
        return name.toLowerCase().endsWith(".pdg");
    }

    public final boolean scanPdgFiles() {
        //类型, 开始页码, 页数
        Book book = bookStorage.getBook();
        //pdg文件，使用页码名做类型
        File dirFile = new File(book.getBookPath());
        // listFiles returns null when the path is not a readable directory; an empty directory
        // still succeeds with nine zero-page types.
        File[] pdgFiles = dirFile.listFiles((dir, name) -> PdgBookLoader.isPdgFile(dir, name));
        if (pdgFiles == null) {
            return false;
        }
        //类型, 入口页码, 页数
        SparseArray<PageTypeInfo2> pageInfoArray = new SparseArray<>();
        for (int i = 1; i <= 9; i++) {
            PageTypeInfo2 typeInfo = new PageTypeInfo2();
            typeInfo.setStartPage(1);
            typeInfo.setPageType(i);
            pageInfoArray.put(i, typeInfo);
        }
        for (File file : pdgFiles) {
            String name = file.getName();
            int pageKey = PageNameParser.parseType(name);
            int startPage = PageNameParser.parseStartPage(name);
            // Names whose parsed type falls outside 1 to 9 are ignored.
            if (pageKey <= 0 || pageKey > 9) {
                continue;
            }
            PageTypeInfo2 typeInfo = pageInfoArray.get(pageKey);
            int firstPage = typeInfo.getSafeStartPage();
            // Each file adds one page to its type, and the type keeps the smaller of its stored
            // safe start page and the parsed start page; three type-6 files give type 6 a count of
            // 3.
            typeInfo.setPageNum(typeInfo.getPageNum() + 1);
            typeInfo.setStartPage(firstPage > startPage ? startPage : firstPage);
        }
        PageTypeInfo2 typeInfo = pageInfoArray.get(6);
        bookStorage.setStartPage(typeInfo.getSafeStartPage());
        List<PageTypeInfo2> infoList = new ArrayList<>();
        // SparseArray keeps its keys sorted, so the list runs from type 1 to type 9.
        for (int i = 0; i < pageInfoArray.size(); i++) {
            infoList.add(pageInfoArray.valueAt(i));
        }
        bookStorage.setPageTypeInfo(infoList);
        return true;
    }

    /**
     * 从在线图书信息中读取页面信息
     */
    public final boolean readPageInfoFromBook() {
        HashMap<Integer, Integer> pageInfo = bookStorage.getOnlineBook().getPageInfo();
        if (pageInfo == null) {
            return false;
        }
        List<PageTypeInfo2> pageTypeInfoList = new ArrayList<>();
        int startPage = 1;
        // HashMap iteration is not in key order, so the entries may come out unsorted.
        for (Integer key : pageInfo.keySet()) {
            PageTypeInfo2 info = new PageTypeInfo2();
            // Type 6 takes the online start page, clamped to 1 when it is not positive, and its
            // count becomes the context's page total. For {6: 200} with start page 0, type 6
            // starts at 1 and the total is 200. Without key 6 the context start page stays 1.
            if (key == 6) {
                startPage = bookStorage.getOnlineBook().getStartPage();
                startPage = startPage > 0 ? startPage : 1;
                info.setStartPage(startPage);
                bookStorage.setPageNums(pageInfo.get(key));
            } else {
                info.setStartPage(1);
            }
            info.setPageType(key);
            info.setPageNum(pageInfo.get(key));
            pageTypeInfoList.add(info);
        }
        bookStorage.setStartPage(startPage);
        bookStorage.setPageTypeInfo(pageTypeInfoList);
        return true;
    }
}
