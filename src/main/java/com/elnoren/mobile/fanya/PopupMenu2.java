/*
 * Shows a list of strings as a pop-up menu and reports which row was tapped to one registered
 * listener. show() copies the strings into the shared items list, inflates the layout, builds a
 * new PopupWindow and MenuAdapter, and wires the row-click handler. show() must run before
 * showAtGravity or showAtLocation, because those two methods use the popupWindow that show()
 * creates. updateItems and refresh change the same items list that the adapter draws.
 * selectPosition marks one index that getView paints in a highlight colour.
 */
package com.elnoren.mobile.fanya;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PopupMenu2 {

    public PopupWindow popupWindow;
    public List<String> items;
    public ListView listView;
    public MenuAdapter adapter;
    public OnMenuClickListener listener;
    public SparseBooleanArray selectedPositions;
    public Context context;

    public PopupMenu2() {
        items = new ArrayList<>();
        selectedPositions = new SparseBooleanArray();
    }

    public void show(Context context, List<String> items) {
    	// The default width is 100dp converted to pixels for the given context.
    	show(context, items, (int)DimensionUtils.dpToPx(context, 100));
    }
    
    /**
     * Each call replaces popupWindow, listView and adapter with new objects, but the listener and
     * selectedPositions are kept across calls. If items is null, the previous contents of
     * this.items are shown again.
     */
    public void show(Context context, List<String> items, int width) {
    	if(items != null) {
	        // The list is refilled in place, not replaced, so updateItems can later change the
	        // list the adapter wraps and then just notify it.
	        this.items.clear();
	        this.items.addAll(items);
    	}
        this.context = context;
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.pw_menu, null);
        // The window is focusable, uses the given pixel width, and takes its height from the list
        // content.
        popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.video_line_bg));
        popupWindow.setOutsideTouchable(true);
        listView = (ListView) view.findViewById(com.elnoren.mobile.R.id.lvMenu);
        adapter = new MenuAdapter(context, this.items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if(listener != null) {
                    // The item is read back through the adapter, so it is the string at that index
                    // in this.items.
                    String item = (String) parent.getItemAtPosition(position);
                    listener.onMenuItemClick(position, item);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    /**
     * This varargs form collects the strings into a new list and uses the default 100dp width.
     */
    public void showItems(Context context, String... items) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, items);
        show(context, list);
    }

    public void dismiss() {
        // Calling this before show() or after the window has closed does nothing.
        if(popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    
    public boolean isShowing(){
    	return popupWindow == null ? false : popupWindow.isShowing();
    }

    public void refresh() {
        // Before the first show() the adapter is null, so this does nothing.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Null input is ignored. Otherwise the contents are replaced in place, and the current
     * adapter, if any, is told to redraw.
     */
    public void updateItems(List<String> items) {
        if(items != null) {
            this.items.clear();
            this.items.addAll(items);
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    public void setBackgroundRes(Context context, int resId) {
        // This only affects the window built by the most recent show(); earlier calls are dropped.
        if(popupWindow != null) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(resId));
        }
    }

    /**
     * 根据指定位置从现有的数据集中挑选出一个
     */
    public void selectPosition(int position) {
        // Clearing first keeps at most one highlighted row. The change shows only when rows are
        // next drawn, for example after refresh().
        selectedPositions.clear();
        selectedPositions.append(position, true);
    }

    public interface OnMenuClickListener {
        public void onMenuItemClick(int position, String item);
    }

    public void setMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void showAtGravity(View anchor, int gravity) {
        // With these values the popup sits 0px sideways and 50dp, converted to pixels, away from
        // the edge chosen by gravity.
        int horizontalMargin = (int) DimensionUtils.dpToPx(anchor.getContext(), 0);
        int verticalMargin = (int) DimensionUtils.dpToPx(anchor.getContext(), 50);
        showAtLocation(anchor, gravity, horizontalMargin, verticalMargin);
    }

    public void showAtLocation(View anchor, int gravity, int horizontalMargin, int verticalMargin) {
        // show() must have been called first, because popupWindow is created there. The shown
        // window is then registered with PopupManager.
        popupWindow.showAtLocation(anchor, gravity, horizontalMargin, verticalMargin);
		PopupManager.getInstance().register(popupWindow);
    }

    public final class MenuAdapter extends ArrayAdapter<String> {

        public LayoutInflater inflater;

        public MenuAdapter(Context context, List<String> objects) {
            super(context, R.layout.item_pw_video_menu, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is not reused.
            View view = inflater.inflate(R.layout.item_pw_video_menu, null);
            TextView tvTitle = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvMenu);
            // For example, after selectPosition(2), row 2 is drawn in #0099ff and every other row
            // in #ffffff.
            if (selectedPositions.get(position)) {
                tvTitle.setTextColor(Color.parseColor("#0099ff"));
            } else {
                tvTitle.setTextColor(Color.parseColor("#ffffff"));
            }
            tvTitle.setText(getItem(position));
            return view;
        }
    }
}
