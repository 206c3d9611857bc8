/*
 * Lists notes as rows showing the title and description from each note's editor data, in the
 * item_note_html layout. getView inflates a row once, keeps its text views in a ViewHolder stored
 * as the row's tag, and bindNote fills them for the note at that position.
 */
package com.elnoren.mobile.note.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;

import java.util.List;

public class NoteHtmlAdapter extends BaseAdapter {
    public List<Note> notes;

    public NoteHtmlAdapter(List<Note> notes) {
        this.notes = notes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem still reads the list directly, so this only
        // protects the count.
        return notes == null ? 0 : notes.size();
    }

    @Override
    public Note getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The row is inflated without a parent, so the root layout params in item_note_html
            // are not applied.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_html, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Note note = getItem(position);
        bindNote(note, holder);

        return convertView;
    }

    /**
     * An empty or null title is replaced by a fixed placeholder title. The description is set
     * as-is.
     */
    public final void bindNote(Note note, ViewHolder holder) {
        EditorData editorData = note.getEditorData();
        String title = editorData.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = "无标题";
        }
        holder.getTitleView().setText(title);
        holder.getContentView().setText(editorData.getDescribe());
    }

    /**
     * Caches the two text views so recycled rows skip findViewById on each bind.
     */
    public class ViewHolder {
        public TextView titleView;
        public TextView contentView;

        public ViewHolder(View convertView) {
            titleView = convertView.findViewById(R.id.tvTitle);
            contentView = convertView.findViewById(R.id.tvContent);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getContentView() {
            return contentView;
        }
    }
}
