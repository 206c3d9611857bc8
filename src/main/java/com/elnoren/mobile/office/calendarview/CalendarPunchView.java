/*
 * Shows a horizontally paged calendar in which each adapter position is one month from
 * minYear/minYearMonth to maxYear/maxYearMonth, drawn by a DayCalendarView. A strip of weekday
 * labels is painted in the top padding. The constructor reads styled attributes, reserves the
 * label strip, builds paints and then wires the layout manager, adapter and snap callback, in that
 * order. The scroll methods turn a year and month into a position with arithmetic that
 * onBindViewHolder reverses, and they store the selected day that every bound page receives. They
 * then refresh the adapter, deferring the refresh to the main thread while a layout pass runs.
 * When a page snaps, that month's day count goes to the OnCalendarChangeListener.
 */
package com.elnoren.mobile.office.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtils;

import paint2.DateUtils2;

import java.util.Calendar;
import java.util.List;

public final class CalendarPunchView extends RecyclerView {

    private final static String TAG = CalendarPunchView.class.getSimpleName();
    /**
     * Attribute years outside LIMIT_MIN_YEAR..LIMIT_MAX_YEAR are clamped in the constructor;
     * setYearRange does not clamp.
     */
    public final static int LIMIT_MIN_YEAR = 2015;
    public final static int LIMIT_MAX_YEAR = 2095;
    private final CalendarLayoutManager layoutManager;
    /**
     * The selection defaults to today and is handed to every page in onBindViewHolder.
     */
    private int selectYear = DateUtils2.getCurrentYear(), selectMonth = DateUtils2.getCurrentMonth(), selectDay = DateUtils2.getCurrentDay();
    private CalendarAdapter adapter;
    private int minYear = LIMIT_MIN_YEAR;
    private int maxYear = LIMIT_MAX_YEAR;
    private int minYearMonth = 1;
    private int maxYearMonth = 12;
    private Paint bgPaint;
    private CharSequence[] weekLabels;
    private Paint weekTextPaint, weekBgPaint;
    private float weekTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
    private int weekTextColor = Color.BLACK;
    private int weekBgColor = Color.WHITE;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseCalendarView.MODEL model = BaseCalendarView.MODEL.MONTH;
    private OnCalendarChangeListener calendarListener;

    public CalendarPunchView(@NonNull Context context) {
        this(context, null);
    }

    public CalendarPunchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new CalendarLayoutManager(getContext().getApplicationContext(), RecyclerView.HORIZONTAL, false);
        // Default height of the weekday strip: 30 dp in pixels, replaced by cl_week_height when
        // that attribute is set.
        float top = getResources().getDisplayMetrics().density * 30;
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.CalendarPunchView);
            selectDay = typedArray.getInt(R.styleable.CalendarPunchView_cl_select_day, selectDay);
            minYear = typedArray.getInt(R.styleable.CalendarPunchView_cl_min_year, minYear);
            maxYear = typedArray.getInt(R.styleable.CalendarPunchView_cl_max_year, maxYear);
            // Clamps to the supported span, e.g. a cl_min_year of 2010 becomes 2015 and a
            // cl_max_year of 2100 becomes 2095.
            if (minYear <= LIMIT_MIN_YEAR) minYear = LIMIT_MIN_YEAR;
            if (maxYear >= LIMIT_MAX_YEAR) maxYear = LIMIT_MAX_YEAR;
            minYearMonth = typedArray.getInt(R.styleable.CalendarPunchView_cl_min_year_month, minYearMonth);
            maxYearMonth = typedArray.getInt(R.styleable.CalendarPunchView_cl_max_year_month, maxYearMonth);
            top = typedArray.getDimension(R.styleable.CalendarPunchView_cl_week_height, top);
            weekTextColor = typedArray.getColor(R.styleable.CalendarPunchView_cl_week_text_color, weekTextColor);
            weekTextSize = typedArray.getDimension(R.styleable.CalendarPunchView_cl_week_text_size, weekTextSize);
            weekBgColor = typedArray.getColor(R.styleable.CalendarPunchView_cl_week_bg_color, weekBgColor);
            weekLabels = typedArray.getTextArray(R.styleable.CalendarPunchView_cl_weekday_labels);
        } catch (Exception e) {
            LogFacade.createWriter().e(TAG, null, e);
        } finally {
            if (null != typedArray) {
                typedArray.recycle();
            }
        }
        // The extra top padding is the weekday strip: onDraw paints the labels there and
        // dispatchTouchEvent drops touches inside it.
        setPadding(getLeft(), (int) (getTop() + top), getRight(), getBottom());
        // Paints are built after the attributes are read so they pick up the configured colours
        // and text size.
        initPaints();
        initView();
    }

    private void onPageSnapped(BaseCalendarView view, int itemCount, int position, boolean atStart, boolean atEnd) {
        final List<CalendarModel> data = view.getModelList();
        if (data == null || data.size() == 0) return;
        int year = view.getYear();
        int month = view.getMonth();
        final Calendar calendar = DateUtils2.getCalendar();
        // The day is set to 1 before the year and month so that a current day such as the 31st
        // cannot roll the month forward; e.g. year 2024, month 2 then gives a maximum of 29.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Drops the stored schemes, so pages bound from now on receive null until new schemes are
        // set.
        adapter.setSchemes(null);
        if (calendarListener != null) {
            // The reported range is the whole month from day 1, and both day-step flags are false.
            calendarListener.onDateChanged(year, month, 1, maxDay, false, false);
        }
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void refreshAdapterOnLayout() {
        adapter.notifyDataSetChanged();
    }

    private void refreshAdapterOnSchemeLayout() {
        adapter.notifyDataSetChanged();
    }

    public void scrollToToday() {
        scrollToDate(DateUtils2.getCurrentYear(), DateUtils2.getCurrentMonth(), DateUtils2.getCurrentDay());
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches at or above the bottom of the weekday strip are refused, so gestures starting on
        // the labels never reach the pages.
        if (ev.getY() <= getPaddingTop()) return false;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 获取当前选择的日期时间戳
     */
    public long getSelectDate() {
        return DateUtils2.toMillis(selectYear, selectMonth, selectDay);
    }

    public final Paint createPaint(int textColor, float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFakeBoldText(false);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        return paint;
    }

    public final void drawWeekLabels(Canvas canvas) {
        // A third of the font height added to the strip's vertical middle places the baseline so
        // the glyphs appear roughly centred.
        float textMetric = (weekTextPaint.getFontMetrics().bottom - weekTextPaint.getFontMetrics().top) / 3f;
        // Each label is centred in one seventh of the width; e.g. at width 700, label i is drawn
        // at x = 100i + 50, which relies on createPaint centre-aligning text.
        int width = getWidth() / 7;
        float top = getPaddingTop() / 2f;
        // Only exactly seven labels are drawn; any other count, or none, leaves the strip empty.
        if (weekLabels == null || weekLabels.length != 7) return;
        for (int i = 0; i < 7; i++) {
            canvas.drawText((String) weekLabels[i], i * width + width / 2f, top + textMetric, weekTextPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Children are drawn after onDraw, so the white rectangle below the strip lies behind the
        // month pages.
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getPaddingTop(), weekBgPaint);
        drawWeekLabels(canvas);
        canvas.drawRect(0, getPaddingTop(), getWidth(), getHeight(), bgPaint);
    }

    public final void initView() {
        layoutManager.setStackFromEnd(true);
        setLayoutManager(layoutManager);
        setHasFixedSize(true);
        // With no view cache, pages scrolled away go to the recycled pool and are rebound through
        // onBindViewHolder, picking up the current selection and schemes.
        setItemViewCacheSize(0);
        adapter = new CalendarAdapter();
        setAdapter(adapter);
        layoutManager.setSnapListener(this::onPageSnapped);
    }

    public final void initPaints() {
        weekTextPaint = createPaint(weekTextColor, weekTextSize);
        weekBgPaint = createPaint(weekBgColor, weekTextSize);
        bgPaint = createPaint(Color.WHITE, weekTextSize);
    }

    @Override
    public void scrollTo(int year, @IntRange(from = 1L, to = 12L) int month) {
        if (getAdapter() == null || maxYear < minYear || minYearMonth < 1 || maxYearMonth > 12) {
            throw new RuntimeException("初始化参数错误");
        }
        // Positions count months from minYear/minYearMonth; e.g. with 2015 and 1, March 2016 is 1
        // * 12 - 1 + 3 = 14. The minYear branch gives the same value as the general formula with a
        // year difference of zero.
        if (year == minYear) smoothScrollToPosition(month - minYearMonth);
        else smoothScrollToPosition((year - minYear) * 12 - minYearMonth + month);
    }

    public void setDate(long date) {
        Calendar calendar = Calendar.getInstance();
        // Uses the default time zone; Calendar.MONTH is 0-based, hence the + 1.
        calendar.setTimeInMillis(date);
        scrollToDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setModel(BaseCalendarView.MODEL model) {
        this.model = model;
    }

    public void setOnCalendarChangeListener(OnCalendarChangeListener listener) {
        this.calendarListener = listener;
    }

    public void scrollToDate(int year, @IntRange(from = 1L, to = 12L) int month, int day) {
        if (maxYear < minYear || minYearMonth < 1 || maxYearMonth > 12) {
            throw new RuntimeException("初始化参数错误");
        }
        // The stored selection reaches every page on its next bind, not only the target month.
        selectDay = day;
        selectYear = year;
        selectMonth = month;
        final int pos;
        if (year == minYear) pos = month - minYearMonth;
        else pos = month + (12 * (year - minYear) - minYearMonth);
        // Jumps without animation, putting the month's page at the start edge with offset 0.
        layoutManager.scrollToPositionWithOffset(pos, 0);
        // notifyDataSetChanged may not be called while RecyclerView computes a layout, so during a
        // layout pass the refresh is posted to the main thread.
        if (isComputingLayout()) handler.post(this::refreshAdapterOnLayout);
        else adapter.notifyDataSetChanged();
    }

    public void scrollToDateWithSchemes(int year, @IntRange(from = 1L, to = 12L) int month, int day, List<CalendarModel.SchemeModel> schemes) {
        if (maxYear < minYear || minYearMonth < 1 || maxYearMonth > 12) {
            throw new RuntimeException("初始化参数错误");
        }
        selectDay = day;
        selectYear = year;
        selectMonth = month;
        final int pos;
        if (year == minYear) pos = month - minYearMonth;
        else pos = month + (12 * (year - minYear) - minYearMonth);
        layoutManager.scrollToPositionWithOffset(pos, 0);
        // Schemes are stored before the refresh so every rebound page receives them through
        // setMonthData.
        adapter.setSchemes(schemes);
        if (isComputingLayout()) handler.post(this::refreshAdapter);
        else adapter.notifyDataSetChanged();
    }

    /**
     * Behaves like scrollToDateWithSchemes except that the selected date is left unchanged.
     */
    public void scrollToMonthWithSchemes(int year, @IntRange(from = 1L, to = 12L) int month, List<CalendarModel.SchemeModel> schemes) {
        if (maxYear < minYear || minYearMonth < 1 || maxYearMonth > 12) {
            throw new RuntimeException("初始化参数错误");
        }
        final int pos;
        if (year == minYear) pos = month - minYearMonth;
        else pos = month + (12 * (year - minYear) - minYearMonth);
        layoutManager.scrollToPositionWithOffset(pos, 0);
        adapter.setSchemes(schemes);
        if (isComputingLayout()) handler.post(this::refreshAdapterOnSchemeLayout);
        else adapter.notifyDataSetChanged();
    }

    public void applySchemes(List<CalendarModel.SchemeModel> schemes) {
        try {
            // Only the first visible page is updated, directly through its day models and without
            // rebinding.
            int item = layoutManager.findFirstVisibleItemPosition();
            if (item < 0) return;
            View view = layoutManager.findViewByPosition(item);
            if (!(view instanceof BaseCalendarView)) return;
            BaseCalendarView calendar = (BaseCalendarView) view;
            List<CalendarModel> models = calendar.getModelList();
            if (CollectionUtils.isEmpty(models)) return;
            // Null or empty schemes leave the models unchanged, but the page is still redrawn.
            if (!CollectionUtils.isEmpty(schemes)) {
                for (CalendarModel.SchemeModel model : schemes) {
                    for (CalendarModel model1 : models) {
                        // A scheme applies to each day whose key is a prefix of the scheme's key;
                        // when several schemes match one day, the last in the list wins.
                        if (model.getKey().startsWith(model1.getKey())) model1.setSchemeModel(model);
                    }
                }
            }
            calendar.postInvalidate();
        } catch (Exception e) {
            LogFacade.createWriter().e(TAG, null, e);
        }
    }

    /**
     * Stores the bounds and clears the page count cached in the view tag, so getItemCount
     * recomputes it for the new range.
     */
    public void setYearRange(int minYear, @IntRange(from = 1L, to = 12L) int minYm, int maxYear, @IntRange(from = 1L, to = 12L) int maxYm) {
        // Unlike the constructor's attributes, these values are not clamped to
        // LIMIT_MIN_YEAR..LIMIT_MAX_YEAR.
        this.minYear = minYear;
        this.maxYear = maxYear;
        this.minYearMonth = minYm;
        this.maxYearMonth = maxYm;
        setTag(null);
        if (isComputingLayout()) handler.post(this::refreshAdapter);
        else adapter.notifyDataSetChanged();
    }

    public class CalendarAdapter extends Adapter<ViewHolder> {
        List<CalendarModel.SchemeModel> schemes;

        @Override
        public int getItemCount() {
            // the computed page count is cached in the view's tag
            if (getTag() != null) return (int) getTag();
            // An invalid range counts as one page and is not cached, so it is checked again on
            // each call.
            if (maxYear < minYear) return 1;
            if (minYearMonth < 1) return 1;
            if (maxYearMonth > 12) return 1;
            // Months left in the first year, plus months of the last year, plus twelve per year
            // between; e.g. 2015/1 to 2095/12 gives 12 * 79 + 12 + 12 = 972, and 2020 from month 3
            // to 5 gives -12 + 10 + 5 = 3.
            final int count = 12 * (maxYear - minYear - 1) + (12 - minYearMonth + 1) + maxYearMonth;
            setTag(count);
            return count;
        }

        public void setSchemes(List<CalendarModel.SchemeModel> schemes) {
            this.schemes = schemes;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only DayCalendarView pages.
            DayCalendarView calendar = (DayCalendarView) holder.itemView;
            calendar.setSelectDate(selectYear, selectMonth, selectDay);
            // Reverses the scroll arithmetic: with minYearMonth 1, position 12 gives month 13, so
            // minYear + 1 and January.
            int month = position + minYearMonth;
            int newMonth = month / 12;
            int monthOfYear = (position + minYearMonth) % 12;
            int year = minYear + newMonth;
            // A remainder of 0 means December of the year before; e.g. position 11 gives 12 / 12 =
            // 1 and 12 % 12 = 0, corrected to minYear and month 12.
            if (monthOfYear == 0) {
                year = year - 1;
                monthOfYear = monthOfYear + 12;
            }
            calendar.setMonthData(year, monthOfYear, schemes);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The display model and listener are read only when a page is created, so later
            // setModel or setOnCalendarChangeListener calls do not reach existing pages.
            DayCalendarView calendar = new DayCalendarView(getContext().getApplicationContext(), model);
            if (calendarListener != null) calendar.setOnCalendarChangeListener(calendarListener);
            calendar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new CalendarViewHolder(calendar);
        }
    }

    public static final class CalendarViewHolder extends ViewHolder {

        public CalendarViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnCalendarChangeListener {
        void onDateChanged(int year, int month, int startDay, int maxDays, boolean previousDay, boolean nextDay);
    }
}
