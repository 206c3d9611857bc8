package com.elnoren.study.screencast.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Joystick of the screen-cast remote: a round area with a handle that follows the finger inside it.
 * While the handle is held off centre the listener hears the direction it points to (each change
 * once); on release the handle springs back and the listener hears the centre and the end.
 */
public class RockerView extends View {

    public enum Direction {
        DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN,
        DIRECTION_UP_LEFT, DIRECTION_UP_RIGHT, DIRECTION_DOWN_LEFT, DIRECTION_DOWN_RIGHT,
        DIRECTION_CENTER
    }

    /**
     * How the circle is cut into directions: DIRECTION_8 gives eight sectors of 45 degrees.
     */
    public enum DirectionMode {
        DIRECTION_8
    }

    public interface RockerListener {
        void onStart();

        void onDirection(Direction direction);

        void onFinish();
    }

    public Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float centerX, centerY, handleX, handleY;
    public float areaRadius, handleRadius;
    public DirectionMode directionMode = DirectionMode.DIRECTION_8;
    public RockerListener rockerListener;
    public Direction lastDirection = Direction.DIRECTION_CENTER;

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RockerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        areaPaint.setColor(Color.argb(0x66, 0x33, 0x33, 0x33));
        handlePaint.setColor(Color.argb(0xcc, 0xee, 0xee, 0xee));
    }

    public void setOnShakeListener(DirectionMode mode, RockerListener listener) {
        this.directionMode = mode;
        this.rockerListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        areaRadius = Math.min(w, h) / 2f;
        handleRadius = areaRadius / 3f;
        handleX = centerX;
        handleY = centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, areaRadius, areaPaint);
        canvas.drawCircle(handleX, handleY, handleRadius, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastDirection = Direction.DIRECTION_CENTER;
                if (rockerListener != null) {
                    rockerListener.onStart();
                }
                moveHandle(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveHandle(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleX = centerX;
                handleY = centerY;
                invalidate();
                lastDirection = Direction.DIRECTION_CENTER;
                if (rockerListener != null) {
                    rockerListener.onDirection(Direction.DIRECTION_CENTER);
                    rockerListener.onFinish();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Keeps the handle inside the area (free radius = area minus handle) and reports the direction
     * once the handle is off centre by more than a handle's radius.
     */
    public final void moveHandle(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        float maxDistance = areaRadius - handleRadius;
        if (distance > maxDistance && distance > 0) {
            dx = (float) (dx * maxDistance / distance);
            dy = (float) (dy * maxDistance / distance);
        }
        handleX = centerX + dx;
        handleY = centerY + dy;
        invalidate();
        if (distance < handleRadius) {
            return;
        }
        // angle in degrees, 0 to the right, growing counter-clockwise (screen y points down)
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        Direction direction = directionOf(angle);
        if (direction != lastDirection) {
            lastDirection = direction;
            if (rockerListener != null) {
                rockerListener.onDirection(direction);
            }
        }
    }

    public final Direction directionOf(double angle) {
        if (angle < 22.5 || angle >= 337.5) return Direction.DIRECTION_RIGHT;
        if (angle < 67.5) return Direction.DIRECTION_UP_RIGHT;
        if (angle < 112.5) return Direction.DIRECTION_UP;
        if (angle < 157.5) return Direction.DIRECTION_UP_LEFT;
        if (angle < 202.5) return Direction.DIRECTION_LEFT;
        if (angle < 247.5) return Direction.DIRECTION_DOWN_LEFT;
        if (angle < 292.5) return Direction.DIRECTION_DOWN;
        return Direction.DIRECTION_DOWN_RIGHT;
    }
}
