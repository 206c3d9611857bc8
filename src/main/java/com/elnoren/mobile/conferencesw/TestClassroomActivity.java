/*
 * Hosts a full-screen screen made of a three-page swipeable pager, a top app bar and a bottom tab
 * bar that slide out of view and back. Content is laid out under transparent system bars, and an
 * insets listener pads both bars by the largest inset seen per side and orientation. The first
 * page's fragment calls back through ToggleListener into toggleBars, which picks show or hide for
 * each bar from its visibility. Selecting any other page forces both bars back. Each bar owns one
 * reused ValueAnimator whose final frame also hides or shows the matching system bars.
 */
package com.elnoren.mobile.conferencesw;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.elnoren.android.app.WindowCutoutHelper;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class TestClassroomActivity extends BaseActivity {

    public NBSTraceUnit _nbs_trace;

    /**
     * Not a duration itself: each animate method divides the bar height by it and multiplies by
     * the distance left to travel. A 168 px bar moving its full height takes 168 / 300 * 168 =
     * 94.08, cut to 94 ms.
     */
    public static final int ANIMATION_DURATION = 300;
    /**
     * All view fields stay null until initView runs in onCreate, so the toggle and animate methods
     * must not be called before then.
     */
    public AppBarLayout appBar;
    public View followedAppBar;
    public Toolbar toolbar;
    public TabLayout bottomTabs;
    public ViewPager2 viewPager;
    public TabLayout pagerIndicator;
    /**
     * Because this override does not call super, the base class's version does not run;
     * setSystemUI makes both system bars transparent instead.
     */
    @Override
    public void setStatusBarColor() {
        // 留空，不使用父类的状态栏颜色设置
    }

    /**
     * There is one animator per bar, reused for every show and hide. isRunning on these is how
     * toggleBars and the animate methods detect a slide in progress.
     */
    public final ValueAnimator appBarAnimator = new ValueAnimator();
    public final ValueAnimator bottomBarAnimator = new ValueAnimator();

    /**
     * Each map is keyed by the Configuration orientation value and holds the largest inset seen
     * for one side. computeInsetsRect only ever raises the stored values.
     */
    public final Map<Integer, Integer> leftInsetsByOrientation = new HashMap<>();
    public final Map<Integer, Integer> topInsetsByOrientation = new HashMap<>();
    public final Map<Integer, Integer> rightInsetsByOrientation = new HashMap<>();
    public final Map<Integer, Integer> bottomInsetsByOrientation = new HashMap<>();

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            v.getId();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Lets a page ask the activity to flip both bars; createFragment and onAttachFragment both
     * point it at toggleBars.
     */
    public interface ToggleListener {
        void onToggle();
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        // A blackboard fragment restored by the pager does not pass through createFragment, so
        // its toggle listener is set here as well.
        if (fragment instanceof TestBlackboardFragment) {
            ((TestBlackboardFragment) fragment).setListener(new ToggleListener() {
                public void onToggle() {
                    TestClassroomActivity.this.toggleBars();
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super so it spans the whole creation. setContentView must come
        // before setSystemUI and initView, because both look views up by id.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_classroom);
        setSystemUI();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The gesture instrumentation sees each event first. The platform's dispatch result is
     * returned unchanged.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        boolean handled = super.dispatchTouchEvent(event);
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // TODO: 按返回键隐藏的UI显示出来
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * The start is reported to the app-state monitor before super, and the start trace is closed
     * after it; onStop only reports the stop.
     */
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Fills the view fields, routes toolbar navigation to back handling, and wires the pager, its
     * adapter and the dot indicator.
     */
    public void initView() {

        appBar = findViewById(R.id.appBarLayout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                TestClassroomActivity.this.onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        bottomTabs = findViewById(R.id.bottomNavigationView);
        // A transparent color is given as the indicator drawable, so the selected tab shows no
        // visible underline.
        bottomTabs.setSelectedTabIndicator(android.R.color.transparent);
        followedAppBar = findViewById(R.id.followedAppBarLayout);
        viewPager = findViewById(R.id.viewPager);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                super.onPageSelected(position);
                // 默认页不显示
                if (position != 0) {
                    TestClassroomActivity.this.animateAppBarShow();
                    TestClassroomActivity.this.animateBottomBarShow();
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }
        });
        // The adapter must be set before the mediator below is attached, because attaching needs a
        // pager that already has one.
        viewPager.setAdapter(new ClassroomPagerAdapter(this));
        pagerIndicator = findViewById(R.id.pagerIndicator);
        (new TabLayoutMediator(pagerIndicator, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            // Tabs get no text or icon, so the indicator only mirrors the page count and the
            // current page.
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
            }
        })).attach();
    }

    /**
     * These four helpers ask the window's insets controller to hide or show one kind of system
     * bar. The animators call them on their final frame, so the system bars follow the app bars.
     */
    public final void hideStatusBars() {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.hide(WindowInsetsCompat.Type.statusBars());
    }

    public final void showStatusBars() {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.show(WindowInsetsCompat.Type.statusBars());
    }

    public final void hideNavigationBars() {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.hide(WindowInsetsCompat.Type.navigationBars());
    }

    public final void showNavigationBars() {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.show(WindowInsetsCompat.Type.navigationBars());
    }

    /**
     * A tap that arrives while either bar is still sliding is dropped. Each bar is then flipped by
     * its visibility. A bar becomes INVISIBLE only on the last frame of a hide, so a cancelled
     * hide leaves it VISIBLE and the next toggle hides it again.
     */
    public final void toggleBars() {
        if (!appBarAnimator.isRunning() && !bottomBarAnimator.isRunning()) {
            if (appBar.getVisibility() == View.VISIBLE) {
                TestClassroomActivity.this.animateAppBarHide();
            } else {
                TestClassroomActivity.this.animateAppBarShow();
            }

            if (bottomTabs.getVisibility() == View.VISIBLE) {
                TestClassroomActivity.this.animateBottomBarHide();
            } else {
                TestClassroomActivity.this.animateBottomBarShow();
            }
        }

    }

    /**
     * Runs when the bar is not visible, or when a slide is running so it can be turned around
     * mid-way; an idle, shown bar is left alone.
     */
    public final void animateAppBarShow() {
        if (appBar.getVisibility() != View.VISIBLE || appBarAnimator.isRunning()) {
            if (appBarAnimator.isRunning()) {
                // Cancelling stops the running slide where it is. Its end-frame action is skipped,
                // and the new slide starts from the current offset.
                appBarAnimator.cancel();
            }

            appBar.setVisibility(View.VISIBLE);
            // The hidden distance is the size of the current upward offset. For example,
            // translationY -168 on a 168 px bar gives 168 and 94 ms, while offset 0 gives a
            // duration of 0.
            final float yValEnd = Math.abs(appBar.getTranslationY());
            long duration = (long)((float)appBar.getHeight() / (float)ANIMATION_DURATION * yValEnd);
            // The animator is shared across runs. Without this, the previous run's listener, with
            // its own end value, would also fire on every frame.
            appBarAnimator.removeAllUpdateListeners();
            appBarAnimator.setFloatValues(new float[]{yValEnd, 0.0F});
            appBarAnimator.setDuration(duration).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                    float yVal = (Float)valueAnimator.getAnimatedValue();
                    // The bar and the view that follows it move up by the same amount, so they
                    // stay aligned.
                    appBar.setTranslationY(-yVal);
                    followedAppBar.setTranslationY(-yVal);
                    // The end action runs only on a frame whose value equals the end value
                    // exactly, which a cancelled run never reaches.
                    if (yVal == 0.0F) {
                        showStatusBars();
                    }

                }
            });
            appBarAnimator.start();
        }

    }

    /**
     * Returns early only for a bar that is both hidden and idle. A visible bar, or any bar
     * mid-slide, is slid out after any running slide is stopped.
     */
    public final void animateAppBarHide() {
        if (appBar.getVisibility() != View.VISIBLE && !appBarAnimator.isRunning()) {
            return;
        }

        if (appBarAnimator.isRunning()) {
            appBarAnimator.cancel();
        }

        // The distance is the height plus the negative current offset. A height of 168 at offset
        // -60 gives 108, and a duration of 168 / 300 * 108 = 60.48, cut to 60 ms. The slide itself
        // still runs from 0 to that value.
        final float yValEnd = Math.abs(appBar.getHeight() + appBar.getTranslationY());
        long duration = (long)((float)appBar.getHeight() / (float)ANIMATION_DURATION * yValEnd);
        appBarAnimator.removeAllUpdateListeners();
        appBarAnimator.setFloatValues(new float[]{0.0F, yValEnd});
        appBarAnimator.setDuration(duration).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                float yVal = (Float)valueAnimator.getAnimatedValue();
                appBar.setTranslationY(-yVal);
                followedAppBar.setTranslationY(-yVal);
                // INVISIBLE is the state that toggleBars and the show method test for.
                if (yVal == yValEnd) {
                    appBar.setVisibility(View.INVISIBLE);
                    hideStatusBars();
                }

            }
        });
        appBarAnimator.start();
    }
    
    /**
     * Mirrors animateAppBarShow, but this bar is pushed down by a positive offset and no other
     * view follows it. The navigation bars return on the final frame.
     */
    public final void animateBottomBarShow() {
        if (bottomTabs.getVisibility() != View.VISIBLE || bottomBarAnimator.isRunning()) {
            if (bottomBarAnimator.isRunning()) {
                bottomBarAnimator.cancel();
            }

            bottomTabs.setVisibility(View.VISIBLE);
            final float yValEnd = Math.abs(bottomTabs.getTranslationY());
            long duration = (long)((float)bottomTabs.getHeight() / (float)ANIMATION_DURATION * yValEnd);
            bottomBarAnimator.removeAllUpdateListeners();
            bottomBarAnimator.setFloatValues(new float[]{yValEnd, 0.0F});
            bottomBarAnimator.setDuration(duration).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                    float yVal = (Float)valueAnimator.getAnimatedValue();
                    bottomTabs.setTranslationY(yVal);
                    if (yVal == 0.0F) {
                        TestClassroomActivity.this.showNavigationBars();
                    }

                }
            });
            bottomBarAnimator.start();
        }

    }

    public final void animateBottomBarHide() {
        if (bottomTabs.getVisibility() != View.VISIBLE && !bottomBarAnimator.isRunning()) {
            return;
        }

        if (bottomBarAnimator.isRunning()) {
            bottomBarAnimator.cancel();
        }

        // The distance is the height minus the positive offset. A 120 px bar already 50 px down
        // gives 70, for 120 / 300 * 70 = 28 ms, and the slide still runs from 0.
        final float yValEnd = Math.abs((float)bottomTabs.getHeight() - bottomTabs.getTranslationY());
        long duration = (long)((float)bottomTabs.getHeight() / (float)ANIMATION_DURATION * yValEnd);
        bottomBarAnimator.removeAllUpdateListeners();
        bottomBarAnimator.setFloatValues(new float[]{0.0F, yValEnd});
        bottomBarAnimator.setDuration(duration).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                float yVal = (Float)valueAnimator.getAnimatedValue();
                TestClassroomActivity.this.bottomTabs.setTranslationY(yVal);
                if (yVal == yValEnd) {
                    // INVISIBLE keeps the bar's layout space, so the pager is not resized while
                    // the bar is gone.
                    TestClassroomActivity.this.bottomTabs.setVisibility(View.INVISIBLE);
                    TestClassroomActivity.this.hideNavigationBars();
                }

            }
        });
        bottomBarAnimator.start();
    }



    /**
     * Called once from onCreate after the layout is set. Lays the window out under transparent
     * status and navigation bars and into the short-edge cutout, then pads the two app bars so
     * their content clears the system bars.
     */
    public final void setSystemUI() {
        // 1. 获取窗口
        Window window = getWindow();

        // 2. 针对刘海等缩面区域进行设置
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // 短边模式
            WindowCutoutHelper.setLayoutInDisplayCutoutMode(lp,
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            window.setAttributes(lp);
        }

        // 3. 设置窗口flag
        // setFlags和addFlags的区别在于:
        // setFlags会先清除所有的flags再设置，addFlags则是在原来的基础上追加或者叠加
        // 设置透明可以通过在xml文件里使用android:statusBarColor属性设置
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // 4. 设置状态栏颜色
        window.setStatusBarColor(Color.TRANSPARENT);
        // 5. 设置导航栏颜色
        window.setNavigationBarColor(Color.TRANSPARENT);

        // 让应用内容占用系统栏的空间
        WindowCompat.setDecorFitsSystemWindows(window, false);

        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // 设置状态栏文字和图标颜色
        // true代表黑色
        controller.setAppearanceLightStatusBars(false);
        // 设置导航栏图标颜色，true代表黑色
        controller.setAppearanceLightNavigationBars(false);

        // The views are looked up here rather than read from the fields, because initView has not
        // yet filled those when this runs.
        final AppBarLayout finalAppBarHeader = (AppBarLayout) findViewById(R.id.appBarLayout);
        final View finalTabBottom = findViewById(R.id.bottomNavigationView);

        // The layout's paddings are read once, before any insets arrive. Each dispatch then adds
        // insets to these original values instead of stacking onto padding set by an earlier
        // dispatch.
        final int appBarPaddingTop = finalAppBarHeader.getPaddingTop();
        final int appBarPaddingStart = finalAppBarHeader.getPaddingStart();
        final int appBarPaddingEnd = finalAppBarHeader.getPaddingEnd();

        final int bottomBarPaddingBottom = finalTabBottom.getPaddingBottom();
        final int bottomBarPaddingStart = finalTabBottom.getPaddingStart();
        final int bottomBarPaddingEnd = finalTabBottom.getPaddingEnd();

        // 8. 监听Window的insets
        window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsets onApplyWindowInsets(@NonNull View v, @NonNull WindowInsets insets) {
                // The rect holds the largest insets seen in this orientation, not the current
                // ones. If an inset later drops, for instance while a system bar is hidden, the
                // padding keeps its size and the content does not shift.
                Rect mSystemWindowInsets = computeInsetsRect(insets);
                // 状态栏的处理
                finalAppBarHeader.setPadding(appBarPaddingStart + mSystemWindowInsets.left,
                                             appBarPaddingTop + mSystemWindowInsets.top,
                                             appBarPaddingEnd + mSystemWindowInsets.right,
                                             finalAppBarHeader.getPaddingBottom());
                // 导航栏的处理
                finalTabBottom.setPadding(bottomBarPaddingStart + mSystemWindowInsets.left,
                                          finalTabBottom.getPaddingTop(),
                                          bottomBarPaddingEnd + mSystemWindowInsets.right,
                                          bottomBarPaddingBottom + mSystemWindowInsets.bottom);

                return insets;

            }
        });
    }

    /**
     * For the current orientation, each side is the larger of the incoming inset and the stored
     * maximum, which counts as 0 when absent; a larger incoming value is stored. In portrait, top
     * 24 and then 0 gives 24 both times. After rotating, the landscape entries start at 0 and grow
     * on their own.
     */
    public final Rect computeInsetsRect(WindowInsets insets) {
        // 1. 获取当前窗口方向
        int orientation = getResources().getConfiguration().orientation;

        // 2. 获取系统insets值
        int left = insets.getSystemWindowInsetLeft();
        int top = insets.getSystemWindowInsetTop();
        int right = insets.getSystemWindowInsetRight();
        int bottom = insets.getSystemWindowInsetBottom();

        // 3. 缓存并取最大
        // 4. 获取已存储的最大left值，若不存在则默认为0
        Integer maxLeft = leftInsetsByOrientation.get(orientation);
        int resultLeft = maxLeft != null ? maxLeft.intValue() : 0;
        // 5. 若当前left大于已存储的最大left，则更新
        if (left > resultLeft) {
            resultLeft = left;
            leftInsetsByOrientation.put(orientation, resultLeft);
        }

        Integer maxTop = topInsetsByOrientation.get(orientation);
        int resultTop = maxTop != null ? maxTop.intValue() : 0;
        if (top > resultTop) {
            resultTop = top;
            topInsetsByOrientation.put(orientation, resultTop);
        }

        Integer maxRight = rightInsetsByOrientation.get(orientation);
        int resultRight = maxRight != null ? maxRight.intValue() : 0;
        if (right > resultRight) {
            resultRight = right;
            rightInsetsByOrientation.put(orientation, resultRight);
        }

        Integer maxBottom = bottomInsetsByOrientation.get(orientation);
        int resultBottom = maxBottom != null ? maxBottom.intValue() : 0;
        if (bottom > resultBottom) {
            resultBottom = bottom;
            bottomInsetsByOrientation.put(orientation, resultBottom);
        }

        return new Rect(resultLeft, resultTop, resultRight, resultBottom);
    }

    /**
     * Declared as an inner class so the blackboard page's listener can reach toggleBars on this
     * activity.
     */
    public class ClassroomPagerAdapter extends FragmentStateAdapter {

        public ClassroomPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        public Fragment createFragment(int position) {
            // Only position 0 is the blackboard, and it gets its toggle listener here when first
            // created. Positions 1 and 2 each get a new face fragment with no listener.
            if (position == 0) {
                TestBlackboardFragment fragment = TestBlackboardFragment.newInstance();
                fragment.setListener(new ToggleListener() {
                    public void onToggle() {
                        TestClassroomActivity.this.toggleBars();
                    }
                });
                return fragment;
            }
            return TestFaceFragment.newInstance();
        }

        public int getItemCount() {
            // Fixes the pager, and with it the dot indicator, at three pages.
            return 3;
        }
    }
}
