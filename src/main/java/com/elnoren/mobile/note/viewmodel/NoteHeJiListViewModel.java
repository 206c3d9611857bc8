/*
 * Holds the state for a notebook list screen. loadNoteBooks reads category-5 notebooks from
 * NoteBookDao on a background job, refills allNoteBooks, and posts the result to both the shared
 * liveData and a LiveData returned per call. Selection lives in selectedList: setHejiNoteBook and
 * loadSelectedFromHolder seed it, and selectNoteBook toggles entries against limitCount and
 * onlyCanSelectOne. After each successful load, exitBatchIfSelected asks the NoteSortAdapter,
 * which was given allNoteBooks at construction, whether a reorder was needed, and starts a full
 * note sync if so. Screen flags such as keyword, choiceModel and searchModel are plain fields that
 * callers set before loading.
 */
package com.elnoren.mobile.note.viewmodel;

import android.app.Application;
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
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.NoteSortAdapter;
import app.note.repository.NoteShareRepository;
import com.gartetor.to.TData;

import java.util.ArrayList;
import java.util.List;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class NoteHeJiListViewModel extends AndroidViewModel {
    /**
     * Created once in the constructor over allNoteBooks. allNoteBooks is only cleared and
     * refilled, never reassigned, so the helper keeps the same list object that loads update.
     */
    public NoteSortAdapter noteHelper;
    /**
     * The current selection. setSelectedList replaces this list object, so a list returned earlier
     * by getSelectedList no longer follows later changes.
     */
    public ArrayList<NoteBook> selectedList = new ArrayList<>();
    public ArrayList<NoteBook> allNoteBooks = new ArrayList<>();
    /**
     * Both load callbacks post the allNoteBooks instance itself, so observers get the same list
     * object each time, not a snapshot.
     */
    public MediatorLiveData<ArrayList<NoteBook>> liveData = new MediatorLiveData<>();
    public boolean loading = false;
    public String keyword;
    public NoteBook hejiNoteBook;
    /**
     * A value of zero or less turns off the cap in selectNoteBook.
     */
    public int limitCount;
    public boolean choiceModel, searchModel;
    public int maxWidth;
    public int from;
    public NoteBook currentNoteBook;
    public int noteBookType;
    public boolean onlyCanSelectOne;
    public boolean batchEdit;
    public String courseId;
    public String classId;


    public boolean isLoading() {
        return loading;
    }

    public boolean isNoCurrentNoteBook() {
        // A null notebook, a cid of "-1", or a null or empty cid all count as having no current
        // notebook.
        return currentNoteBook == null ||TextUtils.equals(currentNoteBook.getCid(),"-1")||TextUtils.isEmpty(currentNoteBook.getCid());
    }

    public boolean isSearchModel() {
        return searchModel;
    }

    public boolean isSelectedEmpty() {
        return selectedList.isEmpty();
    }

    public boolean isNoteSyncing() {
        return NoteDataManager.getInstance(getApplication()).hasPendingUploads();
    }

    public NoteHeJiListViewModel(@NonNull Application application) {
        super(application);
        int width = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(application)).getWidth();
        // One third of the screen width after 36dp is taken off. For example, a width of 1080px at
        // density 3 gives (1080 - 108) / 3 = 324.
        maxWidth = (int) ((width - DimensionUtils.dpToPx(getApplication(), 36f)) / 3f);
        noteHelper = new NoteSortAdapter(getApplication(), allNoteBooks);
    }

    /**
     * Starts the query on a batch job and returns at once. On success the returned LiveData gets
     * the loaded list. On error it gets a copy of the last loaded allNoteBooks, which is empty
     * before the first success. The shared liveData is posted in both cases.
     */
    public LiveData<List<NoteBook>> loadNoteBooks() {
        MutableLiveData<List<NoteBook>> result = new MutableLiveData<>();
        // onComplete and onError clear this flag.
        loading = true;
        // Used only to log the elapsed milliseconds when the load completes.
        final long time = System.currentTimeMillis();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<List<NoteBook>>() {
                    @Override
                    public List<NoteBook> doInBackground() {
                        // A null or empty keyword lists every notebook of category 5. Any other
                        // keyword narrows that same category through the DAO search.
                        return TextUtils.isEmpty(keyword)
                                ? NoteBookDao.getInstance(getApplication()).getByCategory(5)
                                : NoteBookDao.getInstance(getApplication()).searchByCategory(5, keyword);
                    }
                })
                .enqueue(new TaskCallback<List<NoteBook>>() {
                    @Override
                    public void onComplete(List<NoteBook> noteBooks) {
                        LogFacade.createWriter().i("mObjList", "------time44444444-------" + (System.currentTimeMillis() - time));
                        loading = false;
                        // A null result is treated as empty, so allNoteBooks is cleared rather
                        // than left holding the previous load.
                        if (noteBooks == null) {
                            noteBooks = new ArrayList<>();
                        }
                        // Clearing and refilling keeps the instance that noteHelper and the
                        // liveData observers already hold.
                        allNoteBooks.clear();
                        allNoteBooks.addAll(noteBooks);
                        // Runs only after the refill, so the reorder check sees the new data. It
                        // may start a full sync as a side effect.
                        exitBatchIfSelected();
                        if (NoteHeJiListViewModel.this.liveData != null) {
                            NoteHeJiListViewModel.this.liveData.postValue(allNoteBooks);
                        }
                        if (result != null) {
                            // The per-call LiveData gets the raw query result, while the shared
                            // liveData gets allNoteBooks.
                            result.postValue(noteBooks);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        LogFacade.createWriter().i("mObjList", "load notebooks error: " + error);
                        loading = false;
                        if (NoteHeJiListViewModel.this.liveData != null) {
                            NoteHeJiListViewModel.this.liveData.postValue(allNoteBooks);
                        }
                        result.postValue(new ArrayList<>(allNoteBooks));
                    }
                });
        return result;
    }

    public final List<NoteBook> searchNoteBooks(String keyword, NoteBook noteBook) {
        return queryNoteBooks(keyword, noteBook);
    }

    /**
     * Runs on the calling thread. With no notebook, the null is passed through to queryBooks. With
     * a notebook, its children are listed, filtered by keyword.
     */
    public List<NoteBook> queryNoteBooks(String keyword, NoteBook mNoteBook) {
        if (mNoteBook == null) {
            return NoteBookDao.getInstance(getApplication()).queryBooks(keyword, mNoteBook);
        } else {
            return NoteBookDao.getInstance(getApplication()).getChildren(mNoteBook.getCid(),keyword);
        }
    }

    /**
     * Toggles a notebook by cid: one already selected is removed, and otherwise it is added if the
     * cap allows. The result code is 1 on success, or 0 with a message when the cap blocks the
     * add. Every selected entry must have a non-null cid for the equals call.
     */
    public MediatorLiveData<TData<String>> selectNoteBook(NoteBook selNoteBook) {
        MediatorLiveData<TData<String>> data = new MediatorLiveData<>();
        TData<String> result = new TData<>();
        boolean hasSelected = false;
        for (int i = 0; i < selectedList.size(); i++) {
            Object item = selectedList.get(i);
            if (item instanceof NoteBook) {
                NoteBook selected = (NoteBook) item;
                if (selected.getCid().equals(selNoteBook.getCid())) {
                    // The loop stops at the first match, so at most one entry with this cid is
                    // removed per call.
                    selectedList.remove(i);
                    hasSelected = true;
                    break;
                }
            }
        }

        if (!hasSelected) {
            // In FROM_SELECT_NOTE mode, only entries that are Note or NoteInfo instances count
            // toward the cap. In any other mode, every entry counts. For example, with limitCount
            // 3 and three entries selected in another mode, a fourth add is rejected.
            if (limitCount > 0 && (from != CommonConstants.FROM_SELECT_NOTE ? selectedList
                    .size() : selectedList != null && !selectedList.isEmpty() ? (int) selectedList.stream().filter(obj -> (Object) obj instanceof Note || (Object) obj instanceof NoteInfo).count() : 0) >= limitCount) {//已达到可选数量上限
                result.setResult(0);
                result.setErrorMsg("最多只能加" + limitCount + "个，不能再加了哦！");
                // The posted value stays on the LiveData, so an observer attached after this
                // method returns still receives it.
                data.postValue(result);
                return data;
            }
            // The cap is checked before this clear. So with limitCount 1 and one entry already
            // selected outside FROM_SELECT_NOTE, the add is rejected rather than replacing the old
            // pick.
            if (onlyCanSelectOne) {
                selectedList.clear();
            }
            this.selectedList.add(selNoteBook);
        }
        result.setResult(1);
        data.postValue(result);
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
     * Also appends the notebook to selectedList without checking its cid, so calling this twice
     * adds it twice.
     */
    public void setHejiNoteBook(NoteBook hejiNoteBook) {
        this.hejiNoteBook = hejiNoteBook;
        if (hejiNoteBook != null) {
            this.selectedList.add(hejiNoteBook);
        }
    }

    /**
     * Appends the NoteBook entries of the SelectNoteData stored under holderId and skips other
     * item types. An empty id, a missing holder or null data leaves the selection unchanged.
     */
    public void loadSelectedFromHolder(String holderId) {
        if(!TextUtils.isEmpty(holderId)){
            DataHolder<SelectNoteData> holder = DataHolder.findById(holderId, SelectNoteData.class);
            if(holder!=null){
                SelectNoteData selectedData = holder.take();
                if(selectedData!=null){
                    for(Object item : selectedData){
                        if(!(item instanceof NoteBook)){
                            continue;
                        }
                        selectedList.add((NoteBook) item);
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

    public void setSelectedList(ArrayList<NoteBook> listSelected) {
        this.selectedList = listSelected;
    }

    public void setMaxWidth(int mMaxW) {
        this.maxWidth = mMaxW;
    }

    /**
     * Prefers the DAO copy found by cid. The passed-in object is kept when that copy is missing or
     * has edit status 2.
     */
    public void setCurrentNoteBook(NoteBook mNoteBook) {
        this.currentNoteBook = mNoteBook;
        if (mNoteBook != null) {
            NoteBook book = NoteBookDao.getInstance(getApplication())
                    .getByLocalId(mNoteBook.getCid());
            if(book!=null&&book.getEditStatus() != 2){
                currentNoteBook = book;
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

    /**
     * 顺序有变动时触发全量同步
     */
    public final boolean exitBatchIfSelected() {
        // With nothing loaded there is nothing to reorder, so no sync starts.
        if (allNoteBooks.isEmpty()) {
            return false;
        }
        // A true result from the adapter is what triggers the full sync below.
        boolean needSyncData = noteHelper.reorderIfNeeded();
        if (needSyncData) {
            NoteDataManager.getInstance(getApplication()).syncAllNoteData();
            return true;
        }
        return false;
    }

    /**
     * Runs the same full sync that exitBatchIfSelected starts after a reorder.
     */
    public void stopNoteSync() {
        NoteDataManager.getInstance(getApplication()).syncAllNoteData();
    }

    public void startNoteSync() {
        NoteDataManager.getInstance(getApplication()).resetIfLoggedIn();
    }

    /**
     * Flips top with 1 - top, so 0 becomes 1 and 1 becomes 0. The passed notebook is changed in
     * place on the background thread before noteHelper places it. The LiveData gets the helper's
     * result, or false on error.
     */
    public LiveData<Boolean> toggleTop(NoteBook noteBook) {
        MediatorLiveData<Boolean> data = new MediatorLiveData<>();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        // Assumes top is 0 or 1. A value of 2, for example, would become -1.
                        noteBook.setTop(1-noteBook.getTop());
                        return noteHelper.placeBookFirst(noteBook);
                    }
                })
                .enqueue(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean aBoolean) {
                        if (data != null) {
                            data.postValue(aBoolean);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        LogFacade.createWriter().i("toggleTop", "toggle top error: " + error);
                        data.postValue(false);
                    }
                });
        return data;
    }

    public LiveData<TData<String>> loadNoteBookResult(String noteBookCid) {
        return NoteShareRepository.getInstance().fetchNoteBookShareLink(noteBookCid, getApplication());
    }

    public void clear() {
        allNoteBooks.clear();
    }

    public void clearSelected() {
        selectedList.clear();
    }

    public String getClassId() {
        return classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getFrom() {
        return from;
    }

    public NoteBook getHejiNoteBook() {
        return hejiNoteBook;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public ArrayList<NoteBook> getSelectedList() {
        return selectedList;
    }

    public LiveData<NoteBook> observeNoteBook(String noteBookCid){
        return NoteShareRepository.getInstance().getNoteBookByCid(getApplication(), noteBookCid);
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public NoteBook getCurrentNoteBook() {
        return currentNoteBook;
    }

    public MediatorLiveData<ArrayList<NoteBook>> getLiveData() {
        return liveData;
    }


    public int getNoteBookType() {
        return noteBookType;
    }

    public ArrayList<NoteBook> getAllNoteBooks() {
        return allNoteBooks;
    }

    public int getSelectedCount() {
        // Returns -1 when neither choice nor search mode is on. A result of 0 means a mode is on
        // with nothing selected.
        return choiceModel || searchModel ? selectedList.size() : -1;

    }

    /**
     * Wraps the current selection in a new SelectNoteData, the type that loadSelectedFromHolder
     * reads back.
     */
    public SelectNoteData getSelectData(){
        SelectNoteData selectData = new SelectNoteData();
        selectData.addAll(selectedList);
        return selectData;
    }

    /**
     * Returns a new list holding only the NoteBook entries of the selection.
     */
    public ArrayList<NoteBook> getSelectedNoteBooks(){
        ArrayList<NoteBook> selectdList = new ArrayList<>();
        for(Object item : selectedList){
            if(!(item instanceof NoteBook)){
                continue;
            }
            selectdList.add((NoteBook) item);
        }
        return selectdList;
    }


    public boolean isBatchEdit() {
        return batchEdit;
    }

    public boolean isChoiceModel() {
        return choiceModel;
    }

    public boolean isAllNoteBooksEmpty() {
        return allNoteBooks.isEmpty();
    }
}
