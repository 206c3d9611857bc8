/*
 * Runs a batch-edit screen for notes and notebooks. It reads the starting list, selections and
 * source from its arguments and a shared object cache, shows them in a drag-sortable list where
 * rows can be selected, and drives move, delete, restore, forward, subject and reorder actions
 * through NoteBatchEditViewModel. Setup runs in a fixed order in onActivityCreated, after
 * onViewCreated has bound the views. List updates arrive through a LiveData observer that
 * refreshes the edit bar, the select-all box and the adapter. Opening from the recycle bin changes
 * which bottom bar, delete path and move behaviour apply, and search mode hides the toolbar and
 * the drag buttons.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.viewmodel.NoteBatchEditViewModel;
import com.elnoren.mobile.resource.ui.CreateSubjectLauncher;
import com.elnoren.mobile.search.widget.SearchBar;
import com.gartetor.to.TData;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

import app.cloudlog.NotePageLogger;
import chat.listener2.SearchResultListener;

/**
 * 笔记批量操作
 */
@NBSInstrumented
public class NoteBatchEditFragment extends BaseSearchFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        DragSortListView.DropListener, BackPressHandler {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult: 662
     * for the move-folder screen, 663 for the search screen.
     */
    public static final int REQUEST_MOVE_FOLDER = 662;
    public static final int REQUEST_SEARCH = 663;

    /**
     * These keys name both the TempObjectCache entries that openSearch fills and loadArguments
     * consumes, and the extras sent to MoveFolderActivity.
     */
    private static final String LIVE_KEY_SEL_NOTE_LIST = "selNoteList";
    private static final String LIVE_KEY_SEL_NOTEBOOK_LIST = "selNoteBookList";
    /**
     * Colours for the disabled and active edit-bar states, and for the confirm button once drop
     * has reordered items.
     */
    private static final String COLOR_TEXT_DISABLED = "#999999";
    private static final String COLOR_DIVIDER_DISABLED = "#cccccc";
    private static final String COLOR_DIVIDER_ACTIVE = "#65a5e5";
    private static final String COLOR_DRAG_TEXT = "#0099ff";
    /**
     * Full-alpha ARGB ints passed straight to setTextColor by updateSelectAllState, unlike the hex
     * strings above, which go through Color.parseColor.
     */
    private static final int COLOR_SELECT_ALL_ACTIVE = 0xff0099ff;
    private static final int COLOR_SELECT_ALL_DISABLED = 0xff999999;

    /**
     * bindViews fills these from onViewCreated, except searchBar, which onCreateView inflates on
     * its own; all are null before that.
     */
    public View toolbarView;
    public DragSortListView listView;
    public View loadingView;
    public TextView titleView;
    public Button leftButton;
    public CheckBox selectAllBox;
    public Button rightButton;
    public TextView deleteText;
    public TextView moveText;
    public View waitView;
    public View dividerView;
    public View editContainer;
    public View recycleEditContainer;
    public View deleteLayout;
    public View moveLayout;
    public View shareLayout;
    public View subjectLayout;
    public SearchBar searchBar;
    /**
     * Created in onCreate; onSearch and setListener2 check it for null, so calls made before
     * onCreate leave it untouched.
     */
    public NoteBatchEditViewModel viewModel;
    /**
     * Built in setupAdapter, so any method that touches it must run after onActivityCreated has
     * started setup.
     */
    public NoteListAdapter adapter;
    public NBSTraceUnit traceUnit;

    /**
     * Seeds the view model before any view setup. Selections parked in TempObjectCache are
     * appended unless null or empty, and both keys are then removed whatever the reads returned,
     * so a later reader does not see them. From the bundle it takes the parent notebook, the
     * opened state (default -1) and the source, and it replaces objList only when pNoteList is
     * present. Search mode is set last from the inherited hasListener, because setListener2 does
     * nothing while viewModel is null.
     */
    public final void loadArguments() {
        Bundle bundle = getArguments();
        ArrayList<NoteBook> notebookList =
                (ArrayList<NoteBook>) TempObjectCache.getInstance().getObject(LIVE_KEY_SEL_NOTEBOOK_LIST);
        if (notebookList != null && !notebookList.isEmpty()) {
            viewModel.getSelectedNoteBooks().addAll(notebookList);
        }

        ArrayList<Note> noteList =
                (ArrayList<Note>) TempObjectCache.getInstance().getObject(LIVE_KEY_SEL_NOTE_LIST);
        if (noteList != null && !noteList.isEmpty()) {
            viewModel.getSelectedNotes().addAll(noteList);
        }

        TempObjectCache.getInstance().removeObject(LIVE_KEY_SEL_NOTEBOOK_LIST);
        TempObjectCache.getInstance().removeObject(LIVE_KEY_SEL_NOTE_LIST);

        if (bundle != null) {
            NoteBook book = bundle.getParcelable("pNoteBook");
            int openedState = bundle.getInt("openedState", -1);
            int from = bundle.getInt(CommonConstants.EXTRA_FROM);
            ArrayList<? extends Parcelable> noteAndBookList = bundle.getParcelableArrayList("pNoteList");
            if (noteAndBookList != null) {
                viewModel.getObjList().clear();
                viewModel.getObjList().addAll(noteAndBookList);
            }
            viewModel.setNoteBook(book);
            viewModel.setFrom(from);
            viewModel.setOpenedState(openedState);
        }

        viewModel.setSearchMode(hasListener);
    }

    /**
     * Requires loadArguments to have run, since the title, source and search mode come from the
     * view model. The select-all box starts checked with the select-all label, which here means
     * not everything is selected. The confirm button stays hidden and unclickable until drop
     * reveals it.
     */
    public final void setupViews() {
        setSelectAllChecked(true);
        selectAllBox.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.topiclist_code_Sure));
        rightButton.setTextColor(Color.parseColor(COLOR_TEXT_DISABLED));
        rightButton.setVisibility(View.GONE);
        rightButton.setClickable(false);
        titleView.setText(viewModel.getTitle());

        if (viewModel.isSearchMode()) {
            toolbarView.setVisibility(View.GONE);
        } else {
            toolbarView.setVisibility(View.VISIBLE);
        }

        // Outside the recycle bin, the search bar becomes a list header before setupAdapter calls
        // setAdapter, which older ListView versions require, and drag-and-drop is wired to drop.
        // In the recycle bin, the move text takes the common_reback string, and onMoveClicked
        // turns that control into restore.
        if (viewModel.getFrom() != CommonConstants.FROM_RECYCLE_BIN) {
            if (!viewModel.isSearchMode()) {
                listView.addHeaderView(searchBar);
            }
            listView.setDragEnabled(true);
            listView.setDropListener(this);
        } else {
            moveText.setText(R.string.common_reback);
        }

        // Starts hidden; updateEditBarState shows it again only when something is selected outside
        // the recycle bin.
        editContainer.setVisibility(View.GONE);
        if (null != viewModel.getNoteBook()) {
            NotePageLogger.logNoteFolderBatchEditPage();
        } else {
            NotePageLogger.logNoteBatchEditPage();
        }
        updateEditBarState();
    }

    /**
     * moveText and deleteText are looked up inside recycleEditContainer, so that container has to
     * be resolved first; updateEditBarState uses these same two views in both modes.
     */
    public final void bindViews(View view) {
        toolbarView = view.findViewById(R.id.viewToolbar);
        loadingView = view.findViewById(R.id.viewLoading);
        listView = view.findViewById(R.id.listView);
        titleView = view.findViewById(R.id.tvTitle);
        leftButton = view.findViewById(R.id.btnLeft);
        selectAllBox = view.findViewById(R.id.btnAllSel);
        rightButton = view.findViewById(R.id.btnRight);
        waitView = view.findViewById(R.id.vsWait);
        editContainer = view.findViewById(R.id.edit_container);
        recycleEditContainer = view.findViewById(R.id.recycle_edit_container);
        moveText = recycleEditContainer.findViewById(R.id.tvMove);
        deleteText = recycleEditContainer.findViewById(R.id.tvDelete);
        deleteLayout = view.findViewById(R.id.rl_delete);
        moveLayout = view.findViewById(R.id.rl_move);
        shareLayout = view.findViewById(R.id.rl_Share);
        subjectLayout = view.findViewById(R.id.rl_subject);
        dividerView = view.findViewById(R.id.viewDivider);
    }

    /**
     * Last setup step. Outside the recycle bin it hides the recycle bar and starts the first load,
     * after observeListChanges has registered its observer. In the recycle bin it only shows the
     * bar, so no load is started here.
     */
    public final void updateRecycleBarVisibility() {
        if (viewModel.getFrom() != CommonConstants.FROM_RECYCLE_BIN) {
            recycleEditContainer.setVisibility(View.GONE);
            reloadWithWait();
        } else {
            recycleEditContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The wait view appears only when there is nothing to show yet, so refreshing a filled list
     * keeps its rows visible; the list observer hides it again.
     */
    public final void reloadWithWait() {
        if (viewModel.isObjListEmpty()) {
            waitView.setVisibility(View.VISIBLE);
        }
        viewModel.loadData();
    }

    /**
     * One control means move outside the recycle bin and restore inside it.
     */
    public final void onMoveClicked() {
        if (viewModel.getFrom() != CommonConstants.FROM_RECYCLE_BIN) {
            startMoveFolder();
        } else {
            observeRestoreResult();
        }
    }

    /**
     * An empty selection stops with a prompt. Otherwise MoveFolderActivity receives the notebook
     * selection and a copy of the note selection under the LIVE_KEY names, and its RESULT_OK comes
     * back through onActivityResult to commitAndExit.
     */
    public final void startMoveFolder() {
        if (viewModel.isNothingSelected()) {
            CxToast.makeText(getActivity(), "请选择要移动的笔记或文件夹").show();
            return;
        }
        Intent intent = new Intent(getActivity(), MoveFolderActivity.class);
        intent.putExtra(LIVE_KEY_SEL_NOTEBOOK_LIST, viewModel.getSelectedNoteBooks());
        intent.putExtra(LIVE_KEY_SEL_NOTE_LIST, viewModel.copySelectedNotes());
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    /**
     * Bound to the view lifecycle, so the observer goes away with the view. Each emission hides
     * the wait view. When at most one note remains and dragging is on, it hides the drag buttons
     * and the confirm button. It then refreshes the edit bar, the select-all box (disabled when
     * the list is empty) and the rows.
     */
    public final void observeListChanges() {
        viewModel.getObjListLiveData().observe(getViewLifecycleOwner(), new Observer<ArrayList<Parcelable>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Parcelable> objects) {
                waitView.setVisibility(View.GONE);
                if (viewModel.getNoteCount() <= 1 && listView.isDragEnabled()) {
                    adapter.setShowDragButton(false);
                    rightButton.setVisibility(View.GONE);
                }
                updateEditBarState();
                updateSelectAllState(objects.isEmpty());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adapter callback for notebook selection that mirrors onItemClick: toggle the item, refresh
     * the bar, then uncheck the box when everything is selected and check it otherwise, following
     * setSelectAllChecked's convention.
     */
    public final void handleNoteBookSelected(NoteBook book) {
        viewModel.toggleSelection(book);
        updateEditBarState();
        if (viewModel.isAllSelected()) {
            setSelectAllChecked(false);
        } else {
            setSelectAllChecked(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The base class handles the keyword first. With no view model yet, the keyword is not stored;
     * otherwise it is set on the view model before reloading.
     */
    @Override
    public void onSearch(String keyword) {
        super.onSearch(keyword);
        if (viewModel == null) {
            return;
        }
        viewModel.setKeyword(keyword);
        reloadWithWait();
    }

    /**
     * Shows the loading overlay and observes the LiveData from restoreNotes, with the fragment as
     * owner. A result of 1 refreshes the bar and rows and leaves once nothing remains, any other
     * result shows a failure toast, and a null value changes nothing, but the overlay is hidden in
     * every case.
     */
    public final void observeRestoreResult() {
        loadingView.setVisibility(View.VISIBLE);
        viewModel.restoreNotes().observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> pStringTData) {
                if (null != pStringTData) {
                    if (pStringTData.getResult() == 1) {
                        updateEditBarState();
                        adapter.notifyDataSetChanged();
                        if (viewModel.isObjListEmpty()) {
                            onBackPressed();
                        }
                    } else {
                        CxToast.makeText(getActivity(), "还原失败").show();
                    }
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * RESULT_OK is set only when the view model reports batch editing, which onActivityResult
     * turns on after a successful search. The activity finishes in every case, before the base
     * class is called.
     */
    @Override
    public boolean onBackPressed() {
        if (null != viewModel && viewModel.isBatchEditing()) {
            getActivity().setResult(Activity.RESULT_OK);
        }
        getActivity().finish();
        return super.onBackPressed();
    }

    /**
     * Dispatches by identity against the bound views, with the instrumentation enter and exit
     * calls around every branch. Move and delete respond to both the recycle-bar text views and
     * the regular edit-bar layouts.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == leftButton) {
            onBackPressed();
        } else if (v == rightButton) {
            observeCommitResult();
        } else if (v == moveLayout || v == moveText) {
            onMoveClicked();
        } else if (v == deleteLayout || v == deleteText) {
            onDeleteClicked();
        } else if (v == shareLayout) {
            onForwardClicked();
        } else if (v == subjectLayout) {
            openSubjectPicker();
        } else if (v == selectAllBox) {
            toggleSelectAll();
        } else if (v == searchBar) {
            openSearch();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment and is obtained before any view callback runs.
        viewModel = new ViewModelProvider(this).get(NoteBatchEditViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note.ui.NoteBatchEditFragment", container);
        // The layout is inflated without a parent. The search bar is inflated separately and is
        // not returned; it appears only if setupViews adds it as a list header, and its night mode
        // follows NightModeHelper.
        View v = inflater.inflate(R.layout.fragment_note_batch_edit, null);
        searchBar = (SearchBar) inflater.inflate(com.gartetor.R.layout.search_bar_normal, null);
        searchBar.setMode(NightModeHelper.getMode());
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.NoteBatchEditFragment");
        return v;
    }

    /**
     * Only RESULT_OK is acted on. After a folder move, the selected items are removed from the
     * view model. After a search, the screen is marked as batch editing, so back returns
     * RESULT_OK, and the list is reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MOVE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                commitAndExit();
            }
        } else if (requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                viewModel.setBatchEditing(true);
                reloadWithWait();
            }
        }
    }

    /**
     * Removes the selected items from the view model and closes the screen once the list is empty;
     * otherwise the screen stays open for more edits.
     */
    public final void commitAndExit() {
        viewModel.removeSelected();
        if (viewModel.isObjListEmpty()) {
            onBackPressed();
        }
    }

    /**
     * Reached from the confirm button that drop reveals. Whatever value purgeItems delivers, null
     * included, the overlay is hidden and the activity finishes with RESULT_OK.
     */
    public final void observeCommitResult() {
        loadingView.setVisibility(View.VISIBLE);
        viewModel.purgeItems().observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> pStringTData) {
                loadingView.setVisibility(View.GONE);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

    /**
     * Runs after the CheckBox has already flipped itself. From the initial state (checked,
     * select-all label), a tap unchecks it, setSelectAllChecked(false) switches to the cancel
     * label, and setAllSelected(true) selects everything. The next tap rechecks the box and clears
     * the selection, so unchecked means all selected.
     */
    public final void toggleSelectAll() {
        setSelectAllChecked(selectAllBox.isChecked());
        viewModel.setAllSelected(!selectAllBox.isChecked());
        updateEditBarState();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearResults() {
    }

    /**
     * The argument says whether select-all is still offered. true checks the box with the
     * select-all label; false unchecks it with the cancel label, which observeSelectAllResult
     * later reads to choose force deletion.
     */
    public final void setSelectAllChecked(boolean isAllSelect) {
        if (isAllSelect) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.bookCollections_SelectAll));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.bookCollections_canselSelectAll));
        }
    }

    /**
     * Ignores an empty selection without a prompt. Only notes count toward the limit of 20, so 21
     * notes are refused, while 20 notes plus any number of notebooks go ahead. The forward starts
     * with fixed source type and mode values and the attachments the view model collects.
     */
    public final void onForwardClicked() {
        if (viewModel.isNothingSelected()) {
            return;
        }
        if (viewModel.getSelectedNotes().size() > 20) {
            CxToast.makeText(getActivity(), "一次最多可转发20条笔记").show();
            return;
        }
        SourceData data = new SourceData();
        data.setSourceType(9);
        ForwardAttachmentFactory.startForward(getActivity(), 1, data, viewModel.collectAttachments());
    }

    public final void onDeleteClicked() {
        if (viewModel.isNothingSelected()) {
            CxToast.makeText(getActivity(), "请选择要删除的笔记或文件夹").show();
            return;
        }
        showDeleteDialog();
    }

    /**
     * The message differs in the recycle bin. Only the positive button deletes; the negative
     * button is given no listener.
     */
    public void showDeleteDialog() {
        String message;
        if (viewModel.getFrom() != CommonConstants.FROM_RECYCLE_BIN) {
            message = getString(R.string.note_batch_edit_delete_notice);
        } else {
            message = getString(R.string.notebook_without_recyclebin_delete_notice);
        }
        new CustomerDialog(getActivity()).addMessage(message)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(com.gartetor.R.string.common_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performDelete();
                    }
                })
                .show();
    }

    /**
     * The code uses from and to directly as objList indices, and equal positions do nothing. A
     * dragged note, or a notebook dropped onto a note's position, is refused with a toast and the
     * list stays unchanged, so only notebook-to-notebook moves apply. A valid move reorders the
     * view model list, refreshes the rows and reveals the confirm button.
     */
    @Override
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }
        Parcelable object = viewModel.getObjList().get(from);
        Parcelable to_object = viewModel.getObjList().get(to);
        if (object instanceof Note) {
            CxToast.makeText(getActivity(), "笔记不可手动排序哦").show();
            return;
        }
        if (to_object instanceof Note) {
            CxToast.makeText(getActivity(), "笔记本不可与笔记混排哦").show();
            return;
        }
        rightButton.setTextColor(Color.parseColor(COLOR_DRAG_TEXT));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setClickable(true);
        viewModel.moveItem(from, to);
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks search mode only when a view model exists. Before onCreate, loadArguments sets search
     * mode later from hasListener.
     */
    @Override
    public void setListener2(SearchResultListener listener) {
        super.setListener2(listener);
        if (viewModel != null) {
            viewModel.setSearchMode(true);
        }
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Order matters here. loadArguments fills what setupViews reads, setupViews adds the header
     * before setupAdapter sets the adapter, and the observer is registered before
     * updateRecycleBarVisibility starts the first load. onViewCreated has already bound every view
     * these steps use.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadArguments();
        setupViews();
        bindClickListeners();
        setupAdapter();
        observeListChanges();
        updateRecycleBarVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Deletion path outside the recycle bin. Once permanentlyDelete emits anything, null included,
     * the selection is removed locally and the screen closes if the list is empty; no failure
     * toast or loading overlay is shown.
     */
    public final void observeCommitOnSuccess() {
        viewModel.permanentlyDelete().observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> pStringTData) {
                commitAndExit();
            }
        });
    }

    /**
     * Deletion path in the recycle bin. The force flag is true exactly when the box shows the
     * cancel label, i.e. when everything is selected. A result of 1 refreshes the screen and
     * leaves when empty, other results show a failure toast, and null only hides the overlay.
     */
    public final void observeSelectAllResult() {
        loadingView.setVisibility(View.VISIBLE);
        boolean isForceDel = selectAllBox.getText().equals(getString(R.string.bookCollections_canselSelectAll));
        viewModel.deleteOnServer(isForceDel).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> pStringTData) {
                if (null != pStringTData) {
                    if (pStringTData.getResult() == 1) {
                        // 刷新笔记列表
                        updateEditBarState();
                        adapter.notifyDataSetChanged();
                        if (viewModel.isObjListEmpty()) {
                            onBackPressed();
                        }
                    } else {
                        CxToast.makeText(getActivity(), "删除失败").show();
                    }
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    public final void performDelete() {
        if (viewModel.getFrom() != CommonConstants.FROM_RECYCLE_BIN) {
            observeCommitOnSuccess();
        } else {
            observeSelectAllResult();
        }
    }

    /**
     * Forwards this screen's arguments to the search activity and parks the current selections in
     * TempObjectCache under the keys loadArguments consumes. A RESULT_OK return marks batch
     * editing and reloads this list.
     */
    public final void openSearch() {
        Bundle arguments = getArguments();
        Intent intent = new Intent(getActivity(), NoteBatchEditSearchActivity.class);
        intent.putExtras(arguments);
        TempObjectCache.getInstance().putObject(LIVE_KEY_SEL_NOTEBOOK_LIST, viewModel.getSelectedNoteBooks());
        TempObjectCache.getInstance().putObject(LIVE_KEY_SEL_NOTE_LIST, viewModel.getSelectedNotes());
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    /**
     * Drag buttons show only outside the recycle bin and outside search mode. The adapter receives
     * the view model's item list and both selection collections, and every change path here calls
     * notifyDataSetChanged after the view model updates them. Notebook selection is routed to
     * handleNoteBookSelected; the remaining callbacks keep NoopNoteItemListener's behaviour.
     */
    public final void setupAdapter() {
        adapter = new NoteListAdapter(getActivity());
        adapter.setShowCount(false);
        adapter.setSourceType(viewModel.getFrom());
        if (viewModel.getFrom() != CommonConstants.FROM_RECYCLE_BIN &&
                !viewModel.isSearchMode()) {
            adapter.setShowDragButton(true);
        } else {
            adapter.setShowDragButton(false);
        }
        adapter.setFromBatchEdit(true);
        adapter.setItems(viewModel.getObjList());
        adapter.setSelectedNotes(viewModel.getSelectedNotes());
        adapter.setSelectedNoteBooks(viewModel.getSelectedNoteBooks());
        adapter.setDeleteItemListener(new NoteListAdapter.NoopNoteItemListener() {
            @Override
            public void onNoteBookSelect(NoteBook book) {
                handleNoteBookSelected(book);
            }
        });
        adapter.setChoiceMode(true);
        listView.setAdapter(adapter);
    }

    /**
     * Routes every control to onClick and row taps to onItemClick. It needs bindViews and
     * onCreateView to have filled these fields.
     */
    public final void bindClickListeners() {
        leftButton.setVisibility(View.VISIBLE);
        selectAllBox.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        searchBar.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        moveText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        moveLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * left is true when the list is empty; the box is then made unclickable and greyed out.
     */
    public final void updateSelectAllState(boolean left) {
        if (left) {
            selectAllBox.setClickable(false);
            selectAllBox.setTextColor(COLOR_SELECT_ALL_DISABLED);
        } else {
            selectAllBox.setClickable(true);
            selectAllBox.setTextColor(COLOR_SELECT_ALL_ACTIVE);
        }
    }

    /**
     * With nothing selected, the move and delete texts become unclickable and grey and the edit
     * container is hidden. With a selection they turn white on their own colours, and the edit
     * container is shown only outside the recycle bin, because the recycle bar is used there
     * instead.
     */
    public final void updateEditBarState() {
        if (viewModel.isNothingSelected()) {
            dividerView.setBackgroundColor(Color.parseColor(COLOR_DIVIDER_DISABLED));
            moveText.setClickable(false);
            deleteText.setClickable(false);
            moveText.setTextColor(Color.parseColor(COLOR_TEXT_DISABLED));
            deleteText.setTextColor(Color.parseColor(COLOR_TEXT_DISABLED));
            moveText.setBackgroundColor(Color.parseColor("#f5f6f8"));
            deleteText.setBackgroundColor(Color.parseColor("#f5f6f8"));
            editContainer.setVisibility(View.GONE);
        } else {
            dividerView.setBackgroundColor(Color.parseColor(COLOR_DIVIDER_ACTIVE));
            moveText.setClickable(true);
            deleteText.setClickable(true);
            moveText.setTextColor(Color.WHITE);
            deleteText.setTextColor(Color.WHITE);
            moveText.setBackgroundColor(getResources().getColor(R.color.download_subscript_text));
            deleteText.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
            if (viewModel.getFrom() != CommonConstants.FROM_RECYCLE_BIN) {
                editContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refused with a toast when the view model reports a special notebook; otherwise both
     * selections go to CreateSubjectLauncher.
     */
    public final void openSubjectPicker() {
        if (viewModel.containsSpecialBook()) {
            CxToast.makeText(getActivity(), "暂不支持").show();
            return;
        }
        CreateSubjectLauncher.openNotesSubject(getActivity(), viewModel.getSelectedNoteBooks(), viewModel.getSelectedNotes());
    }

    @Override
    public void onStart() {
        // Session tracing calls bracket the base lifecycle call here and in onResume and onPause.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.NoteBatchEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.note.ui.NoteBatchEditFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.note.ui.NoteBatchEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.note.ui.NoteBatchEditFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds views from the inflated layout; onActivityCreated relies on this having run first.
        bindViews(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//点击某个笔记或笔记本
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Tapping the search-bar header gives a null item, because addHeaderView(View) stores no
        // data. The method then returns early after closing the instrumentation pair.
        Object item = parent.getItemAtPosition(position);
        if (item == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // Same sequence as handleNoteBookSelected: toggle the item, refresh the bar, set the
        // select-all label, then redraw the rows.
        viewModel.toggleSelection(item);
        updateEditBarState();
        if (viewModel.isAllSelected()) {
            setSelectAllChecked(false);
        } else {
            setSelectAllChecked(true);
        }
        adapter.notifyDataSetChanged();
        NBSActionInstrumentation.onItemClickExit();
    }
}
