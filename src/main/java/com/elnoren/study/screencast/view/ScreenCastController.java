/*
 * Hosts the screen-cast control overlay: a draggable word icon that flips a flag on tap, a
 * one-time guide page, and a drag panel whose taps and long presses become OptionListener calls.
 * initView inflates the layout, measures the screen and status bar, then calls
 * updateScreenCastControl. That method shows or hides the panel and guide depending on whether
 * ClassCastScreenManager's status is 1. The panel reports a hit region from 0 to 4. A tap forwards
 * it once with count 1, while a long press starts ScreenCastTimer and forwards it with count 2 on
 * each tick until the release callback stops the timer.
 */
package com.elnoren.study.screencast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.widget.CxToast;
import com.elnoren.libraryscreencast.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.AlertHelper;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.ScreenCastTimer;
import com.elnoren.study.screencast.ShakeConfig;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import com.elnoren.android.util.DimensionUtils;
import app.util4.SpUtils;

/**
 * 投屏控制器的view
 */
public class ScreenCastController extends FrameLayout {

    public RockerView rockerView;
    public DirectionListener directionListener;
    public View rootView;
    public ScreenCastDragView dragView;
    public int lastRawX;
    public int lastRawY;
    /**
     * Raw screen position of the previous touch event; ACTION_MOVE measures its step from it and
     * then overwrites it, so each move shifts the icon only by the increment since the last event.
     */
    public int touchRawX;
    public int touchRawY;
    /**
     * Screen size in pixels, read once in initView; ACTION_MOVE uses it as the drag bounds.
     */
    public int screenWidth;
    public int screenHeight;
    public ImageView wordImage;
    /**
     * Passed as the second argument to SpUtils and also used as the suffix of the per-account key
     * that records whether the guide page was dismissed.
     */
    public String showTipsKey = "show_screen_tips";
    /**
     * Flipped by each tap on the word icon; updateWordIcon picks the closed or open drawable from
     * it.
     */
    public boolean wordClosed = false;
    public WordCloudListener wordCloudListener;
    /**
     * Where and when ACTION_DOWN happened, kept so ACTION_UP can tell a tap from a drag or a long
     * hold.
     */
    public float downX;
    public long downTime;
    public float downY;
    /**
     * True from ACTION_DOWN until the finger strays beyond the touch slop; at ACTION_UP it means
     * the gesture can still count as a tap.
     */
    public boolean dragging = false;
    /**
     * Drags the view it is attached to (the word icon) within the screen and treats a short, still
     * press as a tap that flips wordClosed; returning true consumes every event so the rest of the
     * gesture keeps arriving here.
     */
    public View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    touchRawX = (int) event.getRawX();
                    touchRawY = (int) event.getRawY();
                    downX = event.getRawX();
                    downTime = event.getEventTime();
                    downY = event.getRawY();
                    lastRawX = touchRawX;
                    lastRawY = touchRawY;
                    break;
                case MotionEvent.ACTION_MOVE:

                    // 计算触摸点距上次位移的距离
                    int dx = (int) (event.getRawX() - touchRawX);
                    int dy = (int) (event.getRawY() - touchRawY);
                    // Compares screen coordinates from DOWN with the system touch slop, so a
                    // small jitter still counts as a tap.
                    if (Math.abs(event.getRawX() - downX) > ViewConfiguration.getTouchSlop() || Math.abs(event.getRawY() - downY) > ViewConfiguration.getTouchSlop()) {
                        //移动中
                        dragging = false;
                    }

                    // 计算出view即将所在的坐标
                    int left = v.getLeft() + dx;
                    int top = v.getTop() + dy;
                    int right = v.getRight() + dx;
                    int bottom = v.getBottom() + dy;

                    if (left < 0) {
                        // 左侧越界检测
                        left = 0;
                        right = left + v.getWidth();
                    }
                    if (right > screenWidth) {
                        // 右侧越界检测
                        right = screenWidth;
                        left = right - v.getWidth();
                    }
                    if (top < 0) {
                        // 上侧越界检测
                        top = 0;
                        bottom = top + v.getHeight();
                    }

                    // The bottom bound leaves room for the status bar: with screenHeight 2000 and
                    // statusBarHeight 60 the icon's bottom edge stops at 1940.
                    if (bottom > (screenHeight - statusBarHeight)) {
                        bottom = screenHeight - statusBarHeight;
                        top = screenHeight - statusBarHeight - v.getHeight();
                    }

                    // 调用layout方法来重新放置它的位置
                    v.layout(left, top, right, bottom);
                    // 记录手指最后触摸的位置。
                    touchRawX = (int) event.getRawX();
                    touchRawY = (int) event.getRawY();

                    break;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(event.getRawX() - downX) > ViewConfiguration.getTouchSlop() || Math.abs(event.getRawY() - downY) > ViewConfiguration.getTouchSlop()) {
                        //移动中
                        dragging = false;
                    }
                    // A tap needs both conditions: the finger stayed within slop and the press
                    // lasted no longer than the long-press timeout, so a slow hold in place does
                    // not toggle.
                    if (dragging && event.getEventTime() - downTime <= ViewConfiguration.getLongPressTimeout()) {
                        wordClosed = !wordClosed;
                        // The icon only redraws here when status is 1; otherwise it catches up on
                        // the next setShowWord or setWordVisible call, since both call
                        // updateWordIcon.
                        if (ClassCastScreenManager.getInstance().getStatus() == 1) {
                            updateWordIcon();
                        }
                        if (wordCloudListener != null) {
                            // wordClosed is flipped above, so the listener gets the new value.
                            wordCloudListener.onWordCloudToggled(wordClosed);
                        }
                    }
                    dragging = false;
                    break;
            }

            return true;
        }
    };
    /**
     * Stays 0 when the system status-bar dimension is not found. Field initializers run before the
     * constructor body calls initView, so this 0 does not overwrite the value initView reads.
     */
    public int statusBarHeight = 0;

    public OptionListener getOnOptionListener() {
        return optionListener;
    }

    public void setOnOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public OptionListener optionListener;

    public ScreenCastController(Context context) {
        this(context, null);
    }

    public void setOnWordCloudListener(ScreenCastController.WordCloudListener wordCloudListener) {
        this.wordCloudListener = wordCloudListener;
    }

    /**
     * Refreshes the icon, then shows it only when status is 1 and close is true; any other
     * combination hides it.
     */
    public void setShowWord(boolean close) {
        ClassCastScreenManager classCastScreenManager = ClassCastScreenManager.getInstance();
        updateWordIcon();
        if (classCastScreenManager.getStatus() == 1 && close) {
            wordImage.setVisibility(VISIBLE);
        } else {
            wordImage.setVisibility(GONE);
        }

    }

    public View screenCastControlRock;
    public View guidePage;
    public ImageView ivScreenUp;
    public ImageView ivScreenDown;

    public void setmOnDirectionListener(DirectionListener mOnDirectionListener) {
        this.directionListener = mOnDirectionListener;
    }

    public final void initView(Context context) {

        // Inflating with attachToRoot true adds the layout to this controller and returns this
        // controller, so rootView is the controller itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.study_screencast_screen_cast_controller, this, true);
        screenCastControlRock = rootView.findViewById(R.id.screen_cast_control_rock);
        // The rocker container and the guide start hidden; updateScreenCastControl decides whether
        // the guide appears.
        screenCastControlRock.setVisibility(GONE);

        guidePage = rootView.findViewById(R.id.guide_page);
        guidePage.setVisibility(GONE);
        ivScreenUp = rootView.findViewById(R.id.iv_screen_up);
        ivScreenDown = rootView.findViewById(R.id.iv_screen_down);
        rockerView = rootView.findViewById(R.id.rocker_view);
        wordImage = rootView.findViewById(R.id.ivWord);
        screenWidth = DimensionUtils.getScreenWidthPx(getContext());
        screenHeight = DimensionUtils.getScreenHeightPx(getContext());
        dragView = rootView.findViewById(R.id.screen_cast_control);
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means not found,
        // leaving statusBarHeight at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // The cast requires the icon's parent to supply FrameLayout.LayoutParams. The 100dp top
        // margin is reduced by the status bar height, e.g. 300px at density 3 minus a 75px bar
        // gives 225px.
        LayoutParams layoutParams = (LayoutParams) wordImage.getLayoutParams();
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        layoutParams.topMargin = (int) DimensionUtils.dpToPx(getContext(), 100.0F) - statusBarHeight;
        layoutParams.rightMargin = (int) DimensionUtils.dpToPx(getContext(), 16.0F);
        wordImage.setLayoutParams(layoutParams);

        wordImage.setOnTouchListener(touchListener);
        // Must come last, because it uses guidePage and dragView, which are only looked up above.
        updateScreenCastControl();

    }

    /**
     * May be called again when the status changes. Each call replaces the guide click handler and
     * the panel's drag listener, and re-reads the shake setting that the new listener captures.
     */
    public void updateScreenCastControl() {
        if (ClassCastScreenManager.getInstance().getStatus() == 1) {

            //初始化引导页
            boolean showedGuide = SpUtils.getBoolean3(getContext(), showTipsKey, AccountManager.getInstance().getAccount().getPuid() + "_" + showTipsKey, false);
            if (!showedGuide) {
                guidePage.setVisibility(VISIBLE);
            } else {
                guidePage.setVisibility(GONE);
            }

            // A click on the guide records the dismissal before hiding it, so later calls keep the
            // guide hidden for this account.
            guidePage.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                SpUtils.putBoolean(getContext(), showTipsKey, AccountManager.getInstance().getAccount().getPuid() + "_" + showTipsKey, true);
                guidePage.setVisibility(GONE);
                NBSActionInstrumentation.onClickEventExit();
            });

            dragView.setVisibility(VISIBLE);

            boolean enableVibration = ShakeConfig.isShakeEnabled(getContext());
            dragView.setOnTouchListener(new ScreenCastDragView.DragTouchListener() {
                @Override
                public void onTap(int type) {
                    // type is the hit region from ScreenCastDragView: 1 laser painter, 2
                    // spotlight, 3 up, 4 down; 0 (no button hit) does nothing. Count 1 marks a
                    // single tap, and for types 1 and 2 the toast only shows when a listener is
                    // set.
                    if (type == 1) {
                        //镭射笔
                        if (enableVibration) {
                            AlertHelper.vibrate(getContext(), 50L);
                        }

                        if (optionListener != null) {
                            optionListener.onLaserSelected(1);
                            CxToast.makeText(getContext(), "长按启用激光笔").show();
                        }
                    } else if (type == 2) {
                        //聚光灯
                        if (enableVibration) {
                            AlertHelper.vibrate(getContext(), 50L);
                        }
                        if (optionListener != null) {
                            optionListener.onSpotlightSelected(1);
                            CxToast.makeText(getContext(), "长按启用聚光灯").show();
                        }
                    } else if (type == 3) {
                        if (enableVibration) {
                            AlertHelper.vibrate(getContext(), 50L);
                        }
                        if (optionListener != null) {
                            optionListener.onUpSelected(1);
                        }
                    } else if (type == 4) {
                        if (enableVibration) {
                            AlertHelper.vibrate(getContext(), 50L);
                        }
                        if (optionListener != null) {
                            optionListener.onDownSelected(1);
                        }
                    }
                }

                @Override
                public void onRelease() {
                    ScreenCastTimer.getInstance().stop();
                    if (optionListener != null) {
                        optionListener.onRelease();
                    }
                }

                @Override
                public void onLongPress2(int type) {
                    if (enableVibration) {
                        AlertHelper.vibrate(getContext(), 50L);
                    }
                    // The listener captures this long press's type, so each tick repeats that
                    // region's selection with count 2 until onRelease stops the timer.
                    ScreenCastTimer.getInstance().setListener(new ScreenCastTimer.TickListener() {
                        @Override
                        public void onTick(int tick) {
                            if (type == 1) {
                                //镭射笔
                                if (optionListener != null) {
                                    optionListener.onLaserSelected(2);
                                }
                            } else if (type == 2) {
                                //聚光灯
                                if (optionListener != null) {
                                    optionListener.onSpotlightSelected(2);
                                }
                            } else if (type == 3) {
                                if (optionListener != null) {
                                    optionListener.onUpSelected(2);
                                }
                            } else if (type == 4) {
                                if (optionListener != null) {
                                    optionListener.onDownSelected(2);
                                }
                            }
                        }
                    });
                    ScreenCastTimer.getInstance().start();
                }
            });

        } else {
            dragView.setVisibility(GONE);
        }
    }

    /**
     * Chooses the closed drawable while wordClosed is true and the open one otherwise.
     */
    public final void updateWordIcon() {
        if (wordClosed) {
            wordImage.setImageResource(R.drawable.study_screencast_img_topic_screen_word_close);
        } else {
            wordImage.setImageResource(R.drawable.study_screencast_img_topic_screen_word);
        }
    }

    /**
     * Unlike setShowWord, this ignores the cast status and follows only visible.
     */
    public void setWordVisible(boolean visible) {
        updateWordIcon();
        if (visible) {
            wordImage.setVisibility(VISIBLE);
        } else {
            wordImage.setVisibility(GONE);
        }

    }

    /**
     * Called each time a tap flips wordClosed; the argument is wordClosed after the flip.
     */
    public interface WordCloudListener {
        void onWordCloudToggled(boolean shown);
    }

    public ScreenCastController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, so initView runs for every instance, after field
     * initializers such as touchListener are set.
     */
    public ScreenCastController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public interface DirectionListener {
        void onDirectionChanged(RockerView.Direction direction);
    }

    /**
     * count is 1 for a tap and 2 for each timer tick during a long press, as sent from
     * updateScreenCastControl.
     */
    public interface OptionListener {
        void onLaserSelected(int count);

        void onDownSelected(int count);

        void onUpSelected(int count);

        void onSpotlightSelected(int count);

        void onRelease();
    }
}
