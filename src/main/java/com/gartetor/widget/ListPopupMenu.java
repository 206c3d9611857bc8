/*
 * Builds a white popup list of text items and shows it in an anchor view's window. setItems copies
 * the strings into items, builds a ListView on them and wraps that in a PopupWindow.
 * setBackground, showAtAnchor, showAtLocation and dismiss do nothing until setItems has run once.
 * A tap maps the row position back to its string in items and passes that string to the listener.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/** A small popup listing text items beside a view; a tap on an item is reported by its text. */
public class ListPopupMenu {

    public interface OnItemClickListener {
        void onClickItem(String item);
    }

    public PopupWindow popupWindow;
    public ListView listView;
    public final List<String> items = new ArrayList<>();
    public OnItemClickListener onItemClickListener;

    public void setItems(Context context, List<String> menuItems) {
        items.clear();
        // A null list leaves the menu empty, and a second call drops the earlier items before
        // copying.
        if (menuItems != null) items.addAll(menuItems);
        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built on this same items list, so position indexes it directly;
                // the listener is read at tap time, so it may be set before or after setItems.
                if (onItemClickListener != null) onItemClickListener.onClickItem(items.get(position));
            }
        });
        // The last argument makes the popup focusable; with a background set and outside touch on,
        // taps outside it can close it.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(true);
    }

    public void setBackground(Context context, int drawableRes) {
        // Before setItems there is no window, so the call is ignored.
        if (popupWindow != null) popupWindow.setBackgroundDrawable(context.getResources().getDrawable(drawableRes));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Shows the menu at gravity in the window of anchor. */
    public void showAtAnchor(View anchor, int gravity) {
        showAtLocation(anchor, gravity, 0, 0);
    }

    /** Shows the menu at gravity in the window of anchor, moved by x, y. */
    public void showAtLocation(View anchor, int gravity, int x, int y) {
        if (popupWindow == null || anchor == null) return;
        // A gravity of 0 becomes TOP | END; showAtAnchor(v, 0) places the menu at the top end of
        // v's window with no offset.
        popupWindow.showAtLocation(anchor, gravity == 0 ? Gravity.TOP | Gravity.END : gravity, x, y);
    }

    public void dismiss() {
        if (popupWindow != null) popupWindow.dismiss();
    }
}
