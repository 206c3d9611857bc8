/*
 * Pull-to-refresh header whose look follows a small state machine: DONE when hidden, PULL while
 * dragged less than its height, RELEASE once dragged past it, REFRESHING after release, and OTHER,
 * which freezes touch handling. The host passes each touch to handleTouchEvent along with whether
 * its list sits at the top. Move events change state and topOffset, and up or cancel calls
 * handleRelease, which starts refreshing and calls the RefreshListener. updateState redraws the
 * arrow, spinner and tip text for the current state, and finishRefresh returns the header to DONE.
 */
package com.elnoren.mobile.note.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;
import com.gartetor.R;

import java.util.Date;

/****
 * 笔记刷新
 ****/

public class RefreshHeaderView extends FrameLayout {
    public static final String TAG = "RefreshHeaderView";
    public static final int RATIO = 3;
    /**
     * 松开刷新
     */
    public final static int STATE_RELEASE = 0;
    /**
     * 下拉刷新
     */
    public final static int STATE_PULL = 1;
    /**
     * 正在刷新
     */
    public final static int STATE_REFRESHING = 2;
    /**
     * 刷新完成
     */
    public final static int STATE_DONE = 3;
    /**
     * 其他
     */
    public final static int STATE_OTHER = 4;

    public View headerView;

    public TextView tipsTextView;
    public TextView lastUpdatedTextView;
    public ImageView arrowImageView;
    public ProgressBar progressBar;
    // 下拉刷新过程中旋转为朝上
    public RotateAnimation rotateUp;
    // 松手刷新后旋转为朝下
    public RotateAnimation rotateDown;
    // 头部View的高度
    public int headerHeight;
    /**
     * Header offset in pixels: the damped pull distance while pulling or releasing, the full
     * headerHeight while refreshing, and 0 when done.
     */
    public int topOffset;
    /**
     * Holds one of the STATE_ constants; nothing in this class assigns STATE_OTHER, so that value
     * can only come from outside.
     */
    public int state;

    public RefreshListener refreshListener;

    /**
     * 是否记录下了下拉开始位置
     */
    public boolean touchRecorded;
    /**
     * 记录下拉的起始纵向位置
     */
    public int startY;
    /**
     * 用于初始化箭头方向，作为一个标志
     */
    public boolean rotateBack;

    public RefreshHeaderView(@NonNull Context context) {
        super(context);
        inflateView();
    }


    public RefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateView();
    }

    public RefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView();
    }

    /**
     * Applies the visual side of state, so callers set state first and then call this. STATE_OTHER
     * and unknown values leave the views unchanged, and only REFRESHING and DONE also move
     * topOffset.
     */
    public void updateState() {
        switch (state) {
            // 正在刷新
            case STATE_REFRESHING:
                topOffset = headerHeight;
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_refreshing_label2));
                LogFacade.createWriter().d(TAG, "当前状态,正在刷新...");
                break;
            // 松开刷新
            case STATE_RELEASE:
                arrowImageView.setVisibility(VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                // rotateUp keeps its end frame, so the arrow stays turned 180 degrees until
                // rotateDown runs or the animation is cleared.
                arrowImageView.startAnimation(rotateUp);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_release_label2));
                LogFacade.createWriter().d(TAG, "当前状态，松开刷新");
                break;
            // 下拉刷新
            case STATE_PULL:
                arrowImageView.setImageResource(R.drawable.icon_refresh);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (rotateBack) {
                    rotateBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(rotateDown);
                    tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                } else {
                    tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                }
                LogFacade.createWriter().d(TAG, "当前状态，下拉刷新");
                break;
            case STATE_DONE:
                topOffset = 0;
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                // The completed icon stays until the next PULL swaps the refresh icon back in.
                arrowImageView.setImageResource(R.drawable.refresh_completed);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                LogFacade.createWriter().d(TAG, "当前状态，done");
                break;
        }

    }

    public final void inflateView() {
        // Inflating with a root returns that root, so headerView is this FrameLayout itself, now
        // holding the inflated layout.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header1,
                this);

        initViews();
    }

    /**
     * 方法描述：初始化View控件
     */
    public final void initViews() {
        arrowImageView = headerView.findViewById(R.id.head_arrowImageView);
        progressBar = headerView.findViewById(R.id.head_progressBar);
        tipsTextView = headerView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = headerView.findViewById(R.id.head_lastUpdatedTextView);
        // 获得头部View的宽高
        measureView(headerView);
        // 注意这里必须要获得头部View的高度,否则在下面的话将会没值，因为上面对头部View进行了一次Measure
        // 只有测量完成后才具有了高度
        headerHeight = headerView.getMeasuredHeight();
        topOffset = 0;
        // 设置offset之后，必须使得它重新draw一次主要是重新draw头部的位置高度
        headerView.invalidate();
        // 初始化RotateAnimation
        rotateUp = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setInterpolator(new LinearInterpolator());
        // The turn up takes 250 ms and the turn back takes 200 ms, both at constant speed.
        rotateUp.setDuration(250);
        rotateUp.setFillAfter(true);

        rotateDown = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setInterpolator(new LinearInterpolator());
        rotateDown.setDuration(200);
        rotateDown.setFillAfter(true);

        // 一开始的状态就是下拉刷新完成的状态，所以为done
        state = STATE_DONE;

    }

    /**
     * 方法描述：测量View，以便获得其高度
     */
    public void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        // When no layout params are set yet, a match-parent width and a wrap-content height are
        // assumed.
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 is unspecified with size 0, so the width spec depends only on
        // p.width.
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        int tempHeight = p.height;
        // A fixed positive height is measured exactly; match-parent or wrap-content heights are
        // measured unspecified, so the header reports its natural height, which becomes
        // headerHeight.
        if (tempHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(width, height);
    }

    /**
     * 根据触摸事件更新下拉刷新状态
     *
     * @param ev       触摸事件
     * @param canReset 列表是否处于顶部，可以开始记录下拉位置
     * @return 始终返回false，不拦截这次Touch事件
     */
    public boolean handleTouchEvent(MotionEvent ev, boolean canReset) {
        // getAction is compared unmasked, so secondary-pointer down and up events match no case
        // here.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded once per gesture and only while the list is at the
                // top; if the down arrives while the list is scrolled, the first move at the top
                // records it instead.
                if (canReset && !touchRecorded) {
                    // 记录当前位置
                    touchRecorded = true;
                    startY = (int) ev.getY();
                    LogFacade.createWriter().d(TAG, "在down时候记录当前位置‘");
                }
                break;
            case MotionEvent.ACTION_UP:
                handleRelease();
                break;
            case MotionEvent.ACTION_CANCEL: // 事件被上层拦截
                handleRelease();
                break;
            case MotionEvent.ACTION_MOVE:
                int tempY = (int) ev.getY();
                if (!touchRecorded && canReset) {
                    LogFacade.createWriter().d(TAG, "在move时候记录下位置");
                    touchRecorded = true;
                    startY = tempY;
                }
                // 正在刷新的时候触摸滚动ListView并不需要进行Header的更新
                // 所以下面的步骤就不需要执行
                if (state != STATE_REFRESHING && touchRecorded && state != STATE_OTHER) {
                    // 如果用户已经通过下拉刷新完成了刷新状态的松手
                    // 此时下拉头应该成隐藏状态，如果仍然继续下拉并不会改变下拉头的状态
                    // 如果用户没有通过刷新完成状态直接松手
                    // 此时下拉头应该会由下拉刷新状态变成隐藏状态，这里就是判断这一种情况
                    // 手指不是每次都是一格一格往下移的，有可能会有大幅度的移动，细节处理
                    if (state == STATE_RELEASE) {
                        // tempY - startY)/3 就是这次事件的高度差距
                        if ((tempY - startY) / 3 < headerHeight && tempY - startY > 0) {
                            // Example: headerHeight 60, start y 100, finger at 250. (250 - 100) /
                            // 3 = 50 < 60 and the difference is positive, so a header that was
                            // past the threshold drops back to PULL.
                            state = STATE_PULL;
                            updateState();
                            LogFacade.createWriter().d(TAG, "由松开刷新状态转变到下拉刷新状态");
                        }
                        // 一下子推到顶了
                        else if (tempY - startY <= 0) {
                            // The finger is at or above the start point, so the header hides in
                            // one step.
                            state = STATE_DONE;
                            updateState();
                            LogFacade.createWriter().d(TAG, "由松开刷新状态转变到done状态");
                        }
                    }
                    if (state == STATE_PULL) {
                        // tempY - startY)/3就是刚刚的按下到现在移动的距离
                        if ((tempY - startY) / 3 >= headerHeight) {
                            // Example: headerHeight 60, start y 100, finger at 290. 190 / 3 = 63
                            // >= 60, so PULL becomes RELEASE, and rotateBack is set so that a
                            // later return to PULL turns the arrow back down.
                            state = STATE_RELEASE;
                            rotateBack = true;
                            updateState();
                            LogFacade.createWriter().d(TAG, "由done或者下拉刷新状态转变到松开刷新");
                        } else if (tempY - startY <= 0) {// 上移动到置顶了不用显示下拉刷新的头部了
                            state = STATE_DONE;
                            updateState();
                            LogFacade.createWriter().d(TAG, "由DOne或者下拉刷新状态转变到done状态");

                        }
                    }
                    // 如果是一格一格来的
                    if (state == STATE_DONE && tempY - startY > 0) {
                        // DONE only leads to PULL here, because the PULL check above has already
                        // run for this event; even a large jump reaches RELEASE only on the next
                        // move event.
                        state = STATE_PULL;
                        updateState();

                    }
                    if (state == STATE_PULL || state == STATE_RELEASE) {
                        //阻尼系数
                        topOffset = (tempY - startY)/3;
                    }


                }
                break;
        }
        return false;
    }

    /**
     * 通知父控件刷新
     */
    public final void notifyRefresh() {
        // The header stays in REFRESHING after this until finishRefresh is called, whether or not
        // a listener is set.
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * 方法描述：刷新完毕收回去，调用该方法
     */
    public void finishRefresh() {
        // Calls made while already DONE do nothing, so the update time is stamped only once per
        // refresh.
        if (state != STATE_DONE) {
            state = STATE_DONE;
            lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
            updateState();
        }
    }


    public void handleRelease() {
        // REFRESHING and OTHER ignore the release, but the gesture flags below are reset in every
        // case so the next down can record a new start point.
        if (state != STATE_REFRESHING && state != STATE_OTHER) {
            // 如果当前的状态为下拉刷新，则直接做隐藏处理
            if (state == STATE_PULL) {
                state = STATE_DONE;
                updateState();
                LogFacade.createWriter().d(TAG, "由下拉刷新状态，到done状态");
            }
            // 如果当前松开刷新状态，将下拉刷新header整体显示出来
            if (state == STATE_RELEASE) {
                // This check comes after the PULL block, and a PULL state has already become DONE
                // there, so one release makes at most one of the two transitions.
                state = STATE_REFRESHING;
                updateState();
                notifyRefresh();
                LogFacade.createWriter().d(TAG, "由松开刷新状态，到done状态");
            }
        }
        touchRecorded = false;
        rotateBack = false;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface RefreshListener {
        void onRefresh();
    }

}
