/*
 * Keeps the selection state for a screen that lists the notebooks inside a current notebook and
 * moves chosen notes into a chosen notebook. Callers first load selected notes from a DataHolder
 * and set the current notebook; loadNoteBooks then reads its children on a background job and
 * mirrors them into selectedItems. Taps go through selectNoteBook, which toggles entries in
 * selectedNoteBooks under a count limit and a single-choice flag. moveSelectedNotes then writes
 * the notes into the first selected notebook and resets sync on success. Each async operation
 * returns a fresh LiveData that receives exactly one posted value, or none when the move result is
 * null.
 */
package com.elnoren.mobile.note.ui;

import android.app.Application;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;

import app.note.repository.NoteShareRepository;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class MoveNoteToHeJiListViewModel extends AndroidViewModel {
    /**
     * Together with searchModel, decides whether getSelectedCount reports a real count or -1.
     */
    private boolean choiceModel;

    private boolean batchEdit; // 是否批量整理笔记本

    private ArrayList<NoteBook> selectedNoteBooks = new ArrayList<>(); // 已选择的笔记本
    private ArrayList<Note> selectedNotes = new ArrayList<>(); // 已选择的笔记
    /**
     * Holds the notebooks last returned by loadNoteBooks; it is cleared and refilled on each
     * successful load, and emptied by clear().
     */
    private ArrayList<Parcelable> selectedItems = new ArrayList<>();

    private boolean loading = false;

    private boolean searchModel; // 搜索模式

    public MoveNoteToHeJiListViewModel(@NonNull Application application) {
        super(application);
        // Three columns of equal width after 36dp of total horizontal spacing; e.g. a 1080px-wide
        // screen at density 3 gives (1080 - 108) / 3 = 324px.
        itemWidth = (int) ((ScreenUtil.getScreenSize(ScreenUtil.getDisplay(application)).
                getWidth() - DimensionUtils.dpToPx(getApplication(), 36.0F)) / 3f);
    }

    /**
     * When true, selectNoteBook clears the list before adding, so at most one notebook stays
     * selected.
     */
    private boolean onlyCanSelectOne;// 只能选择一个文件夹

    /**
     * Returns -1 rather than a count when neither choice nor search mode is on, so callers can
     * tell that mode apart from an empty selection.
     */
    public int getSelectedCount() {
        if (choiceModel || searchModel) {
            return selectedNoteBooks.size();
        } else {
            return -1;
        }
    }

    private int from;
    private String classId;// 班级id
    private String courseId;// 课程id

    // 选择上限
    private int limitCount = 0;
    private int itemWidth;

    // 当前的笔记本
    private NoteBook currentNoteBook;     // 当前笔记本
    private int noteBookType;    // 当前笔记本的类型

    // 载入本地存储数据
    public LiveData<List<NoteBook>> loadNoteBooks() {
        // A new LiveData is made per call, so each observer sees only the result of its own load.
        MutableLiveData<List<NoteBook>> dataList = new MutableLiveData<List<NoteBook>>();
        loading = true;
        final long startTime = System.currentTimeMillis();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<List<NoteBook>>() {
                    @Override
                    public List<NoteBook> doInBackground() {
                        // Needs currentNoteBook to be set and non-null before this call, since its
                        // cid picks which children are loaded.
                        return NoteBookDao.getInstance(getApplication()).getSortedChildren(currentNoteBook.getCid());
                    }
                })
                .enqueue(new TaskCallback<List<NoteBook>>() {
                    @Override
                    public void onComplete(List<NoteBook> mObjList) {
                        final long end = System.currentTimeMillis();
                        // Logs the elapsed milliseconds from submit to completion.
                        LogFacade.createWriter().i("mObjList", "------time44444444-------" + (end - startTime));
                        loading = false;
                        // A null result is turned into an empty list, so observers and
                        // selectedItems never see null.
                        if (mObjList == null)
                            mObjList = new ArrayList<>();

                        selectedItems.clear();
                        selectedItems.addAll(mObjList);

                        if (dataList != null) {
                            dataList.postValue(mObjList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        loading = false;
                        // On failure observers get an empty list, and selectedItems keeps its
                        // previous contents.
                        dataList.postValue(new ArrayList<NoteBook>());
                    }
                });
        return dataList;
    }

    /**
     * 笔记的剪切操作
     */
    public LiveData<Boolean> moveSelectedNotes() {
        MediatorLiveData<Boolean> mediatorLiveData = new MediatorLiveData<>();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        // With no target notebook the job reports false and nothing is written.
                        if (selectedNoteBooks == null || selectedNoteBooks.isEmpty()) return false;
                        // The first selected notebook is the destination that receives every
                        // selected note.
                        NoteBook sourceNoteBook = selectedNoteBooks.get(0);
                        ArrayList<Note> actions = new ArrayList<Note>();
                        ArrayList<String> cids = new ArrayList<>();
                        // Builds the notes to move plus the distinct, non-empty notebook cids they
                        // come from; e.g. notes in notebooks A, A, B give cids [A, B].
                        for (Parcelable item : selectedNotes) {
                            if ((item instanceof Note)) {
                                actions.add((Note) item);
                                String nbCid = ((Note) item).getNotebookCid();
                                if (!StringUtils3.isEmpty(nbCid)) {
                                    if (!cids.contains(nbCid)) {
                                        cids.add(nbCid);
                                    }
                                }
                            }
                        }
                        if (!actions.isEmpty()) {
                            // Each notebook a note leaves is marked with canSync 1 and saved
                            // before the notes are moved.
                            for (String cid : cids) {
                                if (!StringUtils3.isEmpty(cid)) {
                                    NoteBook sourceNb = NoteBookDao.getInstance(getApplication()).getByLocalId(cid);
                                    if (sourceNb != null) {
                                        sourceNb.setCanSync(1);
                                        NoteBookDao.getInstance(getApplication()).updateBook(sourceNb);
                                    }
                                }
                            }
                            // The notes are placed after the destination's current highest sort
                            // value, so they end up after its existing notes.
                            double posMax = SqliteNoteDao.getInstance(getApplication()).getMaxSort(sourceNoteBook.getCid());
                            SqliteNoteDao.getInstance(getApplication()).reorderNotes(actions, sourceNoteBook.getCid(), posMax);
                        }
                        // True is returned even when no notes were selected.
                        return true;
                    }
                })
                .enqueue(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean aBoolean) {
                        // A null result posts nothing, so observers get no value in that case.
                        if (aBoolean != null) {
                            if (aBoolean) {
                                // Sync state is reset only after a successful move.
                                NoteDataManager.getInstance(getApplication()).resetIfLoggedIn();
                            }
                            if (mediatorLiveData != null) {
                                mediatorLiveData.postValue(aBoolean);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mediatorLiveData != null) {
                            mediatorLiveData.postValue(false);
                        }
                    }
                });
        return mediatorLiveData;
    }

    public MediatorLiveData<TData<String>> selectNoteBook(final NoteBook selNoteBook) {
        MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        final TData<String> tdata = new TData<String>();
        // Selection is matched by cid, so tapping an already selected notebook removes it and
        // skips the limit check.
        boolean exists = false; // 是否已选中，已选中则移除
        for (int i = 0; i < selectedNoteBooks.size(); i++) {
            Parcelable item = selectedNoteBooks.get(i);
            if (item instanceof NoteBook) {
                if (((NoteBook) item).getCid().equals(selNoteBook.getCid())) {
                    exists = true;
                    selectedNoteBooks.remove(i);
                    break;
                }
            }
        }

        if (!exists) {

            if (limitCount > 0) {
                int selectedCount;
                // For FROM_NOTE_COLLECTION only NoteBook entries are counted; otherwise the list
                // size is used.
                if (from != CommonConstants.FROM_NOTE_COLLECTION) {
                    selectedCount = selectedNoteBooks.size();
                } else {
                    // 只统计笔记本
                    selectedCount = 0;
                    if (selectedNoteBooks != null && !selectedNoteBooks.isEmpty()) {
                        for (Parcelable item : selectedNoteBooks) {
                            if (item instanceof NoteBook) {
                                selectedCount++;
                            }
                        }
                    }
                }
                // With limitCount 3 and three notebooks selected, a fourth tap posts result 0 with
                // the message and leaves the list unchanged; with two selected it is added.
                if (selectedCount >= limitCount) {
                    tdata.setResult(0);
                    tdata.setErrorMsg("最多只能加" + limitCount + "个，不能再加了哦！");
                    liveData.postValue(tdata);
                    return liveData;
                }
            }
            if (onlyCanSelectOne) {
                selectedNoteBooks.clear();
            }
            selectedNoteBooks.add(selNoteBook);
        }

        // Result 1 is posted both when a notebook is added and when one is removed.
        tdata.setResult(1);
        liveData.postValue(tdata);
        return liveData;
    }

    public void setBatchEdit(boolean batchEdit) { // 是否批量编辑
        this.batchEdit = batchEdit;
    }

    public void setChoiceModel(boolean choiceModel) { // 选中模式
        this.choiceModel = choiceModel;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setFrom(int from) {
        this.from = from;
    }


    /**
     * 从 DataHolder 中取出选中的笔记
     */
    public void loadSelectedNotes(String cmId) {
        if (!TextUtils.isEmpty(cmId)) {
            // Notes found here are appended to selectedNotes, so calling this twice with the same
            // id adds them twice; entries that are not Note are skipped.
            DataHolder holder = DataHolder.findById(cmId, SelectNoteData.class);
            if (null != holder) {
                SelectNoteData cm = (SelectNoteData) holder.take();
                if (null != cm) {
                    for (Parcelable item : cm) {
                        if (item instanceof Note) {
                            selectedNotes.add((Note) item);
                        }
                    }
                }
            }
        }
    }

    public void setLimitCount(int limitCount) { // 选择上限
        this.limitCount = limitCount;
    }


    public void setSelectedNoteBooks(ArrayList<NoteBook> listSelected) {
        // The caller's list is kept by reference, so later toggles and clears change that same
        // list.
        this.selectedNoteBooks = listSelected;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setCurrentNoteBook(NoteBook NoteBook) {        // 当前文件夹
        this.currentNoteBook = NoteBook;
        if (null != NoteBook) {
            // Swaps in the stored copy of the notebook unless its editStatus is 2; if no stored
            // copy exists, the passed object is kept.
            NoteBook nb = NoteBookDao.getInstance(getApplication()).getByLocalId(NoteBook.getCid());
            if (null != nb) {
                if (nb.getEditStatus() != 2) {
                    this.currentNoteBook = nb;
                }
            }
        }
    }

    public void setNoteBookType(int type) {     // 当前文件夹类型
        noteBookType = type;
    }

    public void setOnlyCanSelectOne(boolean onlyCanSelectOne) {
        this.onlyCanSelectOne = onlyCanSelectOne;
    }

    public void setSearchModel(boolean searchModel) { // 搜索模式
        this.searchModel = searchModel;
    }

    public boolean isBatchEdit() {
        return batchEdit;
    }

    public ArrayList<NoteBook> getSelectedNoteBooks() {
        return selectedNoteBooks;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public boolean isChoiceModel() {
        return choiceModel;
    }

    public ArrayList<Parcelable> getSelectedItems() {
        return selectedItems;
    }

    public boolean isSelectedItemsEmpty() {
        return selectedItems.isEmpty();
    }
    public int getLimitCount() {
        return limitCount;
    }
    public boolean isLoading() {
        return loading;
    }

    public NoteBook  getCurrentNoteBook() {        // 当前文件夹
       return currentNoteBook;
    }

    public int getNoteBookType() {     // 当前文件夹类型
        return noteBookType;
    }
    public String getClassId() {
        return classId;
    }

    public boolean isOnlyCanSelectOne() {
        return onlyCanSelectOne;
    }

    public boolean isNoCurrentNoteBook() {
        // Treats a null notebook, a cid of "-1" and an empty cid alike as having no current
        // notebook.
        return currentNoteBook == null || TextUtils.equals(currentNoteBook.getCid(), "-1") || TextUtils.isEmpty(currentNoteBook.getCid());
    }

    public boolean isSearchModel() {
        return searchModel;
    }

    public String getCourseId() {
        return courseId;
    }

    public boolean isSelectedNoteBooksEmpty() {
        return selectedNoteBooks.isEmpty();
    }

    public int getFrom() {
        return from;
    }


    public void startSyncing() {
        NoteDataManager.getInstance(getApplication()).syncAllNoteData();
    }

    public void resetSync() {
        NoteDataManager.getInstance(getApplication()).resetIfLoggedIn();
    }

    public boolean isSyncing() {
        // Reports syncing as true while uploads are pending.
        return NoteDataManager.getInstance(getApplication()).hasPendingUploads();
    }

    public LiveData<TData<String>> queryNoteBookStatus(String noteBookCid) {
        return NoteShareRepository.getInstance().fetchNoteBookShareLink(noteBookCid, getApplication());
    }

    public void clear() { // 清空
        selectedItems.clear();
    }

    public void clearSelectedNoteBooks() { // 清空
        selectedNoteBooks.clear();
    }

    /**
     * 获取选中的笔记本
     */
    public SelectNoteData getSelectedData() {
        // Returns a new SelectNoteData filled with the selected notebooks, so changing the result
        // does not change selectedNoteBooks.
        SelectNoteData cm = new SelectNoteData();
        cm.addAll(selectedNoteBooks);
        return cm;
    }

}
