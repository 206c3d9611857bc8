/*
 * Shows a notebook's cooperative notes in a pull-to-refresh, pageable list and turns taps into
 * detail, comment, reply, share, praise and create actions. The lifecycle fixes the order:
 * onCreate gets the view model and registers for EventBus events, onViewCreated binds views
 * through initView, and onActivityCreated reads arguments, wires listeners and the adapter in
 * setupViews, then calls loadNotes. The note list lives in the view model, and the adapter is
 * handed viewModel.getNotes(). Observers therefore only call notifyDataSetChanged after the model
 * changes. When the inherited hasListener flag is true, the fragment runs in search mode: the
 * toolbar and search header are hidden and loading waits for a keyword.
 */
package com.elnoren.mobile.note.ui;

import chat.listener2.SearchPresenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.net2.Resource2;
import app.util4.CommonUtils2;
import app.event2.NoteFetchResult;
import chat.listener2.SearchResultListener;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.util.NoteConfigUtil;
import com.elnoren.mobile.note.util.NoteRecordHelper;
import com.elnoren.mobile.note.viewmodel.NoteListCooperateViewModel;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.note.widget.ShareNoteItemView;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataPageOffList;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 查看笔记本的笔记列表的Fragment
 */
@NBSInstrumented
public class NoteListCooperateFragment extends BaseSearchFragment implements BackPressHandler, View.OnClickListener, NewNoteItem.ContentItemListener, SearchPresenter {
    /**
     * Request codes for startActivityForResult. onActivityResult branches on REQUEST_EDIT_NOTE and
     * REQUEST_SHOW_NOTE, and onClick starts the search screen with REQUEST_SEARCH_NOTE.
     */
    public static final int REQUEST_SEARCH_NOTE = 0xff03;
    public static final int REQUEST_NOTE_SHARE = 0xff02;
    public static final int REQUEST_EDIT_NOTE = 0xff05;
    public static final int REQUEST_SHOW_NOTE = 0xff06;

    public NBSTraceUnit traceUnit;

    public CToolbar toolbar;

    public SearchBar searchBar;
    public View searchBarLayout;
    public SwipeListView listView;

    public View reloadView, loadingView, emptyListTipView, containerView, noDataArrowView;
    public View updateHeaderView;
    public AppCompatTextView titleView;
    public ActionView leftActionView, rightActionView, rightAction2View;
    public TextView noDataTipText;

    public NoteListCooperateViewModel viewModel;
    public ShareNoteListAdapter adapter;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. It
     * delays footer updates by 1000 ms after the list changes.
     */
    public Handler handler60 = new Handler();

    /**
     * Only attaches the bundle. readArguments later reads the "noteBook" parcelable and the
     * "choiceModel" flag from it, so callers must put those keys here.
     */
    public static NoteListCooperateFragment newInstance(Bundle data) {
        NoteListCooperateFragment fragment = new NoteListCooperateFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Copies the launch arguments into the view model, so it must run after onCreate has created
     * viewModel. The search flag is set from hasListener even when there are no arguments.
     */
    public final void readArguments() {
        Bundle data = getArguments();
        if (data != null) {
            NoteBook noteBook = data.getParcelable("noteBook");
            boolean choiceModel = data.getBoolean("choiceModel", false);
            viewModel.setNotebook(noteBook);
            viewModel.setChoiceModel(choiceModel);
        }
        viewModel.setSearchModel(hasListener);
    }

    /**
     * Asks the view model for notes and, on each emission, updates the loading, reload, container,
     * footer and empty views. In search mode with an empty keyword it returns before any request,
     * so nothing loads until onQueryChanged supplies a keyword.
     */
    public final void loadNotes() {
        if (hasListener && TextUtils.isEmpty(viewModel.getKeyword())) {
            return;
        }
        // 显示加载图示
        if (viewModel.isNotesEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        // 加载笔记列表
        if (getViewLifecycleOwner() != null) {
            viewModel.loadNotes().observe(getViewLifecycleOwner(), new Observer<TDataPageOffList<NoteInfo>>() {
                @Override
                public void onChanged(@Nullable TDataPageOffList<NoteInfo> notes) {
                    // 隐藏加载图标
                    loadingView.setVisibility(View.GONE);
                    // 隐藏正在加载图标
                    listView.onRefreshComplete();
                    // A result of 1 counts as success, and only then does the has-more flag follow
                    // the view model's last-page state. Failures force it to false further down.
                    if (notes != null && notes.getResult() == 1) {
                        if (viewModel.isLastPage()) {
                            listView.setHasMoreData(false);
                        } else {
                            listView.setHasMoreData(true);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // With rows present, the search bar container is shown and, one second later,
                    // the footer tip is set with empty text. With no rows, the container is
                    // hidden.
                    if (!viewModel.isNotesEmpty()) {
                        containerView.setVisibility(View.VISIBLE);
                        handler60.postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                listView.updateFooterTip(true, "");
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 1000);
                    } else {
                        containerView.setVisibility(View.GONE);
                        listView.onRefreshComplete();
                    }
                    reloadView.setVisibility(View.GONE);
                    // 发生了错误
                    if (notes == null || notes.getResult() != 1) {
                        listView.setHasMoreData(false);
                        if (viewModel.isNotesEmpty()) {
                            reloadView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        updateEmptyState();
                    }
                }
            });
        }
    }

    @Override
    public void onPraise(NoteInfo noteInfo) {

    }

    /**
     * Toggles praise through the view model and redraws once the LiveData emits. The PraiseResult
     * itself is not read, so the row shows whatever state the view model leaves on the note. The
     * fragment is the lifecycle owner, so the observer lasts until the fragment is destroyed.
     */
    public final void praiseNote(final NoteInfo note) {
        viewModel.togglePraise(note).observe(this, new Observer<TData<PraiseResult>>() {
            @Override
            public void onChanged(@Nullable TData<PraiseResult> praiseResultTData) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemSelected(NoteInfo note) {

    }

    @Override
    public void onShare(NoteInfo note) {

    }

    @Override
    public void onReply(NoteInfo noteInfo) {

    }

    /**
     * Per-row action callbacks, handed to the adapter in setupViews.
     */
    public ShareNoteItemView.ContentItemListener noteItemListener = new ShareNoteItemView.ContentItemListener() {

        @Override
        public void onNotebookClick(String notebookCid, String notebookName) {

        }

        @Override
        public void onCommentClick(NoteInfo note) {
            // When CommonUtils2.isClickThrottledFor(1000) reports true, the tap is dropped. The
            // same guard protects reply clicks and list item clicks.
            if (CommonUtils2.isClickThrottledFor(1000)) {
                return;
            }
            // A note without a last reply ignores the tap, because the reply id must go into the
            // detail intent.
            LastReply reply = note.getLastReply();
            if (reply == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
            intent.putExtra("noteId", note.getCid());
            intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
            intent.putExtra("from", CommonConstants.FROM_NOTE_LIST);
            intent.putExtra("replyId", reply.getReplyId());
            intent.putExtra("createrPuId", note.getCreaterPuid());
            intent.putExtra("createrId", note.getCreaterId());
            intent.putExtra("notebookCid", note.getNotebookCid());
            intent.putExtra("notebookName", note.getNotebookName());
            startActivity(intent);
        }

        @Override
        public void onShareClick(NoteInfo mNote) {
            shareNote(mNote);
        }

        // Opens the detail screen with the "edit" extra set to true. It uses startActivity on the
        // context, so no result returns to onActivityResult.
        @Override
        public void onReplyClick(NoteInfo mNote) {
            if (CommonUtils2.isClickThrottledFor(1000)) {
                return;
            }
            Intent i = new Intent(getContext(), ShowNoteActivity.class);
            i.putExtra("isCooperateNoteNew", mNote.isCooperateNote());
            i.putExtra("noteId", mNote.getCid());
            i.putExtra("edit", true);
            getContext().startActivity(i);
        }

        @Override
        public void onPraiseClick(NoteInfo note) {
            praiseNote(note);
        }
    };

    /**
     * Resets the view model, then loads again. Pull-to-refresh, keyword changes, edit results and
     * create results all go through here.
     */
    public final void reloadNotes() {
        viewModel.reset();
        loadNotes();
    }

    public final void setListListeners() {
        // Pull-to-refresh reloads from a reset state. Item taps skip header rows, and only items
        // that are Note instances open the detail. Each return path pairs the NBS enter call with
        // an exit call.
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                reloadNotes();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, postion, this);
                if (CommonUtils2.isClickThrottledFor(1000)) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // Positions below the header count belong to headers. For example, with only the
                // search bar added as a header, position 0 is ignored and position 1 is the first
                // note.
                if (postion < listView.getHeaderViewsCount()) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // In search mode the inherited selection is cleared before the note opens.
                if (hasListener) {
                    clearSelection();
                }
                Object item = adapterView.getItemAtPosition(postion);
                if (item != null && item instanceof Note) {
                    Note mNote = (Note) item;
                    openNoteDetail(mNote);
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    @Override
    public void onAttachmentOperate(Note mNote, View view) {

    }

    @Override
    public void updateSubmitButton(Button button, int selCount) {
        super.updateSubmitButton(button, selCount);
    }

    /**
     * Keeps the view model's search flag in step with hasListener when the listener is set after
     * creation. Before onCreate, viewModel is null and readArguments sets the flag later instead.
     */
    @Override
    public void setListener2(SearchResultListener listener2) {
        super.setListener2(listener2);
        if (viewModel != null) {
            viewModel.setSearchModel(hasListener);
        }
    }

    public void onListEmpty() {

    }

    /**
     * A null note is ignored. The user's own notes forward straight to chat. Someone else's note
     * with opened state 0 or 2 needs confirmation first, and any other state forwards directly.
     */
    public final void shareNote(NoteInfo mNote) {
        if (mNote == null) {
            return;
        }
        String creatorPuid = mNote.getCreaterPuid();
        String selfPuid = AccountManager.getInstance().getAccount().getPuid();
        if (!StringUtils3.isEqual(creatorPuid, selfPuid)) {
            if (mNote.getOpenedState() == 0
                    || mNote.getOpenedState() == 2) {
                showShareConfirmDialog(mNote);
                return;
            }
        }
        forwardNoteToChat(mNote);
    }

    /**
     * Wraps the note as a chat attachment with source type 9 and starts the single-target forward
     * flow.
     */
    public final void forwardNoteToChat(NoteInfo mNote) {
        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(ForwardAttachmentFactory.createNoteInfoAttachment(getActivity(), mNote));
        ForwardAttachmentFactory.startForwardSingle(getActivity(), data);
    }

    /**
     * Opened state 0 and state 2 each add their own message string. Cancel only dismisses the
     * dialog, and OK forwards the note.
     */
    public final void showShareConfirmDialog(final NoteInfo mNote) {
        CustomerDialog customDialog = new CustomerDialog(getActivity());
        if (mNote.getOpenedState() == 0) {
            customDialog.addMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (mNote.getOpenedState() == 2) {
            customDialog.addMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        customDialog.setNegativeButton(R.string.cancel, null);
        customDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardNoteToChat(mNote);
            }
        });
        customDialog.show();
    }

    /**
     * Each keyword change stores the keyword and reloads from a reset state. With an empty keyword
     * in search mode, loadNotes then returns early. Calls that arrive before the view model exists
     * are skipped after the superclass has handled them.
     */
    @Override
    public void onQueryChanged(String keywords) {
        super.onQueryChanged(keywords);
        if (viewModel == null) {
            return;
        }
        viewModel.setKeyword(keywords);
        reloadNotes();
    }

    /**
     * Looks up the note's notebook first so the detail intent can carry its cid and name. If none
     * is found, it sends an empty cid and a fixed name. It starts for a result with
     * REQUEST_SHOW_NOTE so onActivityResult can drop the returned note.
     */
    public final void openNoteDetail(final Note note) {
        viewModel.loadNotebook(note.getNotebookCid()).observe(this, new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook noteBook) {
                Intent showNoteIntent = new Intent(getActivity(), ShowNoteActivity.class);
                showNoteIntent.putExtra("noteId", note.getCid());
                showNoteIntent.putExtra("isCooperateNoteNew", note.isCooperateNote());
                if (noteBook != null) {
                    showNoteIntent.putExtra("notebookCid", noteBook.getCid());
                    showNoteIntent.putExtra("notebookName", noteBook.getName());
                } else {
                    showNoteIntent.putExtra("notebookCid", "");
                    showNoteIntent.putExtra("notebookName", "根目录");
                }
                startActivityForResult(showNoteIntent, REQUEST_SHOW_NOTE);
            }
        });
    }

    /**
     * Sends the activity's own launch intent back as an OK result, then closes the activity.
     * clearResults relies on this.
     */
    public final void finishWithResult() {
        Intent result = getActivity().getIntent();
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    /**
     * In choice mode it first sets result code 12 on the activity, carrying the original
     * arguments. It then returns true only when the fragment manager exists and has back-stack
     * entries.
     */
    @Override
    public boolean hasPrevious() {
        if (viewModel.isChoiceModel()) {
            Intent result = new Intent();
            result.putExtras(getArguments());
            getActivity().setResult(12, result);
        }
        FragmentManager fm = getFragmentManager();
        return fm != null && fm.getBackStackEntryCount() > 0;
    }

    @Override
    public void clearResults() {
        finishWithResult();
    }

    /**
     * Returns early if the list already starts at row 0. If the last visible position is past 10,
     * it first jumps to row 10 so the animation is short. Example: with rows 40 to 48 visible,
     * selection jumps to 10, then 20 ms later it smooth-scrolls from 10 to 0.
     */
    public final void scrollToTop() {
        if (listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (firstVisiblePosition == 0) {
                return;
            }
            if (lastVisiblePosition > 10) {
                listView.setSelection(10);
            }
            listView.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.smoothScrollToPosition(0);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 20);
        }
    }

    /**
     * Hides the empty tip when notes exist. Otherwise it shows the tip, and shows the arrow only
     * when not in search mode, not in choice mode and without a notebook argument.
     */
    public final void updateEmptyState() {
        if (!viewModel.isNotesEmpty()) {
            emptyListTipView.setVisibility(View.GONE);
        } else {
            if (!hasListener) {
                if (viewModel.isChoiceModel()) {
                    noDataArrowView.setVisibility(View.GONE);
                } else if (viewModel.getNotebook() != null) {
                    noDataArrowView.setVisibility(View.GONE);
                } else {
                    noDataArrowView.setVisibility(View.VISIBLE);
                }
            } else {
                noDataArrowView.setVisibility(View.GONE);
            }
            emptyListTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters. Arguments must reach the view model before setupViews reads the notebook name
     * and choice mode. The adapter and listeners must exist before loadNotes fills the list.
     * initView has already run in onViewCreated, which precedes this callback.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        setupViews();
        loadNotes();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Edit results reload only on RESULT_OK. A shown-note result with data removes the note
        // whose cid came back as "noteCid", then repeats loadNotes' container, footer and
        // empty-state handling. 62226 is createNote's request code and reloads whatever the result
        // code.
        if (requestCode == REQUEST_EDIT_NOTE) {
            if (resultCode == Activity.RESULT_OK) {
                reloadNotes();
            }
        } else if (requestCode == REQUEST_SHOW_NOTE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String noteCid = data.getStringExtra("noteCid");
                viewModel.removeNote(noteCid);
                adapter.notifyDataSetChanged();

                if (!viewModel.isNotesEmpty()) {
                    containerView.setVisibility(View.VISIBLE);
                    handler60.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            listView.updateFooterTip(true, "");
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 1000);
                } else {
                    containerView.setVisibility(View.GONE);
                    listView.onRefreshComplete();
                }
                updateEmptyState();
            }
        } else if (requestCode == 62226) {
            reloadNotes();
        }
    }

    /**
     * The search bar opens the separate search activity with this fragment's arguments. A toolbar
     * tap scrolls to the top. The reload view retries loadNotes without resetting.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == searchBar) {
            Intent intent = new Intent(getActivity(), NoteCooperateSearchActivity.class);
            intent.putExtras(getArguments());
            startActivityForResult(intent, REQUEST_SEARCH_NOTE);
        } else if (view == toolbar) {
            scrollToTop();
        } else if (view == reloadView) {
            loadNotes();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Registers here and unregisters in onDestroy, so onNoteOpend can fire while no view exists.
     * The view model is scoped to this fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        viewModel = new ViewModelProvider(this).get(NoteListCooperateViewModel.class);
    }

    /**
     * Ignored when a listener is set, as in search mode. Otherwise only events whose isGetNew flag
     * is true refresh that note from the server.
     */
    @Subscribe
    public void onNoteOpend(NoteFetchResult event) {
        if (this.listener != null) {
            return;
        }
        NoteInfo note = event.getNoteInfo();
        boolean isGetNew = event.isGetNew();
        note.getCid();
        if (isGetNew) {
            refreshNoteInfo(note);
        }
    }

    /**
     * The search bar layout is inflated without a parent so setupViews can add it as a list header
     * later. initView reads containerView from it, so searchBar must be set here first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteListCooperateFragment", container);
        View view = inflater.inflate(R.layout.fragment_notebook_result_list, container, false);
        searchBarLayout = inflater.inflate(com.gartetor.R.layout.search_bar_normal, null);
        searchBar = (SearchBar) searchBarLayout.findViewById(R.id.searchBar);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteListCooperateFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();

    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteListCooperateFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteListCooperateFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteListCooperateFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteListCooperateFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Binds the fields used by setupViews and loadNotes. containerView comes from inside the
     * search bar, not from the fragment layout.
     */
    public final void initView(View view) {
        containerView = searchBar.findViewById(R.id.container);
        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftActionView = toolbar.getLeftAction();
        rightActionView = toolbar.getRightAction();
        rightAction2View = toolbar.getRightAction2();
        reloadView = view.findViewById(R.id.viewReload);
        updateHeaderView = view.findViewById(R.id.rl_updateHeader);
        loadingView = view.findViewById(R.id.viewLoading);
        emptyListTipView = view.findViewById(R.id.vg_no_list_tip);
        noDataArrowView = view.findViewById(R.id.tv_no_data_arrow);
        listView = (SwipeListView) view.findViewById(R.id.lvTopic);
        noDataTipText = (TextView) view.findViewById(R.id.tvNoDataTip);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Wires the toolbar, list, paging and adapter. Paging starts off and is enabled only by a
     * successful load that is not the last page.
     */
    public final void setupViews() {
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.setVisibility(hasListener ? View.GONE : View.VISIBLE);
        toolbar.setOnClickListener(this);
        reloadView.setOnClickListener(this);
        updateHeaderView.setOnClickListener(this);
        rightActionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
        rightAction2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        rightActionView.setVisibility(View.VISIBLE);
        rightAction2View.setVisibility(View.GONE);
        titleView.setText(viewModel.getNotebookName());
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cooperate_note_detail_title_icon, 0, 0, 0);
        titleView.setCompoundDrawablePadding(12);

        listView.setFooterBackground(0xfff5f6f8);
        listView.setFooterPaddingBottom((int) DimensionUtils.dpToPx(getActivity(), 8));
        listView.attachHeader();
        setListListeners();
        listView.setHasMoreData(false);
        // Reaching the end of the list calls loadNotes without a reset, so the view model
        // continues from its current page.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNotes();
            }
        });
        adapter = new ShareNoteListAdapter(getActivity());
        adapter.setFromNoteBook(true);
        adapter.setItems(viewModel.getNotes());
        adapter.setContentItemListener(noteItemListener);
        listView.setAdapter(adapter);

        //设置搜索
        if (!hasListener) {
            listView.addHeaderView(searchBar);
            searchBar.setOnClickListener(this);
        }
        // Search mode shows the common no-result text. Otherwise a notebook in choice mode, a
        // notebook without it, and no notebook each get their own fixed text.
        if (hasListener) {
            noDataTipText.setText(getString(com.gartetor.R.string.common_no_search_result));
        } else {
            NoteBook noteBook = viewModel.getNotebook();
            if (noteBook != null) {
                if (viewModel.isChoiceModel()) {
                    noDataTipText.setText("还没有任何笔记哦");
                } else {
                    noDataTipText.setText("里面空空如也");
                }
            } else {
                noDataTipText.setText("没有笔记文件夹,新建一个吧");
            }
        }

        listView.setOpenLongClickMod(true);
    }

    /**
     * The left action finishes the activity and the right action starts note creation. The second
     * right action has no behaviour and is hidden in setupViews.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View view) {

            if (view == NoteListCooperateFragment.this.toolbar.getLeftAction()) {

                getActivity().finish();

            } else if (view == NoteListCooperateFragment.this.toolbar.getRightAction()) {

                createNote();

            } else if (view == NoteListCooperateFragment.this.toolbar.getRightAction2()) {
            }
        }
    };

    /**
     * 新建笔记
     */
    public final void createNote() {
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        // Chooses the target notebook from resolveNoteBookCid(..., 1). A "-1" cid becomes a bare
        // notebook with that cid, any other non-empty cid is loaded by local id, and an empty cid
        // falls back to a lookup by a fixed name with a null first argument. The notebook is put
        // in the intent even if a lookup returns null.
        String notebookCid = NoteRecordHelper.resolveNoteBookCid(getActivity(), 1);
        NoteBook noteBook;
        if (!TextUtils.isEmpty(notebookCid)) {
            if ("-1".equals(notebookCid)) {
                noteBook = new NoteBook();
                noteBook.setCid("-1");
            } else {
                noteBook = NoteBookDao.getInstance(getContext())
                        .getByLocalId(notebookCid);
            }
        } else {
            noteBook = NoteBookDao.getInstance(getContext())
                    .findByName(null, "个人笔记");
        }
        intent.putExtra("noteBook", noteBook);
        //当新笔记标志打开时，强制使用新笔记进行创建
        if (NoteConfigUtil.isNewNoteEnabled(getContext())) {
            intent.putExtra("isCooperateNoteNew", true);
        }
        intent.putExtra("useNewEditor", true);
        intent.putExtra("isSaveDraft", true);
        intent.putExtra("isShowSaveDraftPmt", true);
        // 62226 is matched in onActivityResult, which reloads the list on return.
        startActivityForResult(intent, 62226);
    }

    /**
     * Fetches fresh data for one note and copies its fields onto the list entry with the same cid,
     * then redraws and stops at the first match. Loading emissions, a non-1 result or a missing
     * note leave the list untouched. The view lifecycle owns the observer when a view exists,
     * otherwise the fragment does.
     */
    public final void refreshNoteInfo(NoteInfo shareNoteInfo) {
        if (viewModel != null) {
            viewModel.fetchDynamics(shareNoteInfo.getCid()).observe(getView() != null ? getViewLifecycleOwner() : this, new Observer<Resource2<TMsg<DynamicDataInfo>>>() {
                @Override
                public void onChanged(Resource2<TMsg<DynamicDataInfo>> tMsgApiResponse) {
                    if (tMsgApiResponse.isLoading()) {
                        return;
                    }
                    TMsg<DynamicDataInfo> response = tMsgApiResponse.data;
                    if (response != null
                            && response.getResult() == 1) {
                        DynamicDataInfo dynamicDataInfo = response.getMsg();
                        if (dynamicDataInfo != null && dynamicDataInfo.getNote() != null) {
                            for (Parcelable parcelable : viewModel.getNotes()) {
                                if (parcelable instanceof NoteInfo) {
                                    NoteInfo noteInfo = (NoteInfo) parcelable;
                                    if (TextUtils.equals(noteInfo.getCid(), dynamicDataInfo.getNote().getCid())) {
                                        noteInfo.setTitle(dynamicDataInfo.getNote().getTitle());
                                        noteInfo.setImgs(dynamicDataInfo.getNote().getImgs());
                                        noteInfo.setImgs_size(dynamicDataInfo.getNote().getImgs_size());
                                        noteInfo.setAttachment(dynamicDataInfo.getNote().getAttachment());
                                        noteInfo.setContent(dynamicDataInfo.getNote().getContent());
                                        noteInfo.setNotebookName(dynamicDataInfo.getNote().getNotebookName());
                                        noteInfo.setNotebookCid(dynamicDataInfo.getNote().getNotebookCid());
                                        noteInfo.setOpenedState(dynamicDataInfo.getNote().getOpenedState());
                                        noteInfo.setIsPraise(dynamicDataInfo.getNote().getIsPraise());
                                        noteInfo.setPraise_count(dynamicDataInfo.getNote().getPraise_count());
                                        noteInfo.setReadCount(dynamicDataInfo.getNote().getReadCount());
                                        noteInfo.setReadPersonCount(dynamicDataInfo.getNote().getReadPersonCount());
                                        noteInfo.setReply_count(dynamicDataInfo.getNote().getReply_count());
                                        noteInfo.setLastReply(dynamicDataInfo.getNote().getLastReply());
                                        noteInfo.setUrl(dynamicDataInfo.getNote().getUrl());
                                        noteInfo.setShareUrl(dynamicDataInfo.getNote().getShareUrl());
                                        noteInfo.setUserAuth(dynamicDataInfo.getNote().getUserAuth());
                                        noteInfo.setCreateTime(dynamicDataInfo.getNote().getCreateTime());
                                        noteInfo.setUpdateTime(dynamicDataInfo.getNote().getUpdateTime());
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
