/*
 * Adapts a list of NoteBook entries into reusable NoteBookItem rows and marks the row whose cid
 * matches selectedId with a selected check icon. setSelectedId only stores the id and does not
 * redraw, so the caller must refresh the list before the mark moves.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.gartetor.ui.BaseListAdapter;

import java.util.List;

public class NoteBookAdapter extends BaseListAdapter<NoteBook> {

    public Context context;

    public String selectedId;

    public NoteBookAdapter(Context context, List<NoteBook> list) {
        super(context, list);
        this.context = context;
    }

    /**
     * Null and empty strings count as equal, so with no selection (null) a notebook whose cid is
     * empty is marked as selected; otherwise this is a plain string comparison.
     */
    public final boolean isSameId(String str1, String str2) {
        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            return true;
        }
        return TextUtils.equals(str1, str2);
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled and a new NoteBookItem is built only when no view is offered, so every
        // visibility below is set in both branches to clear state left by an earlier row.
        if (convertView == null) {
            convertView = new NoteBookItem(context);
        }

        NoteBookItem item = (NoteBookItem) convertView;
        NoteBook noteBook = (NoteBook) getItem(position);
        item.setNoteBook(noteBook);
        item.tv_num_count.setVisibility(View.GONE);
        if (isSameId(selectedId,noteBook.getCid())){
            item.icon_next.setVisibility(View.VISIBLE);
            item.icon_next.setImageResource(R.drawable.iv_selected);
        }else{
            item.icon_next.setVisibility(View.GONE);
        }
        // A notebook with an empty cid is shown without the leading icon.
        if (TextUtils.isEmpty(noteBook.getCid())) {
            item.ivIcon.setVisibility(View.GONE);
        } else {
            item.ivIcon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


}
