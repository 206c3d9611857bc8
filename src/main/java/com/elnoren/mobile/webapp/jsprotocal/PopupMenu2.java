/*
 * Shows a list of strings in a PopupWindow and passes taps on it to a MenuClickListener.
 * createPopup must run before showAsDropDown, because it builds the window, the ListView and the
 * adapter. The inflated layout must contain the lvMenu list and the viewClick view. The items list
 * is shared with MenuAdapter, so updateItems refills it in place and notifies the adapter, and
 * selectedPosition decides which row shows its check icon. Each shown window is registered with
 * PopupManager.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu2 {
    /**
     * Holds a row's views in the row's tag, so a recycled row can skip findViewById.
     */
    public final static class ViewHolder {
        public TextView label;
        public ImageView checkIcon;
    }
    public MenuClickListener listener;
    /**
     * This same list object is handed to the adapter, so it is only cleared and refilled, never
     * replaced.
     */
    public List<String> items = new ArrayList<String>();
    public Context context;
    public MenuAdapter adapter;
    public View dismissView;
    public PopupWindow popupWindow;
    public ListView listView;
    /**
     * Row whose check icon is visible; it defaults to 0, so the first row appears checked until
     * setSelectedPosition is called.
     */
    public int selectedPosition;

    public PopupMenu2(Context context) {
        this.context = context;
    }

    public void createPopup(final Context context, List<String> items, int width, int layoutId) {
        Context mContext = context;
        // A null list keeps the current items instead of clearing them.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }

        View menuWindow = LayoutInflater.from(mContext).inflate(layoutId, null);
        int wVlaue = width ;
        // Height -2 is WRAP_CONTENT, so the window takes the height of its rows, while the width
        // comes from the caller.
        popupWindow = new PopupWindow(menuWindow, wVlaue, -2);
        // A non-null background, together with outside-touchable and focusable, lets a touch
        // outside the window or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        listView = (ListView) menuWindow.findViewById(R.id.lvMenu);
        dismissView = menuWindow.findViewById(R.id.viewClick);
        // A tap on the viewClick area only notifies the listener; this handler does not close the
        // window itself.
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) { // 点击背景时回调
                    listener.onBackgroundClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        adapter = new MenuAdapter(mContext, this.items);
        listView.setAdapter(adapter);

        // The tapped item's text is read back through the adapter at that position. The window
        // stays open, and nothing happens when no listener is set.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position,this);
                if (listener != null) {
                    String item = (String) parent.getItemAtPosition(position);
                    listener.onMenuItemClick(position, item);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        // Reports false before createPopup has built the window.
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    public void updateItems(List<String> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            // Before createPopup there is no adapter to notify. The new items are still stored,
            // and they are used when createPopup builds the adapter, as long as it is passed null
            // items.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        // Does not refresh the list; the check icon moves only when rows are next bound, for
        // example after updateItems.
        this.selectedPosition = selectedPosition;
    }

    public void setListener(MenuClickListener listener) {
        this.listener = listener;
    }

    public void showAsDropDown(View v) {
        // On API 24 only, the window is placed at an absolute screen position just below the
        // anchor instead of through showAsDropDown. For example, an anchor at screen y 200 that is
        // 48 px tall puts the window's top at y 248, with its left edge at x 0.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int y = location[1] + v.getHeight();

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                WindowManager wm = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
                int screenHeight = wm.getDefaultDisplay().getHeight() ;
                popupWindow.setHeight(screenHeight - y);
            }

            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, y);
        } else {
            popupWindow.showAsDropDown(v,0,0);
        }
        // The window is registered after it is shown, on both placement paths.
        PopupManager.getInstance().addPopup(popupWindow);
    }

    public interface MenuClickListener {
        void onMenuItemClick(int position, String item);

        void onBackgroundClick();
    }

    public final class MenuAdapter extends ArrayAdapter<String> {
        public LayoutInflater inflater;

        public MenuAdapter(Context context, List<String> items) {
            super(context, R.layout.item_spinner_pw_menu, items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_spinner_pw_menu, null);
                holder = new ViewHolder();
                holder.checkIcon = (ImageView) view.findViewById(R.id.iv_select);
                holder.label = (TextView) view.findViewById(R.id.tvMenu);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            String item = getItem(position);
            // Every bind sets the icon's visibility explicitly, because a recycled row may still
            // show the icon from its previous position.
            if (selectedPosition == position) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
            holder.label.setText(item);
            return view;
        }
    }
}
