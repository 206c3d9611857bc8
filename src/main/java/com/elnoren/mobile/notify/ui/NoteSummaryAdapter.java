/*
 * Shows a list of Note objects with one ViewSummaryItem per row, and bindItem copies the adapter's
 * shared display settings onto each row as it is bound. The setters only store values, and rows
 * pick them up on their next bind, so the list needs a refresh after a setter is called.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.notify.widget.ViewSummaryItem;

import java.util.ArrayList;
import java.util.List;

public class NoteSummaryAdapter extends BaseAdapter {
    public Context context;
    public List<Note> notes;
    public boolean choiceModel = false;
    public ViewSummaryItem.DeleteItemListener deleteItemListener;
    public int from;
    public String keyword;

    public NoteSummaryAdapter(Context context, List<Note> notes) {
        List<Object> objList = new ArrayList<>();
        this.context = context;
        this.notes = notes;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setNotes(List<Note> mListData) {
        this.notes = mListData;
    }

    public void setDeleteListener(ViewSummaryItem.DeleteItemListener deleteListener) {
        this.deleteItemListener = deleteListener;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        // notes has no null guard here, so it must hold a list before the adapter is attached.
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        ViewSummaryItem view;
        // Casting any recycled view to ViewSummaryItem holds because this adapter reports the
        // default single view type and creates no other row class.
        if (convertView == null) {
            view = new ViewSummaryItem(context);
        } else {
            view = (ViewSummaryItem) convertView;
        }
        Note mutableObject = (Note) item;
        bindItem(view, mutableObject);
        return view;
    }

    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }

    /**
     * Every setting is pushed on each bind, so a recycled row takes the current values rather than
     * those from its previous note.
     */
    public final void bindItem(ViewSummaryItem viewSummaryItem, Note mutableObject) {
        viewSummaryItem.setChoiceModel(choiceModel);
        viewSummaryItem.setFrom(from);
        viewSummaryItem.setKeyword(keyword);
        viewSummaryItem.setNote(mutableObject);
        viewSummaryItem.setDeleteItemListener(deleteItemListener);
    }
}
