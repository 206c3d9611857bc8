/*
 * Backs a notes list screen that shows notebooks and notes at the root, inside one notebook, or in
 * search results, and keeps a separate selection used in choice, search and move modes.
 * loadNoteList reads local DAOs on a background job, adds three synthetic notebooks at the root,
 * fills displayItems and publishes it through itemsLiveData. Network requests then attach one-shot
 * sources to itemsLiveData to patch recycle and cooperate counts and share status into the same
 * objects, and each one republishes displayItems. Mode flags, keyword and currentNoteBook are read
 * on worker threads, so they must be set before a load starts. Delete paths remove items from
 * displayItems and publish before calling the repository.
 */
package com.elnoren.mobile.note.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.cloudlog.NotePageLogger;
import app.event2.NoteHolder;
import app.net2.Resource2;
import app.note.repository.NoteBookRepository;
import app.note.repository.NoteRecycleRepository;
import app.note.repository.NoteShareRepository;
import app.util4.CommonUtils2;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.network.Status;
import com.elnoren.libhtmleditor.manager.EditorUpdateManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteSortAdapter;
import com.elnoren.mobile.note.bean.NoteListData;
import com.elnoren.mobile.note.bean.NoteRecyclebinResouceCount;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.CaogaoMigrator;
import com.elnoren.mobile.note.manager.NoteCountCache;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.webapp.bean.NoteInfoExecutor;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteListViewModel extends AndroidViewModel {
    /**
     * Selection cap used by selectNote, selectNoteBook and applySelectionFromHolder; zero or a
     * negative value turns the cap off.
     */
    public int limitCount;
    public int noteBookType;
    /**
     * Compared with SOURCE_MOVE, SOURCE_CHOICE and SOURCE_NOTE. It decides how the selection cap
     * counts items, whether moves clear descendants, and which draft query runs.
     */
    public int sourceType;
    public boolean searchModel;  // 搜索模式
    public boolean choiceModel; // 选择模式
    public boolean onlyCanSelectOne;
    public boolean batchEdit;
    /**
     * Built over the displayItems list object, so displayItems is only ever cleared and refilled
     * in place and never reassigned; syncIfNeeded and toggleNoteBookTop depend on it seeing
     * current items.
     */
    public NoteSortAdapter selectionManager;
    public String courseId;
    public String classId;
    /**
     * Share-side note data from the last loadShareNotes response, copied onto freshly loaded notes
     * by applyNoteInfoStatus. Writers and readers lock on this list because loadNoteList reads it
     * from a worker thread.
     */
    public List<NoteInfo> noteInfos = new ArrayList<>();
    /**
     * Share-side notebook data from the last loadShareNoteBooks response, used by
     * applyNoteBookStatus under the same locking rule as noteInfos.
     */
    public List<NoteBook> noteBookList = new ArrayList<>();
    /**
     * These three cids are not stored books; they mark the synthetic draft, recycle and cooperate
     * entries that loadNoteList adds at the root, and several methods skip them or fill their
     * counts separately.
     */
    public static final String DRAFT_BOOK_CID = "-2";
    public static final String RECYCLE_BOOK_CID = "-3";
    public static final String COOPERATE_BOOK_CID = "-4";

    /**
     * Null means the root level. Code that tests for the root, such as the count and unread
     * requests, checks this for null.
     */
    public NoteBook currentNoteBook;
    public String keyword;

    /**
     * True from the start of loadNoteList until its callback or error handler runs.
     */
    public boolean loading=false;

    /**
     * Mixes Note, NoteInfo and NoteBook entries. NoteInfo is assigned to Note elsewhere here, so
     * it is a Note subtype and the casts from NoteInfo to Note are valid.
     */
    public ArrayList<Parcelable> selectedItems = new ArrayList<>();
    /**
     * After loadNoteList, notebooks come first and notes follow. The recycle and cooperate count
     * loops stop at the first non-NoteBook entry and rely on this order.
     */
    public ArrayList<Parcelable> displayItems = new ArrayList<>();

    /**
     * Besides carrying the list to the UI, this mediator hosts the one-shot network sources; each
     * observer removes its source once a non-loading response arrives.
     */
    public MediatorLiveData<ArrayList<Parcelable>> itemsLiveData = new MediatorLiveData<>();
    public int itemWidth;

    public NoteListViewModel(@NonNull Application application) {
        super(application);
        // Three columns with 12 dp of spacing each: for a 1080 px wide screen at density 3, 36 dp
        // is 108 px, so itemWidth = (1080 - 108) / 3 = 324. The value is sent with the share note
        // request.
        itemWidth = (int) ((ScreenUtil.getDisplay(ScreenUtil.getWindowManager(application)).getWidth()
                - DimensionUtils.dpToPx(getApplication(), 12 * 3)) / 3f);
        selectionManager = new NoteSortAdapter(getApplication(), displayItems);
    }

    /**
     * Deletes every selected item. Notes post a NoteHolder event, go to deleteNoteRemote and leave
     * displayItems; notebooks go to deleteNoteBookRemote and leave displayItems. Afterwards the
     * selection is emptied, the list is published, and the recycle count is refreshed. flushNotes
     * runs if any note was deleted and syncNotes runs if any notebook was.
     */
    public void deleteSelected() {
        boolean hasNote = false;
        boolean hasNoteBook = false;
        if (!selectedItems.isEmpty()) {
            for (Parcelable p : selectedItems) {
                // A NoteInfo passes the cast because it is a Note subtype, so both go through the
                // same note path.
                if (p instanceof Note || p instanceof NoteInfo) {
                    Note note = (Note) p;
                    EventBus.getDefault().post(new NoteHolder(note));
                    deleteNoteRemote(note);
                    removeNoteFromList(note);
                    hasNote = true;
                }else if (p instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) p;
                    deleteNoteBookRemote(noteBook);
                    removeNoteBookFromList(noteBook);
                    hasNoteBook = true;
                }
            }
        }
        // Cleared only after the loop, because removing from selectedItems while the for-each
        // iterates it would throw ConcurrentModificationException.
        selectedItems.clear();

        itemsLiveData.postValue(displayItems);
        updateNoteBookCountsAndRecycle();

        if (hasNote){
            flushNotes();
        }
        if (hasNoteBook){
            syncNotes();
        }
    }

    /**
     * Removes only the first display entry whose cid matches; NoteInfo entries match too because
     * they are Notes. A null note or an empty list leaves displayItems unchanged.
     */
    public final void removeNoteFromList(Note note) {
        if (note == null) {
            return;
        }
        if (displayItems != null && !displayItems.isEmpty()) {
            Iterator<Parcelable> it = displayItems.iterator();
            while (it.hasNext()) {
                Parcelable p = it.next();
                if (p instanceof Note) {
                    if (TextUtils.equals(((Note) p).getCid(), note.getCid())) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }
    /**
     * A notebook with a null or empty cid is ignored, so TextUtils.equals cannot match it against
     * some other book with an empty cid.
     */
    public final void removeNoteBookFromList(NoteBook noteBook) {
        if (noteBook == null) {
            return;
        }
        if (TextUtils.isEmpty(noteBook.getCid())) {
            return;
        }
        if (displayItems != null && !displayItems.isEmpty()) {
            Iterator<Parcelable> it = displayItems.iterator();
            while (it.hasNext()) {
                Parcelable p = it.next();
                if (p instanceof NoteBook) {
                    if (TextUtils.equals(((NoteBook) p).getCid(), noteBook.getCid())) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    public void flushNotes() {
        NoteDataManager.getInstance(getApplication()).resetIfLoggedIn();
    }
    public void syncNotes() {
        NoteDataManager.getInstance(getApplication()).syncAllNoteData();
    }

    public void setSearchModel(boolean searchModel) {
        this.searchModel = searchModel;
    }

    /**
     * 删除笔记
     */
    public LiveData<Object> deleteNote(Note note) {
        new MediatorLiveData<>();
        // Removes the note locally and publishes before the repository call, so the list updates
        // without waiting. Inside the draft book the repository's deleteNote path is used;
        // everywhere else deleteNoteRemote is used.
        removeNoteAndRefresh(note);
        EventBus.getDefault().post(new NoteHolder(note));
        if (isDraftNoteBook()) {
            return deleteDraftNote(note);
        }
        return deleteNoteRemote(note);
    }

    public LiveData<Object> deleteNoteBook(NoteBook noteBook) {
        // Same order as deleteNote: local removal and publish first, then the repository call
        // whose LiveData is returned.
        removeNoteBookAndRefresh(noteBook);
        return deleteNoteBookRemote(noteBook);
    }

    public void setCurrentNoteBook(NoteBook noteBook) {
        // The passed book is swapped for the DAO copy with the same cid unless the DAO has none or
        // that copy has editStatus 2. In those two cases the passed object stays current.
        currentNoteBook = noteBook;
        if (currentNoteBook != null) {
            NoteBook realNoteBook = NoteBookDao.getInstance(getApplication()).getByLocalId(currentNoteBook.getCid());
            if (realNoteBook != null && realNoteBook.getEditStatus() != 2) {
                currentNoteBook = realNoteBook;
            }
        }
    }

    public NoteBook getCurrentNoteBook() {
        return currentNoteBook;
    }

    /**
     * 笔记详情数据
     */
    public LiveData<Note> loadNote(String cid) {
        return NoteShareRepository.getInstance().getNoteByCid(getApplication(), cid);
    }

    public LiveData<NoteBook> loadNoteBook(String noteBookCid) {
        return NoteShareRepository.getInstance().getNoteBookByCid(getApplication(), noteBookCid);
    }

    public LiveData<Resource2<TData<PraiseResult>>> praiseNoteBook( NoteBook notebook) {
        // Both praise calls read the puid of the current account and the book's cid; getAccount
        // must return an account here.
        return NoteBookRepository.getInstance().praiseNote(AccountManager.getInstance().getAccount().getPuid(), notebook.getCid());
    }
    public LiveData<Resource2<TData<PraiseResult>>> cancelPraiseNoteBook( NoteBook notebook) {
        return NoteBookRepository.getInstance().cancelPraise(AccountManager.getInstance().getAccount().getPuid(), notebook.getCid());
    }

    public LiveData<TData<String>> loadNoteStatus(String cid) {
        return NoteShareRepository.getInstance().fetchNoteShareLink(cid, getApplication());
    }

    public LiveData<TData<String>> loadNoteBookRemote(String cid) {
        return NoteShareRepository.getInstance().fetchNoteBookShareLink(cid, getApplication());
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public final void loadNotesAsync(final MediatorLiveData<List<Note>> result) {
        // Reads the drafts returned by getDraftsToSync on a batch job, posts them to result when
        // one is given, then hands the same list to deleteNotesAsync. On error nothing is posted.
        JobFactory.createBatchJob().submit(new BackgroundWork<List<Note>>() {
            @Override
            public List<Note> doInBackground() {

                return NoteDraftDao.getInstance(getApplication()).getDraftsToSync();
            }
        }).enqueue(new TaskCallback<List<Note>>() {
            @Override
            public void onComplete(List<Note> notes) {
                if (result != null) {
                    result.postValue(notes);
                }
                deleteNotesAsync(notes);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    public final void deleteNotesAsync(final List<Note> notes) {
        // For each note it calls getEditorData, sets isNormalSave to 0 and inserts the note into
        // the draft table, all on a batch job with no callback.
        JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                for (Note note : notes) {
                    note.getEditorData();
                    note.setIsNormalSave(0);
                    NoteDraftDao.getInstance(getApplication()).insert(note);
                }
                return null;
            }
        }).execute();

    }

    public LiveData<List<Note>> migrateAndLoadDrafts() {
        // Loading waits for migrateCaogao to complete; if migration fails, result never receives a
        // value.
        final MediatorLiveData<List<Note>> result = new MediatorLiveData<>();
        CaogaoMigrator.getInstance(getApplication()).migrateCaogao(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                loadNotesAsync(result);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        return result;
    }

    public MediatorLiveData<TData<String>> moveNoteBook(final NoteBook noteBook) {
        // In move mode, books of category 5 or 6 are refused at once. Other books first go through
        // the repository's isNoteBookExists check for their cid, and a true answer is refused with
        // an error message. Any other case, and every non-move call, toggles the book through
        // selectNoteBook. The error TData leaves result unset, which is the default.
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        if (sourceType == CommonConstants.SOURCE_MOVE) {
            if (noteBook.getCategory() == 5 || noteBook.getCategory() == 6) {
                TData<String> data = new TData<>();
                data.setErrorMsg("不支持此操作");
                result.postValue(data);
            } else {
                final MediatorLiveData<Boolean> map = NoteShareRepository.getInstance().isNoteBookExists(getApplication(), noteBook.getCid());

                result.addSource(map, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {
                        // The source is removed on its first value, so this check runs once per
                        // call.
                        result.removeSource(map);
                        // A null answer counts as false and leads to selection.
                        if (aBoolean != null && aBoolean == true) {
                            TData<String> data = new TData<>();
                            data.setErrorMsg("包含子文件夹，暂不支持移入");
                            result.postValue(data);
                        } else {
                            TData<String> data = selectNoteBook(noteBook);
                            result.postValue(data);
                        }
                    }
                });
            }
        } else {
            TData<String> data = selectNoteBook(noteBook);
            result.postValue(data);
        }
        return result;
    }

    public LiveData<Integer> loadUnreadCount() {
        final MediatorLiveData<Integer> result = new MediatorLiveData<>();

        // Only the root list outside search and choice modes asks for the count; in other states
        // the returned LiveData never emits.
        if (searchModel || choiceModel || currentNoteBook != null) {
            return result;
        }
        final LiveData<Integer> map = NoteShareRepository.getInstance().getShareNoteCount(getApplication());
        result.addSource(map, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                // A count from 1 to 20 also triggers flushNotes. For example, 5 flushes, while 0
                // or 21 only post the number.
                if (integer != null && integer <= 20 && integer > 0) {
                    flushNotes();
                }
                if (result != null) {
                    result.removeSource(map);
                    result.postValue(integer);
                }
            }
        });
        return result;
    }

    public LiveData<Integer> loadNoteCount() {
        return NoteShareRepository.getInstance().getNoteCount(getApplication());
    }

    public MediatorLiveData<TData<String>> selectNote(final Note note) {
        // Toggles a note. If a selected Note or NoteInfo has the same cid, it is removed and
        // result 1 is posted. Otherwise the cap is checked, then the note is added. Example:
        // limitCount 3 with the selection {book A, note B, note C}. With SOURCE_CHOICE only notes
        // count (2 < 3), so the note is added. With any other source type all three items count (3
        // >= 3), so result 0 and the cap message are posted.
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        TData<String> data = new TData<>();
        boolean contains = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            Parcelable p = selectedItems.get(i);
            if (p instanceof Note || p instanceof NoteInfo) {
                if (((Note) p).getCid().equals(note.getCid())) {
                    selectedItems.remove(i);
                    contains = true;
                    break;
                }
            }
        }

        if (!contains) {

            if (limitCount > 0) {
                int nCount = 0;
                if (sourceType != CommonConstants.SOURCE_CHOICE) {
                    nCount = selectedItems.size();
                } else {
                    if (selectedItems != null && !selectedItems.isEmpty()) {
                        Iterator<Parcelable> it = selectedItems.iterator();
                        while (it.hasNext()) {
                            Parcelable p = it.next();
                            if (p instanceof Note || p instanceof NoteInfo) {
                                nCount++;
                            }
                        }
                    }
                }
                // The cap check runs before onlyCanSelectOne clears the list. With limitCount 1
                // and one item already selected, the new pick is refused rather than swapped in.
                if (nCount >= limitCount) {
                    data.setResult(0);
                    data.setErrorMsg("最多只能加" + limitCount + "个，不能再加了哦！");
                    result.postValue(data);
                    return result;
                }
            }

            if (onlyCanSelectOne) {
                selectedItems.clear();
            }
            selectedItems.add(note);
        }
        // Result 1 is posted for both adding and removing; the caller tells them apart through
        // selectedItems.
        data.setResult(1);
        result.postValue(data);
        return result;
    }

    /**
     * Synchronous version of the selectNote toggle for notebooks, with the same cap rules. Under
     * SOURCE_CHOICE only notes count toward the cap, so adding a book there is never refused by
     * it.
     */
    public TData<String> selectNoteBook(final NoteBook noteBook) {
        TData<String> data = new TData<>();
        boolean contains = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            Parcelable p = selectedItems.get(i);
            if (p instanceof NoteBook) {
                if (((NoteBook) p).getCid().equals(noteBook.getCid())) {
                    selectedItems.remove(i);
                    contains = true;
                    break;
                }
            }
        }

        if (!contains) {

            if (limitCount > 0) {
                int nCount = 0;
                if (sourceType != CommonConstants.SOURCE_CHOICE) {
                    nCount = selectedItems.size();
                } else {
                    if (selectedItems != null && !selectedItems.isEmpty()) {
                        Iterator<Parcelable> it = selectedItems.iterator();
                        while (it.hasNext()) {
                            Parcelable p = it.next();
                            if (p instanceof Note || p instanceof NoteInfo) {
                                nCount++;
                            }
                        }
                    }
                }
                if (nCount >= limitCount) {
                    data.setResult(0);
                    data.setErrorMsg("最多只能加" + limitCount + "个，不能再加了哦！");
                    return data;
                }
            }

            if (onlyCanSelectOne) {
                selectedItems.clear();
            } else if (sourceType == CommonConstants.SOURCE_MOVE) {
                removeItemsOfNoteBook(noteBook);
            }
            selectedItems.add(noteBook);
        }
        data.setResult(1);
        return data;
    }

    /**
     * Removes selected child books (pcid equals the parent's cid) and selected notes (notebookCid
     * equals it). The index steps back after each removal so the shifted next item is not skipped.
     * The removed child books are then processed recursively. Example: with book B under A and
     * note n in B, selecting A removes B, and the recursion on B removes n. A selected note whose
     * book is not itself selected stays.
     */
    public final void removeItemsOfNoteBook(NoteBook parentNoteBook) {
        if (parentNoteBook == null) {
            return;
        }
        ArrayList<NoteBook> children = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            Parcelable p = selectedItems.get(i);
            if (p instanceof NoteBook) {
                if (TextUtils.equals(((NoteBook) p).getPcid(), parentNoteBook.getCid())) {
                    selectedItems.remove(i);
                    i--;
                    children.add((NoteBook) p);
                }
            } else if (p instanceof Note) {
                if (TextUtils.equals(((Note) p).getNotebookCid(), parentNoteBook.getCid())) {
                    selectedItems.remove(i);
                    i--;
                }
            }
        }
        if (!children.isEmpty()) {
            for (NoteBook child : children) {
                removeItemsOfNoteBook(child);
            }
        }
    }

    public LiveData<TData<String>> applySelectionFromHolder(String holderId) {
        // Replaces the selection with the SelectNoteData stored in DataHolder under holderId. A
        // missing id or an empty holder gives an empty list, which clears the selection.
        MutableLiveData<TData<String>> result = new MediatorLiveData<>();
        TData<String> data = new TData<>();
        ArrayList<Parcelable> list = new ArrayList<>();
        if (!TextUtils.isEmpty(holderId)) {
            DataHolder holder = DataHolder.findById(holderId, SelectNoteData.class);
            if (holder != null) {
                SelectNoteData notes = (SelectNoteData) holder.take();
                if (notes != null) {
                    list.addAll(notes);
                }
            }
        }
        if (limitCount > 0) {
            int nCount = 0;
            if (sourceType != CommonConstants.SOURCE_CHOICE) {
                nCount = list.size();
            } else if (!list.isEmpty()) {
                for (Parcelable p : list) {
                    if (p instanceof Note || p instanceof NoteInfo) {
                        nCount++;
                    }
                }
            }
            // Unlike the toggles, this uses a strict > because the whole incoming list is
            // compared. With limit 3, three items are accepted and four are refused, and a refusal
            // leaves the old selection untouched.
            if (nCount > limitCount) {
                data.setErrorMsg("最多只能加" + limitCount + "个，不能再加了哦！");
                data.setResult(0);
                result.postValue(data);
                return result;
            }
        }
        selectedItems.clear();
        selectedItems.addAll(list);
        data.setResult(1);
        result.postValue(data);
        return result;
    }

    public ArrayList<Note> getSelectedNotes() {
        ArrayList<Note> list = new ArrayList<>();
        for (Parcelable p : selectedItems) {
            if (p instanceof Note) {
                list.add((Note) p);
            }
        }
        return list;
    }

    public int getSelectedCount() {
        // Returns -1 outside choice and search modes, so callers can tell "no selection mode"
        // apart from an empty selection.
        if (choiceModel || searchModel) {
            return selectedItems.size();
        }
        return -1;
    }

    public SelectNoteData getSelectedData() {
        // The returned list holds the same item objects as selectedItems, not copies.
        SelectNoteData data = new SelectNoteData();
        data.addAll(selectedItems);
        return data;
    }

    public int getSelectedNoteCount() {
        int count = 0;
        for (Parcelable p : selectedItems) {
            if (p instanceof Note) {
                count++;
            }
        }
        return count;
    }

    public int getSelectedNoteBookCount() {
        int count = 0;
        for (Parcelable p : selectedItems) {
            if (p instanceof NoteBook) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<NoteBook> getSelectedNoteBooks() {
        ArrayList<NoteBook> list = new ArrayList<>();
        for (Parcelable p : selectedItems) {
            if (p instanceof NoteBook) {
                list.add((NoteBook) p);
            }
        }
        return list;
    }

    /**
     * Notes use the current account to build their attachment, notebooks use only the book. Items
     * for which the factory returns null are left out, so the result can be shorter than the
     * selection.
     */
    public ArrayList<Attachment> getSelectedAttachments() {
        ArrayList<Attachment> list = new ArrayList<>();
        for (Parcelable p : selectedItems) {
            if (p instanceof Note || p instanceof NoteInfo) {
                Attachment attachment = ForwardAttachmentFactory.createNoteAttachment(
                        getApplication(), (Note) p, AccountManager.getInstance().getAccount());
                if (attachment != null) {
                    list.add(attachment);
                }
            } else if (p instanceof NoteBook) {
                Attachment attachment = ForwardAttachmentFactory.createNoteBookAttachment((NoteBook) p);
                if (attachment != null) {
                    list.add(attachment);
                }
            }
        }
        return list;
    }

    public ArrayList<Parcelable> getSelectedItems() {
        return selectedItems;
    }

    public boolean isSelectionEmpty() {
        return selectedItems.isEmpty();
    }

    public void clearSelected() {
        selectedItems.clear();
    }

    public void clear() {
        displayItems.clear();
    }

    public boolean isDisplayEmpty() {
        return displayItems.isEmpty();
    }

    public ArrayList<Parcelable> getDisplayItems() {
        return displayItems;
    }

    /**
     * Reads a JSON object whose "circleGroup" array holds objects with groupId and groupName. For
     * example {"circleGroup":[{"groupId":"7","groupName":"A"}]} gives one Group with id "7" and
     * name "A". Missing keys become empty strings through optString. Malformed JSON prints the
     * stack trace and returns the groups parsed so far.
     */
    public List<Group> parseCircleGroups(String groupInfo) {
        List<Group> data = new ArrayList<>();
        if (!TextUtils.isEmpty(groupInfo)) {
            try {
                JSONObject groupInfoJson = new JSONObject(groupInfo);
                JSONArray arr = groupInfoJson.optJSONArray("circleGroup");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject group = arr.getJSONObject(i);
                        if (group != null) {
                            Group grp = new Group();
                            String groupId = group.optString("groupId");
                            String groupName = group.optString("groupName");
                            grp.setId(groupId);
                            grp.setName(groupName);
                            data.add(grp);
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return data;
    }

    public MediatorLiveData<ArrayList<Parcelable>> getItemsLiveData() {
        return itemsLiveData;
    }

    /**
     * Copies praise, praise count, reply count and read count from the last share notebook
     * response onto the matching local books, matched by cid. Skipped in search mode or when no
     * share data is held.
     */
    public final void applyNoteBookStatus(List<NoteBook> list) {
        if (searchModel) {
            return;
        }
        if (list == null) {
            return;
        }
        if (noteBookList != null && !noteBookList.isEmpty()) {
            List<NoteBook> oldList;
            synchronized (noteBookList) {
                // A snapshot is taken under the lock so the matching loop can run on a worker
                // thread while loadShareNoteBooks replaces the list.
                oldList = new ArrayList<>(noteBookList);
            }
            for (NoteBook newNoteBook : list) {
                for (int i = 0; i < oldList.size(); i++) {
                    NoteBook oldNoteBook = oldList.get(i);
                    if (TextUtils.equals(newNoteBook.getCid(), oldNoteBook.getCid())) {
                        newNoteBook.setIsPraise(oldNoteBook.getIsPraise());
                        newNoteBook.setPraiseCount(oldNoteBook.getPraiseCount());
                        newNoteBook.setReplyCount(oldNoteBook.getReplyCount());
                        newNoteBook.setReadCount(oldNoteBook.getReadCount());
                        // A matched entry is dropped from the snapshot, so each share entry is
                        // applied at most once and later searches scan fewer entries.
                        oldList.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The same matching as applyNoteBookStatus for notes. It also carries read person count, user
     * auth and share URL from the last share note response.
     */
    public final void applyNoteInfoStatus(List<NoteInfo> list) {
        if (searchModel) {
            return;
        }
        if (list == null) {
            return;
        }
        if (noteInfos != null && !noteInfos.isEmpty()) {
            List<NoteInfo> oldList;
            synchronized (noteInfos) {
                oldList = new ArrayList<>(noteInfos);
            }
            for (NoteInfo newNoteBook : list) {
                for (int i = 0; i < oldList.size(); i++) {
                    NoteInfo oldNoteBook = oldList.get(i);
                    if (TextUtils.equals(newNoteBook.getCid(), oldNoteBook.getCid())) {
                        newNoteBook.setIsPraise(oldNoteBook.getIsPraise());
                        newNoteBook.setPraise_count(oldNoteBook.getPraise_count());
                        newNoteBook.setReply_count(oldNoteBook.getReply_count());
                        newNoteBook.setReadCount(oldNoteBook.getReadCount());
                        newNoteBook.setReadPersonCount(oldNoteBook.getReadPersonCount());
                        newNoteBook.setUserAuth(oldNoteBook.getUserAuth());
                        newNoteBook.setShareUrl(oldNoteBook.getShareUrl());
                        oldList.remove(i);
                        break;
                    }
                }
            }
        }
    }

    public String getCourseId() {
        return this.courseId;
    }

    public String getClassId() {
        return this.classId;
    }

    public String getKeyword() {
        return this.keyword;
    }
    /**
     * 是否为选择模式
     */
    public boolean isGetChoiceModel() {
        return this.choiceModel;
    }
    /**
     * 批量编辑
     */
    public boolean getBatchEdit() {
        return this.batchEdit;
    }

    /**
     * 获取笔记列表数据
     */
    public LiveData<NoteListData> loadNoteList() {
        final MutableLiveData<NoteListData> result = new MutableLiveData<>();
        loading=true;
        final long time = System.currentTimeMillis();
        // Everything in doInBackground runs on a worker thread and reads keyword, searchModel,
        // choiceModel, sourceType and currentNoteBook as they are at that moment.
        JobFactory.createBatchJob().submit(new BackgroundWork<NoteListData>() {
            @Override
            public NoteListData doInBackground() {
                List<Note> listNote = null;
                List<NoteBook> listNoteBook = null;
                List<NoteInfo> mNoteList = new ArrayList<>();
                List<NoteInfo> mObjList_draft = new ArrayList<>();
                // A non-empty keyword selects the search branch; otherwise the plain browse branch
                // lists what is under currentNoteBook, or the root.
                if (!TextUtils.isEmpty(getKeyword())) {//搜索

                    if (isDraftNoteBook()) {
                        // Searching inside the draft book uses searchNotes, which filters the DAO
                        // results again in memory.
                        listNote = searchNotes(getApplication(), getKeyword(), getSourceType());

                        // The draft whose cid equals the pending target value of
                        // AudioRecordManager is hidden. The loop breaks right after the removal
                        // because continuing the for-each after remove would throw
                        // ConcurrentModificationException.
                        if(!TextUtils.isEmpty(AudioRecordManager.getPendingTargetValue())) {
                            if(listNote != null && !listNote.isEmpty()) {
                                for(Note note : listNote) {
                                    if(TextUtils.equals(note.getCid(), AudioRecordManager.getPendingTargetValue())) {
                                        listNote.remove(note);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // Inside a notebook, books are matched among its children. Notes are
                        // searched in every book returned by getSortedChildren and then in the
                        // current book itself, which is appended last so its notes follow its
                        // children's.
                        listNoteBook = searchNoteBooks(getKeyword(), currentNoteBook);
                        if (currentNoteBook != null) {
                            List<NoteBook> children = NoteBookDao.getInstance(getApplication()).getSortedChildren(currentNoteBook.getCid());
                            if (children == null) {
                                children = new ArrayList<>();
                            }
                            children.add(currentNoteBook);
                            if (!children.isEmpty()) {
                                for (NoteBook child : children) {
                                    List<Note> temp = searchNotesInBook(getApplication(), getKeyword(), child);
                                    if (temp != null && !temp.isEmpty()) {
                                        if (listNote == null) {
                                            listNote = new ArrayList<>();
                                        }
                                        listNote.addAll(temp);
                                    }
                                }
                            }
                        } else {
                            // At the root, notes are searched with a null book, meaning no
                            // notebook scope.
                            listNote = searchNotesInBook(getApplication(), getKeyword(), null);
                        }
                    }
                } else {
                    if (currentNoteBook != null) {
                        listNoteBook = NoteBookDao.getInstance(getApplication()).getByParent(currentNoteBook.getCid());
                        for (NoteBook noteBook : listNoteBook) {
                            // Books for which isChangedOpenedState reports a change are written
                            // back through updateBook.
                            if (noteBook.isChangedOpenedState(noteBook)) {
                                noteBook.setOpenedState(noteBook.getOpenedState());
                                noteBook.setFriendsGroupIds(noteBook.getFriendsGroupIds());
                                noteBook.setCircleGroupIds(noteBook.getCircleGroupIds());
                                noteBook.setDeptIds(noteBook.getDeptIds());
                                noteBook.setTag(noteBook.getTag());
                                noteBook.setUsersGroupId(noteBook.getUsersGroupId());
                                noteBook.setIntroduce(noteBook.getIntroduce());
                                noteBook.setOperable(noteBook.getOperable());
                                noteBook.setDisplayable(noteBook.getDisplayable());
                                NoteBookDao.getInstance(getApplication()).updateBook(noteBook);
                            }
                        }
                        if (isDraftNoteBook()) {//草稿箱
                            int sourceType = getSourceType();
                            // Under SOURCE_NOTE the draft book lists getCategoryDrafts; under any
                            // other source type it lists getDraftsByStatus(5).
                            if (sourceType == CommonConstants.SOURCE_NOTE) {
                                listNote = NoteDraftDao.getInstance(getApplication()).getCategoryDrafts();
                            } else {
                                listNote = NoteDraftDao.getInstance(getApplication()).getDraftsByStatus(5);
                            }

                           if(!TextUtils.isEmpty(AudioRecordManager.getPendingTargetValue())) {
                                if(listNote != null && !listNote.isEmpty()) {
                                    for(Note note : listNote) {
                                        if(TextUtils.equals(note.getCid(), AudioRecordManager.getPendingTargetValue())) {
                                            listNote.remove(note);
                                            break;
                                        }
                                    }
                                }
                           }

                        } else {
                            listNote = SqliteNoteDao.getInstance(getApplication()).getNotesInNotebook(currentNoteBook.getCid());
                        }
                    } else {
                        // At the root, all notebooks are listed together with only the notes that
                        // have no notebook.
                        listNoteBook = NoteBookDao.getInstance(getApplication()).getAllBooks();
                        listNote = SqliteNoteDao.getInstance(getApplication()).getNotesWithoutNotebook();
                    }

                }
                // At the root outside search and choice modes, the draft, recycle and cooperate
                // entries are inserted at positions 0, 1 and 2, ahead of the real books. They have
                // no stored count, so their numbers come from the count requests made later.
                if (!searchModel && !choiceModel && currentNoteBook == null) {
                    NoteBook noteBook = new NoteBook();
                    noteBook.setName(getApplication().getString(R.string.comment_draftbox));
                    noteBook.setOpenedState(0);
                    noteBook.setCid(DRAFT_BOOK_CID);
                    if (listNoteBook == null) {
                        listNoteBook = new ArrayList<>();
                    }
                    listNoteBook.add(0, noteBook);

                    NoteBook noteRecycle = new NoteBook();
                    noteRecycle.setName(getApplication().getString(R.string.comment_rubish));
                    noteRecycle.setOpenedState(0);
                    noteRecycle.setCid(RECYCLE_BOOK_CID);
                    listNoteBook.add(1, noteRecycle);

                    NoteBook noteCooperateRecycle = new NoteBook();
                    noteCooperateRecycle.setName(getApplication().getString(R.string.comment_cooperate_note));
                    noteCooperateRecycle.setOpenedState(0);
                    noteCooperateRecycle.setCid(COOPERATE_BOOK_CID);
                    listNoteBook.add(2, noteCooperateRecycle);
                }
                // Logs the elapsed milliseconds since the load started; the later logs mark the
                // next stages.
                LogFacade.createWriter().i("mObjList","------time111111-------"+(System.currentTimeMillis()-time));
                if (listNote != null && !listNote.isEmpty()) {
                    mNoteList.clear();
                    // Choice mode is passed as skipUnsynced, so notes with version 0 are left out
                    // when choosing. Draft book notes go into the separate draft list.
                    if (currentNoteBook != null && TextUtils.equals(currentNoteBook.getCid(), NoteListViewModel.DRAFT_BOOK_CID)) {
                        mObjList_draft.addAll(convertNotesToInfos(isGetChoiceModel(), listNote));
                    } else {
                        mNoteList.addAll(convertNotesToInfos(isGetChoiceModel(), listNote));
                    }
                }
                LogFacade.createWriter().i("mObjList","------time222222-------"+(System.currentTimeMillis()-time));

                if (listNoteBook != null && !listNoteBook.isEmpty()) {
                    // Walks backwards so removing a book does not shift entries that have not been
                    // visited yet. Category 5 and 6 books are dropped only in search mode.
                    for (int i = listNoteBook.size() - 1; i >= 0; i--) {
                        NoteBook noteBook = listNoteBook.get(i);
                        if (noteBook.getCategory() == 5 || noteBook.getCategory() == 6) {
                            if (isSearchModel()) {
                                listNoteBook.remove(noteBook);
                                continue;
                            }
                        }


                        if (!TextUtils.equals(noteBook.getCid(), DRAFT_BOOK_CID)
                            && !TextUtils.equals(noteBook.getCid(), RECYCLE_BOOK_CID)
                            && !TextUtils.equals(noteBook.getCid(), COOPERATE_BOOK_CID)
                        ) {
                            // Real books show the count cached by the previous
                            // updateNoteBookCounts until the fresh count job finishes.
                            noteBook.setNumCount(NoteCountCache.getInstance().getCount(noteBook.getCid()));
                        }

                    }
                }


                NoteListData data = new NoteListData();
                // Share status from the previous share responses is applied now; the share
                // requests started in the callback apply newer data again.
                applyNoteInfoStatus(mNoteList);
                LogFacade.createWriter().i("mObjList","------time3333333-------"+(System.currentTimeMillis()-time));
                data.setNoteList(mNoteList);
                data.setList_Draft(mObjList_draft);
                applyNoteBookStatus(listNoteBook);
                data.setList_notebook(listNoteBook);
                return data;
            }
        }).enqueue(new TaskCallback<NoteListData>() {
            @Override
            public void onComplete(NoteListData data) {
                LogFacade.createWriter().i("mObjList","------time44444444-------"+(System.currentTimeMillis()-time));

                // Runs after the background work; the list is refilled in place because
                // selectionManager holds the same list object.
                loading=false;
                if (data == null) {
                    data = new NoteListData();
                }
                List<NoteInfo> noteList = data.getNoteList();
                List<NoteInfo> list_Draft = data.getList_Draft();
                List<NoteBook> list_notebook = data.getList_notebook();
                displayItems.clear();
                if (list_notebook != null && !list_notebook.isEmpty()) {
                    // Books are added before notes, which keeps the order the count loops rely on.
                    // The recycle count, cooperate count, local book counts and share book data
                    // then load.
                    displayItems.addAll(list_notebook);
                    updateNoteBookCountsAndRecycle();
                    loadCooperateNoteCount();
                    updateNoteBookCounts(list_notebook);
                    loadShareNoteBooks(list_notebook);
                }
                // Only one of the two note lists is filled by the background work, so the draft
                // list is shown only when the regular note list is empty.
                if (noteList != null && !noteList.isEmpty()) {
                    displayItems.addAll(noteList);
                    loadShareNotes(noteList);
                }else {
                    if (list_Draft != null && !list_Draft.isEmpty()) {
                        displayItems.addAll(list_Draft);
                    }
                }


                // syncIfNeeded runs only outside the draft, recycle and cooperate books.
                if (currentNoteBook == null || (!TextUtils.equals(currentNoteBook.getCid()
                    , DRAFT_BOOK_CID)
                    && !TextUtils.equals(currentNoteBook.getCid()
                    , RECYCLE_BOOK_CID)
                    && !TextUtils.equals(currentNoteBook.getCid()
                    , COOPERATE_BOOK_CID))) {
                    syncIfNeeded();
                }

                if (itemsLiveData != null) {
                    itemsLiveData.postValue(displayItems);
                }
                if (result != null) {
                    result.postValue(data);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure an empty NoteListData is posted and displayItems keeps its previous
                // contents.
                loading=false;
                result.postValue(new NoteListData());
            }
        });
        return result;
    }

    /**
     * Counts run on a worker thread and write into the book objects held in displayItems, then the
     * list is republished.
     */
    public void updateNoteBookCounts(final List<NoteBook> list) {
        JobFactory.createBatchJob().submit(new BackgroundWork<List<NoteBook>>() {
            @Override
            public List<NoteBook> doInBackground() {
                if (list != null && !list.isEmpty()) {
                    for (NoteBook noteBook : list) {
                        if (TextUtils.equals(noteBook.getCid(), DRAFT_BOOK_CID)) {
                            int count = 0;
                            int sourceType = getSourceType();
                            // The draft count comes from countCategoryDrafts(5) under SOURCE_NOTE,
                            // otherwise from countDrafts(5).
                            if (sourceType == CommonConstants.SOURCE_NOTE){
                                count = NoteDraftDao.getInstance(getApplication()).countCategoryDrafts(5);
                            }else {
                                count = NoteDraftDao.getInstance(getApplication()).countDrafts(5);
                            }

                            // 录音中的待保存笔记不计入草稿数
                            if(!TextUtils.isEmpty(AudioRecordManager.getPendingTargetValue()) && count > 0) {
                                count -= 1;
                            }

                            noteBook.setNumCount(count);
                        } else if (TextUtils.equals(noteBook.getCid(), RECYCLE_BOOK_CID)) {
                            // Recycle and cooperate counts are filled from the network by
                            // updateNoteBookCountsAndRecycle and loadCooperateNoteCount.
                            continue;
                        } else if (TextUtils.equals(noteBook.getCid(), COOPERATE_BOOK_CID)) {
                            continue;
                        } else {
                            int count = NoteBookDao.getInstance(getApplication()).countAllNotes(noteBook);
                            noteBook.setNumCount(count);
                            // Cached so the next loadNoteList can show this count before its own
                            // count job completes.
                            NoteCountCache.getInstance().setCount(noteBook.getCid(), count);
                        }
                    }
                }
                return list;
            }
        }).enqueue(new TaskCallback<List<NoteBook>>() {
            @Override
            public void onComplete(List<NoteBook> noteBooks) {
                if (itemsLiveData != null) {
                    itemsLiveData.postValue(displayItems);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });

    }

    /**
     * Parses each note's content for images in both the regular and draft lists. A null result
     * becomes an empty list, so setImgs never receives null.
     */
    public final void fillNoteImages(NoteListData listData) {
        if (listData == null) {
            return;
        }
        List<NoteInfo> noteList = listData.getNoteList();
        if (noteList != null && !noteList.isEmpty()) {
            Iterator<NoteInfo> it = noteList.iterator();
            while (it.hasNext()) {
                Note note = it.next();
                ArrayList<NoteImage> imgs = note.getAllImgsFromContent(getApplication());
                if (imgs == null) {
                    imgs = new ArrayList<>();
                }
                note.setImgs(imgs);
            }
        }
        List<NoteInfo> list_Draft = listData.getList_Draft();
        if (list_Draft != null && !list_Draft.isEmpty()) {
            Iterator<NoteInfo> it = list_Draft.iterator();
            while (it.hasNext()) {
                Note note = it.next();
                ArrayList<NoteImage> imgs = note.getAllImgsFromContent(getApplication());
                if (imgs == null) {
                    imgs = new ArrayList<>();
                }
                note.setImgs(imgs);
            }
        }
    }

    /**
     * Fetches the recycle bin count only at the root, outside search and choice modes, and with a
     * network available. Loading responses are ignored. The source is removed on the first settled
     * response.
     */
    public void updateNoteBookCountsAndRecycle() {
        if (searchModel || choiceModel || currentNoteBook != null) {
            return;
        }
        if (!CommonUtils2.isNetworkAvailable(getApplication())) {
            return;
        }
        final LiveData<Resource2<TData<NoteRecyclebinResouceCount>>> map = NoteRecycleRepository.getInstance().getRecycleBinResourceCount();
        if (map == null) {
            return;
        }
        itemsLiveData.addSource(map, new Observer<Resource2<TData<NoteRecyclebinResouceCount>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteRecyclebinResouceCount>> tDataApiResponse) {
                if (tDataApiResponse.isLoading()) {
                    return;
                }
                itemsLiveData.removeSource(map);
                if (tDataApiResponse.status == Status.SUCCESS && tDataApiResponse.data != null) {
                    NoteRecyclebinResouceCount data = tDataApiResponse.data.getData();
                    if (displayItems != null && !displayItems.isEmpty() && data != null) {
                        // The loop stops at the first non-NoteBook entry, because books precede
                        // notes and the recycle entry sits among the first books.
                        for (int i = 0; i < displayItems.size(); i++) {
                            Parcelable p = displayItems.get(i);
                            if (p instanceof NoteBook) {
                                NoteBook noteBook = (NoteBook) p;
                                if (noteBook != null && TextUtils.equals(noteBook.getCid(), RECYCLE_BOOK_CID)) {
                                    noteBook.setNumCount(data.getCount());
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        itemsLiveData.postValue(displayItems);
                    }
                }
            }
        });
    }

    /**
     * Same flow as the recycle count for the cooperate entry, except that only a count above zero
     * is applied, so 0 or null leaves the entry's number unchanged.
     */
    public void loadCooperateNoteCount() {
        if (searchModel || choiceModel || currentNoteBook != null) {
            return;
        }
        if (!CommonUtils2.isNetworkAvailable(getApplication())) {
            return;
        }
        final LiveData<Resource2<TData<Integer>>> map = NoteRecycleRepository.getInstance().getCooperateRecycleCount();
        if (map == null) {
            return;
        }
        itemsLiveData.addSource(map, new Observer<Resource2<TData<Integer>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<Integer>> tDataApiResponse) {
                if (tDataApiResponse.isLoading()) {
                    return;
                }
                itemsLiveData.removeSource(map);
                if (tDataApiResponse.status == Status.SUCCESS && tDataApiResponse.data != null) {
                    Integer data = tDataApiResponse.data.getData();
                    if (displayItems != null && !displayItems.isEmpty() && data != null && data > 0) {
                        for (int i = 0; i < displayItems.size(); i++) {
                            Parcelable p = displayItems.get(i);
                            if (p instanceof NoteBook) {
                                NoteBook noteBook = (NoteBook) p;
                                if (noteBook != null && TextUtils.equals(noteBook.getCid(), COOPERATE_BOOK_CID)) {
                                    noteBook.setNumCount(data);
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        itemsLiveData.postValue(displayItems);
                    }
                }
            }
        });
    }

    /**
     * Fetches share data for the books at the current level: parent "0" at the root, otherwise the
     * current cid. Skipped in search mode, inside the synthetic books, and inside books of
     * category 5 or 6.
     */
    public void loadShareNoteBooks(final List<NoteBook> list) {
        if (searchModel) {
            return;
        }
        if (currentNoteBook != null && (TextUtils.equals(currentNoteBook.getCid(), DRAFT_BOOK_CID)
                || TextUtils.equals(currentNoteBook.getCid(), RECYCLE_BOOK_CID)
                || TextUtils.equals(currentNoteBook.getCid(), COOPERATE_BOOK_CID)
        )) {
            return;
        }
        if (currentNoteBook != null && (currentNoteBook.getCategory() == 5 || currentNoteBook.getCategory() == 6)){
            return;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final LiveData<Resource2<TDataList<NoteBook>>> map = NoteShareRepository.getInstance().getShareNoteBookList(puid, puid
                , currentNoteBook == null ? "0" : currentNoteBook.getCid(), "", 999999);
        itemsLiveData.addSource(map, new Observer<Resource2<TDataList<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<NoteBook>> apiResponse) {
                if (apiResponse.isLoading()) {
                    return;
                }
                itemsLiveData.removeSource(map);
                TDataList<NoteBook> data = apiResponse.data;
                // Only result 1 replaces noteBookList; any other response keeps the previous share
                // data. The list is republished in both cases.
                if (data != null && data.getResult() == 1) {
                    List<NoteBook> shareNoteBooks = data.getData().getList();
                    synchronized (noteBookList) {
                        noteBookList.clear();
                        if (shareNoteBooks != null) {
                            noteBookList.addAll(shareNoteBooks);
                        }
                    }
                    if (!list.isEmpty()) {
                        // The passed list holds the book objects shown in displayItems, so the
                        // copied status appears after the republish.
                        applyNoteBookStatus(list);
                    }
                }
                if (itemsLiveData != null) {
                    itemsLiveData.postValue(displayItems);
                }
            }
        });

    }

    /**
     * Fetches share data for notes at the current level with the current keyword and itemWidth.
     * Like loadShareNoteBooks, it replaces noteInfos only on result 1 and republishes in every
     * settled case.
     */
    public void loadShareNotes(final List<NoteInfo> list) {
        if (searchModel) {
            return;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final LiveData<Resource2<TShareNoteDataList>> map = NoteShareRepository.getInstance().getShareNoteList(puid, puid
                , currentNoteBook == null ? "0" : currentNoteBook.getCid(), "", 0
                , keyword, 40, itemWidth, 1, 999999);
        itemsLiveData.addSource(map, new Observer<Resource2<TShareNoteDataList>>() {
            @Override
            public void onChanged(@Nullable Resource2<TShareNoteDataList> tShareNoteDataListApiResponse) {
                if (tShareNoteDataListApiResponse.isLoading()) {
                    return;
                }
                itemsLiveData.removeSource(map);

                TShareNoteDataList data = tShareNoteDataListApiResponse.data;
                if (data != null && data.getResult() == 1) {
                    // The local variable shadows the field, so the field is reached through
                    // NoteListViewModel.this.
                    List<NoteInfo> noteInfos = data.getData().getList();
                    synchronized (NoteListViewModel.this.noteInfos) {
                        NoteListViewModel.this.noteInfos.clear();
                        if (noteInfos != null) {
                            NoteListViewModel.this.noteInfos.addAll(noteInfos);
                        }
                    }
                    if (!list.isEmpty()) {
                        applyNoteInfoStatus(list);
                    }
                }
                if (itemsLiveData != null) {
                    itemsLiveData.postValue(displayItems);
                }
            }
        });

    }

    /**
     * Builds light copies carrying only cid, notebook cid and edit status; a null or empty input
     * gives an empty list.
     */
    public ArrayList<Note> copyNotes(List<Note> list) {
        ArrayList<Note> result = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (Note note : list) {
                Note temp = new Note();
                temp.setCid(note.getCid());
                temp.setNotebookCid(note.getNotebookCid());
                temp.setEditStatus(note.getEditStatus());
                result.add(temp);
            }
        }
        return result;
    }

    public final LiveData<Object> observeNoteBookUpdates() {
        // Returns the repository's clearLocalNotes LiveData for the application context.
        return NoteShareRepository.getInstance().clearLocalNotes(getApplication());
    }

    public final LiveData<Object> deleteNoteBookRemote(NoteBook notebook) {
        // Used by deleteSelected and deleteNoteBook after the book has left displayItems; it hands
        // the book to the repository's saveNoteBook.
        return NoteShareRepository.getInstance().saveNoteBook(notebook, getApplication());
    }

    /**
     * Requests getShareRangeInfo. When the request succeeds with result 1, it calls
     * observeNoteBookUpdates and empties displayItems without publishing. The caller receives the
     * raw response in every settled case, success or not.
     */
    public LiveData<Resource2<TData<String>>> clearAllNotes() {
        final MediatorLiveData<Resource2<TData<String>>> result = new MediatorLiveData<>();
        final LiveData<Resource2<TData<String>>> source = NoteShareRepository.getInstance().getShareRangeInfo();
        result.addSource(source, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                if (apiResponse.isLoading()) {
                    return;
                }
                result.removeSource(source);
                if (apiResponse.isSuccess()) {
                    TData<String> data = apiResponse.data;
                    if (data != null && data.getResult() == 1) {
                        observeNoteBookUpdates();
                        displayItems.clear();
                    }
                }
                result.postValue(apiResponse);
            }
        });
        return result;
    }

    public boolean isSearchModel() {
        return searchModel;
    }

    public boolean isDraftNoteBook() {
        // True only when a current book is set and its cid is the draft book cid.
        return currentNoteBook != null && TextUtils.equals(currentNoteBook.getCid(), DRAFT_BOOK_CID);
    }

    public boolean isChoiceModelWithSelection() {
        return choiceModel && !selectedItems.isEmpty();
    }

    /**
     * Collects every Note in displayItems, NoteInfo entries included, regardless of what is
     * selected.
     */
    public ArrayList<Note> getSelectedNoteList() {
        ArrayList<Note> result = new ArrayList<>();
        for (Parcelable p : displayItems) {
            if (p instanceof Note) {
                result.add((Note) p);
            }
        }
        return result;
    }

    public ArrayList<NoteBook> getNoteBooksFromDisplay() {
        ArrayList<NoteBook> result = new ArrayList<>();
        for (Parcelable p : displayItems) {
            if (p instanceof NoteBook) {
                result.add((NoteBook) p);
            }
        }
        return result;
    }

    /**
     * A null noteBook searches without a notebook scope, which is how the root search uses it.
     */
    public List<Note> searchNotesInBook(Context context, String keyword, NoteBook noteBook) {
        return NoteDataManager.getInstance(context).searchNotesInBook(keyword, noteBook);
    }

    public final List<NoteBook> searchNoteBooks(String keyword, NoteBook parentNoteBook) {
        return queryNoteBooks(keyword, parentNoteBook);
    }

    /**
     * At the root, books are matched through queryBooks with a null parent; inside a notebook, the
     * keyword is matched among that book's children.
     */
    public List<NoteBook> queryNoteBooks(String keyword, NoteBook parentNoteBook) {
        List<NoteBook> result;
        if (parentNoteBook == null) {
            result = NoteBookDao.getInstance(getApplication()).queryBooks(keyword, parentNoteBook);
        } else {
            result = NoteBookDao.getInstance(getApplication()).getChildren(parentNoteBook.getCid(), keyword);
        }
        return result;
    }

    /**
     * The DAO returns candidate drafts, and a note is kept only if its title, attachment titles or
     * the plain text of its content contains the keyword with case-sensitive String.contains.
     * Example: keyword "plan" keeps a note titled "Weekly plan" and drops one titled "Notes" whose
     * text lacks "plan". A null DAO result returns null.
     */
    public final List<Note> searchNotes(Context context, String keyword, int sourceType) {
        List<Note> result = null;
        if (sourceType == CommonConstants.SOURCE_NOTE){
            result = NoteDraftDao.getInstance(context).searchCategoryDrafts(keyword);
        }else {
            result = NoteDraftDao.getInstance(context).searchDrafts(keyword);
        }
        if (result == null) {
            return null;
        }
        // Backwards iteration lets remove(i) delete by index without skipping the next candidate.
        for (int i = result.size() - 1; i >= 0; i--) {
            Note note = result.get(i);
            if (!TextUtils.isEmpty(note.getTitle()) && note.getTitle().contains(keyword)) {
                continue;
            }
            if (!TextUtils.isEmpty(note.getAttachTitles()) && note.getAttachTitles().contains(keyword)) {
                continue;
            }
            boolean removed = true;
            ContentItems items = new ContentItems(context);
            items.setContentText(note.getContent());
            String content = items.getTxtContentText();
            if (!TextUtils.isEmpty(content)) {
                if (content.contains(keyword)) {
                    removed = false;
                }
            }
            if (removed) {
                result.remove(i);
            }
        }
        return result;
    }

    public void setOnlyCanSelectOne(boolean onlyCanSelectOne) {
        this.onlyCanSelectOne = onlyCanSelectOne;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSourceType() {
        return this.sourceType;
    }

    public void setSelectedItems(ArrayList<Parcelable> listSelected) {
        // Stores the caller's list itself, so later selection changes mutate that list.
        this.selectedItems = listSelected;
    }

    public void loadSelectionFromHolder(String holderId) {
        // Appends the held items without clearing the selection or checking limitCount, unlike
        // applySelectionFromHolder.
        if (!TextUtils.isEmpty(holderId)) {
            DataHolder data = DataHolder.findById(holderId, SelectNoteData.class);
            if (data != null) {
                SelectNoteData notes = (SelectNoteData) data.take();
                if (notes != null) {
                    selectedItems.addAll(notes);
                }
            }
        }
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public boolean getLoading() {
        return this.loading;
    }

    /**
     * Picks the title icon and logs a page view as a side effect. At the root it returns 0 and
     * logs the list page. In a book, an opened state above 0 gives the public icon, otherwise the
     * default icon. The draft book overrides the icon and logs the drafts page, the recycle book
     * overrides the icon without logging, and every other book logs the list page.
     */
    public int getTitleIconRes() {
        int resId = 0;
        if (currentNoteBook != null) {
            if (currentNoteBook == null || currentNoteBook.getOpenedState() <= 0) {
                resId = R.drawable.note_detail_title_icon;
            } else {
                resId = R.drawable.note_detail_title_public_icon;
            }
            if (NoteListViewModel.DRAFT_BOOK_CID.equals(currentNoteBook.getCid())) {

                resId = R.drawable.note_draft_title_icon;
                NotePageLogger.logNotebookDraftsPage();
            } else if(NoteListViewModel.RECYCLE_BOOK_CID.equals(currentNoteBook.getCid())) {
                resId = R.drawable.note_recycle_title_icon;
            }else {
                NotePageLogger.logNotebookListPage();
            }
        } else {
            NotePageLogger.logNotebookListPage();
        }
        return resId;
    }

    public LiveData<Boolean> toggleNoteBookTop(final NoteBook noteBook) {
        final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                // 1 - top flips 1 to 0 and 0 to 1. The book object is changed on the worker thread
                // before placeBookFirst runs.
                noteBook.setTop(1 - noteBook.getTop());
                return selectionManager.placeBookFirst(noteBook);
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                if (result != null) {
                    result.postValue(aBoolean);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        return result;
    }

    public LiveData<Boolean> toggleNoteTop(final Note note) {
        final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                // Flips the top flag, then asks syncIfNeeded. The note is written through
                // updateNote only when no sync was started, and the posted Boolean tells the
                // caller whether a sync started.
                note.setTop(note.getTop() == 1 ? 0 : 1);
                boolean sync = syncIfNeeded();
                if (!sync) {
                    SqliteNoteDao.getInstance(getApplication()).updateNote(note, false);
                }
                return sync;
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                if (result != null) {
                    result.postValue(aBoolean);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        return result;
    }

    /**
     * Returns false without consulting the adapter when nothing is displayed. Otherwise a true
     * reorderIfNeeded starts syncNotes.
     */
    public final boolean syncIfNeeded() {
        if (displayItems.isEmpty()) {
            return false;
        }
        boolean sync = selectionManager.reorderIfNeeded();
        if (sync) {
            syncNotes();
            return true;
        }
        return false;
    }

    /**
     * Only category 5 counts here; null entries are skipped.
     */
    public boolean hasSpecialNoteBook() {
        boolean result = false;
        List<NoteBook> list = getSelectedNoteBooks();
        for (NoteBook noteBook : list) {
            if (noteBook == null) {
                continue;
            }
            if (noteBook.getCategory() == 5) {
                result = true;
                break;
            }
        }
        return result;
    }

    public MediatorLiveData<Object> deleteNoteRemote(Note note) {
        // Note deletion goes through the repository's saveNote call.
        return NoteShareRepository.getInstance().saveNote(note, getApplication());
    }

    public final MediatorLiveData<Object> deleteDraftNote(Note note) {
        return NoteShareRepository.getInstance().deleteNote(getApplication(), note);
    }

    /**
     * Reruns both network count requests and the local count job for the books currently in
     * displayItems; the network ones are no-ops away from the root.
     */
    public void refreshCounts() {
        updateNoteBookCountsAndRecycle();
        loadCooperateNoteCount();
        if (displayItems != null && !displayItems.isEmpty()) {
            List<NoteBook> list = new ArrayList<>();
            for (Parcelable p : displayItems) {
                if (p instanceof NoteBook) {
                    list.add((NoteBook) p);
                }
            }
            updateNoteBookCounts(list);
        }
    }

    /**
     * Publishes the shortened list before asking for the recycle count, so the UI does not wait on
     * the network.
     */
    public void removeNoteAndRefresh(Note note) {
        removeNoteFromList(note);
        itemsLiveData.postValue(displayItems);
        updateNoteBookCountsAndRecycle();
    }

    public final void removeNoteBookAndRefresh(NoteBook noteBook) {
        removeNoteBookFromList(noteBook);
        itemsLiveData.postValue(displayItems);
        updateNoteBookCountsAndRecycle();
    }

    public void updateHejiNoteBook(NoteBook hejiNoteBook) {
        if (hejiNoteBook == null) {
            return;
        }
        // Every displayed book with the matching cid takes the new name, author name and logo;
        // there is no break, so duplicate entries all update.
        for (Parcelable p : displayItems) {
            if (p instanceof NoteBook) {
                NoteBook noteBook = (NoteBook) p;
                if (TextUtils.equals(noteBook.getCid(), hejiNoteBook.getCid())) {
                    noteBook.setName(hejiNoteBook.getName());
                    noteBook.setAuthorName(hejiNoteBook.getAuthorName());
                    noteBook.setLogo(hejiNoteBook.getLogo());
                }
            }
        }
        if (itemsLiveData != null) {
            itemsLiveData.postValue(displayItems);
        }
    }

    public String getDisplayTitle() {
        // Without a current book the title is the app's "my note" string.
        return currentNoteBook != null ? currentNoteBook.getName() : getApplication().getString(R.string.dynamic_my_note);
    }

    public int getNoteBookType() {
        return noteBookType;
    }

    public void setNoteBookType(int noteBookType) {
        this.noteBookType = noteBookType;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setBatchEdit(boolean batchEdit) {
        this.batchEdit = batchEdit;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public boolean isAtRootLevel() {
        // A null current book, an empty cid, or the cid "-1" all count as the root level.
        return currentNoteBook == null || TextUtils.equals(currentNoteBook.getCid(), "-1") || TextUtils.isEmpty(currentNoteBook.getCid());
    }

    /**
     * Answers true at once when items are displayed. Otherwise it counts child books of the
     * current cid, or of "" at the root, then notes in it, and answers false only when both counts
     * are 0 or less.
     */
    public LiveData<Boolean> hasLocalNotesAsync() {
        final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        if (displayItems != null && !displayItems.isEmpty()) {
            result.postValue(true);
            return result;
        }
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                if (displayItems == null || displayItems.isEmpty()) {
                    int childCount = NoteBookDao.getInstance(getApplication()).countChildBooks(currentNoteBook == null ? "" : currentNoteBook.getCid());
                    if (childCount <= 0) {
                        childCount = NoteBookDao.getInstance(getApplication()).countNotesInBook(currentNoteBook != null ? currentNoteBook.getCid() : "");
                        if (childCount <= 0) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                if (result != null) {
                    result.postValue(aBoolean);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        return result;
    }

    /**
     * Unlike the search in loadNoteList, notes are searched across all notebooks, version 0 notes
     * are skipped, and each is converted with its notebook's details. Category 5 and 6 books are
     * always removed, and no draft list is built. An empty keyword posts an empty note list and a
     * null book list.
     */
    public LiveData<NoteListData> searchNoteListAsync(String keyword) {
        final MutableLiveData<NoteListData> result = new MutableLiveData<>();
        JobFactory.createBatchJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                List<Note> listNote = null;
                List<NoteBook> listNoteBook = null;
                List<NoteInfo> mNoteList = new ArrayList<>();
                if (!TextUtils.isEmpty(keyword)) {//搜索
                    listNoteBook = searchNoteBooks(keyword, currentNoteBook);
                    listNote = searchNotesInBook(getApplication(), keyword, null);
                }
                if (listNote != null && !listNote.isEmpty()) {
                    mNoteList.clear();
                    mNoteList.addAll(convertNotesWithBooks(true, listNote));
                }

                if (listNoteBook != null && !listNoteBook.isEmpty()) {
                    for (int i = listNoteBook.size() - 1; i >= 0; i--) {
                        NoteBook noteBook = listNoteBook.get(i);
                        if (noteBook.getCategory() == 5 || noteBook.getCategory() == 6) {

                            listNoteBook.remove(noteBook);
                            continue;

                        }
                        if (!TextUtils.equals(noteBook.getCid(), DRAFT_BOOK_CID)
                                && !TextUtils.equals(noteBook.getCid(), RECYCLE_BOOK_CID)
                                && !TextUtils.equals(noteBook.getCid(), COOPERATE_BOOK_CID)
                        ) {
                            noteBook.setNumCount(NoteCountCache.getInstance().getCount(noteBook.getCid()));
                        }

                    }
                }


                NoteListData data = new NoteListData();
                applyNoteInfoStatus(mNoteList);
                data.setNoteList(mNoteList);
                data.setList_notebook(listNoteBook);
                // posted straight from the worker thread, which postValue allows.
                result.postValue(data);
                return null;
            }
        }).execute();

        return result;

    }

    /**
     * A null input returns null. With skipUnsynced set, notes with version 0 are dropped: versions
     * 0, 2 and 5 give two infos.
     */
    public final List<NoteInfo> convertNotesToInfos(boolean skipUnsynced, List<Note> notes) {
        if (notes == null) {
            return null;
        }
        List<NoteInfo> result = new ArrayList<>();
        for (int i = 0; i < notes.size(); i++) {
            Note note = notes.get(i);
            if (skipUnsynced && note.getVersion() == 0) {
                continue;
            }
            NoteInfo info = convertToNoteInfo(note);
            result.add(info);
        }
        return result;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public int getLimitCount() {
        return limitCount;
    }

    /**
     * Stamps the current account as creator on every note, then fills plain text and images parsed
     * from the content. A null image list becomes empty.
     */
    public final NoteInfo convertToNoteInfo(Note note) {
        NoteInfo info = NoteInfo.convertFromNote2(note);
        info.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        info.setCreaterName(AccountManager.getInstance().getAccount().getName());
        info.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        info.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        LogFacade.createWriter().i("convertFromMyNote", "------note------cid====" + note.getCid());

        ContentItems items = new ContentItems(getApplication());
        items.setContentText2(note.getContent());
        String textContent = items.getTxtContentText();
        ArrayList<NoteImage> imgs = items.getAllNoteImages();
        if (imgs == null) {
            imgs = new ArrayList<>();
        }
        LogFacade.createWriter().i("convertFromMyNote", "------note------img====" + imgs.size());

        info.setTextContent(textContent);
        info.setImgs(imgs);

        return info;
    }


    //把查询出来的笔记转成模型
    public final List<NoteInfo> convertNotesWithBooks
    (boolean skipUnsynced, List<Note> notes) {
        if (notes == null) {
            return null;
        }
        List<NoteInfo> result = new ArrayList<>();
        // One DAO call maps the notebooks of all notes; a note whose notebook cid has no entry
        // gets a null book and no notebook details.
        Map<String, NoteBook> cacheNoteBook = NoteBookDao.getInstance(getApplication()).getNoteBooksOfNotes(notes);
        for (int i = 0; i < notes.size(); i++) {
            Note note = notes.get(i);
            if (skipUnsynced && note.getVersion() == 0) {
                continue;
            }
            result.add(buildNoteInfoExecutor(note, cacheNoteBook.get(note.getNotebookCid())));
        }
        return result;
    }

    public final NoteInfoExecutor buildNoteInfoExecutor(Note note, NoteBook noteBook) {

        // The images copied from the note are replaced below by the list parsed from its content.
        NoteInfoExecutor info = copyNoteToExecutor(note);
        info.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        info.setCreaterName(AccountManager.getInstance().getAccount().getName());
        info.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        info.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());

        ContentItems items = new ContentItems(getApplication());
        items.setContentText2(note.getContent());
        String textContent = items.getTxtContentText();
        ArrayList<NoteImage> imgs = items.getAllNoteImages();
        if (imgs == null) {
            imgs = new ArrayList<>();
        }
        info.setTextContent(textContent);
        info.setImgs(imgs);
        if (noteBook != null) {
            info.setOpenedState(noteBook.getOpenedState());
            info.setNotebookName(noteBook.getName());

            // The introduce text defaults to the generic sharing string. A book introduce gives
            // "share to" plus that text. Otherwise the friend group ids are split on commas ("3,8"
            // gives ["3","8"]) and joined with the circle group names; a non-empty result gives
            // "share to" plus those names.
            String shareTo = getApplication().getString(R.string.note_SharewithsomeFriends);
            String introduce = noteBook.getIntroduce();
            if (TextUtils.isEmpty(introduce)) {
                String friendsGroupIds = noteBook.getFriendsGroupIds();
                List<Group> groups = parseCircleGroups(noteBook.getGroupInfos());
                String[] groupIds = null;
                if (friendsGroupIds != null && !TextUtils.isEmpty(friendsGroupIds)) {
                    groupIds = friendsGroupIds.split(",");
                }
                String groupNames = PersonGroupDataManager.getInstance(getApplication())
                        .joinGroupNames(groupIds, groups);
                if (!TextUtils.isEmpty(groupNames)) {
                    shareTo = getApplication().getString(R.string.note_Share_to) + groupNames;
                }

            } else {
                shareTo = getApplication().getString(R.string.note_Share_to) + introduce;
            }
            info.setIntroduce(shareTo);
        }
        return info;
    }

    public int getCooperateVersion() {
        return EditorUpdateManager.getInstance(getApplication()).getCooperateVersionOrMin();
    }

    public int getEditorVersion() {
        return EditorUpdateManager.getInstance(getApplication()).getEditorVersionOrMin();
    }

    /**
     * Copies the listed note fields into a new NoteInfoExecutor; creator, text and notebook
     * details are filled by buildNoteInfoExecutor.
     */
    public static NoteInfoExecutor copyNoteToExecutor(Note note) {
        NoteInfoExecutor info = new NoteInfoExecutor();
        info.setCid(note.getCid());
        info.setNotebookCid(note.getNotebookCid());
        info.setHejiCid(note.getHejiCid());
        info.setTitle(note.getTitle());
        info.setContent(note.getContent());
        info.setCreateTime(note.getCreateTime());
        info.setUpdateTime(note.getUpdateTime());
        info.setImgsStr(note.getImgsStr());
        info.setVersion(note.getVersion());
        info.setEditStatus(note.getEditStatus());
        info.setTop(note.getTop());
        info.setType(note.getType());
        info.setImgs(note.getImgs());
        info.setAttachment2(note.getAttachment2());
        info.setSort(note.getSort());
        info.setAttachments(note.getAttachments());
        info.setTag(note.getTag());
        info.setResourcesType(note.getResourcesType());
        info.setResourcesId(note.getResourcesId());
        info.setEditorId(note.getEditorId());
        info.setIsRtf(note.getIsRtf());
        info.setExtension(note.getExtension());
        info.setTransInfo(note.getTransInfo());
        info.setCategory(note.getCategory());
        info.setShareUrl(note.getShareUrl());
        return info;
    }

    /**
     * 是否有上传任务
     */
    public boolean isSyncRunning() {
        // Reports whether NoteDataManager has uploads pending.
        return NoteDataManager.getInstance(getApplication()).hasPendingUploads();
    }

}
