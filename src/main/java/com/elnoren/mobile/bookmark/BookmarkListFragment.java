/*
 * Shows the current account's bookmarks by merging a paged list fetched from the server with
 * bookmarks read from a local database, and lets the user open, delete or clear them. Each request
 * runs through a LoaderManager loader keyed by one of the LOADER_ID constants. A list result is
 * parsed in the background by onCompleteInBackground; handleLoaderResult then appends new items to
 * remoteBookmarks and follows with a local load whose callbacks fill localBookmarks. refreshList
 * rebuilds displayBookmarks, the list the adapter shows, from those two lists and sorts it.
 * Bookmarks of type 3 or 4 are deleted through the database helper and opened in
 * WebAppViewerActivity, while others go through server calls and open in WebAppCommonViewer.
 */
package com.elnoren.mobile.bookmark;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceJsonParser;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.subject.TurnPageProtocol;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.bookmark.BookmarkDatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class BookmarkListFragment extends BaseFragment implements DataLoader.OnCompleteListener, AdapterView.OnItemClickListener {

    /**
     * Action string the broadcast receiver listens for; any local broadcast with this exact action
     * makes the fragment call loadPage(false) again.
     */
    public static final String LOCAL_MARK_RECEIVER_ACTION = "com.elnoren.mobile.bookmark.BookmarkListFragment.OnReflsuLocalMarkDataReceiver";

    /**
     * Loader ids must stay distinct: the three server requests share ResultLoaderCallbacks and are
     * told apart only by this id, while LOADER_ID_LOCAL uses BookmarkListLoaderCallbacks.
     */
    public static final int LOADER_ID_LIST = 61699;
    public static final int LOADER_ID_DELETE = 61700;
    public static final int LOADER_ID_LOCAL = 61701;
    public static final int LOADER_ID_CLEAR = 61702;

    /**
     * Server page size; it is also the threshold in the local merge that decides whether local
     * bookmarks are filtered by insert time.
     */
    public static final int PAGE_SIZE = 20;

    public Button backButton;
    public TextView titleView;
    public Button clearButton;
    public TextView tipView;
    public View reloadView;
    public View loadingView;
    public SwipeListView bookmarkListView;
    public ListFooter footer;
    public BookmarkAdapter adapter;
    /**
     * Server bookmarks collected so far across pages, deduplicated by id; its size decides which
     * page loadPage requests next.
     */
    public List<Bookmark> remoteBookmarks = new ArrayList<Bookmark>();
    /**
     * The list instance handed to the adapter, so it is cleared and refilled in place by
     * refreshList rather than replaced.
     */
    public List<Bookmark> displayBookmarks = new ArrayList<Bookmark>();

    /**
     * Total count reported by the last successful list response; the footer shows its end state
     * once remoteBookmarks reaches it.
     */
    public int totalCount;

    public BookmarkDatabaseHelper bookmarkDao;

    public Activity hostActivity;

    /**
     * Bookmarks from the local database that survived the merge filter in
     * BookmarkListLoaderCallbacks.
     */
    public List<Bookmark> localBookmarks = new ArrayList<Bookmark>();

    public ResourceOpener resourceJumper = new ResourceOpener();

    public NBSTraceUnit traceUnit;

    /**
     * Asks for confirmation, then starts the server-side clear; the negative button has no
     * listener, so cancelling only dismisses the dialog.
     */
    public void showClearAllDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(getString(R.string.something_xuexitong_deleteallbookmark));
        dialog.setPositiveButton(getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestClearAll();
            }
        });
        dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle), null);
        dialog.show();
    }

    public void showDeleteDialog(final Bookmark bookmark) {
        // Closes the swiped-open row before the dialog appears, so the row is not left open if the
        // user cancels.
        bookmarkListView.closeItem();
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(getString(R.string.something_xuexitong_deletebookmark));
        dialog.setPositiveButton(getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteBookmark(bookmark);
            }
        });
        dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle), null);
        dialog.show();
    }


    /**
     * The comparator reverses the arguments, so displayBookmarks ends up in descending order of
     * Bookmark's own compareTo.
     */
    public final void sortBookmarks() {
        Comparator<Bookmark> comp = new Comparator<Bookmark>() {
            public int compare(Bookmark lhs, Bookmark rhs) {
                return rhs.compareTo(lhs);
            }
        };
        Collections.sort(displayBookmarks, comp);
    }

    /**
     * When the list is already at the top nothing is done; otherwise a far-down list first jumps
     * to row 10, so the smooth scroll covers at most ten rows, e.g. from row 150 it jumps to 10
     * and then glides to 0.
     */
    public final void scrollToTop() {
        int firstVisibleItem = bookmarkListView.getFirstVisiblePosition();
        if (firstVisibleItem == 0) {
            return;
        }
        if (firstVisibleItem > 10) {
            bookmarkListView.setSelection(10);
        }
        // The smooth scroll is posted 20 ms later, after the list has applied the setSelection
        // jump.
        bookmarkListView.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                bookmarkListView.smoothScrollToPosition(0);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 20);
    }

    /**
     * Binds the toolbar, back and clear buttons, the swipe list with its load-more footer and the
     * adapter; it must run before any loader result arrives, because the result handlers use these
     * views.
     */
    public final void initView(View view) {

        View toolbar = view.findViewById(R.id.toolbar);
        // Tapping the toolbar scrolls the list back to the top.
        toolbar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                scrollToTop();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        backButton = (Button) view.findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                hostActivity.onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.bookmark));

        bookmarkListView = (SwipeListView) view.findViewById(R.id.lv_bookmark);
        bookmarkListView.setOpenLongClickMod(false);
        bookmarkListView.setSwipeMode(SwipeListView.MODE_RIGHT);
        footer = new ListFooter(getActivity());
        // Loading more stays off until the first successful page or the scroll listener turns it
        // on.
        footer.setLoadEnable(false);
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            public void onLoadMore() {
                loadPage(true);
            }
        });
        bookmarkListView.addFooterView(footer);
        bookmarkListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is asked for only when scrolling stops with the last position visible;
                // getCount includes the footer view, so the footer itself must come into view.
                if (SCROLL_STATE_IDLE == scrollState && bookmarkListView.getLastVisiblePosition() == bookmarkListView.getCount() - 1) {
                    footer.loadMore();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the footer reports status 2, it is enabled with its end state only when
                // the list is longer than the screen (more items than visible ones); otherwise it
                // is disabled.
                if (footer.getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        footer.setLoadEnable(true);
                        footer.showEndState();
                    } else {
                        footer.setLoadEnable(false);
                    }
                }
            }
        });
        bookmarkListView.setOnItemClickListener(this);
        adapter = new BookmarkAdapter(getActivity(), displayBookmarks);
        adapter.setOperationListener(new BookmarkAdapter.BookmarkOperationListener() {
            public void onDelete(Bookmark bookmark) {
                showDeleteDialog(bookmark);
            }

            @Override
            public void onCourseClick(Bookmark bookmark) {
                // Types 3 and 4 open their special URL through openBookmark; any other type needs
                // a parsable jsonInfo resource, and a parse failure is only printed, so the tap
                // does nothing.
                if (bookmark.getType() == 3 || bookmark.getType() == 4) {
                    openBookmark(bookmark, true);
                } else {
                    String json = bookmark.getJsonInfo();
                    if (!StringUtils3.isEmpty(json)) {
                        try {
                            Resource resource = ResourceJsonParser.parseResource(json);
                            if (resource != null) {
                                resourceJumper.openWithLoginCheck(BookmarkListFragment.this.getContext(), BookmarkListFragment.this, resource);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        bookmarkListView.setAdapter(adapter);

        reloadView = view.findViewById(R.id.reload);
        tipView = (TextView) view.findViewById(R.id.tvTip);
        loadingView = view.findViewById(R.id.circle_loading);

        clearButton = (Button) view.findViewById(R.id.btnRight);
        // The clear button starts grey and not clickable; refreshList makes it active once there
        // is at least one bookmark to show.
        clearButton.setTextColor(Color.parseColor("#999999"));
        clearButton.setText(R.string.common_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                showClearAllDialog();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        clearButton.setClickable(false);
        clearButton.setVisibility(View.VISIBLE);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page load starts here, once the views from onCreateView exist; the receiver is
        // registered right after.
        loadPage(false);
        registerLocalReceiver();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is kept for the back button and for starting viewers in openBookmark;
        // the database helper is created here so it is ready before any load completes.
        hostActivity = getActivity();
        bookmarkDao = new BookmarkDatabaseHelper(activity);
    }

    /**
     * Runs on the loader's background thread before onLoadFinished: list results are parsed into
     * Bookmark items, while delete and clear results only get their status parsed; LOADER_ID_LOCAL
     * is not handled here.
     */
    public void onCompleteInBackground(Context context, int id, Result result) {
        switch (id) {
            case LOADER_ID_LIST:
                DataParser.parseList(context, result, Bookmark.class);
                break;
            case LOADER_ID_DELETE:
                DataParser.parseResultStatus(context, result);
                break;
            case LOADER_ID_CLEAR:
                DataParser.parseResultStatus(context, result);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.bookmark.BookmarkListFragment", container);
        View view = inflater.inflate(R.layout.fragment_bookmark_list, null);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.bookmark.BookmarkListFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is null if onActivityCreated never ran, so unregistering only when it
        // exists avoids touching an unregistered receiver.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Items are read from the adapter view, so the position maps onto displayBookmarks.
        Bookmark bookmark = (Bookmark) parent.getItemAtPosition(position);
        // Types 3 and 4 open their chapter URL through openBookmark with openMain false; every
        // other type opens its chapter URL in WebAppCommonViewer with client tool mode 2.
        if (bookmark.getType() == 3 || bookmark.getType() == 4) {
            openBookmark(bookmark, false);
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(bookmark.getChapterUrl());
            params.setTitle(bookmark.getChapterName());
            params.setUseClientTool(2);
            params.setShowCloseBtnOnForwardPage(1);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);

        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.bookmark.BookmarkListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.bookmark.BookmarkListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.bookmark.BookmarkListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.bookmark.BookmarkListFragment");
    }

    /**
     * Destroying the previous loader first makes initLoader start a fresh request instead of
     * handing back a cached result under the same id; the clear request is keyed by the account
     * puid.
     */
    public final void requestClearAll() {
        getLoaderManager().destroyLoader(LOADER_ID_CLEAR);
        Bundle args = new Bundle();
        String url = ApiUrls.getDeleteChapterBookmarksUrl(AccountManager.getInstance().getAccount().getPuid());
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_ID_CLEAR, args, new ResultLoaderCallbacks());
    }

    public final void deleteBookmark(Bookmark bookmark) {
        // Types 3 and 4 exist only in the local database, so they are removed from it directly,
        // and the list changes only when at least one row was deleted.
        if (bookmark.getType() == 3 || bookmark.getType() == 4) {
            if (bookmarkDao.deleteBookmarkById(bookmark.getId()) > 0) {
                localBookmarks.remove(bookmark);
                bookmarkListView.closeItem();
                refreshList();
            }
        } else {
            loadingView.setVisibility(View.VISIBLE);
            getLoaderManager().destroyLoader(LOADER_ID_DELETE);
            Bundle args = new Bundle();
            // The server delete uses the account uid and needs the bookmark id to be a decimal
            // integer string, because parseInt throws on anything else.
            String url = ApiUrls.getDeleteChapterBookmarksByIdUrl(AccountManager.getInstance().getAccount().getUid(), Integer.parseInt(bookmark.getId()));
            args.putString("apiUrl", url);
            // The bookmark travels with the callbacks so the success handler knows which entry to
            // remove.
            getLoaderManager().initLoader(LOADER_ID_DELETE, args, new ResultLoaderCallbacks(bookmark));
        }
    }


    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Runs on the main thread after onLoadFinished; status 1 means success for every id, and the
     * bookmark argument is non-null only for deletions.
     */
    @SuppressWarnings("unchecked")
    public final void handleLoaderResult(int loaderId, Result result, Bookmark bookmark) {
        switch (loaderId) {
            case LOADER_ID_LIST:
                if (result.getStatus() == 1) {
                    ListData data = (ListData) result.getData();
                    totalCount = data.getAllCount();
                    List<Bookmark> tmp = new ArrayList<Bookmark>();
                    tmp.addAll(data.getList());
                    // Drops every fetched item whose id is already in remoteBookmarks, so
                    // re-fetching a partly loaded page adds no duplicates, e.g. with 25 held, page
                    // 2 returns items 21 to 40 and only 26 to 40 are appended.
                    for (Iterator itr = tmp.iterator(); itr.hasNext(); ) {
                        Bookmark b = (Bookmark) itr.next();
                        boolean exist = false;
                        for (Bookmark remote : remoteBookmarks) {
                            if (TextUtils.equals(b.getId(), remote.getId())) {
                                exist = true;
                                break;
                            }
                        }
                        if (exist) {
                            itr.remove();
                        }
                    }
                    remoteBookmarks.addAll(tmp);
                    footer.setLoadEnable(true);
                    // Reaching the reported total shows the footer's end state; otherwise it stays
                    // ready for another page.
                    if (remoteBookmarks.size() >= totalCount) {
                        footer.showEndState();
                    } else {
                        footer.showNormalState();
                    }
                } else {
                    // With nothing loaded yet the failure shows a reload view whose tap repeats
                    // loadPage(false); if earlier pages exist they stay, and only the footer is
                    // reset.
                    if (remoteBookmarks.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                        reloadView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                loadPage(false);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    } else {
                        footer.showNormalState();
                    }
                    CxToast.make(getActivity(), result.getMessage()).show();
                }
                // 拉取离线的数据
                loadLocalBookmarks();
                break;
            case LOADER_ID_CLEAR:
                if (result.getStatus() == 1) {
                    // A successful server clear also removes this account's rows from the local
                    // database, so both lists are emptied together.
                    bookmarkDao.deleteByPuid(AccountManager.getInstance().getAccount().getPuid());
                    remoteBookmarks.clear();
                    localBookmarks.clear();
                    refreshList();
                } else {
                    CxToast.make(getActivity(), result.getMessage()).show();
                }
                break;
            case LOADER_ID_DELETE:
                if (result.getStatus() == 1) {
                    bookmarkListView.closeItem();
                    // Removing and then breaking at once keeps the for-each loop from going on
                    // over the changed list.
                    for (Bookmark bm : remoteBookmarks) {
                        if (TextUtils.equals(bm.getId(), bookmark.getId())) {
                            remoteBookmarks.remove(bm);
                            refreshList();
                            break;
                        }
                    }
                } else {
                    CxToast.make(getActivity(), result.getMessage()).show();
                }
                break;
            default:
                break;
        }

    }


    /**
     * Paging loads skip the full-screen loading view because the footer shows their progress; the
     * reload view is hidden in both cases.
     */
    public final void loadPage(boolean paging) {
        reloadView.setVisibility(View.GONE);
        if (!paging) {
            loadingView.setVisibility(View.VISIBLE);
        }
        getLoaderManager().destroyLoader(LOADER_ID_LIST);
        Bundle args = new Bundle();
        // The page is derived from what is held: 0 bookmarks gives page 1, 20 gives page 2, and 25
        // also gives page 2, whose overlap the id check in handleLoaderResult filters out.
        int page = remoteBookmarks.size() / PAGE_SIZE + 1;
        String url = ApiUrls.getChapterBookmarksListUrl(AccountManager.getInstance().getAccount().getUid(), page, PAGE_SIZE);
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_ID_LIST, args, new ResultLoaderCallbacks());
    }

    /**
     * Shared callbacks for the list, delete and clear requests; the loader id picks the handling.
     */
    public final class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public Bookmark bookmark;

        public ResultLoaderCallbacks() {
        }

        public ResultLoaderCallbacks(Bookmark bookmark) {
            this.bookmark = bookmark;
        }

        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Destroying the finished loader makes each result delivered only once and frees the
            // id for the next initLoader.
            getLoaderManager().destroyLoader(id);
            // The loading view is hidden before any result is handled, including failures.
            loadingView.setVisibility(View.GONE);
            handleLoaderResult(id, result, bookmark);
        }

        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The fragment is the completion listener, so onCompleteInBackground parses the raw
            // result before it arrives here.
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(BookmarkListFragment.this);
            return loader;
        }

        public void onLoaderReset(Loader<Result> loader) {
        }

    }

    /**
     * Callbacks for reading local bookmarks; only LOADER_ID_LOCAL gets a loader, and any other id
     * gets null.
     */
    public class BookmarkListLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<Bookmark>> {

        public Loader<List<Bookmark>> onCreateLoader(int id, Bundle bundle) {
            if (id == LOADER_ID_LOCAL) {
                return new MarkDataLoader(getActivity());
            }
            return null;
        }

        public void onLoadFinished(Loader<List<Bookmark>> loader, List<Bookmark> data) {
            getLoaderManager().destroyLoader(loader.getId());
            // A null result keeps the previous localBookmarks, but the list is still refreshed.
            if (data != null) {
                localBookmarks.clear();
                if (!remoteBookmarks.isEmpty()) {
                    // Takes the insert time of the last remote bookmark held; with 20 or more
                    // remote bookmarks in total only local ones inserted after it are kept, e.g.
                    // with a cutoff of 1000 a local item at 1100 stays and one at 900 is left out.
                    long remoteOldest = remoteBookmarks.get(remoteBookmarks.size() - 1).getInsertTime();
                    if (totalCount >= PAGE_SIZE) {
                        for (Bookmark bookmark : data) {
                            if (bookmark.getInsertTime() > remoteOldest) {
                                localBookmarks.add(bookmark);
                            }
                        }
                    } else {
                        localBookmarks.addAll(data);
                    }
                } else {
                    localBookmarks.addAll(data);
                }
            }
            refreshList();
        }

        public void onLoaderReset(Loader<List<Bookmark>> loader) {
        }
    }

    /**
     * Recreates the local loader so each call reads the database again instead of reusing an old
     * result.
     */
    public void loadLocalBookmarks() {
        getLoaderManager().destroyLoader(LOADER_ID_LOCAL);
        getLoaderManager().initLoader(LOADER_ID_LOCAL, null, new BookmarkListLoaderCallbacks());
    }

    /**
     * Rebuilds displayBookmarks from remote then local items, sorts the result, updates the empty
     * state and clear button, and finally tells the adapter.
     */
    public void refreshList() {
        displayBookmarks.clear();
        displayBookmarks.addAll(remoteBookmarks);
        displayBookmarks.addAll(localBookmarks);
        sortBookmarks();
        if (displayBookmarks.isEmpty()) {
            footer.setLoadEnable(false);
            tipView.setText("暂无书签！");
            tipView.setVisibility(View.VISIBLE);
            clearButton.setTextColor(Color.parseColor("#999999"));
            clearButton.setClickable(false);
        } else {
            tipView.setVisibility(View.GONE);
            // The color and clickability are set only when the button changes from inactive to
            // active.
            if (!clearButton.isClickable()) {
                clearButton.setTextColor(Color.parseColor("#0099ff"));
                clearButton.setClickable(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * openMain chooses the special URL, and a blank one cancels the open, over the chapter URL;
     * the viewer is started with client tool mode 1 and the isLocal extra.
     */
    public final void openBookmark(Bookmark bookmark, boolean openMain) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(bookmark.getChapterName());
        if (openMain) {
            if (StringUtils3.isBlank(bookmark.getSpecialUrl())) {
                return;
            }
            params.setUrl(bookmark.getSpecialUrl());
        } else {
            params.setUrl(bookmark.getChapterUrl());
        }
        params.setUseClientTool(1);
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra("isLocal", true);
        // The static offlineMode flag in TurnPageProtocol is set before the viewer starts: false
        // for type 3, true for type 4, and unchanged for other types.
        if (bookmark.getType() == 3) {
            TurnPageProtocol.offlineMode = false;
        } else if (bookmark.getType() == 4) {
            TurnPageProtocol.offlineMode = true;
        }
        hostActivity.startActivity(intent);
    }

    public static BookmarkListFragment newInstance() {
        return new BookmarkListFragment();
    }

    /**
     * Null until registerLocalReceiver runs; onDestroy checks it before unregistering.
     */
    public LocalMarkDataReceiver receiver;


    public class LocalMarkDataReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            loadPage(false);
        }
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent through the same manager in
     * this app reach the receiver.
     */
    public void registerLocalReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BookmarkListFragment.LOCAL_MARK_RECEIVER_ACTION);
        receiver = new LocalMarkDataReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

}
