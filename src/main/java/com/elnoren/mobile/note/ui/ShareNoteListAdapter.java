/*
 * List adapter that renders a mixed list of Parcelable items with two row views: ShareNoteBook
 * entries become NoteBookItem rows, and every other entry is cast to NoteInfo and shown as a
 * ShareNoteItemView. The list, the fromNoteBook flag and the content listener are stored by
 * setters and only read when getView binds a row, so changes reach rows bound afterwards. setItems
 * keeps the caller's list reference without notifying the view.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ShareNoteBook;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.elnoren.mobile.note.widget.ShareNoteItemView;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class ShareNoteListAdapter extends BaseAdapter {

    /**
     * Ordinals serve as view type ids; getViewTypeCount returns the constant count, 2, so the ids
     * 0 and 1 stay within the range a ListView expects.
     */
    public enum ViewType {
        NOTE_BOOK, NOTE_INFO
    }

    public List<Parcelable> items;
    public boolean fromNoteBook = false;
    public String uid;
    public ShareNoteItemView.ContentItemListener itemListener;

    public ShareNoteListAdapter(Context context) {
        // Read once from the current account when the adapter is built.
        uid = AccountManager.getInstance().getAccount().getUid();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Parcelable getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    public void setContentItemListener(ShareNoteItemView.ContentItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a ShareNoteBook is reported as NOTE_INFO and later cast to NoteInfo
        // in getView, so the list must hold only these two types or binding throws
        // ClassCastException.
        if (getItem(position) instanceof ShareNoteBook) {
            return ViewType.NOTE_BOOK.ordinal();
        } else {
            return ViewType.NOTE_INFO.ordinal();
        }
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // A recycled contentView comes from a row of the same view type, which is why each cast
        // matches the view created in its branch.
        if (getItemViewType(position) == ViewType.NOTE_BOOK.ordinal()) {
            if (contentView == null) {
                contentView = new NoteBookItem(parent.getContext());
            }
            NoteBookItem itemView = (NoteBookItem) contentView;
            ShareNoteBook noteBook = (ShareNoteBook) getItem(position);
            itemView.iv_sort.setVisibility(View.VISIBLE);
            itemView.setNoteBook(noteBook);
        } else {
            if (contentView == null) {
                contentView = new ShareNoteItemView(parent.getContext());
            }
            ShareNoteItemView itemView = (ShareNoteItemView) contentView;
            // Flag, note and listener are set on every bind because a recycled view still holds
            // the values of the row it showed before.
            itemView.setFromNoteBook(fromNoteBook);
            itemView.setNoteInfo((NoteInfo) getItem(position));
            itemView.setContentItemListener(itemListener);
        }
        return contentView;
    }
}
