/*
 * A FrameLayout that holds one child surface and lets the user pan it with one finger and
 * pinch-zoom it with two, keeping it inside or covering this view's bounds. During a pinch only
 * the child's view scale changes. When the finger lifts, handleTouchUp folds that scale into the
 * child's layout width and height, resets the view scale to 1, and multiplies it into the running
 * `scale`. The running total, times any live pinch factor, is sent to
 * LessonOnlineManager.setScreenShareScale. Touches do nothing until addMeetingSurfaceView has been
 * called. They are also ignored while minimised, or when the shown user's uid matches the exchange
 * user's uid; in that case only a double tap is detected.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.ConferenceUserManager;

public class ScaleRootView extends FrameLayout {

    /**
     * The single panned and zoomed child. It is null until addMeetingSurfaceView runs and again
     * after removeView takes it out; while it is null, onTouchEvent returns false.
     */
    public ViewGroup meetingSurfaceView;
    /**
     * True between a second pointer going down and a pointer lifting. It makes calTouchCenterPoint
     * use the two-finger midpoint and turns on the zoom branch of ACTION_MOVE.
     */
    public boolean isZooming = false;
    /**
     * Previous touch centre, relative to the child's left/top. An x of Integer.MIN_VALUE marks it
     * as reset, so the next move only records a new centre instead of jumping.
     */
    public Point lastCenterPoint = new Point();
    /**
     * Pointer spacing at the previous pinch step; 0 means there is no usable baseline.
     */
    public float lastDistance;

    public static final float SIDE_MARGIN_DP = 30;

    /**
     * Limits applied to the total scale, meaning `scale` times the child's live view scale.
     */
    public static final float MIN_SCALE = 1F;
    public static final float MAX_SCALE = 3F;

    /**
     * Scale already baked into the child's layout size, as the product of every finished pinch.
     * For example, pinches of 1.5 and then 1.2 leave 1.8.
     */
    public float scale = 1F;
    public UserStatusData userStatusData;
    /**
     * Time of the ACTION_DOWN that opened the current double-tap window.
     */
    public long lastClickTime;
    public UserStatusListener listener;


    public boolean showMinium = false;

    public ScaleRootView(@NonNull Context context) {
        this(context, null);
    }

    public ScaleRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Publishes the starting scale of 1 before any gesture.
        LessonOnlineManager.getInstance(getContext()).setScreenShareScale(scale);
    }

    /**
     * Zeroes the translation so the child starts at its laid-out position. handleTouchUp later
     * casts the child's layout params to MarginLayoutParams.
     */
    public void addMeetingSurfaceView(ViewGroup meetingSurfaceView, ViewGroup.MarginLayoutParams marginLayoutParams) {
        this.meetingSurfaceView = meetingSurfaceView;
        this.meetingSurfaceView.setTranslationX(0);
        this.meetingSurfaceView.setTranslationY(0);
        super.addView(meetingSurfaceView, marginLayoutParams);
    }

    /**
     * 多个触点的中心
     * 触点->根布局
     * 屏幕上的点转到 view 上的 point
     */
    public final Point calTouchCenterPoint(MotionEvent event) {
        // Uses the midpoint of pointers 0 and 1 while zooming, otherwise the primary pointer,
        // truncated to int. It then subtracts the child's left/top. Example: pointers (100,200)
        // and (300,400) give (200,300); with the child at left 20, top 10 this becomes (180,290).
        Point centerPoint = new Point();
        if (isZooming && event.getPointerCount() > 1) {
            centerPoint.set((int) ((event.getX(0) + event.getX(1)) / 2), (int) ((event.getY(0) + event.getY(1)) / 2));
        } else {
            LogFacade.createWriter().i("ScaleRootView", "calTouchCenterPoint:" + event.getX() + "----" + event.getY());
            centerPoint.set((int) event.getX(), (int) event.getY());
        }
        LogFacade.createWriter().i("ScaleRootView", "calTouchCenterPoint1:" + centerPoint);
        centerPoint.offset(-meetingSurfaceView.getLeft(), -meetingSurfaceView.getTop());
        LogFacade.createWriter().i("ScaleRootView", "calTouchCenterPoint2:" + centerPoint);
        return centerPoint;
    }

    public boolean isShowMinium() {
        return showMinium;
    }

    public final void handleTouchUp() {
        // A view scale of exactly 1 means no pinch changed anything since the last bake, so
        // nothing is resized.
        float curScale = meetingSurfaceView.getScaleX();
        LogFacade.createWriter().i("ScaleRootView", "onTouchUp1.....scale=====" + curScale);
        if (curScale == 1) {
            return;
        }

        // Example: scale 1.5 with a view scale of 1.2 gives 1.8; in a 1000x600 root the child's
        // layout becomes 1800x1080.
        scale *= curScale;
        LessonOnlineManager.getInstance(getContext()).setScreenShareScale(scale);

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) meetingSurfaceView.getLayoutParams();
        // The new size comes from this root's size times the total scale, not from the child's
        // current size.
        marginLayoutParams.width = (int) (getWidth() * scale);
        marginLayoutParams.height = (int) (getHeight() * scale);
        meetingSurfaceView.setLayoutParams(marginLayoutParams);
        // Resetting the view scale makes the next pinch's factors relative to the new layout size,
        // because ACTION_MOVE multiplies from the current getScaleX.
        meetingSurfaceView.setScaleX(1);
        meetingSurfaceView.setScaleY(1);

        LogFacade.createWriter().i("ScaleRootView", "onTouchUp2.....");
    }

    //计算两个触点的距离
    public final float calSpacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1, for example (0,0) and (30,40) give 50. With
        // a single pointer, getX(1) throws; the error is logged and 0 is returned, which
        // ACTION_MOVE treats as "no baseline".
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            LogFacade.createWriter().error("ScaleRootView spacing error:", e);
        }
        return 0;
    }

    public final void translationView(float transX, float transY) {
        LogFacade.createWriter().i("ScaleRootView", "translationView1:" + transX + "," + transY);
        // These are layout sizes and ignore the live view scale, so during a pinch the clamp uses
        // the size from the last bake.
        float width = meetingSurfaceView.getWidth();
        float height = meetingSurfaceView.getHeight();
        PointF pCenter = new PointF(getWidth() / 2, getHeight() / 2);
        LogFacade.createWriter().i("ScaleRootView", "translationView1:width===" + width + "---height===" + height);
        LogFacade.createWriter().i("ScaleRootView", "translationView1:getWidth()===" + getWidth() + "---getHeight()===" + getHeight());
        LogFacade.createWriter().i("ScaleRootView", "translationView1:pCenter===" + pCenter);
        // Rectangle the child would occupy if its centre sat at this view's centre plus the
        // requested translation.
        RectF currentRect = new RectF(pCenter.x + transX - width / 2, pCenter.y + transY - height / 2, pCenter.x
                + transX + width / 2, pCenter.y + transY + height / 2);
        LogFacade.createWriter().i("ScaleRootView", "translationView1:" + currentRect);
        //限定遮盖范围
        if (width <= getWidth()) {
            if (currentRect.left < 0) {
                transX = +width / 2 - pCenter.x;
            } else if (currentRect.right > getWidth()) {
                transX = +getWidth() - width / 2 - pCenter.x;
            }
        } else {
            if (currentRect.left > 0) {
                transX = +width / 2 - pCenter.x;
            } else if (currentRect.right < getWidth()) {
                transX = +getWidth() - width / 2 - pCenter.x;
            }
        }

        // The same rule vertically, using heights and the top/bottom edges.
        if (height <= getHeight()) {
            if (currentRect.top < 0) {
                transY = +height / 2 - pCenter.y;
            } else if (currentRect.bottom > getHeight()) {
                transY = +getHeight() - height / 2 - pCenter.y;
            }
        } else {
            if (currentRect.top > 0) {
                transY = +height / 2 - pCenter.y;
            } else if (currentRect.bottom < getHeight()) {
                transY = +getHeight() - height / 2 - pCenter.y;
            }
        }
        LogFacade.createWriter().i("ScaleRootView", "translationView2:" + transX + "," + transY);
        meetingSurfaceView.setTranslationX(transX);
        meetingSurfaceView.setTranslationY(transY);
    }

    public ViewGroup getMeetingSurfaceView() {
        return meetingSurfaceView;
    }

    public UserStatusData getUserStatusData() {
        return userStatusData;
    }

    /**
     * Returns false when minimised, when there is no child, or for the user's own tile, so the
     * event goes elsewhere. Otherwise it returns true to keep receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //最小化显示时不处理触摸
        if(showMinium){
            return false;
        }

        if (meetingSurfaceView == null) {
            return false;
        }
        //自己的不可放大
        if (userStatusData != null && ConferenceUserManager.getInstance().getExchangeData() != null && TextUtils.equals("" + userStatusData.mUid, "" + ConferenceUserManager.getInstance().getExchangeData().mUid)) {
            // A down more than 1000 ms after lastClickTime opens a new window. A down within 500
            // ms calls onDoubleTap(null). Between 500 and 1000 ms nothing happens and the window
            // is kept. Example: downs at 0 and 300 fire; downs at 0 and 700 do not.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > 2 * 500L) {
                    lastClickTime = currentTime;
                } else {
                    if (currentTime - lastClickTime <= 500L) {
                        if (listener != null) {
                            listener.onDoubleTap(null);
                        }
                    }
                }
            }
            // The user's own tile is never zoomed or panned.
            return false;
        }
        // Masking strips the pointer index so secondary-pointer actions match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP:
                LogFacade.createWriter().i("ScaleRootView", "MotionEvent.ACTION_POINTER_UP...");
                // Resetting the centre makes the remaining finger's next move re-anchor, so the
                // view does not jump from the old midpoint to the single finger.
                isZooming = false;
                lastDistance = 0;
                lastCenterPoint.set(Integer.MIN_VALUE, Integer.MIN_VALUE);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LogFacade.createWriter().i("ScaleRootView", "MotionEvent.ACTION_POINTER_DOWN...");
                if (event.getPointerCount() < 2) {
                    LogFacade.createWriter().i("ScaleRootView", "MotionEvent.ACTION_POINTER_DOWN< 2....");
                    return true;
                }
                // Seeds the pinch with the current spacing and midpoint as the baseline.
                isZooming = true;
                lastDistance = calSpacing(event);
                Point centerTouchPoint = calTouchCenterPoint(event);
                lastCenterPoint.set(centerTouchPoint.x, centerTouchPoint.y);
                break;
            case MotionEvent.ACTION_UP:
                isZooming = false;
                LogFacade.createWriter().i("ScaleRootView", "MotionEvent.ACTION_UP.....");
                // Lifting the last finger bakes any live pinch scale into the layout size.
                handleTouchUp();
                break;
            case MotionEvent.ACTION_DOWN:
                LogFacade.createWriter().i("ScaleRootView", "MotionEvent.ACTION_DOWN.....");
                Point centerTouchPoint1 = calTouchCenterPoint(event);
                LogFacade.createWriter().i("ScaleRootView", "MotionEvent.ACTION_DOWN.....centerTouchPoint==" + centerTouchPoint1);
                // Anchors panning at the first finger so the first move applies only its own
                // delta.
                lastCenterPoint.set(centerTouchPoint1.x, centerTouchPoint1.y);
                break;
            case MotionEvent.ACTION_MOVE:
                LogFacade.createWriter().i("ScaleRootView", "MotionEvent.ACTION_MOVE.....");
                Point centerTouchPoint2 = calTouchCenterPoint(event);
//                中心点已被重置时，只记录当前中心点
                if (lastCenterPoint.x == Integer.MIN_VALUE) {
                    LogFacade.createWriter().i("ScaleRootView", "MotionEvent.ACTION_MOVE.....lastCenterPoint.x" + lastCenterPoint.x);
                    lastCenterPoint.set(centerTouchPoint2.x, centerTouchPoint2.y);
                    return true;
                }
                float pointTranslationX = meetingSurfaceView.getTranslationX();
                float pointTranslationY = meetingSurfaceView.getTranslationY();
                // A non-finite translation is treated as 0 so it cannot carry into the new one.
                float transX = Float.isNaN(pointTranslationX) || Float.isInfinite(pointTranslationX) ? 0 : pointTranslationX;
                float transY = Float.isNaN(pointTranslationY) || Float.isInfinite(pointTranslationY) ? 0 : pointTranslationY;
                if (isZooming) {
                    LogFacade.createWriter().i("ScaleRootView", "MotionEvent.ACTION_MOVE.....isZoom==" + isZooming);
                    // One pointer is left while the zoom flag is still set, so the zoom state
                    // resets as it does on ACTION_POINTER_UP.
                    if (event.getPointerCount() < 2) {
                        LogFacade.createWriter().i("ScaleRootView", "MotionEvent.ACTION_MOVE....event.getPointerCount() < 2");
                        isZooming = false;
                        lastDistance = 0;
                        lastCenterPoint.set(Integer.MIN_VALUE, Integer.MIN_VALUE);
                        return true;
                    }
                    float nextDistance = calSpacing(event);
                    float curScale = meetingSurfaceView.getScaleX();
                    // With no baseline the move is dropped. lastDistance stays 0, so zooming waits
                    // for the next ACTION_POINTER_DOWN.
                    if (lastDistance == 0) {
                        LogFacade.createWriter().i("ScaleRootView", "MotionEvent.ACTION_MOVE.....lastDist == 0");
                        return true;
                    }
                    // Example: a view scale of 1 with spacing going from 200 to 300 gives 1.5.
                    // With scale 2.5 the total would be 3.75, which exceeds MAX_SCALE, so
                    // realScale becomes 3/2.5 = 1.2.
                    float realScale = curScale * (nextDistance / lastDistance);
                    if (scale * realScale > MAX_SCALE) {
                        realScale = MAX_SCALE / scale;
                    } else if (scale * realScale < MIN_SCALE) {
                        // The total can never drop below MIN_SCALE, which means the child is never
                        // smaller than the size at which it started.
                        realScale = MIN_SCALE / scale;
                    }
                    LogFacade.createWriter().i("ScaleRootView", "MotionEvent.ACTION_MOVE.....scale ==" + realScale);
                    // The view is not touched if the ratio came out non-finite.
                    if (Float.isNaN(realScale) || Float.isInfinite(realScale)) {
                        return true;
                    }
                    meetingSurfaceView.setScaleX(realScale);
                    meetingSurfaceView.setScaleY(realScale);
                    // Publishes the live total while the pinch is still in progress.
                    LessonOnlineManager.getInstance(getContext()).setScreenShareScale(scale * realScale);
//                    缩放
                    PointF viewCenter = new PointF(meetingSurfaceView.getWidth() / 2, meetingSurfaceView.getHeight() / 2);
                    // Both centres are shifted by the child's left/top before the compensation is
                    // computed.
                    viewCenter.offset(-meetingSurfaceView.getLeft(), -meetingSurfaceView.getTop());
//                    复制
                    PointF pCenter = new PointF(lastCenterPoint);
                    pCenter.offset(-meetingSurfaceView.getLeft(), -meetingSurfaceView.getTop());
                    // Moves the translation by (pCenter - viewCenter) * (1 - realScale/curScale),
                    // which keeps content near the pinch point in place. Example: an offset of 100
                    // and a step ratio of 1.5 shift the translation by -50.
                    transX = (pCenter.x - (viewCenter.x + (pCenter.x - viewCenter.x) * (realScale / curScale))) + transX;
                    transY = (pCenter.y - (viewCenter.y + (pCenter.y - viewCenter.y) * (realScale / curScale))) + transY;
                    // The next step measures its ratio from this spacing.
                    lastDistance = nextDistance;
                }
                // Both panning and zooming also move by how far the touch centre travelled since
                // the last event.
                transX += centerTouchPoint2.x - lastCenterPoint.x;
                transY += centerTouchPoint2.y - lastCenterPoint.y;
                LogFacade.createWriter().i("ScaleRootView", "MotionEvent.ACTION_MOVE.....transX==" + transX + "----transY==" + transY);
//                平移，超出边界时移动到屏幕边缘
                translationView(transX, transY);
//                存储
                lastCenterPoint.set(centerTouchPoint2.x, centerTouchPoint2.y);
                break;
            default:
                break;
        }
        // Every handled action is consumed.
        return true;
    }

    /**
     * Clears the reference when the child is removed, so touch handling stops.
     */
    @Override
    public void removeView(View view) {
        super.removeView(view);
        if (meetingSurfaceView != null && view.equals(meetingSurfaceView)) {
            meetingSurfaceView = null;
        }
    }

    public void setListener(UserStatusListener listener) {
        this.listener = listener;
    }

    public void setShowMinium(boolean showMinium) {
        this.showMinium = showMinium;
    }

    public void setUserStatusData(UserStatusData userBean) {
        this.userStatusData = userBean;
    }

    /**
     * Within this class, onDoubleTap is only ever called with null.
     */
    public interface UserStatusListener {
        void onDoubleTap(UserStatusData userStatusData);
    }
}
