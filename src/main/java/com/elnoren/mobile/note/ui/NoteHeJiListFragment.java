/*
 * Shows note collections (NoteBook items) in a swipe list with a search-bar header and a
 * create-collection header, lets the user pick one, and returns the first pick to the caller as
 * "hejiNoteBook" with RESULT_OK. readArguments copies the launch arguments into
 * NoteHeJiListViewModel, which then holds the list, keyword, mode flags and selection that the
 * adapter, confirm button and result paths read. Lifecycle order matters: onCreate builds the view
 * model, onCreateView inflates the headers, onViewCreated binds views, and onActivityCreated reads
 * arguments, sets up views, observes and loads. Selections cross pages as a DataHolder id under
 * DATA_HOLDER_KEY, and search and nested list pages answer through onActivityResult.
 */
package com.elnoren.mobile.note.ui;

import chat.listener2.SearchPresenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.cloudlog.NotePageLogger;
import chat.listener2.SearchResultListener;
import task.TaskCallback;
import app.util4.CommonUtils2;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteBookSelectListener;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.util.NoteConfigUtil;
import com.elnoren.mobile.note.viewmodel.NoteHeJiListViewModel;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.note.widget.NoteMenuPopup;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.to.TData;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记合集列表
 */
public class NoteHeJiListFragment extends BaseSearchFragment implements BackPressHandler, NoteBookSelectListener, NoteListAdapter.NoteItemListener, View.OnClickListener, NewNoteItem.ContentItemListener, SearchPresenter {

    /**
     * Key for the DataHolder id that carries the selection between pages. readArguments reads it
     * to restore picks, openSearchPage and onNoteBookSelected put it into the next page's extras,
     * and returnDataHolderResult and the search branch of onActivityResult use it on the way back.
     */
    public static final String DATA_HOLDER_KEY = "_note_heji_data_holder_id";

    /**
     * initView looks this up inside searchBar, not the root layout. updateContainerVisibility
     * shows it only after a load leaves the view model's list non-empty.
     */
    public View containerView;//有合集的时候显示
    public TextView noDataTipView;
    public View loadingView;
    public View noDataArrowView;
    public View noListTipView;

    /**
     * Positions below getHeaderViewsCount belong to headers, so every item handler skips them
     * before it reads a NoteBook from the adapter.
     */
    public SwipeListView listView;
    public AnimationDrawable loadingAnimation;
    public ImageView noticeImageView;
    public TextView noticeTextView;
    public CToolbar toolbar;

    public NoteHeJiListViewModel viewModel;
    public NoteBookHeJiAdapter adapter;

    public CustomerDialog dialog;

    /**
     * Bound to the main looper, so the delayed footer updates in refreshListDelayed run on the UI
     * thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public ActionView leftActionView;
    public AppCompatTextView titleTextView;
    public ActionView rightActionView;
    public ActionView rightAction2View;

    /**
     * Set through setSearchDataListener. After each load, and on a search with an empty keyword,
     * it is told whether the view model holds any notebooks, so the owner can show or hide its
     * search box.
     */
    public SearchDataListener searchDataListener;
    public View searchBarHeader;
    public View headerView;
    /**
     * Found inside searchBarHeader in onCreateView; onClick opens the search page when it is
     * tapped.
     */
    public SearchBar searchBar;
    // 父级笔记本
    public NoteBook parentNoteBook;
    // 合集
    public NoteBook hejiNoteBook;
    /**
     * Request codes for the pages this fragment starts, and onActivityResult dispatches on them.
     * onNoteBookSelected also uses REQUEST_SEARCH for a nested list page, so that page's result
     * follows the search branch.
     */
    public static final int REQUEST_SEARCH = 588;
    public static final int REQUEST_NOTE_DETAIL = 599;
    public static final int REQUEST_MOVE_FOLDER=662;
    public static final int REQUEST_NOTEBOOK_EDIT = 636;
    public static final int REQUEST_BATCH_EDIT = 678;
    public static final int REQUEST_REFRESH = 679;

    public static final int REQUEST_OTHER = 680;

    public static final int REQUEST_CODE_688 = 688;

    /**
     * 0xff08 is 65288, which still fits in the lower 16 bits that fragment request codes are
     * limited to.
     */
    public static final int REQUEST_NOTE_LIST_REFRESH = 0xff08;

    public NoteHeJiListFragment() {
    }

    public static NoteHeJiListFragment newInstance(Bundle bundle) {
        NoteHeJiListFragment fragment = new NoteHeJiListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens the list for a notebook found by its local id. An empty cid, or no local notebook with
     * that id, returns without opening anything; otherwise it behaves like startNoteBookList.
     */
    public static void startWithNoteBookCid(Activity activity, String notebookCid) {
        if (TextUtils.isEmpty(notebookCid)) {
            return;
        }
        NoteBookDao noteBookDao = NoteBookDao.getInstance(activity);
        NoteBook noteBook = noteBookDao.getByLocalId(notebookCid);
        if (noteBook == null) {
            return;
        }
        startNoteBookList(activity, noteBook);
    }

    /**
     * 打开合集列表
     *
     * @param context  context
     * @param notebook 要展示的笔记本
     */
    public static void startNoteBookList(Context context, NoteBook notebook) {
        // Only "noteBook" is set, so readArguments falls back to its defaults: type 0, no choice
        // mode, limit 0 and single-select off.
        Bundle args = new Bundle();
        args.putParcelable("noteBook", notebook);
        FragmentLauncher.startFragment(context, NoteHeJiListFragment.class, args);
    }

    /**
     * 打开合集列表，并带上笔记本类型、班级和课程
     *
     * @param context  context
     * @param notebook 要展示的笔记本
     */
    public static void startNoteBookListWithType(Context context, NoteBook notebook, int notebookType, String classId, String courseId) {
        // Same launch as startNoteBookList plus the type, class and course. readArguments stores
        // them in the view model, and createNewNote later puts them into the new-note intent.
        Bundle args = new Bundle();
        args.putParcelable("noteBook", notebook);
        args.putInt("notebookType", notebookType);
        args.putString("classId", classId);
        args.putString("courseId", courseId);
        FragmentLauncher.startFragment(context, NoteHeJiListFragment.class, args);
    }

    /**
     * Must run after onCreate has built viewModel and before setupViews, which reads the choice
     * and search flags set here. With no arguments, only the current notebook is set, and it is
     * set to null. Search mode is taken from hasListener at this moment; setListener2 updates it
     * if the listener is attached later.
     */
    public final void readArguments() {
        Bundle arguments = getArguments();
        NoteBook noteBook = null;
        if (arguments != null) {
            noteBook = (NoteBook) arguments.getParcelable("noteBook");
            int from = arguments.getInt(CommonConstants.KEY_FROM);
            boolean choice = arguments.getBoolean("choiceModel", false);
            int limitCount = arguments.getInt("limitCount", 0);
            boolean onlyCanSelectOne = arguments.getBoolean("onlyCanSelectOne", false);
            int notebookType = arguments.getInt("notebookType", 0);
            hejiNoteBook = (NoteBook) arguments.getParcelable("hejiNoteBook");
            parentNoteBook = (NoteBook) arguments.getParcelable("pNoteBook");
            String classId = arguments.getString("classId");
            String courseId = arguments.getString("courseId");
            // A first launch from startNoteBookList carries no holder id. A launch from
            // openSearchPage or onNoteBookSelected carries the id of the selection made on that
            // earlier page.
            String selRef = arguments.getString(DATA_HOLDER_KEY);
            // 解析ref的数据
            viewModel.loadSelectedFromHolder(selRef);

            viewModel.setClassId(classId);
            viewModel.setHejiNoteBook(hejiNoteBook);
            viewModel.setCourseId(courseId);
            viewModel.setNoteBookType(notebookType);
            viewModel.setChoiceModel(choice);
            viewModel.setLimitCount(limitCount);
            viewModel.setFrom(from);
            viewModel.setSearchModel(hasListener);
            viewModel.setOnlyCanSelectOne(onlyCanSelectOne);
        }
        viewModel.setCurrentNoteBook(noteBook);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) scopes the view model to this fragment. It is created here,
        // before onActivityCreated uses it, and the null checks elsewhere return early if a
        // callback arrives before this runs.
        viewModel = new ViewModelProvider(this).get(NoteHeJiListViewModel.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // readArguments has to come first because setupViews reads the flags it sets.
        // observeNoteBooks is registered before loadNoteBooks so that list changes during the
        // first load already refresh the adapter. Both observers use getViewLifecycleOwner, which
        // is available here because onCreateView returned a view.
        readArguments();
        setupViews();
        observeNoteBooks();
        loadNoteBooks();
    }

    public final void setupViews() {
        // setupListView adds the headers before setupAdapter calls setAdapter, the order older
        // ListView versions require for addHeaderView. The container stays hidden until the first
        // load finishes.
        toolbar.setVisibility(viewModel.isSearchModel() ? View.GONE : View.VISIBLE);
        containerView.setVisibility(View.GONE);
        setupConfirmButton();
        hideAddButton();
        setupTitleText();
        setupHeaderExtra();
        setupListView();
        setupAdapter();
        updateEmptyText();
    }

    public final void updateEmptyText() {
        // With hasListener set, the page acts as an embedded search, so an empty list reads as no
        // search result rather than as no collections.
        if (hasListener) {
            noDataTipView.setText(getString(R.string.common_no_search_result));
        } else {
            noDataTipView.setText("还没有任何合集哦");
        }
    }

    public final void setupAdapter() {
        // The adapter is handed the view model's notebook list and selected list only here. Later
        // changes reach the rows only through notifyDataSetChanged, which is all that
        // observeNoteBooks and the selection handlers call. Edit mode follows choice mode, and
        // search mode is set after setAdapter.
        adapter = new NoteBookHeJiAdapter(getActivity());
        adapter.setDeleteItemListener(this);
        adapter.setNoteBooks(viewModel.getAllNoteBooks());
        adapter.setSelectedNoteBook(viewModel.getCurrentNoteBook());
        adapter.setEditMode(viewModel.isChoiceModel());
        adapter.setMixed(false);
        adapter.setSelectedNoteBooks(viewModel.getSelectedList());
        adapter.setFrom(viewModel.getFrom());
        listView.setAdapter(adapter);
        adapter.setSearchMode(viewModel.isSearchModel());
    }

    public final void setupListView() {
        // Paging is off, so the footer never asks for more rows. Swipe-left actions are enabled
        // only outside choice mode, and the search and create headers are added only outside
        // search mode.
        listView.setHasMoreData(false);
        listView.setFooterBackground(0xFFF5F6F8);
        listView.setFooterPaddingBottom((int) DimensionUtils.dpToPx(getActivity(), 8.0F));
        if (!viewModel.isChoiceModel()) {
            listView.setSwipeMode(SwipeListView.MODE_LEFT);
        }
        listView.attachHeader();
        if (!viewModel.isSearchModel()) {
            listView.addHeaderView(searchBarHeader);
            listView.addHeaderView(headerView);
        }
        // 支持长按开启批量编辑
        listView.setOpenLongClickMod(true);
    }

    public final void setupHeaderExtra() {
    }

    public final void setupTitleText() {
        titleTextView.setText("加入合集");
    }

    public final void hideAddButton() {
        rightAction2View.setVisibility(View.GONE);
    }

    public final void setupConfirmButton() {
        // Shows the confirm action with the ok string. updateConfirmButton later changes its text,
        // colour and clickability as the selection changes.
        rightActionView.setVisibility(View.VISIBLE);
        rightActionView.setActionText(getString(com.elnoren.mobile.R.string.ok));
        rightActionView.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.elnoren_blue));
    }

    public final void loadNoteBooks() {
        // In search mode with an empty keyword, nothing is requested and only the search-box
        // visibility is reported. Clearing the query therefore leaves the list that onQueryChanged
        // has just emptied.
        if (viewModel.isSearchModel() && TextUtils.isEmpty(viewModel.getKeyword())) {
            if (searchDataListener != null) {
                searchDataListener.setSearchVisible(!viewModel.isAllNoteBooksEmpty());
            }
            return;
        }
        // 正在加载时不重复加载
        if (viewModel.isLoading()) {
            return;
        }
        // The spinner shows only when the list is empty, so a pull-to-refresh over existing rows
        // does not bring it up.
        if (viewModel.isAllNoteBooksEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Observed with the view lifecycle, so the callback stops once the view is destroyed.
        viewModel.loadNoteBooks().observe(getViewLifecycleOwner(), new Observer<List<NoteBook>>() {
            @Override
            public void onChanged(List<NoteBook> noteBooks) {
                loadingView.setVisibility(View.GONE);
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                listView.setHasMoreData(false);
                if (searchDataListener != null) {
                    searchDataListener.setSearchVisible(!viewModel.isAllNoteBooksEmpty());
                }
                refreshListDelayed();
                updateContainerVisibility();
                refreshEmptyView();
            }
        });
    }

    public final void refreshListDelayed() {
        // The footer changes 500 ms after a load: with notebooks it shows a footer tip with empty
        // text, and without them it hides the tip.
        if (!viewModel.isAllNoteBooksEmpty()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.updateFooterTip(true, "");
                }
            }, 500L);

        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.hideFooterTip();
                }
            }, 500L);
        }
    }

    /**
     * 有合集的时候显示
     */
    public final void updateContainerVisibility() {
        if (!viewModel.isAllNoteBooksEmpty()) {
            containerView.setVisibility(View.VISIBLE);
        } else {
            containerView.setVisibility(View.GONE);
        }
    }

    /**
     * 根据是否有合集刷新空页面
     */
    public final void refreshEmptyView() {
        // When rows are present, the tip is hidden. When the list is empty, the tip shows, and the
        // arrow appears only when the page is in neither search nor choice mode and has no current
        // notebook. Example: a page opened by startNoteBookList with a notebook and no collections
        // shows the tip without the arrow.
        if (!viewModel.isAllNoteBooksEmpty()) {
            noListTipView.setVisibility(View.GONE);
        } else {
            if (!viewModel.isSearchModel()) {
                if (viewModel.isChoiceModel()) {
                    noDataArrowView.setVisibility(View.GONE);
                } else if (viewModel.getCurrentNoteBook() != null) {
                    noDataArrowView.setVisibility(View.GONE);
                } else {
                    noDataArrowView.setVisibility(View.VISIBLE);
                }
            } else {
                noDataArrowView.setVisibility(View.GONE);
            }
            noListTipView.setVisibility(View.VISIBLE);
        }
    }

    public final void observeNoteBooks() {
        // Emissions carry a list that is not handed to the adapter; they only trigger
        // notifyDataSetChanged. adapter is already set, because setupViews runs before this in
        // onActivityCreated.
        viewModel.getLiveData().observe(getViewLifecycleOwner(), new Observer<ArrayList<NoteBook>>() {
            @Override
            public void onChanged(ArrayList<NoteBook> noteBooks) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onQueryChanged(String text) {
        // The order is: store the keyword, clear old results, drop the selection unless in choice
        // mode, redraw, then load. This way the rows drawn before the load never mix the old query
        // with the new one. Before onCreate viewModel is null, and the query is ignored.
        super.onQueryChanged(text);
        if (viewModel == null) {
            return;
        }
        viewModel.setKeyword(text);
        // 清除数据
        viewModel.clear();
        listView.hideLoadingFooter();

        if (!viewModel.isChoiceModel() && adapter != null) {
            viewModel.clearSelected();
        }
        notifyDataSetChanged();
        loadNoteBooks();
    }

    // 显示更多操作菜单
    public void showAddMenu(View anchor) {
        // The menu callbacks map to this page's actions. openNote opens batch edit, and
        // reorderNotes logs first and then opens batch edit. moveToGroup forwards the current
        // notebook with source type 10, openNotes creates a note, shareRange opens share settings,
        // createFolder opens notebook editing, and createRichText opens the template editor. The
        // other callbacks do nothing.
        NoteMenuPopup menuPopup = new NoteMenuPopup();
        menuPopup.setMenuListener(new NoteMenuPopup.NoteMenuListener() {
            @Override
            public void openNote() {
                onBatchEditSelected();
            }

            /**
             * 转发合集
             */
            @Override
            public void moveToGroup() {
                SourceData sourceData = new SourceData();
                sourceData.setSourceType(10);
                sourceData.setNoteBook(viewModel.getCurrentNoteBook());
                ForwardAttachmentFactory.startForwardSingle(getActivity(), sourceData);
            }

            @Override
            public void deleteNote() {
            }

            @Override
            public void openNotes() {
                createNewNote();
            }

            @Override
            public void shareRange() {
                gotoShareRange();
            }

            @Override
            public void createFolder() {
                editNoteBook();
            }

            @Override
            public void restoreNote() {
            }

            @Override
            public void createLabel() {
            }

            @Override
            public void clearRecycleBin() {
            }

            @Override
            public void reorderNotes() {
                NotePageLogger.logNoteBatchEditPage();
                openBatchEditPage();
            }

            @Override
            public void createRichText() {
                openTemplateEditor("");
            }

            @Override
            public void createFolderSubject() {
            }
        });
        PopupWindow popupWindow;
        // haveFolderShow is true whenever the view model holds at least one notebook.
        final boolean haveFolderShow = viewModel.isAllNoteBooksEmpty() ? false : true;
        // With no current notebook, the general note menu is built; otherwise, the context menu
        // for that notebook is built.
        if (viewModel.getCurrentNoteBook() == null) {
            popupWindow = menuPopup.createNoteMenu(getActivity(), haveFolderShow);
        } else {
            // True exactly when the current notebook's pcid is null or empty. Example: a pcid of
            // "" gives true, and any non-empty pcid gives false.
            boolean isAllNote = TextUtils.isEmpty(viewModel.getCurrentNoteBook().getPcid()) && !TextUtils.equals(viewModel.getCurrentNoteBook().getPcid(), "-1") ? true : false;
            if (viewModel.getCurrentNoteBook().getOpenedState() == 2) {
                popupWindow = menuPopup.createContextMenu(getActivity(), true, true, isAllNote, viewModel.getCurrentNoteBook(), haveFolderShow);
            } else {
                popupWindow = menuPopup.createContextMenu(getActivity(), true, true,
                        isAllNote, viewModel.getCurrentNoteBook(), haveFolderShow);
            }
        }
        // The menu drops from the anchor's bottom end, shifted 7 dp and 1 dp, and is registered
        // with PopupManager.
        popupWindow.showAsDropDown(anchor, (int) DimensionUtils.dpToPx(getContext(), 7.0F), (int) DimensionUtils.dpToPx(getContext(), 1.0F), Gravity.END | Gravity.BOTTOM);
        PopupManager.getInstance().addPopup(popupWindow);
    }

    /**
     * 创建新的笔记
     */
    public void createNewNote() {
        // Taps within 1000 ms of the previous throttled click are ignored, and nothing opens when
        // UserNameChecker.ensureUserName returns false.
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        if (!UserNameChecker.ensureUserName(getContext(), false)) {
            return;
        }
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("noteBook", viewModel.getCurrentNoteBook());
        intent.putExtra("useNewEditor", true);
        intent.putExtra("isSaveDraft", true);
        // Notebook type 6 adds FROM_COURSE_NOTEBOOK under KEY_FROM. The new-note flag is added
        // only when NoteConfigUtil enables it.
        if (viewModel.getNoteBookType() == 6) {
            intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_COURSE_NOTEBOOK);
        }
        if (NoteConfigUtil.isNewNoteEnabled(getContext())) {
            intent.putExtra("isCooperateNoteNew", true);
        }
        intent.putExtra("classId", viewModel.getClassId());
        intent.putExtra("courseId", viewModel.getCourseId());
        // onActivityResult has no branch for 62226, so this result goes to
        // onActivityResultFallback.
        startActivityForResult(intent, 62226);

    }

    /**
     * 创建新的笔记夹
     */
    public void editNoteBook() {
        // The current notebook is passed as the parent. A RESULT_OK with data under
        // REQUEST_NOTEBOOK_EDIT finishes this page and hands that data to its caller.
        NoteBookEditActivity.startWithParent(this, null, viewModel.getCurrentNoteBook(), REQUEST_NOTEBOOK_EDIT);
    }


    /**
     * 打开新建笔记页面
     *
     * @param type 模板类型
     */
    public final void openTemplateEditor(String type) {
        Bundle bundle = new Bundle();
        // Started without a request code, so nothing comes back to onActivityResult from the
        // editor.
        bundle.putBoolean("isSaveDraft", true);
        bundle.putBoolean("isShowSaveDraftPmt", true);
        bundle.putString("templateType", type);
        FragmentLauncher.startFragment(getContext(), CreateNoteEditorFragment.class, bundle);
    }

    /**
     * 打开共享范围设置
     */
    public final void gotoShareRange() {
        // Without a current notebook, this only logs. Otherwise it observes the notebook the view
        // model returns for the current notebook's pcid, then opens NoteBookEditActivity with the
        // current notebook and that one. The observer is tied to the fragment lifecycle and opens
        // the page on every emission.
        if (viewModel.getCurrentNoteBook() == null) {
            LogFacade.createWriter().defaultLogger()
                    .i("ShareRange", "-----gotoShareRange----noteHeJiListViewModel.getNoteBook() == null---");
            return;
        } else {
            viewModel.observeNoteBook(viewModel.getCurrentNoteBook().getPcid()).observe(this, new Observer<NoteBook>() {
                @Override
                public void onChanged(@Nullable NoteBook noteBook) {
                    LogFacade.createWriter().defaultLogger().i("ShareRange", "-----onChanged----notebookCid---");
                    NoteBookEditActivity.startWithNoteBook(NoteHeJiListFragment.this, null,
                            viewModel.getCurrentNoteBook(), noteBook, REQUEST_NOTEBOOK_EDIT);
                }
            });
        }
    }

    @Override
    public boolean hasPrevious() {
        // In choice mode, the original arguments go back with result code 12. Activity.setResult
        // keeps only the last call, so when the back stack is empty, returnDataHolderResult
        // replaces that result with code 0 and the holder id. Returns true only while back stack
        // entries exist.
        if (viewModel.isChoiceModel()) {
            Bundle bundle = getArguments();
            Intent intent = new Intent();
            intent.putExtras(bundle);
            getActivity().setResult(12, intent);
        }

        FragmentManager manager = getFragmentManager();
        int backCount = manager == null ? 0 : manager.getBackStackEntryCount();

        if (backCount > 0) {
            return true;
        }
        returnDataHolderResult();
        return false;
    }

    /**
     * Code 0 equals Activity.RESULT_CANCELED. The caller gets a fresh holder id for the current
     * selection.
     */
    public void returnDataHolderResult() {
        Intent intent = new Intent();
        intent.putExtra(DATA_HOLDER_KEY, getDataHolder().getHolderId());
        getActivity().setResult(0, intent);
    }


    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // The swiped row is closed before reloading, so it does not stay open over the refreshed
        // list.
        if (requestCode == REQUEST_MOVE_FOLDER && resultCode == Activity.RESULT_OK) {
            // 移动笔记之后重新刷新笔记本列表
            listView.closeItem();
            loadNoteBooks();
            return;
        }
        // Search results end this page as well. RESULT_OK passes the search page's data straight
        // up. Result code 3 ends the page only when this is a search or nested page. Other results
        // with data restore the selection from the returned holder id.
        if (requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                return;
            }
            // Trace: code 3 on a page with no listener and no current notebook skips the finish.
            // Because the data branch is an else-if, it also skips that branch and reaches
            // onActivityResultFallback.
            if (resultCode == 3) {
                if (hasListener || viewModel.getCurrentNoteBook() != null) {
                    getActivity().setResult(resultCode);
                    getActivity().finish();
                    return;
                }
            } else if (data != null) {
                // The list is cleared first, so the holder's selection replaces the picks this
                // page held rather than adding to them.
                viewModel.selectedList.clear();
                viewModel.loadSelectedFromHolder(data.getStringExtra(DATA_HOLDER_KEY));
                notifyDataSetChanged();
                updateConfirmButton();
                return;
            }
        } else if (requestCode == REQUEST_BATCH_EDIT) {
            // Any other batch-edit result reaches the fallback.
            if (resultCode == Activity.RESULT_OK) {
                loadNoteBooks();
                return;
            }
        } else {
            // Reloads whatever the result code is.
            if (requestCode == REQUEST_REFRESH) {
                loadNoteBooks();
                return;
            }
            if (requestCode == REQUEST_NOTEBOOK_EDIT) {
                // Any other edit result is consumed without action.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
                return;
            }
            // Reloads only on RESULT_OK; every other request not matched above goes to the
            // fallback.
            if (requestCode != REQUEST_OTHER && requestCode == REQUEST_NOTE_LIST_REFRESH && resultCode == Activity.RESULT_OK) {
                loadNoteBooks();
                return;
            }
        }
        onActivityResultFallback();
    }

    /**
     * Receives each result not consumed above; its body is empty.
     */
    public final void onActivityResultFallback() {
    }

    @Override
    public void onClick(View view) {
        // Tapping the toolbar scrolls the list to the top. The create header opens
        // CreateNoteHeJiActivity with parentNoteBook, and its result is handled as
        // REQUEST_NOTEBOOK_EDIT, so a RESULT_OK with data finishes this page with that data.
        if (view == searchBar) {
            openSearchPage();
        } else if (view == toolbar) {
            scrollListToTop();
        } else if (view == headerView) {
            Intent intent = new Intent(getContext(), CreateNoteHeJiActivity.class);
            intent.putExtra("pNoteBook", parentNoteBook);
            startActivityForResult(intent, REQUEST_NOTEBOOK_EDIT);
        }
    }

    public final void openSearchPage() {
        // The fragment's own arguments bundle is extended in place, so selCount and the holder id
        // stay in getArguments afterwards. hasPrevious later returns that same bundle in choice
        // mode.
        Intent searchIntent = new Intent(getActivity(), NoteHejiSearchActivity.class);
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("selCount", viewModel.getSelectedList().size());
        bundle.putString(DATA_HOLDER_KEY, getDataHolder().getHolderId());
        searchIntent.putExtras(bundle);
        startActivityForResult(searchIntent, REQUEST_SEARCH);
    }

    public final void setupListListeners() {
        // A long press does nothing in choice mode or on headers, and notebooks with cid "-2",
        // "-3" or "-4" are consumed with no action. Without hasListener, the swiped row closes and
        // the batch edit page opens; with it, the pressed row becomes the slide position and is
        // opened. The listener always returns true, so a long press never also fires an item
        // click.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!viewModel.isChoiceModel() && position >= listView.getHeaderViewsCount()) {
                    if (viewModel.getCurrentNoteBook() == null && hasListener) {
                    }
                    Object item = adapterView.getItemAtPosition(position);
                    if (item instanceof NoteBook) {
                        final NoteBook noteBook = (NoteBook) item;
                        if (TextUtils.equals(noteBook.getCid(), "-2") || TextUtils.equals(noteBook.getCid(), "-3") || TextUtils.equals(noteBook.getCid(), "-4")) {
                            return true;
                        }
                    }
                    if (!hasListener) {
                        listView.closeItem();
                        onBatchEditSelected();
                        return true;
                    }
                    listView.setSlidePosition(position);
                    onBatchEditCancel();
                }
                return true;
            }
        });
        // Pull to refresh calls loadNoteBooks, which returns early while a load is already
        // running.
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadNoteBooks();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Taps within a second of the last throttled click and taps on headers are ignored. In
            // search mode clearSelection runs before the tapped notebook goes to onNoteBookSelect.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils2.isClickThrottledFor(1000L)) {
                    return;
                }
                final int headerCount = listView.getHeaderViewsCount();
                if (position < headerCount) {
                    return;
                }
                if (hasListener) {
                    clearSelection();
                }
                Object item = parent.getItemAtPosition(position);
                if (item instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) item;
                    onNoteBookSelect(noteBook);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
                if (listener != null && scrollState != SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }
        });
    }

    public final void initView(View view) {
        // searchBar and headerView must already exist from onCreateView, and the container is
        // looked up inside searchBar. This is called from onViewCreated, so every view field is
        // bound before onActivityCreated runs setupViews.
        toolbar = view.findViewById(com.elnoren.mobile.R.id.toolbar);
        titleTextView = toolbar.getTitleView();
        leftActionView = toolbar.getLeftAction();
        rightActionView = toolbar.getRightAction();
        rightAction2View = toolbar.getRightAction2();
        listView = view.findViewById(com.elnoren.mobile.R.id.lvTopic);
        noticeImageView = view.findViewById(com.elnoren.mobile.R.id.ivImage);
        noticeTextView = view.findViewById(com.elnoren.mobile.R.id.tv_Notice);
        loadingView = view.findViewById(com.elnoren.mobile.R.id.viewLoading);
        noListTipView = view.findViewById(com.elnoren.mobile.R.id.vg_no_list_tip);
        noDataArrowView = view.findViewById(com.elnoren.mobile.R.id.tv_no_data_arrow);
        noDataTipView = view.findViewById(com.elnoren.mobile.R.id.tvNoDataTip);
        containerView = searchBar.findViewById(com.elnoren.mobile.R.id.container);
        toolbar.setOnActionClickListener(toolbarActionListener);
        searchBar.setOnClickListener(this);
        headerView.setOnClickListener(this);
        toolbar.setOnClickListener(this);
        setupListListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two headers are inflated without a parent so setupListView can add them to the list
        // later. The search bar is taken from its header here so initView can register its click.
        View rootView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_note_heji_list, container, false);
        searchBarHeader = inflater.inflate(R.layout.search_bar_normal, null);
        headerView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_note_heji_list_header, null);
        searchBar = searchBarHeader.findViewById(com.elnoren.mobile.R.id.searchBar);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化界面
        initView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public final void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Created with the fragment, it compares the clicked view against the toolbar's actions at
     * click time, so it only matches once initView has bound toolbar. The left action acts like
     * Back, and the right action finishes with the selection.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == NoteHeJiListFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (actionView == NoteHeJiListFragment.this.toolbar.getRightAction()) {
                finishWithSelectedNoteBook();
            }
        }
    };

    @Override
    public void onNoteBookSelect(NoteBook noteBook) {
        handleNoteBookSelect(noteBook);
    }

    /**
     * An error toast appears only when the result is 0 with a non-empty message. Any other
     * emission, including null, refreshes the rows and the confirm button. The observer uses the
     * fragment lifecycle, not the view lifecycle.
     */
    public final void handleNoteBookSelect(NoteBook selNoteBook) {
        if (viewModel == null) {
            return;
        }
        viewModel.selectNoteBook(selNoteBook).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                if (data != null && data.getResult() == 0 && !TextUtils.isEmpty(data.getErrorMsg())) {
                    CxToast.makeText(getContext(), data.getErrorMsg()).show();
                } else {
                    notifyDataSetChanged();
                    updateConfirmButton();
                }
            }
        });
    }

    @Override
    public void onNoteBookSelected(NoteBook noteBook) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        } else {
            args = new Bundle(args);
        }
        args.putParcelable("noteBook", noteBook);
        args.putString(DATA_HOLDER_KEY, getDataHolder().getHolderId());
        FragmentLauncher.startFragmentForResultFromFragment(this, NoteHeJiListFragment.class, args, REQUEST_SEARCH);
    }

    public boolean isBatchEditMode() {
        if (viewModel == null) {
            return false;
        }
        return viewModel.isBatchEdit();
    }

    /**
     * Does nothing when the mode already matches. Leaving batch edit clears the selected list
     * before the flag changes, so the adapter does not redraw old picks in normal mode.
     */
    public void setBatchEditMode(boolean batchEdit) {
        if (viewModel == null) {
            return;
        }
        if (batchEdit == viewModel.isBatchEdit()) {
            return;
        }
        if (!batchEdit) {
            viewModel.getSelectedList().clear();
        }
        viewModel.setBatchEdit(batchEdit);
        if (adapter != null) {
            adapter.setBatchEdit(batchEdit);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 进入批量编辑
     */
    public final void onBatchEditSelected() {
        // Opens the separate batch edit page rather than calling setBatchEditMode.
        openBatchEditPage();
    }

    @Override
    public void onBatchEditCancel() {
        listView.openCurrentItem();
    }

    @Override
    public void onNoteBookDelete(NoteBook noteBook) {
    }

    @Override
    public void onNoteBookDetail(NoteBook noteBook) {

    }

    @Override
    public void onNoteBookRemove(NoteBook noteBook) {
    }

    @Override
    public void onNoteBookEdit(NoteBook noteBook) {
        listView.closeItem();
        Intent intent = new Intent(getActivity(), MoveFolderActivity.class);
        intent.putExtra("selNoteBook", noteBook);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    @Override
    public void onNoteBookTop(NoteBook noteBook) {
        NoteBookEditActivity.startWithNoteBook(this, null, noteBook, viewModel.getCurrentNoteBook(), REQUEST_NOTEBOOK_EDIT);
        listView.closeItem();
    }

    @Override
    public void onNoteBookLock(NoteBook noteBook) {
        listView.closeItem();
        // A false result reloads the list through handleNoteBookCreateResult with animateIfSuccess
        // set, and true stops note sync. The rows are refreshed in both cases.
        viewModel.toggleTop(noteBook).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (!aBoolean) {
                    handleNoteBookCreateResult(noteBook.getCid(), true);
                } else {
                    viewModel.stopNoteSync();
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onNoteBookShare(NoteBook noteBook) {

    }

    @Override
    public void clearResults() {
        finishWithSelectedNoteBook();
    }

    /**
     * 完成选择
     */
    public final void finishWithSelectedNoteBook() {
        final List<NoteBook> selectedNoteBooks = viewModel.getSelectedNoteBooks();
        NoteBook noteBook = null;
        if (selectedNoteBooks != null && !selectedNoteBooks.isEmpty()) {
            noteBook = selectedNoteBooks.get(0);
        }
        Intent intent = new Intent();
        intent.putExtra("hejiNoteBook", noteBook);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onNoteDelete(Note note) {
        // The result of ObjectSerializer.deepCopy has its editor data set to null before it is put
        // as "selNote". A RESULT_OK comes back through REQUEST_MOVE_FOLDER and reloads the list.
        listView.closeItem();
        Intent intent = new Intent(getActivity(), MoveFolderActivity.class);
        Note parcelableNote = ObjectSerializer.deepCopy(note);
        parcelableNote.setEditorData(null);
        intent.putExtra("selNote", parcelableNote);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    @Override
    public void onNoteMove(final Note note) {

    }

    @Override
    public void onNoteCopy(final Note note) {
    }

    @Override
    public void onNoteOpen(Note note) {
    }

    @Override
    public void onNoteShare(Note note) {
    }

    /**
     * Builds a note attachment for the current account, serialises it with Gson and passes the
     * JSON to ScheduleHelper.createSchedule with 1. A null note does nothing.
     */
    public final void shareNoteToSchedule(Note note) {
        if (note == null) {
            return;
        }
        Attachment attachment = ForwardAttachmentFactory.createNoteAttachment(getActivity(), note, AccountManager.getInstance().getAccount());
        String attachJsonStr = new Gson().toJson(attachment);
        ScheduleHelper.createSchedule(getActivity(), 1, attachJsonStr);

    }

    @Override
    public void onAttachmentOperate(Note note, View view) {

    }

    /**
     * The menu opens each time the view model emits a notebook for the note's notebook cid, and
     * that notebook is passed to showNoteMenu.
     */
    public final void loadNoteBookAndShowMenu(Note note, NewNoteItem item) {
        if (viewModel == null) {
            return;
        }
        viewModel.observeNoteBook(note.getNotebookCid()).observe(this, new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook noteBook) {
                showNoteMenu(note, item, noteBook);
            }
        });
    }

    /**
     * 在笔记条目上方弹出操作菜单
     */
    public final void showNoteMenu(final Note note, final NewNoteItem item, NoteBook noteBook) {
        if (note == null) {
            return;
        }
        // The item's cover stays visible while the menu shows; the dismiss listener hides it
        // again.
        item.cover.setVisibility(View.VISIBLE);
        View menuView = LayoutInflater.from(getActivity()).inflate(com.elnoren.mobile.R.layout.pw_toolbar_3_3, null);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both sides, and focusable true lets the
        // popup take touches and key events.
        final PopupWindow popupWindow = new PopupWindow(menuView, -2, -2, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                item.cover.setVisibility(View.GONE);
            }
        });
        Button copyButton = (Button) menuView.findViewById(com.elnoren.mobile.R.id.btn0_0);
        copyButton.setVisibility(View.VISIBLE);
        View copyLine = menuView.findViewById(com.elnoren.mobile.R.id.line0_0);
        copyLine.setVisibility(View.VISIBLE);
        copyButton.setText(getActivity().getString(com.elnoren.mobile.R.string.forward_copy));
        // Each button dismisses the popup before running its action. Copy builds an attachment for
        // the current account and hands it to AttachmentShareHelper.copyAttachment.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Attachment attachment = ForwardAttachmentFactory.createNoteAttachment(getActivity(), note, AccountManager.getInstance().getAccount());
                AttachmentShareHelper.copyAttachment(getActivity(), attachment);
            }
        });
        Button topButton = (Button) menuView.findViewById(com.elnoren.mobile.R.id.btn0);
        Context context;
        int topTextRes;
        // A top value of 1 selects the unpin label; any other value selects the pin label.
        if (note.getTop() == 1) {
            context = getActivity();
            topTextRes = com.elnoren.mobile.R.string.grouplist_Unpin;
        } else {
            context = getActivity();
            topTextRes = com.elnoren.mobile.R.string.grouplist_Top;
        }
        topButton.setText(context.getString(topTextRes));
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                onNoteOpen(note);
            }
        });
        View line0 = menuView.findViewById(com.elnoren.mobile.R.id.line0);
        View line1 = menuView.findViewById(com.elnoren.mobile.R.id.line1);
        View line2 = menuView.findViewById(com.elnoren.mobile.R.id.line2);
        Button moveButton = (Button) menuView.findViewById(com.elnoren.mobile.R.id.btn1);
        moveButton.setText(getString(com.elnoren.mobile.R.string.common_move));
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                onNoteDelete(note);
            }
        });
        Button deleteButton = (Button) menuView.findViewById(com.elnoren.mobile.R.id.btn2);
        deleteButton.setText(getString(R.string.common_delete));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                onNoteShare(note);
            }
        });
        Button scheduleButton = (Button) menuView.findViewById(com.elnoren.mobile.R.id.btn3);
        scheduleButton.setText(getString(com.elnoren.mobile.R.string.pcenter_notice_daiban));
        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                shareNoteToSchedule(note);
            }
        });
        View line3 = menuView.findViewById(com.elnoren.mobile.R.id.line3);
        Button batchEditButton = (Button) menuView.findViewById(com.elnoren.mobile.R.id.btn4);
        batchEditButton.setText(getString(com.elnoren.mobile.R.string.common_batch_edit));
        batchEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                openBatchEditPage();
            }
        });
        // In the default layout, pin, move, delete, copy and batch edit are visible, while the
        // schedule button and line2 always stay hidden.
        topButton.setVisibility(View.VISIBLE);
        moveButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        line0.setVisibility(View.VISIBLE);
        line1.setVisibility(View.VISIBLE);
        scheduleButton.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line3.setVisibility(View.VISIBLE);
        batchEditButton.setVisibility(View.VISIBLE);
        // Edit status 5 hides everything except the delete button.
        if (note.getEditStatus() == 5) {
            topButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.GONE);
            line0.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            scheduleButton.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
            copyLine.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            batchEditButton.setVisibility(View.GONE);
        }
        // Both specs are built from size 0 in UNSPECIFIED mode, so the menu measures at its
        // natural size before it is placed.
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredWidth = menuView.getMeasuredWidth();
        final int measuredHeight = menuView.getMeasuredHeight();
        // An ACTION_DOWN outside the measured menu bounds, or an ACTION_OUTSIDE event, dismisses
        // the popup and consumes the touch. Touches inside return false, so the buttons still
        // receive them.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= measuredWidth || y < 0 || y >= measuredHeight)) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // rect stays zero when the item is not visible, which places the menu at the 30 dp floor.
        Rect rect = new Rect();
        if (item.getVisibility() == View.VISIBLE) {
            item.getGlobalVisibleRect(rect);
        }
        // The menu sits just above the item and is clamped to at least 30 dp from the top.
        // Example: an item top of 400 px and a menu height of 150 px give 250; an item top of 100
        // px gives -50, so the 30 dp floor is used.
        int offsetY = -measuredHeight + rect.top;
        int minOffsetY = (int) DimensionUtils.dpToPx(getContext(), 30.0F);
        popupWindow.showAtLocation(item, Gravity.TOP, 0, offsetY < minOffsetY ? minOffsetY : offsetY);
        PopupManager.getInstance().addPopup(popupWindow);
    }

    public final void openBatchEditPage() {
        // The current notebook goes as "pNoteBook", and a RESULT_OK from the batch edit page
        // reloads the list.
        Bundle bundle = new Bundle();
        bundle.putParcelable("pNoteBook", viewModel.getCurrentNoteBook());
        FragmentLauncher.startFragmentForResultFromFragment(this,
                NoteBatchEditFragment.class,
                bundle,
                REQUEST_BATCH_EDIT);
    }

    /**
     * 处理笔记本结果，成功时刷新笔记本列表数据
     *
     * @param notebookCid notebookCid
     */
    public final void handleNoteBookCreateResult(String notebookCid, final boolean animateIfSuccess) {
        // Reloads only when the result is 1 and animateIfSuccess is true; other results and null
        // are ignored.
        viewModel.loadNoteBookResult(notebookCid).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                if (data != null && data.getResult() == 1 && animateIfSuccess) {
                    // 成功
                    loadNoteBooks();
                }
            }
        });
    }

    /**
     * 滑动到list顶部
     */
    public final void scrollListToTop() {
        // Nothing happens when the first row is already at the top. With many rows, the list first
        // jumps to position 10 and smooth-scrolls 20 ms later, so the animation covers about ten
        // rows. Example: with rows 30 to 40 visible, it jumps to 10 and then scrolls to 0.
        if (listView != null) {
            int firstPos = listView.getFirstVisiblePosition();
            int lastPos = listView.getLastVisiblePosition();
            if (firstPos == 0) {
                return;
            }
            if (lastPos > 10) {
                listView.setSelection(10);
            }
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            }, 20L);
        }
    }

    @Override
    public void updateSubmitButton(Button btnSubmit, int selCount) {
        if (listener != null) {
            listener.onItemSelected(selCount);
            return;
        }

        if (btnSubmit != null) {
            if (selCount == 0) {
                btnSubmit.setTextColor(Color.parseColor("#999999"));
                btnSubmit.setText(getString(com.elnoren.mobile.R.string.comment_done));
                btnSubmit.setClickable(false);
            } else {
                btnSubmit.setTextColor(Color.parseColor("#0099ff"));
                btnSubmit.setText(getString(com.elnoren.mobile.R.string.comment_done));
                btnSubmit.setClickable(true);
            }
        }
    }

    /**
     * Example: with hejiNoteBook preset and nothing picked, done stays enabled, and confirming
     * then returns a null notebook. Two picks also enable it. A negative count leaves the button
     * as it is, and zero without a preset goes to updateSubmitActionView.
     */
    public void updateConfirmButton() {
        int selectedCount = viewModel.getSelectedCount();
        if (listener != null) {
            listener.onItemSelected(selectedCount);
        } else {
            if (hejiNoteBook != null && selectedCount == 0) {
                rightActionView.setTextColor(Color.parseColor("#0099ff"));
                rightActionView.setText(getString(com.elnoren.mobile.R.string.comment_done));
                rightActionView.setClickable(true);
                return;
            }
            if (selectedCount > 0) {
                rightActionView.setTextColor(Color.parseColor("#0099ff"));
                rightActionView.setText(getString(com.elnoren.mobile.R.string.comment_done));
                rightActionView.setClickable(true);
                return;
            }
            if (selectedCount < 0) {
                return;
            }
            updateSubmitActionView(rightActionView, selectedCount);
        }
    }

    @Override
    public void setListener2(SearchResultListener listener) {
        super.setListener2(listener);
        if (viewModel != null) {
            viewModel.setSearchModel(hasListener);
        }
    }

    @Override
    public void onPraise(NoteInfo noteInfo) {
        togglePraise(noteInfo);
    }

    @Override
    public void onNoteInfoChanged(NoteInfo noteInfo) {
        togglePraise(noteInfo);
    }

    @Override
    public void onShare(NoteInfo noteInfo) {

    }

    @Override
    public void onReply(NoteInfo noteInfo) {

    }

    @Override
    public void onItemSelected(NoteInfo noteInfo) {

    }

    /**
     * The isPraiseing flag blocks a second toggle while a request is running. The count and state
     * change before the request, so the UI updates at once. onComplete clears the flag; onError
     * restores the previous count and state and clears the flag as well.
     */
    public final void togglePraise(final NoteInfo noteInfo) {
        if (noteInfo.isPraiseing()) {
            return;
        }
        // The URL is chosen from the state before the flip: not praised means add, and praised
        // means cancel.
        String url = noteInfo.getIsPraise() == 0 ? ApiUrls.addNotePraiseUrl(getActivity(), noteInfo.getCid()) :
                ApiUrls.cancelNotePraiseUrl(getActivity(), noteInfo.getCid());
        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            // Example: a note that is not praised, with 5 praises, becomes praised with 6 at once;
            // a failed request makes onError flip it back to not praised with 5.
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
        } else {
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
        TopicPraiseLoader topicPraiseLoader = new TopicPraiseLoader(getActivity());
        noteInfo.setPraiseing(true);
        // NoteStateNotifier is told that the request has started, with TOPICBODY as the source.
        NoteStateNotifier.getInstance().notifyPraising(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
        topicPraiseLoader.fetchPraiseData(this, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> pPraiseResultTData) {
                // A result other than 1 is handled as a failure through onError(null), so it rolls
                // back the same way as a thrown error.
                if (pPraiseResultTData.getResult() != 1) {
                    onError(null);
                    return;
                }
                noteInfo.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
            }

            @Override
            public void onError(Throwable throwable) {
                // The rollback flips from the current state, which is the optimistic state set
                // before the request.
                if (noteInfo.getIsPraise() == 1) {
                    noteInfo.setIsPraise(0);
                    noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
                } else {
                    noteInfo.setIsPraise(1);
                    noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
                }
                noteInfo.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setSearchDataListener(SearchDataListener listener) {
        // Holds one listener at a time: a later call replaces it, and null stops the reports
        // because loadNoteBooks checks for null.
        this.searchDataListener = listener;
    }

    /**
     * 搜索页的时候的数据，搜索框的隐藏显示用的到
     */
    public interface SearchDataListener {
        /**
         * Receives !isAllNoteBooksEmpty(), so true means at least one notebook is loaded.
         */
        void setSearchVisible(boolean isSearch);
    }

    /**
     * 把已选数据放入 DataHolder 以便在页面间传递
     *
     * @return dataHolder
     */
    public final DataHolder getDataHolder() {
        return DataHolder.create(this, SelectNoteData.class)
                .setValue(viewModel.getSelectData())
                .setAutoClear(true);
    }
}
