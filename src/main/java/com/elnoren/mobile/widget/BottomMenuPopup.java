/*
 * Shows a full-screen popup over a translucent dark backdrop that lists string menu items, passes
 * the tapped item to one listener, and then closes. setupMenu must run first with a non-empty
 * list, because it creates the PopupWindow, the adapter and every click handler. showAtLocation
 * then displays that window and registers it with PopupManager. A tap on a row, on the cancel text
 * or on rlParent dismisses the window.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出窗口
 */
public class BottomMenuPopup {

    public interface OnMenuItemClickListener {
        void onClickItem(String item);
    }

    public PopupWindow popupWindow;
    public OnMenuItemClickListener listener;
    /**
     * The adapter shows this list directly. Each setupMenu call appends to it, so calling
     * setupMenu twice with the same menus lists every item twice.
     */
    public List<String> menuItems = new ArrayList<>();
    public MenuAdapter menuAdapter;

    public void setupMenu(Context mContext, List<String> menus) {
        // Null or empty input returns before popupWindow is created, so a later showAtLocation has
        // no window to show.
        if (menus == null || menus.isEmpty()) {
            return;
        }
        menuItems.addAll(menus);

        View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_bottom_menu, null);

        // MATCH_PARENT on both axes makes the window fill its parent, and the true flag makes it
        // focusable.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        popupWindow.setOutsideTouchable(true);

        ListView listView = (ListView) view.findViewById(R.id.lvMenu);
        menuAdapter = new MenuAdapter(mContext, menuItems);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (listener != null) {
                    // position indexes menuItems, which is the same list the adapter shows, so the
                    // reported string matches the tapped row.
                    listener.onClickItem(menuItems.get(position));
                }
                // Dismisses whether or not a listener is set.
                popupWindow.dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        View rlParent = view.findViewById(R.id.rlParent);

        tvCancel.setOnClickListener(new DismissClickListener());
        rlParent.setOnClickListener(new DismissClickListener());

    }

    /**
     * Can be called before or after setupMenu, because the row handler reads the field only when a
     * row is tapped.
     */
    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * popupWindow only exists after setupMenu ran with a non-empty list. PopupManager is told
     * about the window only after it has been shown.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);

        PopupManager.getInstance().addPopupWindow(popupWindow);
    }

    public final class MenuAdapter extends ArrayAdapter<String> {

        public LayoutInflater inflater;

        public MenuAdapter(Context context, List<String> objects) {
            super(context, com.gartetor.R.layout.item_pw_menu, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row from item_pw_bottom_menu, not from the layout passed
            // to the super constructor, and fills it with getItem(position).
            View view = inflater.inflate(R.layout.item_pw_bottom_menu, null);
            TextView tvMenu = (TextView) view.findViewById(R.id.tvMenu);
            tvMenu.setText(getItem(position));
            return view;
        }
    }

    /**
     * 只要有点击事件就dismiss掉popwindow
     */
    @NBSInstrumented
    public class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Both known ids dismiss the window. A click from any other view does nothing.
            if (v.getId() == R.id.tvCancel) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            } else if (v.getId() == R.id.rlParent) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }


}
