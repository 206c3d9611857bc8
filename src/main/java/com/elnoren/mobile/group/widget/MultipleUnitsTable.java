package com.elnoren.mobile.group.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

import java.util.HashMap;

/**
 * Multiple choice of the reminder's repeat days (R.array.remind_value) shown as a sheet at the
 * bottom of the screen: each day has a check box, and "Done" hands the checked days, index to name,
 * to the listener. setSelectedItems gives the days checked when the sheet opens.
 */
public class MultipleUnitsTable {

    public interface OnSelectedListener {
        void onSelected(HashMap<Integer, String> hashMap);
    }

    public HashMap<Integer, String> selectedItems = new HashMap<>();
    public OnSelectedListener listener;
    public PopupWindow popupWindow;
    public LinearLayout contentView;

    public void setSelectedItems(HashMap<Integer, String> items) {
        selectedItems = new HashMap<>();
        if (items != null) {
            selectedItems.putAll(items);
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    /** Builds the sheet: one check box a day, then the done button. */
    public void init(Context context) {
        final String[] names = context.getResources().getStringArray(R.array.remind_value);
        int padding = (int) DimensionUtils.dpToPx(context, 16);
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.WHITE);
        final CheckBox[] boxes = new CheckBox[names.length];
        for (int i = 0; i < names.length; i++) {
            CheckBox box = new CheckBox(context);
            box.setText(names[i]);
            box.setTextColor(Color.parseColor("#333333"));
            box.setPadding(padding, padding / 2, padding, padding / 2);
            box.setChecked(selectedItems.containsKey(i));
            boxes[i] = box;
            contentView.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView doneView = new TextView(context);
        doneView.setText(R.string.comment_done);
        doneView.setTextColor(Color.parseColor("#0099FF"));
        doneView.setGravity(Gravity.CENTER);
        doneView.setPadding(padding, padding, padding, padding);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<Integer, String> checked = new HashMap<>();
                for (int i = 0; i < boxes.length; i++) {
                    if (boxes[i].isChecked()) {
                        checked.put(i, names[i]);
                    }
                }
                selectedItems = checked;
                if (listener != null) {
                    listener.onSelected(checked);
                }
                popupWindow.dismiss();
            }
        });
        contentView.addView(doneView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
    }

    /** Shows the sheet at the bottom of the activity's window, over the anchor's window. */
    public void show(Activity activity, View anchor) {
        if (popupWindow == null) {
            init(activity);
        }
        for (int i = 0; i < contentView.getChildCount(); i++) {
            View child = contentView.getChildAt(i);
            if (child instanceof CheckBox) {
                ((CheckBox) child).setChecked(selectedItems.containsKey(i));
            }
        }
        if (!activity.isFinishing()) {
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }
}
