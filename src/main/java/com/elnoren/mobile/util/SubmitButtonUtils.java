/*
 * Sets a done button from a selection count, with the same logic for a plain Button and for
 * ActionView; a null view is ignored.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import com.elnoren.library.widget.ActionView;
import com.gartetor.R;

/**
 * 根据选择的人数设置完成项文字描述
 */
public class SubmitButtonUtils {
    /**
     * 根据选择的人数设置完成项文字描述
     */
    public static void updateSubmitButton(Context context, Button btnSubmit, int selCount) {
        if (btnSubmit != null) {
            // Exactly zero gives grey #999999, the plain comment_done label and no clicks; any
            // other count, negatives included, gives blue #0099ff, the label followed by the count
            // in parentheses such as (3), and clicks enabled.
            if (selCount == 0) {
                btnSubmit.setTextColor(Color.parseColor("#999999"));
                btnSubmit.setText(context.getString(R.string.comment_done));
                btnSubmit.setClickable(false);
            } else {
                btnSubmit.setTextColor(Color.parseColor("#0099ff"));
                btnSubmit.setText(context.getString(R.string.comment_done) + "(" + selCount + ")");
                btnSubmit.setClickable(true);
            }
        }
    }

    /**
     * 根据选择的人数设置完成项文字描述
     */
    public static void updateSubmitActionView(Context context, ActionView btnSubmit, int selCount) {
        if (btnSubmit != null) {
            // Same rules as updateSubmitButton, applied to the ActionView.
            if (selCount == 0) {
                btnSubmit.setTextColor(Color.parseColor("#999999"));
                btnSubmit.setText(context.getString(R.string.comment_done));
                btnSubmit.setClickable(false);
            } else {
                btnSubmit.setTextColor(Color.parseColor("#0099ff"));
                btnSubmit.setText(context.getString(R.string.comment_done) + "(" + selCount + ")");
                btnSubmit.setClickable(true);
            }
        }
    }
}
