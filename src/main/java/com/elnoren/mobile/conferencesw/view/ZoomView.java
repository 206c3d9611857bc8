/*
 * A RelativeLayout that tracks one-finger drags and two-finger pinches. It applies the pinch scale
 * to itself through setScaleX/setScaleY, but the drag translation is only accumulated and passed
 * to TranslationListener. The same state machine runs in onInterceptTouchEvent and in
 * onTouchEvent: ACTION_DOWN enters DRAG, ACTION_POINTER_DOWN enters ZOOM_AND_ROTATE and stores the
 * starting spacing, and any up resets to UN_TOUCH. Scale changes from pinching are clamped to
 * [minimumScale, maximumScale]. The original size and screen size are captured on the first
 * layout.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.elnoren.android.util.DimensionUtils;

public class ZoomView extends RelativeLayout {
    public final static String TAG = "ZoomView";
    public Context context;
    /**
     * Current scale, applied to both axes.
     */
    public float scale = 1;
    /**
     * Layout size from the first layout pass; adjustOriginalSize can swap the two values.
     */
    public int originalWidth = 0;
    public int originalHeight  = 0;
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * With the defaults, pinching can only shrink the view, from full size down to 40%.
     */
    public float minimumScale = 0.4F;
    public float maximumScale = 1F;
    //存储上次的位置
    public float lastRawX;
    public float lastRawY;
    //平移的位置
    public float translateX;
    public float translateY;
    //存储两根手指初始间距
    public float startDistance;
    //存储两根手指旋转的初始角度
    public float rotationAngle;
    /**
     * Last raw pointer position, in screen coordinates, used for drag deltas.
     */
    public float pivotY;
    /**
     * Selects what ACTION_MOVE does: nothing, accumulate a drag, or rescale.
     */
    public int touchMode = UN_TOUCH; //当前的触摸模式
    //非触摸的默认模式
    private final static int UN_TOUCH = 0;
    //单指拖动的触摸模式：
    private static final int DRAG = 1;
    //双指放大缩小和旋转的触摸模式
    private static final int ZOOM_AND_ROTATE = 2;
    /**
     * Receives translation and scale changes, plus notice of each lift.
     */
    public TranslationListener translationListener;

    public ZoomView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ZoomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public ZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Being clickable makes super.onTouchEvent return true, so this view keeps receiving the
        // rest of each gesture.
        this.setClickable(true);
    }

    /**
     * Gives the smaller screen side minus 30 dp in pixels. Example: a 1080x2340 screen at density
     * 3 gives 1080 - 90 = 990.
     */
    private int getMaxZoomViewHeight() {
        int orientation = getResources().getConfiguration().orientation;
        int zoomWidth = getWidth();
        int zoomHeight = getHeight();

        return (screenWidth > screenHeight ? screenHeight : screenWidth) - (int) DimensionUtils.dpToPx(getContext(), 30F);
    }

    /**
     * Puts the longer side on the width for landscape and on the height otherwise. Example:
     * 600x400 becomes 400x600 in portrait.
     */
    public void adjustOriginalSize(boolean landscape) {

        int tempWidth = originalWidth;
        int tempHeight = originalHeight;
        if (landscape) {
            //横屏
            originalWidth = Math.max(tempWidth, tempHeight);
            originalHeight = Math.min(tempWidth, tempHeight);
        } else {
            originalWidth = Math.min(tempWidth, tempHeight);
            originalHeight = Math.max(tempWidth, tempHeight);
        }

        Log.i(TAG, landscape + " ; originalWidth = " + originalWidth + " originalHeight = " + originalHeight);
    }

    //更新控件的缩放比例
    public final void updateScale(MotionEvent event) {
        //获取两根手指当前的间距，乘以原来的缩放值后与之前间距求商
        scale = scale * calcSpacing(event) / startDistance;


        int maxHeight = getMaxZoomViewHeight();


        // Example: scale 1 with spacing going from 200 to 100 gives 0.5; going to 50 gives 0.25,
        // which clamps to 0.4.
        if (scale < getMinimumScale()) {
            scale = getMinimumScale();
        }
        if (scale > maximumScale) {
            scale = maximumScale;
        }
    }

    //根据两个触点，计算角度
    public final float calcAngle(MotionEvent event) {
        // Angle in degrees of pointer 0 relative to pointer 1, from atan2. For example, (100,100)
        // against (0,0) gives 45.
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radian = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radian);
    }

    //计算两个触点的距离
    public final float calcSpacing(MotionEvent event) {
        // Needs at least two pointers, because getX(1) throws with only one.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void setScaleRange(float minimumScale, float maximumScale) {
        // The minimum is floored at 0.1; the maximum is stored as given.
        if (minimumScale < 0.1f) {
            minimumScale = 0.1f;
        }
        this.minimumScale = minimumScale;
        this.maximumScale = maximumScale;
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    /**
     * Stops the parent from intercepting the gesture and runs the same tracking here, so drags
     * over children are still seen. It returns the default ViewGroup result, so events still reach
     * the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Log.d(TAG, " onInterceptTouchEvent  ");
        this.getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // ACTION_UP deliberately falls through to the reset below, so onTouchUp fires before
            // onPointerUp.
            case MotionEvent.ACTION_UP:
                if (translationListener != null) {
                    translationListener.onTouchUp();
                }
                //继续执行抬起后的重置
            case MotionEvent.ACTION_POINTER_UP:
                // Once any pointer lifts, moves are ignored until a new ACTION_DOWN, even if one
                // finger stays down.
                touchMode = UN_TOUCH;
                if (translationListener != null) {
                    translationListener.onPointerUp();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                //单指按下时记录位置
                touchMode = DRAG;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    //移动手指时候的事件
                    translateX = translateX + event.getRawX() - lastRawX;
                    translateY = translateY + event.getRawY() - lastRawY;
                    if (translationListener != null) {
                        translationListener.onTranslationChanged(translateX, translateY);
                    }
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                } else if (touchMode == ZOOM_AND_ROTATE) {
                    updateScale(event);
                    if (translationListener != null) {
                        translationListener.onScaleChanged(scale);
                    }
                    setScaleX(scale);
                    setScaleY(scale);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                //多指触摸时计算双指放大缩小的间距
                touchMode = ZOOM_AND_ROTATE;
                startDistance = calcSpacing(event);
                break;
        }
        return super.onInterceptTouchEvent(event);
    }


    /**
     * Lets the owner overwrite the accumulated translation, for example after clamping it, so
     * later drags continue from that value.
     */
    public void setTranslation(float x, float y) {
        //平移
        translateX = x;
        translateY = y;
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //获取初始布局的宽高
        if (originalHeight == 0) {
            originalHeight = getMeasuredHeight();
            originalWidth = getMeasuredWidth();
            if (context != null) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            }
        }
    }

    /**
     * The same tracking as onInterceptTouchEvent, for touches that reach this view directly. Here
     * ACTION_POINTER_DOWN also stores rotationAngle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //getAction与ACTION_MASK进行与运算得到触摸事件类型
        Log.d(TAG, event.getAction()+" event.getAction() & MotionEvent.ACTION_MASK = " + (event.getAction() & MotionEvent.ACTION_MASK));
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                if (translationListener != null) {
                    translationListener.onTouchUp();
                }
                //继续执行抬起后的重置
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = UN_TOUCH;
                if (translationListener != null) {
                    translationListener.onPointerUp();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                //单指按下时记录位置
                touchMode = DRAG;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    //移动手指时候的事件
                    translateX = translateX + event.getRawX() - lastRawX;
                    translateY = translateY + event.getRawY() - lastRawY;
                    if (translationListener != null) {
                        translationListener.onTranslationChanged(translateX, translateY);
                    }
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                } else if (touchMode == ZOOM_AND_ROTATE) {
                    updateScale(event);
                    if (translationListener != null) {
                        translationListener.onScaleChanged(scale);
                    }
                    setScaleX(scale);
                    setScaleY(scale);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                //多指触摸时计算双指放大缩小的间距和旋转的角度
                touchMode = ZOOM_AND_ROTATE;
                startDistance = calcSpacing(event);
                rotationAngle = calcAngle(event);
                break;
        }
        // Being clickable makes this return true for the gesture.
        return super.onTouchEvent(event);
    }


    /**
     * Sets the scale directly, without the min/max clamp.
     */
    public void setScale(float scaleX) {
        scale = scaleX;
        setScaleX(scaleX);
        setScaleY(scaleX);
    }

    public void setTranslationListener(TranslationListener translationListener) {
        this.translationListener = translationListener;
    }

    public interface TranslationListener {
        void onTouchUp();

        void onPointerUp();

        void onScaleChanged(float scale);

        void onTranslationChanged(float x, float y);
    }
}
