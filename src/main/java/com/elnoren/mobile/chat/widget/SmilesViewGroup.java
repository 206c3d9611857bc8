package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * The chat's smile panel: the emoji grid with the delete key over its bottom end. The delete key
 * reaches the grid's listener as the "[del]" emoji.
 */
public class SmilesViewGroup extends FrameLayout {
    private final SmilesView smilesView;
    private final ImageView deleteView;

    public SmilesViewGroup(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        smilesView = new SmilesView(context);
        addView(smilesView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        final SmileUtils.SmileData delete = SmileUtils.getDelSmileData();
        deleteView = new ImageView(context);
        deleteView.setImageResource(delete.resId);
        deleteView.setContentDescription(delete.code);
        int size = (int) DimensionUtils.dpToPx(context, 48);
        addView(deleteView, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END));
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smilesView.dispatch(delete);
            }
        });
    }

    /** 0 hides the delete key; any other status shows it. */
    public void setShowDelStatus(int status) {
        deleteView.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
    }

    public SmilesView getSmilesView() {
        return smilesView;
    }
}
