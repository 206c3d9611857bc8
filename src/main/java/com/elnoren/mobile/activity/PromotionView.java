/*
 * Shows a full-screen carousel of promotion images and reports either a tap on an image or the end
 * of the promotion to a callback. setData fills the imageUrls and imageViews lists, which the
 * pager adapter holds by reference, so notifyDataSetChanged makes the pager pick up the new pages.
 * For a single image it also starts a per-second countdown on the handler. The skip tap, the
 * countdown reaching zero and a leftward fling on the last page all end in notifyFinished, and
 * image taps end in notifyImageClicked. The constructor must run initState before initViews,
 * because the adapter is built over the lists that initState creates.
 */
package com.elnoren.mobile.activity;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏推广页，支持图片轮播、跳转和点击处理。
 */
@NBSInstrumented
public class PromotionView extends FrameLayout {

    /**
     * 推广页事件回调
     */
    public interface PromotionCallback {
        /**
         * 推广图点击事件处理
         */
        void onImageClicked(ImageView promotionImage, Ad adData);

        /**
         * 推广页结束（跳过、倒计时结束或在最后一页左滑）
         */
        void onFinished();
    }

    public ViewPager viewPager;

    /**
     * Image URLs and their ImageViews stay index-aligned. The same list instances are shared with
     * the adapter, so setData clears and refills them instead of replacing them.
     */
    public List<String> imageUrls;
    public List<ImageView> imageViews;
    public PromotionPagerAdapter adapter;
    public PromotionCallback callback;
    public PageIndicatorView pageIndicator;
    public View jumpView;
    public TextView jumpButton;

    /**
     * The ad last passed to setData, handed back unchanged with image clicks.
     */
    public Ad promotion;

    /**
     * Bound to the looper of the constructing thread; it runs the delayed skip-view reveal and
     * every countdown tick, so removing its callbacks stops both.
     */
    public Handler handler = new Handler();

    public GestureDetector gestureDetector;
    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only the last page can end the promotion by fling. The gesture must be more
            // horizontal than vertical and move at least 20 dp to the left. For example, if f is
            // 60 px, going from x 800 to x 700 with 10 px of vertical drift finishes, while a
            // rightward fling falls through to the default handling.
            int count = viewPager.getCurrentItem();
            boolean refresh = false;
            if (count == imageViews.size() - 1) {
                int f = (int) DimensionUtils.dpToPx(getContext(), 20);

                //水平距离大于垂直距离时才处理
                if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
                    if ((e1.getX() - e2.getX() >= f || e1.getX() - e2.getX() <= -f)) {
                        //向左滑
                        if (e1.getX() - e2.getX() >= f) {
                            refresh = true;
                            notifyFinished();
                        }
                    }
                }
            }

            // Returning true marks the fling consumed, which makes dispatchTouchEvent cancel the
            // event.
            if (!refresh) {
                return super.onFling(e1, e2, velocityX, velocityY);
            } else {
                return true;
            }
        }
    };

    public PromotionView(@NonNull Context context) {
        this(context, null);
    }

    public PromotionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PromotionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
        initViews();
    }

    /**
     * The skip tap ends the promotion at once, whatever the remaining countdown; the
     * instrumentation calls bracket the handling.
     */
    private void onJumpClick(View view){
        NBSActionInstrumentation.onClickEventEnter(view);
        notifyFinished();
        NBSActionInstrumentation.onClickEventExit();
    }

    private void showJumpView(){
        jumpView.setVisibility(View.VISIBLE);
    }

    /**
     * Plain skip label without seconds, used when several images are shown and no countdown runs.
     */
    public final void resetJumpText(){
        jumpButton.setText("跳过");
    }

    /**
     * Handler-posted countdown step.
     */
    private void tickJumpCountdown(int second) {
        setJumpOverButton(second);
    }

    /**
     * Shows the remaining seconds and reposts itself one second later with the value reduced by
     * one; at zero it finishes. For s = 3 the label reads 3s, 2s, 1s, 0s over about three seconds
     * before notifyFinished, and a negative s finishes immediately.
     */
    private void setJumpOverButton(int s) {
        jumpButton.setText("跳过" + s + "s");
        if (s > 0) {
            int nextValue = s - 1;
            handler.postDelayed(() -> tickJumpCountdown(nextValue), 1000);
        } else {
            notifyFinished();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports the gesture consumed, as the finishing fling does, the event
        // is rewritten to ACTION_CANCEL, so the pager and the image click listeners see an aborted
        // touch rather than a release.
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void initState() {
        imageUrls = new ArrayList<>();
        imageViews = new ArrayList<>();
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }


    /**
     * Inflates the layout into this view and gives the pager an adapter over the still-empty
     * lists. The indicator starts gone and the skip view invisible, so neither appears before data
     * arrives.
     */
    public final void initViews() {
        inflate(getContext(), R.layout.activity_promotion, this);
        viewPager = findViewById(R.id.vp_promotion);

        adapter = new PromotionPagerAdapter(getContext(), imageViews, imageUrls);
        viewPager.setAdapter(adapter);

        pageIndicator = findViewById(R.id.page_indicator);

        pageIndicator.setVisibility(View.GONE);

        jumpView = findViewById(R.id.jump_view);
        jumpView.setOnClickListener(this::onJumpClick);
        jumpView.setVisibility(View.INVISIBLE);
        jumpButton = findViewById(R.id.btn_jump);
    }

    /**
     * Clearing the handler stops the countdown and any pending skip-view reveal. The method can be
     * reached more than once (skip tap, then fling), and each call notifies the callback again;
     * with no callback set, only the queued work stops.
     */
    public final void notifyFinished() {
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * Stops queued work so the countdown cannot also finish the promotion while the click is
     * handled, then passes the tapped view with the current ad.
     */
    public final void notifyImageClicked(ImageView promotionImage) {
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.onImageClicked(promotionImage, promotion);
        }
    }

    /**
     * 设置推广数据，数据为空时直接结束；只有一张图片时显示跳过倒计时
     *
     * @param promotion 推广数据
     */
    public void setData(Ad promotion) {
        this.promotion = promotion;
        // A null ad, a null image list or an empty image list finishes immediately; nothing is
        // shown and the lists keep their previous contents.
        if (this.promotion == null || this.promotion.getImgs() == null || this.promotion.getImgs().isEmpty()) {
            notifyFinished();
        } else {
            // Posted on the shared handler, so an early finish or detach cancels the reveal.
            handler.postDelayed(this::showJumpView, 300);
            imageUrls.clear();
            imageUrls.addAll(promotion.getImgs());
            imageViews.clear();
            // Builds one full-size, center-cropped ImageView per URL, in URL order. Images are
            // loaded only when the adapter instantiates each page.
            for (int i = 0; i < imageUrls.size(); i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViews.add(imageView);
            }
            adapter.notifyDataSetChanged();

            // A limit equal to the image count keeps every page alive on either side, so each
            // image is instantiated and loaded once instead of again on every swipe.
            viewPager.setOffscreenPageLimit(imageUrls.size());
            pageIndicator.setViewPager(viewPager);

            // With several images there is no timer, so the promotion ends only by skip, by a
            // leftward fling on the last page, or by an image tap. A single image hides the
            // indicator and counts down instead.
            if (imageUrls.size() > 1) {
                pageIndicator.setVisibility(View.VISIBLE);
                resetJumpText();
            } else {
                pageIndicator.setVisibility(View.GONE);
                long now = System.currentTimeMillis();
                int s;
                // An unexpired ad with a positive duration counts down duration/1000 seconds,
                // truncated, so 5500 ms gives 5. Any other ad gets 3 seconds. A duration under
                // 1000 ms gives 0 and finishes at once.
                if (promotion.getExpire() > now && promotion.getDuration() > 0) {
                    s =(int) (promotion.getDuration() / 1000);
                } else {
                    s = 3;
                }
                setJumpOverButton(s);
            }
        }
    }

    public void setPromotionCallback(PromotionCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending ticks and the reveal so they cannot run after detach or finish the host
        // later.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * 轮播图{@link PagerAdapter}的简单实现
     */
    @NBSInstrumented
    public class PromotionPagerAdapter extends PagerAdapter {
        /**
         * These are the outer view's own lists, so refilling them and calling notifyDataSetChanged
         * changes getCount.
         */
        public Context context;
        public List<ImageView> imageViews;
        public List<String> imageUrls;

        public PromotionPagerAdapter(Context context, List<ImageView> imageViews, List<String> imageUrls) {
            this.context = context;
            this.imageViews = imageViews;
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return this.imageViews == null ? 0 : this.imageViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page key is the ImageView returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view. The ImageView stays in the list and is re-added, and its
            // image loaded again, if the page is instantiated again.
            container.removeView(imageViews.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Reuses the prebuilt ImageView for this position, adds it to the pager, starts
            // loading its URL and sets the click listener.
            ImageView imageView = imageViews.get(position);
            container.addView(imageView);
            ImageLoader2.loadImage(context, imageUrls.get(position), imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPageClick(imageView, view);
                }
            });
            return imageView;
        }

        private void onPageClick(ImageView imageView, View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Taps flagged by CommonUtils.isFastClick are ignored. The instrumentation exit is
            // still called on this early return, so enter and exit calls stay paired.
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            PromotionView.this.notifyImageClicked(imageView);
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
