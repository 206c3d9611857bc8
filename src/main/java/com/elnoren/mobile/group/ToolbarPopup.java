/*
 * Builds and shows a popup menu anchored to a view, with one button per given menu name.
 * showToolbarWithOffset inflates the container layout, hides its separate button, and adds an item
 * row for each name in array order. It then hands the PopupWindow to PopupPositioner with the
 * anchor and the content area. A tap on any item dismisses the popup and then passes that item's
 * name to the MenuClickListener, which must be set before the popup is used.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import popup.PopupPositioner;

public class ToolbarPopup {

    public MenuClickListener menuClickListener;

    /**
     * Shorthand that fixes the vertical offset at 16.
     */
    public void showToolbar(final Context context, View anchor, String[] menuNames) {
        int voffsety = 16;
        showToolbarWithOffset(context, anchor, menuNames, voffsety);
    }

    public void showToolbarWithOffset(final Context context, View anchor, String[] menuNames, int voffsety) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pw_toolbar_1_group, null);
        View btmDel = view.findViewById(R.id.btn);
        btmDel.setVisibility(View.GONE);
        final PopupWindow popupWindow;
        LinearLayout llItems;
        llItems = (LinearLayout) view.findViewById(R.id.llItems);
        RelativeLayout rlContent = (RelativeLayout) view.findViewById(R.id.rlContent);
        // Focusable, with a transparent background and outside touch enabled, so a touch outside
        // the popup dismisses it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        View childView;
        // Each name is copied into a final local so each click handler reports its own name; with
        // an empty array no rows are added, but the popup is still shown.
        for (int i = 0; i < menuNames.length; i++) {
            final String menu = menuNames[i];
            // Only the first row's divider is hidden; every later row keeps its divider.
            if (i == 0) {
                childView = inflater.inflate(R.layout.pw_toolbar_item, null);
                childView.findViewById(R.id.show_divler).setVisibility(View.GONE);
                Button btmItem = (Button) childView.findViewById(R.id.btn1);
                llItems.addView(childView);
                btmItem.setText(menu);
                btmItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // Dismisses before reporting, so the listener runs with the popup already
                        // closed.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        menuClickListener.onMenuItemClick(menu);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {

                childView = inflater.inflate(R.layout.pw_toolbar_item, null);
                Button btmItem = (Button) childView.findViewById(R.id.btn1);
                llItems.addView(childView);
                btmItem.setText(menu);
                btmItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        menuClickListener.onMenuItemClick(menu);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

        }


        PopupPositioner.show(popupWindow, anchor, popupWindow.getContentView().findViewById(R.id.rlContent));


    }

    /**
     * Returns the view's top y in screen coordinates, read from index 1 of getLocationOnScreen.
     */
    public final int getViewScreenY(View v) {
        int a[] = new int[2];
        v.getLocationOnScreen(a);
        return a[1];
    }

    public interface MenuClickListener {
        void onMenuItemClick(String name);
    }

    public void setMenuClickListener(MenuClickListener l) {
        menuClickListener = l;
    }
}
