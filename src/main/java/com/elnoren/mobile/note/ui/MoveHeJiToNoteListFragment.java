/*
 * Shows a list of notebooks and notes from a view model, lets the user pick notes in choice mode,
 * and hands that selection to a folder-move screen, a search screen or a nested copy of this
 * fragment. onCreateView inflates the layout and a separate search-bar header, and onViewCreated
 * binds the views and listeners. onActivityCreated then reads the arguments into the view model,
 * configures the list and adapter, observes the items and starts the first load. The view model
 * owns the mode flags, keyword, display items and selection. The selection crosses screens as a
 * DataHolder whose id travels under HEJI_DATA_HOLDER_ID_KEY, and results from launched screens
 * return through onActivityResult, which either reloads or finishes the host activity with a
 * result.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.util4.CommonUtils2;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteBookSelectListener;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.widget.MoveHeJiNoteBookItem;
import com.elnoren.mobile.note.widget.MoveHeJiNoteItem;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.util.ObjectSerializer;
import com.gartetor.R;
import com.gartetor.to.TData;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.listener2.SearchResultListener;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MoveHeJiToNoteListFragment extends BaseSearchFragment implements BackPressHandler, NoteBookSelectListener, NoteListAdapter.NoteItemListener, View.OnClickListener, NewNoteItem.ContentItemListener, MoveHeJiNoteBookItem.OnNoteBookClickListener, MoveHeJiNoteItem.OnNoteClickListener {

    /**
     * Argument and extra key for a DataHolder id. readArguments reads it to restore the selection;
     * openMoveSearch, onNoteBookSelected and setCancelResult write a fresh id under it.
     */
    public final static String HEJI_DATA_HOLDER_ID_KEY = "_heji_data_holder_id";

    /**
     * Used both for the search activity and for the nested copy launched in onNoteBookSelected, so
     * both results go through the same branch of onActivityResult.
     */
    public static final int REQUEST_SEARCH = 588;
    public static final int REQUEST_CODE_599 = 599;
    /**
     * Shared by onNoteDelete, onNoteBookEdit and startMoveFolder; an OK result closes any swiped
     * row and finishes the host activity with RESULT_OK.
     */
    public static final int REQUEST_MOVE_FOLDER = 662;
    public static final int REQUEST_NOTEBOOK_EDIT = 636;
    public static final int REQUEST_CODE_678 = 678;
    public static final int REQUEST_CODE_679 = 679;
    public static final int REQUEST_CODE_680 = 680;
    public static final int REQUEST_CODE_688 = 688;
    public static final int REQUEST_CODE_65288 = 65288;

    public NBSTraceUnit nbsTraceUnit;
    /**
     * Created in onCreate, so it exists before any view setup reads mode flags or items from it.
     */
    public MoveHeJiToNoteListViewModel viewModel;
    /**
     * Built in initAdapter from the view model's items, notebook, mode flags and selection. The
     * observers here only call notifyDataSetChanged on it and never hand it new lists.
     */
    public HideMenuAnimationListener adapter;

    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;
    public AppCompatTextView titleView;
    public View loadingView;
    public View noListTipView;
    public View noDataArrowView;
    public TextView noDataTipView;
    public SwipeListView listView;
    public CreateNoteMenuPopup actionPopup;
    public NoteBook noteBook;
    public NoteBook targetNoteBook;
    /**
     * Bound to the main looper; scheduleListRefresh posts its delayed footer updates here.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public View containerView;
    public SearchBar searchBar;
    /**
     * Inflated without a parent in onCreateView and added as a list header in configureListView,
     * except in search mode.
     */
    public View searchBarLayout;
    /**
     * Optional; after each load, or each skipped load in search mode, it is told whether the view
     * model has anything to display.
     */
    public SearchDataListener searchDataListener;

    public interface SearchDataListener {
        void onSearchDataChanged(boolean hasData);
    }
    
    /**
     * Arguments must carry a "noteBook" parcelable, or readArguments finishes the activity.
     */
    public static MoveHeJiToNoteListFragment newInstance(Bundle args) {
        MoveHeJiToNoteListFragment fragment = new MoveHeJiToNoteListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // The provider is scoped to this fragment, so each nested copy opened from
        // onNoteBookSelected gets its own view model.
        viewModel = new ViewModelProvider(this).get(MoveHeJiToNoteListViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note.ui.MoveHeJiToNoteListFragment", container);
        View inflate = inflater.inflate(com.elnoren.mobile.R.layout.fragment_move_heji_info_list, container, false);
        // The search bar is inflated here, before initView runs, because initView reads its
        // container view and registers it for clicks.
        this.searchBarLayout = inflater.inflate(R.layout.search_bar_normal, null);
        this.searchBar = this.searchBarLayout.findViewById(com.elnoren.mobile.R.id.searchBar);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.MoveHeJiToNoteListFragment");
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: readArguments sets the mode flags and notebook that setupViews reads
        // for toolbar visibility, swipe mode, the header and the adapter. observeData needs the
        // adapter, and loadData comes last. readArguments may finish the activity when no notebook
        // is passed, but the later calls still run in this call.
        readArguments();
        setupViews();
        observeData();
        loadData();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.MoveHeJiToNoteListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.note.ui.MoveHeJiToNoteListFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.note.ui.MoveHeJiToNoteListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.note.ui.MoveHeJiToNoteListFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Each branch either does nothing, reloads the list, or forwards a result and finishes the
        // host activity. onResultNotHandled then runs after every branch.
        switch (requestCode) {
            case REQUEST_SEARCH:
                // A finished search or a nested list returned OK, so its data is passed straight
                // up and this screen closes as well.
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                } else if(resultCode == 3) {
                    if (hasListener || viewModel.getNoteBook() != null) {
                        getActivity().setResult(resultCode);
                        getActivity().finish();
                    }
                } else if(data != null) {
                    data.getStringExtra(HEJI_DATA_HOLDER_ID_KEY);
                }
                break;
            case REQUEST_CODE_599:
                break;
            case REQUEST_CODE_678:
                if (resultCode == Activity.RESULT_OK) {
                    // 678 reloads only on OK, while 679 below reloads on any result.
                    loadData();
                }
                break;
            case REQUEST_CODE_679:
                loadData();
                break;
            case REQUEST_MOVE_FOLDER:
                if (resultCode == Activity.RESULT_OK) {
                    listView.closeItem();
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
                break;
            case REQUEST_CODE_680:
                break;
            case REQUEST_CODE_688:
                break;
            case REQUEST_NOTEBOOK_EDIT: {
                if (resultCode == Activity.RESULT_OK) {
                    loadData();
                }
                break;
            }
            // 62226 is the request code used by openCreateNote.
            case 62226: {
                if (resultCode == Activity.RESULT_OK) {
                    loadData();
                }
                break;
            }
            case REQUEST_CODE_65288: {
                if (resultCode == Activity.RESULT_OK) {
                    loadData();
                }
                break;
            }
            default:
                break;
        }
        // Called for every request code, handled or not; its body is empty.
        onResultNotHandled();
    }

    @Override
    public boolean hasPrevious() {
        // In choice mode the fragment's arguments are returned with result code 12. When the back
        // stack is empty, setCancelResult below replaces that result. Code 12 therefore survives
        // only when a back-stack entry exists, and back then pops the nested list.
        if (viewModel.isChoiceModel()) {
            Intent intent = new Intent();
            intent.putExtras(getArguments());
            getActivity().setResult(12, intent);
        }
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            return true;
        } else {
            setCancelResult();
            return false;
        }
    }

    public final void onResultNotHandled() {

    }

    public void setSearchDataListener(SearchDataListener searchDataListener) {
        this.searchDataListener = searchDataListener;
    }

    /**
     * Binds the toolbar: the title, the back action and a right action labelled as "move out". The
     * second right action is hidden. The search bar's container stays hidden until a load finds
     * data, and setupListeners runs last because it needs listView bound.
     */
    public final void initView(View view) {
        toolbar = view.findViewById(com.elnoren.mobile.R.id.toolbar);
        titleView = toolbar.getTitleView();
        titleView.setText(com.elnoren.mobile.R.string.move_heji_to_note);
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction.setText(com.elnoren.mobile.R.string.move_out);
        rightAction.setTextColor(getResources().getColor(R.color.color_999999));
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setVisibility(View.GONE);

        listView = view.findViewById(com.elnoren.mobile.R.id.lvTopic);
        loadingView = view.findViewById(com.elnoren.mobile.R.id.viewLoading);
        noListTipView = view.findViewById(com.elnoren.mobile.R.id.vg_no_list_tip);
        noDataArrowView = view.findViewById(com.elnoren.mobile.R.id.tv_no_data_arrow);
        noDataTipView = view.findViewById(com.elnoren.mobile.R.id.tvNoDataTip);
        containerView = searchBar.findViewById(com.elnoren.mobile.R.id.container);
        containerView.setVisibility(View.GONE);

        toolbar.setOnActionClickListener(toolbarActionListener);
        searchBar.setOnClickListener(this);

        setupListeners();
    }

    /**
     * Paging stays off here, and the load callback turns it off again. Right-swipe row menus exist
     * only outside choice mode. The search-bar header is added only outside search mode, which
     * changes getHeaderViewsCount and so the header checks in the click listeners.
     */
    public final void configureListView() {
        listView.setHasMoreData(false);//去掉分页
        listView.setFooterBackground(0xfff5f6f8);
        listView.setFooterPaddingBottom((int) DimensionUtils.dpToPx(getActivity(), 8));
        if (!viewModel.isChoiceModel()) {
            listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        }
        listView.attachHeader();
        if (!viewModel.isSearchModel()) {
            listView.addHeaderView(searchBarLayout);
        }
        listView.setOpenLongClickMod(true);
    }

    /**
     * All view-model state is pushed into the adapter once. Later changes reach the screen through
     * notifyDataSetChanged, not through new setter calls.
     */
    public final void initAdapter() {
        adapter = new HideMenuAnimationListener(getActivity());
        adapter.setItems(viewModel.getDisplayItems());
        adapter.setCurrentNoteBook(viewModel.getNoteBook());
        adapter.setChoiceModel(viewModel.isChoiceModel());
        adapter.setSelectedNotes(viewModel.getSelectedNotes());
        adapter.setNoteBookClickListener(this);
        adapter.setNoteClickListener(this);
        listView.setAdapter(adapter);
        adapter.setSearchMode(viewModel.isSearchModel());
    }

    public final void updateEmptyText() {
        // hasListener comes from the base class. It selects the generic no-search-result text, and
        // otherwise a fixed Chinese empty-collection message.
        if (hasListener) {
            noDataTipView.setText(getString(R.string.common_no_search_result));
        } else {
            noDataTipView.setText("还没有任何合集哦");
        }
    }

    /**
     * A missing bundle or notebook finishes the activity. The holder id may be absent, in which
     * case the view model is asked to load selection from a null id. hasListener is copied here
     * because setListener2 may have run before the view model existed.
     */
    public final void readArguments() {
        Bundle arguments = getArguments();
        NoteBook noteBook = arguments != null ? arguments.getParcelable("noteBook") : null;
        if (noteBook == null) {
            getActivity().finish();
            return;
        }
        String holderId = arguments.getString(HEJI_DATA_HOLDER_ID_KEY);
        viewModel.setChoiceModel(arguments.getBoolean("choiceModel"));
        viewModel.setHasListener(hasListener);
        viewModel.setNoteBook(noteBook);
        viewModel.loadSelectedFromHolder(holderId);
    }

    public final void setupViews() {
        // The toolbar is hidden in search mode, so the move button and back action are then
        // unavailable from this fragment.
        toolbar.setVisibility(viewModel.isSearchModel() ? View.GONE : View.VISIBLE);
        configureListView();
        initAdapter();
        updateEmptyText();
    }

    /**
     * Tied to the view lifecycle, so the observer is dropped with the view. It only redraws the
     * list.
     */
    public final void observeData() {
        viewModel.getItemsLiveData().observe(getViewLifecycleOwner(), new Observer<ArrayList<Parcelable>>() {
            @Override
            public void onChanged(ArrayList<Parcelable> items) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The left action routes back through the activity. The right action starts the move of the
     * current selection.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == MoveHeJiToNoteListFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (actionView == MoveHeJiToNoteListFragment.this.toolbar.getRightAction()) {
                moveSelectedItems();
            }
        }
    };

    /**
     * clearResults also delegates here, so both paths show the same empty-selection toast.
     */
    public final void moveSelectedItems() {
        startMoveFolder();
    }

    public final void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public final void setupListeners() {
        // Long presses are ignored in choice mode and on header rows. Notebooks whose cid is "-2",
        // "-3" or "-4" consume the press with no action. Without a listener any swiped row is
        // closed; with a listener the pressed row becomes the slide position and onBatchEditCancel
        // opens it. The listener always returns true, so a long press never also fires a click.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if (!viewModel.isChoiceModel() && position >= listView.getHeaderViewsCount()) {
                    NoteBook noteBook = viewModel.getNoteBook();
                    if (noteBook == null && !hasListener) {

                    }
                    Object item = parent.getItemAtPosition(position);
                    if (item instanceof NoteBook) {
                        NoteBook nb = (NoteBook) item;
                        if (TextUtils.equals(nb.getCid(), "-2")
                                || TextUtils.equals(nb.getCid(), "-3")
                                || TextUtils.equals(nb.getCid(), "-4")) {
                            return true;
                        }
                    }

                    if (!hasListener) {
                        listView.closeItem();
                    } else {
                        listView.setSlidePosition(position);
                        onBatchEditCancel();
                    }
                }
                return true;
            }
        });
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // Clicks within 1000 ms of the previous one are dropped, as are header rows. With a
        // listener the selection is cleared first. Notebooks are ignored in choice mode and
        // otherwise routed to onNoteBookSelect. Notes toggle selection in choice mode and
        // otherwise open the detail screen. Every exit calls onItemClickExit to pair with
        // onItemClickEnter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (CommonUtils2.isClickThrottledFor(1000)) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if (position < listView.getHeaderViewsCount()) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if (hasListener) {
                    clearSelection();
                }
                Object item = parent.getItemAtPosition(position);
                if (item != null) {

                    if (item instanceof NoteBook) {
                        NoteBook noteBook = (NoteBook) item;
                        if (viewModel.isChoiceModel()) {//文件夹不可点击
                            NBSActionInstrumentation.onItemClickExit();
                            return;
                        }
                        onNoteBookSelect(noteBook);
                    } else if (item instanceof Note) {
                        Note note = (Note) item;
                        if (viewModel.isChoiceModel()) {
                            onNoteClicked(note);
                            NBSActionInstrumentation.onItemClickExit();
                            return;
                        }
                        openNoteDetailActivity(note);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A touch-driven scroll shows the audio player window. Any non-idle scroll hides
                // the keyboard when a search listener is set.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
                if (listener != null && scrollState != SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Returns early when called before onCreate has created the view model. The new keyword
     * replaces the items, and the selection is cleared only outside choice mode, so choices
     * survive keyword changes. The emptied list is redrawn before the reload.
     */
    @Override
    public void onSearch(String keyword) {
        super.onSearch(keyword);
        if (viewModel == null) {
            return;
        }
        viewModel.setKeyword(keyword);
        viewModel.clear();
        listView.hideLoadingFooter();
        if (!viewModel.isChoiceModel() && adapter != null) {
            viewModel.clearSelected();
        }
        notifyDataSetChanged();
        loadData();
    }

    public final void loadData() {
        // In search mode with an empty keyword nothing is fetched; only the current empty or
        // non-empty state is reported.
        if (viewModel.isSearchModel() && TextUtils.isEmpty(viewModel.getKeyword())) {
            if (searchDataListener != null) {
                searchDataListener.onSearchDataChanged(!viewModel.isDisplayEmpty());
            }
            return;
        }
        // A load already in flight makes this a no-op, so repeated refreshes do not stack
        // requests.
        if(viewModel.isLoading()) {
            return;
        }
        // The full-screen loading view appears only when nothing is displayed, so refreshing a
        // filled list keeps its rows visible.
        if (viewModel.isDisplayEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // The result is observed with the view lifecycle owner, so each call's observer goes with
        // the view. The callback hides the loading view, ends any pull-to-refresh and turns paging
        // off again. It then reports whether data exists and refreshes the footer, the search-bar
        // container and the empty tip, in that order.
        viewModel.loadNoteList().observe(getViewLifecycleOwner(), new Observer<List<Parcelable>>() {
            @Override
            public void onChanged(List<Parcelable> list) {
                loadingView.setVisibility(View.GONE);
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                listView.setHasMoreData(false);
                if (searchDataListener != null) {
                    searchDataListener.onSearchDataChanged(!viewModel.isDisplayEmpty());
                }
                scheduleListRefresh();
                updateContainerVisibility();
                updateNoListTip();
            }
        });
    }
   
    /**
     * Both branches wait 500 ms on the main handler. A non-empty list shows the footer tip with
     * empty text, and an empty list hides it. Pending posts are never removed.
     */
    public final void scheduleListRefresh() {
        if (!viewModel.isDisplayEmpty()) {
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.updateFooterTip(true, "");
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 500);
        } else {
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.hideFooterTip();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 500);
        }
    }

    @Override
    public void onNoteClicked(final Note note) {
        if (viewModel == null) {
            return;
        }
        // The observer owner is the fragment, not its view, unlike the list observers. A result of
        // 0 with a non-empty error message shows a toast and leaves the list as is. Any other
        // value, null included, redraws the list and updates the move button.
        viewModel.selectNote(note).observe(MoveHeJiToNoteListFragment.this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                if (data != null && data.getResult() == 0 && !TextUtils.isEmpty(data.getErrorMsg())) {
                    CxToast.makeText(MoveHeJiToNoteListFragment.this.getContext(), data.getErrorMsg()).show();
                } else {
                    notifyDataSetChanged();
                    updateMoveButton();
                }
            }
        });
    }

    /**
     * A negative count is ignored. With a search listener the count is forwarded and the toolbar
     * is left alone. Otherwise a count of 0 greys the move action and makes it unclickable, and
     * for example 2 selected items turn it blue and clickable.
     */
    public void updateMoveButton() {
        int size = viewModel.getSelectedCount();
        if (size < 0) {
            return;
        }

        if (listener != null) {
            listener.onItemSelected(size);
        } else {
            if (rightAction == null || rightAction == null) {
                return;
            }
            if (size == 0) {
                rightAction.setTextColor(Color.parseColor("#999999"));
                rightAction.setClickable(false);
            } else {
                rightAction.setTextColor(Color.parseColor("#0099ff"));
                rightAction.setClickable(true);
            }
        }
    }

    /**
     * The search bar's container is shown only while there is something to display, matching the
     * empty tip below.
     */
    public final void updateContainerVisibility() {
        if (!viewModel.isDisplayEmpty()) {
            containerView.setVisibility(View.VISIBLE);
        } else {
            containerView.setVisibility(View.GONE);
        }
    }

    /**
     * The empty tip is shown only when the display is empty. The arrow view ends up hidden on
     * every branch of the mode checks.
     */
    public final void updateNoListTip() {
        if (!viewModel.isDisplayEmpty()) {
            noListTipView.setVisibility(View.GONE);
        } else {
            if (!viewModel.isSearchModel()) {
                if (viewModel.isChoiceModel()) {
                    noDataArrowView.setVisibility(View.GONE);
                } else if (viewModel.getNoteBook() != null) {
                    noDataArrowView.setVisibility(View.GONE);
                } else {
                    noDataArrowView.setVisibility(View.GONE);
                }
            } else {
                noDataArrowView.setVisibility(View.GONE);
            }
            noListTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Item clicks on notebooks reach here through onNoteBookSelect, and the body is empty.
     */
    public final void onSelectedNoteBook(NoteBook noteBook) {
    }

    @Override
    public void onNoteBookSelect(NoteBook noteBook) {
        onSelectedNoteBook(noteBook);
    }

    @Override
    public void onNoteBookAdd(NoteBook noteBook) {
        showNoteBookMenu(noteBook);
    }

    /**
     * Clearing results is handled as a move request, not as a list reset.
     */
    @Override
    public void clearResults() {
        moveSelectedItems();
    }

    @Override
    public void onNoteShare(Note note) {

    }

    @Override
    public void onNoteCopy(final Note note) {
    }

    @Override
    public void onBatchEditCancel() {
        listView.openCurrentItem();
    }

    /**
     * Despite the callback name, this opens the move screen for a single note. A deep copy is sent
     * so that dropping its editor data does not touch the list's item.
     */
    @Override
    public void onNoteDelete(Note note) {
        listView.closeItem();
        Intent intent = new Intent(getActivity(), MoveFolderActivity.class);
        Note copyNote = ObjectSerializer.deepCopy(note);
        copyNote.setEditorData(null);
        intent.putExtra("selNote", copyNote);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    @Override
    public void onNoteMove(final Note note) {

    }

    @Override
    public void onNoteOpen(Note note) {

    }



    /**
     * The popup is created once and reused. Its texts and listener are reset on each call, so the
     * callbacks always use the latest notebook. Option one edits the view model's current
     * notebook, not the passed one, while option two creates a note inside the passed one. The
     * popup is registered with PopupManager after it is shown.
     */
    public final void showNoteBookMenu(final NoteBook noteBook) {
        if (actionPopup == null) {
            actionPopup = new CreateNoteMenuPopup(getActivity());
        }
        actionPopup.setTextOne("加同级单元");
        actionPopup.setTextTwo("加子级笔记");
        actionPopup.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {
            @Override
            public void onCancelClick() {
                actionPopup.dismiss();
            }

            @Override
            public void onTextTwoClick() {
                openCreateNote(noteBook);
            }

            @Override
            public void onTextOneClick() {
                openNoteBookEdit();
            }

            @Override
            public void onTipClick() {

            }
        });
        actionPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(actionPopup);
    }

    /**
     * Taps within 1000 ms are dropped, and a failed user-name check stops the launch. An OK result
     * under 62226 reloads the list.
     */
    public void openCreateNote(NoteBook noteBook) {
        if (CommonUtils2.isClickThrottledFor(1000)) return;
        if (!UserNameChecker.ensureUserName(getContext(), false)) {
            return;
        }
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("isSaveDraft", true);
        intent.putExtra("canChangeFolder", false);
        startActivityForResult(intent, 62226);
    }

    /**
     * Uses the view model's notebook as the parent; an OK result under REQUEST_NOTEBOOK_EDIT
     * reloads the list.
     */
    public void openNoteBookEdit() {
        NoteBook selNoteBook = viewModel.getNoteBook();
        Fragment fragment = this;
        NoteBookEditActivity.startWithParent(fragment, null, selNoteBook, REQUEST_NOTEBOOK_EDIT);
    }

    /**
     * The note's folder is looked up by local id. When the id is empty or no notebook is found, an
     * empty cid and a fixed Chinese label are sent instead.
     */
    public final void openNoteDetailActivity(Note note) {
        Context context = getActivity();
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
        String folderId = note.getNotebookCid();
        if (!TextUtils.isEmpty(folderId)) {
            NoteBook noteBook = NoteBookDao.getInstance(getContext()).getByLocalId(folderId);
            if (noteBook != null) {
                intent.putExtra("notebookCid", noteBook.getCid());
                intent.putExtra("notebookName", noteBook.getName());
            } else {
                intent.putExtra("notebookCid", "");
                intent.putExtra("notebookName", "根目录");
            }
        } else {
            intent.putExtra("notebookCid", "");
            intent.putExtra("notebookName", "根目录");
        }
        startActivity(intent);
    }

    /**
     * An empty selection shows a toast and starts nothing. The move screen gets copies of the
     * selected notes and is told, through isSearchMove, whether a search listener is attached.
     */
    public final void startMoveFolder() {
        if (viewModel.isSelectedEmpty()) {
            CxToast.makeText(getActivity(), "请选择要移动的笔记或文件夹").show();
            return;
        }
        Intent intent = new Intent(getActivity(), MoveFolderActivity.class);
        intent.putExtra("selNoteList", viewModel.copyNotes(viewModel.getSelectedNotes()));
        intent.putExtra("isSearchMove", hasListener);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    /**
     * Tapping the toolbar scrolls to the top, and tapping the search bar opens the search screen.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == toolbar) {
            scrollToTop();
        } else if (v == searchBar) {
            openMoveSearch();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * getArguments returns the fragment's own bundle when present, so selCount and the holder id
     * are written into it and stay there for later readers.
     */
    public final void openMoveSearch() {
        Intent intent = new Intent(getActivity(), MoveHeJiToNoteSearchActivity.class);
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("selCount", viewModel.getSelectedNotes().size());
        DataHolder holder = buildDataHolder();
        args.putString(HEJI_DATA_HOLDER_ID_KEY, holder.getHolderId());
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    /**
     * Does nothing when already at the top. From far down it first jumps to row 10, so the smooth
     * scroll covers at most 10 rows. For example, with 40 as the first visible row, it jumps to 10
     * and smooth-scrolls to 0 after 20 ms.
     */
    public final void scrollToTop() {
        if (listView != null) {
            int firstVisibleItem = listView.getFirstVisiblePosition();
            if (firstVisibleItem == 0) {
                return;
            }
            if (firstVisibleItem > 10) {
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
     * The list reloads only when the result is 1 and doRefresh is set. The observer is owned by
     * the fragment.
     */
    public final void startCidObserving(String cid, boolean doRefresh) {
        viewModel.fetchNoteBookShareLink(cid).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                if (data != null && data.getResult() == 1 && doRefresh) {
                    loadData();
                }
            }
        });
    }

    /**
     * Snapshots the view model's selected data into a holder owned by this fragment and marked for
     * auto-clear. Callers pass only its id.
     */
    public final DataHolder buildDataHolder() {
        return DataHolder.create(this, SelectNoteData.class)
                .setValue(viewModel.getSelectedData())
                .setAutoClear(true);
    }

    @Override
    public void onNoteBookShare(NoteBook noteBook) {

    }

    /**
     * The arguments are copied, so this fragment's own bundle keeps its notebook. The new instance
     * gets the chosen notebook and the current selection through a fresh holder id. Launching
     * under REQUEST_SEARCH means an OK result from it is forwarded and this screen finishes too.
     */
    @Override
    public void onNoteBookSelected(NoteBook noteBook) {
        Bundle arguments = getArguments();
        Bundle args;
        if (arguments == null) {
            args = new Bundle();
        } else {
            args = new Bundle(arguments);
        }
        args.putParcelable("noteBook", noteBook);
        
        DataHolder holder = buildDataHolder();
        args.putString(HEJI_DATA_HOLDER_ID_KEY, holder.getHolderId());
        FragmentLauncher.startFragmentForResultFromFragment(this, MoveHeJiToNoteListFragment.class, args, REQUEST_SEARCH);
    }

    /**
     * Opens the move screen for one notebook under REQUEST_MOVE_FOLDER, after closing the swiped
     * row.
     */
    @Override
    public void onNoteBookEdit(NoteBook noteBook) {
        listView.closeItem();
        Intent intent = new Intent(getActivity(), MoveFolderActivity.class);
        intent.putExtra("selNoteBook", noteBook);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    /**
     * Opens notebook editing with both the chosen notebook and the current one.
     */
    @Override
    public void onNoteBookTop(NoteBook noteBook) {
        NoteBookEditActivity.startWithNoteBook(MoveHeJiToNoteListFragment.this, null, noteBook, viewModel.getNoteBook(), REQUEST_NOTEBOOK_EDIT);
        listView.closeItem();
    }

    /**
     * A false result fetches the share link and reloads on success. A true result asks the view
     * model to sync pending changes. The list is redrawn in both cases.
     */
    @Override
    public void onNoteBookLock(final NoteBook noteBook) {
        listView.closeItem();
        viewModel.toggleTop(noteBook).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (!aBoolean) {
                    startCidObserving(noteBook.getCid(), true);
                } else {
                    viewModel.syncPendingAfterReorder();
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onNoteBookDetail(NoteBook noteBook) {

    }

    @Override
    public void onNoteBookDelete(NoteBook noteBook) {

    }

    @Override
    public void onNoteBookRemove(NoteBook noteBook) {

    }

    @Override
    public void onItemSelected(NoteInfo noteInfo) {
    }

    @Override
    public void onPraise(NoteInfo noteInfo) {

    }

    @Override
    public void onReply(NoteInfo noteInfo) {

    }

    @Override
    public void onShare(NoteInfo noteInfo) {

    }

    @Override
    public void onNoteInfoChanged(NoteInfo noteInfo) {

    }

    @Override
    public void onAttachmentOperate(Note note, View anchorView) {

    }

    @Override
    public void updateSubmitButton(Button btnSubmit, int selectedSize) {
        super.updateSubmitButton(btnSubmit, selectedSize);

    }

    /**
     * Sets RESULT_CANCELED with a fresh holder id, so the caller can still recover the current
     * selection.
     */
    public void setCancelResult() {
        Intent intent = new Intent();
        DataHolder holder = buildDataHolder();
        intent.putExtra(MoveHeJiToNoteListFragment.HEJI_DATA_HOLDER_ID_KEY, holder.getHolderId());
        getActivity().setResult(Activity.RESULT_CANCELED, intent);
    }

    /**
     * hasListener is mirrored into the view model only when it already exists. Before onCreate,
     * readArguments copies it later instead.
     */
    @Override
    public void setListener2(SearchResultListener listener) {
        super.setListener2(listener);
        if (viewModel != null) {
            viewModel.setHasListener(hasListener);
        }
    }
}
