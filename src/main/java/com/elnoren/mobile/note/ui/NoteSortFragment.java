/*
 * Lets the user reorder the notebooks under one parent notebook, or all notebooks, by dragging,
 * and select notes or notebooks to move or delete. onCreateView builds the views through
 * initViews, then onActivityCreated wires the adapter and calls loadData. loadData filters
 * notebooks in a background job and refills the shared items list when it completes. A drop
 * rewrites a fractional sort value on the dragged item, and nothing is saved until the finish
 * button calls saveBooks. The selection lists are shared with the adapter and set the bottom bar
 * colours, and a delete or a successful move runs loadData again.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragment;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSortHelper;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.study.account.AccountManager;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

@NBSInstrumented
public class NoteSortFragment extends DefaultFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, DragSortListView.DropListener {

    /**
     * Request code for MoveFolderActivity; onActivityResult reloads the list only when this code
     * comes back with RESULT_OK.
     */
    public static final int REQUEST_MOVE_FOLDER = 662;

    public View contentView;
    /**
     * waitView and loadingView are both looked up from the vsWait id, so they are the same view.
     */
    public View waitView;
    public DragSortListView listView;
    public Button btnLeft;
    public Button btnRight;
    public TextView tvTitle;
    public TextView tvMove;
    public TextView tvDelete;

    /**
     * items is the same list object given to the adapter, so loadData refills it in place with
     * clear and addAll rather than replacing it.
     */
    public NoteListAdapter adapter;
    public ArrayList<Parcelable> items; //数据适配器中展示的数据源
    /**
     * Both selection lists are handed to the adapter in onActivityCreated and are afterwards only
     * mutated, never reassigned, so the adapter always sees the current selection.
     */
    public ArrayList<Note> selectedNotes = new ArrayList<>(); //选中的笔记
    public ArrayList<NoteBook> selectedNoteBooks = new ArrayList<>(); //选中的笔记本
    public NoteSortHelper sortHelper; //排序助手

    public NoteBookDao noteBookDao; //文件夹数据操作
    public SqliteNoteDao noteDao; // 笔记数据操作
    public View loadingView;
    public NoteBook parentNoteBook;
    public View editContainer;
    public NBSTraceUnit traceUnit;

    /**
     * Opened-state filter taken from the arguments; -1, which is also the default when the key is
     * absent, turns the filter off in loadData.
     */
    public int openedState = -1;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // listView is already set here because onCreateView, which calls initViews, runs before
        // onActivityCreated in the fragment lifecycle; setAdapter below depends on that order.
        super.onActivityCreated(savedInstanceState);
        sortHelper = new NoteSortHelper(activity); //排序过程的数据帮助类
        noteBookDao = NoteBookDao.getInstance(activity);
        noteDao = SqliteNoteDao.getInstance(activity);

        Bundle args = getArguments();
        if (args != null) {
            // With no pNoteBook argument parentNoteBook stays null, and loadData then queries all
            // notebooks.
            parentNoteBook = args.getParcelable("pNoteBook"); //进入排序的文件夹
            openedState = args.getInt("openedState", -1);
        }

        items = new ArrayList<>();
        adapter = new NoteListAdapter(activity);
        adapter.setItems(items);
        adapter.setSelectedNotes(selectedNotes);
        adapter.setSelectedNoteBooks(selectedNoteBooks);
        //设置文件夹item的监听
        adapter.setDeleteItemListener(new NoteListAdapter.NoopNoteItemListener() {
            @Override
            public void onNoteBookSelect(NoteBook noteBook) {
                //选中文件夹
                toggleNoteBookSelection(noteBook);
            }
        });
        listView.setAdapter(adapter);

        //请求排序的数据
        loadData();
        // Sets the Move and Delete colours for the empty selection before the first tap.
        updateBottomButtonColors();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The left button closes without saving, so sort values changed by drops are discarded;
        // only the right button persists them.
        if (v == btnLeft) {
            activity.finish();
        } else if (v == btnRight) {
            // Saves the current order of items, resets data through NoteDataManager when logged
            // in, then closes.
            sortHelper.saveBooks(items);
            NoteDataManager.getInstance(activity).resetIfLoggedIn();
            activity.finish();
        } else if (v == tvMove) {
            moveSelectedNotes();
        } else if (v == tvDelete) {
            onDeleteClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Object tag = adapterView.getItemAtPosition(position);
        // Notebook rows are ignored here because they are selected through the adapter's
        // onNoteBookSelect callback. Any other row is cast to Note and toggled through contains
        // and remove, which compare by equals.
        if (!(tag instanceof NoteBook)) { //如果item为笔记，选择和取消选择笔记
            Note note = (Note) tag;
            if (selectedNotes.contains(note)) {
                selectedNotes.remove(note);
            } else {
                selectedNotes.add(note);
            }
            updateBottomButtonColors();
            adapter.notifyDataSetChanged();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void drop(int from, int to) {
        if (from == to) {//排序前后的数据源一致，忽略
            return;
        }
        //更新被拖动文件夹的排序编号
        Parcelable item = items.get(from);
        //获取原排序编号
        double toSort = NoteSortHelper.getSort2(items.get(to));
        // Moving up places the item between to-1 and to. At the top there is no previous item, so
        // 0 stands in as the upper neighbour and the item takes half of toSort. For example toSort
        // 0.5 gives (0.5 + 0) / 2 = 0.25.
        if (from > to) {//往上移
            double preSort = to > 0 ? NoteSortHelper.getSort2(items.get(to - 1)) : 0.0;
            NoteSortHelper.setSort2(item, (toSort + preSort) / 2.0);
        } else { //往下移
            // Moving down places the item between to and to+1. At the bottom there is no next
            // item, so toSort + 2 stands in and the item lands one above toSort: toSort 3 gives (3
            // + 5) / 2 = 4.
            double nexSort = to < items.size() - 1
                    ? NoteSortHelper.getSort2(items.get(to + 1)) : (toSort + 2.0);
            NoteSortHelper.setSort2(item, (toSort + nexSort) / 2.0);
        }
        // Only the dragged item's sort value has been written; fixSortConflicts then runs over the
        // whole list before the adapter redraws.
        sortHelper.fixSortConflicts(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化数据、视图
     */
    public final void initViews(View container) {
        // Called from onCreateView; listView, tvMove and tvDelete must be set here before
        // onActivityCreated uses them.
        listView = (DragSortListView) container.findViewById(R.id.listView);

        tvTitle = (TextView) container.findViewById(R.id.tvTitle);
        btnLeft = (Button) container.findViewById(R.id.btnLeft);
        btnRight = (Button) container.findViewById(R.id.btnRight);
        btnRight.setText(getString(R.string.grouplist_PresstoMoveFinish));
        btnRight.setTextColor(Color.parseColor("#0099FF"));
        btnRight.setOnClickListener(this);
        btnRight.setVisibility(View.VISIBLE);

        waitView = container.findViewById(R.id.vsWait);
        editContainer = container.findViewById(R.id.edit_container);
        tvMove = (TextView) container.findViewById(R.id.tvMove);
        tvDelete = (TextView) container.findViewById(R.id.tvDelete);
        loadingView = container.findViewById(R.id.vsWait);

        tvTitle.setText(getString(R.string.grouplist_PresstoMove));
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);
        //底部的移动和删除按钮点击监听
        tvMove.setOnClickListener(this);
        tvDelete.setOnClickListener(this);

        //条目的单击和拖动监听
        listView.setOnItemClickListener(this);
        listView.setDropListener(this);
    }

    /**
     * 根据文件夹Id查询出下级的文件夹和笔记，并做排序过程中的冲突修复。
     */
    public final void loadData() {
        //游客引导页不展示笔记
        if (AccountManager.getInstance().isGuest()) {
            // Guests return before any query, so items stays as it was and no spinner is shown.
            return;
        }
        // The spinner shows only while the list is empty; reloads after a move or delete keep the
        // old rows visible until onComplete swaps them.
        if (items.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }

        JobFactory.createRetryJob()
                .submit(new BackgroundWork<List<Parcelable>>() {
                    @Override
                    public List<Parcelable> doInBackground() {
                        //找出文件夹Id下级的文件夹和笔记本
                        List<NoteBook> notebooks;
                        if (parentNoteBook != null) {
                            notebooks = noteBookDao.getBooksOfParent(parentNoteBook.getCid());
                        } else {
                            //全部的层级下的文件夹和笔记本
                            notebooks = noteBookDao.getAllBooks();
                        }

                        // Any positive opened state counts as 1 before the comparison. With
                        // openedState 1, a book with state 3 stays; with openedState 0, books with
                        // state 2 or -1 are removed. Walking from the end keeps remove(i) from
                        // shifting rows not yet checked.
                        if (openedState != -1 && notebooks != null) {
                            for (int i = notebooks.size() - 1; i >= 0; i--) {
                                int openState = notebooks.get(i).getOpenedState();
                                if (openState > 0) {
                                    openState = 1;
                                }
                                if (openState != openedState) {
                                    notebooks.remove(i);
                                }
                            }
                        }

                        //过滤置顶的文件
                        for (int i = notebooks.size() - 1; i >= 0; i--) {
                            // Pinned notebooks, those with getTop() above 0, are left out of the
                            // drag list.
                            if (notebooks.get(i).getTop() > 0) {
                                notebooks.remove(i);
                            }
                        }

                        List<Parcelable> sortedList = new ArrayList<>();
                        sortedList.addAll(notebooks);

                        //更新笔记本和笔记的id和排序字段
                        sortHelper.fixSortConflicts(sortedList);
                        return sortedList;
                    }
                })
                .enqueueWithLifecycle(this, new TaskCallback<List<Parcelable>>() {
                    @Override
                    public void onComplete(List<Parcelable> sortedList) {
                        loadingView.setVisibility(View.GONE);
                        // Refills the list the adapter holds instead of replacing it, then
                        // redraws.
                        items.clear();
                        items.addAll(sortedList);

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable err) {
                        // On failure items is left unchanged and only a toast is shown.
                        loadingView.setVisibility(View.GONE);
                        CxToast.makeText(activity, "加载失败").show();
                    }
                });
    }

    //点击moveToFolder时，进入选择文件夹页面，进一步操作选中的笔记
    public final void moveSelectedNotes() {
        // Any selected notebook blocks the move, even when notes are also selected.
        if (!selectedNoteBooks.isEmpty()) {
            CxToast.makeText(activity, "文件夹不能移动").show();
            return;
        }

        if (selectedNotes.isEmpty()) {
            CxToast.makeText(activity, "请选择要移动的笔记").show();
            return;
        }

        Intent intent = new Intent(activity, MoveFolderActivity.class);
        // Passes new Note objects that carry only cid, notebook cid and edit status, not the
        // instances shown in the list.
        intent.putExtra("selNoteList", copyNotes(selectedNotes));
        //跳转到选择文件夹界面
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    /**
     * Builds one new Note per input note and copies cid, notebook cid and edit status into it;
     * null or empty input gives an empty list.
     */
    public final ArrayList<Note> copyNotes(List<Note> selNoteList) {
        ArrayList<Note> copyNoteList = new ArrayList<>();
        if (selNoteList != null && !selNoteList.isEmpty()) {
            Iterator it = selNoteList.iterator();
            while (it.hasNext()) {
                Note note = (Note) it.next();
                Note copyNote = new Note();
                copyNote.setCid(note.getCid());
                copyNote.setNotebookCid(note.getNotebookCid());
                copyNote.setEditStatus(note.getEditStatus());
                copyNoteList.add(copyNote);
            }
        }
        return copyNoteList;
    }

    /**
     * Called from the adapter's notebook listener. It adds or removes the notebook by equals, then
     * refreshes the bottom colours and the rows.
     */
    public final void toggleNoteBookSelection(NoteBook noteBook) {
        if (selectedNoteBooks.contains(noteBook)) {
            selectedNoteBooks.remove(noteBook);
        } else {
            selectedNoteBooks.add(noteBook);
        }
        updateBottomButtonColors();
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据选中的笔记和文件夹设置文本颜色
     */
    public final void updateBottomButtonColors() {
        // With any notebook selected, Move is grey (0xFF999999) and Delete is blue (0xFF0099FF).
        // With only notes selected both are blue, and with nothing selected both are grey.
        if (!selectedNoteBooks.isEmpty()) { //如果有选中的文件夹，移动置灰
            tvMove.setTextColor(0xFF999999);
            tvDelete.setTextColor(0xFF0099FF);
        } else {
            if (selectedNotes.isEmpty()) { //如果选中的笔记为空，全部置灰
                tvMove.setTextColor(0xFF999999);
                tvDelete.setTextColor(0xFF999999);
            } else { //如果有选中的笔记，全部不置灰
                tvMove.setTextColor(0xFF0099FF);
                tvDelete.setTextColor(0xFF0099FF);
            }
        }
    }

    /**
     * 更新选中笔记和文件夹的状态
     */
    public final void deleteSelected() {
        // Both loops call the DAOs synchronously on the calling thread. The list is then reloaded,
        // and the selection lists are cleared.
        for (Note note : selectedNotes) {
            // Notes are passed to updateNoteStatus, while notebooks go to deleteBook.
            noteDao.updateNoteStatus(note);
        }
        for (NoteBook noteBook : selectedNoteBooks) {
            noteBookDao.deleteBook(noteBook);
        }
        selectedNotes.clear();
        selectedNoteBooks.clear();
        updateBottomButtonColors();
        loadData();
        NoteDataManager.getInstance(getActivity()).resetIfLoggedIn();
    }

    //显示删除提示对话框，点击删除后删除选中的笔记和文件夹
    public final void onDeleteClick() {
        // Either kind of selection opens the confirm dialog; with nothing selected only a toast is
        // shown.
        if (!selectedNotes.isEmpty() || !selectedNoteBooks.isEmpty()) {
            showDeleteDialog();
        } else {
            CxToast.makeText(activity, "请选择要删除的笔记或文件夹").show();
        }
    }

    /**
     * 显示删除对话框
     */
    public void showDeleteDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        // Cancel has a null listener and does nothing; only the positive button calls
        // deleteSelected.
        dialog.addMessage("删除笔记或笔记本后将无法恢复！\n确认删除？").setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        deleteSelected();
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled move leaves the list and the selections as they are.
        if (requestCode == REQUEST_MOVE_FOLDER && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }

    @Override
    public void onStart() {
        // Each lifecycle override brackets its super call with NBS begin and end calls, passing
        // the runtime class name and a fixed class-name string.
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.NoteSortFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.note.ui.NoteSortFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.NoteSortFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.NoteSortFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.NoteSortFragment", container);
        // Inflated with a null root, so the layout root's layout_ attributes are not applied;
        // initViews runs here so the views exist before onActivityCreated.
        View view = inflater.inflate(com.gartetor.R.layout.fragment_note_sort, null);
        //初始化数据、视图
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.NoteSortFragment");
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
