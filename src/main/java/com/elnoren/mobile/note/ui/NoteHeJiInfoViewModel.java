/*
 * ViewModel for a collection notebook's detail screen. It holds the notebook and provides its
 * name, author and logo, falling back to empty strings when no notebook is set. It sends like and
 * unlike requests through the repository using the current account's puid and the notebook cid,
 * and builds avatar URLs. addItemsToHeJi moves the selected notes and notebooks into the
 * collection in the local database on a background job, triggers a full note sync on success, and
 * reports the outcome through a LiveData<Boolean>.
 */
package com.elnoren.mobile.note.ui;

import android.app.Application;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSortAdapter;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import app.util4.ImageUrlUtils;
import app.note.repository.NoteBookRepository;
import app.net2.Resource2;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记合集详情页面ViewModel
 */

public class NoteHeJiInfoViewModel extends AndroidViewModel {
    /**
     * Null until setNoteBook; the name, author and logo getters fall back to "" without it, but
     * likeNoteBook and unlikeNoteBook call getCid on it unchecked, so it must be set first.
     */
    public NoteBook noteBook;
    public MediatorLiveData<String> avatarUrlLiveData = new MediatorLiveData<>();

    public NoteHeJiInfoViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Used by the background job so the notebook is read when the job runs, not when it was
     * submitted.
     */
    public static NoteBook noteBookOf(NoteHeJiInfoViewModel model) {
        return model.noteBook;
    }

    public LiveData<Resource2<TData<PraiseResult>>> likeNoteBook() {
        return NoteBookRepository.getInstance().praiseNote(AccountManager.getInstance().getAccount().getPuid(), noteBook.getCid());
    }

    public LiveData<Resource2<TData<PraiseResult>>> unlikeNoteBook() {
        return NoteBookRepository.getInstance().cancelPraise(AccountManager.getInstance().getAccount().getPuid(), noteBook.getCid());
    }

    public String getAuthorName() {
        if (noteBook != null) {
            return noteBook.getAuthorName();
        }
        return "";
    }

    /**
     * Takes the current logo and passes it through buildAvatarUrl with the requested size.
     */
    public String getAvatarUrl(int width, int height) {
        String logo = getLogo();
        return buildAvatarUrl(logo, width, height);
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public MediatorLiveData<String> getAvatarUrlLiveData() {
        return avatarUrlLiveData;
    }

    public String getLogo() {
        if (noteBook != null) {
            return noteBook.getLogo();
        }
        return "";
    }

    public String getName() {
        if (noteBook != null) {
            return noteBook.getName();
        }
        return "";
    }

    /**
     * Returns at once; the LiveData receives true after a successful move, or false if the
     * collection is missing or the job reports an error.
     */
    public LiveData<Boolean> addItemsToHeJi(ArrayList<Parcelable> selectedItems) {

        MediatorLiveData<Boolean> result = new MediatorLiveData<>();

        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {

            @Override
            public Boolean doInBackground() {
                if (noteBookOf(NoteHeJiInfoViewModel.this) == null) {
                    return false;
                }
                // Re-reads the collection from the database by its cid and gives up with false if
                // it is not stored locally.
                NoteBook heJi = NoteBookDao.getInstance(getApplication()).getByLocalId(noteBookOf(NoteHeJiInfoViewModel.this).getCid());
                if (heJi == null) {
                    return false;
                }

                ArrayList<Note> selectedNotes = new ArrayList<>();
                ArrayList<String> selectedNotesNoteBookCid = new ArrayList<>();

                ArrayList<NoteBook> selectedNoteBooks = new ArrayList<>();
                ArrayList<String> selectedNoteBooksCid = new ArrayList<>();

                // Splits the selection by class; any element that is not a Note is cast to
                // NoteBook.
                for (Parcelable item : selectedItems) {
                    if (item instanceof Note) {
                        selectedNotes.add((Note) item);
                        String notebookCid = ((Note) item).getNotebookCid();
                        // Collects distinct, non-empty source notebook cids so each source is
                        // updated once; three notes from A and one from B give [A, B].
                        if (!StringUtils3.isEmpty(notebookCid) && !selectedNotesNoteBookCid.contains(notebookCid)) {
                            selectedNotesNoteBookCid.add(notebookCid);
                        }
                    } else {
                        selectedNoteBooks.add((NoteBook) item);
                        String pcid = ((NoteBook) item).getPcid();
                        if (!StringUtils3.isEmpty(pcid) && !selectedNoteBooksCid.contains(pcid)) {
                            selectedNoteBooksCid.add(pcid);
                        }
                    }
                }

                if (!selectedNotes.isEmpty()) {
                    // 标记笔记所在的笔记本可同步
                    for (String pcid : selectedNotesNoteBookCid) {
                        if (StringUtils3.isEmpty(pcid))
                            continue;
                        NoteBook noteBookPcid = NoteBookDao.getInstance(getApplication()).getByLocalId(pcid);
                        if (noteBookPcid != null) {
                            noteBookPcid.setCanSync(1);
                            NoteBookDao.getInstance(getApplication()).updateBook(noteBookPcid);
                        }
                    }
                    // The collection's current maximum sort value is passed to reorderNotes along
                    // with the collection cid.
                    double maxNoteSortValue = SqliteNoteDao.getInstance(getApplication()).getMaxSort(heJi.getCid());
                    SqliteNoteDao.getInstance(getApplication()).reorderNotes(selectedNotes, heJi.getCid(), maxNoteSortValue);
                }

                if (!selectedNoteBooks.isEmpty()) {
                    // 标记笔记本原父级笔记本可同步
                    for (String pcid : selectedNoteBooksCid) {
                        if (StringUtils3.isEmpty(pcid))
                            continue;
                        NoteBook noteBookPcid = NoteBookDao.getInstance(getApplication()).getByLocalId(pcid);
                        if (noteBookPcid != null) {
                            noteBookPcid.setCanSync(1);
                            NoteBookDao.getInstance(getApplication()).updateBook(noteBookPcid);
                        }
                    }
                    // The collection's siblings under its own parent are loaded in sorted order
                    // and passed through NoteSortAdapter.sortItems before the moved notebooks are
                    // placed.
                    List<NoteBook> parentNoteBooks = NoteBookDao.getInstance(getApplication()).getSortedChildren(heJi.getPcid());
                    NoteSortAdapter adapter = new NoteSortAdapter(getApplication(), parentNoteBooks);
                    adapter.sortItems();

                    // 设置移动的笔记本的参数
                    double maxNoteBookSortValue = NoteBookDao.getInstance(getApplication()).getMaxSort(noteBookOf(NoteHeJiInfoViewModel.this).getCid());

                    for (int i = 0; i < selectedNoteBooks.size(); i++) {
                        NoteBook noteBook = selectedNoteBooks.get(i);
                        // Re-parents the notebook under the collection.
                        noteBook.setPcid(noteBookOf(NoteHeJiInfoViewModel.this).getCid());

                        // When the collection has a cid, the moved notebook copies its sharing,
                        // visibility, introduction, tag and permission settings.
                        if (!StringUtils3.isEmpty(heJi.getCid())) { //如果有目标笔记本，则继承它的属性
                            noteBook.setOpenedState(heJi.getOpenedState());
                            noteBook.setFriendsGroupIds(heJi.getFriendsGroupIds());
                            noteBook.setCircleGroupIds(heJi.getCircleGroupIds());
                            noteBook.setDeptIds(heJi.getDeptIds());
                            noteBook.setUsersGroupId(heJi.getUsersGroupId());
                            noteBook.setIntroduce(heJi.getIntroduce());
                            noteBook.setTag(heJi.getTag());
                            noteBook.setOperable(heJi.getOperable());
                            noteBook.setDisplayable(heJi.getDisplayable());
                        }

                        // Sorts follow the selection order after the current maximum: with a
                        // maximum of 5.0, three notebooks get 6.0, 7.0 and 8.0.
                        noteBook.setSort(i + maxNoteBookSortValue + 1.0);
                        noteBook.setCategory(6);
                        NoteBookDao.getInstance(getApplication()).saveBook(noteBook);
                    }
                }

                return true;
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                // A null result posts nothing; true triggers a full note sync and resetIfLoggedIn
                // before the value is posted.
                if (aBoolean != null) {
                    if (aBoolean) {
                        NoteDataManager.getInstance(getApplication()).syncAllNoteData();
                        NoteDataManager.getInstance(getApplication()).resetIfLoggedIn();
                    }
                    if (result != null) {
                        result.postValue(aBoolean);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Any job error is reported to observers as false.
                if (result != null) {
                    result.postValue(false);
                }
            }
        });

        return result;
    }

    /**
     * Returns null for null input. URLs on the photo host checked here are squared to 120 and
     * ignore width and height. Others get w and h appended: for 80 by 80, "a.png" becomes
     * "a.png?w=80&h=80" and "a.png?x=1" becomes "a.png?x=1&w=80&h=80".
     */
    public final String buildAvatarUrl(String url, int width, int height) {
        if (url != null) {
            if (url.contains("photo.elnoren.com")) {
                url = ImageUrlUtils.squareUrl(url, 120);
            } else {
                if (!url.contains("?")) {
                    url += "?";
                }
                if (!url.endsWith("?")) {
                    url += "&";
                }
                url += String.format("w=%d&h=%d", width, height);
            }
        }
        return url;
    }

    public void setNoteBook(NoteBook hejiNotebook) {
        noteBook = hejiNotebook;
    }

    /**
     * Mutates the shared NoteBook object in place and does nothing when no notebook is set.
     */
    public void setLogo(String logo) {
        if (noteBook != null) {
            noteBook.setLogo(logo);
        }
    }
}
