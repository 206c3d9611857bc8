/*
 * Orders mixed lists of NoteBook and Note items and keeps notebook sort numbers distinct.
 * SORT_COMPARATOR puts the notebook with cid "-2" first, then notebooks before notes, topped items
 * before others, notebooks by ascending sort with 0 last, and remaining ties by newest update
 * time. fixSortConflicts sorts a list with it and scans the notebooks for a zero or repeated sort
 * value; on a hit resetSort renumbers every notebook from its list position. getMaxSort and
 * getMinSort read a parent's child notebooks from NoteBookDao, and saveAll and saveBooks write
 * sort and top back through the DAOs.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;

import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.gartetor.util.StringUtils3;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoteSortHelper extends BaseManager {

    /**
     * Gives 1 for any item that is neither NoteBook nor Note, so fixSortConflicts never sees 0 for
     * such items.
     */
    public static double getSort2(Object item) {
        if (item instanceof NoteBook) {
            return ((NoteBook) item).getSort();
        } else if (item instanceof Note) {
            return ((Note) item).getSort();
        } else {
            return 1;
        }
    }

    /**
     * Items of any other type are left unchanged.
     */
    public static void setSort2(Object item, double sort) {
        if (item instanceof NoteBook) {
            ((NoteBook) item).setSort(sort);
        } else if (item instanceof Note) {
            ((Note) item).setSort(sort);
        }
    }

    public static long readUpdateTime(Object item) {
        if (item instanceof NoteBook) {
            return ((NoteBook) item).getUpdateTime();
        } else if (item instanceof Note) {
            return ((Note) item).getUpdateTime();
        } else {
            return 0;
        }
    }

    public static int readTop(Object item) {
        if (item instanceof NoteBook) {
            return ((NoteBook) item).getTop();
        } else if (item instanceof Note) {
            return ((Note) item).getTop();
        } else {
            return 0;
        }
    }

    /**
     * 0 marks a notebook and 1 a note; unknown types also read as 0, so they are sorted and
     * checked like notebooks.
     */
    public static int readItemType(Object item) {
        if (item instanceof NoteBook) {
            return 0;
        } else if (item instanceof Note) {
            return 1;
        }
        return 0;
    }

    /**
     * The notebook with cid "-2" sorts ahead of everything and is skipped by fixSortConflicts.
     */
    public static boolean isDefaultNotebookItem(Object item) {
        if (item instanceof NoteBook) {
            String cid = ((NoteBook) item).getCid();
            return StringUtils3.isEqual(cid, "-2");
        }
        return false;
    }

    /**
     * Two sort values count as equal when they differ by less than 1e-12, e.g. 2.0 and
     * 2.0000000000001 match while 2.0 and 2.001 do not.
     */
    public static boolean isSameSort(double d1, double d2) {
        double interval = Math.pow(10d, -12);
        return Math.abs(d2 - d1) < interval;
    }

    public static Comparator<Object> SORT_COMPARATOR = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {

            int rlType = readItemType(lhs);
            if (isDefaultNotebookItem(lhs)) {
                return -1;
            }
            int rrType = readItemType(rhs);
            if (isDefaultNotebookItem(rhs)) {
                return 1;
            }

            // Notebooks (type 0) sort before notes (type 1).
            if (rlType != rrType) {
                return Integer.compare(rlType, rrType);
            }

            //置顶优先
            int lhsTop = readTop(lhs);
            int rhsTop = readTop(rhs);
            if (lhsTop != rhsTop) {
                // Arguments are swapped so the higher top value comes first: top 1 before top 0.
                return Integer.compare(rhsTop, lhsTop);
            }
            //优先使用最新排序号进行比较
            if (rlType == 0) {
                double lhsSort = getSort2(lhs);
                double rhsSort = getSort2(rhs);
                if (lhsSort != rhsSort) {
                    if (lhsSort == 0) {
                        return 1;
                    } else if (rhsSort == 0) {
                        return -1;
                    }
                    return lhsSort < rhsSort ? -1 : 1;
                }
            }
            //使用修改时间降序
            long lhsTime = readUpdateTime(lhs);
            long rhsTime = readUpdateTime(rhs);
            if (lhsTime != rhsTime) {
                return lhsTime > rhsTime ? -1 : 1;
            }

            return 0;
        }
    };

    public NoteSortHelper(Context mContext) {
        super(mContext);
    }

    /**
     * Returns false for a null list without touching it; otherwise the list is always sorted in
     * place, and the result tells whether a renumbering happened.
     */
    public boolean fixSortConflicts(List<? extends Parcelable> mList) {
        if (mList == null) {
            return false;
        }
        Collections.sort(mList, SORT_COMPARATOR);
        boolean needResetSort = false;
        // sort and topSort hold the last value seen among untopped and topped notebooks; both
        // start at 1, so a first notebook whose sort is 1 already counts as a duplicate.
        double sort = 1;
        double topSort = 1;
        for (int i = 0; i < mList.size(); i++) {
            //验证是否有重复排序
            Object item = mList.get(i);
            int rlType = readItemType(item);
            // Notes and the default notebook are skipped; only other notebooks need distinct sort
            // values.
            if (rlType == 1 || isDefaultNotebookItem(item)) {
                continue;
            }
            double oSort = getSort2(item);
            // A zero sort triggers renumbering at once and ends the scan.
            if (oSort == 0) {
                needResetSort = true;
                break;
            }
            int top = readTop(item);
            // Each notebook is compared only with the previous one in its own top group; since the
            // list is sorted, equal values sit next to each other, e.g. untopped sorts 2, 3, 3
            // stop at the second 3.
            double compareSort = top == 1 ? topSort : sort;
            if (isSameSort(compareSort, oSort)) {
                needResetSort = true;
                break;
            } else {
                if (top == 1) {
                    topSort = oSort;
                } else {
                    sort = oSort;
                }
            }
        }
        if (needResetSort) {
            resetSort(mList);
        }
        return needResetSort;
    }

    /**
     * Starts at 3 and raises it to the largest sort among the parent's child notebooks with the
     * requested top state (1 when toTop, 0 otherwise), so the result is never below 3; with no
     * children it is exactly 3.
     */
    public double getMaxSort(String noteBookCid, boolean toTop) {
        List<NoteBook> books = NoteBookDao.getInstance(context).getBooksOfParent(noteBookCid);
        double sort = 3;
        if (books == null || books.isEmpty()) {
            return sort;
        } else {
            for (NoteBook book : books) {
                if (toTop) {
                    if (book.getTop() == 1 && book.getSort() > sort) {
                        sort = book.getSort();
                    }
                } else {
                    if (book.getTop() == 0 && book.getSort() > sort) {
                        sort = book.getSort();
                    }
                }
            }
            return sort;
        }
    }

    /**
     * Mirror of getMaxSort: starts at 3 and lowers it to the smallest matching sort, so the result
     * never exceeds 3, e.g. children at 2 and 7 give 2, children at 5 and 9 give 3.
     */
    public double getMinSort(String noteBookCid, boolean toTop) {
        List<NoteBook> books = NoteBookDao.getInstance(context).getBooksOfParent(noteBookCid);
        double sort = 3;
        if (books == null || books.isEmpty()) {
            return sort;
        } else {
            for (NoteBook book : books) {
                if (toTop) {
                    if (book.getTop() == 1 && book.getSort() < sort) {
                        sort = book.getSort();
                    }
                } else {
                    if (book.getTop() == 0 && book.getSort() < sort) {
                        sort = book.getSort();
                    }
                }
            }
            return sort;
        }
    }

    /**
     * Sorts, then gives each notebook its list index plus 2, so numbering starts at 2; notes keep
     * their values but still use up indices, e.g. notebook, note, notebook get 2, unchanged, 4.
     * Only the in-memory objects change here; nothing is written to a DAO.
     */
    public final void resetSort(List<? extends Parcelable> listAll) {
        Collections.sort(listAll, SORT_COMPARATOR);
        for (int i = 0; i < listAll.size(); i++) {
            Object item = listAll.get(i);
            if (item instanceof NoteBook) {
                ((NoteBook) item).setSort(i + 2);
            } else if (item instanceof Note) {
            }
        }
    }

    /**
     * 保存所有数据
     *
     * @param listAll
     */
    public void saveAll(List<? extends Parcelable> listAll) {
        // Each item is written separately: notebooks through updateSortAndTop, notes through
        // updateNote with false as the second argument; other types are skipped.
        for (Object item : listAll) {
            if (item instanceof NoteBook) {
                NoteBook book = (NoteBook) item;
                NoteBookDao.getInstance(context).updateSortAndTop(book);
            } else if (item instanceof Note) {
                Note note = (Note) item;
                SqliteNoteDao.getInstance(context).updateNote(note, false);
            }
        }
    }

    /**
     * Like saveAll but writes notebooks only; notes and any other items are skipped.
     */
    public void saveBooks(List<? extends Parcelable> listAll) {
        NoteBookDao dao = NoteBookDao.getInstance(context);
        for (Object item : listAll) {
            if (item instanceof NoteBook) {
                NoteBook book = (NoteBook) item;
                dao.updateSortAndTop(book);
            } else if (item instanceof Note) {
            }
        }
    }

}
