/*
 * Builds a 136 dp wide dropdown menu of four string-resource entries and forwards a tap to the
 * matching listener method. Each entry's resource id serves as its label, its item and its row id.
 * The click handler picks a callback by comparing that row id with the resource ids, so the order
 * in menuItems sets only the display order. menuItems is filled inside createPopup, and the
 * adapter depends on it for its count and labels.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.main.NightModeHelper;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class NoteHejiMenuPopup {
    private int[] menuItems;
    private NoteHejiMenuListener listener;

    public PopupWindow createPopup(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        // Display order is edit, sort, move out, move to. Reordering changes only the layout,
        // because clicks are dispatched by id and not by position.
        menuItems = new int[]{com.elnoren.mobile.R.string.pcenter_heji_edit_folder, com.elnoren.mobile.R.string.pcenter_heji_note_sort, com.elnoren.mobile.R.string.pcenter_heji_move_out_note, com.elnoren.mobile.R.string.pcenter_heji_move_to_note};
        // Converts 136 dp to pixels for the screen density, so a density of 2.0 gives 272 px; the
        // height wraps the rows.
        final PopupWindow popupWindow = new PopupWindow(view,
                (int) DimensionUtils.dpToPx(context, 136), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) view.findViewById(com.elnoren.mobile.R.id.listView);
        listView.setAdapter(new NoteHejiMenuAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (listener != null) {
                    // Here id is the resource id returned by getItemId, so each branch matches its
                    // own entry whichever row it sits in. Without a listener the tap is ignored
                    // and the menu stays open.
                    if(id==com.elnoren.mobile.R.string.pcenter_heji_edit_folder){
                        listener.edit();
                    }else if(id==com.elnoren.mobile.R.string.pcenter_heji_note_sort){
                        listener.onSortClick();
                    }else if(id==com.elnoren.mobile.R.string.pcenter_heji_move_to_note){
                        listener.onMoveToClick();
                    }else if(id==com.elnoren.mobile.R.string.pcenter_heji_move_out_note){
                        listener.onMoveOutClick();
                    }
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public void setListener(NoteHejiMenuListener listener) {
        this.listener = listener;
    }

    private class NoteHejiMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.length;
        }

        @Override
        public Object getItem(int position) {
            return menuItems[position];
        }

        @Override
        public long getItemId(int position) {
            // Returns the string resource id rather than the position, which is what the click
            // handler compares against.
            return menuItems[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        com.elnoren.mobile.R.layout.note_heji_popupwindow_item, null);
            }
            TextView textView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_item);
            // The text color is taken from the skin helper on every bind, so a recycled row does
            // not keep a color from an earlier skin.
            textView.setTextColor(NightModeHelper.getSkinColor(parent.getContext(), com.elnoren.mobile.R.color.CommentTextColor));
            textView.setText(menuItems[position]);
            return convertView;
        }
    }

    public interface NoteHejiMenuListener {
        void edit();
        void onSortClick();

        void onMoveOutClick();

        void onMoveToClick();
    }
}
