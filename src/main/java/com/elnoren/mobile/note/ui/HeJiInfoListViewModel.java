/*
 * Holds the state behind a screen that lists a notebook's contents: one shared mixed list of
 * notebooks, notes, an add entry, a praise entry and reply items, plus the selection, search and
 * batch-edit modes. loadOwnedNotes (local repository, owner only) and loadHeJiInfo (the mergeNotes
 * call) rebuild the front of that list and post it through listLiveData. Each load also returns
 * its own one-shot MediatorLiveData that detaches from its source after the first usable result.
 * The constructor hands the same list object to noteAdapter, and the sort helpers read
 * neighbouring entries from it. setNoteBook must run before loading, because isOwner and
 * loadHeJiInfo read noteBook.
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
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteHeJiPraiseItem;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.NoteSortAdapter;
import com.elnoren.mobile.note.bean.AddNoteHeJi;
import com.elnoren.mobile.note.bean.HeJiData;
import com.elnoren.mobile.note.bean.HeJiResult;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.net2.Resource2;
import app.note.repository.NoteBookRepository;
import app.note.repository.NoteShareRepository;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class HeJiInfoListViewModel extends AndroidViewModel {

    /**
     * Replaced by setNoteBook, which may swap in the database copy, and by loadHeJiInfo whenever
     * the server result carries a notebook.
     */
    public NoteBook noteBook;
    public ArrayList<NoteBook> selectedNoteBooks = new ArrayList<>();  // 记录编辑时选中的笔记本
    /**
     * Mixed entries of several types; loads rebuild only its front, and the adapter, praise
     * helpers and sort helpers all read or change this same object.
     */
    public ArrayList<Parcelable> list = new ArrayList<>();
    /**
     * Every post sends the same list instance, so observers receive one object whose contents
     * changed, not a new list.
     */
    public MediatorLiveData<ArrayList<Parcelable>> listLiveData = new MediatorLiveData<>();
    /**
     * While null, getReplyOrderValue returns 2 and setReplyOrderValue does nothing.
     */
    public NoteReplyOrder replyOrder;
    /**
     * Set true only by loadOwnedNotes and cleared when either load delivers a result.
     */
    public boolean loading = false;
    public String classId;
    public String courseId;
    public int from;
    public int noteBookType;
    public AddNoteHeJi addItem = new AddNoteHeJi();  // 添加item
    /**
     * One instance is reused for the whole lifetime; contains and remove calls on list look for
     * this same object.
     */
    public NoteHeJiPraiseItem praiseItem = new NoteHeJiPraiseItem();  // 赞item
    public List<PraiseUser> praiseUsers = new ArrayList<>();  // 赞用户
    public boolean choiceModel;
    public int limitCount;
    public boolean searchModel;
    public String keyword;
    public int itemWidth;  // item宽度
    public boolean batchEdit;  // 是否是批量管理模式
    public NoteSortAdapter noteAdapter;

    public HeJiInfoListViewModel(@NonNull Application application) {
        super(application);
        // 屏幕宽度减去36dp后三等分
        this.itemWidth = (int) ((ScreenUtil.getScreenSize(ScreenUtil.getDisplay(application)).getWidth()
                - DimensionUtils.dpToPx(getApplication(), 36.0f)) / 3.0f);
        // With a 1080px-wide screen where 36dp is 108px, itemWidth is (1080 - 108) / 3 = 324, and
        // the int cast drops any fraction. The adapter wraps the same list object, so later edits
        // to list are what it sees.
        noteAdapter = new NoteSortAdapter(getApplication(), list);
    }

    /**
     * 笔记本详情
     * @return
     */
    public NoteBook getNoteBook() {
        return noteBook;
    }

    /**
     * 根据cid加载笔记本
     */
    public LiveData<NoteBook> loadNoteBook(String noteBookCid) {
        return NoteShareRepository.getInstance().getNoteBookByCid(getApplication(), noteBookCid);
    }

    /**
     * 笔记与笔记本列表数据
     * @return
     */
    public MediatorLiveData<ArrayList<Parcelable>> getListLiveData() {
        return listLiveData;
    }

    /**
     * 笔记本类型
     * @return
     */
    public int getNoteBookType() {
        return noteBookType;
    }

    /**
     * 笔记与笔记本列表数据
     *
     * @return
     */
    public ArrayList<Parcelable> getList() {
        return list;
    }

    /**
     * 赞用户列表数据
     * @return
     */
    public List<PraiseUser> getPraiseUsers() {
        return praiseUsers;
    }

    /**
     * 返回评论排序
     *
     * @return
     */
    public int getReplyOrderValue() {
        // Without a reply order the value 2 is reported.
        if (replyOrder == null) {
            return 2;
        }
        return replyOrder.getOrders();
    }

    /**
     * 加载笔记本
     * @param cid
     * @return
     */
    public LiveData<TData<String>> loadNoteBookName(String cid) {
        // Delegates to the repository's share-link request for the given cid.
        return NoteShareRepository.getInstance().fetchNoteBookShareLink(cid, getApplication());
    }

    /**
     * 选择数量
     *
     * @return
     */
    public int getSelectedCount() {
        // Returns -1 outside choice and search modes, so callers can tell "not selecting" apart
        // from "nothing selected yet" (0).
        if (!choiceModel && !searchModel) {
            return -1;
        }
        return selectedNoteBooks.size();
    }

    /**
     * 编辑时选中的数据
     *
     * @return
     */
    public SelectNoteData getSelectNoteData() {
        // Builds a fresh SelectNoteData on each call from the current selection.
        SelectNoteData selectNoteData = new SelectNoteData();
        selectNoteData.addAll(selectedNoteBooks);
        return selectNoteData;
    }

    /**
     * 返回选择笔记本
     *
     * @return
     */
    public ArrayList<NoteBook> getSelectedNoteBooks() {
        ArrayList<NoteBook> ret = new ArrayList<>();
        // Because the list is typed NoteBook, the instanceof test only drops null entries. The
        // result is a new list, so callers can change it without touching the selection.
        for (Parcelable p : selectedNoteBooks) {
            if (p instanceof NoteBook) {
                ret.add((NoteBook) p);
            }
        }
        return ret;
    }

    /**
     * 是否是批量管理模式
     * @return
     */
    public boolean isBatchEdit() {
        return batchEdit;
    }

    /**
     * 是否是选择模式
     *
     * @return
     */
    public boolean isChoiceModel() {
        return choiceModel;
    }

    /**
     * 列表中是否有赞item
     *
     * @return
     */
    public boolean containsPraiseItem() {
        return list.contains(praiseItem);
    }

    /**
     * 数据是否为空
     *
     * @return
     */
    public boolean isListEmpty() {
        return list.isEmpty();
    }

    /**
     * 笔记本加载状态 loading
     *
     * @return
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * 判断笔记本是否是自己
     *
     * @return
     */
    public boolean isOwner() {
        // False when no notebook is set; otherwise compares the creator's puid with the logged-in
        // account's puid as strings.
        return noteBook != null && TextUtils.equals(noteBook.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid());
    }

    public boolean isNoteBookInvalid() {
        // TextUtils.isEmpty also counts a null cid as empty, so null, "-1" and "" all mark the
        // notebook as invalid.
        return noteBook == null || TextUtils.equals(noteBook.getCid(), "-1")
                || TextUtils.isEmpty(noteBook.getCid());
    }

    /**
     * 是否是搜索
     * @return
     */
    public boolean isSearchModel() {
        return searchModel;
    }

    /**
     * 选择列表数据是否为空
     */
    public boolean isSelectedEmpty() {
        return selectedNoteBooks.isEmpty();
    }

    /**
     * 笔记 有没有同步
     * @return
     */
    public boolean isSyncPending() {
        NoteDataManager noteDataManager = NoteDataManager.getInstance(getApplication());
        return noteDataManager.hasPendingUploads();
    }

    public void pauseSync() {
        // Delegates to the data manager's resetIfLoggedIn, the same call exitEditMode makes after
        // a reorder.
        NoteDataManager.getInstance(getApplication()).resetIfLoggedIn();
    }

    /**
     * 加载笔记本数据 自己的数据
     */
    public LiveData<TData<HeJiResult>> loadOwnedNotes(final boolean refresh) {
        final MediatorLiveData<TData<HeJiResult>> liveData = new MediatorLiveData<>();
        // Only the owner's notebook is loaded here. For anyone else the returned LiveData has no
        // source attached.
        loading = true;
        if (isOwner()) {  // 自己的笔记本
            NoteBookRepository noteBookRepository = NoteBookRepository.getInstance();
            LiveData<ArrayList<Parcelable>> noteBookLiveData = noteBookRepository.loadNoteBooksWithNotes(getApplication(), noteBook);
            liveData.addSource(noteBookLiveData, new Observer<ArrayList<Parcelable>>() {
                @Override
                public void onChanged(ArrayList<Parcelable> parcelables) {
                    // Detaching first means the result is applied once, even if the repository
                    // emits again.
                    liveData.removeSource(noteBookLiveData);
                    loading = false;
                    // A null result is treated as empty, so the add entry is still shown.
                    if (parcelables == null) {
                        parcelables = new ArrayList<>();
                    }
                    if (refresh) {
                        // On refresh only notebooks, notes, the add entry and praise items are
                        // removed, and other entries such as replies stay in place. Stepping index
                        // back after each removal revisits the slot the next element moved into.
                        // For [NoteBook, Note, Reply], index 0 is removed twice, then the Reply at
                        // 0 is kept.
                        for (int index = 0; index < list.size(); index++) {
                            Object item = list.get(index);
                            if (item instanceof NoteBook) {
                                list.remove(index);
                                index--;
                            } else if (item instanceof Note) {
                                list.remove(index);
                                index--;
                            } else if (item instanceof AddNoteHeJi) {
                                list.remove(index);
                                index--;
                            } else if (item instanceof NoteHeJiPraiseItem) {
                                list.remove(index);
                                index--;
                            }
                        }
                    } else {
                        // A full load drops every entry, replies included.
                        list.clear();
                    }
                    // The add entry ends the loaded block. Inserting that block at 0 keeps any
                    // surviving replies after it.
                    parcelables.add(addItem);
                    list.addAll(0, parcelables);
                    if (listLiveData != null) {
                        listLiveData.postValue(list);
                    }
                    TData<HeJiResult> data = new TData<>();
                    // Result 1 is the same success code that loadHeJiInfo checks for.
                    data.setResult(1);
                    if (liveData != null) {
                        liveData.postValue(data);
                    }
                }
            });
        }
        return liveData;
    }

    /**
     * 加载合集数据
     */
    public LiveData<TData<HeJiResult>> loadHeJiInfo(final boolean refresh) {
        final MediatorLiveData<TData<HeJiResult>> liveData = new MediatorLiveData<>();
        NoteBookRepository noteBookRepository = NoteBookRepository.getInstance();
        String userId = AccountManager.getInstance().getAccount().getPuid();
        // noteBook must be non-null here, since its cid is read without a check.
        final LiveData<Resource2<TData<HeJiResult>>> noteBookLiveData = noteBookRepository.mergeNotes(userId, noteBook.getCid());
        liveData.addSource(noteBookLiveData, new Observer<Resource2<TData<HeJiResult>>>() {
            @Override
            public void onChanged(Resource2<TData<HeJiResult>> dataResource2) {
                // Intermediate loading states are skipped, and the source stays attached until a
                // final state arrives.
                if (dataResource2.isLoading()) {
                    return;
                }
                loading = false;
                liveData.removeSource(noteBookLiveData);
                TData<HeJiResult> getResponse = dataResource2.data;
                // On failure the list is left as it was but is still posted, and the response,
                // which may be null, is forwarded to the caller.
                if (getResponse != null && getResponse.getResult() == 1) {  // 请求成功
                    if (refresh) {
                        // Same type-filtered removal as in loadOwnedNotes: on refresh, reply
                        // entries survive.
                        for (int index = 0; index < list.size(); index++) {
                            Object item = list.get(index);
                            if (item instanceof NoteBook) {
                                list.remove(index);
                                index--;
                            } else if (item instanceof Note) {
                                list.remove(index);
                                index--;
                            } else if (item instanceof AddNoteHeJi) {
                                list.remove(index);
                                index--;
                            } else if (item instanceof NoteHeJiPraiseItem) {
                                list.remove(index);
                                index--;
                            }
                        }
                    } else {
                        // 清空数据
                        list.clear();
                    }
                    HeJiResult result = getResponse.getData();
                    if (result != null) {
                        // A missing server notebook keeps the current field. The possibly null
                        // resultBook is still passed to saveNotesInBackground, where saveNoteBook
                        // ignores null.
                        NoteBook resultBook = result.getNoteBook();
                        if (resultBook != null) {
                            noteBook = resultBook;
                        }
                        // This local list shadows the field, which is why the field is reached
                        // below through HeJiInfoListViewModel.this.
                        List<HeJiData> list = result.getList();
                        List<Parcelable> parcelables = new ArrayList<>();
                        if (list != null && !list.isEmpty()) {
                            for (HeJiData data : list) {
                                // Type 1 carries a notebook and type 2 a note. Any other type, or
                                // a missing payload, is dropped.
                                if (data.getType() == 1 && data.getNotebook() != null) {
                                    parcelables.add(data.getNotebook());
                                } else if (data.getType() == 2 && data.getNote() != null) {
                                    parcelables.add(data.getNote());
                                }
                            }
                            if (isOwner()) {
                                // The copy is taken before the add entry and the praise item are
                                // appended, so the background save only ever sees notebooks and
                                // notes.
                                List<Parcelable> saveList = new ArrayList<>(parcelables);
                                saveNotesInBackground(saveList, resultBook);
                                parcelables.add(addItem);
                            }
                            // The praise item is refreshed on every successful load with the
                            // latest users and the current notebook.
                            praiseItem.setNumber(1);
                            praiseItem.setPraiseUsers(result.getPraiseUsers());
                            praiseUsers = result.getPraiseUsers();
                            praiseItem.setNotebook(noteBook);
                            // Taking the item out first ensures it appears at most once after the
                            // block is inserted.
                            if (HeJiInfoListViewModel.this.list.contains(praiseItem)) {
                                HeJiInfoListViewModel.this.list.remove(praiseItem);
                            }
                            if (result.getPraiseUsers() != null && !result.getPraiseUsers().isEmpty()) {
                                // A zero praise count is filled from the number of returned users.
                                // For example, 3 users give a count of 3, while an existing
                                // non-zero count is kept.
                                if (noteBook.getPraiseCount() == 0) {
                                    noteBook.setPraiseCount(praiseUsers.size());
                                }
                                // The resulting block order is content, then the add entry for
                                // owners, then the praise item, all placed at the front of the
                                // list.
                                parcelables.add(praiseItem);
                            }
                            HeJiInfoListViewModel.this.list.addAll(0, parcelables);
                        } else {
                            // With no entries returned, no praise item is added even if users came
                            // back; owners still get the add entry.
                            if (isOwner()) {
                                parcelables.add(addItem);
                            }
                            HeJiInfoListViewModel.this.list.addAll(0, parcelables);
                        }
                    }
                }
                // Posted whether or not the request succeeded.
                if (listLiveData != null) {
                    listLiveData.postValue(list);
                }
                if (liveData != null) {
                    liveData.postValue(getResponse);
                }
            }
        });
        return liveData;
    }

    /**
     * 移除列表中的讨论回复
     */
    public void removeCooperateReplies() {
        // Walking from the end means each removal shifts only entries already checked. index
        // starts at size, so index - 1 is the slot examined.
        for (int index = list.size(); index > 0; index--) {
            if (list.get(index - 1) instanceof CooperateNoteReply) {
                list.remove(index - 1);
            }
        }
    }

    public void cancelSync() {
        NoteDataManager.getInstance(getApplication()).syncAllNoteData();
    }

    /**
     * 清理数据
     */
    public void clear() {
        list.clear();
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    /**
     * Returns the live selection list, unlike getSelectedNoteBooks, which copies it.
     */
    public ArrayList<NoteBook> getSelectedItems() {
        return selectedNoteBooks;
    }

    public void setSelectedNoteBooks(ArrayList<NoteBook> listSelected) {
        // Replaces the list reference, so getSelectedCount, getSelectNoteData and clearSelected
        // all act on the caller's list from now on.
        this.selectedNoteBooks = listSelected;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setNoteBook(NoteBook mNoteBook) {
        this.noteBook = mNoteBook;
        if (mNoteBook != null) {
            // Looks up the local database row using the cid as local id. That copy is preferred
            // unless its editStatus is 2, in which case the passed object is kept.
            NoteBook dbNoteBook = NoteBookDao.getInstance(getApplication()).getByLocalId(mNoteBook.getCid());
            if (dbNoteBook != null && dbNoteBook.getEditStatus() != 2) {
                this.noteBook = dbNoteBook;
            }
        }
    }

    public void setNoteBookType(int noteBookType) {
        this.noteBookType = noteBookType;
    }

    public void setReplyOrder(NoteReplyOrder mNoteReplyOrder) {
        this.replyOrder = mNoteReplyOrder;
    }

    public void addPraiseItem() {
        // Appends at the end without checking whether the item is already present. addPraiseUser
        // instead avoids duplicates and places the item before replies.
        list.add(praiseItem);
    }

    public void setPraiseUsers(List<PraiseUser> praiseUsers) {
        this.praiseUsers = praiseUsers;
    }

    public void addPraiseUser(PraiseUser user) {
        // The list is created lazily, and the newest user goes to the front.
        if (praiseUsers == null) {
            praiseUsers = new ArrayList<>();
        }
        praiseUsers.add(0,user);
        if (praiseItem == null) {
            praiseItem = new NoteHeJiPraiseItem();
        }
        praiseItem.setPraiseUsers(praiseUsers);
        praiseItem.setNotebook(noteBook);
        praiseItem.setNumber(1);
        if (!list.contains(praiseItem)) {
            // The insert position is before the first CooperateNoteReply, otherwise the end. For
            // [NoteBook, AddNoteHeJi, Reply, Reply] the praise item lands at index 2.
            int index = -1;
            int i = 0;
            for (Parcelable data: list) {
                if (data instanceof CooperateNoteReply) {
                    index = i;
                    break;
                }
                i++;
            }
            if (index >= 0) {
                list.add(index, praiseItem);
            } else {
                list.add(praiseItem);
            }
        }
        if (listLiveData != null) {
            listLiveData.postValue(list);
        }
    }

    public void setReplyOrderValue(int replyOrderValue) {
        // With no reply order set this is ignored, and the getter keeps reporting 2.
        if (replyOrder != null) {
            replyOrder.setOrders(replyOrderValue);
        }
    }

    public void clearSelected() {
        selectedNoteBooks.clear();
    }

    public void setSearchModel(boolean searchModel) {
        this.searchModel = searchModel;
    }

    public void setBatchEdit(boolean batchEdit) {
        this.batchEdit = batchEdit;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    /**
     * 删除笔记，完成后从列表中移除
     */
    public MediatorLiveData<Object> deleteNote(final Note note) {
        final MediatorLiveData<Object> liveData = new MediatorLiveData<>();
        NoteShareRepository noteShareRepository = NoteShareRepository.getInstance();
        // The removal is carried out by the repository's saveNote call with the given note.
        final LiveData<Object> noteLiveData = noteShareRepository.saveNote(note, getApplication());
        liveData.addSource(noteLiveData, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                liveData.removeSource(noteLiveData);
                // Removes only the first Note whose cid matches. Breaking right after the removal
                // stops the for-each before it touches the modified list. listLiveData is not
                // posted here.
                for (Parcelable parcelable : list) {
                    if (!(parcelable instanceof Note)) {
                        continue;
                    }
                    Note getNote = (Note) parcelable;
                    if (TextUtils.equals(note.getCid(), getNote.getCid())) {
                        list.remove(parcelable);
                        break;
                    }
                }
                liveData.postValue(o);
            }
        });
        return liveData;
    }

    public void removePraiseItem() {
        list.remove(praiseItem);
    }

    public void removePraiseUser(String uid, int number) {
        if (praiseUsers != null) {
            for (int i = 0; i < praiseUsers.size(); i++) {
                // puid is turned into text before comparing, and only the first matching user is
                // removed.
                if (TextUtils.equals(uid, praiseUsers.get(i).getPuid() + "")) {
                    praiseUsers.remove(i);
                    break;
                }
            }
        }
        praiseItem.setPraiseUsers(praiseUsers);
        // The praise item leaves the list only when no users remain and number is at most 1. For
        // example, empty users with number 1 removes it, while number 5 keeps it.
        if ((praiseUsers == null || praiseUsers.isEmpty()) && number <= 1) {
            list.remove(praiseItem);
        }
        if (listLiveData != null) {
            listLiveData.postValue(list);
        }
    }

    /**
     * 列表顺序有变化时通知数据管理器
     */
    public final boolean exitEditMode() {
        // An empty list reports no change without asking the adapter.
        if (list.isEmpty()) {
            return false;
        }

        // The data manager is reset only when the adapter reports that something moved, and the
        // return value tells the caller the same.
        boolean hasMoved = noteAdapter.reorderIfNeeded();
        if (!hasMoved) {
            return false;
        }
        NoteDataManager.getInstance(getApplication()).resetIfLoggedIn();
        return true;
    }

    /**
     * 后台切换笔记本置顶状态
     * @param notebook
     */
    public LiveData<Boolean> toggleTop(NoteBook notebook) {
        final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                // Toggles 0 and 1 by subtraction: 0 becomes 1 and 1 becomes 0.
                notebook.setTop(1 - notebook.getTop());
                return noteAdapter.placeBookFirst(notebook);
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                if (result != null) {
                    result.postValue(aBoolean);
                }
            }

            @Override
            public void onError(Throwable t) {
                // Any failure in the background work is reported as false.
                result.postValue(false);
            }
        });
        return result;
    }

    /**
     * 计算排在该笔记本之后的排序值，笔记本为空时返回1
     * @param notebook
     * @return
     */
    public double computeSortAfter(NoteBook notebook) {
        // With no notebook, 1 is returned as the starting sort value.
        if (notebook == null) {
            return 1;
        }
        double sort = notebook.getSort();
        boolean isAfter = false;
        // Finds the notebook by cid, then returns the midpoint with the next NoteBook in the list,
        // skipping entries of other types. For sort 3 with a next notebook at 5, the result is 4.
        // If the notebook is not found or nothing follows it, the result is sort + 1.
        for (Parcelable data: list) {
            if (!(data instanceof NoteBook)) {
                continue;
            }
            NoteBook getNotebook = (NoteBook) data;
            if (isAfter) {
                return (sort + getNotebook.getSort()) / 2;
            } else {
                if (TextUtils.equals(getNotebook.getCid(),notebook.getCid())) {
                    isAfter = true;
                }
            }
        }
        return sort + 1;
    }

    /**
     * 本地没有或版本较旧时保存笔记本到数据库中
     * @param noteBook
     */
    public void saveNoteBook(NoteBook noteBook) {
        if (noteBook != null) {
            NoteBook dbNoteBook = NoteBookDao.getInstance(getApplication()).getByLocalId(noteBook.getCid());
            // The database is written only when there is no local row or the incoming version is
            // newer; equal versions are left alone.
            if (dbNoteBook == null || dbNoteBook.getVersion() < noteBook.getVersion()) {
                NoteBookDao.getInstance(getApplication()).updateBook(noteBook);
            }
        }
    }

    /**
     * 如果下一条是笔记 返回两者sort的中间值
     * 否则返回sort+1
     * @param note
     * @param index
     * @return
     */
    public double computeNoteSort(Note note, int index) {
        // index is taken as the note's position in list, and only the entry right after it is
        // checked. For sort 2.0 followed by a Note at 3.0, the result is 2.5. If the next entry is
        // not a Note, or the note is last, the result is 3.0.
        double page = note.getSort();
        index = index + 1;
        if (index < list.size()) {
            Object item = list.get(index);
            if (item instanceof Note) {
                return (page + ((Note) item).getSort()) / 2;
            } else {
                return page + 1;
            }
        }
        return page + 1;
    }

    /**
     * 后台保存笔记本及列表中的笔记本
     * @param notes
     * @param noteBook
     */
    public final void saveNotesInBackground(final List<Parcelable> notes, final NoteBook noteBook) {
        JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                // The notebook itself is saved first, with null ignored by saveNoteBook. After
                // that only NoteBook entries from notes are written.
                saveNoteBook(noteBook);
                if (notes != null && !notes.isEmpty()) {
                    for (Parcelable p : notes) {
                        if (p instanceof NoteBook) {
                            saveNoteBook((NoteBook) p);
                        } else if (p instanceof Note) {
                        }
                    }
                }
                return null;
            }
        }).execute();
    }

    public void removePraiseItemIfEmpty(int number) {
        // Applies the same rule as removePraiseUser, but removes no user and posts nothing.
        if ((praiseUsers == null || praiseUsers.isEmpty()) && number <= 1) {
            list.remove(praiseItem);
        }
    }

    public LiveData<NoteBook> loadNoteBookById(String noteBookCid) {
        // Makes the same repository call as loadNoteBook.
        return NoteShareRepository.getInstance().getNoteBookByCid(getApplication(), noteBookCid);
    }

    public LiveData<Double> loadSort(String noteCid) {
        // Returns the repository's sort value for the note with this cid.
        return NoteShareRepository.getInstance().getNoteSort(getApplication(), noteCid);
    }

    public int getItemWidth() {
        return itemWidth;
    }
}
