/*
 * Collects MenuItem2 entries and shows them as a full-screen popup with one text row per item;
 * tapping a row calls that item's onSelect and then dismisses. Highlighting follows two rules: an
 * item given a type through setType is coloured by comparing its type with selectedType and uses
 * its own colours, while an untyped item is highlighted only if it is the very object in
 * selectedItem, using the two fixed app colours. Dismissing the popup clears the item list, so
 * items must be added again before each show.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

import app.cloudlog.GroupTrackEvents;

public class MenuPopup {

    /**
     * Null entries may be added; show skips them.
     */
    public List<MenuItem2> items = new ArrayList<>();
    /**
     * 选中项在过滤器中的type值
     */
    public int selectedType;
    /**
     * 选中项，即被选中项在过滤器中的type值为selectedType的项
     */
    public MenuItem2 selectedItem;

    /**
     * A value of 1 hides every row divider; any other value, including the default 0, shows them.
     */
    public int showLine;

    /**
     * 添加菜单项
     *
     * @param itemView
     * @return 当前菜单项
     */
    public MenuItem2 addItem(MenuItem2 itemView) {
        // Adds no duplicate check, so an item added twice gets two rows.
        items.add(itemView);
        return itemView;
    }

    /**
     * 用以区分选中项在过滤器中的取值
     *
     * @param type 选中项在过滤器中的type值
     */
    public void setSelectedType(int type) {
        this.selectedType = type;
    }

    /**
     * 设置选中项，即被选中项在过滤器中的type值为selectedType的项
     *
     * @param itemView 菜单项
     */
    public void setSelectedItem(MenuItem2 itemView) {
        this.selectedItem = itemView;
    }

    public void setShowLine(int showLine) {
        this.showLine = showLine;
    }

    /**
     * 显示过滤器
     *
     * @param context      上下文
     * @param relateOnView 弹窗依附的父控件
     */
    public void show(Context context, View relateOnView) {
        // Returns without showing anything when the context or anchor is missing, or when no items
        // were added.
        if (context == null
                || relateOnView == null
                || items.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.layout_menu_pup, null);

        // Fills the screen in both directions, so llRootView acts as a backdrop whose tap
        // dismisses the popup.
        final PopupWindow popup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout llContainer = v.findViewById(R.id.llContainer);
        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort-tracking event is sent only for the cancel button, not for a backdrop
                // tap.
                GroupTrackEvents.trackTopicSort(5);
                popup.dismiss();
            }
        });

        v.findViewById(R.id.llRootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        for (final MenuItem2 item : items) {
            if (item == null) {
                continue;
            }
            View itemView = inflater.inflate(R.layout.item_new_menu_pup, null);
            TextView tvName = itemView.findViewById(R.id.tvName);

            View rlRootView = itemView.findViewById(R.id.rlRootView);
            View view_line = itemView.findViewById(R.id.view_line); //分割线
            if (showLine == 1) {
                view_line.setVisibility(View.GONE);
            } else {
                view_line.setVisibility(View.VISIBLE);
            }
            rlRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onSelect runs before dismiss, and onDismiss then clears items, so a handler
                    // that reads items sees them still filled.
                    item.onSelect(item.getTitleRes(), item.getType());
                    popup.dismiss();
                }
            });


            tvName.setText(item.getTitleRes());

            if (item.isTyped()) {
                // selectedType defaults to 0, so if it is never set, a typed item whose type is 0
                // is highlighted; with selectedType 2, an item from setType(2) gets its selected
                // colour and one from setType(3) its normal colour.
                if (selectedType == item.getType()) {
                    tvName.setTextColor(item.getSelectedColor());
                } else {
                    tvName.setTextColor(item.getNormalColor());
                }
            } else {
                // Compares object identity, not equality, so only the exact instance passed to
                // setSelectedItem is highlighted.
                if (selectedItem != null && selectedItem == item) {
                    tvName.setTextColor(context.getResources().getColor(R.color.elnoren_blue));
                } else {
                    tvName.setTextColor(context.getResources().getColor(R.color.color_333333));
                }
            }
            llContainer.addView(itemView);
        }

        // 关闭事件
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (getItems(MenuPopup.this) != null) {
                    // Empties the same list that addItem fills, so a second show on this instance
                    // returns early until items are added again.
                    MenuPopup.getItems(MenuPopup.this).clear();
                }

            }
        });
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.showAtLocation(relateOnView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * 单个过滤器项
     */
    public abstract static class MenuItem2 {
        public int type;
        /**
         * Set only by setType, so setType(0) still marks an item as typed.
         */
        public boolean typed;

        public int normalColor;
        public int selectedColor;

        public MenuItem2 setType(int type) {
            this.type = type;
            this.typed = true;
            return this;
        }

        /**
         * Returns 0 unless setNormalColor was called, and as an ARGB int 0 is fully transparent,
         * so typed items need both colours set.
         */
        public int getNormalColor() {
            return normalColor;
        }

        public int getSelectedColor() {
            return selectedColor;
        }

        public int getType() {
            return type;
        }

        public boolean isTyped() {
            return typed;
        }

        public MenuItem2 setNormalColor(int ordinaryColor) {
            this.normalColor = ordinaryColor;
            return this;
        }

        public MenuItem2 setSelectedColor(int selectColor) {
            this.selectedColor = selectColor;
            return this;
        }

        public abstract void onSelect(int titleRes, int type);

        public abstract int getTitleRes();
    }


    /**
     * Returns the live item list itself, with no copy.
     */
    public static List getItems(MenuPopup popup) {
        return popup.items;
    }

}
