/*
 * Lets the user pick a destination notebook for the notes and notebooks passed in the arguments,
 * then moves them in the local database. onActivityCreated reads the selection and, unless a
 * search listener was set, loads the children of the current parent in the background; the list
 * shows them with the root or current notebook prepended. Tapping a row moves everything there on
 * a retry job, posts a NotesAndBooks event and finishes with RESULT_OK. A sub-notebook callback
 * from the adapter opens a nested MoveFolderActivity one level down, and when that level succeeds
 * it closes this level too. With a search listener set, the same fragment serves as a
 * search-result pane fed through onQueryChanged.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.NoteBookInfo;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSortAdapter;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import app.event2.NotesAndBooks;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;

@NBSInstrumented
public class MoveFolderFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, NoteBookMoveAdapter.ItemListener, SearchPresenter {
    public NBSTraceUnit _nbs_trace;

    /**
     * Request codes handled in onActivityResult. Creating a folder reloads the list. A nested move
     * or a search move that returns RESULT_OK finishes this activity with that result.
     */
    public static final int REQUEST_CREATE_FOLDER = 101;
    public static final int REQUEST_MOVE_FOLDER = 259; // 0x103

    public TextView emptyTipView;
    public Activity activity;
    public ArrayList<Note> selectedNotes;
    public SqliteNoteDao noteDao;
    public List<NoteBook> noteBooks;
    public NoteSortAdapter folderAdapter;
    public NoteBookMoveAdapter adapter;
    public ListView listView;
    public NoteBookDao notebookDao;
    /**
     * Cid of the notebook whose children are listed; stays null at the top level.
     */
    public String parentCid;
    /**
     * selectedNotes holds every note to move. selectedNote is set only when no note list was
     * passed and a single "selNote" was, and it decides the shape of the result in the move
     * callbacks.
     */
    public Note selectedNote;
    public ArrayList<NoteBook> selectedNoteBooks;
    public Bundle arguments;
    public View loadingView;
    public NoteBook parentNoteBook;
    public NoteBook selectedNoteBook;
    public TextView loadingText;
    public View topView;
    public View searchBar;
    public static final int REQUEST_SEARCH_MOVE = 65304;
    /**
     * Set through setListener2. Its presence switches the fragment into search-pane mode, so it
     * must be set before the view is created and before onActivityCreated runs.
     */
    public SearchResultListener moveListener;
    public boolean isSearchMove;

    public final void hideKeyboardNow() {
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
    }

    /**
     * Synthetic row for the top level; its empty cid is what onItemClick checks to recognise the
     * root row.
     */
    public final NoteBook rootNoteBook() {
        NoteBook notebook = new NoteBook();
        notebook.setCid("");
        notebook.setName(getString(R.string.note_root));
        notebook.setShowIcon(false);
        return notebook;
    }

    /**
     * Row for the notebook being browsed, reloaded from the DAO by parentCid so it reflects the
     * stored state. parentCid must exist in the database.
     */
    public final NoteBook currentNoteBook() {
        NoteBook notebook = notebookDao.getByLocalId(parentCid);
        notebook.setName(notebook.getName());
        notebook.setShowIcon(false);
        return notebook;
    }


    /**
     * Builds the state map handed to the adapter: each selected book's parent cid (null becomes
     * "") maps to TRUE and its own cid to FALSE. Entries are written in list order, so when one
     * selected book is the parent of another, the later write decides. Example: books b1 (pcid
     * null) and b2 (pcid p) give {"": TRUE, b1: FALSE, p: TRUE, b2: FALSE}.
     */
    public final Map<String, Boolean> collectCheckedStates() {
        Map<String, Boolean> states = new HashMap<String, Boolean>();
        for (NoteBook notebook : selectedNoteBooks) {
            states.put(notebook.getPcid() == null ? "" : notebook.getPcid(), Boolean.TRUE);
            states.put(notebook.getCid(), Boolean.FALSE);
        }
        return states;
    }

    /**
     * Prepends the destination row for the level being shown: the root at the top level, otherwise
     * the current notebook. Then it refreshes the adapter's selection states.
     */
    public final void addRootItem() {
        if (parentNoteBook == null) {
            noteBooks.add(0, rootNoteBook());
        } else {
            noteBooks.add(0, currentNoteBook());
        }

        adapter.setSelectedItems(collectCheckedStates());
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds the views. Outside search-pane mode the search header is added and opens
     * MoveFolderSearchActivity; in that mode the top bar is hidden instead.
     */
    public final void initViews(View view) {
        listView = view.findViewById(R.id.listView);
        loadingView = view.findViewById(R.id.vLoading);
        loadingText = view.findViewById(R.id.tvLoading);
        topView = view.findViewById(R.id.rlMoveTop);
        emptyTipView = view.findViewById(R.id.tvNoDataTip);
        emptyTipView.setVisibility(View.GONE);
        if (moveListener != null) {
            topView.setVisibility(View.GONE);
        }
        if (moveListener == null) {
            searchBar = LayoutInflater.from(activity).inflate(com.gartetor.R.layout.search_bar_normal, null);
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    Intent intent = new Intent(activity, MoveFolderSearchActivity.class);
                    // The arguments are cloned, so the search activity gets the same selection
                    // without sharing this Bundle instance.
                    intent.putExtras((Bundle) arguments.clone());
                    startActivityForResult(intent, REQUEST_SEARCH_MOVE);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            listView.addHeaderView(searchBar);
        }

        ImageView ivCreateFolder = view.findViewById(R.id.ivCreateFolder);
        ivCreateFolder.setVisibility(View.VISIBLE);
        ivCreateFolder.setOnClickListener(this);

        // Set once here; the loading view is shown while a move runs.
        loadingText.setText("正在保存，请稍后...");
        view.findViewById(R.id.btnLeft).setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Loads the children of parentCid off the main thread and rebuilds noteBooks in the callback.
     * It runs at start and after a folder is created.
     */
    public final void loadNoteBooks() {
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<List<NoteBook>>() {
                    @Override
                    public List<NoteBook> doInBackground() {
                        List<NoteBook> results = notebookDao.getBooksOfParent(parentCid);
                        // folderAdapter is given the fetched list and sorts it; the same adapter
                        // instance handles same-level moves in onItemClick.
                        folderAdapter.setItems(results);
                        folderAdapter.sortItems();
                        if (results != null && !results.isEmpty()) {
                            // Category 5 books are dropped, and walking from the end keeps the
                            // remaining indices valid as items are removed. Example: with [a(5),
                            // b(2), c(5)], i=2 removes c, i=1 keeps b, i=0 removes a, leaving [b].
                            for (int i = results.size() - 1; i >= 0; i--) {
                                NoteBook nb = results.get(i);
                                if (nb.getCategory() == 5) {
                                    results.remove(nb);
                                }
                            }
                        }
                        return results;
                    }
                })
                .enqueueWithLifecycle(getViewLifecycleOwner(), new TaskCallback<List<NoteBook>>() {
                    @Override
                    public void onComplete(List<NoteBook> results) {
                        // Cleared and refilled in place because both adapters were built over this
                        // same list instance.
                        noteBooks.clear();
                        if (results != null) {
                            noteBooks.addAll(results);
                        }
                        addRootItem();
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
    }

    /**
     * Replaces the list contents with search results. Unlike loadNoteBooks, it adds no root row
     * and does not filter out category 5.
     */
    public final void updateList(List<NoteBook> results) {
        noteBooks.clear();
        adapter.setSelectedItems(collectCheckedStates());
        folderAdapter.setItems(results);
        folderAdapter.sortItems();
        noteBooks.addAll(results);
        adapter.notifyDataSetChanged();
    }

    /**
     * A blank query leaves the current list untouched. A null result from the manager is treated
     * as empty and shows the empty tip. The search runs on the calling thread.
     */
    public void searchNoteBooks(String query) {
        if (StringUtils3.isBlank(query)) {
            return;
        }
        query = query.trim();
        List<NoteBook> results = NoteDataManager.getInstance(activity).searchSubNoteBooks(query, parentNoteBook);
        if (results == null) {
            results = new ArrayList<>();
        }
        if (results.isEmpty()) {
            emptyTipView.setText("暂无搜索结果");
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
        updateList(results);
    }

    @Override
    public void onQueryChanged(String query) {
        searchNoteBooks(query);
    }

    @Override
    public void clearResults() {
    }

    @Override
    public void setListener2(SearchResultListener listener) {
        this.moveListener = listener;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The bundle is passed through as-is; onActivityCreated reads its keys.
     */
    public static MoveFolderFragment newInstance(Bundle args) {
        MoveFolderFragment fragment = new MoveFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        notebookDao = NoteBookDao.getInstance(activity);
        noteDao = SqliteNoteDao.getInstance(activity);

        // 数据
        noteBooks = new ArrayList<>();
        // folderAdapter shares the noteBooks list with the display adapter and is used here for
        // sorting.
        folderAdapter = new NoteSortAdapter(activity, noteBooks);

        // 适配器
        adapter = new NoteBookMoveAdapter(activity, noteBooks);
        // Adapters are attached here, after onCreateView has bound listView.
        listView.setAdapter(adapter);
        adapter.setItemListener(this);

        arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }

        // Notes come from "selNoteList"; only when that list is missing or empty does a single
        // "selNote" fill it and set selectedNote.
        selectedNotes = arguments.getParcelableArrayList("selNoteList");
        isSearchMove = arguments.getBoolean("isSearchMove", false);

        if (selectedNotes == null) {
            selectedNotes = new ArrayList<>();
        }
        if (selectedNotes.isEmpty()) {
            selectedNote = arguments.getParcelable("selNote");
            if (selectedNote != null) {
                selectedNotes.add(selectedNote);
            }
        }
        this.parentNoteBook = arguments.getParcelable("pNoteBook");
        selectedNoteBooks = arguments.getParcelableArrayList("selNoteBookList");
        if (selectedNoteBooks == null) {
            selectedNoteBooks = new ArrayList<>();
        }
        // A single "selNoteBook" is appended to any "selNoteBookList", so both may be present.
        selectedNoteBook = arguments.getParcelable("selNoteBook");
        if (selectedNoteBook != null) {
            selectedNoteBooks.add(selectedNoteBook);
        }

        // With nothing to move, the host activity closes before any loading.
        if (selectedNotes.isEmpty() && selectedNoteBooks.isEmpty()) {
            activity.finish();
            return;
        }

        if (parentNoteBook != null) {
            parentCid = parentNoteBook.getCid();
        }
        // Search-pane mode skips the initial load. Touching the list hides the keyboard, and
        // returning false lets the list still scroll and handle clicks.
        if (moveListener != null) {
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    hideKeyboardNow();
                    return false;
                }
            });
        } else {
            loadNoteBooks();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A folder created from here may belong to this level, so the children are reloaded.
        if (requestCode == REQUEST_CREATE_FOLDER) {
            loadNoteBooks();
        } else if (requestCode == REQUEST_MOVE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                if (selectedNote != null) {
                    Intent intent = new Intent();
                    intent.putExtra("note", selectedNote);
                    activity.setResult(Activity.RESULT_OK, intent);
                } else {
                    activity.setResult(Activity.RESULT_OK);
                }
                activity.finish();
            }
        }
        // The search screen's result data is forwarded unchanged.
        if (requestCode == REQUEST_SEARCH_MOVE) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is used before onActivityCreated, for example by initViews; the cast requires
        // the host to be an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view.getId() == R.id.btnLeft) {
            activity.finish();
        } else if (view.getId() == R.id.ivCreateFolder) {
            // The new folder is created under parentNoteBook, which is null at the top level.
            NoteBookEditActivity.startWithParent(this, null, parentNoteBook, REQUEST_CREATE_FOLDER);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.MoveFolderFragment", container);
        View view = inflater.inflate(R.layout.move_note_folder_layout, null);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.MoveFolderFragment");
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // getItemAtPosition goes through the list's own adapter, so the offset added by the search
        // header is already handled.
        NoteBook noteBook = (NoteBook) adapterView.getItemAtPosition(position);
        // An empty cid marks the root row; when a parent is known, the target is swapped for
        // parentNoteBook.
        if (StringUtils3.isEmpty(noteBook.getCid())) {
            noteBook = parentNoteBook != null ? parentNoteBook : noteBook;
        }
        // Destinations the adapter reports as disabled are refused with a toast, and no work is
        // queued.
        if (!adapter.isItemEnabled(noteBook)) {
            CxToast.makeText(activity, R.string.can_not_move_to_dir).show();
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // In search-pane mode the search UI is closed before the move starts.
        if (moveListener != null) {
            moveListener.onClosed();
        }
        loadingView.setVisibility(View.VISIBLE);
        NoteBook info = noteBook;
        // info is an effectively final copy of the chosen destination, captured by the background
        // work and the callback.
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Void>() {

                    @Override
                    public Void doInBackground() {
                        // Only the old notebook of the first selected note is flagged with canSync
                        // 1; then every selected note is moved to the destination.
                        if (selectedNotes != null && !selectedNotes.isEmpty()) {
                            Note selectedNote = selectedNotes.get(0);
                            Note notedb = noteDao.getNote(selectedNote.getCid());
                            if (notedb != null) {
                                String noteBookId = notedb.getNotebookCid();
                                if (!StringUtils3.isEmpty(noteBookId)) {
                                    NoteBook notebook = notebookDao.getByLocalId(noteBookId);
                                    if (notebook != null) {
                                        notebook.setCanSync(1);
                                        notebookDao.updateBook(notebook);
                                    }
                                }
                            }
                            noteDao.moveNotesToNotebook(selectedNotes, info.getCid());
                        }
                        // Likewise, only the old parent of the first selected book is flagged
                        // before the books are re-parented.
                        if (selectedNoteBooks != null && !selectedNoteBooks.isEmpty()) {
                            NoteBook selectedNoteBook = selectedNoteBooks.get(0);
                            NoteBook notebookdb = notebookDao.getByLocalId(selectedNoteBook.getCid());
                            if (notebookdb != null) {
                                String noteBookId = notebookdb.getPcid();
                                if (!StringUtils3.isEmpty(noteBookId)) {
                                    NoteBook notebook = notebookDao.getByLocalId(noteBookId);
                                    if (notebook != null) {
                                        notebook.setCanSync(1);
                                        notebookDao.updateBook(notebook);
                                    }
                                }
                            }
                            // When moving within the same level, the shared sorter reorders the
                            // books. Otherwise a sorter is built from the destination's existing
                            // children.
                            if (StringUtils3.isEqual(info.getCid(), parentCid)) {
                                folderAdapter.applySortedBooks(selectedNoteBooks);
                            } else {
                                List<NoteBook> books = notebookDao.getBooksOfParent(info.getCid());
                                NoteSortAdapter noteSortAdapter = new NoteSortAdapter(getContext(), books);
                                noteSortAdapter.sortItems();
                                noteSortAdapter.applySortedBooks(selectedNoteBooks);
                            }

                            // Each book is re-parented to the destination. Sharing and display
                            // fields are copied only when the destination has a cid, so a move to
                            // the root keeps a book's own values.
                            for (int i = 0; i < selectedNoteBooks.size(); i++) {
                                NoteBook notebook = selectedNoteBooks.get(i);
                                notebook.setPcid(info.getCid());
                                if (!StringUtils3.isEmpty(info.getCid())) {
                                    notebook.setOpenedState(info.getOpenedState());
                                    notebook.setFriendsGroupIds(info.getFriendsGroupIds());
                                    notebook.setCircleGroupIds(info.getCircleGroupIds());
                                    notebook.setDeptIds(info.getDeptIds());
                                    notebook.setUsersGroupId(info.getUsersGroupId());
                                    notebook.setIntroduce(info.getIntroduce());
                                    notebook.setTag(info.getTag());
                                    notebook.setOperable(info.getOperable());
                                    notebook.setDisplayable(info.getDisplayable());
                                }
                                // Books in category 5 keep their category. Others take the
                                // destination's category, except that a category 5 destination
                                // gives 6. Example: a category 2 book moved into category 3
                                // becomes 3, and moved into category 5 becomes 6.
                                if (notebook.getCategory() != 5) {
                                    if (info.getCategory() == 5) {
                                        notebook.setCategory(6);
                                    } else {
                                        notebook.setCategory(info.getCategory());
                                    }
                                }
                                notebookDao.updateBook(notebook);
                            }
                        }
                        return null;
                    }
                })
                .enqueueWithLifecycle(MoveFolderFragment.this, new TaskCallback<Void>() {
                    @Override
                    public void onComplete(Void result) {
                        loadingView.setVisibility(View.GONE);
                        // Sync is requested only after every database write above has finished.
                        NoteDataManager.getInstance(activity).syncAllNoteData();
                        NoteDataManager.getInstance(activity).resetIfLoggedIn();
                        // A single-note move returns that note with its new notebook cid. The
                        // event carries the note along with any moved books, each converted
                        // against the destination.
                        if (selectedNote != null) {
                            Intent intent = new Intent();
                            selectedNote.setNotebookCid(info.getCid());
                            intent.putExtra("note", selectedNote);
                            activity.setResult(Activity.RESULT_OK, intent);
                            ArrayList<Note> notes = new ArrayList<>();
                            ArrayList<NoteBookInfo> notebooks = new ArrayList<>();
                            notes.add(selectedNote);
                            if (selectedNoteBooks != null && !selectedNoteBooks.isEmpty()) {
                                for (NoteBook nb : selectedNoteBooks) {
                                    notebooks.add(NoteBookInfo.convert(nb, info));
                                }
                            }
                            NotesAndBooks notesAndBooks = new NotesAndBooks(notes, notebooks);
                            EventBus.getDefault().post(notesAndBooks);
                        } else {
                            // Otherwise the in-memory notes get the destination cid so the event
                            // reflects the move, and the result carries no data.
                            if (selectedNotes != null && !selectedNotes.isEmpty()) {
                                for (Note note : selectedNotes) {
                                    note.setNotebookCid(info.getCid());
                                }
                            }
                            ArrayList<NoteBookInfo> notebooks = new ArrayList<>();
                            if (selectedNoteBooks != null && !selectedNoteBooks.isEmpty()) {
                                for (NoteBook nb : selectedNoteBooks) {
                                    notebooks.add(NoteBookInfo.convert(nb, info));
                                }
                            }
                            NotesAndBooks notesAndBooks = new NotesAndBooks(selectedNotes, notebooks);
                            EventBus.getDefault().post(notesAndBooks);

                            activity.setResult(Activity.RESULT_OK);
                        }
                        activity.finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure the screen stays open with the same selection, so another
                        // destination can be chosen.
                        loadingView.setVisibility(View.GONE);
                        CxToast.makeText(activity, "移动失败").show();
                    }
                });
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onSubNoteBookClick(NoteBook item) {
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        Bundle bundle = new Bundle(arguments);
        bundle.putParcelable("pNoteBook", item);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.MoveFolderFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.MoveFolderFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.note.ui.MoveFolderFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.MoveFolderFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
