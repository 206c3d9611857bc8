/*
 * Loader for read type 51 books whose page layout comes from an InfoRule.dat file. createReader
 * follows the same binding flow as PdgBookLoader. isOnline then parses the file set in the context
 * through the pdz parser into an int array and turns it into page type entries and a start page.
 * getDrmInfo supplies a PageRenderer.
 */
package reader.loader;

import java.util.ArrayList;
import java.util.List;

import pagerender.PageLoader3;
import pagerender.PageRenderer;
import reader.core.BindingManager;
import reader.core.BookFileHandler;
import reader.core.PdfParserHolder;
import reader.core.ReadResult;
import reader.core.Result2;
import reader.model.PageTypeInfo2;
import reader.model.ReaderContext;

/**
 * 从 pdg/infoRule.dat 单个文件解析目录的图书加载
 */
public class PdgInfoBookLoader extends BookFileHandler {

    public PdgInfoBookLoader(ReaderContext bookStorage) {
        super(bookStorage);
    }

    @Override
    public boolean isOnline() {
        if (bookStorage.getInfoRuleFile() == null || !bookStorage.getInfoRuleFile().exists()) {
            return false;
        }
        int[] pageInfo = PdfParserHolder.getInstance().getPdzParser()
                    .getPdgPageInfo(bookStorage.getInfoRuleFile().getAbsolutePath());

        if (pageInfo == null || pageInfo.length == 0) {
            return false;
        }

        List<PageTypeInfo2> pageTypeInfoList = new ArrayList<>();
        int startPage = 1;
        // Index 0 is skipped, so an array of length 10 gives types 1 to 9, and an array of length
        // 1 gives an empty list that still counts as success.
        for (int index = 1; index < pageInfo.length; index++) {
            PageTypeInfo2 info = new PageTypeInfo2();
            if (index == 6) {
                // Type 6 uses the online book's start page only when the context is online and
                // otherwise 1, and a value that is not positive becomes 1; its count becomes the
                // context's page total.
                startPage = bookStorage.isOnline() ? bookStorage.getOnlineBook().getStartPage() : startPage;
                startPage = startPage > 0 ? startPage : 1;
                info.setStartPage(startPage);
                bookStorage.setPageNums(pageInfo[index]);
            } else {
                info.setStartPage(1);
            }
            info.setPageType(index);
            info.setPageNum(pageInfo[index]);
            pageTypeInfoList.add(info);
        }
        bookStorage.setStartPage(startPage);
        bookStorage.setPageTypeInfo(pageTypeInfoList);

        return true;
    }

    @Override
    public PageLoader3 getDrmInfo() {
        return new PageRenderer(bookStorage);
    }

    @Override
    public Result2 createReader() {
        if (!isPdgInfoType()) {
            return Result2.ofError("图书类型不支持");
        }
        if (!bookStorage.isOnline()) {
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

    public final boolean isPdgInfoType() {
        return bookStorage.getBookReadType() == 51;
    }
}
