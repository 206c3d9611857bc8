/*
 * Shows a floating menu with two actions next to an anchor view and dims the activity behind it.
 * The constructor inflates the layout and then builds a fixed-size window. showAt stores the
 * item's log, picks a spot above or below the anchor, swaps which arrow shows, and adds a
 * translucent black layer to the root view's overlay. Tapping either action passes the stored log
 * to the listener, if one is set, and dismisses the window; the window's dismiss callback clears
 * that overlay.
 */
package ui.recommend;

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
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 不感兴趣/举报 弹窗
 */
@NBSInstrumented
public class UninterestedPopup implements View.OnClickListener {

    public View popupView;
    public PopupWindow popupWindow;
    public View contentLayout;
    public View containerView;
    public View uninterestedButton;
    public View reportButton;
    public ImageView topArrow;
    public ImageView bottomArrow;

    public ResourceLog resourceLog;
    public UninterestedListener listener;

    public UninterestedPopup(Context context) {
        initViews(context);
        initPopup(context);
    }

    /**
     * Runs from the window's dismiss listener, so the dim layer is removed however the window
     * closes.
     */
    private void onPopupDismissed(Context context) {
        //清除弹窗蒙层
        clearDimOverlay(context);
    }

    public void showDimOverlay(float dimAmount,Context context) {

        // The dim layer needs an Activity window, so any other context gets no dimming, though the
        // popup itself still shows.
        if (!(context instanceof Activity)) {
            return;
        }

        ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView();

        Drawable overlayDrawable = new ColorDrawable(Color.BLACK);
        // Bounds use the root's current size, and alpha is dimAmount times 255, so showAt's 0.3
        // gives 76.
        overlayDrawable.setBounds(0, 0, rootView.getWidth(), rootView.getHeight());
        overlayDrawable.setAlpha((int) (dimAmount * 255));
        rootView.getOverlay().add(overlayDrawable);
    }

    /**
     * Returns {x, y} for top-start placement. With a 3x density, a 2000px screen and a 300px
     * anchor at y 1500: yY stays 1500 and anchorBottom is 1791. The room below is
     * 2000-1791-36=173, which is less than the 432px window, so y becomes 1500-432-24=1044 and the
     * bottom arrow shows.
     */
    public final int[] calculatePosition(Context context,int anchorHeight, int[] location) {
        int xMargin = (int) context.getResources().getDimension(R.dimen.home_item_margin_right);
        int anchorY = location[1];
        float bottomSlideHeight = DimensionUtils.dpToPx(context,117);
        // Treats the anchor as starting no higher than 117dp minus its height; at 3x density, an
        // anchor of height 300 at y 20 is handled as if at y 51.
        int yY = (int)Math.max(bottomSlideHeight-anchorHeight,anchorY);
        int anchorBottom = (int)(yY+anchorHeight- DimensionUtils.dpToPx(context,3));
        int currentHeight = ScreenUtil.getScreenSize(ScreenUtil.getDisplayInfo(context)).getHeight();
        // Flips above when the space from the below-anchor position to the screen bottom is less
        // than the popup height (144dp).
        boolean showAbove = (currentHeight - anchorBottom - DimensionUtils.dpToPx(context, 12)) < popupWindow.getHeight();
        if (showAbove) {
            // 计算应该减去的距离
            yY = (int) (yY - popupWindow.getHeight() - DimensionUtils.dpToPx(context, 8));
        } else {
            yY = (int) (anchorBottom + DimensionUtils.dpToPx(context, 12));
        }
        // Exactly one arrow is visible: the top arrow when the popup sits below the anchor, the
        // bottom arrow when it sits above.
        topArrow.setVisibility(showAbove ? View.GONE : View.VISIBLE);
        bottomArrow.setVisibility(showAbove ? View.VISIBLE : View.GONE);


        return new int[]{xMargin, yY};
    }


    /**
     * Clears every drawable in the root overlay, not only the dim layer added by showDimOverlay.
     */
    public final void clearDimOverlay(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }

        ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView();

        rootView.getOverlay().clear();
    }

    /**
     * 创建圆角背景
     */
    public final Drawable createRoundedBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DimensionUtils.dpToPx(context,8)); // 设置圆角半径
        drawable.setColor(Color.parseColor("#ffffff")); // 设置背景颜色
        return drawable;
    }

    public final void initViews(Context context) {
        // 加载布局
        LayoutInflater inflater = LayoutInflater.from(context);
        popupView = inflater.inflate(R.layout.pw_main_recommend_uninterested, null);

        //显示的内容区域
        containerView = popupView.findViewById(R.id.rl_container);
        contentLayout = popupView.findViewById(R.id.ll_layout1);
        uninterestedButton = popupView.findViewById(R.id.rl_uninterested);
        reportButton = popupView.findViewById(R.id.rl_report);

        topArrow = popupView.findViewById(R.id.iv_arrow);
        bottomArrow = popupView.findViewById(R.id.iv_arrow2);

        //添加点击监听事件
        uninterestedButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);

        containerView.setBackground(createRoundedBackground(context));

    }


    public final void initPopup(Context context) {

        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(popupView);
        // The transparent background lets the rounded container show through; with focusable and
        // outside-touchable set, a touch outside or the back key closes the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 设置popupWindow宽高
        int pW = (int) (ScreenUtil.getScreenSize(ScreenUtil.getDisplayInfo(context)).getWidth() - DimensionUtils.dpToPx(context,30));
        int pH = (int) DimensionUtils.dpToPx(context,144);
        popupWindow.setWidth(pW);
        popupWindow.setHeight(pH);

        //设置窗户消失监听
        popupWindow.setOnDismissListener(() -> {
            onPopupDismissed(context);
        });

    }

    public void setListener(UninterestedListener listener) {
        this.listener = listener;
    }


    /**
     * The log given here is what the listener later receives, so each call replaces the one from
     * the previous show.
     */
    public void showAt(View anchor, ResourceLog resourceLog) {
        this.resourceLog = resourceLog;
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        //获取控件的屏幕位置（相对于应用程序窗口）：
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int[] p = calculatePosition(anchor.getContext(),anchor.getMeasuredHeight(),location);
        popupWindow.showAtLocation(anchor, Gravity.START|Gravity.TOP, p[0],p[1]);
        showDimOverlay(0.3f,anchor.getContext());
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Views are matched by identity against the two buttons wired in initViews; any other view
        // only passes through the instrumentation hooks.
        if(v == reportButton){
            if (listener != null) {
                listener.onReport(resourceLog);
            }
            popupWindow.dismiss();
        }else if(v == uninterestedButton){
            if (listener != null) {
                listener.onUninterested(resourceLog);
            }
            popupWindow.dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface UninterestedListener {
        void onUninterested(ResourceLog resourceLog);
        void onReport(ResourceLog resourceLog);
    }

}
