/*
 * Provides notebook operations: four remote calls (create notebook, praise, cancel praise, fetch a
 * collection) go through NoteApi, and loadNoteBooksWithNotes reads the local database on a
 * background job. The local path builds one flat list in which each child notebook of the given
 * notebook is followed by its own notes, both ordered by sortNoteBooks and sortNotes. When
 * hasInvalidNoteBookSort or hasInvalidNoteSort finds a zero or repeated sort number, the items are
 * renumbered 1..n in their sorted order and may be written back through NoteSortHelper. One shared
 * instance is reached through getInstance.
 */
package app.note.repository;

import android.content.Context;
import android.os.Parcelable;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.net2.RetrofitProvider;
import app.net2.Resource2;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSortHelper;
import com.elnoren.mobile.note.bean.HeJiResult;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.gartetor.to.TData;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import ud.NoteApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoteBookRepository {
    /**
     * Created when the class is initialised; getInstance returns whatever this field currently
     * holds.
     */
    public static NoteBookRepository instance = new NoteBookRepository();

    public static NoteBookRepository getInstance() {
        return instance;
    }

    /**
     * Forwards every argument unchanged and in the same order to NoteApi.addNotebook; nothing is
     * checked here, and the returned LiveData is whatever that API method produces, with a
     * Retrofit obtained from RetrofitProvider on each call.
     */
    public LiveData<Resource2<TData<NoteBook>>> createNoteBook(
            String puid,
            String id,
            String name,
            String pcid,
            int openedState,
            int top,
            double sort,
            int delete,
            String friendsGroupIds,
            String circleGroupIds,
            int version,
            String introduce,
            String usersGroupId,
            String deptIds,
            String tag,
            String logo,
            String authorname,
            String category) {
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .addNotebook(puid,
                        id,
                        name,
                        pcid,
                        openedState,
                        top,
                        sort,
                        delete,
                        friendsGroupIds,
                        circleGroupIds,
                        version,
                        introduce,
                        usersGroupId,
                        deptIds,
                        tag,
                        logo,
                        authorname,
                        category);
    }

    /**
     * Sends a praise for relationId on behalf of puid; cancelPraise below is the matching undo and
     * takes the same two arguments.
     */
    public LiveData<Resource2<TData<PraiseResult>>> praiseNote(String puid, String relationId) {
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .addNotebookPraise(puid, relationId);
    }

    public LiveData<Resource2<TData<PraiseResult>>> cancelPraise(String puid, String relationId) {
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .cancelNotebookPraise(puid, relationId);
    }


    /**
     * 笔记排序错误：同一级别的笔记排序号不能相同，并且不能为0。修复方式是将该级别的笔记根据修改时间排序后，重新排序。
     */
    public boolean hasInvalidNoteSort(List<Note> noteList) {
        // Compares every pair in both orders, so n notes cost up to n*n checks, and an empty list
        // returns false. Example: sorts [1, 2, 2] return true when i = 1 meets j = 2, and [3, 0]
        // returns true at i = 1 on the zero check.
        for (int i = 0; i < noteList.size(); i++) {
            Note noteLeft = noteList.get(i);

            if (noteLeft.getSort() == 0)
                return true;

            for (int j = 0; j < noteList.size(); j++) {
                Note noteRight = noteList.get(j);

                // Skipping i == j stops a note from matching its own sort number.
                if (i == j) {
                    continue;
                }
                if (noteRight.getSort() == noteLeft.getSort()) {
                    return true;
                }
            }
        }

        return false;
    }

    public final void sortNotes(List<Note> notes) {
        // Orders by sort ascending and, for equal sort numbers, by updateTime descending, so the
        // newest comes first. Example: sorts 2 and 1 give 1, 2; two notes with sort 3 and update
        // times 200 and 100 put the 200 one first. The list is sorted in place.
        Collections.sort(notes, new Comparator<Note>() {
            public int compare(Note lp, Note rp) {
                if (lp.getSort() == rp.getSort()) {
                    if (lp.getUpdateTime() == rp.getUpdateTime()) {
                        return 0;
                    }
                    return lp.getUpdateTime() > rp.getUpdateTime() ? -1 : 1;
                }
                return lp.getSort() > rp.getSort() ? 1 : -1;
            }
        });
    }

    /**
     * Same zero-or-duplicate check as hasInvalidNoteSort, applied to notebooks; it returns on the
     * first hit, so it tells only whether renumbering is needed, not which items clash.
     */
    public boolean hasInvalidNoteBookSort(List<NoteBook> noteList) {
        for (int i = 0; i < noteList.size(); i++) {
            NoteBook noteLeft = noteList.get(i);

            if (noteLeft.getSort() == 0)
                return true;

            for (int j = 0; j < noteList.size(); j++) {
                NoteBook noteRight = noteList.get(j);

                if (i == j) {
                    continue;
                }
                if (noteRight.getSort() == noteLeft.getSort()) {
                    return true;
                }
            }
        }

        return false;
    }

    public final void sortNoteBooks(List<NoteBook> noteBooks) {
        // Same ordering as sortNotes; Collections.sort is stable, so items equal on both sort and
        // updateTime keep their input order.
        Collections.sort(noteBooks, new Comparator<NoteBook>() {
            public int compare(NoteBook lp, NoteBook rp) {
                if (lp.getSort() == rp.getSort()) {
                    if (lp.getUpdateTime() == rp.getUpdateTime()) {
                        return 0;
                    }
                    return lp.getUpdateTime() > rp.getUpdateTime() ? -1 : 1;
                }
                return lp.getSort() > rp.getSort() ? 1 : -1;
            }
        });
    }


    /**
     * Sends puid and cid to NoteApi.getNoteCollection and returns its LiveData; nothing is
     * combined locally.
     */
    public LiveData<Resource2<TData<HeJiResult>>> mergeNotes(String puid, String cid) {
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .getNoteCollection(puid, cid);
    }

    /**
     * Returns at once with an empty MediatorLiveData; the background job later posts the list, or
     * null if it throws. Only direct children of noteBook, found by its cid through
     * getBooksOfParent, and their notes are included, not deeper levels.
     */
    public LiveData<ArrayList<Parcelable>> loadNoteBooksWithNotes(Context context, NoteBook noteBook) {
        MediatorLiveData<ArrayList<Parcelable>> data = new MediatorLiveData<>();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<ArrayList<Parcelable>>() {
                    @Override
                    public ArrayList<Parcelable> doInBackground() {
                        ArrayList<Parcelable> result = new ArrayList<>();
                        // A null notebook posts an empty list rather than null, so observers can
                        // tell it apart from a failure.
                        if (noteBook == null) {
                            return result;
                        }
                        List<NoteBook> noteBooks = NoteBookDao.getInstance(context).getBooksOfParent(noteBook.getCid());
                        // The renumbering below depends on this order: index i + 1 becomes the new
                        // sort only because the list is already in display order.
                        sortNoteBooks(noteBooks);
                        if (noteBooks == null || noteBooks.isEmpty()) {
                            return result;
                        }

                        // Computed once for the whole level, so either every notebook at this
                        // level is renumbered or none is.
                        boolean hasInValidNoteBookSort = hasInvalidNoteBookSort(noteBooks);

                        for (int i = 0; i < noteBooks.size(); i++) {
                            NoteBook noteBook = noteBooks.get(i);

                            if (hasInValidNoteBookSort) {
                                // Example: sorts [0, 2, 2], sorted with the newer 2 first, become
                                // 1, 2, 3.
                                noteBook.setSort(i + 1);
                            }

                            result.add(noteBook);

                            // Notes are read per notebook and placed directly after their notebook
                            // in the flat list.
                            List<Note> notesUnsorted = SqliteNoteDao.getInstance(context).getNotesInNotebookUnsorted(noteBook.getCid());

                            if (null != notesUnsorted && !notesUnsorted.isEmpty()) {
                                sortNotes(notesUnsorted);
                                // The note check is made per notebook, separately from the
                                // notebook-level check, and the renumbered notes go into the
                                // result either way.
                                if (hasInvalidNoteSort(notesUnsorted)) {
                                    for (int j = 0; j < notesUnsorted.size(); j++) {
                                        Note note = notesUnsorted.get(j);
                                        note.setSort(j + 1);
                                    }
                                    result.addAll(notesUnsorted);
                                    if (hasInValidNoteBookSort) {
                                        new NoteSortHelper(context)
                                                .saveAll(notesUnsorted);
                                    }
                                } else {
                                    result.addAll(notesUnsorted);
                                }

                            }
                        }

                        // Saved after the loop so every notebook already carries its new sort
                        // number.
                        if (hasInValidNoteBookSort) {
                            new NoteSortHelper(context)
                                    .saveAll(noteBooks);
                        }

                        return result;
                    }
                })
                .enqueue(new TaskCallback<ArrayList<Parcelable>>() {
                    @Override
                    public void onComplete(ArrayList<Parcelable> parcelables) {
                        // postValue can be called from any thread and LiveData delivers the value
                        // on the main thread; values posted in quick succession can collapse to
                        // the last one.
                        if (null != data) {
                            data.postValue(parcelables);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A failure posts null, while a null parent or one with no child notebooks
                        // posts an empty list.
                        if (null != data) {
                            data.postValue(null);
                        }
                    }
                });



        return data;
    }
}
