/*
 * List adapter over a mixed list of Parcelable items: NoteBook entries get NewHeJiItem rows and
 * Note entries get NewNoteItem rows. Positions double as item ids, and setItems replaces the list
 * with the caller's list by reference. The setters store a choice mode, selection lists, a content
 * listener and a current notebook on the adapter.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.widget.NewHeJiItem;
import com.elnoren.mobile.note.widget.NewNoteItem;

import java.util.ArrayList;
import java.util.List;

public class NoteListAdapter2 extends BaseAdapter {
    /**
     * Starts as an empty list, so getCount works before setItems is called.
     */
    public List<Parcelable> items;
    public LayoutInflater inflater;
    public Context context;
    public boolean choiceModel;
    public List<Note> notes = new ArrayList<>();
    public List<NoteBook> noteBooks = new ArrayList<>();
    public List<Parcelable> selectedParcelables = new ArrayList<>();
    public DynamicNoteListener contentItemListener;
    public NoteBook noteBook;

    public NoteListAdapter2(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setContentItemListener(DynamicNoteListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setSelectedParcelables(List<Parcelable> listSelected) {
        this.selectedParcelables = listSelected;
    }

    public void setSelectedNotes(List<Note> listSelectedNote) {
        this.notes = listSelectedNote;
    }

    public void setSelectedNoteBooks(List<NoteBook> listSelectedNoteBook) {
        this.noteBooks = listSelectedNoteBook;
    }

    public void setNoteBook(NoteBook pNoteBook) {
        this.noteBook = pNoteBook;
    }

    /**
     * Keeps the caller's list itself, so later edits to that list appear after
     * notifyDataSetChanged.
     */
    public void setItems(List<Parcelable> objList) {
        this.items = objList;
    }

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
        // Ids are positions, so an item's id changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list mixes two row classes, so a recycled view is reused only when it is the right
        // class for this item. Otherwise a new row of the needed class is created.
        Object tempItem = getItem(position);
        if (tempItem instanceof NoteBook) {
            NoteBook note = (NoteBook) tempItem;
            if (convertView == null || !(convertView instanceof NewHeJiItem)) {
                convertView = new NewHeJiItem(context);
            }
        } else if (tempItem instanceof Note) {
            if (convertView == null || !(convertView instanceof NewNoteItem)) {
                convertView = new NewNoteItem(context);
            }
            NewNoteItem newNoteItem = (NewNoteItem) convertView;
        }
        return convertView;

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
