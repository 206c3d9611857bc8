/*
 * Builds a stack of help-request rows from the messages held by LessonOnlineManager. The layout
 * needs a measured width, so updateView waits for a global layout pass if the width is still 0.
 * The three newest rows are spaced 54 dp apart at full width. Older rows sit above them, 8 dp
 * apart, each narrower and further indented, and overlap like a card pile.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;

import java.util.List;

public class HelpMessageView extends RelativeLayout {
    public HelpMessageView(Context context) {
        super(context);
    }

    public HelpMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each row is 44 dp tall; position comes only from the top and left margins.
     */
    public final void addItemAt(HelpMessageItemView view, int width, int topMargin, int leftMargin) {
        LayoutParams params = new LayoutParams(width, (int) DimensionUtils.dpToPx(getContext(), 44.0F));
        params.topMargin = topMargin;
        params.leftMargin = leftMargin;
        addView(view, params);
    }

    /**
     * A one-shot listener: it removes itself before calling updateView, which registers a new one
     * if the width is still 0.
     */
    public final void registerLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updateView();
                    }
                });
    }

    public void updateView() {
        // A width of 0 means the view has not been measured yet, so the build is put off until
        // after layout.
        if (getMeasuredWidth() == 0) {
            registerLayoutListener();
            return;
        }
        LogFacade.createWriter().i(this.getClass().getSimpleName(), "--------updateView-------");
        int width = getMeasuredWidth();
        int topMargin = 0;

        // Rebuilds every row from scratch on each call.
        removeAllViews();
        List<HelpMessage> helpMessages = LessonOnlineManager.getInstance(getContext()).getHelpMessages();
        if (helpMessages != null && !helpMessages.isEmpty()) {
            int count = helpMessages.size();
            for (int i = 0; i < count; i++) {
                HelpMessage message = helpMessages.get(i);
                HelpMessageItemView itemView = new HelpMessageItemView(getContext());
                itemView.setData(message);
                // The listener is handed over when each row is created, so setListener must be
                // called before updateView to reach new rows.
                itemView.setListener(listener);

                // Example with count=5, 1 dp = 1 px, width W. Rows 0 to 2 go through the else
                // branch: widths W-20, W-10, W; tops 8, 16, 24; left margins 10, 5, 0. Rows 3 and
                // 4 get tops 24+54=78 and 24+108=132.
                int left = count - i;
                if (left < 3) {
                    addItemAt(itemView, width, (count > 3 ? (int) (topMargin + DimensionUtils.dpToPx(getContext(), 54.0F) * (3 - left)) : (int) (topMargin + DimensionUtils.dpToPx(getContext(), 54.0F) * i)), 0);
                    LogFacade.createWriter().i(this.getClass().getSimpleName(), "--------updateView-------width===" + width + "-------marginTop===" + topMargin);
                } else {
                    int subValue = left - 3;
                    int itemWidth = (int) (width - DimensionUtils.dpToPx(getContext(), 10.0F) * subValue);
                    topMargin = (int) (topMargin + DimensionUtils.dpToPx(getContext(), 8.0F));
                    addItemAt(itemView, itemWidth, topMargin, (int) (DimensionUtils.dpToPx(getContext(), 5.0F) * subValue));
                    LogFacade.createWriter().i(this.getClass().getSimpleName(), "--------updateView-------width===" + itemWidth + "-------marginTop===" + topMargin);

                }
            }
        }
    }

    /**
     * Passed on to every row that updateView creates.
     */
    public HelpMessageItemView.OnHelpActionListener listener;

    public void setListener(HelpMessageItemView.OnHelpActionListener listener) {
        this.listener = listener;
    }
}
