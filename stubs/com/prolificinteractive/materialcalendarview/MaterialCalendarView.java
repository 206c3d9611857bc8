/* Stand-in for material-calendarview 2 (com.prolificinteractive.materialcalendarview; only 1.x, another API, is served). Only what the code calls. */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * A month grid (Monday first) with a top bar to go to the previous or next month. Tapping a day
 * selects it and tells the listener; days before the minimum, after the maximum or disabled by a
 * decorator can't be picked. Decorators style the days they choose.
 */
public class MaterialCalendarView extends LinearLayout {
    private final LinearLayout topbar;
    private final TextView title;
    private final LinearLayout grid;
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private LocalDate month = LocalDate.now().withDayOfMonth(1);
    private LocalDate selected;
    private LocalDate minimum;
    private LocalDate maximum;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        topbar = new LinearLayout(context);
        TextView previous = cell("<");
        title = cell("");
        TextView next = cell(">");
        // Months change only through these arrows, and they ignore the minimum and maximum dates,
        // whereas the library also pages months by swiping and disables an arrow that would go
        // past the range.
        previous.setOnClickListener(v -> showMonth(month.minusMonths(1)));
        next.setOnClickListener(v -> showMonth(month.plusMonths(1)));
        topbar.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        topbar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        topbar.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(topbar);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        build();
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setText(text);
        return view;
    }

    private void build() {
        // The title is the year and the month number joined by a hyphen, whereas the library shows
        // the formatted month name and year.
        title.setText(month.getYear() + "-" + month.getMonthValue());
        grid.removeAllViews();
        LinearLayout header = new LinearLayout(getContext());
        // Weeks always begin on Monday here, and the headers are the first two letters of the enum
        // names, whereas the library takes the first day from its mcv_firstDayOfWeek attribute or
        // the locale and shows localized short day names.
        for (DayOfWeek d : DayOfWeek.values()) {
            header.addView(cell(d.name().substring(0, 2)), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        grid.addView(header);
        LocalDate day = month.minusDays(month.getDayOfWeek().getValue() - 1);
        for (int row = 0; row < 6; row++) {
            LinearLayout line = new LinearLayout(getContext());
            for (int col = 0; col < 7; col++, day = day.plusDays(1)) {
                line.addView(dayView(day), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            grid.addView(line);
        }
    }

    private TextView dayView(final LocalDate day) {
        TextView view = cell("");
        if (day.getMonthValue() != month.getMonthValue()) {
            return view;
        }
        DayViewFacade facade = new DayViewFacade();
        CalendarDay calendarDay = CalendarDay.from(day);
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(calendarDay)) {
                decorator.decorate(facade);
            }
        }
        SpannableString text = new SpannableString(String.valueOf(day.getDayOfMonth()));
        for (Object span : facade.spans) {
            text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        boolean enabled = !facade.daysDisabled && (minimum == null || !day.isBefore(minimum))
                && (maximum == null || !day.isAfter(maximum));
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
        if (day.equals(selected)) {
            // The selection is a fixed blue square, whereas the library draws it in its selection
            // colour, which defaults to the theme's accent colour.
            view.setBackgroundColor(0xFF0099FF);
            view.setTextColor(Color.WHITE);
        }
        if (enabled) {
            view.setOnClickListener(v -> {
                selected = day;
                build();
                if (dateListener != null) {
                    dateListener.onDateSelected(this, CalendarDay.from(day), true);
                }
            });
        }
        return view;
    }

    private void showMonth(LocalDate firstDay) {
        month = firstDay.withDayOfMonth(1);
        build();
        if (monthListener != null) {
            monthListener.onMonthChanged(this, CalendarDay.from(month));
        }
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        build();
    }

    public void invalidateDecorators() {
        build();
    }

    public void setTopbarVisible(boolean visible) {
        topbar.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Selects the day and shows its month. */
    public void setSelectedDate(LocalDate date) {
        selected = date;
        month = (date != null ? date : LocalDate.now()).withDayOfMonth(1);
        build();
    }

    public CalendarDay getSelectedDate() {
        return CalendarDay.from(selected);
    }

    public void clearSelection() {
        selected = null;
        build();
    }

    public State state() {
        return new State();
    }

    /** The selectable range; changed through edit() ... commit(). */
    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private LocalDate min = minimum;
        private LocalDate max = maximum;

        public StateBuilder setMinimumDate(LocalDate date) {
            min = date;
            return this;
        }

        public StateBuilder setMaximumDate(LocalDate date) {
            max = date;
            return this;
        }

        public void commit() {
            minimum = min;
            maximum = max;
            build();
        }
    }
}
