/*
 * Shows a full-screen list of notebooks in which the notebook whose cid equals currentCid is
 * highlighted, and reports the user's choice to a listener. createPopupWindow inflates the list
 * layout, hides the progress view, and makes the click area dismiss the window. It binds an inner
 * adapter that reads the outer noteBooks and currentCid fields each time it draws a row. Tapping a
 * different notebook calls the listener and closes the popup, while tapping the current one does
 * nothing. Both fields are read live, so changing them affects later redraws and clicks.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.contacts.R;

import java.util.List;

/**
 * 笔记本选择
 */
public class NotebookSelectPopup {
    /**
     * Optional; a null listener still lets a selection close the popup.
     */
    public OnNoteBookSelectListener listener;
    /**
     * Backs the adapter directly; it must not be null when the list is drawn.
     */
    public List<NoteBook> noteBooks;
    /**
     * Compared with equals in both the click handler and the adapter, so it must be non-null.
     */
    public String currentCid;

    public NotebookSelectPopup(List<NoteBook> listNoteBook, String curItemCid) {
        this.currentCid = curItemCid;
        this.noteBooks = listNoteBook;
    }

    public PopupWindow createPopupWindow(Context context) {
        View popContent = LayoutInflater.from(context).inflate(R.layout.unit_sub_listview, null);
        // The content fills the whole window, so the viewClick area covers the space around the
        // list.
        final PopupWindow popupWindow = new PopupWindow(popContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ListView lvUnit = (ListView) popContent.findViewById(R.id.lvUnit);
        // The progress view belongs to a different R class and is hidden at once because the list
        // is already in memory.
        View pbWait = popContent.findViewById(com.elnoren.mobile.R.id.pbWait);
        pbWait.setVisibility(View.GONE);
        popContent.findViewById(com.elnoren.mobile.R.id.viewClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        NoteBookAdapter adapter = new NoteBookAdapter();
        lvUnit.setAdapter(adapter);
        lvUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoteBook noteBook = (NoteBook) parent.getItemAtPosition(position);
                // Picking the already-current notebook returns early, so the popup stays open and
                // the listener is not called.
                if (currentCid.equals(noteBook.getCid())) return;
                if (listener != null) {
                    listener.onNoteBookSelected(noteBook);
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public void setListener(OnNoteBookSelectListener listener) {
        this.listener = listener;
    }


    public interface OnNoteBookSelectListener {
        void onNoteBookSelected(NoteBook book);
    }

    /**
     * An inner class that reads the enclosing popup's noteBooks and currentCid rather than holding
     * its own copies.
     */
    public class NoteBookAdapter extends BaseAdapter {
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
            // Every row reports id 0, so callers must use position or getItemAtPosition, not the
            // id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows carry their holder in the tag, so findViewById runs once per inflated
            // row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.unit_sub_list_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvUnitName);
                holder.selectIcon = (ImageView) convertView.findViewById(com.elnoren.mobile.R.id.ivSelect);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.ivUnitDel);
                holder.itemView = convertView.findViewById(R.id.itemView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            NoteBook model = noteBooks.get(position);
            holder.nameText.setText(model.getName());
            // The current notebook gets the blue text and a visible check icon. Every other row is
            // explicitly reset, because a recycled view may still show the previous row's
            // highlight.
            if (currentCid.equals(model.getCid())) {
                holder.nameText.setTextColor(0xFF0099FF);
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.nameText.setTextColor(0xFF333333);
                holder.selectIcon.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    public class ViewHolder {
        public TextView nameText;
        public ImageView selectIcon;
        public ImageView deleteIcon;
        public View itemView;
    }
}
