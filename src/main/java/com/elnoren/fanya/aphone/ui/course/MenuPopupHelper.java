/*
 * Builds and shows a dropdown menu of strings in a PopupWindow. The caller constructs it with a
 * Context, sets a listener and, if wanted, the checked item. It then calls show or showWithItems
 * to build the window, and after that showAsDropDown to place it under an anchor view.
 * showAsDropDown uses popupWindow, so a show call must come first. The items list backs the list
 * adapter, and the row whose text matches checkItem is drawn in the highlight color. Item picks
 * and dismissals go to the MenuClickListener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class MenuPopupHelper {
    /**
     * Passed to the popup window constructor. It is also used for the window service and for the
     * row text colors.
     */
    public Context context;
    public View clickMaskView;
    public ListView listView;
    public MenuPopupWindow popupWindow;
    public MenuItemAdapter adapter;
    /**
     * Read each time a row view is built, so set it before the rows are drawn.
     */
    public String checkItem;

    public void show(Context context, List<String> items) {
        // The menu is 140 dp wide, converted to pixels by DimensionUtils.dpToPx.
        int width = (int) DimensionUtils.dpToPx(context, 140);
        showWithItems(context, items, width, R.layout.spinner_pw_menu);
    }

    public void showWithItems(Context context, List<String> items, int width, int layoutId) {
        // A null items keeps the previous entries. Otherwise the list is refilled in place, and
        // the adapter created below wraps that same list.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }

        View view = LayoutInflater.from(context).inflate(layoutId, null);
        // A new window is built on every call and replaces the one held in popupWindow.
        popupWindow = new MenuPopupWindow(this.context, view, width,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(com.gartetor.R.drawable.bg_popup_mid));
        popupWindow.setOutsideTouchable(true);

        // Called whenever the window closes, whether from a mask tap, an outside touch or
        // dismiss2.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        listView = view.findViewById(R.id.lvMenu);

        // Tapping the view with id viewClick closes the menu, which then reaches
        // listener.onDismiss through the dismiss listener above.
        clickMaskView = view.findViewById(R.id.viewClick);
        clickMaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        adapter = new MenuItemAdapter(context, this.items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (listener != null) {
                    // The string comes from the adapter at the tapped position, so it is the text
                    // shown in that row. Selecting an item does not close the window here.
                    String selectedItem = (String) parent.getItemAtPosition(position);
                    listener.onItemSelected(position, selectedItem);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    public MenuPopupHelper(Context context) {
        this.context = context;
    }

    public void setCheckItem(String checkItem) {
        this.checkItem = checkItem;
    }

    public void setListener(MenuClickListener listener) {
        this.listener = listener;
    }

    public MenuClickListener listener;

    /**
     * Does nothing before any show call or when the window is already closed.
     */
    public void dismiss2() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public interface MenuClickListener {
        void onItemSelected(int pos, String item);
        void onDismiss();
    }

    /**
     * The same list object is wrapped by MenuItemAdapter, so changes to it change what the adapter
     * holds.
     */
    public List<String> items = new ArrayList<>();

    /**
     * Requires a prior show call. The window's y is the anchor's bottom edge in screen
     * coordinates, so an anchor at screen y 300 with height 48 gives y 348.
     */
    public void showAsDropDown(View v, int gravity) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int y = location[1] + v.getHeight();

        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        if (SDK_INT == 24) {
            if (SDK_INT == 25) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = wm.getDefaultDisplay().getHeight();
                popupWindow.setHeight(screenHeight - y);
            }
            popupWindow.showAtLocation(v, gravity, 0, y);
        } else {
            // On these versions the window is shifted right by 6 dp, converted to pixels.
            int offset = (int) DimensionUtils.dpToPx(v.getContext(), 6);
            popupWindow.showAtLocation(v, gravity, offset, y);
        }
        // The window is passed to the PopupManager singleton once it is on screen.
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * An inner class, so getView can read checkItem and the helper's context.
     */
    public final class MenuItemAdapter extends ArrayAdapter<String> {

        public LayoutInflater inflater;

        public MenuItemAdapter(@NonNull Context context, List<String> items) {
            super(context, R.layout.item_spinner_pw_menu, items);
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View v = inflater.inflate(R.layout.item_spinner_pw_menu, null);
            TextView tvMenu = v.findViewById(R.id.tvMenu);
            ImageView ivSelect = v.findViewById(R.id.iv_select);

            String text = getItem(position);
            // The row whose text equals checkItem gets the highlight color, and every other row
            // gets the plain text color.
            if (StringUtils3.isEqual(checkItem, text)) {
                ivSelect.setVisibility(View.GONE);

                tvMenu.setTextColor(ContextCompat.getColor(context, R.color.elnoren_blue));
            } else {
                tvMenu.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
                ivSelect.setVisibility(View.GONE);
            }
            tvMenu.setText(text);
            return v;
        }
    }
}
