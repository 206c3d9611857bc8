package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.CommonLog;
import com.elnoren.mobile.note.CommonLogList;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.util.NoteConfigUtil;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.note.widget.CommomLogListTitleBar;
import com.elnoren.mobile.note.widget.FloatListRelativeLayout;
import com.elnoren.mobile.note.widget.FloatListView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DataListLoaderNew;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import app.event2.NoteFetchResult;
import app.event2.NoteHolder;
import app.event4.ContextHolder;
import app.placeholder.GoToTopEvent;
import search.SearchHistoryDao;
import task.TaskCallback;
import app.util4.CommonUtils2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 展示共用日志列表
 */
@NBSInstrumented
public class ShareCommonLogListFragment extends BaseFragment implements View.OnClickListener, CommomLogListTitleBar.NoteGroupListener, NightModeHelper.NightModeListener, SearchPresenter {
    /**
     * Request code given to FragmentLauncher when openNoteListPage opens NoteListResultFragment.
     */
    public static final int REQUEST_NOTE_LIST = 1085;
    /**
     * Inflated on its own in onCreateView; initViews reads the search bar, the calendar button and
     * emptyContainer from it, and adds it as a list header only in the normal mode with no search
     * listener.
     */
    public View searchBarView;

    /**
     * Set in onAttach only when both the startTime and endTime arguments are present; buildListUrl
     * then takes the common log from the "commonLog" argument, the title-bar actions are hidden,
     * and empty results show noNoteImage instead of the tip text.
     */
    public boolean isDateRange = false;
    /**
     * Page size sent in the ID-list URL; ShareIdListLoaderCallbacks also divides the server's
     * total count by it to get totalPages.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Loader id of the second stage, which turns a comma-joined ID string into NoteInfo rows;
     * loadShareIds destroys it before each initLoader, so the new URL is used instead of the
     * loader already held under this id.
     */
    public static final int LOADER_NOTE_LIST = 66;
    /**
     * Loader id of the first stage, which fetches one page of note IDs; loadNotes destroys and
     * recreates it for every page for the same reason.
     */
    public static final int LOADER_SHARE_ID_LIST = 77;
    /**
     * onActivityResult reloads the list from page 1 when a request with this code returns
     * RESULT_OK.
     */
    public static final int REQUEST_REFRESH = 1004;
    public static final int REQUEST_SHOW_NOTE_OLD = 1008;
    /**
     * Request code of every ShowNoteActivity launch in openNoteDetail; a RESULT_OK reply carrying
     * a "cid" extra refetches that note's content through loadNoteDetail.
     */
    public static final int REQUEST_OPEN_NOTE = 1009;
    public static final int REQUEST_FORWARD_NOTE = 65320;
    public static final int REQUEST_NOTE_BOOK = 662;
    public static final int LOADER_REMOVE_CONTACT = 34;
    public static final int REQUEST_EDIT_NOTE = 62228;
    /**
     * Read from the "commonLogList" argument in onAttach; it supplies the list, sync and manager
     * URLs, the log type and the group list. Outside date-range mode initViews needs it non-null
     * with a non-empty group list, since it selects the first group.
     */
    public CommonLogList logList;

    /**
     * Singleton stores and managers, fetched in onAttach from the attached activity before any
     * view is built.
     */
    public SqliteNoteDao noteDao;
    public NoteBookDao noteInfoDao;
    public SearchHistoryDao searchHistoryDao;
    public PersonGroupDataManager contactsManager;
    public LoaderManager loaderManager;
    public FloatListView listView;
    public NoteInfoAdapter noteAdapter;

    /**
     * Rows shown by noteAdapter; created in onActivityCreated, cleared on page 1, appended on
     * later pages, and replaced by a new list in resetAndReload, which is why
     * NoteListLoaderCallbacks calls setItems whenever the list is empty.
     */
    public List<Parcelable> noteItems;

    public View loadingView;

    /**
     * Shown after a failed load only while the adapter is empty; tapping it calls loadNotes
     * through onClick.
     */
    public View reloadView;
    public View reloadView2;
    public View emptyContainer;
    public TextView noDataTipView;
    public ImageView noNoteImage;
    public FloatListRelativeLayout floatLayout;
    public Activity activity;
    public NBSTraceUnit traceUnit;
    /**
     * True once searchBarView is added as a list header; emptyContainer, part of that header, is
     * shown only when this is true and rows exist.
     */
    public boolean hasHeader = false;

    public Button leftButton;
    public Button rightButton;
    public Button rightButton2;
    public TextView titleView;
    public CommomLogListTitleBar titleBar;
    /**
     * One-based page that the next ID request asks for; NoteListLoaderCallbacks advances it after
     * a successful page while it is below totalPages, and every reset path puts it back to 1.
     */
    public int currentPage = 1;
    /**
     * Null until onQueryChanged sets it; when non-null it is URI-encoded into the "parm" query
     * parameter, and an empty value while a search listener is set stops loadNotes.
     */
    public String keyword;
    public String pendingTip;
    /**
     * Number of pages, rounded up from the server's total count in ShareIdListLoaderCallbacks; it
     * is set before the matching page of notes arrives, so the paging check in
     * NoteListLoaderCallbacks uses the count from the same request.
     */
    public int totalPages;
    public ImageView backTopButton;
    /**
     * Size of noteItems captured when page 3 finishes loading; the scroll listener shows the
     * back-to-top button once the visible range reaches past it, and 0 keeps the button hidden.
     */
    public int loadedCount = 0;
    /**
     * Screen width minus 30dp, in pixels, computed in onActivityCreated and passed into the
     * note-list URL by loadShareIds.
     */
    public int itemWidth;
    /**
     * Bound to the looper of the thread that constructs the fragment; the loader callbacks post
     * their delayed error display and footer updates through it.
     */
    public Handler handler = new Handler();
    public String shareFriendGroup = "shareDynamicFriendGroup";
    public boolean refreshing;
    public SearchBar searchBar;
    public View containerView;
    public int screenHeight;
    public ImageView calendarButton;
    /**
     * Range limits from the "startTime" and "endTime" arguments; each non-null one is added to the
     * list URL in yyyy-MM-dd form, and together they switch on isDateRange.
     */
    public Date startDate;
    public Date endDate;
    public static final String PREF_NEW_DYNAMIC_NOTE_BOOK = "sp_new_dynamic_note_book";
    public static final String PREF_NEW_DYNAMIC_TYPE = "sp_new_dynamic_type";

    public static final int OPEN_TYPE_REPLY = 3;

    /**
     * Set through setListener2 when the fragment serves as embedded search results; when non-null
     * it keeps the header off the list, hides the title bar, blocks loading while the keyword is
     * empty, and is told onClosed after a row tap.
     */
    public SearchResultListener listener;
    public long lastLoadTime = 0L;
    /**
     * Gate for loadNotes: cleared just before the ID loader starts and set back when the note list
     * arrives, when the ID result is empty or fails, and on each early return in loadShareIds, so
     * next-page and reload triggers cannot start a second ID request meanwhile; the reset methods
     * set it true themselves.
     */
    public boolean loadable = true;

    /**
     * initViews and onActivityCreated read this field for the header and title-bar choices, so it
     * takes full effect only when set before the view is created.
     */
    @Override
    public void setListener2(SearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is cleared here; onQueryChanged empties the rows when the query changes.
     */
    @Override
    public void clearResults() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports the visibility change to the instrumentation session before the normal fragment
        // handling.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Content layout inflated by onCreateView and passed to initViews.
     */
    public int getLayoutId() {
        return R.layout.fragment_share_common_log_list;
    }

    /**
     * Called by the title bar when another common log is picked; refreshList restarts at page 1,
     * so the next URL carries the new log's mark.
     */
    @Override
    public void onSelCommonLogChanged(CommonLog commonLog) {
        refreshList();
    }

    /**
     * Builds the first-stage URL from logList's list method plus page, size, mark and optional
     * filters; for example currentPage 2, mark M and keyword "a b" give
     * method?page=2&pageSize=20&mark=M&parm=a%20b. Returns null when logList is null or no common
     * log is selected.
     */
    public String buildListUrl() {
        // A new formatter per call, using the default locale and time zone, turns the range dates
        // into yyyy-MM-dd strings for startTime and endTime.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String listUrl = null;
        if (logList != null) {
            listUrl = logList.getLogListMethod();
            CommonLog commonLog;
            // In date-range mode the title bar is given no group list, so the log comes from the
            // "commonLog" argument; otherwise it is the title bar's current selection.
            if (isDateRange && getArguments() != null) {
                commonLog = (CommonLog) getArguments().getParcelable("commonLog");
            } else {
                commonLog = titleBar.getSelCommonLog();
            }
            if (commonLog == null) {
                return null;
            }
            listUrl += "?page=" + currentPage + "&pageSize=" + PAGE_SIZE + "&mark=" + commonLog.getMark();
            if (keyword != null) {
                listUrl = listUrl + "&parm=" + Uri.encode(keyword);
            }
            if (startDate != null) {
                listUrl = listUrl + "&startTime=" + dateFormat.format(startDate);
            }
            if (endDate != null) {
                listUrl = listUrl + "&endTime=" + dateFormat.format(endDate);
            }
        }
        return listUrl;
    }

    /**
     * Asks NoteLauncher for a notebook of the log's type, then creates a note in it. The callback
     * does nothing once the activity is destroyed, stores a non-null book locally, and still goes
     * on to createNote when the book is null.
     */
    public final void showNotebookChooser() {
        NoteLauncher.fetchNoteBook(logList.getType(), activity, new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook noteBook) {
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                if (noteBook != null) {
                    noteInfoDao.saveBook(noteBook);
                }
                createNote(noteBook);
            }
        });
    }


    /**
     * Launches the editor with request code 62226; onActivityResult reloads from page 1 when it
     * returns RESULT_OK. A null notebook is replaced by an empty one with cid "-1".
     */
    public void createNote(NoteBook noteBook) {
        if (noteBook == null) {
            noteBook = new NoteBook();
            noteBook.setCid("-1");
        }
        Intent createNoteIntent = new Intent(activity, CreateNoteActivity.class);
        createNoteIntent.putExtra("noteBook", noteBook);
        createNoteIntent.putExtra("isSaveDraft", true);
        createNoteIntent.putExtra("isShowSaveDraftPmt", true);
        createNoteIntent.putExtra("showNoteDetail", true);
        // The cooperative-note flag is added only when the new-note setting is on for this
        // context.
        if (NoteConfigUtil.isNewNoteEnabled(getContext())) {
            createNoteIntent.putExtra("isCooperateNoteNew", true);
        }
        // The editor gets the log's sync method, the same URL openNoteDetail passes to
        // ShowNoteActivity, along with the common-log mode flag.
        createNoteIntent.putExtra("noteSyncUrl", logList.getNoteSyncMethod());
        createNoteIntent.putExtra("useNewEditor", true);
        createNoteIntent.putExtra(CommonConstants.KEY_MODE, CommonConstants.MODE_COMMON_LOG);
        startActivityForResult(createNoteIntent, 62226);
    }

    /**
     * Re-resolves backgrounds, text colors, the toolbar drawable and the search bar mode for the
     * current night-mode skin; initViews runs it once and onNightModeChanged runs it again.
     */
    public final void applyTheme() {
        containerView.setBackgroundResource(NightModeHelper.getSkinResId(activity, R.color.background));
        listView.setBackgroundResource(NightModeHelper.getSkinResId(activity, R.color.background));
        titleView.setTextColor(NightModeHelper.getSkinColor(activity, R.color.CommentTextColor));
        titleBar.friendButton.setTextColor(NightModeHelper.getSkinColor(activity, R.color.CommentTextColor));
        titleBar.setTitleBackgroundColor(NightModeHelper.getSkinResId(activity, R.drawable.top_toolbar_bg));
        searchBar.applyMode(NightModeHelper.getMode());
    }

    /**
     * Installs tap and long-press handling on list rows; onActivityCreated calls it after the
     * adapter is set.
     */
    public final void setItemListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                //重复点击屏蔽
                if (CommonUtils.isFastClick(1000) || ImageLoader2.isActivityDestroyed(activity)) {
                    // Taps within 1000 ms of the previous one, or after the activity is destroyed,
                    // are dropped; each return path calls the exit hook so it stays paired with
                    // the enter hook above.
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                Parcelable item = (Parcelable) parent.getItemAtPosition(position);
                if (item == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // Taps on NoteInfo rows open the note detail with open type 1; other item types
                // open nothing but still run the keyword and listener steps below.
                if (item instanceof NoteInfo) {
                    NoteInfo note = (NoteInfo) item;
                    openNote(note, 1);
                }

                // With an active keyword a ContextHolder for the activity is posted on EventBus,
                // and a set search listener is told the results are closed.
                if (!StringUtils3.isEmpty(keyword)) {
                    ContextHolder contextHolder = new ContextHolder(activity);
                    EventBus.getDefault().post(contextHolder);
                }
                if (listener != null) {
                    listener.onClosed();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false for throttled or late long presses leaves the event unconsumed;
                // other long presses are consumed by returning true.
                if (CommonUtils.isFastClick(500) || ImageLoader2.isActivityDestroyed(activity)) {
                    return false;
                }
                Parcelable item = (Parcelable) parent.getItemAtPosition(position);
                if (item == null) {
                    return true;
                }
                if (item instanceof NoteInfo) {
                    final NoteInfo note = (NoteInfo) item;
                }
                return true;
            }
        });
    }

    /**
     * Opens NoteListResultFragment for a result with an empty bundle; used when a note carries no
     * notebook cid.
     */
    public final void openNoteListPage() {
        FragmentLauncher.startFragmentForResultFromFragment(this, NoteListResultFragment.class, new Bundle(), REQUEST_NOTE_LIST);
    }

    public final void onNoteDelete(final NoteInfo item) {
    }

    /**
     * Shows a full-screen popup; the follow row is hidden, the shield row passes the note to
     * onNoteDelete and closes, and the cancel button and the blank background both just close.
     */
    public final void showNoteMenu(final NoteInfo item, View v) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dynamic_popwindow_view, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置按钮监听
        TextView addAttentionView = contentView.findViewById(R.id.tvAddAttention);
        TextView tvShield = (TextView) contentView.findViewById(R.id.tvShield);
        TextView tvReport = (TextView) contentView.findViewById(R.id.tvReport);
        TextView cancel = (TextView) contentView.findViewById(R.id.tvCancel);
        contentView.findViewById(R.id.llReport);
        View rlpop = contentView.findViewById(R.id.rlpop);
        View llShield = contentView.findViewById(R.id.llShield);
        //添加关注
        addAttentionView.setVisibility(View.GONE);
        item.getType();
        //屏蔽按钮
        tvShield.setText("不显示Ta的动态");
        llShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onNoteDelete(item);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        //关闭按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        //空白地方消失
        rlpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popupWindow.setOutsideTouchable(true);
        // 设置允许在外点击消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setFocusable(true);
        // Gravity.BOTTOM with zero offsets places the popup at the bottom of the anchor's window,
        // and it is then registered with PopupManager.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().track(popupWindow);
    }

    /**
     * Opens the note at its last reply; openNoteDetail launches nothing when the note has no last
     * reply.
     */
    public void onNoteOpen(NoteInfo note) {
        if (note != null) {
            openNote(note, OPEN_TYPE_REPLY);
        }
    }

    /**
     * The int argument is passed on as openNoteDetail's openType (1 plain, 2 with isScrollToReply,
     * 3 at the last reply); the request code used is REQUEST_OPEN_NOTE in every case.
     */
    public final void openNote(final NoteInfo note, final int requestCode) {
        openNoteDetail(note, requestCode);
    }

    /**
     * Hook run after a successful page leaves noteItems non-empty; empty here.
     */
    public void onDataLoaded() {

    }

    /**
     * Second stage: joins the non-empty IDs with commas and starts the loader that returns their
     * NoteInfo rows. For ["a", "", "b"] the string is "a,b"; for a guest, for no non-empty ID or
     * without network, nothing starts and loadable is set back to true so a later load can run.
     */
    public final void loadShareIds(List<String> ids) {
        if (AccountManager.getInstance().isGuest()) {
            loadable = true;
            return;
        }
        loaderManager.destroyLoader(LOADER_NOTE_LIST);
        // The spinner appears only for an empty list; while a further page loads, the rows already
        // shown stay in view.
        if (noteAdapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            noDataTipView.setVisibility(View.GONE);
            noNoteImage.setVisibility(View.GONE);
        }
        reloadView.setVisibility(View.GONE);
        StringBuffer sb = new StringBuffer();
        for (String id : ids) {
            if (!StringUtils3.isEmpty(id)) {
                sb.append(id);
                sb.append(",");
            }
        }
        String shareIds = "";
        if (sb.length() > 0) {
            // Drops the trailing comma, turning "a,b," into "a,b".
            shareIds = sb.substring(0, sb.length() - 1);
        } else {
            loadable = true;
            return;
        }
        // The joined IDs, the fixed value 125 and itemWidth go into the URL that ApiUrls builds.
        String noteListUrl = ApiUrls.openedNoteListUrl(activity, shareIds, 125, itemWidth);
        Bundle args = new Bundle();
        args.putString("url", noteListUrl);
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            loadable = true;
            return;
        }

        loaderManager.initLoader(LOADER_NOTE_LIST, args, new NoteListLoaderCallbacks());
    }

    /**
     * First stage of a page load. Returns early for guests, for embedded search with no keyword
     * yet, and while loadable is false; otherwise shows the spinner on an empty list, hides the
     * reload view and starts the ID loader for buildListUrl's URL.
     */
    public final void loadNotes() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (StringUtils3.isEmpty(keyword) && listener != null) {
            return;
        }
        if (!loadable) {
            return;
        }
        loaderManager.destroyLoader(LOADER_SHARE_ID_LIST);
        if (noteAdapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            noDataTipView.setVisibility(View.GONE);
            noNoteImage.setVisibility(View.GONE);
        }
        reloadView.setVisibility(View.GONE);
        String shareIdListUrl = buildListUrl();
        Bundle args = new Bundle();
        args.putString("url", shareIdListUrl);
        // Offline, nothing starts and loadable stays true, so the next scroll, refresh or reload
        // tap can try again.
        if (!CommonUtils2.isNetworkAvailable(activity))
            return;
        // Cleared only here, right before the loader starts, so the early returns above never
        // block later loads.
        loadable = false;
        loaderManager.initLoader(LOADER_SHARE_ID_LIST, args, new ShareIdListLoaderCallbacks());
    }

    /**
     * Refreshes one row after its note changed elsewhere: the detail response's note is matched by
     * cid against noteItems, and its title, content, images, image sizes and attachment are copied
     * into the first matching row.
     */
    public final class NoteDetailLoaderCallbacks implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_NOTE_DETAIL) {
                return new MsgLoader<>(activity, args, DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> data) {
            // Destroyed first so the next loadNoteDetail gets a new loader under the same id.
            loaderManager.destroyLoader(LOADER_NOTE_DETAIL);

            // Only result 1 updates anything; other results and a null payload are dropped without
            // a message.
            if (data.getResult() == 1) {
                DynamicDataInfo info = data.getMsg();
                if (info == null) {
                    return;
                }
                // The loop returns right after the first match; only fields of that row change,
                // never the list itself.
                for (Parcelable item : noteItems) {
                    if (item instanceof NoteInfo) {
                        NoteInfo note = (NoteInfo) item;
                        if (StringUtils3.isEqual(note.getCid(), info.getNote().getCid())) {
                            note.setTitle(info.getNote().getTitle());
                            note.setContent(info.getNote().getContent());
                            note.setImgs(info.getNote().getImgs());
                            note.setImgs_size(info.getNote().getImgs_size());
                            note.setAttachment(info.getNote().getAttachment());
                            if (noteAdapter != null) {
                                noteAdapter.notifyDataSetChanged();
                            }
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }
    }

    /**
     * Handles one page of note IDs: a non-empty page moves on to loadShareIds, an empty one shows
     * the empty state, and a failure shows the reload view and an error toast.
     */
    public final class ShareIdListLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<String>> {

        @Override
        public Loader<TDataList<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_SHARE_ID_LIST) {
                return new DataListLoader<>(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<String>> loader, final TDataList<String> data) {
            // The loader is destroyed and the refresh indicator and tip views are reset before the
            // result is examined, so tips from the previous load do not remain.
            loaderManager.destroyLoader(LOADER_SHARE_ID_LIST);
            listView.onRefreshComplete();
            noDataTipView.setVisibility(View.GONE);
            noNoteImage.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                List<String> ids = data.getData().getList();
                int allCount = data.getData().getAllCount();
                // The empty case ends the chain here, so it stops paging and sets loadable back;
                // the non-empty case leaves loadable false until NoteListLoaderCallbacks finishes.
                if (ids != null && !ids.isEmpty()) {
                    loadShareIds(ids);
                } else {
                    loadingView.setVisibility(View.GONE);
                    // Date-range views show the no-note image; others show the tip, with the
                    // default text or the server message.
                    if (isDateRange) {
                        noNoteImage.setVisibility(View.VISIBLE);
                    } else {
                        noDataTipView.setVisibility(View.VISIBLE);
                        if (StringUtils3.isEmpty(data.getMsg())) {
                            noDataTipView.setText(R.string.has_no_data);
                        } else {
                            showEmptyTip(data.getMsg());
                        }
                    }
                    listView.setHasMoreData(false);
                    loadable = true;
                }
                // Rounds the total up to whole pages: allCount 45 gives 45 % 20 = 5, so 2 + 1 = 3
                // pages; allCount 40 gives exactly 2; allCount 0 gives 0.
                if (allCount % PAGE_SIZE == 0) {
                    totalPages = allCount / PAGE_SIZE;
                } else {
                    totalPages = allCount / PAGE_SIZE + 1;
                }
            } else {
                // loadable is reset at once so a reload can start, while the reload view and the
                // toast wait one second.
                loadable = true;
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // The reload view appears only if the adapter is empty, and the toast,
                        // with the server's error or a fixed fallback text, only if noteItems is
                        // empty, so a failed next page keeps the existing rows without a toast.
                        loadingView.setVisibility(View.GONE);
                        if (noteAdapter != null) {
                            int count = noteAdapter.getCount();
                            if (count == 0) {
                                reloadView.setVisibility(View.VISIBLE);
                            }
                        }
                        String errorMsg = data.getErrorMsg();
                        if (StringUtils3.isBlank(errorMsg)) {
                            errorMsg = "加载失败";
                        }
                        if (noteItems.isEmpty()) {
                            CxToast.makeText(activity, errorMsg).show();
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 1000);
                handler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Outside a refresh or next-page load it just ends the refresh state;
                        // during one it calls updateFooterTip(true, null) on the list footer.
                        if (!listView.isRefreshing() && !listView.isLoadingMoreData()) {
                            listView.onRefreshComplete();
                        } else {
                            listView.updateFooterTip(true, null);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<String>> loader) {
        }
    }

    /**
     * Handles the NoteInfo rows of one page: page 1 replaces the list, later pages append, and the
     * page counter, the empty views and the more-data flag follow from the result.
     */
    public final class NoteListLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataListNew<NoteInfo>> {

        @Override
        public Loader<TDataListNew<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_NOTE_LIST) {
                return new DataListLoaderNew<>(activity, args, NoteInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataListNew<NoteInfo>> loader, final TDataListNew<NoteInfo> data) {
            loaderManager.destroyLoader(LOADER_NOTE_LIST);
            listView.onRefreshComplete();
            noDataTipView.setVisibility(View.GONE);
            noNoteImage.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            // Set on success and failure alike, so the next page, a refresh or a retry can start.
            loadable = true;
            if (data.getResult() == 1) {
                loadingView.setVisibility(View.GONE);
                // Page 1 replaces the rows, which covers the first load, refreshes and new
                // searches.
                if (currentPage == 1) {
                    noteItems.clear();
                }
                // An empty list is handed to the adapter again, which rebinds it after
                // resetAndReload swapped in a new list object; for a cleared list it is the same
                // object.
                if (noteItems.isEmpty()) {
                    noteAdapter.setItems(noteItems);
                }

                List<NoteInfo> list = data.getData();
                if (list != null && !list.isEmpty()) {
                    noteItems.addAll(list);
                }
                // With full pages of 20 this records 60, the threshold the scroll listener
                // compares against.
                if (currentPage == 3) {
                    loadedCount = noteItems.size();
                }
                noteAdapter.notifyDataSetChanged();
                // When the result leaves no rows, the same empty-state choice as in the ID
                // callback applies; otherwise the onDataLoaded hook runs.
                if (noteItems.isEmpty()) {
                    if (isDateRange) {
                        noNoteImage.setVisibility(View.VISIBLE);
                    } else {
                        noDataTipView.setVisibility(View.VISIBLE);
                        if (StringUtils3.isEmpty(data.getMsg())) {
                            noDataTipView.setText(R.string.has_no_data);
                        } else {
                            showEmptyTip(data.getMsg());
                        }
                    }
                } else {
                    onDataLoaded();
                }
                // The header's container shows only when the header exists and there are rows.
                if (!noteItems.isEmpty() && hasHeader) {
                    emptyContainer.setVisibility(View.VISIBLE);
                } else {
                    emptyContainer.setVisibility(View.GONE);
                }
                // For totalPages 3: after page 1 the counter becomes 2 and more data is flagged,
                // after page 2 it becomes 3, and after page 3 the check fails, more data is turned
                // off and the counter stays at 3.
                if (currentPage < totalPages) {
                    currentPage++;
                    listView.setHasMoreData(true);
                } else {
                    listView.setHasMoreData(false);
                }
            } else {
                // On failure currentPage is not advanced, so the next attempt asks for the same
                // page; the delayed step matches the ID callback's error display.
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        loadingView.setVisibility(View.GONE);
                        if (noteAdapter != null) {
                            int count = noteAdapter.getCount();
                            if (count == 0) {
                                reloadView.setVisibility(View.VISIBLE);
                            }
                        }
                        String errorMsg = data.getErrorMsg();
                        if (StringUtils3.isBlank(errorMsg)) {
                            errorMsg = "加载失败";
                        }
                        if (noteItems.isEmpty()) {
                            CxToast.makeText(activity, errorMsg).show();
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 1000);

            }
            // Runs after both success and failure to settle the pull-to-refresh and footer state.
            handler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (!listView.isRefreshing() && !listView.isLoadingMoreData()) {
                        listView.onRefreshComplete();
                    } else {
                        listView.updateFooterTip(true, null);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<TDataListNew<NoteInfo>> loader) {
        }
    }

    /**
     * Carries the contact whose follow flag was requested, so the result can be written to the
     * contacts manager for that uid.
     */
    public class ContactFollowLoaderCallbacks implements LoaderManager.LoaderCallbacks<TMsg<String>> {

        public ContactPersonInfo personInfo;

        public ContactFollowLoaderCallbacks(ContactPersonInfo personInfo) {
            this.personInfo = personInfo;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_FOLLOW_CONTACT) {
                return new MsgLoader<>(activity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> data) {
            // The loader is destroyed and the spinner hidden before the result is checked, so both
            // outcomes end the loading state.
            loaderManager.destroyLoader(LOADER_FOLLOW_CONTACT);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                // Topsign 1 marks the contact as top and anything else clears it; the adapter is
                // then redrawn so rows reflect the change.
                if (personInfo.getTopsign() == 1) {
                    contactsManager.markTop(personInfo.getUid());
                } else {
                    contactsManager.clearTopSign(personInfo.getUid());
                }
                noteAdapter.notifyDataSetChanged();
            } else {
                // Failures toast the server message or a fixed fallback text.
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isBlank(errorMsg)) {
                    errorMsg = "加载失败了，稍候再试吧";
                }
                CxToast.makeText(activity, errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }
    }

    /**
     * Shows the tip view with the default text when msg is empty.
     */
    public final void showEmptyTip(String msg) {
        if (StringUtils3.isEmpty(msg)) {
            noDataTipView.setVisibility(View.VISIBLE);
            noDataTipView.setText("亲，小伙伴还没有共享笔记哦");
        }
    }

    public static final int LOADER_FOLLOW_CONTACT = 33;//加关注

    /**
     * Requests a follow-state change for uid, sending the account's puid and uid, an empty string,
     * the target uid and 1 or 0; a ContactPersonInfo with the same uid and flag goes to the
     * callbacks so the local contacts are updated to match on success.
     */
    public void followContact(String uid, boolean markAsFollow) {
        loaderManager.destroyLoader(LOADER_FOLLOW_CONTACT);
        String url = ApiUrls.getUpdateFollowTopSignUrl(AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(),
                "", uid, markAsFollow ? 1 : 0);
        Bundle argument = new Bundle();
        argument.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        ContactPersonInfo personInfo = new ContactPersonInfo();
        personInfo.setUid(uid);
        personInfo.setTopsign(markAsFollow ? 1 : 0);
        loaderManager.initLoader(LOADER_FOLLOW_CONTACT, argument, new ContactFollowLoaderCallbacks(personInfo));

    }

    /**
     * Search callback for a new keyword: rows, page counter, loadedCount and the loadable gate are
     * reset, the note-list loader is dropped, and loading restarts at page 1 with the keyword in
     * the URL.
     */
    @Override
    public void onQueryChanged(String keyword) {
        this.keyword = keyword;
        noteItems.clear();
        noteAdapter.notifyDataSetChanged();
        currentPage = 1;
        loadedCount = 0;
        loadable = true;
        loaderManager.destroyLoader(LOADER_NOTE_LIST);
        loadNotes();
    }

    public void onNoteEdit(NoteInfo item) {

    }

    /**
     * Returns the on-screen child for a visible position, or a detached view built by the adapter
     * with no view to reuse. For example, with first visible 5 and 8 children, positions 5 to 12
     * are on screen and position 7 is child 2.
     */
    public View getItemView(int pos) {
        View view;
        int firstPos = listView.getFirstVisiblePosition();
        int lastPos = listView.getChildCount() + firstPos - 1;
        if (pos >= firstPos && pos <= lastPos) {
            view = listView.getChildAt(pos - firstPos);
        } else {
            view = listView.getAdapter().getView(pos, null, listView);
        }
        return view;
    }

    public static final int REQUEST_VALIDATE_FRIEND = 65059;



    /**
     * Jumps to position 10 first when scrolled far down, so the smooth scroll to 0 covers only a
     * few rows; 20 ms later it scrolls to the top and reloads from page 1, and the back-to-top
     * button is hidden at once.
     */
    public final void scrollToTop() {
        if (listView == null) {
            return;
        }
        int firstVisiblePos = listView.getFirstVisiblePosition();
        int lastVisiblePos = listView.getLastVisiblePosition();
        if (firstVisiblePos != 0 && lastVisiblePos > 10) {
            listView.setSelection(10);
        }
        listView.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                listView.smoothScrollToPosition(0);
                resetAndReload();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 20);
        backTopButton.setVisibility(View.GONE);
    }

    /**
     * Removes the first row with the note's cid, then updates the note's status in the local
     * store, posts a NoteHolder event and uploads the note by cid. The loop breaks right after the
     * removal, so the for-each iterator is never advanced over the changed list.
     */
    public final void removeNote(final Note note) {
        for (Parcelable item : noteItems) {
            if (item instanceof NoteInfo) {
                NoteInfo noteInfo = (NoteInfo) item;
                if (StringUtils3.isEqual(note.getCid(), noteInfo.getCid())) {
                    noteItems.remove(noteInfo);
                    break;
                }
            } else {
                continue;
            }
        }
        noteAdapter.notifyDataSetChanged();
        noteDao.updateNoteStatus(note);
        // This fragment also subscribes to NoteHolder; any removal in onNoteDel finds no row left
        // with this cid.
        EventBus.getDefault().post(new NoteHolder(note));
        NoteDataManager.getInstance(activity).uploadNoteByCid(note.getCid(), null);
    }


    /**
     * Asks for confirmation before removeNote; cancel closes the dialog with no action.
     */
    public final void confirmDeleteNote(final NoteInfo note) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(getString(R.string.note_deletenoteinfo));
        dialog.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        dialog.setPositiveButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                removeNote(note);
            }
        });
        dialog.show();

    }

    /**
     * Returning false leaves back handling to the host.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Looks up views in the content layout and in searchBarView, so onCreateView must inflate
     * searchBarView first. Outside date-range mode the title bar gets logList's groups and selects
     * the first one.
     */
    public final void initViews(View contentView) {
        emptyContainer = searchBarView.findViewById(R.id.rlcontainer);
        calendarButton = searchBarView.findViewById(R.id.iv_calander);
        calendarButton.setOnClickListener(this);
        searchBar = searchBarView.findViewById(R.id.searchBar);
        searchBar.applyMode(NightModeHelper.getMode());
        floatLayout = contentView.findViewById(R.id.vgFloat);
        listView = contentView.findViewById(R.id.listView);
        leftButton = contentView.findViewById(R.id.btnLeft);
        rightButton = contentView.findViewById(R.id.btnRight);
        rightButton2 = contentView.findViewById(R.id.btnRight2);
        titleView = contentView.findViewById(R.id.tvTitle);
        titleBar = contentView.findViewById(R.id.viewTitleBar);
        if (!isDateRange) {
            titleBar.setGroupList(logList.getGroupList());
            titleBar.setSelCommonLog(logList.getGroupList().get(0));
        }
        // Tapping the title bar scrolls to the top and reloads from page 1.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                scrollToTop();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The footer gets a fixed background color and 8dp of bottom padding.
        listView.setFooterBackground(0xFFF5F6F8);
        listView.setFooterPaddingBottom((int) DimensionUtils.dpToPx(activity, 8f));
        loadingView = contentView.findViewById(R.id.viewLoading);
        reloadView = contentView.findViewById(R.id.viewReload);
        reloadView2 = contentView.findViewById(R.id.viewReload2);
        reloadView2.setClickable(false);
        noDataTipView = contentView.findViewById(R.id.tvNoDataTip);
        noDataTipView.setText("亲，小伙伴还没有共享笔记哦");
        noNoteImage = contentView.findViewById(R.id.ivNoNote);
        reloadView.setOnClickListener(this);
        listView.setFooterMode(true);
        // Pull-to-refresh restarts from page 1 through resetAndReload; the next-page listener
        // below calls loadNotes for the current page, guarded by loadable.
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                resetAndReload();
            }
        });
        // The search header is added only in the normal mode with no search listener, and
        // hasHeader records it for the empty-container check.
        if (listener == null && !isDateRange) {
            listView.addHeaderView(searchBarView);
            hasHeader = true;
        }
        searchBar.setOnClickListener(this);
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNotes();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For loadedCount 60, first visible 50 and 12 visible give 62 > 60, so the button
                // shows; while loadedCount is 0, before page 3 has loaded, it stays hidden.
                if (firstVisibleItem + visibleItemCount > loadedCount && totalItemCount > 0 && loadedCount > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.GONE);
                }
            }
        });
        leftButton.setOnClickListener(this);
        leftButton.setText("");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.navigation_img_back, 0, 0, 0);
        rightButton.setOnClickListener(this);
        rightButton2.setOnClickListener(this);
        backTopButton = contentView.findViewById(R.id.ivBackTop);
        containerView = contentView.findViewById(R.id.container);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                scrollToTop();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Registered here and removed in onDestroy, so night-mode changes reach applyTheme while
        // the fragment lives.
        NightModeHelper.addListener(this);
        applyTheme();
    }

    /**
     * Asks before forwarding another person's note whose opened state is 0 or 2, with a message
     * chosen by that state; confirming calls forwardToChat.
     */
    public final void confirmForwardPrivate(final NoteInfo noteInfo) {
        CustomerDialog dialog = new CustomerDialog(activity);
        if (noteInfo.getOpenedState() == 0) {
            dialog.addMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            dialog.addMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardToChat(noteInfo);
            }
        });
        dialog.show();
    }

    /**
     * Caches the activity, the loader manager and the singletons, and reads logList and the two
     * dates from the arguments; isDateRange needs both dates.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        noteInfoDao = NoteBookDao.getInstance(activity);
        noteDao = SqliteNoteDao.getInstance(activity);
        searchHistoryDao = SearchHistoryDao.getInstance(activity);
        contactsManager = PersonGroupDataManager.getInstance(activity);
        Bundle args = getArguments();
        if (args != null) {
            logList = (CommonLogList) args.getParcelable("commonLogList");
            startDate = (Date) args.getSerializable("startTime");
            endDate = (Date) args.getSerializable("endTime");
            if (startDate != null && endDate != null) {
                isDateRange = true;
            }
        }
    }

    /**
     * Creates noteItems and the adapter before any listener or loader uses them, sets up the title
     * and buttons, installs the row listeners and starts the first load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noteItems = new ArrayList<>();
        noteAdapter = new NoteInfoAdapter(activity);
        // Example: a 1080 px wide screen at density 3 gives 1080 - 90 = 990.
        itemWidth = (int) (ScreenUtil.getDisplayInfo(activity).getWidth() - DimensionUtils.dpToPx(activity, 30f));

        screenHeight = getResources().getDisplayMetrics().heightPixels;

        rightButton2.setCompoundDrawablesWithIntrinsicBounds(NightModeHelper.getSkinResId(activity, R.drawable.ic_new_topic), 0, 0, 0);
        rightButton2.setVisibility(View.VISIBLE);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(NightModeHelper.getSkinResId(activity, R.drawable.icon_common_log_add_person), 0, 0, 0);
        rightButton.setVisibility(View.VISIBLE);
        titleBar.setNoteGroupListener(this);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                titleBar.showSelectDialog();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Embedded search results hide the whole title bar.
        if (listener != null) {
            titleBar.setVisibility(View.GONE);
        }
        noteAdapter.setContentItemListener(noteOperationListener);
        listView.setAdapter(noteAdapter);
        // The date-range view drops the add buttons and the group chooser, removes the title's
        // drawable and shows both dates, in the pattern below, as a smaller title.
        if (isDateRange) {
            rightButton2.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            //title click listener
            titleView.setOnClickListener(null);
            titleBar.setNoteGroupListener(null);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            titleView.setTextSize(12);
            titleBar.showTitle(dateFormat.format(startDate) + "——" + dateFormat.format(endDate));
        }
        // Runs after the adapter is set; hideBackTopButton then checks the title bar's tabs before
        // loadNotes starts page 1.
        setItemListeners();
        hideBackTopButton();
        loadNotes();
    }

    /**
     * Opens the shared note list of one notebook by cid and display name.
     */
    public final void openNoteListActivity(String noteBookCid, String noteBookTitle) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookCid);
        intent.putExtra("noteBookName", noteBookTitle);
        startActivity(intent);
    }

    /**
     * Opens a subject's resource URL and title in the common web viewer, with the client tool and
     * the close button on forward pages turned on.
     */
    public final void openDynamicSubject(DynamicSubject dynamicSubject) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(dynamicSubject.getResUrl());
        params.setTitle(dynamicSubject.getResTitle());
        params.setUseClientTool(1);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * Unregisters from EventBus and night mode, undoing onCreate and initViews, before the
     * fragment is torn down.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        NightModeHelper.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.note.ui.ShareCommonLogListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShareCommonLogListFragment");
    }

    /**
     * Inflates the search bar first, because initViews reads it, then the content layout, both
     * without a parent, and returns the content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note.ui.ShareCommonLogListFragment", container);
        super.onCreateView(inflater, container, savedInstanceState);
        searchBarView = inflater.inflate(R.layout.commonlog_search_bar, null);
        View contentView = inflater.inflate(getLayoutId(), null);
        initViews(contentView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShareCommonLogListFragment");
        return contentView;
    }

    /**
     * Only events of type 1 scroll to the top.
     */
    @Subscribe
    public void onBackTop(GoToTopEvent menuEvent) {
        if (menuEvent.getType() == 1) {
            scrollToTop();
        }
    }

    /**
     * Removes the first row whose cid matches the event's note, unless the activity is gone, the
     * note is null, or its edit status is 5.
     */
    @Subscribe
    public void onNoteDel(NoteHolder event) {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        Note note = event.getNote();
        if (note != null && note.getEditStatus() != 5) {
            if (noteItems != null && !noteItems.isEmpty()) {
                for (Parcelable item : noteItems) {
                    if (!(item instanceof NoteInfo)) {
                        continue;
                    }
                    Note noteInfo = (NoteInfo) item;
                    if (StringUtils3.isEqual(note.getCid(), noteInfo.getCid())) {
                        noteItems.remove(noteInfo);
                        break;
                    }
                }
                noteAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * With isGetNew set, the row's content is refetched through loadNoteDetail; otherwise the
     * praise count, readers, reply count, praise flag and a non-empty notebook name are copied
     * into every row with the same cid, and a reply count of 0 also clears the last reply.
     */
    @Subscribe
    public void onNoteOpend(NoteFetchResult shareNoteOpenEvent) {
        NoteInfo info = shareNoteOpenEvent.getNoteInfo();
        boolean contentChanged = shareNoteOpenEvent.isGetNew();
        String cid = info.getCid();
        if (contentChanged) {
            loadNoteDetail(info);
        } else {
            for (Parcelable item : noteItems) {
                if (item instanceof NoteInfo) {
                    NoteInfo note = (NoteInfo) item;
                    if (note.getCid().equals(cid)) {
                        note.setPraise_count(info.getPraise_count());
                        note.setReadPersonCount(info.getReadPersonCount());
                        note.setReply_count(info.getReply_count());
                        if (info.getReply_count() == 0) {
                            note.setLastReply(null);
                        }
                        if (!StringUtils3.isEmpty(info.getNotebookName())) {
                            note.setNotebookName(info.getNotebookName());
                        }
                        note.setIsPraise(info.getIsPraise());
                    }
                }
            }
            noteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Attaches to each note the first non-null flower whose puid equals the note's creator puid; a
     * null list of either kind leaves everything unchanged. The work is rows times flowers.
     */
    public final void updateFlowers(final List<UserFlower> flowerList) {
        if (noteItems == null || flowerList == null) {
            return;
        }
        for (Parcelable item : noteItems) {
            if (item instanceof NoteInfo) {
                NoteInfo note = (NoteInfo) item;
                for (int i = 0; i < flowerList.size(); i++) {
                    UserFlower flower = flowerList.get(i);
                    if (flower != null && note != null
                            && StringUtils3.isEqual(note.getCreaterPuid(), flower.getPuid())) {
                        note.setFlowerData(flower);
                        break;
                    }
                }
            }
        }
        noteAdapter.notifyDataSetChanged();
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.ShareCommonLogListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShareCommonLogListFragment");
    }

    /**
     * Re-skins the fixed views and redraws the rows.
     */
    @Override
    public void onNightModeChanged() {
        applyTheme();
        noteAdapter.notifyDataSetChanged();
    }

    /**
     * Follows the note's creator through followContact.
     */
    public void onFollowNoteCreator(NoteInfo note) {
        followContact(note.getCreaterId(), true);
    }

    /**
     * Starts ValidateFriendActivity for the creator's puid with the inverse of validate; nothing
     * happens for a null note or an empty puid, and a RESULT_OK reply redraws the rows.
     */
    public void onContactNoteCreator(NoteInfo note, boolean validate) {
        if (note == null) {
            return;
        }
        String puid = note.getCreaterPuid();
        if (StringUtils3.isEmpty(puid)) {
            return;
        }
        ValidateFriendActivity.startByPuid(activity, REQUEST_VALIDATE_FRIEND,
                puid, !validate);
    }

    /**
     * Receives the adapter's row callbacks; each body decides the action, most by calling the
     * fragment methods above and below.
     */
    public NoteActionListener noteOperationListener = new NoteActionListener() {
        @Override
        public void onNoteTop(NoteInfo note) {
            // Drops repeats within 1000 ms, then opens the note at its last reply.
            if (CommonUtils2.isClickThrottledFor(1000)) {
                return;
            }
            onNoteOpen(note);
        }

        @Override
        public void onNoteCollect(NoteInfo note) {
            // Opens the note's notebook list, titled with notebook and creator name.
            openNotebook(note);
        }

        @Override
        public void onNotebookRename(String noteBookId, String noteBookName) {
            openNoteListActivity(noteBookId, noteBookName);
        }

        @Override
        public void onNoteShare(NoteInfo note) {
        }

        @Override
        public void onNoteHide(NoteInfo note) {
            // A note without a notebook cid opens the note list page; otherwise the notebook is
            // opened by id.
            String cid = note.getNotebookCid();
            if (StringUtils3.isEmpty(cid)) {
                openNoteListPage();
            } else {
                NoteListResultFragment.openNoteBookById(activity, cid);
            }
        }

        @Override
        public void onNoteMove(NoteInfo note) {
            onNoteEdit(note);
        }

        @Override
        public void onNoteRemind(NoteInfo note) {
            // Throttled like onNoteTop, then opens the detail with open type 2.
            if (CommonUtils2.isClickThrottledFor(1000)) {
                return;
            }
            openNoteFromDetail(note);
        }

        @Override
        public void onNoteUnlike(final NoteInfo note) {
            // Forwards the note to a chat after the sync check in forwardNote.
            forwardNote(note);
        }

        @Override
        public void onNoteUnshare(NoteInfo note) {
            // Toggles the note's praise state.
            togglePraise(note);
        }

        @Override
        public void onNoteReport(final NoteInfo note) {
            // Asks before removing the note.
            confirmDeleteNote(note);
        }

        @Override
        public void onNoteEdit(NoteInfo note) {
            // Follows the note's creator.
            onFollowNoteCreator(note);
        }

        @Override
        public void onNoteDelete(NoteInfo note) {
            // Opens friend validation for the creator with validate true.
            onContactNoteCreator(note, true);
        }

        @Override
        public void onNoteMenu(NoteInfo note, View v) {
            // Shows the row's popup menu anchored to the tapped view.
            showNoteMenu(note, v);
        }
    };

    /**
     * Notes whose local copy has edit status 5 or 3 are not forwarded and a toast asks to sync
     * first; notes with no local copy go straight on.
     */
    public final void forwardNote(NoteInfo note) {
        if (note == null) {
            return;
        }
        Note myNote = noteDao.getNote(note.getCid());
        if (myNote != null) {
            if (myNote.getEditStatus() == 5 || myNote.getEditStatus() == 3) {
                CxToast.makeText(activity, "笔记未同步，请同步后再转发").show();
                return;
            }
        }
        checkAndForward(note);
    }

    /**
     * Another person's note with opened state 0 or 2 needs confirmation first; the user's own
     * notes and other states are forwarded at once.
     */
    public final void checkAndForward(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        if (!StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()) && (noteInfo.getOpenedState() == 0 || noteInfo.getOpenedState() == 2)) {
            confirmForwardPrivate(noteInfo);
        } else {
            forwardToChat(noteInfo);
        }
    }

    /**
     * Wraps the note as a chat attachment in a SourceData of source type 9 and starts the
     * single-forward flow.
     */
    public final void forwardToChat(NoteInfo noteInfo) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo));
        ForwardAttachmentFactory.startForwardSingle(activity, sourceData);
    }

    public final void praiseNote(NoteInfo note) {
        togglePraise(note);
    }

    /**
     * Flips the praise state and count before the request and restores them if it fails. Example:
     * isPraise 0 and count 4 become 1 and 5 at once, and a failed request makes revertPraise set
     * them back to 0 and 4. A tap while the flag set below is true does nothing.
     */
    public final void togglePraise(NoteInfo item) {
        if (item.isPraiseing()) {
            return;
        }
        String url;
        // The URL is picked from the state before the flip: add when not praised, cancel when
        // praised.
        if (item.getIsPraise() == 0) {
            url = ApiUrls.addNotePraiseUrl(activity, item.getCid());
        } else {
            url = ApiUrls.cancelNotePraiseUrl(activity, item.getCid());
        }
        // The count changes optimistically before the request; it is rolled back if the request
        // fails.
        if (item.getIsPraise() == 0) {
            item.setIsPraise(1);
            item.setPraise_count(item.getPraise_count() + 1);
        } else {
            item.setIsPraise(0);
            item.setPraise_count(item.getPraise_count() - 1);
        }
        noteAdapter.notifyDataSetChanged();
        TopicPraiseLoader praiseLoader = new TopicPraiseLoader(activity);

        // The praiseing flag is cleared when the request completes or fails.
        item.setPraiseing(true);
        // Observers are told a praise request is running, and told again with false when it ends.
        NoteStateNotifier.getInstance().notifyPraising(item.isPraiseing(), NotifyFrom.TOPICBODY, item);
        praiseLoader.fetchPraiseData(this, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> pPraiseResultTData) {
                if(pPraiseResultTData.getResult() == 1) {
                    // On success the group cache is cleared and a change for this note is
                    // broadcast.
                    GroupCacheManager.getInstance().clearCache();
                    NoteStateNotifier.getInstance().notifyNoteChanged(item, NotifyFrom.TOPICBODY);
                } else {
                    revertPraise(item);
                }
                item.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(item.isPraiseing(),NotifyFrom.TOPICBODY, item);
            }

            @Override
            public void onError(Throwable e) {
                revertPraise(item);
                item.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(item.isPraiseing(), NotifyFrom.TOPICBODY, item);
            }
        });
    }

    /**
     * Flips the state once more; applied after the optimistic flip, it restores the values from
     * before the tap.
     */
    private void revertPraise(NoteInfo item) {
        if (item.getIsPraise() == 0) {
            item.setIsPraise(1);
            item.setPraise_count(item.getPraise_count() + 1);
        } else {
            item.setIsPraise(0);
            item.setPraise_count(item.getPraise_count() - 1);
        }
        noteAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the title as notebook name followed by the creator name in parentheses.
     */
    public final void openNotebook(NoteInfo noteInfo) {
        openNoteListActivity(noteInfo.getNotebookCid(), noteInfo.getNotebookName() + "(" + noteInfo.getCreaterName() + ")");
    }

    /**
     * Launches ShowNoteActivity for open type 1 (plain), 2 (with isScrollToReply) or
     * OPEN_TYPE_REPLY (at the last reply's id); any other value launches nothing, and type 3
     * without a last reply returns early.
     */
    public final void openNoteDetail(NoteInfo item, int openType) {
        if(openType == 1){
            Intent showNoteIntent = new Intent(activity, ShowNoteActivity.class);
            showNoteIntent.putExtra("noteId", item.getCid());
            showNoteIntent.putExtra("isCooperateNoteNew", item.isCooperateNote());
            showNoteIntent.putExtra(CommonConstants.KEY_FROM_TYPE,
                    CommonConstants.FROM_NOTE_SYNC);
            showNoteIntent.putExtra("createrId", item.getCreaterId());
            showNoteIntent.putExtra("createrPuId", item.getCreaterPuid());
            showNoteIntent.putExtra("notebookCid", item.getNotebookCid());
            if (TextUtils.isEmpty(item.getNotebookName())) {
                // Type 1 fills an empty notebook name with the root-folder string and writes it
                // back into the row itself.
                item.setNotebookName(getString(R.string.comment_root_folder));
            }
            showNoteIntent.putExtra("noteSyncUrl", logList.getNoteSyncMethod());
            showNoteIntent.putExtra("showNoteDetail", true);
            showNoteIntent.putExtra("notebookName", item.getNotebookName());
            startActivityForResult(showNoteIntent, REQUEST_OPEN_NOTE);
        }else if(openType == 2){
            Intent showNoteIntent = new Intent(activity, ShowNoteActivity.class);
            showNoteIntent.putExtra("noteId", item.getCid());
            showNoteIntent.putExtra("isCooperateNoteNew", item.isCooperateNote());
            showNoteIntent.putExtra(CommonConstants.KEY_FROM_TYPE,
                    CommonConstants.FROM_NOTE_SYNC);
            showNoteIntent.putExtra("createrPuId", item.getCreaterPuid());
            showNoteIntent.putExtra("createrId", item.getCreaterId());
            showNoteIntent.putExtra("notebookCid", item.getNotebookCid());
            showNoteIntent.putExtra("notebookName", item.getNotebookName());
            showNoteIntent.putExtra("noteSyncUrl", logList.getNoteSyncMethod());
            showNoteIntent.putExtra("showNoteDetail", true);
            showNoteIntent.putExtra("isScrollToReply", true);
            startActivityForResult(showNoteIntent, REQUEST_OPEN_NOTE);
        }else if(openType == OPEN_TYPE_REPLY){
            LastReply lastReply = item.getLastReply();
            if (lastReply == null) {
                return;
            }
            Intent showNoteIntent = new Intent(activity, ShowNoteActivity.class);
            showNoteIntent.putExtra("noteId", item.getCid());
            showNoteIntent.putExtra("isCooperateNoteNew", item.isCooperateNote());
            showNoteIntent.putExtra("from", CommonConstants.FROM_REPLY);
            showNoteIntent.putExtra("replyId", lastReply.getReplyId());
            showNoteIntent.putExtra(CommonConstants.KEY_FROM_TYPE,
                    CommonConstants.FROM_NOTE_SYNC);
            showNoteIntent.putExtra("showNoteDetail", true);
            showNoteIntent.putExtra("createrPuId", item.getCreaterPuid());
            showNoteIntent.putExtra("createrId", item.getCreaterId());
            showNoteIntent.putExtra("notebookCid", item.getNotebookCid());
            showNoteIntent.putExtra("notebookName", item.getNotebookName());
            showNoteIntent.putExtra("noteSyncUrl", logList.getNoteSyncMethod());
            startActivityForResult(showNoteIntent, REQUEST_OPEN_NOTE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns when the title bar's tab group is gone or in date-range mode; otherwise resets the
     * title bar to its friend tab.
     */
    public void hideBackTopButton() {
        if (titleBar.tabGroup.getVisibility() == View.GONE) {
            return;
        }
        if (isDateRange) {
            return;
        }
        titleBar.resetToFriendTab();
    }

    /**
     * Full reload: empties and redraws the rows, ends any refresh state, scrolls to the top, shows
     * the spinner and loads page 1. The rows are redrawn even when the list view is not created
     * yet.
     */
    public void refreshList() {
        noteItems.clear();
        noteAdapter.notifyDataSetChanged();
        if (listView == null) {
            return;
        }
        listView.onRefreshComplete();
        listView.setSelection(0);
        loadingView.setVisibility(View.VISIBLE);
        currentPage = 1;
        loadedCount = 0;
        loadable = true;
        loadNotes();
    }

    /**
     * Restarts from page 1 with a new list object rather than clearing, so the list last given to
     * the adapter is left as it is; NoteListLoaderCallbacks hands the new one to setItems when
     * page 1 arrives.
     */
    public final void resetAndReload() {
        noteItems = new ArrayList<>();
        currentPage = 1;
        loadedCount = 0;
        loadable = true;
        loadNotes();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Opens the detail with open type 2; null notes are ignored.
     */
    public final void openNoteFromDetail(NoteInfo note) {
        if (note == null) {
            return;
        }
        openNote(note, 2);
    }


    /**
     * Fetches one note's current content by cid for NoteDetailLoaderCallbacks; the loader is
     * destroyed first so a second call with another cid is not served the first loader.
     */
    public final void loadNoteDetail(NoteInfo note) {
        if (note == null) {
            return;
        }
        loaderManager.destroyLoader(LOADER_NOTE_DETAIL);
        String url = ApiUrls.getUpdateNoteUrl(activity, note.getCid(), 1, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_NOTE_DETAIL, args, new NoteDetailLoaderCallbacks());
    }

    public static final int LOADER_NOTE_DETAIL = 18;


    /**
     * Validation results redraw the rows, refresh and editor results reload from page 1, and
     * note-detail results refetch the note named by the "cid" extra; other codes and non-OK
     * results do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                noteAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                refreshList();
            }
        } else if (requestCode == 62226) {
            if (resultCode == Activity.RESULT_OK) {
                refreshList();
            }
        } else if (requestCode == REQUEST_OPEN_NOTE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String cid = data.getStringExtra("cid");
                    if (!StringUtils3.isEmpty(cid)) {
                        // loadNoteDetail needs only the cid, so a bare NoteInfo carries it.
                        NoteInfo info = new NoteInfo();
                        info.setCid(cid);
                        loadNoteDetail(info);
                    }
                }
            }
        }
    }

    /**
     * Dispatches taps from the fixed views by identity; the exit hook runs on every path,
     * including the early return.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == leftButton) {
            // The back button closes the whole activity.
            activity.finish();
        } else if (v == titleBar.friendButton) {
        } else if (v == rightButton2) {
            // Creating a note needs logList for the notebook type.
            if (logList == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            showNotebookChooser();
        } else if (v == rightButton) {
            Intent intent;
            // The add-person button opens the log's manager URL in the web viewer and does nothing
            // without one.
            if (logList != null && !StringUtils3.isEmpty(logList.getManagerMethod())) {
                intent = new Intent(ShareCommonLogListFragment.this.activity, WebAppViewerActivity.class);
                intent.putExtra("url", logList.getManagerMethod());
                intent.putExtra("useClientTool", 1);
                activity.startActivity(intent);
            }
        } else if (v == reloadView) {
            // Retries from the current page.
            loadNotes();
        } else if (v == calendarButton) {
            Intent intent = new Intent(activity, CommLogCalanderSelectActivity.class);
            Bundle args = getArguments();
            if (args != null) {
                // Writes the selected log into this fragment's own arguments bundle, then passes
                // all arguments to the calendar screen.
                args.putParcelable("commonLog", titleBar.getSelCommonLog());
            }
            intent.putExtras(args);
            startActivity(intent);
        } else if (v == searchBar) {
            // The search screen receives the same arguments.
            Bundle args = getArguments();
            Intent intent = new Intent(activity, ShareCommonLogSearchActivity.class);
            intent.putExtras(args);
            startActivity(intent);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

}
