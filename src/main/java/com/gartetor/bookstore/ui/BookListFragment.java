/*
 * Shows a paged list of books fetched from a formatted search or series URL, and lets the user add
 * a listed book to the bookshelf and download it. Each load runs a BookSearchTask: items arrive
 * one by one in onUpdateProgress, collect in pendingBooks and are moved into books when the task
 * finishes, while a Handler message stores the returned page and page count. onScroll starts the
 * next page when the list nears its end, loading is false and page is below pageCount. Choosing a
 * book in the adapter builds a Book record, starts its download through BookDownloadProvider and
 * queues a shelf sync; the download callback marks completion and sends a local broadcast that the
 * fragment's own receiver uses to refresh the list. onCreate and onCreateView must run before
 * onActivityCreated, which uses shelfDao and listView.
 */
package com.gartetor.bookstore.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.book.BookPathUtils;
import app.task.BookSearchTask;
import app.task.RedirectResolveTask;
import app.util4.CommonUtils2;

import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.bookshelf.ShelfSyncManager;
import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.bookshelf.imports.CoverCopier;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.download.error.FileAlreadyExistException;
import com.gartetor.R;
import com.gartetor.bookstore.document.BookInfo;
import page.PageInfo2;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import url.UrlBuilder;
import image.ImageLoadingListener2;
import resource.cache.CacheFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that serves as its own item-click, scroll and adapter book-selected listener for the
 * list it shows.
 */
@NBSInstrumented
public class BookListFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        ChannelAdapter.OnBookSelectedListener {

    private NBSTraceUnit traceUnit;

    private View rootView;

    /**
     * listView and waitView come from the fragment layout; footerView is an inflated footer row
     * whose moreLayout spinner is shown only while a next page loads.
     */
    private ListView listView;
    private View waitView;
    private View footerView;
    private RelativeLayout moreLayout;

    /**
     * books feeds the adapter; pendingBooks gathers the running task's progress items and is
     * cleared in onPreExecute and appended to books in onPostExecute.
     */
    private List<BookInfo> books;
    private List<BookInfo> pendingBooks;
    private ChannelAdapter adapter;

    /**
     * Passed to String.format with the keyword or series id as the first argument and the page
     * number as the second.
     */
    private String searchUrl;
    private String keyWord;
    /**
     * Stays -1 when the argument is absent; any value above -1 switches loading to series mode.
     */
    private int seriesId;

    /**
     * Page number, starting at 1: reset to 1 by a fresh load, incremented by loadNextPage and
     * overwritten from each result by the handler.
     */
    private int page = 1;

    private BookSearchTask loadTask;

    private BookDownloadProvider downloadProvider;
    /**
     * Callback of the most recent addToBookshelf call; onDestroy registers it with the provider
     * again under its book's ssid.
     */
    private BookDownloadCallback currentDownload;

    private ShelfDao shelfDao;
    private BookDao bookDao;
    private SharedPreferences prefs;

    /**
     * Affects only whether an empty fresh load shows the "search null" toast.
     */
    private boolean searchMode = false;

    /**
     * Redirect tasks that onDestroy cancels if unfinished; removeDownloadTask drops one by id.
     */
    private List<RedirectResolveTask> downloadTasks;

    /**
     * MD5 of the cover URL of the last book passed to downloadBook; importLocalBook uses it to
     * locate the cached cover, and each new downloadBook call replaces it.
     */
    private String coverKey;

    public static final int MESSAGE_NONE = 1026562;
    /**
     * Message codes read by handler: a plain list refresh, the result of a fresh load, and the
     * result of an appended page.
     */
    public static final int MESSAGE_REFRESH = 1;
    public static final int MESSAGE_LOAD_PAGE = 2;
    public static final int MESSAGE_APPEND_PAGE = 3;

    /**
     * Local broadcast sent when a download completes, carrying the item id in the "ssid" extra.
     */
    public static final String ACTION_BOOK_DOWNLOADED = "com.superlib.opds.downloaded";

    /**
     * Total page count from the last fresh load; starting at 0 means onScroll never pages before a
     * first result arrives.
     */
    private int pageCount = 0;
    /**
     * True from onPreExecute to onPostExecute, so onScroll cannot start a second next-page load
     * while one is running.
     */
    private boolean loading = false;
    /**
     * Request code 64 for the detail activity.
     */
    private final int REQUEST_CODE_DETAIL = 1 << 6;

    private SSImageLoader imageLoader = SSImageLoader.getInstance();

    /**
     * Download callback tied to one Book; it updates the shelf and the list as the download's
     * state changes.
     */
    public class BookDownloadCallback extends com.elnoren.download.BookDownloadCallback {

        Book book;

        public BookDownloadCallback(Book book) {
            this.book = book;
        }

        @Override
        public void onDownloadStart(String itemId) {
        }

        @Override
        public void onDownloadComplete(String itemId) {
            // Marks the book done, stores the completion time on the shelf, and queues a refresh
            // through handler, so notifyDataSetChanged runs on the handler's looper thread
            // whatever thread this callback is called on.
            book.completed = 1;
            shelfDao.updateCompletedFlag(book.ssid, System.currentTimeMillis());
            handler.obtainMessage(MESSAGE_REFRESH).sendToTarget();

            Intent intent = new Intent();
            intent.setAction(ACTION_BOOK_DOWNLOADED);
            intent.putExtra("ssid", itemId);
            // The broadcast is skipped when the fragment is no longer attached to an activity.
            if (null != getActivity()) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }

        @Override
        public void onDownloadSaved(String itemId) {
            // Copies the cached cover into the book's cover location, then refreshes the list
            // directly.
            importLocalBook(itemId);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onDownloadPaused(String itemId) {
            // A pause is handled like a save, so a partly downloaded book still gets its cover
            // copied.
            super.onDownloadPaused(itemId);
            onDownloadSaved(itemId);
        }

        @Override
        public void onDownloadProgress(String itemId, long downloaded, long complete, long lastRead) {

        }

        @Override
        public void onDownloadError(String itemId, Throwable e) {
            // An existing file counts as a finished download; every other error is ignored.
            if (e instanceof FileAlreadyExistException) {
                onDownloadComplete(itemId);
            }
        }

    }

    /**
     * Copies the cover cached under coverKey to the cover file for ssid, creating the parent
     * directory first; nothing is copied if the target already exists or the cached source is
     * missing.
     */
    public final void importLocalBook(String ssid) {
        String coverPath = CacheFileUtil.getImagePath(String.valueOf(coverKey));
        File coverFile = BookPathUtils.getCoverFileForId(getContext(), ssid);
        File src = new File(coverPath);
        if (!coverFile.getParentFile().exists()) {
            coverFile.getParentFile().mkdir();
        }
        if (!coverFile.exists() && src.exists()) {
            CoverCopier coverCopier = new CoverCopier();
            coverCopier.copy(src, coverFile.getParentFile(), coverFile.getName());
        }
    }

    /**
     * Refreshes the list whenever a download finishes, including broadcasts this fragment sends
     * itself.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_BOOK_DOWNLOADED) && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Reads the arguments, builds the lists and adapter, starts the first load, registers the
     * download receiver and attaches the download provider.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            searchUrl = getArguments().getString("searchUrl");
            searchMode = getArguments().getBoolean("isSearch", false);
            keyWord = getArguments().getString("keyWord");
            seriesId = getArguments().getInt("seriesId", -1);
        }

        downloadTasks = new ArrayList<RedirectResolveTask>();
        books = new ArrayList<BookInfo>();
        pendingBooks = new ArrayList<BookInfo>();
        adapter = new ChannelAdapter(getActivity(), books, shelfDao);
        adapter.setOnBookSelectedListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        // If both this and the series check below hold, the second loadBooks(false) cancels the
        // first task if it is unfinished and starts a new one.
        if (searchUrl != null && keyWord != null) {
            loadBooks(false);
        }

        if (seriesId > -1) {
            loadBooks(false);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BOOK_DOWNLOADED);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadReceiver, intentFilter);

        downloadProvider = new BookDownloadProvider();
        downloadProvider.attach(getActivity());
    }

    /**
     * A fresh load (false) resets page to 1 and cancels any unfinished task; a next-page load
     * keeps the page that loadNextPage already raised. Each call replaces loadTask with a new
     * task.
     */
    public void loadBooks(final boolean loadNextPage) {
        if (!loadNextPage) {
            page = 1;
            if (loadTask != null && !loadTask.isFinished()) {
                loadTask.cancel(true);
            }
        }
        loadTask = new BookSearchTask(new TaskCallback() {

            @Override
            public void onPreExecute() {
                loading = true;
                if (loadNextPage) {
                    listView.setFooterDividersEnabled(true);
                    moreLayout.setVisibility(View.VISIBLE);
                } else {
                    waitView.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.GONE);
                    listView.setFooterDividersEnabled(false);
                    // A fresh load empties the list at once, so old results are not shown beside
                    // the new ones.
                    books.clear();
                    adapter.notifyDataSetChanged();
                }
                loading = true;
                // Clearing here keeps items from an earlier run out of this task's append.
                pendingBooks.clear();
            }

            @Override
            public void onPostExecute(Object result) {
                // Both spinners are hidden whatever the outcome, before the result is checked.
                moreLayout.setVisibility(View.GONE);
                waitView.setVisibility(View.GONE);
                listView.setFooterDividersEnabled(false);
                loading = false;

                // A null result skips the handler message, so page and pageCount keep their old
                // values, but any items already received are still appended.
                PageInfo2 searchResult = (PageInfo2) result;
                if (null != searchResult) {
                    if (loadNextPage) {
                        handler.obtainMessage(MESSAGE_APPEND_PAGE, searchResult).sendToTarget();
                    } else {
                        // When the first load reports a single page, the footer is removed for
                        // good, because nothing calls addFooterView again.
                        if (searchResult.getPageCount() == 1) {
                            listView.setFooterDividersEnabled(true);
                            listView.removeFooterView(footerView);
                        }
                        handler.obtainMessage(MESSAGE_LOAD_PAGE, searchResult).sendToTarget();
                    }
                }
                books.addAll(pendingBooks);
                adapter.notifyDataSetChanged();
                // The empty-result toast appears only for a fresh load in search mode; an empty
                // next page shows nothing.
                if (searchMode && !loadNextPage && books.size() == 0) {
                    CxToast.makeText(getActivity(), R.string.search_null).show();
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {
                // Each progress value is one BookInfo. Its cover is fetched into the cache ahead
                // of time, and its ssnum becomes the MD5 of its book path, which downloadBook
                // later uses as the Book ssid.
                BookInfo page = (BookInfo) progress;
                pendingBooks.add(page);

                if (!StringUtils3.isEmpty(page.getBookCover())) {
                    downloadCover(page.getBookCover());
                }
                String bookPath = page.getBookPath();
                if (!StringUtils3.isEmpty(bookPath)) {
                    page.setSsnum(DocumentNameUtils.md5(page.getBookPath()));
                }
            }
        });
        // Both URLs are built from the current page, so page must already be set before execute.
        if (seriesId > -1) {
            loadTask.execute(buildSeriesUrl(seriesId));
        } else {
            loadTask.execute(buildSearchUrl(keyWord));
        }
    }

    /**
     * Increments page before the load. From page 1, page becomes 2 and the URL is formatted with
     * 2.
     */
    public final void loadNextPage() {
        page += 1;
        footerView.setVisibility(View.VISIBLE);
        loadBooks(true);
    }

    /**
     * Scans every task and keeps the last one whose id matches, so with duplicate ids only that
     * one is removed.
     */
    public final void removeDownloadTask(String id) {
        RedirectResolveTask task = null;
        for (RedirectResolveTask redirectTask : downloadTasks) {
            if (redirectTask.getTaskId().equals(id)) {
                task = redirectTask;
            }
        }
        downloadTasks.remove(task);
    }

    /**
     * Takes effect only on the next loadBooks call.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Tracing starts before super.onCreate; the DAOs and preferences made here must exist before
     * onActivityCreated hands shelfDao to the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);

        shelfDao = new WidgetShelfDao(requireContext());
        bookDao = new SqliteBookDao(requireContext());
        prefs = requireContext().getSharedPreferences("ssreader", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.gartetor.bookstore.ui.BookListFragment", container);
        rootView = inflater.inflate(R.layout.fragment_book_list, null);

        listView = (ListView) rootView.findViewById(R.id.contentLv);
        waitView = rootView.findViewById(R.id.waitPressBar);

        footerView = inflater.inflate(R.layout.listview_footer_more, null);
        moreLayout = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
        moreLayout.setVisibility(View.GONE);
        // The footer is added once, here; onPostExecute may remove it after a single-page result.
        listView.addFooterView(footerView);
        waitView.setVisibility(View.VISIBLE);
        listView.setFooterDividersEnabled(false);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.gartetor.bookstore.ui.BookListFragment");
        return rootView;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.gartetor.bookstore.ui.BookListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.gartetor.bookstore.ui.BookListFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.gartetor.bookstore.ui.BookListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.gartetor.bookstore.ui.BookListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * Tears down in order: unregisters the receiver, registers the current callback again,
     * releases the provider, then cancels the search task and any unfinished redirect tasks.
     */
    @Override
    public void onDestroy() {
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
        }

        if (currentDownload != null) {
            String id = String.valueOf(currentDownload.book.ssid);
            downloadProvider.registerListener(id, currentDownload);
        }

        downloadProvider.release();

        if (loadTask != null && !loadTask.isFinished()) {
            loadTask.cancel(true);
        }

        if (downloadTasks != null && downloadTasks.size() > 0) {
            for (RedirectResolveTask task : downloadTasks) {
                if (task != null && !task.isFinished()) {
                    task.cancel(true);
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * totalItemCount includes the footer row. With 20 books plus the footer, 21 total, first
     * visible 15 and 6 visible, 21 - 15 - 6 = 0, which counts as reaching the end. Because
     * firstVisibleItem must be above 0, a list that fits on screen without scrolling never pages.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount <= 1 || firstVisibleItem <= 0) {
            return;
        }

        boolean loadCompleted = Math.abs(totalItemCount - firstVisibleItem - visibleItemCount) <= 1;
        if (loadCompleted && CommonUtils2.isNetworkAvailable(getActivity()) && !loading) {
            // Stops at the last page: with page 3 and pageCount 3 nothing more loads.
            if (page >= pageCount) {
                return;
            }
            loadNextPage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // position is used as an index into books.
        BookInfo book = books.get(position);
        openBookDetail(book);
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Called by the adapter when the user picks a book to add and download.
     */
    @Override
    public void onBookSelected(BookInfo book) {
        downloadBook(book);
    }

    /**
     * Starts a download only when ssid is non-blank. A BookInfo with an empty book path never gets
     * an ssnum, so for that book this returns false and nothing is added. The callback is kept in
     * currentDownload.
     */
    public final boolean addToBookshelf(Book book, String pdzFile) {
        if (!StringUtils3.isBlank(book.ssid)) {
            book.classify = prefs.getString("classify", null);
            book.pdzUrl = pdzFile;
            currentDownload = new BookDownloadCallback(book);
            downloadProvider.downloadBookToPath(book, shelfDao, currentDownload);
            return true;
        }
        return false;
    }

    public void hideWaitView() {
        waitView.setVisibility(View.GONE);
    }

    /**
     * Sets the BookInfo's state and type, builds a Book from it, and on a successful add shows a
     * dialog, merges a sync record, syncs the shelf on a background thread and sends the
     * book-added notice.
     */
    public final void downloadBook(final BookInfo book) {
        book.setState(1);
        book.setBookType(String.valueOf(Book.getBookType(book.getFileType())));

        String url = book.getBookPath();
        final String coverPath = book.getBookCover();
        // Stored for importLocalBook, which the download callbacks call later to copy this cover.
        coverKey = DocumentNameUtils.md5(coverPath);
        final Book data = new Book();
        data.setSsid(book.getSsnum());

        // bookCls "1", "2" and "3" map to sources 7, 6 and 8; any other value leaves book_source
        // unset here.
        if ("1".equals(book.getBookCls())) {
            data.book_source = 7;
        } else if ("2".equals(book.getBookCls())) {
            data.book_source = 6;
        } else if ("3".equals(book.getBookCls())) {
            data.book_source = 8;
        }
        data.title = book.getTitle();
        data.bookProtocol = url;
        data.bookType = Book.getBookType(book.getFileType());
        // Unknown file types fall back to type 5
        if (data.bookType == -1) {
            data.bookType = 5;
        }
        data.cover = coverPath;

        if (addToBookshelf(data, url)) {
            showAddedDialog(R.string.already_add_to_bookshelf);

            List<BookSync> bookSyncs = new ArrayList<BookSync>();
            bookSyncs.add(BookCacheManager.getInstance().createBookSync(getActivity(), book));
            ShelfSyncManager.getInstance().mergeBookSyncs(getActivity(), bookSyncs);

            // The shelf sync runs off the calling thread and is skipped if the fragment has been
            // detached by the time the thread runs.
            new Thread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    FragmentActivity activity = getActivity();
                    if (null != activity) {
                        ShelfSyncManager.getInstance().syncShelf(activity);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }).start();

            // The notice carries a query string built from the Book's name-value pairs.
            ActivityUtils.notifyBookAdded(getActivity(), UrlBuilder.buildQuery(data.toNameValuePairs()));
        }
    }

    /**
     * Caches a cover under the MD5 of its URL, the same key that downloadBook stores in coverKey.
     * It returns early when no cache path is available or the file already exists, and refreshes
     * the list after loading even if no bitmap came back.
     */
    public final void downloadCover(final String coverPath) {
        final String coverKey = DocumentNameUtils.md5(coverPath);
        final String localPath = CacheFileUtil.getImagePath(coverKey);
        if (StringUtils3.isEmpty(localPath) || new File(localPath).exists()) {
            return;
        }

        imageLoader.loadImage(coverPath, new ImageLoadingListener2() {
            @Override
            public void onComplete(String path, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    ImageLoader2.saveBitmap(bitmap, localPath);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Series mode formats the id where search mode puts the keyword, followed by page.
     */
    public final String buildSeriesUrl(int seriesId) {
        return String.format(searchUrl, seriesId, page);
    }

    public final String buildSearchUrl(String keyWord) {
        return String.format(searchUrl, keyWord, page);
    }

    /**
     * Opens the detail screen for one book, passing the BookInfo as the "bookInfo" extra.
     */
    public final void openBookDetail(BookInfo bookInfo) {
        Intent intent = new Intent(getActivity(), OpdsBookDetailActivity.class);
        intent.putExtra("bookInfo", bookInfo);
        startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }

    /**
     * The positive button goes to the bookshelf; the negative button just closes the dialog.
     */
    public final void showAddedDialog(int resId) {
        new CustomerDialog(getActivity()).addMessage(resId).setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToBookshelf();
            }
        }).setNegativeButton(R.string.i_know, null).show();
    }

    /**
     * With CLEAR_TOP, an existing bookshelf activity in the task is brought forward and the
     * activities above it are finished.
     */
    public final void goToBookshelf() {
        Intent intent = new Intent(getContext(), BookshelfActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void handleMessage(android.os.Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            PageInfo2 result = (PageInfo2) msg.obj;
            switch (msg.what) {
            case MESSAGE_REFRESH:
                adapter.notifyDataSetChanged();
                break;
            // A fresh load stores both pageCount and page; these are the values onScroll compares
            // before paging.
            case MESSAGE_LOAD_PAGE:
                if (result != null) {
                    moreLayout.setVisibility(View.GONE);
                    pageCount = result.getPageCount();
                    page = result.getPage();
                } else {
                    CxToast.makeText(getActivity(), "").show();
                }
                break;
            // An appended page updates only page, so pageCount stays as reported by the first
            // load.
            case MESSAGE_APPEND_PAGE:
                if (result != null) {
                    page = result.getPage();
                }
                break;
            default:
                break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        };
    };

}
