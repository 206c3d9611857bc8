/*
 * Lets the user reorder notes and their notebooks by dragging rows in a list, then saves the new
 * order. Loaded items go into allItems, and sortItems orders that list by notebook sort, with each
 * notebook ahead of its own notes. displayItems is what the adapter shows: every item in sortMode
 * 1, or only notebooks in sortMode 2. A drop never moves list entries directly. drop gives the
 * dragged item a new fractional sort value, and a note possibly a new notebook cid, then sortItems
 * reorders allItems and refreshSortMode rebuilds displayItems. After an accepted drop the finish
 * button saves allItems in the background and closes the activity with RESULT_OK.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.DefaultFragment;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSortHelper;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.widget.NoteMenuPopup;
import com.elnoren.study.account.AccountManager;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the loaded items, the adapter and the current sort mode. It also acts as the drop listener
 * of the drag-sort list and as the click listener for the title and both buttons.
 */
@NBSInstrumented
public class NoteHeJiSortFragment extends DefaultFragment implements View.OnClickListener, DragSortListView.DropListener {

    /**
     * Every loaded notebook and note, re-sorted after each accepted drop. This whole list is what
     * saveAndFinish writes, not just the rows on screen.
     */
    public ArrayList<Parcelable> allItems = new ArrayList<>();
    public ArrayList<Note> notes = new ArrayList<>();
    public ArrayList<NoteBook> noteBooks = new ArrayList<>();

    public DragSortListView listView;
    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public View editContainer;
    public View waitView;
    public NoteHeJiSortViewModel viewModel;
    /**
     * Writes the reordered allItems back in saveAndFinish.
     */
    public NoteSortHelper noteSaver;

    /**
     * Comes from the "noteBook" argument and is passed on to the view model. If it is missing,
     * onActivityCreated closes the activity.
     */
    public NoteBook noteBook;
    public NoteBookDao noteDao;
    public SqliteNoteDao noteBookDao;

    public HideMenuAnimationListener adapter;
    public View contentView;
    public View loadingView;

    /**
     * Filled only by clearing and refilling in place, never by reassignment, because this list
     * object is handed to the adapter. Each refill ends with notifyDataSetChanged.
     */
    public ArrayList<Parcelable> displayItems = new ArrayList<>();

    public int selectedIndex = -1;

    /**
     * Changed only from the sort menu. After every drop it also decides which rows refreshSortMode
     * puts into displayItems.
     */
    public int sortMode = 1;// 1笔记排序，2笔记本排序

    /**
     * The arguments must carry the notebook under the key "noteBook", or onActivityCreated
     * finishes the host activity.
     */
    public static NoteHeJiSortFragment newInstance(Bundle arg) {
        NoteHeJiSortFragment fragment = new NoteHeJiSortFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The notebook is handed to the view model before observeNotes asks it for items.
        viewModel = new ViewModelProvider(this).get(NoteHeJiSortViewModel.class);
        noteSaver = new NoteSortHelper(activity);
        noteDao = NoteBookDao.getInstance(activity);
        noteBookDao = SqliteNoteDao.getInstance(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            noteBook = bundle.getParcelable("noteBook");
            viewModel.setNoteBook(noteBook);
        }
        // Without a notebook argument the activity is closed, and neither the adapter nor the
        // observer is set up.
        if (noteBook == null) {
            getActivity().finish();
            return;
        }

        // The adapter receives the displayItems list itself and the starting sort mode. Later
        // changes reach it through refreshSortMode and notifyDataSetChanged.
        adapter = new HideMenuAnimationListener(activity);
        adapter.setItems(displayItems);
        adapter.setSortMode(sortMode);
        adapter.setSelectedNotes(notes);
        adapter.setSelectedNoteBooks(noteBooks);
        listView.setAdapter(adapter);

        // Loading starts only once the adapter exists, because the observer calls
        // notifyDataSetChanged on it.
        observeNotes();

    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The session begin and end calls bracket both the inflation and the view lookups done in
        // initViews.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiSortFragment", container);
        // Inflated without a parent, so the root's layout_* attributes are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_note_heji_sort, null);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiSortFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiSortFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiSortFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiSortFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiSortFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Rebuilds displayItems from allItems for the given mode: 1 shows every item in allItems
     * order, 2 shows only the notebooks. Any other value leaves the list and the adapter
     * untouched.
     */
    public final void refreshSortMode(int mode) {
        if (mode == 1) {
            adapter.setSortMode(1);
            displayItems.clear();
            displayItems.addAll(allItems);
            adapter.notifyDataSetChanged();
        } else if (mode == 2) {
            adapter.setSortMode(2);
            displayItems.clear();
            displayItems.addAll(getNoteBookItems());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the notebooks of allItems, in their current order, as a new list.
     */
    public final List<Parcelable> getNoteBookItems() {
        List<Parcelable> temp = new ArrayList<>();
        for (Parcelable item : allItems) {
            if (item instanceof NoteBook) {
                temp.add(item);
            }
        }
        return temp;
    }

    /**
     * Finds the sort value of the loaded notebook with this cid. A cid with no matching notebook
     * gives 1, and notes of different notebooks are ordered by this value.
     */
    public final double getNoteBookSort(String cid) {
        for (Parcelable item : allItems) {
            if (item instanceof NoteBook) {
                NoteBook temp = (NoteBook) item;
                if (TextUtils.equals(temp.getCid(), cid)) {
                    return temp.getSort();
                }
            }
        }
        return 1;
    }

    /**
     * Sets the starting state of the screen. The finish button is grey and not clickable until a
     * drop is accepted, and the title shows a down arrow and opens the sort menu.
     */
    public final void initViews(View contentView) {
        listView = contentView.findViewById(R.id.listView);

        titleView = contentView.findViewById(R.id.tvTitle);
        leftButton = contentView.findViewById(R.id.btnLeft);
        rightButton = contentView.findViewById(R.id.btnRight);
        rightButton.setText(getString(R.string.grouplist_PresstoMoveFinish));
        rightButton.setTextColor(Color.parseColor("#999999"));
        rightButton.setOnClickListener(this);
        // This must come after setOnClickListener, because setting a click listener makes the view
        // clickable again.
        rightButton.setClickable(false);
        rightButton.setVisibility(View.VISIBLE);

        waitView = contentView.findViewById(R.id.vsWait);

        editContainer = contentView.findViewById(R.id.edit_container);
        // This is the same view as waitView; observeNotes shows and hides it through this field.
        loadingView = contentView.findViewById(R.id.vsWait);

        titleView.setText(getString(R.string.note_PresstoMove));

        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        titleView.setCompoundDrawablePadding(12);
        titleView.setOnClickListener(this);

        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        // Every drop in the drag-sort list is delivered to drop(from, to).
        listView.setDropListener(this);

    }


    /**
     * Guest accounts get no load, so their lists stay empty. The loading view appears only while
     * nothing has been loaded yet.
     */
    public final void observeNotes() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (allItems.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Observing with the view lifecycle owner detaches the observer when the fragment's view
        // is destroyed.
        viewModel.loadItems().observe(getViewLifecycleOwner(), new Observer<List<Parcelable>>() {
            @Override
            public void onChanged(List<Parcelable> parcelables) {
                loadingView.setVisibility(View.GONE);
                // Each emission replaces both lists with the delivered items, in the order given
                // and in full, whatever sortMode is. A null or empty result leaves both lists
                // empty but still refreshes the adapter.
                allItems.clear();
                displayItems.clear();
                if (parcelables != null && !parcelables.isEmpty()) {
                    allItems.addAll(parcelables);
                    displayItems.addAll(allItems);
                }
                adapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * Back closes the activity without saving, the finish button saves first, and the title opens
     * the sort menu. The finish button only delivers clicks once a drop has made it clickable.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == leftButton) {
            activity.finish();
        } else if (v == rightButton) {
            saveAndFinish();
        } else if (v == titleView) {
            showSortMenu(titleView);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Saves allItems off the main thread. On completion it starts a full note sync and
     * resetIfLoggedIn on the data manager, then sets RESULT_OK and closes the activity.
     */
    public final void saveAndFinish() {
        JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                // By this point allItems already holds the sort values and notebook cids that drop
                // assigned.
                noteSaver.saveAll(allItems);
                return null;
            }
        }).enqueueWithLifecycle(getViewLifecycleOwner(), new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                NoteDataManager.getInstance(activity).syncAllNoteData();
                NoteDataManager.getInstance(activity).resetIfLoggedIn();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Offers switching between ordering notes and ordering notebooks. Choosing the mode already
     * active does nothing; otherwise the title text, sortMode and the displayed rows change
     * together.
     */
    public final void showSortMenu(View chzOther) {
        NoteMenuPopup n = new NoteMenuPopup();
        n.setMoveListener(new NoteMenuPopup.NoteMoveListener() {
            @Override
            public void moveUnit() {
                if (sortMode == 2) {
                    return;
                }
                titleView.setText(getString(R.string.note_unit_PresstoMove));
                sortMode = 2;
                refreshSortMode(sortMode);
            }

            @Override
            public void moveNote() {
                if (sortMode == 1) {
                    return;
                }
                sortMode = 1;
                titleView.setText(getString(R.string.note_PresstoMove));
                refreshSortMode(sortMode);
            }
        });
        PopupWindow popupWindow = n.createMoveMenu(getActivity());
        // The popup appears below the anchor, shifted by -5dp and -10dp converted to pixels, and
        // is registered with PopupManager.
        popupWindow.showAsDropDown(chzOther, (int) DimensionUtils.dpToPx(getContext(), -5f), (int) DimensionUtils.dpToPx(getContext(), -10f), Gravity.BOTTOM | Gravity.CENTER);
        PopupManager.getInstance().add(popupWindow);
    }

    /**
     * Orders allItems by type and sort value. Notebooks compare by their own sort, and each
     * notebook comes before its own notes. Notes in the same notebook compare by their own sort;
     * notes in different notebooks compare by their notebooks' sort. Example: notebook A (1) with
     * notes 2 and 0.5, plus notebook B (3), gives A, 0.5, 2, B. Collections.sort is stable, so
     * equal items keep their previous relative order.
     */
    public final void sortItems() {
        Collections.sort(allItems, new Comparator<Parcelable>() {
            @Override
            public int compare(Parcelable o1, Parcelable o2) {
                int t1 = getItemType(o1);
                int t2 = getItemType(o2);

                //● 两个都是笔记
                //● 两个都是笔记本
                //● 一个笔记一个笔记本

                if (t1 == t2 && t1 == 0) {
                    //两个都是笔记本
                    double sort1 = getSortValue(o1);
                    double sort2 = getSortValue(o2);
                    if (sort1 != sort2) {
                        return sort1 < sort2 ? -1 : 1;
                    }
                    return 0;
                } else if (t1 == t2 && t1 == 1) {
                    //两个都是笔记
                    Note note1 = (Note) o1;
                    Note note2 = (Note) o2;

                    if (TextUtils.equals(note1.getNotebookCid(), note2.getNotebookCid())) {
                        double sort1 = getSortValue(o1);
                        double sort2 = getSortValue(o2);
                        if (sort1 != sort2) {
                            return sort1 < sort2 ? -1 : 1;
                        }
                        return 0;
                    }

                    // For notes of different notebooks, the owning notebooks' sort decides, and a
                    // note whose notebook is not loaded counts as 1.
                    double sort1 = getNoteBookSort(note1.getNotebookCid());
                    double sort2 = getNoteBookSort(note2.getNotebookCid());

                    if (sort1 != sort2) {
                        return sort1 < sort2 ? -1 : 1;
                    }
                    return 0;
                }
                if (t1 == 0 && t2 == 1) {
                    //一个笔记一个笔记本
                    NoteBook n1 = (NoteBook) o1;
                    Note n2 = (Note) o2;
                    if (TextUtils.equals(n2.getNotebookCid(), n1.getCid())) {
                        //如果一个笔记一个笔记本，并且是同一组，就是先有笔记本，
                        return -1;
                    }
                    // Outside its own group, the notebook's sort is compared with the sort of the
                    // note's notebook.
                    double sort1 = n1.getSort();
                    double sort2 = getNoteBookSort(n2.getNotebookCid());
                    if (sort1 != sort2) {
                        return sort1 < sort2 ? -1 : 1;
                    }
                    return 0;
                }
                if (t1 == 1 && t2 == 0) {
                    //两一个笔记一个笔记本
                    NoteBook n1 = (NoteBook) o2;
                    Note n2 = (Note) o1;
                    if (TextUtils.equals(n2.getNotebookCid(), n1.getCid())) {
                        //如果一个笔记一个笔记本，并且是同一组，就是先有笔记本，
                        return 1;
                    }
                    double sort1 = n1.getSort();
                    double sort2 = getNoteBookSort(n2.getNotebookCid());
                    if (sort1 != sort2) {
                        // The operands are swapped relative to the branch above, because here the
                        // note is o1.
                        return sort2 < sort1 ? -1 : 1;
                    }
                    return 0;
                }
                return 0;
            }
        });
    }

    /**
     * Returns the sort value of a notebook or note; any other item counts as 1.
     */
    public static double getSortValue(Object object) {
        if (object instanceof NoteBook) {
            return ((NoteBook) object).getSort();
        } else if (object instanceof Note) {
            return ((Note) object).getSort();
        }
        return 1D;
    }

    /**
     * Returns 0 for a notebook and 1 for a note; any other item is treated as a notebook.
     */
    public static int getItemType(Parcelable item) {
        if (item instanceof NoteBook) {
            return 0;
        } else if (item instanceof Note) {
            return 1;
        }
        return 0;
    }

    /**
     * Receives the dragged row's index and its target index in displayItems, taken before anything
     * moves; t1 is the row currently at the target. The dragged item gets a sort value between its
     * new neighbours, and a note may also change notebook. After that, allItems is re-sorted and
     * displayItems rebuilt.
     */
    @Override
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }
        // Both indices refer to the rows the adapter shows, so after refreshSortMode(2) both items
        // are notebooks.
        Parcelable t0 = displayItems.get(from);
        Parcelable t1 = displayItems.get(to);
        if (t0 instanceof Note) {
            //笔记
            if (to == 0) {
                //这是一种不正常的数据，不处理
                return;
            }
            Note note0 = (Note) t0;
            if (t1 instanceof Note) {
                Note note1 = (Note) t1;
                //笔记到笔记
                if (to > from) {
                    //向下移动
                    double sort = 0;
                    // Moving down onto a note, the dragged note joins the target's notebook. Its
                    // sort becomes the midpoint of the target and the next note, or the target
                    // plus 1 when the target ends its group. Example: target 2 and next note 3
                    // give 2.5; target 2 followed by a notebook gives 3.
                    int nextIndex = to + 1;
                    Parcelable t2 = null;
                    // An index past the end leaves t2 null, which is handled like a following
                    // notebook.
                    if (nextIndex <= displayItems.size() - 1) {
                        t2 = displayItems.get(nextIndex);
                    }
                    note0.setNotebookCid(note1.getNotebookCid());
                    sort = note1.getSort();
                    if (t2 == null || t2 instanceof NoteBook) {
                        sort = sort + 1D;
                        note0.setSort(sort);
                    } else if (t2 instanceof Note) {
                        Note note2 = (Note) t2;
                        sort = (sort + note2.getSort()) / 2D;
                        note0.setSort(sort);
                    }
                } else {
                    //向上移动
                    int preIndex = to - 1;
                    // Here to is at least 1, since to == 0 returned above, so preIndex is valid. A
                    // note above the target gives the midpoint, e.g. 3 and 4 give 3.5. The group's
                    // notebook above the target gives half the target's sort, e.g. 4 gives 2.
                    Parcelable t2 = displayItems.get(preIndex);
                    double sort = 0;
                    note0.setNotebookCid(note1.getNotebookCid());
                    sort = note1.getSort();
                    if (t2 instanceof Note) {
                        Note note2 = (Note) t2;
                        sort = (sort + note2.getSort()) / 2D;
                        note0.setSort(sort);
                    } else if (t2 instanceof NoteBook) {
                        sort = sort / 2D;
                        note0.setSort(sort);
                    }
                }
            } else if (t1 instanceof NoteBook) {
                //笔记到笔记本
                NoteBook note1 = (NoteBook) t1;
                // Moving down onto a notebook places the note just below it. If that notebook
                // already has notes, the note joins the next note's notebook with half that note's
                // sort (2 becomes 1), so it comes first. An empty notebook, followed by a notebook
                // or nothing, takes the note with sort 1.
                if (to > from) {
                    //向下移动
                    Parcelable t2 = null;
                    double sort = 0;
                    int nextIndex = to + 1;
                    if (nextIndex <= displayItems.size() - 1) {
                        t2 = displayItems.get(nextIndex);
                    }
                    if (t2 == null || t2 instanceof NoteBook) {
                        note0.setNotebookCid(note1.getCid());
                        sort = 1D;
                        note0.setSort(sort);
                    } else if (t2 instanceof Note) {
                        Note note2 = (Note) t2;
                        note0.setNotebookCid(note2.getNotebookCid());
                        sort = note2.getSort() / 2D;
                        note0.setSort(sort);
                    }
                } else {
                    //向上移动
                    Parcelable t2 = null;
                    // Moving up onto a notebook places the note just above it, which is the end of
                    // the previous group. After a note, it joins that note's notebook with that
                    // sort plus 1 (5 becomes 6). After an empty notebook, it joins that notebook
                    // with sort 1.
                    int preIndex = to - 1;
                    t2 = displayItems.get(preIndex);
                    double sort = 0;

                    if (t2 instanceof Note) {
                        Note note2 = (Note) t2;
                        note0.setNotebookCid(note2.getNotebookCid());
                        sort = note2.getSort() + 1D;
                        note0.setSort(sort);
                    } else if (t2 instanceof NoteBook) {
                        NoteBook note2 = (NoteBook) t2;
                        sort = 1D;
                        note0.setSort(sort);
                        note0.setNotebookCid(note2.getCid());
                    }
                }
            }
        } else if (t0 instanceof NoteBook) {
            // 笔记本
            NoteBook note0 = (NoteBook) t0;
            // A notebook dropped onto a note is ignored: nothing is re-sorted and the finish
            // button stays as it was.
            if (t1 instanceof Note) {
                return;
            } else if (t1 instanceof NoteBook) {
                // 笔记本到笔记本
                NoteBook note1 = (NoteBook) t1;
                // Moved to the top, the notebook takes half the current first notebook's sort,
                // e.g. 1 gives 0.5.
                if (to == 0) {
                    //移到首位
                    double sort = note1.getSort() / 2D;
                    note0.setSort(sort);
                } else if (to > from) {
                    //向下移动
                    Parcelable t2 = null;
                    // Moving down, the notebook goes after the target and all of the target's
                    // notes. It takes the midpoint with the next notebook, e.g. 2 and 3 give 2.5,
                    // or the target plus 1 when no notebook follows.
                    double sort = 0;
                    int nextIndex = to + 1;
                    if (nextIndex <= displayItems.size() - 1) {
                        t2 = displayItems.get(nextIndex);
                    }
                    // The loop stops at the next notebook, or at the end of the list where t2
                    // becomes null.
                    while (t2 instanceof Note) {
                        nextIndex++;
                        t2 = nextIndex <= displayItems.size() - 1 ? displayItems.get(nextIndex) : null;
                    }
                    if (t2 == null) {
                        sort = note1.getSort() + 1D;
                        note0.setSort(sort);
                    } else if (t2 instanceof NoteBook) {
                        NoteBook note2 = (NoteBook) t2;
                        sort = (note1.getSort() + note2.getSort()) / 2D;
                        note0.setSort(sort);
                    }
                } else {
                    //向上移动
                    Parcelable t2 = null;
                    // Moving up puts the notebook before the target, so it takes the midpoint with
                    // the previous notebook, e.g. 3 and 1 give 2. Since to is above 0 here,
                    // preIndex is valid.
                    int preIndex = to - 1;
                    t2 = displayItems.get(preIndex);
                    double sort = 0;

                    while (t2 instanceof Note && preIndex > 0) {
                        preIndex--;
                        t2 = displayItems.get(preIndex);
                    }
                    // Notes above are skipped to reach the previous notebook. If none is found, no
                    // new sort value is set, but the list is still re-sorted below.
                    if (t2 instanceof NoteBook) {
                        NoteBook note2 = (NoteBook) t2;
                        sort = (note1.getSort() + note2.getSort()) / 2D;
                        note0.setSort(sort);
                    }
                }
            }
        }
        // Only drops not rejected above reach this point, which enables the finish button and
        // turns it blue. The row visibly moves only through the re-sort of allItems and the
        // rebuild of displayItems that follow.
        rightButton.setTextColor(Color.parseColor("#0099ff"));
        rightButton.setClickable(true);
        //allItems实时排序
        sortItems();
        //adapter显示
        refreshSortMode(sortMode);
    }
}
