/*
 * Shows a full-screen promotion carousel from a parcelable in the launching intent, then hands off
 * to the main tab screen. onCreate reads the data and either leaves at once when there are no
 * images or builds the pager, the delayed skip control and the countdown. Countdown ticks go out
 * through the weak handler as messages and come back through handleMessage into showCountdown.
 * Every exit passes through goToMain, except an image tap that yields a target, which stacks main
 * tab, login for guests, and that target. The resumed flag and pendingRunnables hold back a
 * countdown exit until the activity is in the foreground.
 */
package com.elnoren.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
@NBSInstrumented
public class PromotionActivity extends BaseActivity {

    /**
     * Extras key under which onCreate reads the promotion parcelable; the sender must use the same
     * key.
     */
    public static String promotionDataKey = "promotionData";

    /**
     * Message what value for countdown ticks; handleMessage sends only this value on to
     * showCountdown, with arg1 holding the seconds left.
     */
    public static final int MSG_COUNTDOWN = 8193;
    public GestureDetector gestureDetector;//滑动手势类

    /**
     * Set in onCreate from the intent extras; its image list sets the page count, whether page
     * dots show and whether a countdown runs.
     */
    public Ad ad;
    public ViewPager viewPager;
    public PageIndicatorView pageIndicator;
    public View jumpView;
    public TextView jumpButton;
    /**
     * True between onResume and onPause; showCountdown checks it to decide whether the zero tick
     * may navigate now or must wait.
     */
    public boolean resumed;
    public NBSTraceUnit traceUnit;
    /**
     * Work queued while the activity is paused; onResume posts it and empties the list.
     */
    public List<Runnable> pendingRunnables = new ArrayList<Runnable>();
    /**
     * Acts only on taps on the skip container (jump_view) and goes straight to the main screen.
     */
    public View.OnClickListener jumpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v.getId() == R.id.jump_view) {
                skipPromotion(PromotionActivity.this);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Skips to the main screen only on the last page, and only for a fling whose horizontal travel
     * exceeds its vertical travel and which moves left by at least 20dp; other flings get the
     * default handling.
     */
    public GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (viewPager.getCurrentItem() == ad.getImgs().size() - 1) {
                int limitSpace = (int) DimensionUtils.dpToPx(PromotionActivity.this, 20);
                if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
                    // Example: at 3 pixels per dp the limit is 60px, so a fling from x=500 to
                    // x=420 (80px left) skips, while one ending at x=460 (40px) does not.
                    if (!(e1.getX() - e2.getX() > -limitSpace && e1.getX() - e2.getX() < limitSpace)) {
                        if (e1.getX() - e2.getX() >= limitSpace) {//向左滑动，显示首页
                            skipPromotion(PromotionActivity.this);
                            return true;
                        }
                    }
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    /**
     * Transparent so the full-screen layout set in onCreate shows through under the status bar.
     */
    @Override
    public int getBaseStatusBarColor() {
        return Color.TRANSPARENT;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // On API 23 and above, content is laid out behind the status bar while insets stay stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);

        // Swipe-back is off, so a horizontal drag cannot close the activity.
        SwipeBackHelper.get(this).setSwipeEnabled(false);

        ad = getIntent().getExtras().getParcelable(promotionDataKey);
        // Missing data or an empty image list leaves nothing to show, so the activity goes
        // straight to the main screen without building views or the gesture detector.
        if (ad == null || ad.getImgs() == null || ad.getImgs().isEmpty()) {
            goToMain();
        } else {
            initView();
            gestureDetector = new GestureDetector(this, flingListener);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Cancels all pending handler messages and callbacks first, so a later countdown tick or the
     * delayed skip-view reveal cannot run after this. Guests get the login screen stacked above
     * main tab, so backing out of login lands on main tab. finish then removes the promotion from
     * the back stack.
     */
    public final void goToMain() {
        getWeakHandler().removeCallbacksAndMessages(null);
        if (AccountManager.getInstance().isGuest()) {
            startActivities(new Intent[]{createMainTabIntent(), getAccountIntent()});
        } else {
            startActivity(createMainTabIntent());
        }
        finish();
    }

    /**
     * Builds one full-size, center-cropped ImageView per image up front; the adapter reuses these
     * instances by position.
     */
    public final void initView() {
        viewPager = findViewById(R.id.vp_promotion);
        List<ImageView> imageViews = new ArrayList<>();
        for (int i = 0; i < ad.getImgs().size(); i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(iv);
        }
        // The limit equals the page count, so every page stays within range of the current one and
        // no page is torn down while swiping.
        viewPager.setOffscreenPageLimit(imageViews.size());
        viewPager.setAdapter(new PromotionImageAdapter(this, imageViews, ad.getImgs()));

        pageIndicator = findViewById(R.id.page_indicator);
        // A single image needs no page dots.
        if (ad.getImgs().size() <= 1) {
            pageIndicator.setVisibility(View.GONE);
        }

        jumpButton = findViewById(R.id.btn_jump);
        jumpView = findViewById(R.id.jump_view);
        // Hidden until the runnable below reveals it 300ms later, unless the activity is finishing
        // by then.
        jumpView.setVisibility(View.INVISIBLE);
        getWeakHandler().postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (!PromotionActivity.this.isFinishing()) {
                    jumpView.setVisibility(View.VISIBLE);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 300);

        jumpView.setOnClickListener(jumpClickListener);
        // The countdown defaults to 3 seconds. An unexpired entry with a positive duration in
        // milliseconds replaces it: 5000 gives 5, and 1500 truncates to 1.
        long now = System.currentTimeMillis();
        int duration = 3;
        if (ad.getExpire() > now && ad.getDuration() > 0) {
            duration = (int) (ad.getDuration() / 1000);
        }
        showCountdown(duration);
    }

    /**
     * Only a single image gets a timed exit. With several images the label shows no seconds and no
     * tick is scheduled, so the user must skip, fling or tap. With one image each call shows the
     * seconds left and posts the next tick a second later; from 3 the label reads 3s, 2s, 1s, 0s,
     * and the 0 call leaves, about 3 seconds in total.
     */
    public final void showCountdown(int count) {
        if (ad.getImgs().size() > 1) {
            jumpButton.setText("跳过");
        } else {
            jumpButton.setText("跳过" + count + "s");
            if (count > 0) {
                Message message = new Message();
                message.what = MSG_COUNTDOWN;
                message.arg1 = count - 1;
                getWeakHandler().sendMessageDelayed(message, 1000);
            } else {
                // If the count reaches zero while paused, a skip runnable is queued, and onResume
                // posts it once the activity is back in front.
                if (resumed) {
                    goToMain();
                } else {
                    pendingRunnables.add(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            skipPromotion(PromotionActivity.this);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
            }
        }
    }

    /**
     * Ticks arrive here from the weak handler; arg1 is the seconds left, as set by showCountdown.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_COUNTDOWN) {
            showCountdown(msg.arg1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the promotion is shown
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static entry used by the listeners and the queued runnable; it has the same effect as
     * goToMain.
     */
    public static void skipPromotion(PromotionActivity activity) {
        activity.goToMain();
    }

    public final Intent getAccountIntent() {
        return AccountManager.getInstance().getLoginIntent();
    }

    public final Intent createMainTabIntent() {
        return new Intent(PromotionActivity.this, MainTabActivity.class);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        resumed = true;
        // Copies and clears the queue before posting, so each deferred runnable is posted exactly
        // once.
        if (!pendingRunnables.isEmpty()) {
            List<Runnable> copyRunnables = new ArrayList<>();
            copyRunnables.addAll(pendingRunnables);
            pendingRunnables.clear();
            for (Runnable r : copyRunnables) {
                getWeakHandler().post(r);
            }
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that a countdown reaching zero in the background queues its exit instead of
        // navigating.
        resumed = false;
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        // When the detector reports the event handled, as with the last-page skip fling, the event
        // becomes a cancel before normal dispatch, so the pager and image views drop the gesture
        // instead of acting on it.
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Pages over the prebuilt ImageViews and loads the image URL for a position each time that
     * page is instantiated. Views and URLs are matched by index; initView builds one view per URL,
     * so the sizes agree.
     */
    public class PromotionImageAdapter extends PagerAdapter {
        public List<ImageView> imageViews;
        public List<String> imageUrls;
        public Context context;

        public PromotionImageAdapter(Context context, List<ImageView> imageViews, List<String> imageUrls) {
            this.context = context;
            this.imageViews = imageViews;
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the ImageView itself, which instantiateItem returns.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the prebuilt view for the position; it is the same instance that
            // instantiateItem returned as the page object.
            container.removeView(imageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = imageViews.get(position);
            // A view can have only one parent, so this relies on destroyItem having detached the
            // view before the position is instantiated again.
            container.addView(imageView);
            ImageLoader2.loadImage(context, imageUrls.get(position), imageView);
            imageView.setOnClickListener(adClickListener);
            return imageView;
        }
    }

    /**
     * Opens the promotion's target when an image is tapped. Rapid repeat taps are dropped by the
     * fast-click check, which still closes the instrumentation scope before returning. With a
     * target, pending handler work is cancelled and the stack becomes main tab, then login for
     * guests, then the target, shown with the empty transition; this activity then finishes.
     * Without a target the tap acts like skip.
     */
    public View.OnClickListener adClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            Intent intent = createAdIntent();
            if (intent != null) {
                getWeakHandler().removeCallbacksAndMessages(null);
                if (AccountManager.getInstance().isGuest()) {
                    startActivities(new Intent[]{createMainTabIntent(), getAccountIntent(), intent});
                    overridePendingTransition(com.elnoren.android.res.R.anim.cx_empty, com.elnoren.android.res.R.anim.cx_empty);
                } else {
                    startActivities(new Intent[]{createMainTabIntent(), intent});
                    overridePendingTransition(com.elnoren.android.res.R.anim.cx_empty, com.elnoren.android.res.R.anim.cx_empty);
                }
                finish();
            } else {
                skipPromotion(PromotionActivity.this);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Maps the ad type to a target intent, or returns null. Type 0 opens the web viewer for a
     * non-empty link and adds the title only when it is not blank. Type 1 opens a topic from the
     * group and topic ids, and type 2 opens a note from its ids; both need a non-guest account, so
     * guests get null. Any other type also gives null, which the caller treats as skip.
     */
    public final Intent createAdIntent() {
        int type = ad.getAdType();
        Intent adIntent = null;
        switch (type) {
            case 0: {
                String webUrl = ad.getLink();
                String title = ad.getTitle();
                if (!StringUtils3.isEmpty(webUrl)) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(webUrl);
                    if (!StringUtils3.isBlank(title)) {
                        params.setTitle(title);
                    }
                    params.setUseClientTool(1);
                    adIntent = new Intent(PromotionActivity.this, WebAppViewerActivity.class);
                    adIntent.putExtra("webViewerParams", params);
                }
            }
            break;
            case 1: {
                String groupId = ad.getGroupId();
                String topicId = ad.getTopicId();
                try {
                    if (!StringUtils3.isEmpty(groupId) && !StringUtils3.isEmpty(topicId)) {
                        if (!AccountManager.getInstance().isGuest()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("groupId", groupId);
                            // A topic id that is not a number throws here; the catch prints it and
                            // leaves the intent null, so the tap falls back to skip.
                            bundle.putLong("topicId", Long.parseLong(topicId));
                            bundle.putInt("from", 2);
                            adIntent = new Intent(PromotionActivity.this, TopicBodyActivity.class);
                            adIntent.putExtra("args", bundle);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 2: {
                String uid = ad.getNoteUid();
                String nid = ad.getNoteCid();
                if (!StringUtils3.isEmpty(uid) && !StringUtils3.isEmpty(nid) && !AccountManager.getInstance().isGuest()) {
                    adIntent = new Intent(PromotionActivity.this, ShowNoteActivity.class);
                    adIntent.putExtra("uId", uid);
                    adIntent.putExtra("noteId", nid);
                    adIntent.putExtra("edit", 1);
                }
            }
            break;
        }
        return adIntent;
    }
}
