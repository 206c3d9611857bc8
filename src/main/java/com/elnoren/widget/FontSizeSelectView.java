/*
 * Draws a horizontal slider with seven stops for choosing a reader font level: a thin track, seven
 * tick marks spaced by margin, and a bitmap thumb whose left edge sits at mLeft. Dragging moves
 * the thumb freely. On lift or cancel the position snaps to the nearest stop, the stop is mapped
 * to one of the levels -1, 0, 1, 2, 4, 7 or 10, and the listener is told. Layout values depend on
 * the thumb width, so onSizeChanged and setThumbBitmap recompute them, and a level stored with
 * setFontLevel before layout is applied in onSizeChanged.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class FontSizeSelectView extends View {
    //slider 控件展示的默认高度
    private static final int DEFAULT_HEIGHT = 24;
    //底部线条的长度
    private float mHeight, mLineWidth;
    //准确定位区间
    private float margin;
    //底部bg线条颜色
    private int bgColor;
    //底部横线垂直方向的middle
    private float centerY;
    //第一条分隔线的left
    private float mDividerLineLeft;
    //根据手指的位置矫正后的位置
    private float mLeft;
    //thumb 长度
    private float thumbWidth, thumbHeight;
    //分隔线的数量
    private static final int DIVIDER_LINE_COUNT = 6;
    //当前被选中的lever
    private int mFontLevel = -4;//-4 表示尚未设置
    //监听字号的变化
    private FontSizeChangeListener mOnFontSizeChangeListener;
    /**
     * Its width sets both the track inset (half a thumb at each end) and the track length, so a
     * bitmap has to be present before the first layout; init loads a default.
     */
    private Bitmap thumbBitmap;

    public FontSizeSelectView(Context context) {
        this(context, null);
    }

    public FontSizeSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontSizeSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        thumbBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.epub_white_thumb);
        thumbWidth = thumbBitmap.getWidth();
        thumbHeight = thumbBitmap.getHeight();
        mLeft = 0;
        // Ticks start half a thumb in, so a thumb drawn with its left edge at i * margin is
        // centred over tick i.
        mDividerLineLeft = thumbWidth / 2;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrap-content or unconstrained heights become an exact 24 dp, while an exact height from
        // the parent is kept.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = heightMeasureSpec;
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            height = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    DEFAULT_HEIGHT, getContext().getResources().getDisplayMetrics()), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
        // The track length leaves half a thumb free at each end. For example, a width of 330 and a
        // 30 px thumb give mLineWidth 300 and margin 50, so the stops sit at mLeft 0, 50, …, 300.
        mLineWidth = w - thumbBitmap.getWidth();
        margin = mLineWidth / DIVIDER_LINE_COUNT;
        centerY = mHeight / 2;
        // -4 means no level has been set yet; a stored level is placed now, because margin was 0
        // before layout.
        if (mFontLevel != -4) {
            setAccuracyThumbPosition(mFontLevel);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBg(canvas);
        drawDividerLine(canvas);
        drawThumb(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ANDing getAction with getActionMasked yields the masked action, so pointer-index bits do
        // not hide the cases below.
        int action = event.getAction() & event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                calculationThumbLeftRange(event.getX());
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                calculationThumbLeftRange(event.getX());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                calculationThumbLeftRange(event.getX());
                fingerUpAccuracyThumbPosition(event.getX());
                invalidate();
                break;
            default:
                break;
        }
        // Returning true for every event keeps the gesture with this view, so the MOVE and UP
        // events arrive here.
        return true;
    }

    /**
     * 计算控件hui范围
     */
    private void calculationThumbLeftRange(float pointX) {
        // The finger x becomes the thumb's left edge, clamped to 0..mLineWidth, and any x up to
        // half a thumb goes to 0.
        if (pointX <= mDividerLineLeft) {
            mLeft = 0;
        } else if (pointX >= mLineWidth) {
            mLeft = mLineWidth;
        } else {
            mLeft = pointX;
        }
    }

    /**
     * 初始化画笔
     */
    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        // This default colour only matters for the thumb paint; the track and tick paints replace
        // it with bgColor.
        paint.setColor(getResources().getColor(R.color.thumb_white_color));
        paint.setDither(true);
        return paint;
    }

    /**
     * 画背景的直线
     */
    private void drawBg(Canvas canvas) {
        Paint bgPaint = createPaint();
        bgPaint.setColor(bgColor);
        // A 2 px high bar, centred vertically, running from half a thumb in to half a thumb before
        // the right edge.
        RectF mRectF = new RectF(thumbWidth / 2, centerY - 1, thumbWidth / 2 + mLineWidth, centerY + 1);
        canvas.drawRect(mRectF, bgPaint);
    }

    /**
     * 画分隔
     */
    private void drawDividerLine(Canvas canvas) {
        Paint linePaint = createPaint();
        linePaint.setColor(bgColor);
        linePaint.setStrokeWidth(3);
        float top = centerY - 4;
        float bottom = centerY + 4;
        float startX = mDividerLineLeft;
        // Using <= draws seven ticks, one per stop, from mDividerLineLeft to mDividerLineLeft + 6
        // * margin.
        for (int i = 0; i <= DIVIDER_LINE_COUNT; i++) {
            canvas.drawLine(startX + i * margin, top, startX + i * margin, bottom, linePaint);
        }
    }

    /**
     * 画thumb
     */
    private void drawThumb(Canvas canvas) {
        Paint drawableThumbPaint = createPaint();
        float top = (mHeight - thumbHeight) / 2;
        canvas.drawBitmap(thumbBitmap, mLeft, top, drawableThumbPaint);
    }

    /**
     * 控件恢复到精确的位置
     */
    private void fingerUpAccuracyThumbPosition(float pointX) {
        // Snapping uses the raw lift x rather than the clamped mLeft, and the listener is called
        // on every lift or cancel whether or not the level changed.
        mLeft = accuracyThumbPosition(pointX);
        mFontLevel = getFontLevel();
        if (mOnFontSizeChangeListener != null) {
            mOnFontSizeChangeListener.onFontSizeChange(getFontLevel());
        }
    }

    /**
     * 手指如果拖动一点位置，精确矫正停留位置
     */
    private float accuracyThumbPosition(float pointX) {
        float x = pointX;
        // Rounds to the nearest multiple of margin, and a point exactly halfway rounds down;
        // negative x goes to 0 and anything past 6 * margin goes to the last stop. With margin 50,
        // x 130 lies in (125, 150] and returns 150 (stop 3), while x 120 lies in (100, 125] and
        // returns 100 (stop 2).
        if ((x >= 0 && x <= margin / 2) || x < 0) {
            return 0;
        } else if (x > margin / 2 && x <= margin) {
            return margin;
        } else if (x > margin && x <= margin * 1.5) {
            return margin;
        } else if (x > margin * 1.5 && x <= margin * 2) {
            return margin * 2;
        } else if (x > margin * 2 && x <= margin * 2.5) {
            return margin * 2;
        } else if (x > margin * 2.5 && x <= margin * 3) {
            return margin * 3;
        } else if (x > margin * 3 && x <= margin * 3.5) {
            return margin * 3;
        } else if (x > margin * 3.5 && x <= margin * 4) {
            return margin * 4;
        } else if (x > margin * 4 && x <= margin * 4.5) {
            return margin * 4;
        } else if (x > margin * 4.5 && x <= margin * 5) {
            return margin * 5;
        } else if (x > margin * 5 && x <= margin * 5.5) {
            return margin * 5;
        } else if (x > margin * 5.5 && x <= margin * 6) {
            return margin * 6;
        } else if (x > margin * 6 || x >= mLineWidth) {
            return margin * 6;
        }
        return pointX;
    }

    /**
     * 根据精确的位置确定字号
     */
    public void setAccuracyThumbPosition(int level) {
        // The inverse of getFontLevel; levels outside the seven values, such as 3 or 5, leave
        // mLeft where it was. Before layout margin is 0, so every level lands at 0 until
        // onSizeChanged applies it again.
        if (level == -1) {
            mLeft = 0;
        } else if (level == 0) {
            mLeft = margin;
        } else if (level == 1) {
            mLeft = 2 * margin;
        } else if (level == 2) {
            mLeft = 3 * margin;
        } else if (level == 4) {
            mLeft = 4 * margin;
        } else if (level == 7) {
            mLeft = 5 * margin;
        } else if (level == 10) {
            mLeft = 6 * margin;
        }
        invalidate();
    }

    /**
     * 滑动后获取最新的字号
     */
    public int getFontLevel() {
        // Exact float comparison works because the snapped and the placed positions are built from
        // the same products of margin; for example, mLeft 150 with margin 50 equals 3 * margin,
        // giving level 2. A position between stops, as during a drag, falls through to 1.
        if (mLeft == 0) {
            return -1;
        } else if (mLeft == margin) {
            return 0;
        } else if (mLeft == 2 * margin) {
            return 1;
        } else if (mLeft == 3 * margin) {
            return 2;
        } else if (mLeft == 4 * margin) {
            return 4;
        } else if (mLeft == 5 * margin) {
            return 7;
        } else if (mLeft == 6 * margin) {
            return 10;
        }
        return 1;
    }

    /**
     * 监听字号的变化
     */
    public interface FontSizeChangeListener {
        void onFontSizeChange(int fontLevel);
    }

    /**
     * 设置字号的变化
     */
    public void setOnFontSizeChangeListener(FontSizeChangeListener onFontSizeChangeListener) {
        this.mOnFontSizeChangeListener = onFontSizeChangeListener;
    }

    /**
     * 设置当前系统字号，初始化一次就可以
     */
    public void setFontLevel(int mFontLevel) {
        // Only stores the level; the thumb moves to it on the next onSizeChanged, which
        // setThumbBitmap also triggers once the view is laid out.
        this.mFontLevel = mFontLevel;
    }

    /**
     * 设置当前Thumb结合字体的颜色样式
     */
    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
        thumbWidth = thumbBitmap.getWidth();
        thumbHeight = thumbBitmap.getHeight();
        mDividerLineLeft = thumbWidth / 2;
        // Re-running onSizeChanged with the current size recomputes the track length and margin
        // for the new thumb width and places the stored level again. Before layout the width is 0,
        // and onSizeChanged runs later anyway.
        if (getWidth() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        invalidate();
    }

    /**
     * 设置当前背景的颜色样式
     */
    public void setThumbBgColor(int bgColor) {
        // Colours both the track and the ticks; until this is called the value is 0, so both are
        // drawn fully transparent.
        this.bgColor = bgColor;
        invalidate();
    }
}
