/*
 * Presents the note books that already-selected notes can be moved into. It configures the view
 * model for single selection, and on confirmation asks the view model to move the notes, then
 * finishes the host activity with a result. Setup runs in lifecycle order: onCreate obtains the
 * view model, onViewCreated binds the toolbar, list and empty-state views, and onActivityCreated
 * reads the arguments, builds the adapter and starts observing the note-book load. Selection and
 * mode state live in the view model. The adapter is filled from it once in initAdapter, and later
 * changes only call notifyDataSetChanged. Selection answers flow back through onNoteBookSelect to
 * the rows and to updateDoneButton.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteBookSelectListener;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.MoveHeJiNoteBookItem;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.gartetor.to.TData;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;
import chat.listener2.SearchResultListener;

import java.util.List;

/**
 * 移动笔记到合集的列表
 */
@NBSInstrumented
public class MoveNoteToHeJiListFragment extends BaseSearchFragment implements
        BackPressHandler,
        NoteBookSelectListener,
        NoteListAdapter.NoteItemListener,
        View.OnClickListener,
        NewNoteItem.ContentItemListener,
        MoveHeJiNoteBookItem.OnNoteBookClickListener {
    public static final String HEJI_DATA_HOLDER_ID = "_heji_data_holder_id";

    public NoteBook sourceNoteBook;
    public NoteBook targetNoteBook;
    public View loadingView;
    public SwipeListView listView;
    public CreateNoteMenuPopup heJiListener;
    /**
     * Bound to the main looper, so the delayed footer updates posted by refreshListDelayed run on
     * the UI thread.
     */
    public Handler handler57 = new Handler(Looper.getMainLooper());
    /**
     * List adapter, created in initAdapter during setupViews; it is null before onActivityCreated
     * runs, so notifyDataSetChanged must not be called earlier.
     */
    public HideMenuAnimationListener adapter;
    /**
     * Obtained in onCreate through a ViewModelProvider scoped to this fragment; it holds the
     * items, the current note book, the selection and the choice, search and single-selection
     * flags.
     */
    public MoveNoteToHeJiListViewModel viewModel;
    public NBSTraceUnit traceUnit;
    //CToolbar
    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;
    public AppCompatTextView titleView;
    public static final int REQUEST_CREATE_NOTE_BOOK = 588;
    public static final int REQUEST_EDIT_NOTE_BOOK = 599;
    public static final int REQUEST_MOVE_NOTE = 662;
    public static final int REQUEST_EDIT_SUCCESS = 636;
    public static final int REQUEST_ACTIVITY_LIST = 678;
    public static final int REQUEST_ACTIVITY_LIST_BACK = 679;
    public static final int REQUEST_SELECT_ACTIVITY = 680;
    public static final int REQUEST_CREATE_HEJI = 688;
    public static final int RESULT_MOVE_HEJI = 65288;

    /**
     * Empty-state views, looked up in initView: updateEmptyViews toggles noListTipView and
     * noDataArrowView, and updateEmptyText sets the text of noDataTipView.
     */
    public View noListTipView;
    public View noDataArrowView;
    public TextView noDataTipView;
    /**
     * The arguments must carry a "noteBook" parcelable, or readArguments finishes the activity;
     * "_note_data_holder_id" is optional and is passed to loadSelectedNotes.
     */
    public static MoveNoteToHeJiListFragment newInstance(Bundle args) {
        MoveNoteToHeJiListFragment fragment = new MoveNoteToHeJiListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts the move and observes its outcome on the view lifecycle. True sets RESULT_OK; null or
     * false sets result code 1. In both cases the host activity is then finished, so the screen
     * closes after one attempt.
     */
    public final void observeSaveResult() {
        viewModel.moveSelectedNotes().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The Boolean is checked for null before unboxing, because a LiveData observer can
                // receive null.
                if (aBoolean != null && aBoolean) {
                    getActivity().setResult(Activity.RESULT_OK);
                } else {
                    getActivity().setResult(1);
                }
                getActivity().finish();
            }
        });
    }

    /**
     * Compares identity against the toolbar's own action views: the left action behaves like the
     * system back button, and the right action is the done button that commits the move.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == getToolbar().getLeftAction()) {
                getActivity().onBackPressed();
            } else if (actionView == getToolbar().getRightAction()) {
                observeSaveResult();
            }
        }
    };

    @Override
    public void onNoteBookEdit(NoteBook noteBook) {

    }

    @Override
    public void onNoteBookTop(NoteBook noteBook) {

    }

    /**
     * The view model applies the selection and answers with TData. A result of 0 with a non-empty
     * message is shown as a toast and leaves the rows and button untouched; any other answer,
     * including null, refreshes the rows and the done button. Observed with the fragment itself as
     * owner, so the observer stays until the fragment is destroyed.
     */
    @Override
    public void onNoteBookSelect(NoteBook noteBook) {
        // Guards calls that arrive before onCreate has created the view model.
        if(this.viewModel == null)
        {
            return;
        }
         viewModel.selectNoteBook(noteBook).observe(this, new Observer<TData<String>>() {
             @Override
             public void onChanged(@Nullable TData<String> data) {
                 if (data != null && data.getResult() == 0 && !TextUtils.isEmpty(data.getErrorMsg())) {
                     CxToast.makeText(getContext(), data.getErrorMsg()).show();
                 } else {
                     notifyDataSetChanged();
                     updateDoneButton();
                 }
             }
         });
    }

    /**
     * Posts a footer update 500 ms later on the main handler. When the view model has items, the
     * footer tip is shown with empty text; when it has none, the footer tip is hidden.
     */
    public final void refreshListDelayed() {
        if (!viewModel.isSelectedItemsEmpty()) {
            handler57.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    getListView().updateFooterTip(true,"");
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 500L);
        } else {
            handler57.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    getListView().hideFooterTip();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 500L);
        }
    }

    /**
     * Runs after each load. With no items, the no-list tip is shown and the arrow is set to GONE
     * on every branch of the mode checks. With items, the tip is hidden and the arrow is left as
     * it was.
     */
    public final void updateEmptyViews() {
        if(viewModel.isSelectedItemsEmpty())
        {
           
            if (!viewModel.isSearchModel()) {
                if (viewModel.isChoiceModel()) {
                    noDataArrowView.setVisibility(View.GONE);
                } else {
                    if (viewModel.getCurrentNoteBook() != null) {
                        noDataArrowView.setVisibility(View.GONE);
                    } else {
                        noDataArrowView.setVisibility(View.GONE);
                    }
                }
            } else {
                noDataArrowView.setVisibility(View.GONE);
            }
            noListTipView.setVisibility(View.VISIBLE);
        }else {
            noListTipView.setVisibility(View.GONE);
        }
        
    }

    @Override
    public void onNoteBookRemove(NoteBook noteBook) {

    }

    @Override
    public void onItemSelected(NoteInfo note) {

    }

    @Override
    public void onNoteMove(final Note note) {

    }

    @Override
    public void onNoteBookShare(NoteBook noteBook) {

    }

    @Override
    public void onNoteBookLock(NoteBook noteBook) {

    }

    @Override
    public void onNoteOpen(Note note) {

    }

    @Override
    public void onNoteBookDetail(NoteBook noteBook) {

    }

    @Override
    public void onNoteBookAdd(NoteBook noteBook) {

    }

    @Override
    public void onNoteShare(Note note) {

    }

    @Override
    public void onNoteInfoChanged(NoteInfo noteInfo) {

    }

    @Override
    public void onAttachmentOperate(Note note, View view) {

    }

    @Override
    public void updateSubmitButton(Button btnSubmit, int selCount) {
        super.updateSubmitButton(btnSubmit, selCount);
    }

    @Override
    public void onNoteBookSelected(NoteBook noteBook) {

    }

    @Override
    public void onShare(NoteInfo noteInfo) {

    }

    @Override
    public void onReply(NoteInfo noteInfo) {

    }

    /**
     * In choice mode, the incoming argument bundle, including the source note book, is put into an
     * intent and set as result code 12 before the back-stack check. The caller receives it only
     * when the activity later finishes.
     */
    @Override
    public boolean hasPrevious() {
        if (viewModel.isChoiceModel()) {
            // 选择笔记本时往回传结果
            Intent intent = new Intent();
            intent.putExtras(getArguments());//回传NoteBook
            getActivity().setResult(12, intent);
        }
        FragmentManager fm = getFragmentManager();
        // A null fragment manager, as when the fragment is detached, counts as having no previous
        // entry; otherwise there is a previous entry only when the back stack is non-empty.
        return fm != null && fm.getBackStackEntryCount() > 0;
    }

    /**
     * Called from onViewCreated, which precedes onActivityCreated, so every view field is set
     * before setupViews and observeNoteBooks use it. The done action starts grey here, and
     * updateDoneButton recolours it once a selection answer arrives.
     */
    public final void initView(View view) {
        this.toolbar = view.findViewById(R.id.toolbar);
        this.titleView = toolbar.getTitleView();
        titleView.setText(R.string.move_note_to_heji);
        this.leftAction = toolbar.getLeftAction();
        this.rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction.setText(com.elnoren.mobile.R.string.commen_done);
        rightAction.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
        this.rightAction2 = toolbar.getRightAction2();
        rightAction2.setVisibility(View.GONE);
        this.listView = view.findViewById(R.id.lvTopic);
        this.loadingView = view.findViewById(R.id.viewLoading);
        this.noListTipView = view.findViewById(R.id.vg_no_list_tip);
        this.noDataArrowView = view.findViewById(R.id.tv_no_data_arrow);
        this.noDataTipView = view.findViewById(com.elnoren.mobile.R.id.tvNoDataTip);
        // The toolbar listener and the list listeners are attached once, here, so each new view
        // gets them again.
        toolbar.setOnActionClickListener(toolbarListener);
        bindListeners();
    }

    @Override
    public void onBatchEditCancel() {
        listView.closeItem();
    }

    @Override
    public void onNoteBookDelete(NoteBook noteBook) {

    }

    @Override
    public void onPraise(NoteInfo noteInfo) {

    }

    private View getLoadingView() {
        return loadingView;
    }

    private SwipeListView getListView() {
        return listView;
    }

    public final void notifyDataSetChanged() {
        getAdapter().notifyDataSetChanged();
    }

    private HideMenuAnimationListener getAdapter() {
        return adapter;
    }


    private CToolbar getToolbar() {
        return toolbar;
    }


    /**
     * Search state comes from the inherited hasListener flag, the same flag that readArguments
     * copies into the view model's search mode.
     */
    private boolean isSearching() {
        return hasListener;
    }

    /**
     * 退出多选模式
     */
    private void exitSelectMode() {
        clearSelection();
    }

    /**
     * A non-null inherited listener makes scrolling hide the soft keyboard and sends selection
     * counts to it instead of the toolbar.
     */
    private SearchResultListener getPresenter() {
        return listener;
    }

    /**
     * Order matters: readArguments sets the modes and the current note book before setupViews
     * passes them to the adapter, and the adapter exists before observeNoteBooks notifies it. If
     * readArguments finishes the activity, the two later calls still run.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();//读取参数
        setupViews();//设置显示内容
        observeNoteBooks();//加载数据
    }

    @Override
    public void onClick(View v) {
        // Contains only the paired click instrumentation calls.
        NBSActionInstrumentation.onClickEventEnter(v);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Created before any view exists, so initView and the later setup steps can rely on a
        // non-null view model.
        viewModel = new ViewModelProvider(this).get(MoveNoteToHeJiListViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.MoveNoteToHeJiListFragment", container);
        // Inflated with attachToRoot false; the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_move_heji_info_list, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.MoveNoteToHeJiListFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }



    @Override
    public void onNoteDelete(Note note) {

    }

    @Override
    public void onNoteCopy(final Note note) {

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.MoveNoteToHeJiListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.MoveNoteToHeJiListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.MoveNoteToHeJiListFragment",
                this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.MoveNoteToHeJiListFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void clearResults() {
        // The inherited clearResults hook commits the move by the same path as the done action.
        observeSaveResult();
    }

    /**
     * Passes the adapter the view model's items, current note book, choice flag and selected note
     * books, with this fragment as the note-book click listener. Each row is 52 dp high, converted
     * to pixels, with a white background. Search mode is set after the adapter is attached to the
     * list.
     */
    public final void initAdapter() {
        adapter = new HideMenuAnimationListener(getActivity());
        adapter.setItems(viewModel.getSelectedItems());
        adapter.setCurrentNoteBook(viewModel.getCurrentNoteBook());
        adapter.setChoiceModel(viewModel.isChoiceModel());
        adapter.setSelectedNoteBooks(viewModel.getSelectedNoteBooks());
        adapter.setNoteBookClickListener(this);
        adapter.setCanChooseNoteBook(true);
        adapter.setNoteBookStyle((int)DimensionUtils.dpToPx(getContext(),52f),"#FFFFFF");
        getListView().setAdapter(adapter);
        adapter.setSearchMode(viewModel.isSearchModel());
    }

    /**
     * No paging: hasMoreData is false here and again after each load. Long-click mode is off, and
     * the footer gets its own background and an 8 dp bottom padding.
     */
    public final void configureListView() {
        getListView().setHasMoreData(false);
        getListView().setFooterBackground(0xfff5f6f8);
        getListView().setFooterPaddingBottom((int) DimensionUtils.dpToPx(getActivity(), 8f));
        getListView().setOpenLongClickMod(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The inherited hasListener flag picks the text: search shows the common no-result string, and
     * otherwise a fixed message says there are no collections yet.
     */
    public final void updateEmptyText() {
        if (hasListener) {
            noDataTipView.setText(getString(com.gartetor.R.string.common_no_search_result));
        } else {
            noDataTipView.setText("还没有任何合集哦");
        }
    }

    /**
     * 读取参数
     */
    public final void readArguments() {
        String dataHolderId = null;
        NoteBook nb = null;
        Bundle arg = getArguments();
        if (arg != null) {
            nb = arg.getParcelable("noteBook");//传进来的笔记本
            dataHolderId = arg.getString("_note_data_holder_id");
        }
        // A missing bundle and a bundle without a note book are handled alike: the activity is
        // finished and the view model is left unconfigured.
        if (nb == null) {
            getActivity().finish();
            return;
        }
        // dataHolderId is still null when the key is absent, and loadSelectedNotes receives it as
        // it is.
        viewModel.loadSelectedNotes(dataHolderId);
        viewModel.setChoiceModel(true);
        viewModel.setSearchModel(hasListener);
        // Choice mode, single selection and the current note book are set on every successful
        // read; only the search flag varies with the host.
        viewModel.setOnlyCanSelectOne(true);// 只能选择一项
        viewModel.setCurrentNoteBook(nb);
    }

    public final void setupViews() {
        // In search mode the toolbar, and the done action with it, is hidden.
        if (viewModel.isSearchModel()) {
            // search
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }

        configureListView();
        initAdapter();
        updateEmptyText();
    }

    public final void observeNoteBooks() {
        if (viewModel.isLoading()) {
            return;
        }
        // The loading view is shown only when there is nothing to display, so a reload over
        // existing rows keeps them visible.
        if (viewModel.isSelectedItemsEmpty()) {
            getLoadingView().setVisibility(View.VISIBLE);
        }
        // Observed with the view lifecycle as owner, so updates stop arriving once this fragment's
        // view is gone. The isLoading check above keeps a second
        // load from starting while one is still running.
        viewModel.loadNoteBooks().observe(getViewLifecycleOwner(), new Observer<List<NoteBook>>() {
            @Override
            public void onChanged(List<NoteBook> noteBooks) {
                getLoadingView().setVisibility(View.GONE);
                if ( getListView().isRefreshing()) {
                    getListView().onRefreshComplete();
                }
                getListView().setHasMoreData(false);
                getAdapter().notifyDataSetChanged();
                refreshListDelayed();
                // Called before the empty state is updated, so onDataReady sees the list already
                // notified.
                onDataReady();

                updateEmptyViews();
            }
        });
    }

    public final void onDataReady() {

    }

    /**
     * 绑定监听器
     */
    public final void bindListeners() {
        // Item taps are throttled to one per second through CommonUtils2, and header rows are
        // skipped. The instrumentation exit call runs on both the throttled path and the normal
        // path, so enter and exit stay paired.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (CommonUtils2.isClickThrottledFor(1000L)) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // Headers come first: with one header, position 0 is the header and position 1 is
                // the first note book.
                if(position >= getListView().getHeaderViewsCount())
                {
                    if (isSearching()) {
                        // While searching, a tap on a row clears the inherited selection first.
                        exitSelectMode();
                    }

                    Object item = parent.getItemAtPosition(position);
                    NoteBook nb = null;
                    if (item instanceof NoteBook) {
                        nb = (NoteBook) item;
                    }

                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll shows the music window; flings and idle do not.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
                // Any scroll state other than idle hides the keyboard, but only when the inherited
                // listener is set.
                if (getPresenter() != null && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * A negative count changes nothing. With the inherited listener set, the count is passed to
     * it. Otherwise the done action is grey and unclickable at 0, and blue and clickable at 1 or
     * more; for example, one selected note book enables it.
     */
    public void updateDoneButton() {

        // 更新确定按钮信息
        int count = viewModel.getSelectedCount();
        if (count < 0) {
            return;
        }
        if (listener != null) {
            listener.onItemSelected(count);
        } else {
            if (rightAction == null || rightAction == null) {
                return;
            }
            if (count == 0) {
                rightAction.setTextColor(Color.parseColor("#999999"));
                rightAction.setClickable(false);
            } else {
                rightAction.setTextColor(Color.parseColor("#0099ff"));
                rightAction.setClickable(true);
            }
        }
    }

}
