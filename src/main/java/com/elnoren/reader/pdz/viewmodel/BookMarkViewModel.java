/*
 * Keeps an in-memory, sorted list of bookmarks for the book in bookStorage and mirrors changes to
 * a BookMarkManager built from the same context. loadBookMarks fetches the stored marks once
 * through liveBookMarks and replaces the list. insertBookMark and removeBookMark then edit the
 * list and the manager together, while addBookMark goes to the manager only. getCurrentBookMark
 * picks the mark to open at: it prefers a page carried by the online book and falls back to the
 * stored mark.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.reader.pdz.bookmark.BookMarkManager;
import com.elnoren.router.reader.bean.CBookOnline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import reader.core.Result2;
import reader.model.NoteRecord;
import reader.model.ReaderContext;

public class BookMarkViewModel extends BaseBookViewModel {

    public BookMarkManager bookMarkManager;

    public MediatorLiveData<List<NoteRecord>> liveBookMarks = new MediatorLiveData<>();

    public List<NoteRecord> bookMarks;
    /**
     * Orders by page type first, then by page number within one type. For example, type 1 page 5
     * against type 1 page 3 gives 2, so page 3 sorts first, and any type 1 mark sorts before any
     * type 2 mark.
     */
    public Comparator<NoteRecord> comparator = new Comparator<NoteRecord>() {
        @Override
        public int compare(NoteRecord m1, NoteRecord m2) {
            int key1;
            int key2;
            if (m1.getPageType() == m2.getPageType()) {
                key1 = m1.getPageNo();
                key2 = m2.getPageNo();
            } else {
                key1 = m1.getPageType();
                key2 = m2.getPageType();
            }
            return key1 - key2;
        }
    };

    public BookMarkViewModel(@NonNull Application application, ReaderContext bookStorage) {
        super(application, bookStorage);
        bookMarkManager = new BookMarkManager(bookStorage);
        bookMarks = new ArrayList<>();
    }

    public void insertBookMark(NoteRecord bookMark) {
        // Stamps the update time, then re-sorts so the list keeps comparator order after the
        // append.
        bookMark.setUpdateTime(System.currentTimeMillis());
        bookMarks.add(bookMark);
        Collections.sort(bookMarks, comparator);
        bookMarkManager.exists(bookMark);
    }

    public void removeBookMark(int index) {
        // Out-of-range indexes are ignored; the manager is given the record before it is dropped
        // from the list.
        if (index >= 0 && index < bookMarks.size()) {
            bookMarkManager.remove(bookMarks.get(index));
            bookMarks.remove(index);
        }
    }

    public List<NoteRecord> getBookMarks() {
        return bookMarks;
    }

    public LiveData<List<NoteRecord>> getLiveBookMarks() {
        return liveBookMarks;
    }

    /**
     * A match needs the same ssId (compared null-safely through Objects.equals), the same page
     * type and the same page number; returns -1 when no entry matches.
     */
    public int indexOfBookMark(NoteRecord bookMark) {
        for (int i = 0; i < bookMarks.size(); i++) {
            NoteRecord mark = bookMarks.get(i);
            if (Objects.equals(mark.ssId, bookMark.ssId)) {
                if (mark.pageType == bookMark.pageType) {
                    if (mark.pageNo == bookMark.pageNo) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public void addBookMark(final NoteRecord bookMark) {
        bookMarkManager.add(bookMark);
    }

    /**
     * Never returns null: when neither source yields a mark, it returns an empty record carrying
     * only the book's ssId.
     */
    public NoteRecord getCurrentBookMark() {
        String ssId = bookStorage.getSsId();
        NoteRecord bookMark;
        if (bookStorage.isOnline()) {
            bookMark = resolveOnlineBookMark(ssId);
        } else {
            bookMark = bookMarkManager.getBookMark(ssId);
        }
        if (bookMark == null) {
            bookMark = new NoteRecord();
            bookMark.ssId = ssId;
        }
        return bookMark;
    }

    /**
     * An explicit page from the online book wins when both its type and number are positive.
     * Otherwise the stored mark is kept if the book's page range is unknown or contains it, and is
     * moved to the first page if not. For example, start 10 with 5 pages gives the range 10..14,
     * so a stored page 20 becomes 10.
     */
    public final NoteRecord resolveOnlineBookMark(String ssId) {
        CBookOnline onlineBook = bookStorage.getOnlineBook();
        int bookMarkPageType = onlineBook.getExtraPageType();
        int bookMarkPageNo = onlineBook.getExtraPageNo();
        if (bookMarkPageType > 0 && bookMarkPageNo > 0) {
            NoteRecord bookMark = new NoteRecord();
            bookMark.ssId = ssId;
            bookMark.pageType = bookMarkPageType;
            bookMark.pageNo = bookMarkPageNo;
            return bookMark;
        }
        NoteRecord bookMark = bookMarkManager.getBookMark(ssId);
        if (bookMark == null) {
            return null;
        }
        int start = onlineBook.getStartPage();
        int end = start + onlineBook.getPages() - 1;
        int pageNo = bookMark.getPageNo();
        if (start <= 0 || end <= 0) {
            return bookMark;
        }
        if (pageNo >= start && pageNo <= end) {
            return bookMark;
        }
        bookMark.pageNo = start;
        return bookMark;
    }

    public void loadBookMarks() {
        final LiveData<Result2> bookMarkSource = bookMarkManager.getBookMarks();
        liveBookMarks.addSource(bookMarkSource, new Observer<Result2>() {
            @Override
            public void onChanged(@Nullable Result2 bookResource) {
                // Each call registers a fresh source and drops it on its first value, so one load
                // produces one update.
                liveBookMarks.removeSource(bookMarkSource);
                if (bookResource != null) {
                    // The stored marks replace the list only when the result reports isCancelled;
                    // the cast assumes the data is a list of NoteRecord.
                    if (bookResource.isCancelled()) {
                        List<NoteRecord> noteRecords = (List<NoteRecord>) bookResource.getData();
                        bookMarks.clear();
                        bookMarks.addAll(noteRecords);
                        Collections.sort(bookMarks, comparator);
                    }
                }
                // Posts the list even when the result is null or not accepted, so observers always
                // get a reply, holding the previous contents in that case.
                liveBookMarks.postValue(bookMarks);
            }
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
        bookMarkManager.destroy();
    }
}
