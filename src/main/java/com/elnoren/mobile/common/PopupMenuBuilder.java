package com.elnoren.mobile.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small popup menu of text items shown at a view; a tap hands the popup and the item's text to
 * the listener, which dismisses the popup when it is done.
 */
public class PopupMenuBuilder {

    public interface MenuItemClickListener {
        void onMenuItemClick(PopupWindow popupWindow, String item);
    }

    private Context context;
    private final List<String> items = new ArrayList<>();
    private MenuItemClickListener listener;
    private PopupWindow popupWindow;

    public PopupMenuBuilder setItems(Context context, List<String> items, MenuItemClickListener listener) {
        this.context = context;
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        this.listener = listener;
        popupWindow = null;
        return this;
    }

    /** The popup of the items set; made once, and again after setItems. */
    public PopupWindow build() {
        if (popupWindow != null) {
            return popupWindow;
        }
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (final String item : items) {
            TextView view = new TextView(context);
            view.setText(item);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setTextColor(Color.parseColor("#FF333333"));
            view.setPadding(padding * 2, padding, padding * 2, padding);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuItemClick(popup, item);
                    } else {
                        popup.dismiss();
                    }
                }
            });
            list.addView(view);
        }
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow = popup;
        return popup;
    }

    /** Shows the menu under the anchor, or centred on it when there is no room below. */
    public PopupWindow showAt(Context context, View anchor) {
        if (this.context == null) {
            this.context = context;
        }
        PopupWindow popup = build();
        popup.showAsDropDown(anchor, 0, 0, Gravity.END);
        return popup;
    }
}
