/*
 * Shows a drop-down list of classes in a PopupWindow and reports the tapped class to a registered
 * listener. show builds the window, the list, the adapter and the click handlers around the shared
 * items list. showAt must come after show to put the window on screen and register it with
 * PopupManager. updateItems refills that same list in place, so the adapter built in show sees the
 * new entries once notified. A footer row and a separate view both just close the popup.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.fanya.common.model.Clazz;
import com.gartetor.R;

import java.util.ArrayList;
import java.util.List;

public class ClazzMenuPopup {
    /**
     * Backing list shared with the adapter; it is cleared and refilled rather than replaced, so
     * the adapter keeps pointing at the same list.
     */
    public List<Clazz> items = new ArrayList<Clazz>();
    public ListView listView;
    public PopupWindow popupWindow;
    public MenuAdapter adapter;
    public MenuClickListener menuClickListener;

    /**
     * A null items argument keeps whatever the list held before, so the popup reopens with the
     * previous classes.
     */
    public void show(Context context, List<Clazz> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.clazzs_pop, null);
        // Full width and content height; the last argument makes the popup focusable, so it takes
        // input while shown.
        popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        listView = (ListView) view.findViewById(com.elnoren.mobile.R.id.lvMenu);
        View footerView=LayoutInflater.from(context).inflate(R.layout.clazzs_pop_footer,null);
        listView.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        View viewClick = view.findViewById(com.elnoren.mobile.R.id.viewClick);
        viewClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Passes this.items itself rather than a new list, which is what lets updateItems refresh
        // the rows.
        adapter = new MenuAdapter(context, this.items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (menuClickListener != null) {
                    // The row's item is fetched from the parent by position and cast back to Clazz
                    // before the listener gets it.
                    Clazz item = (Clazz) parent.getItemAtPosition(position);
                    menuClickListener.onMenuItemClick(item);
                }
            }

        });

    }

    /**
     * Does nothing if show never ran or the window is already hidden.
     */
    public void dismiss(){
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void updateItems(List<Clazz> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            // The adapter exists only after show has run; before that the list is just filled for
            // the next show.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setOnMenuClickedListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * Needs show to have run first, since it uses the window created there; both offsets are zero,
     * so gravity alone places the popup within parent.
     */
    public void showAt(View parent, int gravity) {
        popupWindow.showAtLocation(parent, gravity, 0, 0);
        PopupManager.getInstance().register(popupWindow);
    }

    public interface MenuClickListener {
        void onMenuItemClick(Clazz clazz);
    }

    public final class MenuAdapter extends ArrayAdapter<Clazz> {

        public LayoutInflater inflater;

        public MenuAdapter(Context context, List<Clazz> objects) {
            super(context, R.layout.item_pw_menu, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and sets the class name in a fixed blue color.
            convertView = inflater.inflate(R.layout.item_pw_menu, null);
            TextView menuTextView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvMenu);
            Clazz clazz = getItem(position);
            menuTextView.setText(clazz.name);
            menuTextView.setTextColor(Color.parseColor("#0099ff"));
            return convertView;
        }
    }
}
