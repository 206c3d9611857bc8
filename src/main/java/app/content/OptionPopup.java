/*
 * Builds a bottom sheet in code and shows it in a PopupWindow. show lays out a white vertical
 * list: a grey title row when a title is given, one black row per item, and a cancel row, each
 * built by row. Every clickable row first calls dismiss and then reports to the listener, so the
 * listener runs with the window already closed. The window and content fields are replaced on each
 * show, so dismiss only closes the most recent window.
 */
package app.content;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A sheet at the bottom of the screen: an optional title, one row per option and a cancel row. A tap
 * closes it and tells the listener which option (by its text) was chosen, or that it was cancelled.
 */
public class OptionPopup {

    public interface OptionListener {
        void onOptionSelected(String title);

        void onCancel();
    }

    public PopupWindow window;
    public LinearLayout content;

    /**
     * A null listener is allowed, and taps then only close the sheet; a null items list leaves
     * just the title and cancel rows.
     */
    public void show(Activity activity, View parent, List<String> items, String title, final OptionListener listener) {
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = row(activity, title, Color.GRAY);
            // The title row is disabled and has no click listener, so it can never report a
            // choice.
            titleView.setEnabled(false);
            content.addView(titleView);
        }
        if (items != null) {
            for (final String item : items) {
                TextView option = row(activity, item, Color.BLACK);
                option.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            // The listener gets the item's own text, so two options with equal
                            // text cannot be told apart.
                            listener.onOptionSelected(item);
                        }
                    }
                });
                content.addView(option);
            }
        }
        TextView cancel = row(activity, activity.getString(android.R.string.cancel), Color.BLACK);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        content.addView(cancel);
        // A touch outside closes the window, but no dismiss listener is set, so neither
        // onOptionSelected nor onCancel is called then.
        window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public final TextView row(Activity activity, String text, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Converts 50 dp to pixels for the screen density, e.g. 150 px at density 3.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    public void dismiss() {
        // Guards against a dismiss before any show, or after a row has already closed the window.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
