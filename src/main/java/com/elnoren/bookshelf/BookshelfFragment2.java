/*
 * Shows the shelf's books in a swipeable list where tapping a row opens a finished book, or starts
 * or cancels its download. onActivityCreated builds the DAOs and network clients and reads the
 * title. It then either observes the view model's book list or asks for storage permission first,
 * and every list change is copied into the adapter. startDownload chooses a path by book source:
 * direct, through a URL LiveData, through a protocol handler, or through the path server.
 * Path-server failures with code 300 go through PathHandler to requestBookProtocol and back into
 * executePathRequest. The completed flag is kept the same on the Book and in shelfDao: cancels and
 * failures write 2, and each start resets it to 0.
 */
package com.elnoren.bookshelf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.dao.RecentBookDaoDelegate;
import com.elnoren.bookshelf.imports.ImportLocalBooksActivity;
import com.elnoren.bookshelf.wifi.WifiSendActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.RecentBookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.DownloadTask2;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.download.book.PathRequestRegistry;
import com.elnoren.download.book.old.BookIndex;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.pathserver.AsynPathRequest;
import com.elnoren.pathserver.BookUriConverter;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.google.android.material.snackbar.Snackbar;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.book.BookPathUtils;
import app.book.BookProviderUris;
import app.book.BookUtils;
import app.http4.HttpAsyncClientProvider;
import popupmenu.PopupMenu2;
import app.util5.StorageUtils;
import task.BackgroundWork;
import task.JobFactory;
import app.util4.CommonUtils2;
import url.UrlBuilder;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

/**
 * Bookshelf list: opening, downloading, renaming and deleting books.
 */
@NBSInstrumented
public class BookshelfFragment2 extends BaseFragment {
    /**
     * Holds the same literal key that onActivityCreated reads from the arguments to get the shelf
     * title.
     */
    public static final String EXTRA_TITLE = "title";

    /**
     * Request codes are distinct consecutive values, so onActivityResult and
     * onRequestPermissionsResult can route each result by equality alone.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 61185;
    public static final int REQUEST_APP_SETTINGS = 61186;
    public static final int REQUEST_OPEN_BOOK = 61187;
    public static final int REQUEST_BATCH_EDIT = 61188;
    public static final int REQUEST_RENAME_BOOK = 61189;
    public static final int REQUEST_IMPORT_LOCAL = 61190;
    public static final int REQUEST_WIFI_SEND = 61191;

    /**
     * View references are bound in onViewCreated and stay null until then.
     */
    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public BookAdapter2 adapter;
    public TextView storageCapacityView;

    /**
     * Obtained in onActivityCreated. Its getBookData LiveData holds the one list the adapter
     * shows, and deletions edit that list in place before setting or posting it back.
     */
    public BookshelfViewModel viewModel;
    /**
     * Created in initServices. shelfDao stores each book's completed flag and protocol, which the
     * download paths read and rewrite.
     */
    public ShelfDao shelfDao;
    public BookDao bookDao;
    public RecentBookDao bookRecordDao;
    /**
     * Each download path reattaches and reconnects it when isReady is false. onDestroyView
     * releases it and sets it to null.
     */
    public HttpAsyncClientProvider pathClient;
    /**
     * startDownload sets the user name and unique id on it before each path-server request, so the
     * latest values are used.
     */
    public AsynPathRequest asyncPathRequest;
    public PathHandler pathHandler;
    public BookDownloadProvider downloadProvider;
    /**
     * Set while a ShelfSyncTask runs, so repeated onResume calls do not start overlapping syncs.
     * The sync listener clears it.
     */
    public boolean syncing;
    public NBSTraceUnit traceUnit;
    /**
     * Lookup keyed by ssid that listenerProvider checks before building a new listener for a row.
     */
    public Map<String, BookDownloadListener> downloadListeners = new HashMap<>();

    /**
     * The left action backs out of the activity, and the right action opens the shelf menu from
     * buildShelfMenuItems.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (actionView == toolbar.getRightAction()) {
                showRightMenu();
            }
        }
    };

    /**
     * Imported books (isImport == 1) get Rename at index 0 and Delete at index 1, while other
     * books get only Delete at index 0. menuItemClickListener relies on this same order.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            Book book = adapter.getBook(position);
            if (book.isImport == 1) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_rename), 0xFFFF9500));
            }
            rightMenu.addMenuItem(createMenuItem(getString(R.string.delete), 0xFFFF0000));
        }
    };

    /**
     * One Paint is shared by every createMenuItem call, which resets its text size before each
     * measurement.
     */
    public Paint textPaint = new Paint();

    /**
     * Turns the menu index back into an action using the same isImport rule as swipeMenuCreator.
     * Rename closes the menu at once, while Delete leaves it open until a dialog button closes it.
     */
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            Book book = adapter.getBook(adapterPosition);
            int position = menuBridge.getPosition();
            if (book.isImport == 1) {
                if (position == 0) {
                    openRenameBook(book);
                    menuBridge.closeMenu();
                } else if (position == 1) {
                    showDeleteConfirm(book, menuBridge);
                }
            } else {
                if (position == 0) {
                    showDeleteConfirm(book, menuBridge);
                }
            }
        }
    };

    /**
     * Builds the listener a row uses. It seeds the listener with the stored file info and, when
     * DownloadManager still has a task for the ssid, points that task at the new listener. A
     * rebound row then shows an already started task; if the task is neither started nor pending,
     * the listener is left unattached.
     */
    public BookAdapter2.DownloadListenerProvider listenerProvider = new BookAdapter2.DownloadListenerProvider() {
        @Override
        public BookDownloadListener createDownloadListener(Book book) {
            BookDownloadListener listener = downloadListeners.get(book.getSsid());
            if (null == listener) {
                listener = new BookDownloadListener(getContext(), BookshelfFragment2.this);
                listener.setBook(book);
                listener.setDownloadFileInfo(DownloadManager.getFileInfo(getContext(), book.getSsid()));
                DownloadTask2 task = DownloadManager.getTask(book.getSsid());
                if (null != task) {
                    task.setListener(listener);
                    if (DownloadManager.isStarted(task.getTaskId())) {
                        listener.attachStarted(task.getTaskId());
                    } else if (DownloadManager.isPending(task.getTaskId())) {
                        listener.attachPending(task.getTaskId());
                    }
                }
            }
            return listener;
        }
    };

    /**
     * The view holder is looked up by adapter position. A book with completed == 1 opens.
     * Otherwise listener state 0 or 3 starts a download and any other state cancels it, so
     * repeated taps toggle the download.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            BookAdapter2.BookViewHolder viewHolder = (BookAdapter2.BookViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            int completed = viewHolder.book.getCompleted();
            if (completed == 1) {
                openBook(viewHolder.book);
            } else {
                int state = viewHolder.downloadListener.getState();
                if (state == 0 || state == 3) {
                    startDownload(viewHolder);
                } else {
                    cancelDownload(viewHolder);
                }
            }
        }
    };

    /**
     * Any long press opens batch edit with no extras, and onActivityResult reloads the list only
     * on RESULT_OK.
     */
    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View itemView, int position) {
            NewBookShelfActivity.launchForResult(BookshelfFragment2.this, null, REQUEST_BATCH_EDIT);
        }
    };

    /**
     * The arguments are read later in onActivityCreated, where the "title" entry sets the toolbar
     * title.
     */
    public static BookshelfFragment2 newInstance(Bundle args) {
        BookshelfFragment2 fragment = new BookshelfFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chooses a download path by book source. For example, source 12 goes to downloadDirectly and
     * source 14 to observeDownloadUrl. Every other source needs a protocol string, which decides
     * between downloadByProtocol and the path-server request below.
     */
    public final void startDownload(final BookAdapter2.BookViewHolder vh) {

        final int book_source = vh.book.getBook_source();

        if (book_source == 12) {
            downloadDirectly(vh);
        } else if (book_source == 14) {
            observeDownloadUrl(vh);
        } else {
            // With no protocol on the book, one is looked up in the local BookIndex under the book
            // directory. When found and stored in shelfDao, the partial download files for the
            // book are deleted.
            if (null == vh.book.getBookProtocol()) {
                BookIndex index = BookIndex.getIndex(BookDirectories.getBookDirectory(getContext()).getDirectory(), vh.book.ssid, true);
                if (null != index) {
                    vh.book.setBookProtocol(index.getBookProtocol());
                }
                if (null != vh.book.getBookProtocol()) {
                    if (this.shelfDao.updateBookProtocol(vh.book.getSsid(), vh.book.getBookProtocol())) {
                        deleteTempFiles(vh.book);
                    }
                }
            }
            // If no protocol could be found, the method returns without touching the row's state.
            if (null == vh.book.getBookProtocol()) return;
            if (!vh.book.getBookProtocol().startsWith("book://")) {
                downloadByProtocol(vh);
            } else {
                // A user name that is empty or equals "guest" is sent as "unRegister".
                String userName = BookshelfManager.getInstance().getUserName(getContext());
                if (CommonUtils2.isEmpty(userName) || Objects.equals(userName, "guest")) {
                    userName = "unRegister";
                }
                // The unique id is the shelf type written as a decimal string.
                String uniqueId = BookshelfManager.getInstance().getBookShelfType() + "";
                this.asyncPathRequest.setUserName(userName);
                this.asyncPathRequest.setUniqueId(uniqueId);
                asyncPathRequest.setClient(this.pathClient);

                final BookDownloadListener listener = vh.downloadListener;
                // The helper gets the activity context, the shared asyncPathRequest and alerts
                // off. Its listener is the row's own listener, so results and errors reach this
                // row.
                final BookPathRequestHelper pathRequestHelper = new BookPathRequestHelper();
                pathRequestHelper.setContext(getActivity())
                        .setPathClient(this.asyncPathRequest)
                        .setAlert(false);

                pathRequestHelper.setListener(listener);
                this.pathHandler = new PathHandler();
                final Book _book = vh.book;

                // On a code 300 expiry, this hands the helper and book to PathHandler, which
                // re-requests the protocol on the handler's thread.
                pathRequestHelper.setPathExpiredListener(new PathExpiredListener() {
                    @Override
                    public void onPathExpired() {
                        pathHandler.setParams(pathRequestHelper, _book);
                        pathHandler.sendEmptyMessage(0);
                    }
                });

                // The row is shown as started before the path lookup, so it shows progress while
                // the request runs.
                listener.attachStarted(_book.getSsid());
                // Both helper callbacks stop early when the book's completed flag is 2. The flag
                // must therefore be reset to 0, in the DB and on the object, before the request
                // goes out.
                if (_book.completed == 2) {
                    this.shelfDao.updateCompletedFlag(_book.getSsid(), 0);
                    _book.completed = 0;
                }

                if (null != _book.getBookProtocol()) {
                    // The helper is registered under the ssid string after it starts.
                    // processPathResponse removes the entry once a response has been handled.
                    executePathRequest(pathRequestHelper, _book.getBookProtocol());
                    PathRequestRegistry.putPathRequest(String.valueOf(_book.ssid), pathRequestHelper);
                } else {
                    pathRequestHelper.onException(0, null, null);
                }
            }
        }
    }

    /**
     * Subscribes with the fragment as owner to the URL LiveData for this book. Each emitted URL is
     * stored as both pdzUrl and protocol and starts downloadBookToPath, so a second emission
     * starts another download. Failures inside the observer are only logged.
     */
    public final void observeDownloadUrl(final BookAdapter2.BookViewHolder vh) {
        final BookDownloadListener listener = vh.downloadListener;
        BookshelfManager.getInstance().getShelfView().getCoverUrl(vh.book).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String url) {
                try {
                    Book book = listener.getBook();
                    book.setPdzUrl(url);
                    book.setBookProtocol(url);
                    downloadProvider.downloadBookToPath(book, shelfDao, listener);
                    File destFile = BookPathUtils.getBookFile(getContext(), book);
                    if (!destFile.exists() && !StringUtils3.isEmpty(book.cover)) {
                        downloadProvider.downloadCover(getContext(), book.ssid, book.cover, destFile.getAbsolutePath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // This reset, the cover fetch and attachStarted run right after subscribing, without
        // waiting for the URL.
        Book book = vh.book;
        if (book.completed == 2) {
            this.shelfDao.updateCompletedFlag(book.getSsid(), 0);
            book.completed = 0;
        }
        File destFile = BookPathUtils.getBookFile(getContext(), book);
        // The cover is fetched only when the file from getBookFile is missing and the book has a
        // cover URL.
        if (!destFile.exists() && !StringUtils3.isEmpty(book.cover)) {
            this.downloadProvider.downloadCover(getActivity(), book.ssid, book.cover, destFile.getAbsolutePath());
        }
        listener.attachStarted(book.getSsid());
    }

    /**
     * Makes sure the path client is connected, then passes the protocol to
     * BookshelfManager.openProtocol. The protocol is copied into pdzUrl and downloaded with the
     * fixed credentials from BookProviderUris. A failure is only logged, and the completed reset
     * and row redraw still run afterward.
     */
    public final void downloadByProtocol(BookAdapter2.BookViewHolder vh) {
        if (!this.pathClient.isReady()) {
            this.pathClient.attach(getContext());
            this.pathClient.connect();
        }
        try {
            BookshelfManager.getInstance().openProtocol(getActivity(), vh.book.bookProtocol);
            vh.book.pdzUrl = vh.book.bookProtocol;
            BookDownloadListener listener = vh.downloadListener;
            this.downloadProvider.downloadBookWithCredentials(vh.book, this.shelfDao, listener, BookProviderUris.ssreaderVersion, BookProviderUris.loginName, BookProviderUris.loginPassword);
            File destFile = BookPathUtils.getBookFile(getContext(), vh.book);
            if (!destFile.exists() && !StringUtils3.isEmpty(vh.book.cover)) {
                this.downloadProvider.downloadCover(getContext(), vh.book.ssid, vh.book.cover, destFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Book book = vh.book;
        if (book.completed == 2) {
            this.shelfDao.updateCompletedFlag(book.getSsid(), 0);
            vh.book.completed = 0;
        }
        // Redraws the row from its listener, because this path never calls attachStarted.
        vh.updateDownloadState();
    }

    /**
     * Downloads with the book's own data and no protocol lookup. The cover path comes from
     * getCoverPath rather than the book file path used by the other branches.
     */
    public final void downloadDirectly(BookAdapter2.BookViewHolder vh) {
        Book book = vh.book;
        if (!this.pathClient.isReady()) {
            this.pathClient.attach(getActivity());
            this.pathClient.connect();
        }

        try {
            BookDownloadListener listener = vh.downloadListener;
            this.downloadProvider.downloadBookWithListener(book, this.shelfDao, listener);
            final File coverFile = new File(BookPathUtils.getCoverPath(getContext(), book));
            if (!coverFile.exists() && !StringUtils3.isEmpty(book.cover)) {
                this.downloadProvider.downloadCover(getContext(), book.ssid, book.cover, coverFile.getAbsolutePath());
            }
            listener.attachStarted(book.getSsid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (book.completed == 2) {
            this.shelfDao.updateCompletedFlag(book.getSsid(), 0);
            book.completed = 0;
        }
    }

    /**
     * Asks BookshelfManager for fresh book info after a path expiry. A null result is ignored. The
     * first fixed message string reports an error on the row and shows a toast. The second one
     * either asks the user to log in or, when logged in, cancels the task, marks it pending and
     * starts the account login flow. Any other result is taken as the new protocol.
     */
    public final void requestBookProtocol(final BookPathRequestHelper pathRequestHelper, final Book book) {
        BookshelfManager.getInstance().loadBookInfo(getActivity(), book, new TaskCallback() {
            @Override
            public void onPostExecute(Object o) {
                if (null != o) {
                    if ("该图书已下架，下载失败!".equals(o)) {
                        pathRequestHelper.listener.onError(String.valueOf(book.ssid), null);
                        CxToast.makeText(getActivity(), "该图书无法下载！").show();
                    } else if (o.equals("验证错误")) {
                        if (!BookshelfManager.getInstance().isLoggedIn(getActivity())) {
                            CxToast.makeText(getActivity().getApplicationContext(), String.format("请登录后继续下载:《%s》", book.title)).show();
                            pathRequestHelper.listener.onError(String.valueOf(book.ssid), null);
                        } else {
                            // When logged in, the task is cancelled and flagged 2 so later path
                            // callbacks stop early. The row is then shown as pending while account
                            // login is handled.
                            downloadProvider.cancelTask(String.valueOf(book.getSsid()));
                            shelfDao.updateCompletedFlag(book.getSsid(), 2);
                            pathRequestHelper.listener.onPending(book.getSsid());

                            // If no account is bound for type 1 the login mode is switched.
                            // Otherwise, if no login binding exists, the user is redirected to log
                            // in.
                            if (!AccountManager.getInstance().hasBoundAccount(1)) {
                                AccountManager.getInstance().switchLoginMode(1);
                            } else if (!AccountManager.getInstance().hasLoginBinding(1)) {
                                AccountManager.getInstance().redirectToLogin(1);
                            }
                        }
                    } else {
                        // Any result other than the two fixed messages must be a String, or this
                        // cast throws.
                        String protocol = (String) o;
                        book.bookProtocol = protocol;
                        shelfDao.updateBookProtocol(book.ssid, book.bookProtocol);
                        // The same helper is reused, so its expiry counter carries over and
                        // retries stay bounded by MAX_PATH_EXPIRED_TIMES.
                        executePathRequest(pathRequestHelper, protocol);
                    }
                }

            }
        });
    }

    /**
     * The string passed as book is the protocol to resolve. The client is reconnected first if it
     * is not ready, because onDestroyView or an earlier release can leave it unready.
     */
    public final void executePathRequest(BookPathRequestHelper pathRequestHelper, String book) {
        if (!this.pathClient.isReady()) {
            this.pathClient.attach(getActivity());
            this.pathClient.connect();
        }
        pathRequestHelper.execute(book);
    }

    /**
     * The item width is the title's width at 16sp plus 24dp of padding. For example, a title
     * measuring 64px at density 3 gives 64 + 72 = 136px. The item's text size is also 16, so the
     * measurement matches what is drawn.
     */
    public final SwipeMenuItem createMenuItem(String title, int bkColor) {
        textPaint.setTextSize(DimensionUtils.spToPx(getContext(), 16));

        int width = (int) ((int) textPaint.measureText(title) + DimensionUtils.dpToPx(getContext(), 24));

        SwipeMenuItem swipeMenuItem = new SwipeMenuItem(getContext())
                .setBackgroundColor(bkColor)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setTextColor(Color.WHITE);
        return swipeMenuItem;
    }

    /**
     * A Handler built with the no-argument constructor, so it uses the Looper of the thread that
     * creates it in startDownload. The message content is ignored, and setParams must run before
     * each message is sent.
     */
    @NBSInstrumented
    public class PathHandler extends Handler {
        private Book book;
        private BookPathRequestHelper pathRequestHelper;
        public transient com.networkbench.agent.impl.instrumentation.NBSRunnableInspect nbsHandler;

        public PathHandler() {
            super();
            nbsHandler = new com.networkbench.agent.impl.instrumentation.NBSRunnableInspect();
        }

        /**
         * Requests the book protocol again after the download path expired.
         */
        @Override
        public void handleMessage(Message msg) {
            // Tracing hooks wrap the call so the handled message is timed.
            com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation.preRunMethod(this);
            requestBookProtocol(this.pathRequestHelper, book);
            com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation.sufRunMethod(this);
        }

        /**
         * Overwrites the previous pair, so the next message handled re-requests only the most
         * recently set book.
         */
        public void setParams(BookPathRequestHelper helper, Book _book) {
            this.pathRequestHelper = helper;
            book = _book;
        }
    }

    /**
     * The Wi-Fi and local import entries are always present. Batch edit is added only when the
     * loaded list is non-null and non-empty. showRightMenu matches clicks by comparing against the
     * same string resources.
     */
    public final List<String> buildShelfMenuItems() {

        List<String> arrayList = new ArrayList<>();

        arrayList.add(getString(R.string.includ_book_by_wifi));
        arrayList.add(getString(R.string.includ_book_by_local));


        List<Book> books = viewModel.getBookData().getValue();
        if (null != books && !books.isEmpty()) {
            arrayList.add(getString(R.string.bookshelf_batch_edit));
        }
        return arrayList;

    }

    /**
     * Tracing starts before super.onCreate so the whole fragment setup is measured.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        com.networkbench.agent.impl.instrumentation.NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);

    }

    /**
     * Returns null when no intent can be built for the book, and openBook then offers to remove
     * the book.
     */
    public final Intent buildOpenBookIntent(Book book) {
        return BookUtils.createOpenIntentQuietly(true, getContext(), book);
    }

    /**
     * Builds "capacity label:total/available label:free". A value of -1 from StorageUtils is shown
     * as a fixed fallback text instead of a size. The text is computed once in onViewCreated and
     * not refreshed later.
     */
    public final String getStorageCapacityText() {
        String storage = getString(R.string.downloadcenter_capacity);
        String free = getString(R.string.downloadcenter_Available);

        long availableBytes = StorageUtils.getAvailableBytes(getContext());
        long totalBytes = StorageUtils.getTotalBytes(getContext());

        String avv = "未知";
        if (availableBytes != -1) {
            avv = StorageUtils.formatSize(availableBytes);
        }

        String atv = "未知";
        if (totalBytes != -1) {
            atv = StorageUtils.formatSize(totalBytes);
        }

        return storage + ":" + atv + "/" + free + ":" + avv;
    }

    /**
     * Runs in onActivityCreated, after the views exist and before the list is observed, so every
     * click handler finds the DAOs and clients set.
     */
    public final void initServices() {
        this.shelfDao = new SqliteShelfDao(getContext());
        this.bookDao = new SqliteBookDao(getContext());
        this.bookRecordDao = new RecentBookDaoDelegate(getContext());
        this.pathClient = new HttpAsyncClientProvider();
        this.pathClient.attach(getContext());
        BookUriConverter pathUrlParser = new BookUriConverter();
        this.asyncPathRequest = new AsynPathRequest(pathUrlParser);

        this.downloadProvider = new BookDownloadProvider();
        this.downloadProvider.attach(getContext());
    }

    /**
     * Opens the system app-details screen for this package. The request code comes back to
     * onActivityResult, where REQUEST_APP_SETTINGS asks for the permission again. A failure to
     * start the screen is only logged.
     */
    public final void openAppDetails(int requestCode) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
            startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the reader for REQUEST_OPEN_BOOK, adding user and cloud extras only when a user name
     * exists. Source 4 with bookType 1, or source 14, with non-blank extras also opens the
     * matching Resource. Every opened book then goes to a URL built from its name-value pairs.
     */
    public final void openBook(Book book) {

        Intent intent = buildOpenBookIntent(book);

        if (null != intent) {
            String userName = BookshelfManager.getInstance().getUserName(getContext());
            if (null != userName) {
                intent.putExtra("extra_user_name", userName);
                intent.putExtra("extra_cloud_svr", "https://cloud.reader.example/reader_cloud");
            }
            startActivityForResult(intent, REQUEST_OPEN_BOOK);
            int book_source = book.book_source;
            String extra = book.extras;
            boolean openResource = false;
            if (book_source == 4 && book.bookType == 1) {
                openResource = true;
            } else if (book_source == 14) {
                openResource = true;
            }
            if (openResource && !CommonUtils2.isBlank(extra)) {
                Resource resource = BookshelfManager.getInstance().toResource(book);
                if (resource != null) {
                    BookshelfManager.getInstance().openResource(getContext(), resource);
                }
            }

            ActivityUtils.openUrl(getActivity(), UrlBuilder.build(book.toNameValuePairs()));
        } else {
            this.confirmRemoveMissingBook(book);
        }
    }

    /**
     * The flag 2 is stored before the task is cancelled. Helper callbacks that check completed ==
     * 2 on the listener's book then return early.
     */
    public final void cancelDownload(BookAdapter2.BookViewHolder vh) {
        this.shelfDao.updateCompletedFlag(vh.book.getSsid(), 2);
        vh.book.completed = 2;
        BookDownloadProvider downloadProvider = this.downloadProvider;
        downloadProvider.cancelTask(String.valueOf(vh.book.getSsid()));
    }

    /**
     * Shows the popup at the right toolbar action. Each chosen entry starts its screen with its
     * own request code so onActivityResult can reload afterward.
     */
    public final void showRightMenu() {
        toolbar.showMenu(toolbar.getRightAction(), buildShelfMenuItems(), new PopupMenu2.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(String menuItem) {
                if (StringUtils3.isEqual(menuItem,
                        getString(R.string.includ_book_by_local))) {
                    Intent intent = new Intent(getContext(), ImportLocalBooksActivity.class);
                    startActivityForResult(intent, REQUEST_IMPORT_LOCAL);
                } else if (StringUtils3.isEqual(menuItem,
                        getString(R.string.includ_book_by_wifi))) {
                    Intent intent = new Intent(getContext(), WifiSendActivity.class);
                    startActivityForResult(intent, REQUEST_WIFI_SEND);
                } else if (StringUtils3.isEqual(menuItem,
                        getString(R.string.bookshelf_batch_edit))) {
                    NewBookShelfActivity.launchForResult(BookshelfFragment2.this, null, REQUEST_BATCH_EDIT);
                }
            }
        });
    }

    /**
     * Passes the book's ssid under the key "bookId". onActivityResult reloads only on RESULT_OK.
     */
    public final void openRenameBook(Book book) {
        Intent intent = new Intent(getContext(), RenameBookActivity.class);
        intent.putExtra("bookId", book.ssid);
        startActivityForResult(intent, REQUEST_RENAME_BOOK);
    }


    /**
     * Only inflates the layout here, with tracing around it. Views are bound in onViewCreated.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.bookshelf.BookshelfFragment2", container);
        View rootView = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.bookshelf.BookshelfFragment2");
        return rootView;
    }

    /**
     * Sets up the toolbar, list and storage text from the inflated view.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        this.toolbar.getRightAction().setActionIcon(R.drawable.home_menu_left);
        this.toolbar.setOnActionClickListener(this.toolbarListener);
        this.recyclerView = (SwipeRecyclerView) view.findViewById(R.id.rv_book);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        // The menu creator and item listeners are set before setAdapter, because SwipeRecyclerView
        // wraps the adapter at that point and rejects them afterward.
        this.recyclerView.setSwipeMenuCreator(this.swipeMenuCreator);
        this.recyclerView.setOnItemClickListener(this.itemClickListener);
        this.recyclerView.setOnItemLongClickListener(this.itemLongClickListener);
        this.recyclerView.setOnItemMenuClickListener(this.menuItemClickListener);
        this.adapter = new BookAdapter2(getContext());
        // The listener provider is set before the adapter is attached, so the first rows bound
        // already get download listeners.
        this.adapter.setDownloadCallback(this.listenerProvider);
        this.recyclerView.setAdapter(this.adapter);
        this.storageCapacityView = (TextView) view.findViewById(R.id.tv_storage_capacity);
        this.storageCapacityView.setText(getStorageCapacityText());
    }

    /**
     * Runs after onViewCreated, so the toolbar exists when updateTitle runs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initServices();
        // The view model is scoped to this fragment, so its book list survives view recreation.
        this.viewModel = new ViewModelProvider(this).get(BookshelfViewModel.class);

        Bundle arguments = getArguments();
        if (null != arguments) {
            String title = arguments.getString("title");
            viewModel.setTitle(title);
        }

        updateTitle();

        // With storage permission granted, the list loads at once. Otherwise loading waits for
        // onRequestPermissionsResult.
        int permissionState = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            this.observeBookshelf();
        } else {
            this.requestStoragePermission();
        }
    }

    /**
     * After the user confirms, uploadBooks runs in the background on a retry job with a one-book
     * list. On completion, the first row with the same ssid is removed from the current list, the
     * list is set back and a full reload follows. The swipe menu closes as soon as the job is
     * submitted.
     */
    public final void showDeleteConfirm(final Book book, final SwipeMenuBridge menuBridge) {
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.addMessage(R.string.common_delete_message);
        customerDialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {

                    @Override
                    public Void doInBackground() {
                        List<Book> list = new ArrayList<>();
                        list.add(book);
                        BookshelfManager.getInstance().uploadBooks(list);
                        return null;
                    }
                }).enqueueWithLifecycle(BookshelfFragment2.this, new task.TaskCallback<Void>() {
                    @Override
                    public void onComplete(Void aVoid) {

                        // A null list is replaced by an empty one, so the removal loop and
                        // setValue still run.
                        List<Book> books = viewModel.getBookData().getValue();
                        if (books == null) {
                            books = new ArrayList<>();
                        }

                        Iterator<Book> iterator = books.iterator();
                        while (iterator.hasNext()) {
                            Book instance = iterator.next();
                            if (Objects.equals(instance.getSsid(), book.getSsid())) {
                                iterator.remove();
                                break;
                            }
                        }
                        viewModel.getBookData().setValue(books);
                        viewModel.loadBooks();
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });

                menuBridge.closeMenu();
            }
        }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        menuBridge.closeMenu();
                    }
                }).show();
    }

    /**
     * When a rationale should be shown, an indefinite Snackbar asks first and its OK action makes
     * the request. Otherwise the request is made at once, and either way the answer arrives in
     * onRequestPermissionsResult.
     */
    public final void requestStoragePermission() {

        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(getView(), R.string.fz_permission_write_external_storage, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    }).show();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    /**
     * A title from the arguments takes priority, and the my_bookshelf string is used when none was
     * given.
     */
    public final void updateTitle() {

        String title = viewModel.getTitle();
        if (null == title) {
            title = getString(R.string.my_bookshelf);
        }

        toolbar.setTitle(title);
    }

    /**
     * The observer is tied to the view lifecycle, so it is removed in onDestroyView. It ignores
     * the value passed in and reads the current list through refreshBookList. loadBooks then fills
     * the list.
     */
    public final void observeBookshelf() {

        viewModel.getBookData().observe(getViewLifecycleOwner(), new Observer<List<Book>>() {
            @Override
            public void onChanged(@Nullable List<Book> books) {
                refreshBookList();
            }
        });
        this.viewModel.loadBooks();
    }

    /**
     * Offered when no open intent exists for a book. Confirming deletes the book from the shelf
     * and recent-book DAOs on the calling thread. It then removes the first row with the same ssid
     * and posts the edited list back.
     */
    public final void confirmRemoveMissingBook(final Book book) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(R.string.book_not_exist_sure_to_delte)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shelfDao.delete(book.ssid);
                        bookRecordDao.delete(book.ssid);
                        List<Book> books = viewModel.getBookData().getValue();
                        Iterator<Book> iterator = books.iterator();
                        while (iterator.hasNext()) {
                            Book b = iterator.next();
                            if (Objects.equals(b.getSsid(), book.getSsid())) {
                                iterator.remove();
                                break;
                            }
                        }
                        viewModel.getBookData().postValue(books);
                    }
                })
                .show();
    }

    /**
     * The flag makes calls during a running sync return at once. When the sync finishes, the books
     * reload only if the fragment is still added, since the task can end after the fragment
     * leaves.
     */
    public final void startSync() {
        if (syncing) {
            return;
        }
        syncing = true;

        ShelfSyncTask syncTask = new ShelfSyncTask(getContext(), shelfDao);
        syncTask.setSyncListener(new ShelfSyncTask.SyncListener() {
            @Override
            public void onSyncFinished() {
                syncing = false;
                if (isAdded()) {
                    viewModel.loadBooks();
                }
            }
        });
        // The task runs on the thread pool executor, so it does not queue behind other AsyncTasks
        // on the serial executor.
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null list becomes an empty one, so the adapter is cleared rather than left with stale
     * rows.
     */
    public final void refreshBookList() {
        List<Book> books = viewModel.getBookData().getValue();
        if (null == books) {
            books = new ArrayList<>();
        }
        adapter.setBooks(books);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returning from settings asks for the permission again. Returning from the reader clears the
     * adapter's record cache and reloads whatever the result. Batch edit and rename reload only on
     * RESULT_OK, while import and Wi-Fi send always reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_APP_SETTINGS) {
            this.requestStoragePermission();
        } else if (requestCode == REQUEST_OPEN_BOOK) {
            this.adapter.clearRecordCache();
            this.viewModel.loadBooks();
        } else if (requestCode == REQUEST_BATCH_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                this.viewModel.loadBooks();
            }
        } else if (requestCode == REQUEST_RENAME_BOOK) {
            if (resultCode == Activity.RESULT_OK) {
                this.viewModel.loadBooks();
            }
        } else if (requestCode == REQUEST_IMPORT_LOCAL || requestCode == REQUEST_WIFI_SEND) {
            this.viewModel.loadBooks();
        }
    }

    /**
     * Exactly one granted result starts observing the list.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.observeBookshelf();
            } else {
                // If a rationale may still be shown, it asks again. Otherwise a Snackbar offers
                // the app settings, whose return is handled in onActivityResult.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    this.requestStoragePermission();
                } else {
                    Snackbar.make(getView(), R.string.fz_permission_write_external_storage, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.setting, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSActionInstrumentation.onClickEventEnter(v);
                                    openAppDetails(REQUEST_APP_SETTINGS);
                                    NBSActionInstrumentation.onClickEventExit();
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * The provider and client are released once the view is gone and set to null, and initServices
     * creates new ones when the activity is created again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != this.downloadProvider) {
            this.downloadProvider.release();
            this.downloadProvider = null;
        }

        if (null != this.pathClient) {
            this.pathClient.release();
            this.pathClient = null;
        }
    }

    /**
     * Called by BookPathRequestHelper.onException when a path expiry is still within the retry
     * limit.
     */
    public interface PathExpiredListener {
        void onPathExpired();
    }

    /**
     * A sync starts on every resume, and the syncing flag keeps runs from overlapping.
     */
    @Override
    public void onResume() {
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.bookshelf.BookshelfFragment2");
        super.onResume();
        startSync();
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.bookshelf.BookshelfFragment2");
    }

    @Override
    public void onStart() {
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.bookshelf.BookshelfFragment2", this);
        super.onStart();
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.bookshelf.BookshelfFragment2");
    }

    /**
     * Only reports the visibility change to tracing before passing it on.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onPause() {
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    public class BookPathRequestHelper extends com.elnoren.pathserver.PathRequestHelper {

        /**
         * The check uses a post-increment, so counts 0, 1 and 2 pass. After three expiries, the
         * fourth takes the failure branch and resets the count.
         */
        private static final int MAX_PATH_EXPIRED_TIMES = 3;

        private int pathExpiredTimes = 0;

        /**
         * onException and processPathResponse cast this listener to BookDownloadListener, so it
         * must be one.
         */
        public void setListener(DownloadListener listener) {
            this.listener = listener;
        }

        DownloadListener listener;

        /**
         * super runs first. Message 1 carries the temporary Book built in processPathResponse and
         * starts the file download and cover fetch on this handler's thread.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Book book = (Book) msg.obj;
                downloadProvider.downloadBookToPath(book, shelfDao, listener);
                File destFile = BookPathUtils.getBookFile(getContext(), book);
                if (!destFile.exists() && !StringUtils3.isEmpty(book.cover)) {
                    downloadProvider.downloadCover(getActivity(), book.ssid, book.cover, destFile.getAbsolutePath());
                }
            }
        }

        /**
         * When this listener is null, an expiry within the limit does nothing and the row keeps
         * its current state.
         */
        PathExpiredListener pathExpiredListener;

        public void setPathExpiredListener(PathExpiredListener listener) {
            this.pathExpiredListener = listener;
        }

        @Override
        public void onException(int responseCode, Exception e, PathResponse response) {

            // An expired path (code 300) is retried a limited number of times.
            if ((responseCode == 300 || (response != null && response.getErrorCode() == 300))
                    && pathExpiredTimes++ < MAX_PATH_EXPIRED_TIMES) {
                if (null != this.pathExpiredListener) {
                    this.pathExpiredListener.onPathExpired();
                }

            } else {
                // The count is reset so a later request on this helper gets the full number of
                // expiry retries again.
                pathExpiredTimes = 0;
                BookDownloadListener downloadListener = (BookDownloadListener) this.listener;
                final Book book = downloadListener.getBook();
                // A book already flagged 2 was cancelled or has already failed, so nothing more is
                // reported.
                if (book.completed == 2) {
                    return;
                }
                BookshelfFragment2.this.shelfDao.updateCompletedFlag(book.ssid, 2);

                // The message adds the response text, the exception class and an error code, in
                // that order. For example, a null response, an IOException and code 0 give "can't
                // reach path server exception. java.io.IOException errorCode=0".
                String errMsg = "can't reach path server exception. ";

                if (response != null && response.getErrorMsg() != null) {
                    errMsg += response.getErrorMsg();
                }

                if (e != null) {
                    errMsg += e.getClass().getName();
                }

                if (response != null) {
                    errMsg += (" errorCode=" + response.getErrorCode());
                } else {
                    errMsg += (" errorCode=" + responseCode);
                }
                IOException throwable = new IOException(errMsg);

                // The error reaches the row only if the listener has a bound view holder, but the
                // flag 2 above is stored either way.
                BookAdapter2.BookViewHolder holder = downloadListener.getCurrentViewHolder();
                if (null != holder) {
                    holder.downloadListener.onError(book.getSsid(), throwable);
                }

            }
        }

        /**
         * Builds a temporary Book from the response, with bookType 5 for media type "book/epubpdg"
         * and 0 otherwise. It stores that type on the saved book and sends message 1. Responses
         * are skipped when the listener's book is flagged 2.
         */
        @Override
        public void processPathResponse(String book, PathResponse response) {
            if (null != listener) {
                if (listener instanceof BookDownloadListener) {
                    BookDownloadListener downloadListener = (BookDownloadListener) listener;
                    Book b = downloadListener.getBook();
                    if (b.completed == 2) return;
                    Book tb = new Book();
                    tb.ssid = response.getSSId();
                    tb.bookProtocol = book;
                    tb.title = response.getBookName();
                    if (response.getMediaType() != null && response.getMediaType().equals("book/epubpdg")) {
                        tb.bookType = 5;
                    } else {
                        tb.bookType = 0;
                    }

                    try {

                        // Only the last path segment is URL-encoded, so the slashes stay. For
                        // example, ".../files/my book.pdz" becomes ".../files/my+book.pdz", and a
                        // URL with no slash is kept as it is.
                        String pdzUrl = response.getPdzUrl();
                        int slashIndex = pdzUrl.lastIndexOf('/');
                        if (slashIndex > -1) {
                            String preSlash = pdzUrl.substring(0, slashIndex + 1);
                            String tail = pdzUrl.substring(slashIndex + 1);
                            tail = URLEncoder.encode(tail, "utf-8");
                            pdzUrl = preSlash + tail;
                        }
                        tb.pdzUrl = pdzUrl;
                        Book temp = bookDao.getBook(b.getSsid());
                        temp.setBookType(tb.getBookType());
                        bookDao.update(temp);
                        obtainMessage(1, tb).sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onException(0, e, null);
                    }


                    // Runs even after an exception. The registry key is the ssid from the
                    // response, not the ssid the request was stored under.
                    PathRequestRegistry.removePathRequest(String.valueOf(tb.ssid));
                }
            }
        }
    }

    /**
     * Deletes dl.temp and dl.index in the book's ssid folder, and the book file's ".temp" sibling.
     * Missing files only make delete return false, and other failures are logged.
     */
    public final void deleteTempFiles(Book book) {
        try {
            File dir = new File(BookDirectories.getBookDirectory(getContext()).getDirectory(), String.valueOf(book.ssid));
            File tempFile = new File(dir, "dl.temp");
            File indexFile = new File(dir, "dl.index");

            File bookFile = BookUtils.getBookFile(getContext(), book);
            String bookTempFile = bookFile.getAbsolutePath() + ".temp";
            File TempFile = new File(bookTempFile);

            tempFile.delete();
            indexFile.delete();
            TempFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
