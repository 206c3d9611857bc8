/*
 * Holds the state of a batch-edit screen over notebooks and notes: one mixed list of items, the
 * user's current selection, and flags for search mode and whether anything changed. loadData fills
 * objList on a background job from the notebook and note DAOs, filters and sorts it, and posts it
 * through objListLiveData. The selection methods then pick entries from that list. The action
 * methods (restore, server delete, local permanent delete, saving the order) read selectedNotes
 * and selectedNoteBooks and report a TData result through a new LiveData per call. Setters such as
 * setNoteBook, setKeyword, setSearchMode and setOpenedState should run before loadData, because
 * the background work reads those fields when it executes.
 */
package com.elnoren.mobile.note.viewmodel;

import android.app.Application;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.NoteSortAdapter;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.event2.NoteHolder;

import task.JobFactory;
import task.BackgroundWork;
import task.TaskCallback;

import app.note.repository.NoteRecycleRepository;

/**
 * Extends AndroidViewModel so the DAOs, NoteSortAdapter and string resources can be reached
 * through the Application rather than through an Activity.
 */
public class NoteBatchEditViewModel extends AndroidViewModel {
    /**
     * Holds NoteBook entries followed by the NoteInfo entries built in loadData. Removal and
     * contains checks on this list, and on the selection lists, match by equals.
     */
    public ArrayList<Parcelable> objList = new ArrayList<>();
    /**
     * Always posts the objList instance itself, so observers share a list that later in-place
     * edits (clear, addAll, remove, moveItem) change directly.
     */
    public MediatorLiveData<ArrayList<Parcelable>> objListLiveData = new MediatorLiveData<>();
    /**
     * 打开的笔记本
     */
    public NoteBook currentNoteBook;
    /**
     * The selection lists are cleared in place by the action methods, but setSelectedNotes and
     * setSelectedNoteBooks replace them with the caller's own lists.
     */
    public ArrayList<Note> selectedNotes = new ArrayList<>();
    public ArrayList<NoteBook> selectedNoteBooks = new ArrayList<>();
    /**
     * 是否进行了编辑操作
     */
    public boolean batchEditing = false;
    /**
     * 是否为搜索模式
     */
    public boolean searchMode;

    public NoteBatchEditViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * -1 turns off the notebook filter in loadData. Any other value keeps only notebooks whose
     * opened state, with positive values folded to 1, equals it. For example, openedState 1 keeps
     * a book whose state is 3.
     */
    public int openedState=-1;
    public int getOpenedState2(){
        return openedState;
    }

    /**
     * Inside a notebook the title is that notebook's name. At top level it is the generic
     * batch-edit string.
     */
    public String getTitle() {
        if (currentNoteBook == null) {
            return getApplication().getString(R.string.common_batch_edit);
        } else {
            return currentNoteBook.getName();
        }
    }

    /**
     * 选中的笔记本中是否有类别为 5 的笔记本
     */
    public boolean containsSpecialBook() {
        // Returns on the first selected notebook whose category is 5. An empty selection gives
        // false.
        for (Object item : selectedNoteBooks) {
            if (item instanceof NoteBook
                    && ((NoteBook) item).getCategory() == 5) {
                return true;
            }
        }
        return false;
    }

    public boolean isObjListEmpty() {
        return objList == null || objList.isEmpty();
    }

    public boolean isBatchEditing() {
        return batchEditing;
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    public boolean isAllSelected() {
        // Compares counts only. For example, 3 books plus 2 notes selected against 5 items gives
        // true. Because the test is >=, selections that hold items no longer in objList still
        // count toward the total.
        return selectedNotes.size() + selectedNoteBooks.size() >= objList.size();
    }

    public boolean isNothingSelected() {
        return selectedNoteBooks.isEmpty() && selectedNotes.isEmpty();
    }

    /**
     * Despite its name, loadData sets this to the number of notebooks that survive filtering, and
     * removeSelected subtracts the selected notebooks from it.
     */
    public int noteCount = 0;
    public String keyword;

    public void loadData() {
        // Reads currentNoteBook, keyword, searchMode and openedState when the job runs, not when
        // loadData is called.
        JobFactory.createBatchJob().submit(new BackgroundWork<List<Parcelable>>() {
            @Override
            public List<Parcelable> doInBackground() {
                List<NoteBook> listNoteBook = null;
                // Notebooks come from the children of the open notebook, or from the top level
                // when no notebook is open, passing the keyword to the DAO.
                if (currentNoteBook != null) {
                    listNoteBook = NoteBookDao.getInstance(getApplication()).getChildren(currentNoteBook.getCid(), keyword);
                } else {
                    listNoteBook = NoteBookDao.getInstance(getApplication()).getChildren(null, keyword);
                }
                List<Note> listNote = null;
                if (currentNoteBook != null) {
                    // Outside search mode the notes come straight from the notebook. In search
                    // mode they come from a keyword search and are sorted right away.
                    if (!isSearchMode()) {
                        listNote = SqliteNoteDao.getInstance(getApplication())
                                .getNotesInNotebook(currentNoteBook.getCid());
                    } else {
                        listNote = NoteDataManager.getInstance(getApplication())
                                .searchNotesInBook(keyword, currentNoteBook);
                        if (listNote != null && !listNote.isEmpty()) {
                            new NoteSortAdapter(getApplication(), listNote).sortItems();
                        }
                    }
                } else {
                    // With no notebook open, normal mode lists only the notes that belong to no
                    // notebook, while search passes a null book to the search.
                    if (!isSearchMode()) {
                        listNote = SqliteNoteDao.getInstance(getApplication())
                                .getNotesWithoutNotebook();
                    } else {
                        listNote = NoteDataManager.getInstance(getApplication())
                                .searchNotesInBook(keyword, null);
                        if (listNote != null && !listNote.isEmpty()) {
                            new NoteSortAdapter(getApplication(), listNote).sortItems();
                        }
                    }
                }

                // 按打开状态过滤笔记本,大于 0 的状态视为 1
                if(openedState != -1&&listNoteBook != null){
                    // Walks backwards so that removing index i does not shift the indexes still to
                    // be visited.
                    for(int i = listNoteBook.size() -1;i>=0;i--){
                        int state = listNoteBook.get(i).getOpenedState();
                        state = state>0 ? 1 : state;
                        if(state != openedState){
                            listNoteBook.remove(i);
                        }
                    }
                }
                List<Parcelable> listResult = new ArrayList<>();
                if (listNoteBook != null && !listNoteBook.isEmpty()) {
                    // noteCount gets the filtered notebook count, or 0 when there are none.
                    noteCount = listNoteBook.size();
                    listResult.addAll(listNoteBook);
                } else {
                    noteCount = 0;
                }
                if (listNote != null && !listNote.isEmpty()) {
                    // Notes are converted to NoteInfo and placed after all notebooks.
                    listResult.addAll(toNoteInfoList(listNote));
                }
                // Only non-search lists are reordered, so search results keep the order that
                // sortItems gave them.
                if (!isSearchMode()) {
                    new NoteSortAdapter(getApplication(), listResult).reorderIfNeeded();
                }
                return listResult;
            }
        }).enqueue(new TaskCallback<List<Parcelable>>() {
            @Override
            public void onComplete(List<Parcelable> listResult) {
                // Refills the same list instance instead of replacing it, so references that
                // callers already hold stay valid.
                objList.clear();
                objList.addAll(listResult);
                if (objListLiveData != null) {
                    objListLiveData.postValue(objList);
                }
            }

            // Failures are ignored: objList keeps its previous content and nothing is posted.
            @Override
            public void onError(Throwable throwable) {

            }
        });


    }

    /**
     * Reorders objList in place through the adapter. Setting batchEditing lets callers tell that
     * the order changed and may need saving with purgeItems.
     */
    public void moveItem(int fromPosition, int toPosition) {
        batchEditing = true;
        new NoteSortAdapter(getApplication(), objList).moveItem(fromPosition, toPosition);
    }

    /**
     * 还原
     */
    public LiveData restoreNotes() {
        final MediatorLiveData resultLiveData = new MediatorLiveData();
        // The list that will remain is worked out before the request: a copy of objList minus
        // every selected note and notebook.
        final ArrayList<Parcelable> remainObjList = new ArrayList<>(objList);
        // Builds a comma-joined id string. Notes "a","b" and book "c" give "a,b,c," and the trim
        // below leaves "a,b,c". An empty selection leaves "".
        String sourCids = "";
        for (Note note : selectedNotes) {
            sourCids = sourCids + note.getCid() + ",";
            remainObjList.remove(note);
        }

        for (NoteBook noteBook : selectedNoteBooks) {
            sourCids = sourCids + noteBook.getCid() + ",";
            remainObjList.remove(noteBook);
        }
        if (!TextUtils.isEmpty(sourCids)) {
            sourCids = sourCids.substring(0, sourCids.length() - 1);
        }

        LiveData<Resource2<TData<String>>> liveData = NoteRecycleRepository.getInstance().restoreRecycleNotes(sourCids);

        resultLiveData.addSource(liveData, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> dataResource) {
                // Loading states are skipped, and only the first non-loading emission is handled.
                // dataResource is dereferenced without a null check.
                if (dataResource.isLoading()) {
                    return;
                }
                // objList becomes the precomputed remainder whatever the result. Nothing is posted
                // to objListLiveData, so observers of that LiveData see the change only through
                // the shared instance.
                objList.clear();
                objList.addAll(remainObjList);
                // Detaches after the first final result so later emissions from the repository are
                // not processed again.
                resultLiveData.removeSource(liveData);
                TData<String> responseData = dataResource.data;
                // A missing body is reported as result 0 with an error message, so observers
                // always receive a TData.
                if (responseData == null) {
                    responseData = new TData<>();
                    responseData.setResult(0);
                    responseData.setErrorMsg("还原失败");
                } else if (responseData.getResult() == 1) {
                    batchEditing = true;
                    selectedNotes.clear();
                    selectedNoteBooks.clear();
                }
                resultLiveData.postValue(responseData);
            }
        });
        return resultLiveData;
    }

    /**
     * 删除选择项
     */
    public void removeSelected() {
        //删除所有的选择项
        for (Note note : selectedNotes) {
            // Removes the selection locally only: no DAO or repository is called here.
            objList.remove(note);
        }
        for (NoteBook noteBook : selectedNoteBooks) {
            objList.remove(noteBook);
        }
        batchEditing = true;
        // Subtracts only the notebooks, in line with noteCount counting notebooks.
        noteCount -= selectedNoteBooks.size();
        selectedNotes.clear();
        selectedNoteBooks.clear();
        objListLiveData.postValue(objList);
    }

    /**
     * 保存列表项
     */
    public LiveData<TData<String>> purgeItems() {
        final MediatorLiveData<TData<String>> resultLiveData = new MediatorLiveData<>();
        // Saves the current order and content of objList asynchronously. On the first value it
        // triggers a full note sync, then forwards the response, which may be null.
        NoteSortAdapter adapter = new NoteSortAdapter(getApplication(), objList);
        final LiveData<TData<String>> liveData = adapter.saveItemsAsync(objList);
        resultLiveData.addSource(liveData, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> responseData) {
                resultLiveData.removeSource(liveData);
                NoteDataManager.getInstance(getApplication()).syncAllNoteData();
                resultLiveData.postValue(responseData);
            }
        });
        return resultLiveData;
    }

    /**
     * true selects every item in objList, and false clears the whole selection.
     */
    public void setAllSelected(boolean isAdd) {
        if (isAdd) {
            selectAll();
        } else {
            clearSelection();
        }
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Compared with CommonConstants.FROM_NOTE_LIST in deleteSelected to choose between the server
     * delete and the local delete.
     */
    public int from;

    public ArrayList<Note> getSelectedNotes() {
        return selectedNotes;
    }

    public void setBatchEditing(boolean hasBatchEdit) {
        this.batchEditing = hasBatchEdit;
    }

    /**
     * Empties objList without posting, so the list stays empty until the next loadData.
     */
    public void setKeyword(String kw) {
        this.keyword = kw;
        objList.clear();
    }

    public void setSelectedNotes(ArrayList<Note> listSelectedNote) {
        this.selectedNotes = listSelectedNote;
    }

    public void setSelectedNoteBooks(ArrayList<NoteBook> listSelectedNoteBook) {
        this.selectedNoteBooks = listSelectedNoteBook;
    }

    public void setNoteBook(NoteBook mNoteBook) {
        this.currentNoteBook = mNoteBook;
    }

    /**
     * Replaces the reference only. objListLiveData keeps its last posted value until something
     * posts again.
     */
    public void setObjList(ArrayList<Parcelable> mObjList) {
        this.objList = mObjList;
    }
    public void setOpenedState(int openedState){
        this.openedState = openedState;
    }

    public void setSearchMode(boolean searchModel) {
        this.searchMode = searchModel;
    }

    public NoteBook getNoteBook() {
        return currentNoteBook;
    }

    public ArrayList<NoteBook> getSelectedNoteBooks() {
        return selectedNoteBooks;
    }

    /**
     * Rebuilds both selections from objList. Entries that are neither Note nor NoteBook are
     * skipped.
     */
    public void selectAll() {
        selectedNoteBooks.clear();
        selectedNotes.clear();
        for (Object item : objList) {
            if (item instanceof Note) {
                Note note = (Note) item;
                selectedNotes.add(note);
            } else if (item instanceof NoteBook) {
                NoteBook noteBook = (NoteBook) item;
                selectedNoteBooks.add(noteBook);
            }
        }
    }

    /**
     * Adds the item if it is absent and removes it if present. Objects of any other type are
     * ignored.
     */
    public void toggleSelection(Object obj) {
        if (obj instanceof NoteBook) {
            NoteBook noteBook = (NoteBook) obj;
            if (selectedNoteBooks.contains(noteBook)) {
                selectedNoteBooks.remove(noteBook);
            } else {
                selectedNoteBooks.add(noteBook);
            }
        } else if (obj instanceof Note) {
            Note note = (Note) obj;
            if (selectedNotes.contains(note)) {
                selectedNotes.remove(note);
            } else {
                selectedNotes.add(note);
            }
        }
    }

    public void clearSelection() {
        selectedNoteBooks.clear();
        selectedNotes.clear();
    }

    public int getNoteCount() {
        return noteCount;
    }

    public MediatorLiveData<ArrayList<Parcelable>> getObjListLiveData() {
        return objListLiveData;
    }

    public ArrayList<Parcelable> getObjList() {
        return objList;
    }

    /**
     * Builds one attachment per selected note, tied to the current account, and one per selected
     * notebook. Null results from the factory are dropped.
     */
    public ArrayList<Attachment> collectAttachments() {
        ArrayList<Attachment> listAttachment = new ArrayList<>();
        Attachment attachment = null;
        for (Note note : selectedNotes) {
            attachment = ForwardAttachmentFactory.createNoteAttachment(getApplication(), note, AccountManager.getInstance().getAccount());
            if (attachment != null) {
                listAttachment.add(attachment);
            }
        }
        for (NoteBook noteBook : selectedNoteBooks) {
            attachment = ForwardAttachmentFactory.createNoteBookAttachment(noteBook);
            if (attachment != null) {
                listAttachment.add(attachment);
            }
        }
        return listAttachment;
    }

    /**
     * A null input gives null. Otherwise it returns one NoteInfo per note, in the same order.
     */
    public final List<NoteInfo> toNoteInfoList(List<Note> listNote) {
        if (listNote == null) {
            return null;
        }
        List<NoteInfo> listNoteInfo = new ArrayList<>();
        NoteInfo noteInfo = null;
        for (int i = 0; i < listNote.size(); i++) {
            noteInfo = toNoteInfo(listNote.get(i));
            listNoteInfo.add(noteInfo);
        }
        return listNoteInfo;
    }

    public final NoteInfo toNoteInfo(Note note) {
        // The creator fields always come from the current account, not from the note. Text and
        // images are parsed from the note's content, and the image list is never null.
        NoteInfo noteInfo = NoteInfo.convertFromNote2(note);
        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        String textContent = null;
        ArrayList<NoteImage> listImage = null;
        ContentItems contentItems = new ContentItems(getApplication());
        contentItems.setContentText2(note.getContent());
        textContent = contentItems.getTxtContentText();
        listImage = contentItems.getAllNoteImages();
        if (listImage == null) {
            listImage = new ArrayList<>();
        }

        noteInfo.setTextContent(textContent);
        noteInfo.setImgs(listImage);
        return noteInfo;
    }

    /**
     * 复制所选中的notes
     */
    public ArrayList<Note> copySelectedNotes() {
        // Returns lightweight copies that carry only cid, notebook cid and edit status. With no
        // selection the list is empty.
        ArrayList<Note> listNote = new ArrayList<>();
        if (selectedNotes != null && !selectedNotes.isEmpty()) {
            for (Note note : selectedNotes) {
                Note n = new Note();
                n.setCid(note.getCid());
                n.setNotebookCid(note.getNotebookCid());
                n.setEditStatus(note.getEditStatus());
                listNote.add(n);
            }
        }
        return listNote;
    }

    /**
     * 永久删除
     */
    public LiveData<TData<String>> permanentlyDelete() {
        // Works only on local storage on a background job. The repository is not used here.
        final MediatorLiveData resultLiveData = new MediatorLiveData();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork() {
                    @Override
                    public Object doInBackground() {
                        // Each note's status is updated in SQLite, and a NoteHolder event is
                        // posted on the default EventBus from the background thread.
                        for (Note note : selectedNotes) {
                            SqliteNoteDao.getInstance(getApplication())
                                    .updateNoteStatus(note);
                            EventBus.getDefault()
                                    .post(new NoteHolder(note));
                        }
                        if (selectedNoteBooks.size() > 0) {
                            for (NoteBook noteBook : selectedNoteBooks) {
                                NoteBookDao.getInstance(getApplication())
                                        .deleteBook(noteBook);
                            }
                        }
                        return null;
                    }
                })
                .enqueue(new TaskCallback() {
                    @Override
                    public void onComplete(Object o) {
                        // Notes trigger resetIfLoggedIn and notebooks trigger syncAllNoteData.
                        // Neither list is cleared and objList is not changed, so callers must
                        // reload.
                        batchEditing = true;
                        if (selectedNotes != null && !selectedNotes.isEmpty()) {
                            NoteDataManager.getInstance(getApplication()).resetIfLoggedIn();
                        }
                        if (selectedNoteBooks != null && !selectedNoteBooks.isEmpty()) {
                            NoteDataManager.getInstance(getApplication()).syncAllNoteData();
                        }
                        if(resultLiveData != null){
                            TData<String> responseData = new TData<>();
                            responseData.setResult(1);
                            resultLiveData.postValue(responseData);
                        }
                    }

                    // Errors are ignored, so the returned LiveData never emits in that case.
                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
        return resultLiveData;
    }

    /**
     * 删除选择项
     */
    public LiveData<TData<String>> deleteOnServer(boolean isClearData) {
        // With isClearData set, the remainder is empty and sourCids stays "", and the repository
        // is asked to clear the recycle bin as a whole.
        final MediatorLiveData resultLiveData = new MediatorLiveData();
        final ArrayList<Parcelable> remainObjList = new ArrayList<>(objList);
        if (isClearData) {
            remainObjList.clear();
        }

        String sourCids = "";
        if (!isClearData) {
            for (Note note : selectedNotes) {
                sourCids = sourCids + note.getCid() + ",";
                remainObjList.remove(note);
            }
            for (NoteBook noteBook : selectedNoteBooks) {
                sourCids = sourCids + noteBook.getCid() + ",";
                remainObjList.remove(noteBook);
            }

            if (!TextUtils.isEmpty(sourCids)) {
                sourCids = sourCids.substring(0, sourCids.length() - 1);
            }
        }
        LiveData<Resource2<TData<String>>> liveData = NoteRecycleRepository.getInstance().clearRecycleBinNotes(sourCids, isClearData);

        resultLiveData.addSource(liveData, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> dataResource) {
                // Same handling as restoreNotes: skip loading states, replace objList with the
                // remainder, detach, then map a null body to result 0.
                if (dataResource.isLoading()) {
                    return;
                }
                objList.clear();
                objList.addAll(remainObjList);
                resultLiveData.removeSource(liveData);
                TData<String> responseData = dataResource.data;
                if (responseData == null) {
                    responseData = new TData<>();
                    responseData.setResult(0);
                    responseData.setErrorMsg("删除失败");
                } else if (responseData.getResult() == 1) {
                    batchEditing = true;
                    selectedNotes.clear();
                    selectedNoteBooks.clear();
                }
                resultLiveData.postValue(responseData);
            }
        });

        return resultLiveData;
    }

    public LiveData<TData<String>> deleteSelected(boolean isClearData) {
        // Callers from the note list go to the server recycle-bin delete. Every other value of
        // from uses the local permanent delete, which ignores isClearData.
        if (from != CommonConstants.FROM_NOTE_LIST) {
            return permanentlyDelete();
        } else {
            return deleteOnServer(isClearData);
        }
    }

}
