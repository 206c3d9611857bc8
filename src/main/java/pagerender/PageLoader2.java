/*
 * Opens a book in the background and lays out the list of pages the reader will show. openBook
 * first points the reader callback at the context's user. It then either imports the file's
 * metadata (read-only) or resolves the book's cache location, and picks a file handler in
 * createLoader from the online flag, the stored book type and the type read from the file. With
 * the handler's result it may fill pageList, which the caller must supply through setPageList
 * beforehand, and keep the PageLoader3 the handler gives. Each page entry starts idle and is sized
 * to the screen minus the page height.
 */
package pagerender;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.reader.CReader;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.document.BookMeta;

import app.book2.BookRepository;
import app.database2.BookDao;
import app.database2.BookExistenceChecker;
import app.reader.ui.BookFileNames;
import app.reader.ui.BookSourceTypes;
import app.util4.CommonUtils2;

import reader.core.BookFileHandler;
import reader.core.BookTaskBase;
import reader.core.PdfParserHolder;
import reader.core.Result2;
import reader.core.RxTaskRunner;
import reader.loader.CReaderBookOpener;
import reader.loader.CertBookOpener;
import reader.loader.OnlineBookLoader;
import reader.loader.PdfBookLoader;
import reader.loader.PdfBookOpener;
import reader.loader.PdgBookLoader;
import reader.loader.PdgInfoBookLoader;
import reader.model.PageInfo2;
import reader.model.PageTypeInfo2;
import reader.model.ReaderContext;
import reader.model.ScreenMetrics;

import java.io.File;
import java.util.List;

public class PageLoader2 extends BookTaskBase {

    /**
     * Filled by buildPageList; it is never created here, so setPageList must run before openBook.
     */
    public List<Result2<PageInfo2>> pageList;

    /**
     * Number of pages placed before the type-6 start page; it ends at the full page count if that
     * page is not found.
     */
    public int pageCount = 0;

    /**
     * Set by openBook from the handler; null until a book has opened.
     */
    public PageLoader3 loader;

    public PageLoader2(ReaderContext bookStorage) {
        super(bookStorage);
    }

    /**
     * Returns null when no branch matches, including stored type 3 with a read type other than 50
     * or 51, which openBook reports as an error result. Each matched branch also writes the book
     * type into the shared context, and the type-3 and existing-path branches write the read type
     * too.
     */
    public BookFileHandler createLoader(ReaderContext bookStorage) {
        BookFileHandler loader = null;
        if (bookStorage.isOnline()) {
            loader = new OnlineBookLoader(bookStorage);
            this.bookStorage.setBookType(3);
        } else if (bookStorage.getBook().getBookType() == 2) {
            loader = new PdfBookLoader(bookStorage);
            this.bookStorage.setBookType(2);
        } else if (bookStorage.getBook().getBookType() == 3) {
            this.bookStorage.setBookType(3);
            // Stored type 3 takes the read type from the file path, while the fallback below asks
            // the pdg parser to inspect the file.
            int bookReadType = BookFileNames.getBookTypeFromPath(bookStorage.getBook().getBookPath());
            this.bookStorage.setBookReadType(bookReadType);
            if (bookReadType == 50) {
                return new PdgBookLoader(bookStorage);
            } else if (bookReadType == 51) {
                return new PdgInfoBookLoader(bookStorage);
            }
        } else if (CommonUtils2.isNotBlank(this.bookStorage.getBook().getBookPath())
                && new File(this.bookStorage.getBook().getBookPath()).exists()) {
            this.bookStorage.setBookType(3);
            int bookReadType = PdfParserHolder.getInstance().getPdgParser()
                    .getBookType(this.bookStorage.getBook().getBookPath());
            this.bookStorage.setBookReadType(bookReadType);

            // Read types 4, 1, 2, 50 and 51 each get their own opener; any other leaves the result
            // null.
            if (bookReadType == 4) {
                return new PdfBookOpener(this.bookStorage);
            } else if (bookReadType == 1) {
                return new CertBookOpener(this.bookStorage);
            } else if (bookReadType == 2) {
                return new CReaderBookOpener(this.bookStorage);
            } else if (bookReadType == 50) {
                return new PdgBookLoader(this.bookStorage);
            } else if (bookReadType == 51) {
                return new PdgInfoBookLoader(this.bookStorage);
            }
        }

        return loader;
    }

    /**
     * @return index of the start page in the page list
     */
    public int getPageCount() {
        return pageCount;
    }

    public PageLoader3 getLoader() {
        return loader;
    }

    public LiveData<Result2<?>> openBook(final boolean readOnly) {
        final MutableLiveData<Result2<?>> data = new MutableLiveData<>();
        disposables.runAsync(new RxTaskRunner.Callback<Result2<?>>() {
            @Override
            public Result2<?> call() throws Exception {
                // A non-empty extra user name first closes the current user database; the name is
                // then set even when empty.
                if (!TextUtils.isEmpty(bookStorage.getExtraUserName())) {
                    CReader.get().getCallback().closeCReaderUserDB();
                }
                CReader.get().getCallback().setCReaderUserName(bookStorage.getExtraUserName());
                // Read-only opening imports metadata from the file; otherwise the home path is
                // resolved, with book fields taken from the repository for local books.
                if (readOnly) {
                    // read book meta
                    readBookMeta();
                } else {
                    // prepare cache path
                    prepareCachePath();
                }

                BookFileHandler loader = createLoader(bookStorage);
                if (loader == null) {
                    return Result2.ofError("打开失败!");
                }
                Result2<?> result = loader.createReader();
                if (result.isCancelled()) {
                    buildPageList();
                    PageLoader2.this.loader = loader.getDrmInfo();
                }

                return result;
            }

            @Override
            public void onResult(Result2<?> bookResource) {
                data.setValue(bookResource);
            }

            @Override
            public void onError(Throwable e) {
                // Failures thrown in call become an error result carrying the exception message.
                data.setValue(Result2.ofError(e.getMessage()));
            }
        });

        return data;
    }

    public final void buildPageList() {
        // Online chapter books whose page total does not exceed the stored page count are laid out
        // from the online book instead.
        if (bookStorage.isOnline()
                && bookStorage.getOnlineBook() != null
                && (bookStorage.getOnlineBook().isCourseChapterBook()
                || bookStorage.getOnlineBook().isReadChapter())
                && bookStorage.getOnlineBook().getPages() <= bookStorage.getPageNums()) {
            buildOnlinePageList();
            return;
        }

        List<PageTypeInfo2> typeInfos = bookStorage.getPageTypeInfo();
        int startPage = bookStorage.getStartPage();
        if (typeInfos != null && typeInfos.size() > 0) {
            int exerciseIndex = 0;
            boolean isFindExerciseBasePage = false;
            for (int i = 0; i < typeInfos.size(); i++) {
                PageTypeInfo2 typeInfo = typeInfos.get(i);
                if (typeInfo.getPageNum() > 0) {
                    // Pages run from the safe start page through getPageNum inclusive.
                    for (int k = typeInfo.getSafeStartPage(); k <= typeInfo.getPageNum(); k++) {
                        if (typeInfo.getPageType() == 6) {
                            // The flag is set before the count below, so the start page itself is
                            // excluded. For example, 3 pages of another type followed by type-6
                            // pages 1 to 10 with start page 4 give pageCount 6.
                            if (k == startPage) {
                                isFindExerciseBasePage = true;
                            }
                            exerciseIndex++;
                        }

                        if (!isFindExerciseBasePage) {
                            pageCount++;
                        }

                        PageInfo2 pageInfo = new PageInfo2();
                        // Online pages get no file path here; downloadAndLoad sets one when the
                        // page is fetched.
                        if (!bookStorage.isOnline()) {
                            pageInfo.setFilePath(bookStorage.getBook().getBookPath());
                        }
                        pageInfo.setPageNo(k);
                        pageInfo.setPageType(typeInfo.getPageType());
                        pageInfo.getSize().set(ScreenMetrics.getInstance().getScreenWidth(),
                                ScreenMetrics.getInstance().getScreenHeight()
                                        - ScreenMetrics.getInstance().getPageHeight());
                        pageList.add(Result2.ofIdle(pageInfo));
                    }
                }
            }
            // The stored page count becomes the number of type-6 pages, 10 in the example above.
            bookStorage.setPageNums(exerciseIndex);
        }
    }

    public final void buildOnlinePageList() {
        List<PageTypeInfo2> typeInfos = bookStorage.getPageTypeInfo();
        if (typeInfos != null && typeInfos.size() > 0) {
            // Only the first type-6 entry is used. A non-positive online page total falls back to
            // that entry's page number, e.g. total 0 and page number 120 from safe start 1 give
            // 120 entries.
            int maxPages = bookStorage.getOnlineBook().getPages();
            for (PageTypeInfo2 typeInfo : typeInfos) {
                if (typeInfo.getPageType() == 6) {
                    if (maxPages <= 0) {
                        maxPages = typeInfo.getPageNum();
                    }
                    for (int k = typeInfo.getSafeStartPage(); k <= maxPages; k++) {
                        PageInfo2 pageInfo = new PageInfo2();
                        pageInfo.setPageNo(k);
                        pageInfo.setPageType(typeInfo.getPageType());
                        pageInfo.getSize().set(ScreenMetrics.getInstance().getScreenWidth(),
                                ScreenMetrics.getInstance().getScreenHeight()
                                        - ScreenMetrics.getInstance().getPageHeight());
                        pageList.add(Result2.ofIdle(pageInfo));
                    }
                    break;
                }
            }
            // Stored even when no type-6 entry exists, in which case it is the online total.
            bookStorage.setPageNums(maxPages);
        }
    }

    /**
     * Does nothing for a null ssId; an empty one skips the collection check but can still save the
     * current page. Any exception is printed and swallowed.
     */
    public void processBookStorage(ReaderContext bookStorage) {
        if (bookStorage.getSsId() == null) {
            return;
        }
        try {
            boolean isCollect = false;
            BookExistenceChecker checker = new BookExistenceChecker();
            if (!TextUtils.isEmpty(bookStorage.getSsId())) {
                if (checker.hasBook(bookStorage.getSsId())) {
                    isCollect = true;
                }
            }

            // Only books the checker already finds are written back through BookDao.
            if (isCollect) {
                BookDao bookDao = new BookDao();
                bookDao.saveBook(bookStorage);
            }

            if (this.bookStorage.getCurrentPage() != null) {
                BookRepository.getInstance().saveBook(this.bookStorage);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PageLoader2 setPageList(List<Result2<PageInfo2>> pageList) {
        this.pageList = pageList;
        return this;
    }

    /**
     * Online books cache under the home folder in online_cache followed by the book's ssId. Local
     * books take fields from the stored record when one exists, resolve their file, and use its
     * parent directory as the home path.
     */
    public final void prepareCachePath() {
        if (bookStorage.isOnline()) {
            bookStorage.setHomePath(bookStorage.getHomeFolder().getAbsolutePath()
                    + File.separator + "online_cache"
                    + File.separator + bookStorage.getOnlineBook().getSsId());
        } else {
            Book book = bookStorage.getBook();
            Book readBook = BookRepository.getInstance().findBook(bookStorage.getBook().getSsId());
            if (readBook != null) {
                BookRepository.getInstance().copyBookFields(book, readBook);
            }
            book.setBookPath(BookSourceTypes.resolveBookFile(bookStorage.getHomeFolder(), book).getAbsolutePath());
            bookStorage.setHomePath(new File(book.getBookPath()).getParent());
        }
    }

    /**
     * The home path is the file's parent. PDFs, judged by extension, become type 2 and are
     * imported directly. Other files become type 0 and are imported only when metadata can be
     * read, with its ssId and title copied in first.
     */
    public final void readBookMeta() {
        Book book = bookStorage.getBook();
        bookStorage.setHomePath(new File(book.getBookPath()).getParent());
        // read book simple info
        if (book.getBookPath().toLowerCase().endsWith(".pdf")) {
            book.setBookType(2);
            BookRepository.getInstance().importBook(bookStorage);
        } else {
            book.setBookType(0);
            BookMeta bookSrc = PdfParserHolder.getInstance().readBookMeta(book
                    .getBookPath());
            if (bookSrc != null) {
                book.setSsId(bookSrc.getSsid());
                book.setTitle(bookSrc.getTitle());
                BookRepository.getInstance().importBook(bookStorage);
            }
        }
    }
}
