/*
 * Builds a dropdown popup menu whose rows are string resource ids from items, shown in a ListView
 * inside a window 112 dp wide and as tall as its content. A click on row n passes n to the
 * listener, if one is set, and then dismisses the popup. The inner adapter reads items directly on
 * each call, so setItems should come before createPopupWindow. The listener is read at click time
 * and can be set at any point.
 */
package com.elnoren.study.contacts.widget;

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
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class NotePopupHelper {
    /**
     * Each entry is a string resource id, not text; its index is the position reported to the
     * listener.
     */
    public int[] items = {R.string.pcenter_new_grrop, com.gartetor.R.string.common_batch_edit, R.string.pcenter_message_ranks};
    public OnMenuItemSelectedListener listener;

    public void setItems(int[] items) {
        this.items = items;
    }

    public void setListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    public PopupWindow createPopupWindow(Context context) {
        View root = LayoutInflater.from(context).inflate(com.gartetor.R.layout.note_popupwindow, null);
        final PopupWindow popupWindow = new PopupWindow(root,
                (int) DimensionUtils.dpToPx(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) root.findViewById(R.id.listView);
        listView.setAdapter(new PopupMenuAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (listener != null) {
                    listener.onItemSelected(position);
                }
                popupWindow.dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the window or the back key dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public static interface OnMenuItemSelectedListener {
        public void onItemSelected(int position);
    }

    public class PopupMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            // Rows carry no item object or id; callers work with the click position alone.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // A recycled row is reused as is, and only its text is reset below.
                view = LayoutInflater.from(parent.getContext()).inflate(com.gartetor.R.layout.note_popupwindow_item, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.tv_item);
            textView.setText(items[position]);
            return view;
        }
    }

}
