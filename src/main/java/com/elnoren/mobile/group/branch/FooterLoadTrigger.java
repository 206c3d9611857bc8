package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The row under a search of my groups that asks the server for more: shown (expanded) when the
 * groups on the phone matched, folded away otherwise; its host reacts to a tap.
 */
public class FooterLoadTrigger extends LinearLayout {
    private final TextView textView;

    public FooterLoadTrigger(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setText(R.string.list_load_more);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void expand() {
        textView.setVisibility(View.VISIBLE);
    }

    public void collapse() {
        textView.setVisibility(View.GONE);
    }
}
