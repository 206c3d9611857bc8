package com.elnoren.mobile.chat.widget;

import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class LiveItemViewHolder {
    public View rootView;
    public TextView tipText;
    public TextView closeText;

    public LiveItemViewHolder(View view) {
        this.rootView = view;
        this.tipText = view.findViewById(R.id.tvLiveItemTip);
        this.closeText = view.findViewById(R.id.tvLiveItemClose);
    }
}
