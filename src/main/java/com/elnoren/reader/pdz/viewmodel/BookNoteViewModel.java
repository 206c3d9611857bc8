/*
 * Tracks which pages of the current book carry note shapes, and loads, adds and deletes those
 * shapes through a NoteViewModel built from the shared ReaderContext. bookNoteList holds one
 * BookNote per page, kept sorted by page type and then page number, and indexOfNote finds entries
 * by that pair. Each async operation follows the same pattern: a one-shot LiveData from the note
 * manager is added as a source, removed on its first value, and its outcome is published on a
 * dedicated MediatorLiveData for the UI. Shape edits also update the notes list of bookStorage's
 * current page, so they act on whichever page is current when the reply arrives.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.reader.pdz.bean.BookNote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import reader.core.Result2;
import app.net2.Resource2;
import reader.model.PageInfo2;
import reader.model.ReaderContext;
import app.notes.NoteViewModel;
import app.note.shape.NoteShape;

public class BookNoteViewModel extends BaseBookViewModel {
    public static final String TAG = "BookNoteViewModel";

    public NoteViewModel noteManager;

    public MediatorLiveData<List<BookNote>> bookNotesLive;
    public MediatorLiveData<BookNote> currentNoteLive;
    public MediatorLiveData<Integer> pageNotesLive;
    public MediatorLiveData<Boolean> addResultLive;
    public MediatorLiveData<Boolean> deleteResultLive;

    public List<BookNote> bookNoteList;
    /**
     * Orders by page type, then by page number with Integer.compare, so (type 1, page 9) sorts
     * before (type 2, page 1).
     */
    public Comparator<BookNote> noteComparator = new Comparator<BookNote>() {

        @Override
        public int compare(BookNote m1, BookNote m2) {
            int page1 = m1.getPageNo();
            int page2 = m2.getPageNo();
            int type1 = m1.getPageType();
            int type2 = m2.getPageType();
            if (type1 > type2) {
                return 1;
            } else if (type1 < type2) {
                return -1;
            } else {
                return Integer.compare(page1, page2);
            }
        }

    };

    public BookNoteViewModel(@NonNull Application application, ReaderContext bookStorage) {
        super(application, bookStorage);
        bookNotesLive = new MediatorLiveData<>();
        currentNoteLive = new MediatorLiveData<>();
        pageNotesLive = new MediatorLiveData<>();
        addResultLive = new MediatorLiveData<>();
        deleteResultLive = new MediatorLiveData<>();
        noteManager = new NoteViewModel(bookStorage);
        bookNoteList = new ArrayList<>();
    }

    /**
     * Static helper the anonymous observers use to reach indexOfNote on the enclosing instance.
     */
    private static int findIndex(BookNoteViewModel model, int pageNo, int pageType) {
        return model.indexOfNote(pageNo, pageType);
    }

    /**
     * Stores the shape first, and touches the in-memory state only after the manager reports true.
     */
    public void addNoteShape(final NoteShape note) {
        final LiveData<Boolean> addNoteSource = noteManager.addNote(note);
        addResultLive.addSource(addNoteSource, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                addResultLive.removeSource(addNoteSource);
                if (aBoolean == null || !aBoolean) {
                    addResultLive.setValue(false);
                } else {
                    PageInfo2 pageInfo = bookStorage.getCurrentPage();
                    if (pageInfo == null) {
                        addResultLive.setValue(false);
                        return;
                    }
                    // A page whose notes were never loaded has a null list, so one is created
                    // before appending.
                    if (pageInfo.notes == null) {
                        pageInfo.notes = new ArrayList<>();
                    }
                    pageInfo.notes.add(note);
                    // A page entry is added only for a page not yet listed. A shape added to a
                    // page that already has an entry leaves the list unchanged and reports false,
                    // so true means a new page entry was created.
                    int index = findIndex(BookNoteViewModel.this, pageInfo.getPageNo(), pageInfo.getPageType());
                    if (index == -1) {
                        BookNote bookNote = new BookNote();
                        bookNote.setPageNo(pageInfo.pageNo);
                        bookNote.setPageType(pageInfo.getPageType());
                        bookNote.setSsid(bookStorage.getSsId());
                        bookNote.setTime(System.currentTimeMillis());
                        bookNoteList.add(bookNote);
                        Collections.sort(bookNoteList, noteComparator);
                        addResultLive.setValue(true);
                    } else {
                        addResultLive.setValue(false);
                    }
                }
            }
        });
    }

    /**
     * Deletes all shapes of the page described by bookNote and, on success, publishes that same
     * object through currentNoteLive; a failure publishes nothing. bookNoteList is left unchanged
     * here.
     */
    public void deleteBookNote(final BookNote bookNote) {
        final LiveData<Boolean> deletePageSource = noteManager.deletePageNotes(bookNote);
        currentNoteLive.addSource(deletePageSource, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                currentNoteLive.removeSource(deletePageSource);
                if (Boolean.TRUE == aBoolean) {
                    currentNoteLive.setValue(bookNote);
                }
            }
        });
    }

    public void saveAllNotes() {
        noteManager.saveAllNotes();
    }

    public void saveNote(final NoteShape note) {
        noteManager.saveNote(note);
    }

    public void deleteNoteShape(final NoteShape note) {
        final LiveData<Boolean> deleteNoteSource = noteManager.deleteNote(note);
        deleteResultLive.addSource(deleteNoteSource, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                deleteResultLive.removeSource(deleteNoteSource);
                if (Boolean.TRUE == aBoolean) {
                    PageInfo2 pageInfo = bookStorage.getCurrentPage();
                    if (pageInfo != null) {
                        // The page entry is dropped only when this removal empties the page's
                        // notes; deleting one of several shapes reports false even though the
                        // store call succeeded.
                        if (pageInfo.notes != null && pageInfo.notes.remove(note)) {
                            if (pageInfo.notes.isEmpty()) {
                                int index = findIndex(BookNoteViewModel.this, pageInfo.getPageNo(), pageInfo.getPageType());
                                if (index >= 0 && index < bookNoteList.size()) {
                                    bookNoteList.remove(index);
                                }
                                deleteResultLive.setValue(true);
                                return;
                            }
                        }
                    }
                }
                deleteResultLive.setValue(false);
            }
        });
    }

    public LiveData<BookNote> getCurrentNote() {
        return currentNoteLive;
    }

    public List<BookNote> getBookNotes() {
        return bookNoteList;
    }

    public LiveData<List<BookNote>> getBookNotesLive() {
        return bookNotesLive;
    }

    /**
     * Linear scan over bookNoteList that returns the first entry with the same page number and
     * type, or -1.
     */
    public final int indexOfNote(int pageNo, int pageType) {
        for (int i = 0; i < bookNoteList.size(); i++) {
            BookNote bookNote = bookNoteList.get(i);
            if (bookNote.getPageNo() == pageNo) {
                if (bookNote.getPageType() == pageType) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Null-safe wrapper: a null note yields -1.
     */
    public int indexOfBookNote(BookNote bookNote) {
        if (bookNote != null) {
            return indexOfNote(bookNote.getPageNo(), bookNote.getPageType());
        }
        return -1;
    }

    public LiveData<Boolean> getAddResult() {
        return addResultLive;
    }

    public LiveData<Boolean> getDeleteResult() {
        return deleteResultLive;
    }

    public LiveData<Integer> getPageNotesLive() {
        return pageNotesLive;
    }

    /**
     * Does nothing for a null result, a result without data, or a page whose canLoadNotes is
     * false. Otherwise it marks the page as loading, then on reply either stores the shapes in
     * pageInfo.notes and posts pageIndex, or sets the error state and posts -1, so observers can
     * tell a failure from a page index.
     */
    public void loadPageNotes(final Result2<PageInfo2> pageInfoResult, final int pageIndex) {
        if (pageInfoResult == null) {
            return;
        }
        if (pageInfoResult.getData() != null) {
            final PageInfo2 pageInfo = pageInfoResult.getData();
            if (!pageInfo.canLoadNotes()) {
                return;
            }
            LogFacade.createWriter().d(TAG, "start get page: " + pageInfo.getPageNo() + " note ");
            final LiveData<Resource2> pageNotesSource = noteManager.getPageNotes(pageInfo);
            //开始加载页面笔记
            pageInfo.setNoteLoadState(1);
            // The loading state is set before the source is added, because a source that already
            // holds a value can reach the observer during addSource, and setting 1 afterwards
            // would overwrite its state 2 or 3.
            pageNotesLive.addSource(pageNotesSource, new Observer<Resource2>() {
                @Override
                public void onChanged(@Nullable Resource2 bookResource) {
                    pageNotesLive.removeSource(pageNotesSource);
                    if (bookResource.isSuccess()) {
                        //笔记获取完成，没有发生异常
                        pageInfo.setNoteLoadState(2);
                        List<NoteShape> notes = (List<NoteShape>) bookResource.getData();
                        pageInfo.notes = notes;
                        pageNotesLive.setValue(pageIndex);
                        LogFacade.createWriter().d(TAG, "get page: " + pageInfo.getPageNo() + " note " + notes.size());
                    } else {
                        //笔记获取异常
                        pageInfo.setNoteLoadState(3);
                        LogFacade.createWriter().d(TAG, bookResource.getErrorMessage());
                        pageNotesLive.setValue(-1);
                    }
                }
            });
        }
    }

    /**
     * When the result succeeds, replaces bookNoteList with the stored page entries and sorts them.
     * The list is posted in every case, so a failure republishes the previous contents.
     */
    public void loadBookNotes() {
        final LiveData<Resource2> bookNotes = noteManager.getBookNotes();
        bookNotesLive.addSource(bookNotes, new Observer<Resource2>() {
            @Override
            public void onChanged(@Nullable Resource2 bookResource) {
                bookNotesLive.removeSource(bookNotes);
                if (bookResource != null) {
                    if (bookResource.isSuccess()) {
                        List<BookNote> bookNotes = (List<BookNote>) bookResource.getData();
                        bookNoteList.clear();
                        bookNoteList.addAll(bookNotes);
                        Collections.sort(bookNoteList, noteComparator);
                    }
                }
                bookNotesLive.postValue(bookNoteList);
            }
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
        noteManager.destroy();
    }

}
