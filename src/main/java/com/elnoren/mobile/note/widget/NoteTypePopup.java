/*
 * Builds a 112 dp wide dropdown with two entries, the note entry at position 0 and the topic entry
 * at position 1, and calls onNoteClick or onTopicClick for the tapped row. createPopup loads the
 * labels from string resources and stores the context that the adapter uses to color each row for
 * the current skin. Clicks are dispatched by position, so the order of types must match the
 * branches in the click handler.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.res.Resources;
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

public class NoteTypePopup {
    private String[] types;
    private Context context;
    private View container;
    private ListView listView;
    private NoteTypeListener listener;

    public PopupWindow createPopup(final Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        container = view.findViewById(com.elnoren.mobile.R.id.container);
        Resources res = context.getResources();
        // The index in this array is the position the click handler tests, so 0 must stay the note
        // entry and 1 the topic entry.
        types = new String[]{res.getString(com.elnoren.mobile.R.string.dynamic_my_note),
                res.getString(com.elnoren.mobile.R.string.dynamic_my_topic)};
        // Converts 112 dp to pixels for the screen density, so a density of 3.0 gives 336 px; the
        // height wraps the two rows.
        final PopupWindow popupWindow = new PopupWindow(view,
                (int) DimensionUtils.dpToPx(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT);
        listView = (ListView) view.findViewById(com.elnoren.mobile.R.id.listView);
        listView.setAdapter(new NoteTypeAdapter2());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (listener != null) {
                    // A position other than 0 or 1 calls no method but still closes the popup.
                    // With no listener the tap is ignored and the popup stays open.
                    if (position == 0) {
                        listener.onNoteClick();
                    } else if (position == 1) {
                        listener.onTopicClick();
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

    public void setListener(NoteTypeListener listener) {
        this.listener = listener;
    }

    private class NoteTypeAdapter2 extends BaseAdapter {
        @Override
        public int getCount() {
            return types.length;
        }

        @Override
        public Object getItem(int position) {
            return types[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, which is never read here because clicks go by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        com.elnoren.study.contacts.R.layout.note_list_popupwindow_item, null);
            }
            TextView textView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_item);
            View item = convertView.findViewById(com.elnoren.mobile.R.id.container);
            // Background and text color are reapplied from the skin helper on every bind, so a
            // recycled row matches the current skin and not the one it was first drawn with.
            item.setBackgroundResource(NightModeHelper.getSkinResId(context,com.elnoren.mobile.R.color.background));
            textView.setText(types[position]);
            textView.setTextColor(NightModeHelper.getSkinColor(context, com.elnoren.mobile.R.color.CommentTextColor));
            return convertView;
        }
    }

    public interface NoteTypeListener {
        void onNoteClick();

        void onTopicClick();
    }

}
