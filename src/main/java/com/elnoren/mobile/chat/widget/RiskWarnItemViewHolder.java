package com.elnoren.mobile.chat.widget;

import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 反诈提醒视图holder
 */
public class RiskWarnItemViewHolder {
    public View rootView;
    public TextView closeText;
    public TextView warningText;

    public RiskWarnItemViewHolder(View view) {
        this.rootView = view;
        this.closeText = view.findViewById(R.id.tvRiskWarItemClose);
        this.warningText = view.findViewById(R.id.tv_antifraundtips);
    }
}
