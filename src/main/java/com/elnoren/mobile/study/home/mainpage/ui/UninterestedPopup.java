/*
 * Shows a feedback popup beside a list item and reports the choice to an UninterestedListener.
 * setup must run before show: it inflates the layout, wires the six clickable views to onClick and
 * creates the PopupWindow that computePosition reads. show resets to the normal panel, places the
 * popup below the anchor or above it when it would not fit, and dims an Activity through a black
 * overlay on the decor root, which the dismiss listener clears. Report and feedback choices call
 * the listener and dismiss; the back item only swaps panels.
 */
package com.elnoren.mobile.study.home.mainpage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class UninterestedPopup implements View.OnClickListener {
    public View rootView;
    public View containerView;
    public View normalLayout;
    public View reportLayout;
    public View uninterestedItem;
    public View reportItem;
    public View backItem;
    public View exaggerateItem;
    public View shamItem;
    public View badItem;
    public ImageView arrowView;
    public ImageView arrowView2;
    public PopupWindow popupWindow;

    public UninterestedListener listener;

    /**
     * Opacity 0.3 gives alpha (int)(255 * 0.3) = 76; the bounds are the root size at call time,
     * and non-Activity contexts get no dimming.
     */
    public void dimBackground(float opacity, Context c) {
        if (!(c instanceof Activity)) return;
        final ViewGroup rootViewGroup = (ViewGroup) (((Activity) c).getWindow().getDecorView().getRootView());
        final Drawable shadow = new ColorDrawable(Color.BLACK);
        shadow.setBounds(0,0, rootViewGroup.getWidth(), rootViewGroup.getHeight());
        shadow.setAlpha((int)(255 * opacity));
        rootViewGroup.getOverlay().add(shadow);
    }

    private void onPopupDismissed(Context context) {
        clearDimBackground(context);
    }

    /**
     * Places the popup 3dp above the anchor's bottom edge and flips it above the anchor when the
     * screen height left below is smaller than the popup height; x is always the margin dimension.
     * Example: screen 2000px, anchor top 1800, height 100, 3dp = 9px and popup 432px give y =
     * 1891, leaving 109 < 432, so y becomes 1368 and arrowView2 replaces arrowView.
     */
    public final int[] computePosition(Context context, int anchorViewHeight, int[] anchorViewLocation) {
        final int margin = (int) context.getResources().getDimension(R.dimen.home_item_margin_right);
        int y = (int) (anchorViewLocation[1] + anchorViewHeight - DimensionUtils.dpToPx(context, 3f));
        boolean showDown = true;
        int windowH = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(context)).getHeight();
        if ((windowH - y) < popupWindow.getHeight()) {
            y = anchorViewLocation[1] - popupWindow.getHeight();
            showDown = false;
        }
        arrowView.setVisibility(showDown ? View.VISIBLE : View.GONE);
        arrowView2.setVisibility(showDown ? View.GONE : View.VISIBLE);
        return new int[]{margin, y};
    }

    /**
     * Clears every drawable on the root overlay, not just the shade added by dimBackground.
     */
    public void clearDimBackground(Context c) {
        if (!(c instanceof Activity)) return;
        final ViewGroup rootViewGroup = (ViewGroup) (((Activity) c).getWindow().getDecorView().getRootView());
        rootViewGroup.getOverlay().clear();
    }

    public final Drawable createBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DimensionUtils.dpToPx(context, 8f));
        drawable.setColor(Color.parseColor("#ffffff"));
        return drawable;
    }

    public void setup(Context context) {
        initContentView(context);
        initPopupWindow(context);
    }

    /**
     * Inflated with a null parent, so the root's XML layout params are not applied; popup size
     * comes from initPopupWindow.
     */
    public final void initContentView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_home_dialog_uninterested, null);
        containerView = rootView.findViewById(R.id.rl_container);
        normalLayout = rootView.findViewById(R.id.ll_layout1);
        reportLayout = rootView.findViewById(R.id.ll_layout2);
        uninterestedItem = rootView.findViewById(R.id.rl_uninterested);
        reportItem = rootView.findViewById(R.id.rl_report);
        backItem = rootView.findViewById(R.id.tv_back);
        exaggerateItem = rootView.findViewById(R.id.tv_title_exaggerate);
        shamItem = rootView.findViewById(R.id.tv_content_sham);
        badItem = rootView.findViewById(R.id.tv_content_bad);
        arrowView = (ImageView) rootView.findViewById(R.id.iv_arrow);
        arrowView2 = (ImageView) rootView.findViewById(R.id.iv_arrow2);

        uninterestedItem.setOnClickListener(this);
        reportItem.setOnClickListener(this);
        backItem.setOnClickListener(this);
        exaggerateItem.setOnClickListener(this);
        shamItem.setOnClickListener(this);
        badItem.setOnClickListener(this);

        containerView.setBackground(createBackground(context));
    }

    /**
     * A background drawable plus focusable and outside-touchable lets outside touches dismiss the
     * popup. Width is screen width minus 30dp and height a fixed 144dp, which computePosition uses
     * for its fit check.
     */
    public final void initPopupWindow(Context context) {
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(rootView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        int initialW = (int)(ScreenUtil.getScreenSize(ScreenUtil.getDisplay(context)).getWidth() - DimensionUtils.dpToPx(context, 30f));
        int initialH = (int) DimensionUtils.dpToPx(context, 144f);
        popupWindow.setWidth(initialW);// 设置初始宽高
        popupWindow.setHeight(initialH);
        popupWindow.setOnDismissListener(() -> UninterestedPopup.this.onPopupDismissed(context));
    }

    public void setUninterestedListener(UninterestedListener dialogListener) {
        this.listener = dialogListener;
    }

    public final void switchToReport(boolean isReport) {
        if (isReport) {
            normalLayout.setVisibility(View.GONE);
            reportLayout.setVisibility(View.VISIBLE);
        } else {
            normalLayout.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets to the normal panel so a reused popup always opens there; the anchor must be laid
     * out, since its measured height and window location feed computePosition.
     */
    public void show(View anchor) {
        if (normalLayout != null) {
            normalLayout.setVisibility(View.VISIBLE);
        }
        if (reportLayout != null) {
            reportLayout.setVisibility(View.GONE);
        }
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int[] pos = computePosition(anchor.getContext(), anchor.getMeasuredHeight(), location);
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, pos[0], pos[1]);
        dimBackground(0.3f, anchor.getContext());
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view identity, bracketed by instrumentation enter and exit calls.
        // Feedback items pass their fixed codes 1, 101, 102 or 103 unchanged, and the popup
        // dismisses even without a listener.
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == reportItem) {
            if (listener != null) {
                listener.onReport();
            }
            this.popupWindow.dismiss();
        } else if (view == backItem) {
            switchToReport(false);
        } else if (view == uninterestedItem) {
            if (listener != null) {
                listener.onFeedback(1);
            }
            this.popupWindow.dismiss();
        } else if (view == exaggerateItem) {
            if (listener != null) {
                listener.onFeedback(101);
            }
            this.popupWindow.dismiss();
        } else if (view == shamItem) {
            if (listener != null) {
                listener.onFeedback(102);
            }
            this.popupWindow.dismiss();
        } else if (view == badItem) {
            if (listener != null) {
                listener.onFeedback(103);
            }
            this.popupWindow.dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Called from onClick just before the popup dismisses; onFeedback receives the code tied to
     * the chosen item.
     */
    public interface UninterestedListener {
        void onReport();

        void onFeedback(int feedbackId);
    }
}
