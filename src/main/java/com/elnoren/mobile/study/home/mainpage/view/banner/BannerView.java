/*
 * Image carousel that builds a RecyclerView with a banner layout manager, a wrap-around snap
 * helper and an image adapter, then layers a rounded-corner overlay and page indicators on top.
 * Its height is derived from its width through aspectRatio. The page scroll listener keeps the
 * indicators on the selected page. Auto-advance depends on three flags: autoPlay set by the
 * caller, multiPage set when images are supplied, and playing, which is true while the runnable is
 * posted. startAutoPlay and stopAutoPlay are called on window attach and detach, window visibility
 * changes, touch down and up, and each image update.
 */
package com.elnoren.mobile.study.home.mainpage.view.banner;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.List;

public class BannerView extends RelativeLayout implements BannerAdapter.OnItemClickListener {
    /**
     * 图片点击回调
     */
    public OnBannerClickListener onBannerClickListener;
    /**
     * 宽高比
     */
    public float aspectRatio = 3.409091f;
    /**
     * 自动播放间隔时间
     */
    public long intervalTime = 3000;
    /**
     * 是否自动播放
     */
    public boolean autoPlay;
    /**
     * 加载图片适配器
     */
    public BannerAdapter adapter;
    /**
     * recyclerView
     */
    public RecyclerView recyclerView;
    /**
     * 布局管理器
     */
    public BannerLayoutManager layoutManager;
    /**
     * 对齐方式管理器
     */
    public BannerPagerSnapHelper snapHelper;
    public BannerIndicators indicators;
    public BannerOverlayView overlayView;
    /**
     * Only onPageSelected adds behaviour here: it moves the indicator dot; the other overrides
     * just defer to the base listener.
     */
    public RecyclerView.OnScrollListener pageScrollListener = new BannerPageScrollListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            //一页完整隐藏结束时调用 返回整个页面所在的位置
            if (indicators != null && indicators.isIndicatorVisible() && position >= 0) //设置图标
            {
                indicators.setSelectIndicator(position);
            }
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };
    /**
     * Guards against posting autoPlayRunnable twice; set by startAutoPlay, cleared by
     * stopAutoPlay.
     */
    public boolean playing;
    /**
     * True only when more than one image was last supplied; both the start check and the runnable
     * require it.
     */
    public boolean multiPage;
    //自动播放任务
    public Runnable autoPlayRunnable = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        // Each run scrolls smoothly to the next position and reposts itself after intervalTime, so
        // the loop continues until stopAutoPlay clears playing and removes the pending callback.
        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            if (playing && multiPage) {
                int item = layoutManager.getCurrentPosition();
                // A negative current position skips the scroll but still reschedules the next
                // tick.
                if (item >= 0) {
                    recyclerView.smoothScrollToPosition(item + 1);
                }
                postDelayed(this, intervalTime);
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Views are built before the indicators, so the indicators are added last and drawn above the
     * list and overlay.
     */
    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        initIndicators();
    }

    /**
     * 初始化视图
     */
    public final void initViews() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER); //设置是否使用默认的滑动隐藏
        recyclerView.setHorizontalScrollBarEnabled(true); //设置滚动条是否可用
        recyclerView.setHasFixedSize(true);
        // Attaching the snap helper installs it as the RecyclerView's fling listener, which
        // BannerPageScrollListener picks up on its first scroll.
        snapHelper = new BannerPagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView); //方便图标对齐方式处理
        layoutManager = new BannerLayoutManager(getContext()); //物品排列布局管理器
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(pageScrollListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(params);
        //适配器
        adapter = new BannerAdapter(getContext());
        adapter.setImageLoader(new DefaultImageLoader());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Child order is list, then overlay, then indicators; later children draw over earlier
        // ones.
        addView(recyclerView);
        overlayView = new BannerOverlayView(getContext());
        overlayView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(overlayView);
        // The overlay stays hidden until setCornerRadius is given a positive radius.
        overlayView.setVisibility(GONE);
    }

    /**
     * 初始化展示图标
     */
    public final void initIndicators() {
        indicators = new BannerIndicators(getContext());
        // No alignment rules yet, so the indicators sit at the top left until one of the
        // setIndicator position methods adds rules.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicators.setLayoutParams(params);
        addView(indicators);
    }

    @Override
    public void onItemClick(int position) {
        if (onBannerClickListener != null) {
            onBannerClickListener.onBannerClick(position);
        }
    }

    /**
     * 事件拦截
     *
     * @param ev 事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger down pauses auto-advance, and lifting or cancelling resumes it; the event still
        // goes to super, so scrolling and clicks are unaffected.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 隐藏
     */
    public void hide() {
        this.setVisibility(GONE);
        stopAutoPlay();
    }


    /**
     * 设置图像视图状态
     */
    public void restoreState(Parcelable parcelable) {
        // Hands a state saved by saveState back to the layout manager.
        layoutManager.onRestoreInstanceState(parcelable); //恢复图像视图状态
    }

    /**
     * 保存图像页面状态
     */
    public Parcelable saveState() {
        return layoutManager.onSaveInstanceState();
    }

    /**
     * 设置下标位置
     */
    public void setIndicatorBottomRightDp(int rightMarginDp, int bottomMarginDp) {
        // Existing params are reused when present, and rules added by earlier calls stay, because
        // addRule only adds.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) indicators.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = (int) DimensionUtils.dpToPx(getContext(), rightMarginDp);
        layoutParams.bottomMargin = (int) DimensionUtils.dpToPx(getContext(), bottomMarginDp);
        indicators.setLayoutParams(layoutParams);
    }

    /**
     * 设置下标位置
     */
    public void setIndicatorAlignment(int rules,int leftMarginDp, int rightMarginDp,int bottomMarginDp) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) indicators.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        // The caller's rule, such as a horizontal alignment, is added alongside the fixed bottom
        // alignment.
        layoutParams.addRule(rules);
        layoutParams.rightMargin = (int) DimensionUtils.dpToPx(getContext(), rightMarginDp);
        layoutParams.bottomMargin = (int) DimensionUtils.dpToPx(getContext(), bottomMarginDp);
        layoutParams.leftMargin = (int) DimensionUtils.dpToPx(getContext(), leftMarginDp);
        indicators.setLayoutParams(layoutParams);
    }

    /**
     * 设置下标位置，右边距为像素，下边距为dp
     */
    public void setIndicatorBottomRightPx(int rightMarginPx, int bottomMarginDp) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) indicators.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        // The right margin is used as raw pixels, while the bottom margin is still converted from
        // dp.
        layoutParams.rightMargin = rightMarginPx;
        layoutParams.bottomMargin = (int) DimensionUtils.dpToPx(getContext(), bottomMarginDp);
        indicators.setLayoutParams(layoutParams);
    }

    /**
     * 在视图和窗口附加时回调
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    /**
     * 开始自动播放
     */
    public final synchronized void startAutoPlay() {
        // Posting happens only when all three conditions hold; with one image, multiPage is false
        // and nothing is posted.
        if (autoPlay && multiPage && !playing) {
            postDelayed(autoPlayRunnable, intervalTime);
            playing = true;
        }
    }

    /**
     * 停止自动播放
     */
    public final synchronized void stopAutoPlay() {
        if (autoPlay) {
            removeCallbacks(autoPlayRunnable);
            playing = false;
        }
    }

    /**
     * 当视图和窗口分离时回调
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    /**
     * 测量，设置item视图宽高
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Only the height spec is replaced, with an exact size; the incoming width spec is kept,
        // so the width decides the height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (widthSize / aspectRatio), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 当窗口的可见性发生变化时被触发
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Leaving the screen pauses the loop, and coming back restarts it through the same guarded
        // start.
        if (visibility == VISIBLE) {
            startAutoPlay();
        } else {
            stopAutoPlay();
        }
    }

    /**
     * 设置图像网址
     */
    public void setImageUrls(List<String> imgUrls) {
        // Auto-advance is stopped before the data changes and restarted afterwards, so a tick
        // never runs against a half-updated adapter; null counts as zero images.
        this.setVisibility(VISIBLE);
        stopAutoPlay();
        int pageSize = imgUrls == null ? 0 : imgUrls.size();
        multiPage = pageSize > 1;
        // The page count reaches the indicators only when they are visible, unlike
        // setImageUrlsWithIndicator.
        if (indicators.isIndicatorVisible()) {
            //设置图标展示页面总数
            indicators.setIndicatorCount(pageSize);
        }
        // Wrap-around is enabled only for two or more images, in both the layout manager and the
        // snap helper.
        layoutManager.setInfinite(pageSize > 1 ? true : false); //是否无限滑动
        snapHelper.setInfinite(pageSize > 1 ? true : false); //是否无限滑动
        adapter.setImages(imgUrls);
        startAutoPlay();
    }

    /**
     * 设置图像网址，始终设置下标数量
     */
    public void setImageUrlsWithIndicator(List<String> imgUrls) {
        this.setVisibility(VISIBLE);
        stopAutoPlay();
        int pageSize = imgUrls == null ? 0 : imgUrls.size();
        multiPage = pageSize > 1;
        //设置图标展示页面总数
        indicators.setIndicatorCount(pageSize);

        layoutManager.setInfinite(pageSize > 1 ? true : false); //是否无限滑动
        snapHelper.setInfinite(pageSize > 1 ? true : false); //是否无限滑动
        adapter.setImages(imgUrls);
        startAutoPlay();
    }

    /**
     * 设置宽高比
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * 设置自动播放
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * 设置圆角的半径
     */
    public void setCornerRadius(int radius) {
        // Zero or negative hides the overlay rather than drawing a zero radius.
        if (radius <= 0) {
            overlayView.setVisibility(GONE);
        } else {
            overlayView.setRadius(radius);
            overlayView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置图片圆角度数
     */
    public void setImageCorner(int cornerRadius) {
        // Rounds each image through the adapter, separate from the overlay radius set by
        // setCornerRadius.
        adapter.setCornerRadius(cornerRadius);
    }

    public void setImageLoader(ImageLoader2 imageLoader) {
        // Null is ignored, so the DefaultImageLoader installed in initViews stays in use.
        if (imageLoader != null) {
            adapter.setImageLoader(imageLoader);
        }
    }

    /**
     * 设置展示图标高
     */
    public void setIndicatorHeight(float indicatorHeight) {
        indicators.setIndicatorHeight(indicatorHeight);
    }

    /**
     * 设置展示图标外外边距
     */
    public void setIndicatorMargin(float margin) {
        indicators.setIndicatorMargin(margin);
    }

    /**
     * 设置普通状态下的圆点颜色
     */
    public void setIndicatorNormalColor(String normalColor) {
        indicators.setNormalColor(normalColor);
    }

    /**
     * 设置选中状态下的圆点颜色
     */
    public void setIndicatorSelectedColor(String selectedColor) {
        indicators.setSelectedColor(selectedColor);
    }

    /**
     * 设置当前指示点的宽度
     */
    public void setIndicatorSelectedWidth(float selectedWidth) {
        indicators.setIndicatorSelectedWidth(selectedWidth);
    }

    /**
     * 设置指示点是否显示
     */
    public void setIndicatorShow(boolean isShow) {
        indicators.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * 设置指示点的宽度
     */
    public void setIndicatorWidth(float indicatorWidth) {
        indicators.setIndicatorWidth(indicatorWidth);
    }

    /**
     * 设置自动播放间隔时间
     */
    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener) {
        this.onBannerClickListener = onBannerClickListener;
    }

    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }
}
