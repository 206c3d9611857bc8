/*
 * Backs a list of the child notebooks of one notebook, each followed by its notes, and a selection
 * of notes from it, optionally narrowed by a keyword. Callers set it up through the setters,
 * chiefly setNoteBook, which must run before loadNoteList because the load reads the notebook's
 * cid. loadNoteList builds the flat list off the main thread, stores it in displayItems and posts
 * it both to itemsLiveData and to a new LiveData returned by each call. selectNote toggles notes
 * in selectedNotes within the limit and single-choice settings. The sort, top-toggle and sync
 * methods hand off to NoteSortAdapter and NoteDataManager.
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
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteSortAdapter;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.gartetor.to.TData;
import app.note.repository.NoteShareRepository;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class MoveHeJiToNoteListViewModel extends AndroidViewModel {
    public boolean choiceModel;
    public boolean searchModel;
    public boolean hasListener;
    public String courseId;
    public int limitCount;
    public int from;
    public NoteSortAdapter sortAdapter;
    /**
     * Mixed list of NoteBook and Note entries, filled in place by loadNoteList; the same instance
     * is passed to sortAdapter and posted to itemsLiveData.
     */
    public ArrayList<Parcelable> displayItems;
    public MediatorLiveData<ArrayList<Parcelable>> itemsLiveData;
    public boolean onlyCanSelectOne;
    public String classId;
    // 正在加载数据相关
    public boolean loading;
    /**
     * Selected notes in the order they were picked; getSelectedNotes hands out this list itself,
     * and setSelectedNotes swaps in the caller's list.
     */
    public ArrayList<Note> selectedNotes = new ArrayList<>();
    public String keyword;

    public boolean batchEdit;
    public int itemWidth;
    public int noteBookType;
    public NoteBook noteBook;

    public String getClassId() {
        return classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getFrom() {
        return from;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getLimitCount() {
        return limitCount;
    }

    /**
     * Returns the live list, so changes made by the caller show up in selectNote and
     * getSelectedCount.
     */
    public ArrayList<Note> getSelectedNotes() {
        return selectedNotes;
    }


    public int getItemWidth() {
        return itemWidth;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public MediatorLiveData<ArrayList<Parcelable>> getItemsLiveData() {
        return itemsLiveData;
    }

    public int getNoteBookType() {
        return noteBookType;
    }

    public ArrayList<Parcelable> getDisplayItems() {
        return displayItems;
    }


    /**
     * -1 means selection is off: neither choice nor search mode is set, even if selectedNotes
     * holds items.
     */
    public int getSelectedCount() {
        if (choiceModel || searchModel) {
            return selectedNotes.size();
        } else {
            return -1;
        }
    }

    /**
     * Copies the current picks into a new SelectNoteData, so later changes to selectedNotes do not
     * reach the returned object.
     */
    public SelectNoteData getSelectedData() {
        SelectNoteData selectNoteData = new SelectNoteData();
        selectNoteData.addAll(selectedNotes);
        return selectNoteData;
    }

    public boolean isBatchEdit() {
        return batchEdit;
    }

    public boolean isChoiceModel() {
        return choiceModel;
    }

    public boolean isDisplayEmpty() {
        return displayItems.isEmpty();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isOnlyCanSelectOne() {
        return onlyCanSelectOne;
    }

    public MoveHeJiToNoteListViewModel(@NonNull Application application) {
        super(application);
        displayItems = new ArrayList<>();
        itemsLiveData = new MediatorLiveData<>();
        // Splits the screen width, less 36dp, into three columns; for example a 1080px width with
        // dp2px giving 108 yields (1080 - 108) / 3 = 324px.
        itemWidth = (int) ((ScreenUtil.getDisplay(ScreenUtil.getWindowManager(application)).getWidth() - DimensionUtils.dp2px(getApplication(), 36.0F)) / 3.0f);
        sortAdapter = new NoteSortAdapter(getApplication(), displayItems);
    }


    public boolean isRootNoteBook() {
        // A null notebook, a cid of "-1" or an empty cid all count as the root.
        return noteBook == null || TextUtils.equals(noteBook.getCid(), "-1") || TextUtils.isEmpty(noteBook.getCid());
    }

    public boolean isSearchModel() {
        return searchModel;
    }

    public boolean isSelectedEmpty() {
        return selectedNotes.isEmpty();
    }

    public boolean hasPendingUploads() {
        return NoteDataManager.getInstance(getApplication()).hasPendingUploads();
    }


    public LiveData<List<Parcelable>> loadNoteList() {
        MutableLiveData<List<Parcelable>> liveData = new MutableLiveData<>();
        // The loading flag is reset in onComplete and in onError.
        this.loading = true;
        long time = System.currentTimeMillis();
        JobFactory.createBatchJob().submit(new BackgroundWork<List<Parcelable>>() {
            @Override
            public List<Parcelable> doInBackground() {
                // Each notebook is added just before its notes, so the list reads as notebook
                // header, its notes, next header, and so on.
                List<Parcelable> lisParcelables = new ArrayList<>();
                /**
                 * 加载顺序
                 * 1-加载子目录（条件，非搜索状态）
                 * 2-加载子目录下的全部笔记（条件，非搜索状态）
                 */

                if (TextUtils.isEmpty(keyword)) {
                    // 非搜索 1-加载子目录
                    List<NoteBook> dbNodes = NoteBookDao.getInstance(getApplication()).getSortedChildren(noteBook.getCid());
                    if (dbNodes != null && !dbNodes.isEmpty()) {
                        for (NoteBook noteBook : dbNodes) {
                            // 第一条是目录
                            lisParcelables.add(noteBook);
                            List<Note> noteList = SqliteNoteDao.getInstance(getApplication()).getNotesInNotebookUnsorted(noteBook.getCid());
                            if (noteList != null && !noteList.isEmpty()) {
                                // 后面是目录下的全部Note
                                lisParcelables.addAll(noteList);
                            }
                        }
                    }
                } else {
                    // 搜索 1-加载子目录（只有子目录下的笔记才能搜索到）
                    List<NoteBook> dbNodes = NoteBookDao.getInstance(getApplication()).getVisibleBooks(noteBook.getCid());
                    if (dbNodes != null && !dbNodes.isEmpty()) {
                        for (NoteBook noteBook : dbNodes) {
                            // 2-从子目录开始搜索
                            List<Note> noteList = SqliteNoteDao.getInstance(getApplication()).searchNotesInNotebook(keyword, noteBook);
                            if (noteList != null && !noteList.isEmpty()) {
                                // 第一条是目录
                                lisParcelables.add(noteBook);
                                // 后面是目录下的全部Note
                                lisParcelables.addAll(noteList);
                            }
                        }
                    }
                }
                return lisParcelables;
            }
        }).enqueue(new TaskCallback<List<Parcelable>>() {
            @Override
            public void onComplete(List<Parcelable> parcelables) {
                LogFacade.createWriter().i("mObjList", "------time44444444-------" + (System.currentTimeMillis() - time));
                loading = false;
                // A null result is treated as an empty list, so displayItems is cleared rather
                // than left with the previous load.
                List<Parcelable> allItems = parcelables == null ? new ArrayList<>() : parcelables;
                // 更新数据
                displayItems.clear();
                displayItems.addAll(allItems);
                // 通知页面刷新
                if (itemsLiveData != null) {
                    // Posts the displayItems instance itself, not a copy, so observers see the
                    // same list that later loads clear and refill.
                    itemsLiveData.postValue(displayItems);
                }
                if (liveData != null) {
                    liveData.postValue(allItems);
                }
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                // On failure only the returned LiveData gets an empty list; displayItems and
                // itemsLiveData keep their previous content.
                liveData.postValue(new ArrayList<>());
            }
        });
        return liveData;
    }

    /**
     * Toggles selNote by cid: if it is already selected it is removed, otherwise it is added
     * unless the limit is reached. The result is 1 on success and 0 with a message when refused;
     * for example, with limitCount 3 and three notes selected, a fourth gets 0.
     */
    public MediatorLiveData<TData<String>> selectNote(Note selNote) {
        MediatorLiveData<TData<String>> data = new MediatorLiveData<>();
        TData<String> resultData = new TData<>();
        boolean hadContain = false;
        for (int i = 0; i < selectedNotes.size(); i++) {
            Parcelable item = selectedNotes.get(i);
            if (item instanceof Note || item instanceof NoteInfo) {
                Note note = (Note) item;
                // Matching is by cid, so a different Note object with the same cid counts as
                // already selected, and only the first match is removed.
                if (note.getCid().equals(selNote.getCid())) {
                    hadContain = true;
                    selectedNotes.remove(i);
                    break;
                }
            }
        }
        if (!hadContain) {
            // 用于判断当前笔记数量，是否达到最大可选取上限
            int canChooseCount = 0;
            // A limitCount of zero or less turns the cap off.
            if (limitCount > 0) {
                // Outside FROM_COUNT_NOTES_ONLY the list size counts; in that mode only Note or
                // NoteInfo entries are counted.
                if (from != CommonConstants.FROM_COUNT_NOTES_ONLY) {
                    canChooseCount = selectedNotes.size();
                } else {
                    if (selectedNotes != null && !selectedNotes.isEmpty()) {
                        for (Parcelable parcelable : selectedNotes) {
                            if (parcelable instanceof NoteInfo || parcelable instanceof Note) {
                                canChooseCount++;
                            }
                        }
                    }
                }
                if (canChooseCount >= limitCount) {
                    resultData.setResult(0);
                    resultData.setErrorMsg("最多只能加" + limitCount + "个，不能再加了哦！");
                    data.postValue(resultData);
                    return data;
                }
            }

            // The limit check comes first, so with limitCount 1 and one note selected, a second
            // pick is refused instead of replacing it.
            if (onlyCanSelectOne) {
                selectedNotes.clear();
            }
            selectedNotes.add(selNote);
        }
        resultData.setResult(1);
        data.postValue(resultData);
        return data;
    }


    public void setBatchEdit(boolean batchEdit) {
        this.batchEdit = batchEdit;
    }

    public void setChoiceModel(boolean choiceModel) {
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
     * Appends only the Note entries found in the holder to the current selection; an empty id, a
     * missing holder or null data leaves the selection unchanged.
     */
    public void loadSelectedFromHolder(String holderId) {
        if (!TextUtils.isEmpty(holderId)) {
            DataHolder holder = DataHolder.findById(holderId, SelectNoteData.class);
            if (holder != null) {
                SelectNoteData data = (SelectNoteData) holder.take();

                if (data != null) {
                    for (Parcelable parcelable : data) {
                        if (parcelable instanceof Note) {
                            selectedNotes.add((Note) parcelable);
                        }
                    }
                }
            }
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public void setSelectedNotes(ArrayList<Note> listSelected) {
        this.selectedNotes = listSelected;
    }


    public void setItemWidth(int mMaxW) {
        this.itemWidth = mMaxW;
    }

    /**
     * Reads the stored copy of the notebook by its cid on the calling thread and uses it unless
     * none is found or its edit status is 2, in which case the passed notebook is kept.
     */
    public void setNoteBook(NoteBook mNoteBook) {
        this.noteBook = mNoteBook;
        if (mNoteBook != null) {
            // 刷新最新的笔记本数据
            NoteBook dstNoteBook = NoteBookDao.getInstance(getApplication()).getByLocalId(mNoteBook.getCid());
            if (dstNoteBook != null && dstNoteBook.getEditStatus() != 2) {
                this.noteBook = dstNoteBook;
            }
        }
    }

    public void setNoteBookType(int noteBookType) {
        this.noteBookType = noteBookType;
    }


    public void setOnlyCanSelectOne(boolean onlyCanSelectOne) {
        this.onlyCanSelectOne = onlyCanSelectOne;
    }

    public void setSearchModel(boolean searchModel) {
        this.searchModel = searchModel;
    }

    /** Whether the list was opened for a search screen that takes the picked notes. */
    public void setHasListener(boolean hasListener) {
        this.hasListener = hasListener;
    }

    /**
     * Returns false without asking the adapter when nothing is listed; a full sync starts only
     * when reorderIfNeeded reports true.
     */
    public final boolean syncPendingAfterReorder() {
        if (displayItems.isEmpty()) {
            return false;
        }
        boolean result = sortAdapter.reorderIfNeeded();
        if (result) {
            NoteDataManager.getInstance(getApplication()).syncAllNoteData();
            return true;
        }
        return false;
    }

    public void syncAllNoteData() {
        NoteDataManager.getInstance(getApplication()).syncAllNoteData();
    }


    public void resetIfLoggedIn() {
        NoteDataManager.getInstance(getApplication()).resetIfLoggedIn();
    }

    /**
     * Runs in the background, flipping the book's top flag between 0 and 1 via 1 - top (0 becomes
     * 1, 1 becomes 0) on the passed object, then posts what placeBookFirst returns, or false on
     * error.
     */
    public LiveData<Boolean> toggleTop(NoteBook noteBook) {
        MediatorLiveData<Boolean> data = new MediatorLiveData<>();
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                noteBook.setTop(1 - noteBook.getTop());
                return sortAdapter.placeBookFirst(noteBook);
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                if (data != null) {
                    data.postValue(aBoolean);
                }
            }

            @Override
            public void onError(Throwable e) {
                data.postValue(false);
            }
        });
        return data;
    }

    public LiveData<TData<String>> fetchNoteBookShareLink(String noteBookCid) {
        return NoteShareRepository.getInstance().fetchNoteBookShareLink(noteBookCid, getApplication());
    }

    /**
     * Clears the list in place, which also empties the list sortAdapter and itemsLiveData were
     * given.
     */
    public void clear() {
        displayItems.clear();
    }

    public void clearSelected() {
        selectedNotes.clear();
    }

    /**
     * Builds light copies that carry only cid, notebook cid and edit status; a null or empty input
     * gives an empty list.
     */
    public ArrayList<Note> copyNotes(List<Note> noteList) {
        ArrayList<Note> newNotes = new ArrayList<>();
        if (noteList != null && !noteList.isEmpty()) {
            for (Note note : noteList) {
                Note newNote = new Note();
                newNote.setCid(note.getCid());
                newNote.setNotebookCid(note.getNotebookCid());
                newNote.setEditStatus(note.getEditStatus());
                newNotes.add(newNote);
            }
        }
        return newNotes;
    }
}
