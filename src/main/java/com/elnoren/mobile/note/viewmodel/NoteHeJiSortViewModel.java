/*
 * Backs a batch edit screen for the items under one notebook, or under no notebook when
 * currentNoteBook is null. loadNotes gathers child notebooks and notes on a background job,
 * appending notebooks and then notes into objList, and posts the list to liveData. moveNote and
 * deleteSelected then edit objList in place and set hasBatchEdit. batchProcessSelected saves
 * objList through NoteSortAdapter and starts a full note sync once the save reports back.
 * Selection is split between selectedNotes and selectedNoteBooks, and isAllSelected compares their
 * combined size with objList's.
 */
package com.elnoren.mobile.note.viewmodel;

import android.app.Application;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.NoteSortAdapter;
import com.gartetor.to.TData;

import java.util.ArrayList;
import java.util.List;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class NoteHeJiSortViewModel extends AndroidViewModel {

    public int from;
    /**
     * A value of -1 turns off filtering in loadNotes. A value of 0 or 1 keeps only the notebooks
     * whose opened state matches it, after any positive state is clamped to 1.
     */
    public int openedState = -1;
    public String keyword;
    /**
     * The number of notebooks in objList after filtering. loadNotes sets it and deleteSelected
     * reduces it.
     */
    public int itemCount = 0;
    public ArrayList<Note> selectedNotes;
    public ArrayList<NoteBook> selectedNoteBooks;
    public NoteBook currentNoteBook;
    /**
     * loadNotes refills this list in place, while setObjList replaces the instance.
     */
    public ArrayList<Parcelable> objList = new ArrayList<>();
    public MediatorLiveData<ArrayList<Parcelable>> liveData = new MediatorLiveData<>();
    public boolean hasBatchEdit;
    public boolean searchModel;

    public NoteHeJiSortViewModel(@NonNull Application application) {
        super(application);
        selectedNotes = new ArrayList<>();
        selectedNoteBooks = new ArrayList<>();
        hasBatchEdit = false;
    }

    public int getFrom() {
        return from;
    }

    public ArrayList<Note> getSelectedNotes() {
        return selectedNotes;
    }

    public ArrayList<NoteBook> getSelectedNoteBooks() {
        return selectedNoteBooks;
    }

    public NoteBook getCurrentNoteBook() {
        return currentNoteBook;
    }

    public int getItemCount() {
        return itemCount;
    }

    public MediatorLiveData<ArrayList<Parcelable>> getLiveData() {
        return liveData;
    }

    public ArrayList<Parcelable> getObjList() {
        return objList;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setCurrentNoteBook(NoteBook mNoteBook) {
        this.currentNoteBook = mNoteBook;
    }

    public void setObjList(ArrayList<Parcelable> mObjList) {
        this.objList = mObjList;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public void setSearchModel(boolean searchModel) {
        this.searchModel = searchModel;
    }

    /**
     * Falls back to the batch-edit string resource when no notebook is open.
     */
    public String getTitle() {
        return currentNoteBook == null
                ? getApplication().getString(R.string.common_batch_edit)
                : currentNoteBook.getName();
    }

    public boolean isObjListEmpty() {
        return objList == null || objList.isEmpty();
    }

    public boolean hasBatchEdit() {
        return hasBatchEdit;
    }

    public boolean isSearchModel() {
        return searchModel;
    }

    public boolean isAllSelected(){
        // Uses >=, so an empty objList always reads as all selected, and so does a selection count
        // larger than the list.
        return selectedNotes.size()+selectedNoteBooks.size()>=objList.size();
    }

    public void loadNotes() {
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<List<Parcelable>>() {
                    @Override
                    public List<Parcelable> doInBackground() {
                        final List<NoteBook> noteBooks;
                        List<Note> noteList = null;
                        // With a notebook, its children and its notes are loaded. In search mode,
                        // notes come from a keyword search over the notebook's tree instead.
                        if(currentNoteBook != null){
                            noteBooks = NoteBookDao.getInstance(getApplication())
                                    .getChildren(currentNoteBook.getCid(), keyword);
                            if (!isSearchModel()) {
                                noteList = SqliteNoteDao.getInstance(getApplication()).getNotesInNotebook(currentNoteBook.getCid());
                            } else {
                                List<Note> notes = NoteDataManager.getInstance(getApplication()).searchNotesInBookTree(keyword, currentNoteBook);
                                if (notes != null && !notes.isEmpty()) {
                                    // Search hits are sorted through a NoteSortAdapter built over
                                    // the result list before they are appended.
                                    NoteSortAdapter sortAdapter = new NoteSortAdapter(getApplication(), notes);
                                    sortAdapter.sortItems();
                                }
                                noteList = notes;
                            }
                        }else {
                            // Without a notebook, the DAO is asked for the children of null and,
                            // outside search, for the notes that belong to no notebook.
                            noteBooks = NoteBookDao.getInstance(getApplication()).getChildren(null, keyword);
                            if (!isSearchModel()) {
                                noteList = SqliteNoteDao.getInstance(getApplication()).getNotesWithoutNotebook();
                            } else {
                                List<Note> notes = NoteDataManager.getInstance(getApplication()).searchNotesInBookTree(keyword,null);
                                if (notes != null && !notes.isEmpty()) {
                                    NoteSortAdapter sortAdapter = new NoteSortAdapter(getApplication(), notes);
                                    sortAdapter.sortItems();
                                }
                                noteList = notes;
                            }
                        }

                        // Walks backwards so each removal does not shift the indexes still to be
                        // visited. For example, a notebook with opened state 3 is treated as 1 and
                        // kept when openedState is 1.
                        if (openedState != -1 && noteBooks != null) {
                            for (int i = noteBooks.size() - 1; i >= 0; i--) {
                                NoteBook delNoteBook = noteBooks.get(i);
                                int opend = delNoteBook.getOpenedState();
                                if (opend > 0) {
                                    opend = 1;
                                }
                                if (opend != openedState) {
                                    noteBooks.remove(i);
                                }
                            }
                        }
                        List<Parcelable> dataList = new ArrayList<>();
                        if (noteBooks != null && !noteBooks.isEmpty()) {
                            // Counted after the filter, so itemCount matches the number of
                            // notebooks actually put in the list.
                            itemCount = noteBooks.size();
                            dataList.addAll(noteBooks);
                        } else {
                            itemCount = 0;
                        }
                        if (noteList != null && !noteList.isEmpty()) {
                            dataList.addAll(noteList);
                        }
                        // Outside search mode, the combined list of notebooks and notes goes
                        // through reorderIfNeeded before it is returned.
                        if (!isSearchModel()) {
                            NoteSortAdapter sortAdapter = new NoteSortAdapter(getApplication(), dataList);
                            sortAdapter.reorderIfNeeded();
                        }
                        return dataList;
                    }
                })
                .enqueue(new TaskCallback<List<Parcelable>>() {
                    @Override
                    public void onComplete(List<Parcelable> objs) {
                        // Refilled in place, so the posted list is the same instance held by
                        // objList and by earlier observers.
                        NoteHeJiSortViewModel.this.objList.clear();
                        NoteHeJiSortViewModel.this.objList.addAll(objs);
                        if (NoteHeJiSortViewModel.this.liveData != null) {
                            NoteHeJiSortViewModel.this.liveData.postValue(objList);
                        }
                    }

                    // On failure nothing is posted, so observers keep the previous list.
                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    /**
     * Both positions index into objList, and the from parameter shadows the field of the same
     * name. The move is applied through a NoteSortAdapter built over objList.
     */
    public void moveNote(int from, int to){
        hasBatchEdit = true;
        new NoteSortAdapter(getApplication(), objList).moveItem(from, to);
    }

    /**
     * Each remove drops the first element equal to a selected item. itemCount goes down by the
     * number of selected notebooks, and both selections are emptied before the list is posted.
     */
    public void deleteSelected() {
        for (Note note : selectedNotes){
            objList.remove(note);
        }
        for (NoteBook notebook : selectedNoteBooks){
            objList.remove(notebook);
        }
        hasBatchEdit = true;
        itemCount -= selectedNoteBooks.size();
        selectedNotes.clear();
        selectedNoteBooks.clear();
        liveData.postValue(objList);
    }

    /**
     * Saves objList asynchronously. The first value from the save detaches its source right away,
     * starts syncAllNoteData, and is then forwarded to the returned LiveData.
     */
    public LiveData<TData<String>> batchProcessSelected(){
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        LiveData<TData<String>> data = new NoteSortAdapter(getApplication(), objList).saveItemsAsync(objList);
        result.addSource(data, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                result.removeSource(data);
                NoteDataManager.getInstance(getApplication()).syncAllNoteData();
                result.postValue(stringTData);
            }
        });
        return result;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setHasBatchEdit(boolean hasBatchEdit) {
        this.hasBatchEdit = hasBatchEdit;
    }

    /**
     * Changing the keyword empties objList at once, without posting, so stale results are gone
     * before loadNotes fills the list again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        objList.clear();
    }


    /**
     * Replaces the list instance. A list returned earlier by getSelectedNotes stops following
     * deleteSelected's clear.
     */
    public void setSelectedNotes(ArrayList<Note> listSelectedNote) {
        this.selectedNotes = listSelectedNote;
    }

    public void setSelectedNoteBooks(ArrayList<NoteBook> listSelectedNoteBook) {
        this.selectedNoteBooks = listSelectedNoteBook;
    }
}
