package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sort menu of the group finder: one row a sort, the current one highlighted. A tap closes the
 * menu and tells the listener the row's position and the sort code the list address takes
 * (sortOrder): 4 recommended, 1 newest, 2 most members, 3 most topics.
 */
public class GroupSortPopup {

    public interface OnSortSelectedListener {
        void onSortSelected(int positionIndex, int sortTypeCode);
    }

    public static final int[] SORT_CODES = {4, 1, 2, 3};
    public static final int[] SORT_NAMES = {R.string.group_sort_recommend, R.string.group_sort_newest,
            R.string.group_sort_members, R.string.group_sort_topics};

    public final Context context;
    public OnSortSelectedListener listener;
    public PopupWindow popupWindow;
    public final List<TextView> itemViews = new ArrayList<>();

    public GroupSortPopup(Context context) {
        this.context = context;
    }

    public void setListener(OnSortSelectedListener listener) {
        this.listener = listener;
    }

    public PopupWindow createPopupWindow(int selectedPosition) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int padding = (int) DimensionUtils.dpToPx(context, 12);
        itemViews.clear();
        for (int i = 0; i < SORT_CODES.length; i++) {
            final int position = i;
            TextView item = new TextView(context);
            item.setText(SORT_NAMES[i]);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightItem(position);
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onSortSelected(position, SORT_CODES[position]);
                    }
                }
            });
            itemViews.add(item);
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        highlightItem(selectedPosition);
        return popupWindow;
    }

    /** The row at position is shown in the accent colour, the others in plain text colour. */
    public void highlightItem(int position) {
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setTextColor(i == position ? Color.parseColor("#0099FF") : Color.parseColor("#333333"));
        }
    }
}
