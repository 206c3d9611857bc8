/*
 * Draws one day cell of a calendar page, supplying the selection circle, scheme marks and
 * day/lunar text hooks declared by BaseCalendarView. Colours come from the day model's today,
 * selected, future and current-month flags, and positions are fractions of the cell size passed
 * in.
 */
package com.elnoren.mobile.office.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import paint2.PaintHelper;

public final class DayCalendarView extends BaseCalendarView {

    /**
     * Scheme dot radius, 2.5 dp in pixels; the three text sizes are in sp so they follow the
     * user's font scale.
     */
    private final float dotRadius = (float) (getResources().getDisplayMetrics().density * 2.5);
    private final float dayTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    private final float lunarTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7.5f, getResources().getDisplayMetrics());
    private final float signTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7.5f, getResources().getDisplayMetrics());

    public DayCalendarView(Context context, MODEL model) {
        super(context, model);
    }

    /**
     * Solid paints fill the circle; hollow ones draw a 2-pixel ring.
     */
    public final Paint createCirclePaint(int color, boolean solid) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFakeBoldText(false);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(0);
        if (solid) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            paint.setStrokeWidth(2f);
            paint.setStyle(Paint.Style.STROKE);
        }
        return paint;
    }

    @Override
    public void drawSelectBackground(Canvas canvas, CalendarModel model, int itemWidth, int itemHeight, int centerX, int centerY) {
        // Today gets a filled blue circle when selected and a blue ring otherwise; other days get
        // a filled circle only when selected. The radius is 0.38 of the cell's shorter side, e.g.
        // 30.4 for a 100 by 80 cell.
        if (model.isToady()) {
            if (model.isSelect()) {
                canvas.drawCircle(centerX, centerY, 0.38f * Math.min(itemWidth, itemHeight), createCirclePaint(PaintHelper.COLOR_BLUE, true));
            } else {
                canvas.drawCircle(centerX, centerY, 0.38f * Math.min(itemWidth, itemHeight), createCirclePaint(PaintHelper.COLOR_BLUE, false));
            }
        } else {
            if (model.isSelect()) {
                canvas.drawCircle(centerX, centerY, 0.38f * Math.min(itemWidth, itemHeight), createCirclePaint(PaintHelper.COLOR_BLUE, true));
            }
        }
    }

    @Override
    public void drawSchemeMarks(Canvas canvas, CalendarModel model, int x, int y, int itemWidth, int itemHeight) {
        final CalendarModel.SchemeModel schemeModel = model.getSchemeModel();
        if (schemeModel == null) return;
        if (schemeModel.isSignSymbol()) {
            final Paint markPaint = PaintHelper.getFillPaint(schemeModel.getSignSymbolColor());
            // The dot is centred horizontally at 95% of the cell height.
            canvas.drawCircle(x + itemWidth * 0.5f, y + itemHeight * 0.95f, dotRadius, markPaint);
        }
        if (schemeModel.isSignText()) {
            final Paint signPaint = PaintHelper.getTextPaint(PaintHelper.COLOR_BLUE, signTextSize);
            signPaint.setFakeBoldText(true);
            // Adding 0.3 of the sign font's height lowers the baseline from 18% of the cell
            // height, placing the text near the top-right corner at 82% of the width.
            float height = (signPaint.getFontMetrics().bottom - signPaint.getFontMetrics().top) * 0.3f;
            canvas.drawText(schemeModel.getSignText(), x + itemWidth * 0.82f, y + itemHeight * 0.18f + height, signPaint);
        }
    }

    @Override
    public void drawDayText(Canvas canvas, CalendarModel model, int x, int y, int centerX, int centerY) {
        int textColor;
        if (model.isToady()) {
            // Selected days use white text because they sit on a filled blue circle; otherwise
            // future days and days outside the current month are light grey.
            textColor = model.isSelect() ? Color.WHITE : PaintHelper.COLOR_TEXT_DARK;
        } else {
            textColor = model.isSelect() ? Color.WHITE
                    : (model.isFuture() ? PaintHelper.COLOR_GREY_LIGHT : (
                    model.isCurMonth() ? PaintHelper.COLOR_TEXT_DARK : PaintHelper.COLOR_GREY_LIGHT
            ));
        }
        final Paint dayPaint = PaintHelper.getTextPaint(textColor, dayTextSize);
        Paint.FontMetrics dayMetrics = dayPaint.getFontMetrics();
        // The day number is lifted by 8% of its font height above the centre and the lunar text
        // sits 90% of its own font height below, stacking the two lines around the cell centre.
        final float dayHeight = (dayMetrics.bottom - dayMetrics.top) * 0.08f;
        final String day = String.valueOf(model.getDay());
        canvas.drawText(day, centerX, centerY - dayHeight, dayPaint);
        final Paint lunarPaint = PaintHelper.getTextPaint(textColor, lunarTextSize);
        // An alpha of 155 out of 255 makes the lunar line about 60% opaque.
        lunarPaint.setAlpha(155);
        Paint.FontMetrics lunarMetrics = lunarPaint.getFontMetrics();
        final float lunarHeight = (lunarMetrics.bottom - lunarMetrics.top) * 0.9f;
        final String lunar = model.getLunar();
        canvas.drawText(lunar, centerX, centerY + lunarHeight, lunarPaint);
    }
}
