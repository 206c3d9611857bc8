/*
 * Draws a monthly bar chart of integer values, one 30dp column per data point, with a separate
 * vertical axis label column drawn into LinearLayouts owned by the caller. The expected order is
 * setScrollView first, then setData. setData parses the points into labels and valueList and
 * derives a five-step scale in scaleValues. It also scrolls the surrounding MSHorizontalScrollView
 * and requests a redraw. onSizeChanged and setData both turn the view height into rowHeight and
 * valueScale. onDraw then paints the x labels and axis, the grid, and the gradient bars from those
 * shared fields, and rebuilds the y-axis TextViews. onMeasure sizes the width from the column
 * count, so it scrolls horizontally.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MonthlyStatisticsHistogramView extends View {
    /**
     * Each data point owns one slot of this width. Bar, label and axis x positions are all
     * multiples of it.
     */
    public float columnWidth;//列宽度
    /**
     * initDimensions rounds the display density to an int (2.625 becomes 3), so every derived size
     * grows in whole-density steps.
     */
    public int density;
    public float xAxisMargin;//X轴留白
    //Y轴文字与刻度线单位距离
    public float unitGap;
    //x轴距离顶部一刻度线
    public float rowHeight;
    /**
     * Pixels per unit of value: the plot height divided by the top scale value, so a value equal
     * to scaleValues[4] fills the plot.
     */
    public float valueScale;
    //x值、y值集合
    public List<HashMap<String, Object>> dataList = new ArrayList<>();
    /**
     * Holds one map per bar with the integer under "value", in the same order as labels.
     */
    public List<HashMap<String, Integer>> valueList = new ArrayList<>();
    //上padding
    public float topMargin;
    //x轴标签距离底部距离
    public float labelMargin;
    //标签文本内容
    public String labels[];
    //边框上值
    public int scaleValues[];
    //渐变色
    public int[] gradientColors;
    public Path path = new Path();
    public boolean isCurrentMonth;
    public MSHorizontalScrollView scrollView;
    public LinearLayout yAxisParentLayout;
    public LinearLayout yAxisLayout;
    /**
     * Screen width in pixels. drawGridLines uses it to draw long grid lines in screen-wide
     * segments.
     */
    public int viewWidth = 0;

    public MonthlyStatisticsHistogramView(Context context) {
        super(context);
        initDimensions();
    }

    public MonthlyStatisticsHistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    public MonthlyStatisticsHistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions();
    }

    private int getToday() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns a fresh anti-aliased paint on each call, with stroke width equal to the rounded
     * density.
     */
    public final Paint createPaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStrokeWidth(1 * density);
        return p;
    }

    public float originX = 0;

    /**
     * 画Y轴
     */
    public final void drawYAxis(Canvas canvas) {
        Paint p = createPaint();
        p.setColor(Color.parseColor("#99999999"));
        p.setStrokeWidth(1);
        // Axis height is the top scale value in pixels plus unitGap, measured upward from the same
        // baseline the bars use.
        float maxY = (valueScale * (scaleValues[scaleValues.length - 1])) + unitGap;
        float y2 = (getHeight() - labelMargin) - unitGap - xAxisMargin;
        float y1 = y2 - maxY;
        float startX = originX;
        float endX = originX;
        canvas.drawLine(startX, y2, endX, y1, p);
    }

    /**
     * 画Y轴标签
     */
    public final void drawYLabel(Canvas canvas, int index, float y) {
        Paint p = createPaint();
        p.setColor(Color.parseColor("#999999"));
        p.setTextSize(30);

        // Grid row 0 is the top line, so it shows the largest scale value, and row 4 shows
        // scaleValues[0]. index must be 0 to 4.
        String drawText = String.valueOf(scaleValues[4 - index]);
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        float textWith = p.measureText(drawText);
        // Right-aligns the text 10px left of originX and lifts it by half the font height above
        // the grid line.
        canvas.drawText(drawText, originX - textWith - 10, y - fontHeight / 2, p);
    }

    public final void drawBars(Canvas canvas) {
        // A 20dp bar is centred in its column. At density 3 the column is 90px, the bar 60px and
        // the padding 15px, so bar i spans 90i+15 to 90i+75.
        float rectWidth = 20f * density;
        float padding =  (columnWidth / 2) - ((rectWidth) / 2);

        Paint paint = createPaint();
        int size = valueList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                int value = valueList.get(i).get("value");
                paint.setTextSize(9 * density);
                // This baseline equals the x-axis line in drawXLabels and the last grid row, so
                // the bars stand on the axis.
                float y2 = (getHeight() - labelMargin) - unitGap - xAxisMargin;
                // The extra 10px gives a zero value a visible stub instead of an empty column.
                float y1 = y2 - (valueScale * value + 10);
                RectF rect = new RectF(columnWidth * i + padding, y1, columnWidth * i + padding + rectWidth, y2);
                Shader shader = createGradient(rect.left, rect.top, rect.right, rect.bottom, this.gradientColors);
                paint.setShader(shader);
                canvas.drawRect(rect, paint);
                if (value >= 0) {
                    // Reset drops the gradient shader so the value text is drawn in one flat
                    // colour.
                    paint.reset();
                    paint.setTextSize(10 * density);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setColor((Color.parseColor("#FFFF517A")));
                    // The value text sits 2*density above the bar top, which uses the same
                    // valueScale * value + 10 height.
                    float textY = y2 - (2 * density) - (valueScale * value + 10);
                    float textX = (columnWidth / 2) + (columnWidth * i);
                    canvas.drawText(String.valueOf(value), textX, textY, paint);
                }
            }
        }

    }

    /**
     * 横向坐标标签
     */
    public final void drawXLabels(Canvas canvas) {
        Paint paint = createPaint();
        paint.setColor(Color.parseColor("#999999"));
        paint.setTextSize(9 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < this.labels.length; i++) {
            String label = this.labels[i];
            // Each label is centred horizontally in its column and drawn at the shared label
            // baseline.
            float xPos = (columnWidth * i + columnWidth / 2);
            canvas.drawText(label, xPos, (getHeight() - labelMargin), paint);
        }

        paint.reset();
        paint.setStrokeWidth(1);
        paint.setColor(Color.parseColor("#99999999"));
        float startX = originX;
        float startY = (getHeight() - labelMargin) - unitGap - xAxisMargin;
        // The axis runs from originX across every column.
        float stopX = columnWidth * labels.length + originX;
        float stopY = (getHeight() - labelMargin) - unitGap - xAxisMargin;
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    /**
     * 画网格
     */
    public final void drawGridLines(Canvas canvas) {
        Paint linePaint = createPaint();
        linePaint.setStrokeWidth(1);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#EBEBEB"));
        path.reset();
        float columnAllWidth = (columnWidth * labels.length);

        // Five rows match the five scale values. Rows 0 to 3 sit rowHeight apart from topMargin
        // minus 10px. Row 4 is moved to the bar baseline and painted transparent, so only its
        // label shows.
        for (int y = 0; y < 5; y++) {
            float startX = originX;
            float startY = ((rowHeight * y) - 10) + topMargin;
            float stopX = columnAllWidth + originX;
            float stopY = (((rowHeight * y)) - 10 + topMargin);
            if (y == (5 - 1)) {
                startY = (getHeight() - labelMargin) - unitGap - xAxisMargin;
                stopY = startY;
                linePaint.setColor(Color.TRANSPARENT);
            } else {
                linePaint.setColor(Color.parseColor("#EBEBEB"));
            }
            // Integer division gives how many whole screen widths the grid spans. For example, 40
            // columns at density 3 make 3600px on a 1080px screen, so padSize is 3. It becomes 4
            // segments covering 4320px. Only this wide case also draws a canvas y label; narrower
            // charts draw one plain line.
            int padSize = ((int) columnAllWidth) / viewWidth;

            if (padSize > 0) {
                padSize += 1;
                for (int index = 0; index < padSize; index++) {
                    float end1X = startX + (viewWidth * index);
                    float end2X = startX + (viewWidth * (index + 1));
                    float end1Y = startY;
                    float end2Y = stopY;
                    path.reset();
                    path.moveTo(end1X, end1Y);
                    path.lineTo(end2X, end2Y);
                    canvas.drawPath(path, linePaint);
                }
                drawYLabel(canvas, y, startY);
            } else {
                path.reset();
                path.moveTo(startX, startY);
                path.lineTo(stopX, stopY);
                canvas.drawPath(path, linePaint);
            }

        }


    }


    /**
     * Rebuilds the external y-axis column on every draw: it clears yAxisLayout and adds five
     * TextViews, largest value first. The first label wraps its content and the others are
     * rowHeight - 10 tall, which spaces them down the rows. setData must have supplied both
     * layouts first.
     */
    public final void updateYLabels() {
        yAxisParentLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (rowHeight * 4 + (topMargin / 3)));
        yAxisLayout.setLayoutParams(tv_params);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.RIGHT;
        yAxisLayout.removeAllViews();
        for (int i = 0; i < 5; i++) {
            TextView label = new TextView(getContext());
            label.setText(String.valueOf(scaleValues[4 - i]));
            label.setTextColor(Color.parseColor("#999999"));
            label.setTextSize(3 * density);
            label.setSingleLine(true);
            label.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (rowHeight - 10));
            params2.gravity = Gravity.RIGHT;
            if (i == 0) {
                label.setLayoutParams(params1);
            } else {
                label.setLayoutParams(params2);
            }
            yAxisLayout.addView(label);
        }
    }

    public final LinearGradient createGradient(float x1, float y1, float x2, float y2, int[] colors) {
        return new LinearGradient(x1, y1, x2, y2, colors, null, Shader.TileMode.CLAMP);
    }

    /**
     * Sets every size from the rounded density and starts the scale at all zeros until setData
     * computes real steps.
     */
    public final void initDimensions() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        viewWidth = dm.widthPixels;
        float scale = dm.density;
        density = (int) (scale + 0.5f);
        xAxisMargin = 10 * density;
        scrollPadding = 10 * density;
        rowHeight = 30 * density;
        topMargin = 15 * density;
        labelMargin = 6 * density;
        columnWidth = 30 * density;
        unitGap = density;
        scaleValues = new int[5];
        scaleValues[0] = 0;
        scaleValues[1] = 0;
        scaleValues[2] = 0;
        scaleValues[3] = 0;
        scaleValues[4] = 0;
        gradientColors = new int[]{Color.parseColor("#FFFF517A"), Color.parseColor("#FFFFBC8B")};
    }

    public float scrollPadding;

    /**
     * The content width is the columns plus scrollPadding on both sides. At density 3, 5 labels
     * give 510px, below a 1080px screen, so the result is 1080 - 42 = 1038. 31 labels give 2850px,
     * so the result is 2850 - 63 = 2787.
     */
    public final int computeWidth() {
        int width = 0;
        if (labels != null && labels.length > 0) {
            width = (int) ((labels.length * columnWidth) + (scrollPadding * 2));
        }

        int viewWidth = getResources().getDisplayMetrics().widthPixels;
        if (width < viewWidth) {
            return viewWidth - (7 * 2 * density);
        } else {
            return width - (20 * 1 * density) - (1 * density);
        }
    }

    /**
     * After this, onDraw skips drawing because labels is null. setData would throw
     * NullPointerException on the nulled lists.
     */
    public final void release() {
        labels = null;
        dataList.clear();
        dataList = null;
        valueList.clear();
        valueList = null;
        path = null;
    }


    /**
     * Each map must hold non-null "x_position" and "value" entries. Both are read via toString and
     * parsed as floats, then truncated to int, so "3.7" becomes 3. The largest value, starting
     * from 0, drives the scale.
     */
    public void setData(List<HashMap<String, Object>> rectNumberDataList
            , LinearLayout mYAxisLayout,
                        LinearLayout mYAxisParentLayout) {
        valueList.clear();
        yAxisParentLayout = mYAxisParentLayout;
        yAxisLayout = mYAxisLayout;

        dataList.clear();
        dataList.addAll(rectNumberDataList);

        int y2 = 0;
        labels = new String[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            HashMap<String, Integer> hashMap = new HashMap<>();

            int xPostion = (int) Float.parseFloat(dataList.get(i).get("x_position").toString());
            labels[i] = String.valueOf(xPostion);
            int value1 = (int) Float.parseFloat(dataList.get(i).get("value").toString());
            if (y2 < value1) {
                y2 = value1;
            }
            hashMap.put("value", value1);
            valueList.add(hashMap);
        }
        // The step is derived from the maximum using integer division. For a maximum of 23, avg is
        // 4, so the step becomes 4 + 2 = 6 and the scale is 0, 6, 12, 18, 24. A maximum of 0 gives
        // a step of 1.
        float avg = (y2 / 5);
        int step = (int) (avg + 1);

        if (y2 >= 10) {
            step = (int) (avg + ((y2 / 10) * 1));
        }
        int maxY = step * 4;
        // Widens the step when four steps fall short of the maximum. For 9, avg is 1 and the step
        // is 2, giving 8 < 9, so the step becomes 3 and the top is 12.
        if (maxY < y2) {
            step = step + (y2 - maxY);
        }
        for (int index = 0; index < scaleValues.length; index++) {
            scaleValues[index] = index * step;
        }
        // These use the current height; onSizeChanged recomputes both once the real size is known.
        rowHeight = (getHeight() - labelMargin - unitGap - xAxisMargin - topMargin) / 4;
        valueScale = (getHeight() - labelMargin - unitGap - xAxisMargin - topMargin) / (scaleValues[scaleValues.length - 1]);
        // setScrollView must have been called, because scrollView is dereferenced here. For the
        // current month, the scroll puts today's column near the right edge. Day 20 at density 3
        // on a 1080px screen gives 20*90 + 30 - 1080 = 750. HorizontalScrollView.scrollTo clamps
        // early days that go negative.
        if (isCurrentMonth) {
            int scanX = (int) ((getToday() * columnWidth) + scrollPadding - getResources().getDisplayMetrics().widthPixels);
            scrollView.scrollTo(scanX, 0);
        } else {
            scrollView.scrollTo(0, 0);
        }
        postInvalidate();
    }


    public void setScrollView(MSHorizontalScrollView scrollView, boolean isCurrentMonth) {
        this.scrollView = scrollView;
        this.isCurrentMonth = isCurrentMonth;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawing order puts the grid over the labels and axis, and the bars over the grid. The
        // y-axis views are refreshed last.
        if (labels != null && labels.length > 0) {
            drawXLabels(canvas);
            drawGridLines(canvas);            //绘制网格
            drawBars(canvas);
            updateYLabels();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = computeWidth();
        // The width comes from the column count. The height is fixed at 233 times the rounded
        // density, whatever the parent's measure specs allow.
        setMeasuredDimension(w, CHART_HEIGHT_DP * density);
    }

    public static final int CHART_HEIGHT_DP = 233;

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Splits the plot area, the height less the label, gap, axis and top margins, into four
        // equal rows.
        rowHeight = (h - labelMargin - unitGap - xAxisMargin - topMargin) / 4;
        valueScale = (h - labelMargin - unitGap - xAxisMargin - topMargin) / (scaleValues[scaleValues.length - 1]);
    }


    public static final int DEFAULT_GAP = 10;

    public static final int AXIS_STEP_COUNT = 5;

    public static final int MIN_ITEM_COUNT = 1;

}
