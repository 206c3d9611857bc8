/*
 * Draws a bar chart of integer values on a Canvas: one bar per entry, with x labels, a value above
 * each bar, five horizontal grid lines and a y axis. setData turns maps with "x_position" and
 * "value" into labels and values, chooses a step so that four steps reach the maximum, computes
 * the grid spacing and pixels per unit, and schedules a redraw; onSizeChanged recomputes the
 * spacing and scale for the new height. onDraw draws nothing until labels exist, then draws labels
 * and baseline, grid, y axis and bars in that order. The width comes from computeWidth and the
 * height is fixed at 233 × density.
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
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class MSHistogramView extends View {

    public static final int HEIGHT_DP = 233;//view总高度
    public static final int PADDING_DP = 10;//内间距
    public static final int STEP_COUNT = 5;//步进刻度个数
    public static final int MIN_STEP = 1;//最小步进值
    /**
     * Rounded to an int, so 2.75 becomes 3; every dp size here is multiplied by it.
     */
    public int density;//屏幕密度
    public float sidePadding;//水平内边距
    public float baselinePadding;//基准线下边距
    public float topPadding;//上边距
    public float originX;//原点x坐标
    public float gridSpacing;//网格线间距
    public float barSpacing;//柱子间距
    public float labelHeight;//x轴坐标提示文本高度
    /**
     * Plot height divided by the top scale mark, so the top mark spans exactly 4 × gridSpacing.
     */
    public float valueScale;//y轴单位长度代表的象数数
    public float unitPadding;//单位字体底部边距
    /**
     * Five marks 0, step, 2·step, 3·step, 4·step, with index 4 at the top; all are zero until
     * setData runs.
     */
    public int[] scaleValues;
    public String[] labels;
    public List<HashMap<String, Object>> dataList = new ArrayList<>();
    public List<HashMap<String, Integer>> valueList = new ArrayList<>();
    public int[] gradientColors;
    public Path gridPath = new Path();
    /**
     * Device screen width in pixels, used to split grid lines into screen-wide segments.
     */
    public int screenWidth = 0;

    public MSHistogramView(Context context) {
        super(context);
        init();
    }

    public MSHistogramView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MSHistogramView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns a new anti-aliased paint on each call, with a stroke of 1 × density px.
     */
    public final Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1 * density);
        return paint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labels != null && labels.length > 0) {
            drawLabels(canvas);
            drawGridLines(canvas);
            drawYAxis(canvas);
            drawBars(canvas);
        }
    }

    public final void drawYAxis(Canvas canvas) {
        Paint paint = createPaint();
        paint.setColor(Color.parseColor("#99999999"));
        paint.setStrokeWidth(1.0f);
        // The axis rises from the baseline by the top mark's height in pixels plus unitPadding.
        float scaleLineHeight = (scaleValues[scaleValues.length - 1] * valueScale) +
                unitPadding;
        float baselineY = getHeight() - labelHeight - unitPadding - baselinePadding;
        canvas.drawLine(originX, baselineY, originX, baselineY - scaleLineHeight, paint);
    }

    public final void drawBars(Canvas canvas) {
        Paint paint = createPaint();
        // Centres a 20dp bar in each barSpacing slot: at density 3 the slot is 90 px, the offset
        // is 45 - 30 = 15 and the bar spans 15..75 of the slot.
        float xOffset = barSpacing / 2 - (20 * density) / 2;
        int count = valueList.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                int value = valueList.get(i).get("value");
                paint.setTextSize(9 * density);
                float baselineY = getHeight() - labelHeight - unitPadding - baselinePadding;
                RectF rect = new RectF();
                float left = originX + barSpacing * i + xOffset;
                // The extra 10 px gives a zero value a visible 10 px bar and matches the -10 in
                // drawGridLines, so a bar equal to a scale mark ends exactly on that grid line.
                float top = baselineY - ((value * valueScale) + 10);
                float right = originX + barSpacing * i + xOffset + (20 * density);
                float bottom = baselineY;
                rect.set(left, top, right, bottom);
                // The gradient runs from the bar's top-left corner to its bottom-right corner and
                // is rebuilt per bar because each rect differs.
                Shader shader = createGradient(rect.left, rect.top, rect.right, rect.bottom,
                        gradientColors);
                paint.setShader(shader);
                canvas.drawRect(rect, paint);
                if (value >= 0) {
                    // reset clears the shader before the text is drawn; the next bar sets it
                    // again.
                    paint.reset();
                    paint.setTextSize(10 * density);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setColor(Color.parseColor("#FFFF517A"));
                    float x = barSpacing / 2 + originX + barSpacing * i;
                    // The value text sits 2dp above the bar top.
                    float y = baselineY - (2 * density) - ((value * valueScale) + 10);
                    canvas.drawText(String.valueOf(value), x, y, paint);
                }
            }
        }
    }

    public final void drawLabels(Canvas canvas) {
        Paint paint = createPaint();
        paint.setColor(Color.parseColor("#999999"));
        paint.setTextSize(9 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < labels.length; i++) {//绘制x轴坐标提示文本
            String label = labels[i];
            // Each label is centred in its slot, under the centre of its bar.
            float x = originX + barSpacing / 2 + barSpacing * i;
            float y = getHeight() - labelHeight;
            canvas.drawText(label, x, y, paint);
        }
        paint.reset();
        paint.setStrokeWidth(1);//绘制x轴基准线
        paint.setColor(Color.parseColor("#99999999"));
        float startX = originX;
        float y = getHeight() - labelHeight - unitPadding - baselinePadding;
        // The baseline runs from the origin to the end of the last slot.
        canvas.drawLine(startX, y, originX + barSpacing * labels.length, getHeight() -
                labelHeight - unitPadding - baselinePadding, paint);
    }


    public final void drawGridLines(Canvas canvas) {
        Paint paint = createPaint();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        gridPath.reset();
        float contentWidth = barSpacing * labels.length;
        for (int i = 0; i < STEP_COUNT; i++) {
            // The cast applies before the division, so this counts whole screens: 31 slots of 90
            // px (2790) on a 1080 px screen give 2.
            int lineCount = (int) contentWidth / screenWidth;
            float startY = i * gridSpacing - 10 + topPadding;
            float stopY = i * gridSpacing - 10 + topPadding;
            if (i == 4) {
                startY = getHeight() - labelHeight - unitPadding - baselinePadding;
                stopY = startY;
                paint.setColor(Color.TRANSPARENT);
            } else {
                paint.setColor(Color.parseColor("#EBEBEB"));
            }
            // When the content is at least a screen wide, lineCount + 1 screen-wide segments are
            // drawn and a y label is added left of the origin. The marks are read in reverse, so
            // the top line (i = 0) shows scaleValues[4], and the text is centred vertically on the
            // line using (ascent + descent) / 2.
            if (lineCount > 0) {//画滚动的y轴
                for (int index = 0; index < lineCount + 1; index++) {
                    float startX = originX + screenWidth * index;
                    float lineToX = originX + screenWidth * (index + 1);
                    gridPath.reset();
                    gridPath.moveTo(startX, startY);
                    gridPath.lineTo(lineToX, stopY);
                    canvas.drawPath(gridPath, paint);
                }
                Paint yAxisLabelPaint = createPaint();
                yAxisLabelPaint.setColor(Color.parseColor("#999999"));
                yAxisLabelPaint.setTextSize(30);
                String value = String.valueOf(scaleValues[STEP_COUNT - i - 1]);
                Paint.FontMetrics fontMetrics = yAxisLabelPaint.getFontMetrics();
                float offsetY = fontMetrics.ascent + fontMetrics.descent;
                float textWidth = yAxisLabelPaint.measureText(value);
                canvas.drawText(value, originX - textWidth - 10, startY - offsetY / 2, yAxisLabelPaint);
            } else {//不滚动时只画一条网格线
                // A narrower chart gets one line across the content and no y labels.
                float startX = originX;
                float lineToX = originX + contentWidth;
                gridPath.reset();
                gridPath.moveTo(startX, startY);
                gridPath.lineTo(lineToX, stopY);
                canvas.drawPath(gridPath, paint);
            }

        }
    }

    public final LinearGradient createGradient(float x1, float y1, float x2, float y2, int[] colors) {
        LinearGradient linearGradient = new LinearGradient(x1, y1, x2, y2, colors, null, Shader
                .TileMode.CLAMP);
        return linearGradient;
    }

    public final void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Kept at 20 raw pixels, not scaled by density.
        baselinePadding = 20f;
        density = (int) (dm.density + 0.5f);
        sidePadding = PADDING_DP * density;
        gridSpacing = 30 * density;
        topPadding = PADDING_DP * density;
        originX = 25 * density;
        labelHeight = 6 * density;
        barSpacing = 30 * density;
        unitPadding = density;
        scaleValues = new int[]{0, 0, 0, 0, 0};
        gradientColors = new int[]{Color.parseColor("#FFFF517A"), Color.parseColor("#FFFFBC8B")};
    }

    /**
     * Width is the content plus both side paddings; at density 3, 31 labels give 2790 + 60 = 2850,
     * which exceeds a 1080 px screen, so 2850 - 63 = 2787 is returned. Content narrower than the
     * screen gives the screen width minus 14dp.
     */
    public final int computeWidth() {
        int width = 0;
        if (labels != null && labels.length > 0) {
            float labelWidth = barSpacing * labels.length;
            width = (int) (labelWidth + sidePadding * 2);
        }
        int viewWidth = getResources().getDisplayMetrics().widthPixels;
        return (width < viewWidth ? viewWidth - 14 * density : width - 21 * density);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The plot height is split into 4 gaps, giving the 5 grid lines.
        gridSpacing = (h - labelHeight - unitPadding - baselinePadding - topPadding) /
                (STEP_COUNT - 1);
        valueScale = (h - labelHeight - unitPadding - baselinePadding - topPadding) / (scaleValues
                [scaleValues.length - 1]);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 重新计算控件的测量宽高
        int width = computeWidth();
        // 233 × 3 = 699 px at density 3; the height spec is ignored.
        int height = HEIGHT_DP * density;
        setMeasuredDimension(width, height);
    }

    /**
     * Values are read through toString and Float.parseFloat and then truncated, so Integer, Float
     * or "3.7" (which becomes 3) are accepted; a missing key throws.
     */
    public void setData(List<HashMap<String, Object>> rectNumberDataList) {
        valueList.clear();
        dataList.clear();
        dataList.addAll(rectNumberDataList);
        int maxValue = 0;
        labels = new String[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            HashMap<String, Integer> valueMap = new HashMap<>();
            int xPosition = (int) Float.parseFloat(dataList.get(i).get("x_position").toString());
            labels[i] = String.valueOf(xPosition);
            int value = (int) Float.parseFloat(dataList.get(i).get("value").toString());
            if (maxValue < value) {
                maxValue = value;
            }
            valueMap.put("value", value);
            valueList.add(valueMap);
        }
        // The step is max/5 + 1 below 10 and max/5 + max/10 from 10 on, then raised so that 4
        // steps reach the maximum. For max 9 the step is 2, and since 8 < 9 it becomes 3, giving
        // marks 0..12; for max 23 it is 6, giving 0..24; for max 0 it is 1.
        int differenceVal1 = maxValue / STEP_COUNT + MIN_STEP;
        if (maxValue >= 10) {
            differenceVal1 = maxValue / STEP_COUNT + (maxValue / 10) * 1;
        }
        int differenceVal2 = differenceVal1 * 4;
        if (differenceVal2 < maxValue) {
            differenceVal1 += maxValue - differenceVal2;
        }
        for (int i = 0; i < scaleValues.length; i++) {
            scaleValues[i] = i * differenceVal1;
        }
        // getHeight can still be 0 before the first layout; onSizeChanged recomputes both values
        // once a size exists.
        gridSpacing = (getHeight() - labelHeight - unitPadding - baselinePadding - topPadding) /
                (STEP_COUNT - 1);
        valueScale = (getHeight() - labelHeight - unitPadding - baselinePadding -
                topPadding) / (scaleValues[scaleValues.length - 1]);
        // postInvalidate schedules the redraw and can also be called off the UI thread.
        postInvalidate();
    }
}
