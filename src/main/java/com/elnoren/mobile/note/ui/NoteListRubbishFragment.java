/*
 * Shows the note recycle bin as a paged list of deleted notes and notebooks, and lets the user
 * restore entries, delete them for good or empty the whole bin. Each page comes from NoteRemoteApi
 * and is appended to the shared items list that NoteListAdapter renders. lastValue and lastPage
 * carry the paging cursor between loadRubbishPage calls, and resetAndLoad clears both for a
 * pull-to-refresh or a new search keyword. Every restore or delete callback removes entries from
 * items by cid and then recomputes the same visible state: the more-action, the list container,
 * the footer tip and the empty tip. A choice mode lets taps toggle notes and notebooks into
 * selection lists that are shared with the arguments bundle and handed back to the host activity.
 * Android calls onAttach, onCreateView and onActivityCreated in that order, so the arguments and
 * views exist before the first load starts.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;

import app.cloudlog.NotePageLogger;
import app.net2.Resource2;
import app.util4.CommonUtils2;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteBookSelectListener;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.RecycleBean;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.util.NoteRemoteApi;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.NoteMenuPopup;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter, notebook-selection, click and back-press listener interfaces, so list
 * rows, the toolbar and the host activity all call back into this one fragment, which holds every
 * piece of list state.
 */
@NBSInstrumented
public class NoteListRubbishFragment extends BaseSearchFragment
        implements BackPressHandler, NoteBookSelectListener,
        NoteListAdapter.NoteItemListener, View.OnClickListener, NewNoteItem.ContentItemListener {

    private static final int REQUEST_CODE_UNUSED = 0xFF01;
    private static final int REQUEST_CODE_NOTE_ACTION = 0xFF02;
    /**
     * Request code for NoteRubbishSearchActivity, launched from the list-header search bar in
     * onClick.
     */
    private static final int REQUEST_CODE_SEARCH = 0xFF03;
    private static final int REQUEST_CODE_CHILD_RESULT = 0xFF04;
    /**
     * Request code for NoteBatchEditFragment; onActivityResult reloads the whole list from the
     * first page when this returns RESULT_OK.
     */
    private static final int REQUEST_CODE_BATCH_EDIT = 0xFF05;
    /**
     * Request code for ShowNoteActivity; a RESULT_OK reply carries a "noteCid" extra naming the
     * note to drop from the list.
     */
    private static final int REQUEST_CODE_NOTE_DETAIL = 0xFF06;

    private static final int REQUEST_CODE_MISC = 0x296;
    /**
     * Passed to fetchRecycleBeans together with PAGE_LIMIT on every page request, so each
     * scroll-triggered load asks the server for the same amounts.
     */
    private static int PAGE_SIZE = 100;
    private static int PAGE_LIMIT = 40;

    private final static int MSG_REFRESH = 0x5;
    /**
     * Posts the delayed footer-tip updates after list changes; getHandler hands out this same
     * instance.
     */
    private Handler handler62 = new RefreshHandler(this);

    private Activity activity;
    private NoteDataManager noteManager;
    private Bundle arguments;
    /**
     * Paging cursor returned by the server with each page and sent back to fetch the next one;
     * resetAndLoad resets it so the next request starts from the beginning.
     */
    private String lastValue;
    /**
     * Becomes true when the server reports getLastPage() == 1; the list's "has more data" flag is
     * set from it after each successful page.
     */
    private boolean lastPage = false;
    /**
     * Zero or below means unlimited; toggle methods refuse a new selection once the current count
     * reaches this value.
     */
    private int limitCount; //共选择资源数量
    private boolean choiceMode;//是否为选择模式
    private UserFlower userFlower;
    private SqliteNoteDao noteDao;
    private NoteBookDao notebookDao;
    private LoaderManager loaderManager;

    private CToolbar toolbar;
    private AppCompatTextView titleView;
    private ActionView leftAction;
    private ActionView rightAction;
    private ActionView rightAction2;
    private NoteListTitleBar titleBar;
    private SwipeListView listView;
    private TextView noticeText;
    private TextView noDataTip;
    private NoteListAdapter adapter;
    /**
     * Replaced in onAttach by the list passed in the arguments when one exists; otherwise this
     * empty list is put into the arguments, so the bundle and the adapter refer to the same
     * selection lists.
     */
    private ArrayList<Note> selectedNotes = new ArrayList<>();
    private ArrayList<NoteBook> selectedNoteBooks = new ArrayList<>();
    /**
     * Holds a mix of Note and NoteBook objects in server order. It is created in initView and
     * handed to the adapter, so every add, remove or clear here must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Parcelable> items;

    private View loadingView;
    private View reloadView;
    private View noListTip;
    private View noDataArrow;
    private View listContainer;

    private int sourceType;
    private NBSTraceUnit _nbs_trace;
    private View searchBarView;
    private SearchBar searchBar;
    private NoteBook noteBook;
    private CreateNoteMenuPopup bottomMenu;
    /**
     * Computed once in onAttach as a third of the screen width minus 36dp, and sent with each page
     * request.
     */
    private int itemWidth;

    private int openedState = -1;
    private int notebookType;
    /**
     * Current search text, set by onQueryChanged and sent with every page request; in search mode
     * an empty keyword stops loading.
     */
    private String keyword5;
    private View updateHeader;

    /**
     * The arguments must contain a "noteBook" parcelable, because initView reads its name for the
     * title without a null check.
     */
    public static NoteListRubbishFragment newInstance(Bundle args) {
        NoteListRubbishFragment fragment = new NoteListRubbishFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inner (non-static) handler, so it reaches the fragment's adapter field directly. On
     * MSG_REFRESH it only redraws the list, and does nothing if the adapter has not been built
     * yet.
     */
    class RefreshHandler extends Handler {
        final NoteListRubbishFragment outer;

        public RefreshHandler(final NoteListRubbishFragment outer) {
            this.outer = outer;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * 搜索
     */
    @Override
    public void onQueryChanged(String query) {
        // A new query restarts paging: the keyword is stored first, because resetAndLoad clears
        // items and loadRubbishPage then sends this keyword with the first-page request.
        super.onQueryChanged(query);
        this.keyword5 = query;
        resetAndLoad();
    }

    /**
     * The left action finishes the host activity, and the second right action opens the
     * recycle-bin menu anchored to itself. Clicks on the first right action do nothing.
     */
    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == getToolbar().getLeftAction()) {
                getHostActivity().finish();
            } else if (actionView == getToolbar().getRightAction()) {

            } else if (actionView == getToolbar().getRightAction2()) {
                showMoreMenu(getRightAction22());
            }
        }
    };

    /**
     * Hands the current notebook and the whole loaded items list to NoteBatchEditFragment, marked
     * as coming from the recycle bin; a RESULT_OK reply triggers a full reload in
     * onActivityResult.
     */
    private void openBatchEditor() {
        Bundle args = new Bundle();
        args.putParcelable("pNoteBook", noteBook);
        args.putParcelableArrayList("pNoteList", items);
        args.putInt(CommonConstants.EXTRA_SOURCE_TYPE, CommonConstants.SOURCE_TYPE_NOTE);
        args.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_RECYCLE_BIN);
        //进入笔记编辑模式
        FragmentLauncher.startFragmentForResultFromFragment(this, NoteBatchEditFragment.class, args, REQUEST_CODE_BATCH_EDIT);
    }

    /**
     * Builds a NoteInfo from the note and overwrites its creator uid, name, picture and puid with
     * the currently logged-in account's values.
     */
    private NoteInfo convertToNoteInfo(Note note) {
        NoteInfo noteInfo = NoteInfo.convertFromNote2(note);
        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        return noteInfo;
    }

    /**
     * Returns null for a null input; otherwise converts in order, so the result has the same size
     * and order as the notes.
     */
    private List<NoteInfo> convertToNoteInfos(List<Note> notes) {
        if (notes == null) {
            return null;
        }
        List<NoteInfo> info = new ArrayList<>();
        for (int i = 0, size = notes.size(); i < size; i++) {
            info.add(convertToNoteInfo(notes.get(i)));
        }
        return info;
    }

    /**
     * Sends a permanent delete for a comma-separated cid list, or for the whole bin when clearAll
     * is true, and updates the local list only after the server reports success. For example, cids
     * "a,b" removes the entries with cid "a" and "b" from items and then refreshes the visible
     * state.
     */
    private void deleteNotes(final String cids, final boolean clearAll) {
        NoteRemoteApi.deleteNotes(activity, cids, clearAll, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> responseResource) {
                // Loading emissions are ignored; only the final success or error result changes
                // the UI.
                if (!responseResource.isLoading()) {
                    if (responseResource.isSuccess()) {
                        TData<String> respData = responseResource.data;
                        int result = respData.getResult();
                        // Result 1 is the only success value; any other result shows the server's
                        // error message, or a fixed retry message when that is empty.
                        if (result == 1) {
                            // Emptying the whole bin clears items without checking cids. Since the
                            // list is now empty, the container is hidden and the more-action
                            // disappears.
                            if (clearAll) {
                                items.clear();
                                if (getAdapter() != null) {
                                    getAdapter().notifyDataSetChanged();
                                }
                                getRightAction22().setVisibility(View.GONE);
                                updateEmptyView();
                                if (!items.isEmpty()) {
                                    getListContainer().setVisibility(View.VISIBLE);
                                } else {
                                    getListContainer().setVisibility(View.GONE);
                                }
                                getListView().hideFooterTip();
                                return;
                            }
                            if (items != null && !items.isEmpty()) {
                                // Each non-empty cid removes at most one entry: the scan runs from
                                // the end, stops at the first Note or NoteBook whose cid matches,
                                // and skips blank segments such as the one in "a,,b".
                                String[] split = cids.split(",");
                                if (split.length <= 0) {
                                    return;
                                }
                                for (String subCid : split) {
                                    if (!TextUtils.isEmpty(subCid)) {
                                        // Scanning backwards and breaking right after the remove
                                        // means no index is reused after the list shifts.
                                        for (int i = items.size() - 1; i >= 0; i--) {
                                            Parcelable object = items.get(i);
                                            String localCid = null;
                                            if (object instanceof Note) {
                                                Note item = (Note) object;
                                                localCid = item.getCid();
                                            } else if (object instanceof NoteBook) {
                                                NoteBook item = (NoteBook) object;
                                                localCid = item.getCid();
                                            }
                                            if (TextUtils.equals(subCid, localCid)) {
                                                items.remove(object);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if (getAdapter() != null) {
                                getAdapter().notifyDataSetChanged();
                            }
                            // The same visibility rule as after a page load: a non-empty list
                            // shows the more-action and the container, while an empty list hides
                            // both and the footer tip.
                            if (!items.isEmpty()) {
                                getRightAction22().setVisibility(View.VISIBLE);
                                getListContainer().setVisibility(View.VISIBLE);
                                // The footer tip update is delayed by one second through the
                                // fragment handler, presumably to let the list finish laying out
                                // the changed rows first.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getListView().updateFooterTip(true, "");
                                    }
                                }, 1000);
                            } else {
                                getRightAction22().setVisibility(View.GONE);
                                getListContainer().setVisibility(View.GONE);
                                getListView().hideFooterTip();
                            }
                            updateEmptyView();
                        } else {
                            // A server rejection keeps the list unchanged; only a toast tells the
                            // user.
                            String msg = respData.getErrorMsg();
                            if (TextUtils.isEmpty(msg)) {
                                msg = "删除失败,请稍后重试";
                            }
                            CxToast.makeText(getHostActivity(), msg).show();
                        }
                    } else if (responseResource.isError()) {
                        CxToast.makeText(getHostActivity(), "删除失败,请稍后重试").show();
                    }
                }
            }
        });
    }

    /**
     * Does nothing unless the account has a non-empty puid. If the network is unavailable it shows
     * a toast and re-syncs the adapter and container with items; with a working network it changes
     * nothing.
     */
    public void checkNetworkState() {

        final List<String> onlyPuids = new ArrayList<>();
        String averagePuid = AccountManager.getInstance().getAccount().getPuid();
        if(TextUtils.isEmpty(averagePuid)) {
            return;
        }

        onlyPuids.add(averagePuid);
        if (!onlyPuids.isEmpty()) {
            // The list starts with the account puid just added, so this branch is taken whenever a
            // puid exists.
            if (!CommonUtils2.isNetworkAvailable(getActivity())) {
                CxToast.makeText(getActivity(), "亲，请检查你的网络连接…").show();
                refreshListState();
                return;
            }
        } else {
            refreshListState();
        }
    }

    /**
     * Fetches the next page after lastValue and appends it to items. It is the single entry point
     * for the first load, next-page loads, the reload button and resetAndLoad, so callers that
     * want a fresh list must clear the cursor and items first.
     */
    private void loadRubbishPage() {
        // In search mode nothing is loaded until a keyword exists, which keeps an empty search
        // from listing the whole bin.
        if (hasListener && TextUtils.isEmpty(keyword5)) {
            return;
        }
        NoteRemoteApi.fetchRecycleBeans(activity, lastValue, PAGE_SIZE, PAGE_LIMIT, itemWidth,
                keyword5, new Observer<Resource2<TDataList<RecycleBean>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<RecycleBean>> responseResource) {
                        // The full-screen loading view appears only while the list is empty, so
                        // loading a later page keeps the rows on screen; the reload view is hidden
                        // either way.
                        if (responseResource.isLoading()) {
                            if (null == items || items.isEmpty()) {
                                getLoadingView().setVisibility(View.VISIBLE);
                            }
                            getReloadView().setVisibility(View.GONE);
                        } else {
                            if (responseResource.isSuccess()) {
                                getLoadingView().setVisibility(View.GONE);
                                getListView().onRefreshComplete();
                                TDataList<RecycleBean> respData = responseResource.data;
                                int result = respData.getResult();
                                if (result == 1) {
                                    TList<RecycleBean> pageRecords = respData.getData();
                                    if (pageRecords != null) {
                                        List<RecycleBean> records = pageRecords.getList();
                                        if (records != null && !records.isEmpty()) {
                                            for (RecycleBean subRecord : records) {
                                                // Type 0 records carry a note and type 1 records
                                                // carry a notebook; records of any other type, or
                                                // with a null payload, are skipped.
                                                if (subRecord.getType() == 0) {
                                                    Note note = subRecord.getNote();
                                                    if (note != null) {
                                                        // A note is listed only if it has a title, content
                                                        // or at least one attachment. For example, a note
                                                        // with an empty title and content but one attachment
                                                        // is kept, and its content is copied into the
                                                        // text-content field for display.
                                                        if (!TextUtils.isEmpty(note.getTitle()) ||
                                                                !TextUtils.isEmpty(note.getContent()) || (
                                                                note.getAttachment() != null && !note.getAttachment().isEmpty())) {

                                                            note.setTextContent(note.getContent());
                                                            items.add(note);
                                                        } else {
                                                            // A blank note is not shown; instead a server-side
                                                            // permanent delete is sent for its cid. When that
                                                            // delete succeeds, deleteNotes finds nothing to
                                                            // remove, because the note was never added.
                                                            deleteNotesOrClear(note.getCid(), false);
                                                            continue;
                                                        }
                                                    }
                                                } else if (subRecord.getType() == 1) {
                                                    NoteBook notebook = subRecord.getNotebook();
                                                    if (notebook != null) {
                                                        items.add(notebook);
                                                    }
                                                }
                                            }

                                            // Runs only when the page had records; with no network
                                            // it toasts and re-syncs the list state.
                                            checkNetworkState();
                                        }
                                        // The cursor and last-page flag are updated whenever the
                                        // page object exists, even when its record list is empty,
                                        // so the next scroll continues from the server's cursor.
                                        lastValue = pageRecords.getLastValue();
                                        lastPage = pageRecords.getLastPage() == 1;
                                        if (lastPage) {
                                            getListView().setHasMoreData(false);
                                        } else {
                                            getListView().setHasMoreData(true);
                                        }
                                    }
                                }
                                if (getAdapter() != null) {
                                    getAdapter().notifyDataSetChanged();
                                }
                                if (!items.isEmpty()) {
                                    getRightAction22().setVisibility(View.VISIBLE);
                                    getListContainer().setVisibility(View.VISIBLE);
                                    getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getListView().updateFooterTip(true, "");
                                        }
                                    }, 1000);
                                } else {
                                    getRightAction22().setVisibility(View.GONE);
                                    getListContainer().setVisibility(View.GONE);
                                    getListView().hideFooterTip();
                                }
                                getReloadView().setVisibility(View.GONE);
                                updateEmptyView();
                            } else if (responseResource.isError()) {
                                // On a network error the rows already loaded stay visible; the
                                // reload view is shown only when nothing has been loaded, so
                                // tapping it retries with the unchanged cursor.
                                getLoadingView().setVisibility(View.GONE);
                                getListView().onRefreshComplete();
                                if (!items.isEmpty()) {
                                    getRightAction22().setVisibility(View.VISIBLE);
                                    getListContainer().setVisibility(View.VISIBLE);
                                    getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getListView().updateFooterTip(true, "");
                                        }
                                    }, 1000);
                                } else {
                                    getRightAction22().setVisibility(View.GONE);
                                    getListContainer().setVisibility(View.GONE);
                                    getListView().hideFooterTip();
                                }
                                if ((null != adapter)) {
                                    adapter.notifyDataSetChanged();
                                }
                                if (null == items || items.isEmpty()) {
                                    getReloadView().setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Restores the comma-separated cids out of the bin through NoteRemoteApi.removeNotes and, on
     * result 1, removes the matching rows by the same backward scan that deleteNotes uses.
     */
    private void restoreNotes(final String cids) {
        NoteRemoteApi.removeNotes(activity, cids, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> responseResource) {
                if (!responseResource.isLoading()) {
                    if (responseResource.isSuccess()) {
                        TData<String> respData = responseResource.data;
                        int result = respData.getResult();
                        if (result == 1) {
                            // An empty or null list skips the removal scan but still refreshes the
                            // visibility state below.
                            if (items != null && !items.isEmpty()) {
                                String[] split = cids.split(",");
                                if (split.length <= 0) {
                                    return;
                                }
                                for (String subCid : split) {
                                    if (!TextUtils.isEmpty(subCid)) {
                                        for (int i = items.size() - 1; i >= 0; i--) {
                                            Parcelable object = items.get(i);
                                            String localCid = null;
                                            if (object instanceof Note) {
                                                Note item = (Note) object;
                                                localCid = item.getCid();
                                            } else if (object instanceof NoteBook) {
                                                NoteBook item = (NoteBook) object;
                                                localCid = item.getCid();
                                            }
                                            if (TextUtils.equals(subCid, localCid)) {
                                                items.remove(object);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if (getAdapter() != null) {
                                getAdapter().notifyDataSetChanged();
                            }
                            if (!items.isEmpty()) {
                                getRightAction22().setVisibility(View.VISIBLE);
                                getListContainer().setVisibility(View.VISIBLE);
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getListView().updateFooterTip(true, "");
                                    }
                                }, 1000);
                            } else {
                                getRightAction22().setVisibility(View.GONE);
                                getListContainer().setVisibility(View.GONE);
                                getListView().hideFooterTip();
                            }
                            updateEmptyView();
                            // After the list changes, the shared NoteDataManager is asked to sync
                            // all note data and then to reset if logged in.
                            NoteDataManager.getInstance(getHostActivity()).syncAllNoteData();
                            NoteDataManager.getInstance(getHostActivity()).resetIfLoggedIn();
                        } else {
                            String msg = respData.getErrorMsg();
                            if (TextUtils.isEmpty(msg)) {
                                msg = "还原失败,请稍后重试";
                            }
                            CxToast.makeText(getHostActivity(), msg).show();
                        }
                    } else if (responseResource.isError()) {
                        CxToast.makeText(getHostActivity(), "还原失败,请稍后重试").show();
                    }
                }
            }
        });
    }

    /**
     * Redraws the rows and shows the container only when items is non-empty; unlike the full
     * refresh, it leaves the more-action and footer tip unchanged.
     */
    private void refreshListState() {
        adapter.notifyDataSetChanged();
        if (!items.isEmpty()) {
            listContainer.setVisibility(View.VISIBLE);
        } else {
            listContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts paging: the cursor is cleared, the last-page flag is reset and all rows are dropped
     * before the first page is requested again.
     */
    private void resetAndLoad() {
        lastValue = "";
        lastPage = false;
        items.clear();
        loadRubbishPage();
    }

    /**
     * Tapping a selected notebook (matched by cid) deselects it; otherwise it is added unless the
     * limit is reached. For example, with limitCount 3, one selected note and two selected
     * notebooks, the count is 3 outside batch mode, so a toast appears and nothing is added.
     */
    private void toggleNoteBookSelection(NoteBook selNoteBook) {
        boolean hasExists = false;
        for (int i = 0; i < selectedNoteBooks.size(); i++) {
            if (selectedNoteBooks.get(i).getCid().equals(selNoteBook.getCid())) {
                selectedNoteBooks.remove(i);
                hasExists = true;
                break;
            }
        }
        if (!hasExists) {
            // In batch mode only notes count toward the limit, so notebooks can still be added
            // when the note count is below limitCount.
            if (limitCount > 0) {
                int selCount = 0;
                if (sourceType == CommonConstants.SOURCE_TYPE_BATCH) {
                    selCount = selectedNotes.size(); //批量时只计算笔记
                } else {
                    selCount = selectedNotes.size() + selectedNoteBooks.size();
                }

                if (selCount >= limitCount) {
                    CxToast.makeText(activity, "最多只能加" + limitCount + "个，不能再加了哦！").show();
                    // The refusal redraws the list so the row's selection mark goes back to
                    // unselected.
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
            selectedNoteBooks.add(selNoteBook);
        }
        adapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    /**
     * Same toggle and limit rule as the notebook version, keyed on note cid. On refusal it returns
     * without redrawing the adapter.
     */
    private void toggleNoteItemSelection(Note selNote) {
        boolean hasExists = false;
        for (int i = 0; i < selectedNotes.size(); i++) {
            if (selectedNotes.get(i).getCid().equals(selNote.getCid())) {
                selectedNotes.remove(i);
                hasExists = true;
                break;
            }
        }
        if (!hasExists) {
            if (limitCount > 0) {
                int selCount = 0;
                if (sourceType == CommonConstants.SOURCE_TYPE_BATCH) {
                    selCount = selectedNotes.size(); //批量时只计算笔记
                } else {
                    selCount = selectedNotes.size() + selectedNoteBooks.size();
                }

                if (selCount >= limitCount) {
                    CxToast.makeText(activity, "最多只能加" + limitCount + "个，不能再加了哦！").show();
                    return;
                }
            }
            selectedNotes.add(selNote);
        }
        adapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    //-------------系统生命周期方法--------------------
    @Override
    public void onAttach(Activity activity) {
        // Reads the launch arguments and opens the shared DAOs and manager. The arguments must not
        // be null, since they are read without a check, and itemWidth is derived here before any
        // view exists.
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        noteDao = SqliteNoteDao.getInstance(this.activity);
        notebookDao = NoteBookDao.getInstance(this.activity);
        noteManager = NoteDataManager.getInstance(this.activity);
        arguments = getArguments();
        noteBook = arguments.getParcelable("noteBook");
        openedState = arguments.getInt("openedState", -1);
        choiceMode = arguments.getBoolean("choiceModel", false);
        limitCount = arguments.getInt("limitCount", 0);
        notebookType = arguments.getInt("notebookType", 0);

        // When the caller passes selection lists they are used as-is; otherwise the fragment's
        // empty lists are put into the bundle, so hasPrevious and the search launch can forward
        // the bundle with the current selection.
        ArrayList<Note> tmpSelectedNotes = arguments.getParcelableArrayList("listSelectedNote");
        ArrayList<NoteBook> tmpSelectedNoteBooks = arguments.getParcelableArrayList("listSelectedNoteBook");
        if (tmpSelectedNotes != null) {
            selectedNotes = tmpSelectedNotes;
        } else {
            arguments.putParcelableArrayList("listSelectedNote", selectedNotes);
        }
        if (tmpSelectedNoteBooks != null) {
            selectedNoteBooks = tmpSelectedNoteBooks;
        } else {
            arguments.putParcelableArrayList("listSelectedNoteBook", selectedNoteBooks);
        }

        // The passed notebook is replaced by the locally stored copy with the same cid, unless
        // that copy has editStatus 2; the replacement is also written back into the arguments.
        if (noteBook != null) {
            NoteBook note = notebookDao.getByLocalId(noteBook.getCid());
            if (null != note) {
                if (note.getEditStatus() != 2) {
                    noteBook = note;
                    arguments.putParcelable("noteBook", note);
                }
            }

            // 保存最近使用的文件夹
            NoteBook tmp = notebookDao.getByLocalId(noteBook.getPcid());
            // The notebook is recorded as recently used only outside choice mode and only when its
            // parent cid has no local notebook.
            if (!choiceMode && tmp == null) {
                RecentManager.getInstance().recordNote(this.activity, noteBook);
            }
        }
        // For example, on a 1080 px wide screen at density 3, 36dp is 108 px, so itemWidth = (1080
        // - 108) / 3 = 324.
        itemWidth = (int) ((ScreenUtil.getDisplayMetrics(activity).getWidth()
                - DimensionUtils.dpToPx(activity, 36)) / 3F);
    }

    /**
     * Reports visibility to the fragment trace session before the framework handles the hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after onCreateView, so items, the adapter and all views exist when the first page
     * request is made.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NotePageLogger.logNotebookTrashPage();
        loadRubbishPage();
    }

    /**
     * With no container, no view is built and initView is never called, so items and the views
     * stay null; the trace session is still closed before returning.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteListRubbishFragment", container);
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteListRubbishFragment");
            return null;
        }

        View root = inflater.inflate(R.layout.fragment_notebook_result_list, container, false);
        //搜索条
        searchBarView = inflater.inflate(com.gartetor.R.layout.search_bar_normal, null);
        // The search bar must be inflated before initView, which looks up listContainer inside it
        // and adds it as a list header.
        searchBar = searchBarView.findViewById(R.id.searchBar);

        initView(root);

        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteListRubbishFragment");
        return root;
    }

    /**
     * Binds the toolbar, status views and list, then creates items and the adapter. The selection
     * lists from onAttach are passed into the adapter, so later toggles show without rebinding.
     */
    private void initView(View root) {
        //操作相关
        listContainer = searchBar.findViewById(R.id.container);
        toolbar = root.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setVisibility(View.GONE);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        // In search mode (hasListener) the toolbar is hidden.
        if (!hasListener) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }

        // The reload button retries with the current cursor rather than resetting it.
        reloadView = root.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRubbishPage();
            }
        });
        updateHeader = root.findViewById(R.id.rl_updateHeader);
        updateHeader.setOnClickListener(this);
        noticeText = root.findViewById(R.id.tv_Notice);
        loadingView = root.findViewById(R.id.viewLoading);
        noListTip = root.findViewById(R.id.vg_no_list_tip);
        noDataArrow = root.findViewById(R.id.tv_no_data_arrow);
        rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        rightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightAction2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);

        // The final state is: first right action hidden, second right action shown with the menu
        // icon. That second action is the one toolbarListener uses to open the recycle-bin menu.
        rightAction.setVisibility(View.GONE);
        rightAction2.setVisibility(View.VISIBLE);

        titleView.setText(noteBook.getName());
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, 0, 0);
        titleView.setCompoundDrawablePadding(12);

        //内容列表相关
        listView = (SwipeListView) root.findViewById(R.id.lvTopic);
        //footer
        listView.setFooterBackground(0xFFF5F6F8);
        listView.setFooterPaddingBottom((int) DimensionUtils.dpToPx(activity, 8));
        listView.attachHeader();
        setListListeners();

        // items is created here, after the adapter listeners but before setItems, and this same
        // list instance is kept for the fragment's life; later code only adds to or clears it.
        items = new ArrayList<>();
        adapter = new NoteListAdapter(activity);
        adapter.setDeleteItemListener(this);
        adapter.setContentItemListener(this);
        adapter.setItems(items);
        adapter.setNoteBook(noteBook);
        adapter.setChoiceMode(choiceMode);
        adapter.setSelectedNotes(selectedNotes);
        adapter.setSelectedNoteBooks(selectedNoteBooks);
        adapter.setShowCount(false);
        adapter.setSourceType(CommonConstants.SOURCE_TYPE_NOTE);
        listView.setAdapter(adapter);
        listView.setHasMoreData(true);
        // Scrolling to the end appends the next page through loadRubbishPage using the stored
        // cursor.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadRubbishPage();
            }
        });
        noDataTip = root.findViewById(R.id.tvNoDataTip);
        // 无全局搜索listener的情况下,才有列表顶部的搜索条
        if (listener == null) {
            listView.addHeaderView(searchBar);
            searchBar.setOnClickListener(this);
        }
        // In search mode the adapter draws search-style rows and the empty tip reads as "no search
        // results".
        if (hasListener) {
            adapter.setSearchMode(true);
            noDataTip.setText(getString(com.gartetor.R.string.common_no_search_result));
        } else {
            if (noteBook != null) {
                if (choiceMode) {
                    noDataTip.setText("还没有任何笔记哦");
                } else if (TextUtils.equals(noteBook.getCid(), "-3")) {
                    // For the recycle-bin notebook cid "-3" the method returns here, so
                    // setOpenLongClickMod(true) below is not applied.
                    noDataTip.setText("回收站空空如也");
                    return;
                }
            } else {
                noDataTip.setText("没有笔记文件夹,新建一个吧");
            }
        }
        listView.setOpenLongClickMod(true);
    }

    @Override
    public void onStart() {
        // The start, resume and pause overrides wrap the framework callbacks with begin and end
        // calls to the fragment trace session, keeping the original call order around super.
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteListRubbishFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteListRubbishFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteListRubbishFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteListRubbishFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //-------------END 系统生命周期方法--------------------
    @Override
    public boolean hasPrevious() {
        // In choice mode the current arguments, which hold the live selection lists, are set as
        // the activity result with code 12. The return value is true only when the fragment back
        // stack has entries.
        if (choiceMode) {
            Intent intent = new Intent();
            intent.putExtras(getArguments());
            activity.setResult(12, intent);
        }
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search-bar header is handled. The current total selection count is stored in
        // the arguments before they are forwarded to the search activity.
        if (v == searchBar) {
            Intent intent = new Intent(getActivity(), NoteRubbishSearchActivity.class);
            arguments.putInt("selCount", selectedNotes.size() + selectedNoteBooks.size());
            intent.putExtras(arguments);
            startActivityForResult(intent, REQUEST_CODE_SEARCH);
        }
    }

    /**
     * Does nothing when the list is empty; otherwise it asks for confirmation and then empties the
     * whole bin on the server with clearAll set to true.
     */
    private void clearRubbish() {
        if (items != null && !items.isEmpty()) {
            new CustomerDialog(getActivity())
                    .addMessage(R.string.note_recyclebin_clear_notice)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.comment_clear,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteNotesOrClear(null, true);
                                }
                            })
                    .show();
        }
    }

    /**
     * Builds the recycle-bin popup menu. Only reorderNotes, which opens the batch editor, and
     * clearRecycleBin, which empties the bin after confirmation, do anything; the other menu
     * callbacks are empty.
     */
    public void showMoreMenu(View v) {
        final NoteMenuPopup noteMenuPopup = new NoteMenuPopup();
        noteMenuPopup.setMenuListener(new NoteMenuPopup.NoteMenuListener() {
            @Override
            public void createFolder() {

            }

            @Override
            public void reorderNotes() {
                startBatchEdit();
            }

            @Override
            public void clearRecycleBin() {
                clearRubbish();
            }

            @Override
            public void deleteNote() {

            }

            @Override
            public void createRichText() {

            }

            @Override
            public void createFolderSubject() {

            }

            @Override
            public void createLabel() {

            }

            @Override
            public void restoreNote() {

            }

            @Override
            public void openNote() {

            }

            @Override
            public void shareRange() {

            }

            @Override
            public void moveToGroup() {

            }

            @Override
            public void openNotes() {

            }
        });
        PopupWindow noteMenuWindow = noteMenuPopup.createRecycleBinMenu(activity);
        // Shown at the top-right of the window, offset 8dp from the right and 64dp from the top,
        // and registered with PopupManager after it is shown.
        noteMenuWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT,
                (int) DimensionUtils.dpToPx(getActivity(), 8), (int) DimensionUtils.dpToPx(getActivity(), 64));
        PopupManager.getInstance().register(noteMenuWindow);
    }

    /**
     * 返回选择笔记
     */
    private void returnSelection() {
        // Writes both selection lists into the activity's own launch intent and finishes with
        // RESULT_OK, so the caller receives the selection under the same keys used in the
        // arguments.
        Intent data = activity.getIntent();
        data.putParcelableArrayListExtra("listSelectedNote", selectedNotes);
        data.putParcelableArrayListExtra("listSelectedNoteBook", selectedNoteBooks);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();// 结束选择Activity
    }

    /**
     * 批量编辑入口
     */
    private void startBatchEdit() {
        openBatchEditor();
    }

    /**
     * Does nothing when the first row is already visible. For example, with rows 25 to 32 visible
     * it jumps to row 10 and then smooth-scrolls to 0 after 20 ms, so the animation covers only
     * ten rows.
     */
    private void scrollToTop() {
        if (listView != null) {
            int firstItem = listView.getFirstVisiblePosition();
            int lastItem = listView.getLastVisiblePosition();
            if (firstItem == 0) {
                return;
            }
            if (lastItem > 10) {
                listView.setSelection(10);
            }
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            }, 20);
        }
    }

    /**
     * 设置friend flowers
     */
    private void bindUserFlower(List<UserFlower> data) {
        // Uses the first flower whose puid equals the logged-in account's puid and passes it to
        // the adapter; if none matches, the previous value stays.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        for (UserFlower userFlower : data) {
            if (TextUtils.equals(puid, userFlower.getPuid())) {
                this.userFlower = userFlower;
                adapter.setFriendFlowerData(userFlower);
                break;
            }
        }
    }

    /**
     * 更新空笔记数据提示
     */
    private void updateEmptyTip() {
        // Non-empty: the empty tip is hidden, and when the notebook cid is "-2" the second right
        // action gets a blue color and becomes clickable. Empty: the tip is shown, and the arrow
        // appears only outside search and choice modes with no notebook.
        if (items.size() > 0) {
            if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {
                rightAction2.setTextColor(0xFF0099FF);
                rightAction2.setClickable(true);
            }
            noListTip.setVisibility(View.GONE);
        } else {
            if (!hasListener) {
                if (choiceMode) {
                    noDataArrow.setVisibility(View.GONE);
                } else {
                    if (noteBook != null) {
                        noDataArrow.setVisibility(View.GONE);
                    } else {
                        noDataArrow.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                noDataArrow.setVisibility(View.GONE);
            }
            noListTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提交按钮数量改变
     */
    @Override
    public void updateSubmitButton(Button btnSubmit, int selCount) {
        super.updateSubmitButton(btnSubmit, selCount);
    }

    /**
     * Only in choice mode: shows the selection count on the first right action, counting notes
     * only in batch mode and notes plus notebooks otherwise.
     */
    public void updateSelectedCount() {
        if (!choiceMode) {
            return;
        }
        if (sourceType != CommonConstants.SOURCE_TYPE_BATCH) {
            int selCount = selectedNotes.size() + selectedNoteBooks.size();
            updateSubmitActionView(rightAction, selCount);
        } else {
            updateSubmitActionView(rightAction, selectedNotes.size());
        }
    }

    private CToolbar getToolbar() {
        return toolbar;
    }

    private Activity getHostActivity() {
        return activity;
    }

    /**
     * Single route for permanent deletes, used for blank notes during loading, for confirmed
     * single deletes and for emptying the bin.
     */
    private void deleteNotesOrClear(String cids, boolean clear) {
        deleteNotes(cids, clear);
    }

    /**
     * Long-press menu for a note. The row is dimmed by its cover view until the popup closes; the
     * first button asks for confirmation and then deletes the note permanently, and the second
     * restores it.
     */
    private void showNoteMenu(final Note note, final NewNoteItem item) {
        if (note == null) {
            return;
        }
        item.cover.setVisibility(View.VISIBLE);
        int pwLayout = R.layout.pw_toolbar_2;
        View view = LayoutInflater.from(activity).inflate(pwLayout, null);
        // The popup is focusable and sized to its content. The transparent background together
        // with outside-touchable lets taps outside reach the dismiss handling.
        final PopupWindow popup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(activity.getResources()
                .getColor(android.R.color.transparent)));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                item.cover.setVisibility(View.GONE);
            }
        });
        Button btn = (Button) view.findViewById(R.id.btn);
        btn.setText(getString(com.gartetor.R.string.common_delete));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != popup && popup.isShowing()) {
                    popup.dismiss();
                }
                // Despite the callback name, onNoteShare shows the permanent-delete confirmation
                // for this note.
                onNoteShare(note);
            }
        });
        view.findViewById(R.id.deliverline).setVisibility(View.VISIBLE);
        Button btn1 = (Button) view.findViewById(R.id.btn1);
        btn1.setText(getString(R.string.common_reback));
        btn1.setVisibility(View.VISIBLE);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != popup && popup.isShowing()) {
                    popup.dismiss();
                }
                restoreNotes(note.getCid());
            }
        });
        // Measured with unspecified specs before showing, so its width and height can be used for
        // the outside-touch test and for placement.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredWidth = view.getMeasuredWidth();
        final int measuredHeight = view.getMeasuredHeight();
        popup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // 如果触摸位置在窗口外面则销毁
                int width = measuredWidth;
                int height = measuredHeight;
                // A touch-down outside the measured box, for example at x = -1 or at y equal to
                // the popup height, dismisses the popup and is consumed.
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= width) || (y < 0) || (y >= height))) {
                    if (null != popup && popup.isShowing()) {
                        popup.dismiss();
                    }
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (null != popup && popup.isShowing()) {
                        popup.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // The rect stays all zero if the row is not visible, which puts the popup at the minimum
        // top offset.
        Rect rect = new Rect();
        if (item.getVisibility() == View.VISIBLE) {
            item.getGlobalVisibleRect(rect);
        }
        // The popup sits just above the row but never closer than 30dp to the top. For example,
        // with a row top of 400 px and a popup height of 150 px, top = 250; with a row top of 100
        // px it would be -50, so it becomes 30dp (90 px at density 3).
        int top = -measuredHeight + rect.top;
        int yuDistance = (int) DimensionUtils.dpToPx(getContext(), 30);
        if (top < yuDistance) {
            top = yuDistance;
        }
        popup.showAtLocation(item, Gravity.TOP, 0, top);
        PopupManager.getInstance().register(popup);
    }

    private com.elnoren.library.widget.ActionView getRightAction22() {
        return rightAction2;
    }

    private SwipeListView getListView() {
        return listView;
    }

    private boolean isChoiceMode() {
        return choiceMode;
    }

    /**
     * Both search checks read the inherited hasListener flag.
     */
    private boolean isSearchMode() {
        return hasListener;
    }

    /**
     * Same as a pull-to-refresh: clears items and the cursor, then loads the first page.
     */
    private void refreshList() {
        resetAndLoad();
    }

    private NoteListAdapter getAdapter() {
        return adapter;
    }

    private boolean isSearchEnabled() {
        return hasListener;
    }

    private void toggleNoteSelection(Note note) {
        toggleNoteItemSelection(note);
    }

    private NoteBookDao getNotebookDao() {
        return notebookDao;
    }

    private View getListContainer() {
        return listContainer;
    }

    public Handler getHandler() {
        return handler62;
    }

    private void updateEmptyView() {
        updateEmptyTip();
    }

    private View getLoadingView() {
        return loadingView;
    }

    private View getReloadView() {
        return reloadView;
    }

    //-------------NoteListAdapter部分回掉--------------------
    @Override
    public void onNoteOpen(Note note) {

    }

    @Override
    public void onNoteMove(final Note note) {
    }

    /**
     * Asks for confirmation and then permanently deletes this single note by its cid; cancelling
     * does nothing.
     */
    @Override
    public void onNoteShare(final Note note) {
        String message = getString(R.string.notebook_without_recyclebin_delete_notice);
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.addMessage(message)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.comment_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNotesOrClear(note.getCid(), false);
                    }
                }).show();
    }

    @Override
    public void onNoteCopy(final Note note) {

    }

    @Override
    public void onNoteDelete(final Note note) {

    }

    @Override
    public void onNoteInfoChanged(NoteInfo noteInfo) {

    }

    @Override
    public void onItemSelected(NoteInfo note) {

    }

    /**
     * Notebook selection from the adapter goes through the same limit-checked toggle as row taps.
     */
    @Override
    public void onNoteBookSelect(NoteBook noteBook) {
        toggleNoteBookSelection(noteBook);
    }

    /**
     * Bottom sheet for a tapped notebook. It is created once and reused, and its labels and
     * listener are reset on every call so they always refer to the current notebook.
     */
    @Override
    public void onNoteBookSelected(final NoteBook noteBook) {
        if (bottomMenu == null) {
            bottomMenu = new CreateNoteMenuPopup(getActivity());
        }
        bottomMenu.setTextOne(getString(R.string.common_reback));
        bottomMenu.setTextTwo(getString(com.gartetor.R.string.common_delete));
        bottomMenu.setTextTwoColor(0xFFFF3B30);
        bottomMenu.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {
            @Override
            public void onTextOneClick() {
                // Option one is labeled restore and routes to onNoteBookDelete, which restores the
                // notebook on the server.
                onNoteBookDelete(noteBook);
            }

            @Override
            public void onTextTwoClick() {
                // Option two is labeled delete in red and routes to onNoteBookDetail, which asks
                // for confirmation and then deletes permanently.
                onNoteBookDetail(noteBook);
            }

            @Override
            public void onTipClick() {

            }

            @Override
            public void onCancelClick() {

            }
        });
        bottomMenu.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(bottomMenu);
    }

    @Override
    public void onNoteBookTop(NoteBook noteBook) {

    }

    @Override
    public void onNoteBookLock(NoteBook noteBook) {

    }

    /**
     * Confirmation dialog whose positive button deletes the notebook from the bin for good through
     * deleteNotesOrClear.
     */
    @Override
    public void onNoteBookDetail(final NoteBook noteBook) {
        String message = getString(R.string.notebook_without_recyclebin_delete_notice);
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.addMessage(message)
                .setNegativeButton(getString(R.string.something_xuexitong_cancle), null)
                .setPositiveButton(getString(R.string.comment_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNotesOrClear(noteBook.getCid(), false);
                    }
                }).show();
    }

    /**
     * Restores the notebook; the swiped row is closed first so no row stays open while the list
     * changes.
     */
    @Override
    public void onNoteBookDelete(final NoteBook book) {
        getListView().closeItem();
        restoreNotes(book.getCid());
    }

    @Override
    public void onNoteBookRemove(NoteBook noteBook) {

    }

    @Override
    public void onNoteBookEdit(NoteBook noteBook) {

    }

    @Override
    public void onNoteBookShare(NoteBook noteBook) {

    }

    @Override
    public void onAttachmentOperate(Note note, View v) {

    }

    //-------------END NoteListAdapter部分回掉--------------------
    //-------------ContentItemListener部分回调--------------------
    @Override
    public void onPraise(NoteInfo noteInfo) {

    }

    @Override
    public void onReply(NoteInfo noteInfo) {

    }

    @Override
    public void onShare(NoteInfo noteInfo) {

    }
    //-------------END ContentItemListener部分回调--------------------

    //-------------ActivityResult回掉部分--------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only batch-edit and note-detail replies are handled; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_CODE_BATCH_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    refreshList();
                }
                break;
            case REQUEST_CODE_NOTE_DETAIL:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String deleteCid = data.getStringExtra("noteCid");
                    // This return leaves the whole method, so nothing is redrawn when the list is
                    // empty or no cid came back.
                    if (items == null || items.isEmpty() || TextUtils.isEmpty(deleteCid)) {
                        return;
                    }
                    // Only the first matching note is removed, and the loop breaks immediately
                    // because changing the list while iterating it would throw on the next step.
                    for (Parcelable object : items) {
                        if (object instanceof Note) {
                            Note note = (Note) object;
                            if (TextUtils.equals(note.getCid(), deleteCid)) {
                                items.remove(object);
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if (!items.isEmpty()) {
                        rightAction2.setVisibility(View.VISIBLE);
                        listContainer.setVisibility(View.VISIBLE);
                        handler62.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.updateFooterTip(true, "");
                            }
                        }, 1000);
                    } else {
                        rightAction2.setVisibility(View.GONE);
                        listContainer.setVisibility(View.GONE);
                        listView.hideFooterTip();
                    }
                    updateEmptyTip();
                }
                break;
        }

    }
    //-------------END ActivityResult回掉部分--------------------

    @Override
    public boolean onBackPressed() {
        // Always finishes the host activity with the current selection and returns false.
        returnSelection();
        return false;
    }

    /**
     * listview item点击事件,长按事件,下拉刷新事件
     */
    private void setListListeners() {
        // Wires the long-press, pull-to-refresh and tap handlers. Positions below the header count
        // belong to the search-bar header and are ignored in both the tap and long-press handlers.
        listView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // 非选择模式 可以长按操作文件夹
                        if (isChoiceMode()) {
                            return true;
                        }
                        // 过滤Header(position == 0)
                        int headerCount = getListView().getHeaderViewsCount();
                        if (position < headerCount) {
                            return true;
                        }
                        Object object = parent.getItemAtPosition(position);
                        // Note rows are cast to NewNoteItem, so the adapter must render notes with
                        // that view type for the long-press menu to work.
                        if (object instanceof Note) {
                            NewNoteItem item = (NewNoteItem) view;
                            Note note = (Note) object;
                            showNoteMenu(note, item);
                            return true;
                        } else {
                            // A long press on a notebook opens batch editing outside search mode;
                            // in search mode it marks the row as the slide position and opens it.
                            if (!isSearchMode()) {
                                //进入笔记编辑模式
                                getListView().closeItem();
                                startBatchEdit();
                            } else {
                                getListView().setSlidePosition(position);
                                onBatchEditCancel();
                                return true;
                            }
                        }
                        return true;
                    }
                });
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Every exit path below calls onItemClickExit, so each instrumentation
                        // enter is paired with an exit.
                        NBSActionInstrumentation.onItemClickEnter(view, position, this);
                        // Taps within one second of the previous one are dropped.
                        if (CommonUtils2.isClickThrottledFor(1000)) {
                            NBSActionInstrumentation.onItemClickExit();
                            return;
                        }

                        // 过滤Header(position == 0)
                        int headerCount = getListView().getHeaderViewsCount();
                        if (position < headerCount) {
                            NBSActionInstrumentation.onItemClickExit();
                            return;
                        }
                        // In search mode any existing selection is cleared before the tap is
                        // handled.
                        if (isSearchEnabled()) {
                            clearSelection();
                        }
                        Object item = parent.getItemAtPosition(position);
                        if (item instanceof NoteBook) {
                            NoteBook noteBook = (NoteBook) item;
                            onNoteBookSelected(noteBook);
                        } else if (item instanceof Note) {
                            Note note = (Note) item;
                            // In choice mode a note tap only toggles its selection and does not
                            // open the note.
                            if (isChoiceMode()) {
                                toggleNoteSelection(note);
                                NBSActionInstrumentation.onItemClickExit();
                                return;
                            }
                            Intent intent = new Intent(getHostActivity(), ShowNoteActivity.class);
                            intent.putExtra("noteId", note.getCid());
                            intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
                            intent.putExtra(CommonConstants.EXTRA_SOURCE_TYPE,
                                    CommonConstants.SOURCE_TYPE_NOTE);
                            // The note's notebook is looked up locally; when none is found, an
                            // empty cid and the root-folder label are sent instead.
                            String notebookCid = note.getNotebookCid();
                            NoteBook notebook = getNotebookDao().getByLocalId(notebookCid);
                            if (notebook != null) {
                                intent.putExtra("notebookCid", notebook.getCid());
                                intent.putExtra("notebookName", notebook.getName());
                            } else {
                                intent.putExtra("notebookCid", "");
                                intent.putExtra("notebookName", "根目录");
                            }
                            // The detail screen may reply with RESULT_OK and a "noteCid", and
                            // onActivityResult then removes that note from the list.
                            startActivityForResult(intent, REQUEST_CODE_NOTE_DETAIL);
                        }
                        NBSActionInstrumentation.onItemClickExit();
                    }
                });
    }

    @Override
    public void onBatchEditCancel() {
        // Opens the row whose slide position the long-press handler set just before calling this.
        getListView().openCurrentItem();
    }

}
