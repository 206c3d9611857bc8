/*
 * Fills a list with a mix of notebooks and notes, choosing each row's view by item type and
 * reusing a recycled view only when it is of the needed class. The caller sets display flags, the
 * source type and the selection lists, and these are read each time a row binds, so a change shows
 * after notifyDataSetChanged. Selection is matched by cid, either against separate note and
 * notebook lists or, in mixed mode, against one shared list. Row actions go to a NoteItemListener,
 * and an empty implementation of it is provided.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.NewHeJiItem;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.elnoren.mobile.resource.flower.UserFlower;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记、笔记本列表适配器
 *
 */
public class NoteListAdapter extends BaseAdapter {

    /**
     * Holds NoteBook and Note objects; for any other Parcelable, getView returns the recycled
     * view, or null, without binding it.
     */
    public List<Parcelable> items;
    public Context context;
    public LayoutInflater inflater;
    public NoteBook currentNoteBook;
    public NoteItemListener deleteItemListener;
    public DynamicNoteListener contentListener;
    /**
     * In choice mode every note row shows its checkbox, and notebook rows do too unless sourceType
     * is HEJILIST.
     */
    public boolean choiceMode;
    //混选模式
    public boolean mixedMode;

    public UserFlower friendFlowerData;
    public NewNoteItem.ContentItemListener contentItemListener;


    public void setBatchEdit(boolean batchEdit) {
        this.batchEdit = batchEdit;
    }

    //是否是批量编辑
    public boolean batchEdit;
    /**
     * When true, note rows hide their read count after binding.
     */
    public boolean fromBatchEdit;

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setContentListener(DynamicNoteListener contentListener) {
        this.contentListener = contentListener;
    }

    public void setDeleteItemListener(NoteItemListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

    public void setFriendFlowerData(UserFlower friendFlowerData) {
        this.friendFlowerData = friendFlowerData;
    }

    public NoteListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        items = new ArrayList<Parcelable>();
    }


    /**
     * These lists are only read here. Each setter below stores the caller's list itself, so later
     * changes by the caller appear on the next bind, and a null list counts as nothing selected.
     */
    public List<Note> selectedNotes = new ArrayList<>();
    public List<NoteBook> selectedNoteBooks = new ArrayList<>();
    public List<Parcelable> selectedItems = new ArrayList<>();
    public int sourceType;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted, removed or moved.
        return position;
    }

    public boolean searchMode = false;
    public boolean showCount = true;
    public boolean showDragButton = false;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        Object item = getItem(position);
        if (item instanceof NoteBook) {
            NoteBook noteBook = (NoteBook) item;
            int category = noteBook.getCategory();
            // Category 5 notebooks get a NewHeJiItem row; all other notebooks get a NoteBookItem
            // row.
            if (category == 5) {
                NewHeJiItem bookItem = null;
                // All rows share one view type, so a recycled view may be of another row class; it
                // is reused only if it is the class needed here.
                if (contentView == null || !(contentView instanceof NewHeJiItem)) {
                    bookItem = new NewHeJiItem(context);
                    contentView = bookItem;
                } else {
                    bookItem = (NewHeJiItem) contentView;
                }
                bindHeJiItem(bookItem, noteBook);
            } else {
                NoteBookItem bookItem = null;
                if (contentView == null || !(contentView instanceof NoteBookItem)) {
                    bookItem = new NoteBookItem(context);
                    contentView = bookItem;
                } else {
                    bookItem = (NoteBookItem) contentView;
                }
                bindNoteBookItem(bookItem, noteBook);
                // Count and drag handle are set on every bind, because a recycled row may still
                // show another row's settings.
                bookItem.setNumCountVisible(showCount);
                bookItem.setSortVisible(showDragButton);
            }
        } else if (item instanceof Note) {
            NewNoteItem newNoteItem;
            if (contentView == null || !(contentView instanceof NewNoteItem)) {
                newNoteItem = new NewNoteItem(context);
                contentView = newNoteItem;
            } else {
                newNoteItem = (NewNoteItem) contentView;
            }

            Note note = (Note) item;
            newNoteItem.setFriendFlowerData(this.friendFlowerData);
            // Chat-note lists hide the bottom bar and every other source shows it, so a reused row
            // is reset either way.
            if (sourceType == CommonConstants.CHAT_NOTE){
                newNoteItem.setShowBottomBar(false);
            } else {
                newNoteItem.setShowBottomBar(true);
            }
            bindNoteItem(newNoteItem, note);
            // This runs after bindNoteItem, so it is applied on top of that binding.
            if (sourceType == CommonConstants.CHAT_NOTE){
                newNoteItem.setTvNoteBookVisible(note);
            }
            // In lists opened from batch edit, the read count is hidden after binding.
            if (fromBatchEdit) {
                newNoteItem.tvReadCount.setVisibility(View.GONE);
            }
        }
        return contentView;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setFromBatchEdit(boolean fromBatchEdit) {
        this.fromBatchEdit = fromBatchEdit;
    }

    public void setSelectedItems(List<Parcelable> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setSelectedNotes(List<Note> selectedNotes) {
        this.selectedNotes = selectedNotes;
    }

    public void setSelectedNoteBooks(List<NoteBook> selectedNoteBooks) {
        this.selectedNoteBooks = selectedNoteBooks;
    }

    /**
     * Chooses which selection list containsNote and containsNoteBook read: selectedItems when
     * true, the typed lists when false.
     */
    public void setMixedMode(boolean mixedMode) {
        this.mixedMode = mixedMode;
    }

    /**
     * Notifies at once, so rows already on screen bind to the new listener.
     */
    public void setContentItemListener(NewNoteItem.ContentItemListener contentItemListener) {
        this.contentItemListener = contentItemListener;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setNoteBook(NoteBook noteBook) {
        currentNoteBook = noteBook;
    }

    /**
     * This does not notify; the caller calls notifyDataSetChanged after replacing the list.
     */
    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setShowDragButton(boolean showDragButton) {
        this.showDragButton = showDragButton;
    }

    /**
     * Empty implementation of every callback, for callers that need none of them or override only
     * a few.
     */
    public static class NoopNoteItemListener implements NoteItemListener {

        @Override
        public void onNoteBookLock(NoteBook noteBook) {

        }

        @Override
        public void onNoteBookEdit(NoteBook noteBook) {

        }

        @Override
        public void onNoteBookShare(NoteBook noteBook) {

        }

        @Override
        public void onNoteBookTop(NoteBook noteBook) {

        }

        @Override
        public void onNoteBookDelete(NoteBook noteBook) {

        }

        @Override
        public void onNoteBookDetail(NoteBook noteBook) {

        }

        @Override
        public void onNoteOpen(Note note) {

        }

        @Override
        public void onNoteCopy(Note note) {

        }

        @Override
        public void onNoteDelete(Note note) {

        }

        @Override
        public void onNoteMove(Note note) {

        }


        @Override
        public void onNoteShare(Note note) {

        }

        @Override
        public void onNoteBookRemove(NoteBook noteBook) {

        }

        @Override
        public void onBatchEditCancel() {

        }

        @Override
        public void onNoteInfoChanged(NoteInfo noteInfo) {

        }

        @Override
        public void onNoteBookSelect(NoteBook noteBook) {

        }
    }

    /**
     * Shows a checkbox, checked by cid match, when choosing outside a HEJILIST source or in batch
     * edit, and hides it otherwise. A null notebook leaves the row untouched.
     */
    public final void bindHeJiItem(NewHeJiItem bookItem, final NoteBook noteBook) {
        if (noteBook == null) {
            return;
        }
        if ((choiceMode && sourceType != CommonConstants.HEJILIST) || batchEdit) {
            bookItem.checkContainer.setVisibility(View.VISIBLE);
            bookItem.selectCheckBox.setChecked(containsNoteBook(noteBook));
        } else {
            bookItem.checkContainer.setVisibility(View.GONE);
        }

        bookItem.setNoteBook(noteBook);
        bookItem.setDeleteItemListener(deleteItemListener);

        // In the same cases, the check container is also made clickable.
        if ((choiceMode && sourceType != CommonConstants.HEJILIST) || batchEdit) {
            bookItem.checkContainer.setClickable(true);
            bookItem.checkContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void bindNoteBookItem(NoteBookItem bookItem, final NoteBook noteBook) {
        if (noteBook == null) {
            return;
        }

        if ((choiceMode && sourceType != CommonConstants.HEJILIST) || batchEdit) {
            bookItem.rlCheckContainer.setVisibility(View.VISIBLE);
            bookItem.cb_selected.setChecked(containsNoteBook(noteBook));
        } else {
            bookItem.rlCheckContainer.setVisibility(View.GONE);
        }

        bookItem.setNoteBook(noteBook);
        bookItem.setDeleteItemListener(deleteItemListener);

        // Chat-note lists show delete mode; all other sources show both edit and delete.
        if (sourceType == CommonConstants.CHAT_NOTE) {
            bookItem.showDeleteMode();
        } else {
            bookItem.setShowEditAndDelete(true);
        }
        if ((choiceMode && sourceType != CommonConstants.HEJILIST) || batchEdit) {
            bookItem.rlCheckContainer.setClickable(true);
            bookItem.rlCheckContainer.setVisibility(View.VISIBLE);
        }
        // For cids -2, -3 and -4, the actions are hidden after the setup above.
        if (TextUtils.equals(noteBook.getCid(), "-2") || TextUtils.equals(noteBook.getCid(), "-3") || TextUtils.equals(noteBook.getCid(), "-4")) {
            bookItem.hideActions();
        }
    }

    /**
     * Unlike notebook rows, note rows show the checkbox in any choice mode, whatever the source
     * type, and the container is made unclickable when hidden.
     */
    public final void bindNoteItem(NewNoteItem noteItem, final Note note) {
        noteItem.setChoiceModel(choiceMode);
        noteItem.bindNote(note,searchMode);
        if (choiceMode || batchEdit) {
            noteItem.rlCheckContainer.setVisibility(View.VISIBLE);
            if (containsNote(note)) {
                noteItem.cbSelected.setChecked(true);
            } else {
                noteItem.cbSelected.setChecked(false);
            }
            noteItem.rlCheckContainer.setClickable(true);
        } else {
            noteItem.rlCheckContainer.setVisibility(View.GONE);
            noteItem.rlCheckContainer.setClickable(false);
        }
        noteItem.setContentItemListener(contentItemListener);
    }

    /**
     * Linear scan by cid: true as soon as a selected entry has an equal cid. In mixed mode, Note
     * and NoteInfo entries are compared and notebooks are skipped; the argument and its cid must
     * not be null once a list has entries.
     */
    public final boolean containsNote(Note note) {
        if (!mixedMode) {
            if (selectedNotes == null) {
                return false;
            }
            for (Note noteItem : selectedNotes) {
                if (note.getCid().equals(noteItem.getCid())) return true;
            }
        } else {
            if (selectedItems == null) {
                return false;
            }
            for (Parcelable item : selectedItems) {
                if ((item instanceof Note) || (item instanceof NoteInfo)) {
                    Note noteItem = (Note) item;
                    if (note.getCid().equals(noteItem.getCid())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same scan for notebooks; in mixed mode only NoteBook entries are compared, and the
     * argument's cid is read first, so it must not be null.
     */
    public final boolean containsNoteBook(NoteBook noteBook) {
        if (!mixedMode) {
            if (selectedNoteBooks == null) {
                return false;
            }
            for (NoteBook nb : selectedNoteBooks) {
                if (noteBook.getCid().equals(nb.getCid())) return true;
            }
        } else {
            if (selectedItems == null) {
                return false;
            }
            for (Parcelable item : selectedItems) {
                if (item instanceof NoteBook) {
                    NoteBook nb = (NoteBook) item;
                    if (noteBook.getCid().equals(nb.getCid())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Actions raised from notebook and note rows; the adapter hands the same instance to every
     * notebook row it binds.
     */
    public interface NoteItemListener {
        public void onNoteBookLock(final NoteBook noteBook);

        public void onNoteBookEdit(final NoteBook noteBook);

        public void onBatchEditCancel();

        public void onNoteBookShare(NoteBook noteBook);

        public void onNoteBookDelete(NoteBook noteBook);

        public void onNoteBookDetail(final NoteBook noteBook);

        public void onNoteBookTop(final NoteBook noteBook);

        public void onNoteOpen(final Note note);

        public void onNoteDelete(final Note note);

        public void onNoteCopy(final Note note);

        public void onNoteMove(final Note note);

        public void onNoteBookSelect(NoteBook noteBook);

        void onNoteInfoChanged(NoteInfo note);

        void onNoteBookRemove(NoteBook noteBook);

        void onNoteShare(final Note note);

    }
}
