/*
 * Custom View drawing a small colored badge with centered text that the user can pull away with a
 * finger; pulling past a trigger distance and releasing calls the DraggableFlagListener and hides
 * the badge, otherwise the radius springs back with a bounce. onSizeChanged captures sizes and
 * layout params once, onTouchEvent swaps in full-size drag params and updates a DragVector from
 * each touch, and onDraw renders the resting badge, a stretched bridge between anchor and finger,
 * or the finger circle alone. Static helpers compute tab-based positions into the shared flagX and
 * flagY.
 */
package com.elnoren.mobile.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

public class DraggableFlagView extends View {
    public static final String LOG_TAG = "DraggableFlagView";
    /**
     * Set once the drag distance passes triggerDistance; during a drag it switches onDraw to the
     * finger circle alone, and on release it chooses between firing the listener and animating
     * back.
     */
    public boolean readyToTrigger = false;
    /**
     * Tab geometry and anchor filled by init; tabWidth and maxY bound the area where ACTION_DOWN
     * starts a drag.
     */
    public int anchorX, tabIndex, maxY, tabWidth, halfTabWidth;
    public int anchorY;
    public Paint circlePaint;
    /**
     * Pixel sizes set on the first nonzero size; currentRadius shrinks while dragging and returns
     * to baseRadius at rest.
     */
    public int currentRadius, baseRadius, triggerDistance;
    public TextPaint textPaint;
    public Paint.FontMetrics fontMetrics;
    public String text = "";
    public int currentX = 0;
    public int currentY = 0;
    public Point locationPoint = new Point();
    public DragVector dragVector = new DragVector();
    public Point touchPoint = new Point();
    public Context context;
    public int viewWidth, viewHeight; // bezel bounds
    /**
     * True when the first touch already lies beyond triggerDistance; while set, ACTION_MOVE is
     * ignored and nothing is drawn because currentRadius is 0.
     */
    public boolean detached = false;
    public RelativeLayout.LayoutParams originalParams; // original layout params of super class after layout..
    public RelativeLayout.LayoutParams dragParams; // layout params for draggable state of hole view.
    /**
     * Window position of this view, offset by the content top when possible; null until
     * updateLocation first runs.
     */
    public int[] locationInWindow;
    public boolean dragging;
    public DraggableFlagListener listener;
    public int accentColor;
    /**
     * Static, so every instance shares the last values written by placeOnTab or computeFlagY.
     */
    public static int flagX = 0;
    public static int flagY = 0;
    /**
     * Lets onSizeChanged record only the first nonzero size, so resizing to fill the parent during
     * a drag does not overwrite viewWidth and viewHeight.
     */
    public boolean firstSize = true;
    public Path path = new Path();

    /**
     * Window coordinates of the anchor during a drag, Float.MAX_VALUE outside one.
     */
    public float centerScreenX = Float.MAX_VALUE;
    public float centerScreenY = Float.MAX_VALUE;

    public DraggableFlagView(Context context) {
        super(context);
        this.accentColor = getResources().getColor(R.color.color_ff7e00);
        // anchorX, anchorY, tabIndex, maxY and tabWidth are still their default 0 here, so
        // geometry stays zero until init runs again with real values; accentColor is set first
        // because init copies it into circlePaint.
        init(context, anchorX, anchorY, tabIndex, maxY, tabWidth);
    }

    public DraggableFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.accentColor = getResources().getColor(R.color.color_ff7e00);
        init(context, anchorX, anchorY, tabIndex, maxY, tabWidth);
    }

    public DraggableFlagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.accentColor = getResources().getColor(R.color.color_ff7e00);
        init(context, anchorX, anchorY, tabIndex, maxY, tabWidth);
    }

    public static int measureWidth(View view){
        // UNSPECIFIED specs let the view report its natural size; the call runs a measure pass and
        // changes the view's measured dimensions.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }
    public static int measureHeight(View view){
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
    public static void setViewPosition(View view, int x, int y){
        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        // Left and top margins place the view at x and y; right and bottom become width plus x and
        // height plus y, then everything is wrapped in RelativeLayout params.
        mlp.setMargins(x, y, mlp.width + x, mlp.height + y);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mlp);
        view.setLayoutParams(lp);
    }

    public static void placeOnTab(View view, int maxX, int maxY, int tabHeight, int tabNum, int index, int statusBarHeight){
        // Example: maxX 1080 and tabNum 4 give tabWidth 270 and halfTabWidth 135; index 3 yields
        // flagX 5 + 135 + 540 = 680, and flagY ends as maxY minus tabHeight minus statusBarHeight
        // plus 20.
        int tabWidth = maxX / tabNum;
        int halfTabWidth = tabWidth / 2;
        flagX = halfTabWidth;
        flagY = maxY - tabHeight - statusBarHeight;
        // For index 1 the else formula gives the same 5 + halfTabWidth, since index - 1 is 0.
        if (index == 1) {
            flagX = 5 + halfTabWidth;
        } else {
            flagX = 5 + halfTabWidth + (index - 1) * tabWidth;
        }
        flagY = 20 + flagY;
        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        mlp.setMargins(flagX, flagY, mlp.width + flagX, mlp.height + flagY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mlp);
        view.setLayoutParams(lp);
    }

    public int getContentTop( Activity activity){
        Window window = activity.getWindow();
        // Top of the content view inside the window, used to turn window coordinates into
        // content-relative ones.
        View v = window.findViewById(Window.ID_ANDROID_CONTENT);
        return v.getTop();
    }

    public int computeFlagX(int maxX, int tabNum, int index, int statusBarHeight){
        int tabWidth = maxX / tabNum;
        int halfTabWidth = tabWidth / 2;
        // If dpToPx turns 10dp into 30px, tabWidth 270 and index 2 give 135 + 30 + 270 = 435.
        int padding = (int) DimensionUtils.dpToPx(context, 10);
        int flagPosition;

        if (index == 1) {
            flagPosition = halfTabWidth + padding;
        } else {
            int offset = halfTabWidth + padding + (index - 1) * tabWidth;
            flagPosition = offset ;
        }
        return  flagPosition;
    }

    public int computeFlagY(int maxY, int tabHeight, int statusBarHeight){
        // Also overwrites the shared static flagY.
        flagY = (int) (maxY - tabHeight - statusBarHeight + DimensionUtils.dpToPx(context, 10));
        return  flagY;
    }

    /**
     * Copies geometry into fields, builds the circle paint from accentColor and a centered white
     * 12sp text paint, and starts the badge 8px below anchorY.
     */
    public void init(Context context, int anchorX, int anchorY, int index, int maxY, int tabWidth) {
        this.context = context;
        this.anchorX = anchorX;
        this.tabWidth = tabWidth;
        this.anchorY = anchorY;
        this.halfTabWidth = tabWidth / 2;
        this.tabIndex = index;
        this.maxY = maxY;

        setBackgroundColor(Color.TRANSPARENT);
        circlePaint = new Paint();
        circlePaint.setColor(accentColor);
        circlePaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DimensionUtils.spToPx(context, 12));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Cached once; onDraw uses its ascent and descent to center text vertically.
        fontMetrics = textPaint.getFontMetrics();

        currentX = anchorX;
        currentY = anchorY + 8;
    }

    public String getText(){
        return this.text;
    }

    public void setText(String aText) {
        this.text = aText;
        // Showing the view undoes reset, which hid it; postInvalidate schedules a redraw and may
        // be called off the UI thread.
        setVisibility(View.VISIBLE);
        postInvalidate();
    }

    public void setOnDraggableFlagViewListener(DraggableFlagListener aListener) {
        this.listener = aListener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An attached drag draws the bridge, or past the trigger only the finger circle; a
        // detached drag or idle state falls to the resting badge, which draws nothing when
        // currentRadius is 0.
        if (dragging && !detached) {
            int x = touchPoint.x;
            int y = touchPoint.y;
            if (!readyToTrigger) {
                // Draw starting circle.
                canvas.drawCircle(currentX, currentY, currentRadius, circlePaint);
                // Draw finger circle.
                canvas.drawCircle(x, y, baseRadius, circlePaint);
                // Draw the bridges..

                path.reset();
                // ACTION_MOVE stores deltaY negated, so (deltaY, deltaX) / hypotenuse is a unit
                // vector perpendicular to the on-screen drag; offsetting both circle centers along
                // it gives the bridge edges.
                double divisor = dragVector.hypotenuse;
                double xProjection = dragVector.deltaY / divisor;
                double yProjection = dragVector.deltaX / divisor;

                // Bridge start line. perpendicular translation of starting radius.
                // Does not matter which direction it goes.
                path.moveTo((float) (currentX - (xProjection * currentRadius)), (float) (currentY - (yProjection * currentRadius)));
                path.lineTo((float) (currentX + (xProjection * currentRadius)), (float) (currentY + (yProjection * currentRadius)));
                // Line to upper radius. Right side.
                float midX = ((currentX + x) / 2);
                float midY = ((currentY + y) / 2);
                // control point for bezier curves.
                path.quadTo(midX, midY, (float) (x + (xProjection * baseRadius)), (float) (y + (yProjection * baseRadius)));
                // Curve to and from upper radius. top A.
                // Line across to left side of upper radius
                path.lineTo((float) (x - (xProjection * baseRadius)), (float) (y - (yProjection * baseRadius)));
                // Curve from upper radius to floating radius. left side.
                path.quadTo((currentX + x) / 2, (currentY + y) / 2, (float) (currentX - (xProjection * currentRadius)), (float) (currentY - (yProjection * currentRadius)));
                // Curve from floating radius to starting radius. bottom A.
                canvas.drawPath(path, circlePaint);
            } else {
                canvas.drawCircle(x, y, baseRadius, circlePaint);
            }
        } else {
            if (currentRadius > 0) {
                canvas.drawCircle(currentX, currentY, currentRadius, circlePaint);
                // Text appears only at full radius, so it stays hidden while a drag or the bounce
                // animation changes the circle.
                if (currentRadius == baseRadius) {
                    // ascent is negative; for example ascent -11 and descent 3 give 8, and a
                    // baseline at currentY + 4 centers the glyphs on the circle.
                    float textHeight = -fontMetrics.ascent - fontMetrics.descent;
                    canvas.drawText(text, currentX, currentY + textHeight / 2, textPaint);
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (firstSize && w > 0 && h > 0) {
            firstSize = false;
            this.viewWidth = w;
            this.viewHeight = h;
            // A 6dp badge radius and 55dp trigger distance, fixed from here on; updateLocation
            // records where the view sits at rest.
            baseRadius = (int) DimensionUtils.dpToPx(context, 6);
            currentRadius = baseRadius;
            triggerDistance = (int) DimensionUtils.dpToPx(context, 55);
            updateLocation();

            ViewGroup.LayoutParams tempParams = getLayoutParams();

            // originalParams is kept only when the parent supplies RelativeLayout params, and it
            // is the object restored after each drag.
            if (RelativeLayout.LayoutParams.class.isAssignableFrom(tempParams.getClass())) {
                this.originalParams = (RelativeLayout.LayoutParams) tempParams;
            }

            // A separate params object with the resting size, so enlarging it during a drag leaves
            // originalParams untouched until release.
            this.dragParams = new RelativeLayout.LayoutParams(tempParams.width, tempParams.height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int flagWidth = (int) event.getX();
        int currentHeight = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only inside the fourth tab slot, inset 5px per side, and
                // vertically between the badge and maxY; with tabWidth 270 that is 815 < x < 1075.
                if (tabWidth * 3 + 5 < flagWidth && flagWidth < tabWidth * 4 - 5 && currentY < currentHeight
                        && currentHeight < maxY) {
                    dragging = true;
                    // 自适应大小
                    setLayoutParams(dragParams);

                    touchPoint.x = (int) event.getX();
                    touchPoint.y = (int) event.getY();
                    // Filling the parent lets the finger circle and bridge draw beyond the resting
                    // bounds; dragParams is edited in place.
                    resizeView(this, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    // Anchor converted to window coordinates using the location recorded by the
                    // setLayoutParams calls just above.
                    centerScreenX = currentX + locationInWindow[0];
                    centerScreenY = currentY + locationInWindow[1];

                    dragVector.deltaX = event.getX() - centerScreenX;
                    dragVector.deltaY = event.getY() - centerScreenY;
                    dragVector.hypotenuse = Math.sqrt(dragVector.deltaX * dragVector.deltaX + dragVector.deltaY * dragVector.deltaY);
                    handleDragStart((int) dragVector.hypotenuse);
                } else {
                    // Declining ACTION_DOWN means Android delivers none of this gesture's later
                    // MOVE or UP events to this view.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A detached drag keeps its last dragVector and radius until release.
                if (!detached) {
                    dragVector.deltaX = event.getX() - centerScreenX;
                    dragVector.deltaY = event.getY() - centerScreenY;
                    dragVector.deltaY *= -1;
                    dragVector.hypotenuse = Math.sqrt(dragVector.deltaX * dragVector.deltaX + dragVector.deltaY * dragVector.deltaY);
                    updateRadiusDuringDrag((int) dragVector.hypotenuse);
                    postInvalidate();
                    touchPoint.x = (int) event.getX();
                    touchPoint.y = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    detached = false;
                    setLayoutParams(originalParams);
                    // Release distance is measured from currentX and currentY in view coordinates,
                    // not from the window-based center used while moving.
                    dragVector.deltaX = event.getX() - currentX;
                    dragVector.deltaY = event.getY() - currentY;
                    dragVector.hypotenuse = Math.sqrt(dragVector.deltaX * dragVector.deltaX + dragVector.deltaY * dragVector.deltaY);
                    updateTriggerState((int) dragVector.hypotenuse);

                    // Past the trigger the view shrinks back, the listener fires and reset hides
                    // the badge and clears its text; otherwise it shrinks back and the radius
                    // bounces to base over 500ms.
                    if (readyToTrigger) {
                        resizeView(this, viewWidth, viewHeight);
                        postInvalidate();
                        if (listener != null) {
                            listener.onFlagTriggered(this);
                        }
                        LogFacade.createWriter().d(LOG_TAG, "触发事件...");
                        reset();
                    } else {
                        resizeView(this, viewWidth, viewHeight);
                        animateBackToBase(500);
                    }

                    // Restored to the outside-a-drag value until the next ACTION_DOWN sets them.
                    centerScreenX = Float.MAX_VALUE;
                    centerScreenY = Float.MAX_VALUE;
                }
                break;
            // A cancelled gesture never fires the listener; it clears the flags and animates back.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    detached = false;
                    readyToTrigger = false;
                    setLayoutParams(originalParams);
                    resizeView(this, viewWidth, viewHeight);
                    animateBackToBase(500);
                    centerScreenX = Float.MAX_VALUE;
                    centerScreenY = Float.MAX_VALUE;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public final void resizeView(View view, int newWidth, int newHeight) {
        ViewGroup.LayoutParams currentParams = view.getLayoutParams();
        // Uses originalParams when the view has no params yet; the object is edited in place and
        // reapplied, which reruns updateLocation.
        if (currentParams == null) {
            currentParams = originalParams;
        }
        currentParams.width = newWidth;
        currentParams.height = newHeight;
        view.setLayoutParams(currentParams);
    }

    /**
     * Hides the view and restores full radius, so a later setText shows a complete badge.
     */
    public final void reset() {
        setVisibility(View.GONE);
        text = "";
        readyToTrigger = false;
        currentRadius = baseRadius;
        postInvalidate();
    }

    /**
     * A touch landing beyond triggerDistance detaches at once: ready to trigger, radius 0, moves
     * ignored until release.
     */
    public final void handleDragStart(int aLength) {
        if (aLength > triggerDistance) {
            readyToTrigger = true;
            detached = true;
            currentRadius = 0;
        } else {
            detached = false;
            this.readyToTrigger = false;
        }
    }

    /**
     * Decided only from the release distance, so moving back inside triggerDistance before lifting
     * cancels a trigger reached mid-drag.
     */
    public final void updateTriggerState(int dragDistance) {
        if (dragDistance > triggerDistance) {
            readyToTrigger = true;
        } else {
            readyToTrigger = false;
        }
    }

    /**
     * Once readyToTrigger is set it stays set for the rest of the move, and currentRadius freezes
     * at its last value.
     */
    public final void updateRadiusDuringDrag(int aLength) {
        if (aLength > triggerDistance) {
            readyToTrigger = true;
        } else if (!readyToTrigger) {
            // trigger not yet started, update radius.
            readyToTrigger = false;
            // Factor is 1.1 at the anchor and falls linearly; at half of triggerDistance it is
            // 0.6, so a 6dp base becomes 3.6dp, and near the trigger 0.1 is clamped to 2dp, then
            // truncated to whole pixels.
            double percentDistance = 1.00f - (1.00f * aLength / triggerDistance);
            percentDistance += .10;
            currentRadius = (int) Math.max((float) (baseRadius * percentDistance), DimensionUtils.dpToPx(context, 2));
        }
    }

    public final void updateLocation(){
        this.locationInWindow = new int[2];
        this.getLocationInWindow(locationInWindow);
        try {
            locationInWindow[1] = locationInWindow[1] - getContentTop((Activity) this.context);
        } catch (Exception e){
            // context is not always an Activity
        }
        // locationPoint marks the view's top-right corner in the same coordinates.
        locationPoint.set(locationInWindow[0] + getMeasuredWidth(), locationInWindow[1]);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Every params change reruns updateLocation so locationInWindow follows the new layout.
        super.setLayoutParams(params);
        updateLocation();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void animateBackToBase(long duration) {
        // Animates currentRadius from its present value to baseRadius with a bounce, redrawing
        // each frame; ending at baseRadius makes the text visible again.
        ValueAnimator animator = ValueAnimator.ofFloat(currentRadius, baseRadius);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                DraggableFlagView.this.currentRadius = (int) value;
                DraggableFlagView.this.postInvalidate();
            }
        });
        animator.setInterpolator(new BounceInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                clearAnimation();
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Called from ACTION_UP when a release passes the trigger distance, just before reset hides
     * the view.
     */
    public interface DraggableFlagListener {
        public void onFlagTriggered(DraggableFlagView view);
    }

    public class DragVector {
        /**
         * Offset from anchor to finger and its length; only these fields are read, and toString
         * labels them as a triangle.
         */
        public double deltaX, deltaY, hypotenuse;

        @Override
        public String toString() {
            return "Triangle{" + "deltaX=" + deltaX + ", deltaY=" + deltaY + ", hypotenuse=" + hypotenuse + '}';
        }

    }
}
