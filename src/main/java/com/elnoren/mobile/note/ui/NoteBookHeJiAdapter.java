/*
 * Fills a ListView with notebook rows, each drawn by a NoteBookHeJiItem widget. The owner sets the
 * list, the mode flags and the selection list through setters and public fields, then calls
 * notifyDataSetChanged. getView reuses or creates an item view and bindItem applies the flags to
 * it. Checkboxes appear in batch edit, or in edit mode unless from is FROM_NO_CHECK, and are
 * ticked when the notebook's cid is in selectedNoteBooks and isMixed is off.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.widget.NoteBookHeJiItem;

import java.util.ArrayList;
import java.util.List;

public class NoteBookHeJiAdapter extends BaseAdapter {

    public NoteListAdapter.NoteItemListener deleteListener;
    public List<NoteBook> noteBooks;
    public LayoutInflater inflater;
    public Context context;
    public int from;
    /**
     * Holds the reference given to setSelectedNoteBooks, not a copy. isNoteBookSelected treats
     * null as nothing selected.
     */
    public List<NoteBook> selectedNoteBooks = new ArrayList<>();
    public NoteBook selectedNoteBook;
    public boolean batchEdit;
    public boolean editMode, searchMode = false;
    /**
     * These two flags are read in getView to show the count and sort controls. They have no
     * setters here, so callers assign them directly.
     */
    public boolean editable = false;
    public boolean deletable = false;
    public boolean isMixed = false;

    public NoteBookHeJiAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.noteBooks = new ArrayList<>();
    }

    /**
     * Matches by cid, not by object identity, so a selected copy of a notebook still ticks its
     * row. In mixed mode no row is ever ticked.
     */
    public final boolean isNoteBookSelected(NoteBook item) {
        if (isMixed) {
            return false;
        }
        if (selectedNoteBooks == null) {
            return false;
        }

        for (NoteBook noteBook : selectedNoteBooks) {
            if (item.getCid().equals(noteBook.getCid())) {
                return true;
            }
        }
        return false;
    }

    public void setBatchEdit(boolean batchEdit) {
        this.batchEdit = batchEdit;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setDeleteItemListener(NoteListAdapter.NoteItemListener deleteItemListener) {
        this.deleteListener = deleteItemListener;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setSelectedNoteBooks(List<NoteBook> listSelectedNoteBook) {
        selectedNoteBooks = listSelectedNoteBook;
    }

    public void setMixed(boolean flag) {
        isMixed = flag;
    }

    @Override
    public int getCount() {
        return noteBooks.size();
    }

    @Override
    public Object getItem(int position) {
        return noteBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoteBook item = (NoteBook) getItem(position);
        NoteBookHeJiItem view = null;
        // A recycled view of another class is dropped and a new item view is created, so bindItem
        // can rely on the NoteBookHeJiItem fields.
        if (convertView == null || !(convertView instanceof NoteBookHeJiItem)) {
            view = new NoteBookHeJiItem(context);
        } else {
            view = (NoteBookHeJiItem) convertView;
        }

        bindItem(view, item);
        view.setCountVisible(editable);
        view.setSortVisible(deletable);

        return view;
    }

    public void setSelectedNoteBook(NoteBook selectedNoteBook) {
        this.selectedNoteBook = selectedNoteBook;
    }

    /**
     * Stores the reference without copying it. Rows change only after notifyDataSetChanged.
     */
    public void setNoteBooks(List<NoteBook> noteBooks) {
        this.noteBooks = noteBooks;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public final void bindItem(final NoteBookHeJiItem view, final NoteBook item) {
        if (item == null) {
            return;
        }
        // The same condition is checked again below to make the container clickable. The else
        // branch hides it so a recycled view loses the checkbox when the modes turn off.
        if ((editMode && from != CommonConstants.FROM_NO_CHECK) || batchEdit) {
            view.checkContainer.setVisibility(View.VISIBLE);
            view.selectCheckBox.setChecked(isNoteBookSelected(item));
        } else {
            view.checkContainer.setVisibility(View.GONE);
        }


        view.setNoteBook(item);
        view.setDeleteItemListener(deleteListener);
        // Rows from FROM_RECYCLE get the recycle actions. All other rows get edit and delete.
        if (from == CommonConstants.FROM_RECYCLE) {
            view.showRecycleActions();
        } else {
            view.setShowEditAndDelete(true);
        }
        if ((editMode && from != CommonConstants.FROM_NO_CHECK) || batchEdit) {
            view.checkContainer.setClickable(true);
            view.checkContainer.setVisibility(View.VISIBLE);
        }
        // These three cids hide every action on the row. This runs after the branches above, so it
        // overrides them.
        if (TextUtils.equals(item.getCid(), "-2") || TextUtils.equals(item.getCid(), "-3") || TextUtils.equals(item.getCid(), "-4")) {
            view.hideAllActions();
        }
    }

}
