/*
 * Hosts a draggable button strip and a rocker control, both inflated from one layout, and turns
 * the strip's gestures into calls on an OptionListener the caller supplies. A tap on a button zone
 * calls the matching listener method once. A long press installs a tick listener on the shared
 * ScreenCastTimer that repeats the call on every tick, until the finger lifts and onRelease stops
 * the timer. Zoom taps keep a running count that decides whether the rocker is shown or hidden.
 * The vibration setting is read once, when the listeners are wired.
 */
package com.elnoren.study.screencast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.widget.CxToast;
import com.elnoren.libraryscreencast.R;
import com.elnoren.study.screencast.AlertHelper;
import com.elnoren.study.screencast.ScreenCastTimer;
import com.elnoren.study.screencast.ShakeConfig;

/**
 * Compose based on {@link ScreenCastImageDragView} and {@link RockerView}
 * 集成
 * {@link ScreenCastImageDragView}
 * {@link RockerView};
 */
public class ScreenCastImageController extends FrameLayout {

    /**
     * 大屏云展放大、缩小交互控制
     */
    public RockerView.RockerListener shakeListener;
    public RockerView rockerView;
    /**
     * Net count of zoom-in taps minus zoom-out taps, counted only while an OptionListener is set.
     * Long-press zoom ticks never change it, so it can disagree with how far the view has actually
     * been zoomed.
     */
    public int activeCount;
    public ScreenCastImageDragView dragView;
    /**
     * May be null; every callback checks it first, so gestures before setOnOptionListener only
     * vibrate and show or hide the rocker.
     */
    public OptionListener optionListener;

    /**
     * pressType is 1 for a single tap and 2 for each timer tick of a long press, as passed by
     * initListeners.
     */
    public interface OptionListener {
        void onLaserPainter(int pressType);

        void onSpotlight(int pressType);

        void onZoomIn();

        void onZoomOut();

        void onRotate();

        void onCompare();

        void onTouchEnd();
    }

    public ScreenCastImageController(@NonNull Context context) {
        this(context, null);
    }

    public ScreenCastImageController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenCastImageController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs in the constructor so dragView and rockerView exist before any public setter can be
        // called.
        initView(context);
    }

    public final void initView(Context context) {
        // Inflates with this view as parent and attaches the result; the two lookups must finish
        // before initListeners, which dereferences dragView.
        View rootView = LayoutInflater.from(context).inflate(R.layout.study_screencast_image_controller, this, true);
        dragView = (ScreenCastImageDragView) rootView.findViewById(R.id.screen_cast_image_control);
        rockerView = (RockerView) rootView.findViewById(R.id.rocker_view);
        initListeners();
    }

    public final void initListeners() {
        // Captured by the anonymous listener below; changing the setting later has no effect on
        // this instance.
        final boolean shakeSwitch = ShakeConfig.isShakeEnabled(getContext());
        // This is the drag view's own overload taking an OnDragListener, not
        // View.setOnTouchListener.
        dragView.setOnTouchListener(new ScreenCastImageDragView.OnDragListener() {
            @Override
            public void onTap(final int action) {
                // Action codes come from the drag view's touched zone: 1 laser, 2 spotlight, 3
                // zoom in, 4 zoom out, 5 rotate, 6 compare; 0 means no button and matches no
                // branch.
                if (action == 1) {
                    if (shakeSwitch) {
                        AlertHelper.vibrate(getContext(), 50L);
                    }
                    if (optionListener != null) {
                        optionListener.onLaserPainter(1);
                        // The toast hints that holding the button, not tapping it, keeps the laser
                        // pointer active.
                        CxToast.makeText(getContext(), "长按启用激光笔").show();
                    }

                } else if (action == 2) {
                    if (shakeSwitch) {
                        AlertHelper.vibrate(getContext(), 50L);
                    }
                    if (optionListener != null) {
                        optionListener.onSpotlight(1);
                        CxToast.makeText(getContext(), "长按启用聚光灯").show();
                    }
                } else if (action == 3) {
                    if (optionListener != null) {
                        // Example: two zoom-in taps then one zoom-out leave activeCount at 1, so
                        // the rocker stays visible; a second zoom-out brings it to 0 and hides it.
                        activeCount++;
                        optionListener.onZoomIn();
                    }

                    // Only shown while the count is positive; starting from -1, one zoom-in
                    // reaches 0 and the rocker stays hidden.
                    if (rockerView.getVisibility() == GONE && activeCount > 0) {
                        rockerView.setVisibility(VISIBLE);
                    }
                } else if (action == 4) {
                    if (optionListener != null) {
                        activeCount--;
                        optionListener.onZoomOut();
                    }
                    // Hides the rocker even when no listener is set, because the count check does
                    // not depend on it.
                    if (activeCount <= 0) {
                        rockerView.setVisibility(GONE);
                    }
                } else if (action == 5) {
                    if (optionListener != null) {
                        optionListener.onRotate();
                    }
                } else if (action == 6) {
                    if (optionListener != null) {
                        optionListener.onCompare();
                    }
                }
            }

            @Override
            public void onLongPress3(final int action) {
                if (shakeSwitch) {
                    AlertHelper.vibrate(getContext(), 50L);
                }

                // Each long press installs a fresh listener on the shared timer; the captured
                // action decides which call repeats on every tick until onRelease stops the timer.
                ScreenCastTimer.getInstance().setListener(new ScreenCastTimer.TickListener() {
                    @Override
                    public void onTick(int index) {
                        if (action == 1) {
                            if (optionListener != null) {
                                optionListener.onLaserPainter(2);
                            }

                        } else if (action == 2) {
                            if (optionListener != null) {
                                optionListener.onSpotlight(2);
                            }
                        } else if (action == 3) {
                            if (optionListener != null) {
                                optionListener.onZoomIn();
                            }
                            // Long-press zoom in or out shows the rocker without touching
                            // activeCount.
                            if (rockerView.getVisibility() == GONE) {
                                rockerView.setVisibility(VISIBLE);
                            }
                        } else if (action == 4) {
                            if (optionListener != null) {
                                optionListener.onZoomOut();
                            }
                            if (rockerView.getVisibility() == GONE) {
                                rockerView.setVisibility(VISIBLE);
                            }
                        } else if (action == 5) {
                            if (optionListener != null) {
                                optionListener.onRotate();
                            }
                        } else if (action == 6) {
                            if (optionListener != null) {
                                optionListener.onCompare();
                            }
                        }
                    }
                });
                ScreenCastTimer.getInstance().start();
            }

            @Override
            public void onRelease() {
                // Called on every finger lift or cancel, after plain taps too, so it must tolerate
                // a timer that was never started.
                ScreenCastTimer.getInstance().stop();
                if (optionListener != null) {
                    optionListener.onTouchEnd();
                }
            }

        });
    }


    public RockerView getRockerView() {
        return rockerView;
    }


    /**
     * 重置遥控器UI
     */
    public void resetDragView() {
        dragView.resetButtons();
    }

    public void setBottomMargin(int bottomMargin) {
        // The cast requires dragView's parent in the layout to be a RelativeLayout; otherwise it
        // throws ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
        if (lp != null) {
            lp.bottomMargin = bottomMargin;
            dragView.setLayoutParams(lp);
        }
    }

    /**
     * 遥控器切换到预览模式
     */
    public void showPreviewControls() {
        // Applies the preview button layout at once instead of waiting for the next touch.
        dragView.showPreviewButtons();
    }

    /**
     * 遥控器切换到比较模式
     */
    public void setCompare(boolean isCompare) {
        // Only stores the flag; button visuals follow it at the next touch down or lift.
        dragView.setCompare(isCompare);
    }

    public void setOnOptionListener(OptionListener oListener) {
        optionListener = oListener;
    }

    public void setOnShakeListener(RockerView.RockerListener sListener) {
        shakeListener = sListener;
        if (rockerView != null) {
            // Always registers in 8-direction mode; the listener is also kept in shakeListener.
            rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_8, shakeListener);
        }
    }

    /**
     * 设置是否需要切换到预览模式的按钮
     */
    public void setPreview(boolean isPreview) {
        // Only stores the flag; the change shows at the next touch down or lift, or through
        // showPreviewControls.
        dragView.setPreview(isPreview);
    }

}
