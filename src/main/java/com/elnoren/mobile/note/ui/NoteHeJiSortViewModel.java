/*
 * Holds the state of a screen that lists the children of one notebook collection: the current
 * notebook, mode flags, the selection, filter values and the item list handed to a
 * NoteSortAdapter. setNoteBook should run before loadItems, because loadItems queries the
 * repository with currentNoteBook. loadItems refills items in place from the first repository
 * result and returns that list through LiveData. toggleTop flips a notebook's top flag and
 * reorders through the adapter on a background job. Most other methods expose fields or delegate
 * to repository and manager singletons.
 */
package com.elnoren.mobile.note.ui;

import android.app.Application;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSortAdapter;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import app.note.repository.NoteBookRepository;
import app.note.repository.NoteShareRepository;
import com.gartetor.to.TData;

import java.util.ArrayList;

/**
 * 合集列表 ViewModel
 */
public class NoteHeJiSortViewModel extends AndroidViewModel {
    /**
     * The list the screen shows; the constructor gives this same instance to the adapter, and
     * loadItems refills it in place rather than reassigning it.
     */
    public ArrayList<Parcelable> items;
    /**
     * Set to true when loadItems starts and back to false only when its first result arrives; if
     * the source never emits, it stays true.
     */
    public boolean loading;
    public int maxWidth;

    public NoteBook currentNoteBook;
    public boolean choiceModel;
    public boolean searchModel;
    public boolean batchEdit;
    /**
     * The current selection; setSelectedNoteBooks swaps in the caller's list, after which
     * clearSelected and getSelectedNoteBooks act on that list.
     */
    public ArrayList<NoteBook> selectedNoteBooks = new ArrayList<>();
    public int noteBookType;
    public int sourceType;
    public int limitCount;
    public String courseId;
    public String classId;
    public String keyword;
    public NoteSortAdapter adapter;

    public NoteHeJiSortViewModel(@NonNull Application application) {

        super(application);
        this.items = new ArrayList<>();
        this.loading = false;
        // One third of the screen width after removing 36dp: on a 1080px screen where 36dp is
        // 108px this gives (1080 - 108) / 3 = 324px, cut down to an int.
        this.maxWidth = (int) ((ScreenUtil.getScreenSize(ScreenUtil.getDisplay(application)).getWidth() -
                                       DimensionUtils.dpToPx(getApplication(), 36F)) / 3F);
        this.adapter = new NoteSortAdapter(getApplication(), items);

    }


    /**
     * 加载合集的子集
     *
     * @return 加载出的列表
     */
    public LiveData<ArrayList<Parcelable>> loadItems() {
        // A MediatorLiveData passes on source values only while it has active observers, so the
        // load completes once the caller observes the returned data.
        final MediatorLiveData<ArrayList<Parcelable>> result = new MediatorLiveData<>();
        loading = true;
        final LiveData<ArrayList<Parcelable>> source = NoteBookRepository.getInstance().loadNoteBooksWithNotes(
                getApplication(), currentNoteBook);
        result.addSource(source, new Observer<ArrayList<Parcelable>>() {
            @Override
            public void onChanged(ArrayList<Parcelable> parcelables) {
                // Removing the source first makes this a one-shot read, so later emissions from
                // the repository do not overwrite items.
                result.removeSource(source);
                loading = false;

                // A null result counts as an empty list, so the clear and addAll below leave items
                // empty instead of failing.
                ArrayList<Parcelable> items = parcelables == null ? new ArrayList<>() : parcelables;
                getItemList().clear();
                getItemList().addAll(items);
                if (result != null) {
                    // The posted value is the items list itself, the same instance this view model
                    // keeps and the adapter was given.
                    result.postValue(getItemList());
                }
            }
        });
        return result;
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

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public void setSelectedNoteBooks(ArrayList<NoteBook> selectedNoteBooks) {
        this.selectedNoteBooks = selectedNoteBooks;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Replaces the passed notebook with the stored one looked up by its cid. The passed object is
     * kept when no stored one is found or when the stored one's edit status is 2.
     */
    public void setNoteBook(NoteBook noteBook) {
        this.currentNoteBook = noteBook;
        if (this.currentNoteBook != null) {
            NoteBook book = NoteBookDao.getInstance(getApplication()).getByLocalId(this.currentNoteBook.getCid());
            if (book != null && book.getEditStatus() != 2) {
                this.currentNoteBook = book;
            }
        }
    }

    public void setNoteBookType(int noteBookType) {
        this.noteBookType = noteBookType;
    }

    public void setSearchModel(boolean searchModel) {
        this.searchModel = searchModel;
    }

    public void sync() {
        NoteDataManager.getInstance(getApplication()).resetIfLoggedIn();
    }

    public LiveData<Boolean> toggleTop(NoteBook noteBook) {
        final MediatorLiveData<Boolean> data = new MediatorLiveData<>();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        // 1 - top swaps the flag: 0 gives 1 and 1 gives 0. The flag is changed on
                        // the notebook object itself, before the adapter reorders.
                        noteBook.setTop(1 - noteBook.getTop());
                        // The Boolean from placeBookFirst becomes the value posted to the caller.
                        return adapter.placeBookFirst(noteBook);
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
                    public void onError(Throwable throwable) {
                        // A thrown error is posted as false, so observers see false both on
                        // failure and when placeBookFirst returns false.
                        data.postValue(false);
                    }
                });
        return data;
    }

    public LiveData<TData<String>> fetchNoteBookInfo(String noteBookCid) {
        return NoteShareRepository.getInstance().fetchNoteBookShareLink(noteBookCid, getApplication());
    }

    public boolean isBatchEdit() {
        return batchEdit;
    }

    public boolean isChoiceModel() {
        return choiceModel;
    }

    public boolean isSearchModel() {
        return searchModel;
    }

    /**
     * Builds a new list that holds only the NoteBook instances of the current selection.
     */
    public ArrayList<NoteBook> getSelectedNoteBookList() {
        ArrayList<NoteBook> books = new ArrayList<>();
        for (Parcelable item : selectedNoteBooks) {
            if (item instanceof NoteBook) {
                books.add((NoteBook) item);
            }
        }
        return books;
    }

    public int getSelectedCount() {
        // Returns -1 when neither choice nor search mode is on, for example batch edit alone, so
        // "no count applies" differs from a count of zero.
        return choiceModel || searchModel ? selectedNoteBooks.size() : -1;
    }

    public SelectNoteData getSelectNoteData() {
        // Builds a new SelectNoteData and fills it from the current selection.
        SelectNoteData data = new SelectNoteData();
        data.addAll(selectedNoteBooks);
        return data;
    }

    public boolean isSyncing() {
        return NoteDataManager.getInstance(getApplication()).hasPendingUploads();
    }

    public void clear() {
        items.clear();
    }

    public void clearSelected() {
        selectedNoteBooks.clear();
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public boolean isLoading() {
        return loading;
    }

    public NoteBook getNoteBook() {
        return currentNoteBook;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getClassId() {
        return classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public ArrayList<NoteBook> getSelectedNoteBooks() {
        return selectedNoteBooks;
    }

    public int getNoteBookType() {
        return noteBookType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public LiveData<NoteBook> observeNoteBookByCid(String cid) {
        return NoteShareRepository.getInstance().getNoteBookByCid(getApplication(), cid);
    }

    /**
     * Uses the same repository lookup by cid as observeNoteBookByCid.
     */
    public LiveData<NoteBook> observeNoteBook(String cid) {
        return NoteShareRepository.getInstance().getNoteBookByCid(getApplication(), cid);
    }

    public LiveData<Double> observeNoteBookValue(String cid) {
        return NoteShareRepository.getInstance().getNoteSort(getApplication(), cid);
    }

    public ArrayList<Parcelable> getItemList() {
        return items;
    }

    /**
     * True when there is no current notebook, or when its cid is empty or the literal "-1". The
     * null check runs first, so the cid reads never see a null notebook.
     */
    public boolean isNoNoteBook() {
        return currentNoteBook == null ||
                       TextUtils.equals(currentNoteBook.getCid(), "-1") ||
                       TextUtils.isEmpty(currentNoteBook.getCid());
    }
}
