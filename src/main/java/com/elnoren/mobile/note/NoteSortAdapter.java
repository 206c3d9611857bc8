/*
 * Holds a shared, mutable list of notebooks and notes, orders it, and gives each notebook a
 * fractional sort key that is written through NoteBookDao. sortComparator puts notebooks with cid
 * "-2", "-3" and "-4" first, in that order, then rank-0 items before rank-1 items, pinned before
 * unpinned, ascending nonzero sort, and newer update time first. Moves place a notebook between
 * its neighbours by halving the gap between their keys. needsReorder re-sorts the list and looks
 * for zero or clashing keys; when it finds one, renumberSorts rewrites the keys from list
 * positions. saveItemsAsync then persists the notebooks on a background job.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoteSortAdapter extends BaseManager {
    /**
     * Held by reference through an unchecked cast, so every method here sorts and rewrites the
     * caller's own list in place. That list must therefore accept remove and add.
     */
    public List<Parcelable> items;

    public NoteSortAdapter(Context context, @NonNull List<? extends Parcelable> listData) {
        super(context);
        this.items = (List<Parcelable>) listData;
    }


    /**
     * The cid checks come first, so a cid "-2", "-3" or "-4" notebook jumps ahead of everything
     * else whatever its rank, top or sort. The other keys are compared only when neither side is
     * one of these.
     */
    public static Comparator<Object> sortComparator = new Comparator<Object>() {
        @Override
        public int compare(Object o, Object t1) {
            int data1 = getRank(o);
            if (isSpecialCid2(o)) {
                return -1;
            }
            if (isSpecialCid3(o)) {
                if (isSpecialCid2(t1)) {
                    return 1;
                } else {
                    return -1;
                }
            }
            if (isSpecialCid4(o)) {
                if (isSpecialCid2(t1) || isSpecialCid3(t1)) {
                    return 1;
                } else {
                    return -1;
                }
            }

            int data2 = getRank(t1);
            if (isSpecialCid2(t1)) {
                return 1;
            }
            if (isSpecialCid3(t1)) {
                return 1;
            }
            if (isSpecialCid4(t1)) {
                return 1;
            }
            // 先比较类别，再比较top
            if (data1 != data2) {
                // readRank gives 1 to notes and category-5 notebooks and 0 to everything else, so
                // plain notebooks come before them.
                return Integer.compare(data1, data2);
            }
            int top1 = getTopOf(o);
            int top2 = getTopOf(t1);
            if (top1 != top2) {
                // The arguments are swapped so that top 1 sorts ahead of top 0.
                return Integer.compare(top2, top1);
            }
            // sort 次之
            if (data1 == 0) {
                double sort1 = readSort(o);
                double sort2 = readSort(t1);
                if (sort1 != sort2) {
                    // A zero sort goes after any nonzero one. For example, sorts 0 and 2.5 put the
                    // 2.5 item first, and sorts 2 and 3 put the 2 first.
                    if (sort1 == 0) {
                        return 1;
                    }
                    if (sort2 == 0) {
                        return -1;
                    }
                    return (sort1 < sort2 ? -1 : 1);
                }
            }
            // updateTime较优先
            long time1 = getUpdateTimeOf(o);
            long time2 = getUpdateTimeOf(t1);
            if (time1 != time2) {
                // This is a descending order. An item updated at 200 comes before one updated at
                // 100.
                return time1 <= time2 ? 1 : -1;
            }
            return 0;
        }
    };

    public static int getRank(Object o) {
        return readRank(o);
    }

    public static boolean isSpecialCid4(Object o) {
        return checkCid4(o);
    }

    public static boolean isSpecialCid3(Object o) {
        return checkCid3(o);
    }

    public static boolean isSpecialCid2(Object o) {
        return checkCid2(o);
    }

    public static int getTopOf(Object o) {
        return readTop(o);
    }

    public static long getUpdateTimeOf(Object o) {
        return readUpdateTime(o);
    }

    /**
     * This is the 1e-12 tolerance that nearlyEqual uses when it compares two sort keys.
     */
    private static final double SORT_EPSILON = Math.pow(10, -12);

    /**
     * The list is replaced by reference, with no copy and no re-sort.
     */
    public void setItems(List<? extends Parcelable> listData) {
        this.items = (List<Parcelable>) listData;
    }

    public void sortItems() {
        Collections.sort(this.items, sortComparator);
    }

    /**
     * needsReorder also sorts items as a side effect. A true result means the keys were renumbered
     * and a save was started.
     */
    public boolean reorderIfNeeded() {
        if (needsReorder()) {
            renumberAndSave();
            return true;
        }
        return false;
    }

    /**
     * The returned LiveData receives a TData with result 1 once the batch job finishes. It never
     * receives a value when the list is null or empty, or when the job reports an error.
     */
    public LiveData<TData<String>> saveItemsAsync(List<? extends Parcelable> list) {
        MediatorLiveData<TData<String>> data = new MediatorLiveData<>();
        if (list != null && !list.isEmpty()) {
            // The background loop walks this copy, so later add or remove calls on the caller's
            // list do not affect which objects get written.
            List<? extends Object> tmpList = new ArrayList<>(list);

            JobFactory.<Object>createBatchJob()
                    .submit(new BackgroundWork<Object>() {
                        @Override
                        public Object doInBackground() {
                            NoteBookDao noteBookDao = NoteBookDao.getInstance(context);
                            for (Object o : tmpList) {
                                // Only NoteBook entries are persisted, and notes in the list are
                                // skipped.
                                if (o instanceof NoteBook) {
                                    noteBookDao.updateSortAndTop((NoteBook) o);
                                }
                            }
                            return null;
                        }
                    })
                    .enqueue(new TaskCallback<Object>() {
                        @Override
                        public void onComplete(Object o) {
                            TData<String> sData = new TData<>();
                            sData.setResult(1);
                            data.postValue(sData);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                        }
                    });
        }
        return data;
    }

    /**
     * 移动指定项到第一位
     */
    public boolean placeBookFirst(NoteBook book) {
        // 将指定项移动到第一位
        items.remove(book);
        // The book is removed before firstSortOfTop runs, so its own key is not counted. The new
        // key is halfway between 1 and the first key of its group; for example, a first key of 3
        // gives 2.
        book.setSort((firstSortOfTop(book.getTop()) + 1) / 2.0d);
        // The book is appended at the end, and reorderIfNeeded's sort then moves it into place by
        // its new key.
        items.add(book);
        boolean sorted = reorderIfNeeded();
        if (!sorted) {
            // When nothing was renumbered, no bulk save ran, so only this book's new key is
            // written.
            NoteBookDao noteBookDao = NoteBookDao.getInstance(context);
            noteBookDao.updateSortAndTop(book);
        }
        return sorted;
    }

    /**
     * 应用排序后的笔记本列表
     *
     * @param bookList 排序后的笔记本列表
     * @return `true` 如果需要重新编号并保存，否则 `false`
     */
    public boolean applySortedBooks(List<NoteBook> bookList) {
        if (bookList == null || bookList.isEmpty()) {
            return false;
        }
        // This uses NoteBook's own compareTo, not sortComparator.
        Collections.sort(bookList);
        List<NoteBook> tops = new ArrayList<>();
        List<NoteBook> others = new ArrayList<>();
        for (NoteBook book : bookList) {
            if (book.getTop() == 1) {
                tops.add(book);
            } else {
                others.add(book);
            }
        }
        boolean topRes = assignSortSlots(tops, 1);
        boolean othersRes = assignSortSlots(others, 0);
        // The non-short-circuit | makes sure both groups get their slots, even when the pinned
        // group already returned true.
        boolean result = topRes | othersRes;
        if (result) {
            // The whole items list is saved, not just bookList.
            saveItemsAsync(items);
        }
        return result;
    }

    /**
     * Spreads the books evenly across the range between 1 and the first key of their top group,
     * and returns true only when it had to fall back to integer renumbering.
     */
    public final boolean assignSortSlots(List<NoteBook> bookList, int top) {
        if (bookList == null || bookList.isEmpty()) {
            return false;
        }
        double sort1 = firstSortOfTop(top);
        double epsilon = Math.pow(10, -12);

        // With a first key of 3 and 3 books, the slot is (3 - 1) / 4 = 0.5, which gives the keys
        // 1.5, 2 and 2.5.
        double slots = (sort1 - 1) / (bookList.size() + 1);
        // A gap too narrow to split, or a first key of 1 or less, falls back to whole numbers. The
        // books get 2 to n+1, and the rest of the group continues from n+2.
        if (slots < epsilon) {
            for (int index = 0; index < bookList.size(); index++) {
                NoteBook fixedSort = bookList.get(index);
                fixedSort.setSort(index + 2);
            }
            int i = bookList.size() + 2;
            for (int index = 0; index < items.size(); index++) {
                Parcelable parcelable = items.get(index);
                if (!(parcelable instanceof NoteBook)) {
                    // The scan stops at the first item that is not a notebook, so nothing after it
                    // is renumbered.
                    break;
                }
                NoteBook book = (NoteBook) parcelable;
                if (!(book.getTop() == top)) {
                    continue;
                }
                book.setSort(i);
                i++;
            }
            return true;
        } else {
            for (int i = 0; i < bookList.size(); i++) {
                NoteBook noteBook = bookList.get(i);
                noteBook.setSort((i + 1) * slots + 1);
            }
        }
        return false;
    }

    /**
     * Returns true when a key in a group is 0 or within 1e-12 of the key before it. Each group's
     * previous key starts at 1, so a first key of 1 also counts. The list is sorted first so that
     * the keys in each group are adjacent.
     */
    public final boolean needsReorder() {
        sortItems();
        double sortZero = 1;
        double sortOne = 1;
        for (int i = 0; i < this.items.size(); i++) {
            Object o = this.items.get(i);
            // Rank-1 items and cid "-2" and "-4" notebooks are skipped. A cid "-3" notebook is
            // checked like a plain notebook.
            if (getRank(o) == 1 || checkCid2(o) || checkCid4(o)) {
                continue;
            }
            double sort = readSort(o);
            if (sort == 0) {
                return true;
            }
            // For example, two unpinned notebooks that both have key 2 end up next to each other
            // after the sort and trigger a reorder.
            if (nearlyEqual((readTop(o) == 1 ? sortOne : sortZero), sort)) {
                return true;
            }
            if (readTop(o) == 1)
                sortOne = sort;
            else
                sortZero = sort;


        }
        return false;
    }

    /**
     * Returns the largest key among notebooks of the given top that come before the first note,
     * and never less than 3. For example, pinned keys 2 and 7 give 7.
     */
    public double maxSortOfTop(int top) {
        double maxSort = 3;

        for (Parcelable parcelable : items) {
            if (parcelable instanceof Note) {
                break;
            }
            if (!(parcelable instanceof NoteBook)) {
                continue;
            }
            NoteBook book = (NoteBook) parcelable;
            if (book.getTop() != top) {
                continue;
            }
            if (maxSort < book.getSort()) {
                maxSort = book.getSort();
            }
        }
        return maxSort;
    }

    /**
     * Relies on items already being sorted, pinned before unpinned. For top 1 it returns the key
     * of the leading notebook only when that notebook is pinned. For top 0 it returns the key of
     * the first unpinned notebook. It returns 3 when no match comes before the first note.
     */
    public double firstSortOfTop(int top) {
        for (Parcelable parcelable : items) {
            if (parcelable instanceof Note) {
                break;
            }
            if (!(parcelable instanceof NoteBook)) {
                continue;
            }

            NoteBook book = (NoteBook) parcelable;
            if (top == 1) {
                if (book.getTop() == 0) {
                    break;
                }
                return book.getSort();
            } else {
                if (book.getTop() == 0) {
                    return book.getSort();
                }
                continue;
            }
        }
        return 3;
    }


    public boolean moveItem(int from, int to) {
        // Both indices must be in range; otherwise nothing changes and the result is false.
        if (from < 0 || from >= items.size() || to < 0 || to >= items.size()) {
            return false;
        }

        Parcelable fromParcelable = items.get(from);
        Parcelable toParcelable = items.get(to);
        if (!(fromParcelable instanceof NoteBook) || !(toParcelable instanceof NoteBook)) {
            return false; //笔记不可排序。
        }

        NoteBook fromNoteBook = (NoteBook) fromParcelable;
        NoteBook toNoteBook = (NoteBook) toParcelable;

        // The top flag is never changed. A pinned book dropped among unpinned ones goes last among
        // the pinned, and an unpinned book dropped among pinned ones goes first among the
        // unpinned.
        if (fromNoteBook.getTop() != toNoteBook.getTop()) {
            if (fromNoteBook.getTop() == 1) {
                double theSort = maxSortOfTop(1) + 1;
                fromNoteBook.setSort(theSort);
            } else {
                double theSort = (firstSortOfTop(0) + 1) / 2.0d;
                fromNoteBook.setSort(theSort);
            }
        } else {
            __ByItem(from, to, fromNoteBook, toNoteBook);
        }
        // needsReorder re-sorts the list, and renumberSorts only changes keys in memory. Saving is
        // left to the caller.
        if (needsReorder()) {
            renumberSorts();
        }

        return true;
    }


    /**
     * Expects items still to be in the order from before the move, because the neighbours are read
     * at to+1 or to-1. For example, moving down onto a target with key 4 whose lower neighbour has
     * key 6 gives 5.
     */
    private void __ByItem(int from, int to, NoteBook fromNoteBook, NoteBook toNoteBook) {
        if (from < to) {//从上往下移动 新sort = (目标的sort + 其下面一项的sort) / 2
            NoteBook belowItem = null;
            if (to < items.size() - 1) {
                Parcelable parcelable = items.get(to + 1);
                if (parcelable instanceof NoteBook) {
                    NoteBook theBelowItem = (NoteBook) parcelable;
                    // 检查top值是否相同
                    if (fromNoteBook.getTop() == theBelowItem.getTop()) {
                        belowItem = theBelowItem;
                    }
                }
            }

            // 如果没有严格满足条件的其下面一项，直接+1
            if (belowItem == null) {
                // This covers a target that is the last item, or whose next item is a note or
                // belongs to the other top group.
                fromNoteBook.setSort(toNoteBook.getSort() + 1);
            } else {
                double theNewSort = (toNoteBook.getSort() + belowItem.getSort()) / 2;
                fromNoteBook.setSort(theNewSort);
            }
        } else {//从下往上移动 新sort = (目标的sort + 其上面一项的sort) / 2
            NoteBook topItem = null;
            if (to > 0) {

                Parcelable parcelable = items.get(to - 1);
                if (parcelable instanceof NoteBook) {
                    NoteBook theTopItem = (NoteBook) parcelable;
                    // 检查top值是否相同
                    if (fromNoteBook.getTop() == theTopItem.getTop()) {
                        topItem = theTopItem;
                    }
                }
            }

            // 如果没有满足条件的其上面一项，取 (1 + 目标的sort) / 2
            if (topItem == null) {
                fromNoteBook.setSort((1 + toNoteBook.getSort()) / 2);
            } else {
                double theNewSort = (topItem.getSort() + toNoteBook.getSort()) / 2;
                fromNoteBook.setSort(theNewSort);
            }
        }
    }

    /**
     * Each key becomes the list index plus 2, so position 0 gets 2 and every rewritten key stays
     * above 1, which leaves room for (1 + x) / 2 halving. Category-5 notebooks keep their key, and
     * notes are left unchanged. Because the index counts every item, the keys can have gaps.
     */
    public final void renumberSorts() {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof NoteBook) {
                NoteBook noteBook = (NoteBook) item;
                if (noteBook.getCategory() == 5) {
                    continue;
                }
                noteBook.setSort(i + 2);
            } else if (item instanceof Note) {
            }
        }
    }

    public final void renumberAndSave() {
        renumberSorts();
        saveItemsAsync(items);
    }

    /**
     * Objects that are neither notebooks nor notes count as sort 1.
     */
    public static double readSort(Object o) {
        if (o instanceof NoteBook) {
            return ((NoteBook) o).getSort();
        } else if (o instanceof Note) {
            return ((Note) o).getSort();
        } else {
            return 1;
        }
    }

    public static long readUpdateTime(Object o) {
        if (o instanceof NoteBook) {
            return ((NoteBook) o).getUpdateTime();
        } else if (o instanceof Note) {
            return ((Note) o).getUpdateTime();
        } else {
            return 0;
        }
    }

    public static int readTop(Object o) {
        if (o instanceof NoteBook) {
            return ((NoteBook) o).getTop();
        } else if (o instanceof Note) {
            return ((Note) o).getTop();
        } else {
            return 0;
        }
    }

    /**
     * Notes and category-5 notebooks get rank 1, and everything else, including unknown types,
     * gets rank 0.
     */
    public static int readRank(Object o) {
        if (o instanceof NoteBook) {
            NoteBook noteBook = (NoteBook) o;
            if (noteBook.getCategory() == 5) {
                return 1;
            }
        } else if (o instanceof Note) {
            return 1;
        }
        return 0;
    }

    public static boolean checkCid4(Object object) {
        return object instanceof NoteBook && StringUtils3.isEqual(((NoteBook) object).getCid(), "-4");
    }

    public static boolean checkCid2(Object object) {
        return object instanceof NoteBook && StringUtils3.isEqual(((NoteBook) object).getCid(), "-2");
    }

    public static boolean checkCid3(Object object) {
        return object instanceof NoteBook && StringUtils3.isEqual(((NoteBook) object).getCid(), "-3");
    }

    /**
     * Two keys closer than SORT_EPSILON count as the same slot.
     */
    public static boolean nearlyEqual(double data1, double data2) {
        return Math.abs(data2 - data1) < SORT_EPSILON;
    }

    /**
     * Objects of any other type are left unchanged.
     */
    public static void setSortOf(Object list, double data) {
        if (list instanceof NoteBook) {
            ((NoteBook) list).setSort(data);
        } else if (list instanceof Note) {
            ((Note) list).setSort(data);
        }
    }
}
