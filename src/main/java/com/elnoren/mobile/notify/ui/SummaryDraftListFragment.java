/*
 * Shows a swipeable, pull-to-refresh list of locally stored note drafts, either every draft of the
 * current note type or only those matching a keyword, and lets the user open one in the editor,
 * delete one, or clear all of them. onAttach reads the keyword and note type from the arguments,
 * onCreateView binds the views, and onActivityCreated wires the listeners, builds the adapter and
 * starts the first load through reloadDrafts. Loading runs as a background job whose callback
 * refills the shared notes list on the UI thread. The adapter, the delete and clear paths and
 * updateRightButtonState all read or change that one list in place.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.android.common.utils.CommonUtils;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.notify.widget.ViewSummaryItem;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.record.manager.AudioRecordManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

@NBSInstrumented
public class SummaryDraftListFragment extends BaseSearchFragment implements View.OnClickListener, ViewSummaryItem.DeleteItemListener {
    /**
     * Request code for the search activity; onActivityResult does not reload for it, only for
     * requestCodeEdit.
     */
    public static final int requestCodeSearch = 18;
    /**
     * Request code passed when opening the editor; a result with this code triggers a reload
     * whatever the result code is.
     */
    public final static int requestCodeEdit = 65299;

    private View titleBar, statusLayout, loadingView, reloadView;
    private TextView titleView;
    private Button rightButton, leftButton;
    private SwipeListView listView;
    private NoDataTipView noDataTipView;
    private NoteSummaryAdapter adapter;
    /**
     * Current search keyword. It is null when there is no search, and the load path branches on
     * null. The empty-tip text and the title bar branch on emptiness instead, so an empty string
     * still takes the search path in doInBackground.
     */
    private String keyword11;
    /**
     * Handle of the most recent load, kept so that a new reload can cancel one still running.
     */
    private BackgroundTaskHandle loadTask;
    private View searchContainer;
    private Activity activity;
    /**
     * Chooses which draft queries are used: NOTE_TYPE_SUMMARY reads category drafts, and any other
     * value reads drafts by status.
     */
    private int noteType;
    /**
     * Backing list shared with the adapter. It is only cleared and refilled, never reassigned, so
     * the adapter built in setupAdapter keeps seeing current contents.
     */
    private List<Note> notes = new ArrayList<>();
    private View searchBar;
    public NBSTraceUnit traceUnit;

    /**
     * Must run after bindViews has set listView and after noteType is read in onAttach, because
     * the adapter is told which note type it shows.
     */
    private void setupAdapter() {
        adapter = new NoteSummaryAdapter(activity, notes);
        adapter.setFrom(noteType);
        adapter.setDeleteListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Loads drafts off the UI thread and replaces the list contents when the job completes. It
     * returns at once when hasListener is set and there is no keyword. The loading view is shown
     * only when the list is empty, so existing rows stay visible during a pull-to-refresh.
     */
    private void  reloadDrafts() {
        if (hasListener && TextUtils.isEmpty(keyword11)) {
            return;
        }
        if (notes.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Cancels a previous load still in flight so an older result cannot overwrite a newer one.
        if (loadTask != null && !loadTask.isCanceled()) {
            loadTask.cancel();
        }
        (loadTask = JobFactory.createBatchJob().submit(new BackgroundWork<List<Note>>() {
            @Override
            public List<Note> doInBackground() {
                List<Note> noticeAttachmentModels = new ArrayList<>();
                List<Note> drafts = null;
                // A non-null keyword, even an empty one, goes through searchNotes; null lists
                // every draft of the note type.
                if (keyword11 != null) {
                    drafts = searchNotes(keyword11);
                    //过滤掉语音便签
                    if (!TextUtils.isEmpty(AudioRecordManager.getPendingTargetValue()) && drafts != null && !drafts.isEmpty()) {
                        Note pendingNoteNotice = null;
                        for (Note noteNotice : drafts) {
                            if (TextUtils.equals(noteNotice.getCid(), AudioRecordManager.getPendingTargetValue())) {
                                pendingNoteNotice = noteNotice;
                                break;
                            }
                        }
                        if (pendingNoteNotice != null) {
                            drafts.remove(pendingNoteNotice);
                        }
                    }
                } else {
                    // Summary type reads category drafts; any other type reads drafts with status
                    // 5.
                    if (noteType == CommonConstants.NOTE_TYPE_SUMMARY) {
                        drafts = NoteDraftDao.getInstance(activity).getCategoryDrafts();
                    } else {
                        drafts = NoteDraftDao.getInstance(activity).getDraftsByStatus(5);
                    }
                    //过滤掉语音便签
                    if (!TextUtils.isEmpty(AudioRecordManager.getPendingTargetValue()) && drafts != null && !drafts.isEmpty()) {
                        Note pendingNoteNotice = null;
                        for (Note noteNotice : drafts) {
                            if (TextUtils.equals(noteNotice.getCid(), AudioRecordManager.getPendingTargetValue())) {
                                pendingNoteNotice = noteNotice;
                                break;
                            }
                        }
                        if (pendingNoteNotice != null) {
                            drafts.remove(pendingNoteNotice);
                        }
                    }
                }

                // Copies into a fresh list, so a null or empty result from the DAO reaches the
                // callback as an empty list.
                if (drafts != null && !drafts.isEmpty()) {
                    noticeAttachmentModels.addAll(drafts);
                }
                return noticeAttachmentModels;
            }
        })).enqueueWithLifecycle(this, new TaskCallback<List<Note>>() {

            @Override
            public void onComplete(List<Note> noteNotices) {
                // The callback may arrive after the activity is gone; touching the views then is
                // skipped.
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (listView.isRefreshing())
                    listView.onRefreshComplete();
                listView.setHasMoreData(false);
                // Clears and refills in place so the adapter's list reference stays valid.
                notes.clear();
                if (noteNotices != null && !noteNotices.isEmpty()) {
                    notes.addAll(noteNotices);
                }
                loadingView.setVisibility(View.GONE);
                // Updates the clear button and search container from the new contents before the
                // empty or non-empty branch runs.
                updateRightButtonState();
                noDataTipView.setVisibility(View.GONE);
                if (notes != null && !notes.isEmpty()) {
                    adapter.notifyDataSetChanged();
                    // The footer tip is updated 10 ms later through the handler, after this
                    // callback has returned and the adapter has been notified.
                    getHandler().postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            listView.updateFooterTip(true,null);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 10);
                } else {
                    // The empty tip depends on the keyword: with no keyword the generic no-content
                    // text is shown, and with a keyword such as "abc" the no-search-result text is
                    // shown.
                    if (StringUtils3.isEmpty(keyword11)) {
                        noDataTipView.setTipText(getString(R.string.no_cotent));
                    } else {
                        noDataTipView.setTipText(getString(com.gartetor.R.string.common_no_search_result));
                    }
                    noDataTipView.setVisibility(View.VISIBLE);
                    listView.setFooterMode(false);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Matches by cid rather than by object identity, because the note passed in may be a different
     * instance, and removes only the first match. The UI is then updated the same way as after a
     * load, showing the empty tip when the last row goes.
     */
    private void removeNote(Note note) {
        if (notes != null && !notes.isEmpty()) {
            for (int i = 0; i < notes.size(); i++) {
                Note n = notes.get(i);
                if (StringUtils3.isEqual(note.getCid(), n.getCid())) {
                    notes.remove(n);
                    break;
                }
            }
        }

        updateRightButtonState();
        noDataTipView.setVisibility(View.GONE);
        if (notes.isEmpty()) {
            if (StringUtils3.isEmpty(keyword11)) {
                noDataTipView.setTipText(getString(R.string.no_cotent));
            } else {
                noDataTipView.setTipText(getString(com.gartetor.R.string.common_no_search_result));
            }
            noDataTipView.setVisibility(View.VISIBLE);
            listView.setFooterMode(false);
        } else {
            adapter.notifyDataSetChanged();
            getHandler().postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.updateFooterTip(true,null);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 10);
        }
    }

    /**
     * Runs the DAO search for the note type, then keeps a note only if the keyword occurs in its
     * title, its attachment titles or the plain text of its content. The match is a case-sensitive
     * contains check. A null DAO result is passed through as null.
     */
    private List<Note> searchNotes(String keyword) {
        List<Note> allSearchResult = null;
        if (noteType == CommonConstants.NOTE_TYPE_SUMMARY) {
            allSearchResult = NoteDraftDao.getInstance(activity).searchCategoryDrafts(keyword);
        } else {
            allSearchResult = NoteDraftDao.getInstance(activity).searchDrafts(keyword);
        }
        if (allSearchResult == null) {
            return null;
        }
        // Iterates from the end so that removing index i does not shift any index still to be
        // visited; with three results, removing index 2 leaves indices 0 and 1 unchanged.
        for (int i = allSearchResult.size() - 1; i >= 0; i--) {
            Note note = allSearchResult.get(i);
            // Each later check runs only when the earlier ones fail, so the content text is built
            // through ContentItems only for notes whose title and attachment titles do not match.
            if (TextUtils.isEmpty(note.getTitle()) || !note.getTitle().contains(keyword)) {
                if (TextUtils.isEmpty(note.getAttachTitles()) || !note.getAttachTitles().contains(keyword)) {
                    ContentItems contentItems = new ContentItems(activity);
                    contentItems.setContentText(note.getContent());
                    String contentText = contentItems.getTxtContentText();
                    if (TextUtils.isEmpty(contentText) || !contentText.contains(keyword)) {
                        allSearchResult.remove(i);
                    }
                }
            }
        }
        return allSearchResult;
    }

    @Override
    public void onQueryChanged(String query) {
        // The keyword is stored before reloading because reloadDrafts and its background work read
        // the field, not the argument.
        this.keyword11 = query;
        super.onQueryChanged(query);
        reloadDrafts();
    }

    /**
     * Asks for confirmation before deleting. On confirm it closes the swiped row, removes the note
     * from the in-memory list and then marks it deleted through the DAO, all inside the dialog's
     * click handler.
     */
    @Override
    public void onDeleteItem(final Note note) {
        new CustomerDialog(getActivity())
                .addMessage(R.string.message_notice_delete_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.something_xuexitong_delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listView.closeItem();
                                removeNote(note);
                                NoteDraftDao.getInstance(getActivity()).markDeleted(note);
                            }
                        }).show();
    }

    /**
     * Wires the list, adapter, buttons and listeners once the views from onCreateView exist, and
     * starts the first load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // At the start of a touch scroll the music window is shown and the soft keyboard
                // is hidden. The activity is checked first because getCurrentFocus is called on
                // it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                    if (ImageLoader2.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        noDataTipView.hideArrow();
        noDataTipView.setTipText(getString(R.string.has_no_data));
        listView.attachHeader();
        setupAdapter();

        // Starts the first load. Its callback reaches the views only after the job completes on
        // the UI thread.
        reloadDrafts();

        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        loadingView.setVisibility(View.GONE);

        // A keyword passed in the arguments means a search result screen, which hides the title
        // bar and gets no search header.
        if (!StringUtils3.isEmpty(keyword11)) {
            titleBar.setVisibility(View.GONE);
        } else {
            addSearchHeader();
        }

        listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Clicks within 500 ms of the previous one are ignored, so a double tap opens the
                // editor only once.
                if (!CommonUtils.isFastClick(500)) {
                    Note note = (Note) parent.getItemAtPosition(position);
                    if (note != null) {
                        openNoteEditor(note);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        if (searchBar != null) {
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (CommonUtils.isFastClick(500)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // The search screen receives the fragment's own argument bundle, or a new one
                    // when there are none, with the note type written into it, so it searches the
                    // same kind of drafts.
                    Intent intent = new Intent(activity, SummaryDraftSearchActivity.class);
                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt(CommonConstants.KEY_NOTE_TYPE, noteType);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, requestCodeSearch);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // Pull-to-refresh reloads the local drafts and, unless hasListener is set, also asks the
        // sync manager to pull drafts.
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                reloadDrafts();
                if (!hasListener) {
                    NoteSyncManager.getInstance(activity).pullDrafts();
                }
            }

        });
        updateRightButtonState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the editor reloads the list; results from the search screen are
        // ignored here.
        if (requestCode == requestCodeEdit) {
            reloadDrafts();
        }
    }

    /**
     * Keeps the activity for later use and reads the keyword under "kw" and the note type, which
     * defaults to 0 when the argument is absent.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword11 = bundle.getString("kw");
            noteType = bundle.getInt(CommonConstants.KEY_NOTE_TYPE, 0);
        }
    }

    /**
     * Finishes the hosting activity and reports the back press as handled.
     */
    @Override
    public boolean onBackPressed() {
        activity.finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == rightButton) {
            showClearDialog();
        } else if (v == leftButton) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the list layout without a parent, binds the views and returns it wrapped in a
     * swipe-back layout. A swipe back is forwarded to the activity's onBackPressed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.notify.ui.SummaryDraftListFragment", container);
        View view = inflater.inflate(R.layout.fragment_noticedraft_list, null);
        bindViews(view);

        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.makeTransparent();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                activity.onBackPressed();
            }
        });

        View wrappedView = swipeBackLayout.wrapInLayout(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.SummaryDraftListFragment");
        return wrappedView;
    }

    /**
     * Inflates the search bar and keeps its container for updateRightButtonState. When listener is
     * set, the title bar is hidden and the bar is not added to the list; otherwise it becomes a
     * list header.
     */
    private void addSearchHeader() {
        searchBar = LayoutInflater.from(activity).inflate(com.gartetor.R.layout.search_bar_normal, null);
        searchContainer = searchBar.findViewById(R.id.container);
        if (listener != null) {
            titleBar.setVisibility(View.GONE);
        } else {
            listView.addHeaderView(searchBar);
        }
    }

    /**
     * Looks up every view the fragment uses. It is called from onCreateView, before
     * onActivityCreated uses these fields. The status layout starts hidden and the title starts
     * visible.
     */
    private void bindViews(View view) {
        titleBar = AndroidUtil.findChildView(view, R.id.viewTitleBar);

        statusLayout = AndroidUtil.findChildView(view, R.id.ll_status);
        statusLayout.setVisibility(View.GONE);

        titleView = ((TextView) AndroidUtil
                .findChildView(view, R.id.tvTitle));
        titleView.setVisibility(View.VISIBLE);

        rightButton = ((Button) AndroidUtil.findChildView(view,
                R.id.btnRight2));
        leftButton = ((Button) AndroidUtil.findChildView(view,
                R.id.btnLeft));

        listView = (SwipeListView) AndroidUtil.findChildView(view,
                R.id.listView);
        loadingView = AndroidUtil.findChildView(view, R.id.viewLoading);
        reloadView = AndroidUtil.findChildView(view, R.id.viewReload);
        noDataTipView = (NoDataTipView) AndroidUtil.findChildView(view, R.id.vg_no_list_tip);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * Closes any row left swiped open and redraws the rows when the fragment returns to the
     * foreground.
     */
    @Override
    public void onResume() {
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.notify.ui.SummaryDraftListFragment");
        super.onResume();
        if (listView != null) {
            listView.closeItem();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.SummaryDraftListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.notify.ui.SummaryDraftListFragment", this);
        super.onStart();
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.SummaryDraftListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * With an empty list the clear button is disabled and the search container hidden; otherwise
     * both are enabled and shown, using two different text colors. It relies on searchContainer,
     * which only addSearchHeader sets.
     */
    private void updateRightButtonState() {
        if (notes == null || notes.isEmpty()) {
            rightButton.setTextColor(Color.parseColor("#808080"));
            rightButton.setEnabled(false);
            searchContainer.setVisibility(View.GONE);
        } else {
            rightButton.setTextColor(Color.parseColor("#0099ff"));
            rightButton.setEnabled(true);
            searchContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks every draft currently in the list as deleted on a background thread. On completion it
     * asks the sync manager to pull drafts, clears the in-memory list and shows the empty tip.
     */
    private void clearAllDrafts() {
        JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                // Iterates the shared list from the worker thread; the list is cleared only in
                // onComplete, after this loop has finished.
                for (Note note : notes) {
                    NoteDraftDao.getInstance(activity).markDeleted(note);
                }
                return null;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                NoteSyncManager.getInstance(activity).pullDrafts();
                notes.clear();
                updateRightButtonState();
                noDataTipView.setVisibility(View.GONE);
                // The list was just cleared, so the empty tip is what gets shown here.
                if (notes.isEmpty()) {
                    if (StringUtils3.isEmpty(keyword11)) {
                        noDataTipView.setTipText(getString(R.string.no_cotent));
                    } else {
                        noDataTipView.setTipText(getString(com.gartetor.R.string.common_no_search_result));
                    }
                    noDataTipView.setVisibility(View.VISIBLE);
                    listView.setFooterMode(false);
                } else {
                    adapter.notifyDataSetChanged();
                    getHandler().postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            listView.updateFooterTip(true,null);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 10);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Asks for confirmation before clearing; clearAllDrafts runs only from the positive button.
     */
    private void showClearDialog() {
        new CustomerDialog(getActivity())
                .addMessage(R.string.note_draft_clear_notice)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.comment_clear,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearAllDrafts();
                            }
                        }).show();
    }


    /**
     * Opens the editor in edit mode on a deep copy of the note, passed through a DataHolder whose
     * id goes in the intent and which is set to clear itself automatically. Receivers, cc list and
     * summary uuid come from the note's extension JSON, and the note type is always sent as
     * summary, whatever noteType is.
     */
    private void openNoteEditor(Note note) {
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("editMode", true);
        DataHolder<Note> holder = DataHolder.create(this,Note.class);
        intent.putExtra("_note_holder_id",holder.setValue(ObjectSerializer.deepCopy(note)).setAutoClear(true).getHolderId());
        String ext = note.getExtension();
        String summary_uuid = null;
        try {
            // optString gives an empty string for a missing key. For an extension such as
            // {"summaryUuid":"u1"}, sends and toccs are empty and summary_uuid is "u1". With no
            // extension, or invalid JSON, summary_uuid stays null.
            if (!StringUtils3.isEmpty(ext)) {
                JSONObject jsonObject = new JSONObject(ext);
                String sendsToString = jsonObject.optString("receiveParams");
                String toccsToString = jsonObject.optString("ccParams");
                intent.putExtra("sends", sendsToString);
                intent.putExtra("toccs", toccsToString);
                summary_uuid = jsonObject.optString("summaryUuid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("summary_uuid", summary_uuid);
        intent.putExtra("noteBookCid", note.getNotebookCid());
        intent.putExtra(CommonConstants.KEY_NOTE_TYPE,CommonConstants.NOTE_TYPE_SUMMARY);
        startActivityForResult(intent, requestCodeEdit);
    }

}
