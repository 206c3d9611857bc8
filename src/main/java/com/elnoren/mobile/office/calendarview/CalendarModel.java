/*
 * Holds one grid cell's date and display flags, plus an optional SchemeModel mark;
 * BaseCalendarView sets all the flags while building a page, and the draw methods read them.
 */
package com.elnoren.mobile.office.calendarview;

import java.util.Locale;

/** One day cell of a calendar page: its date, where it stands (today, selected, this month, future) and its mark. */
public class CalendarModel {
    private int year;
    private int month;
    private int day;
    /**
     * Starts empty, so a day without a lunar label holds an empty string rather than null.
     */
    private String lunar = "";
    private boolean toady;
    private boolean select;
    private boolean curMonth;
    private boolean future;
    private SchemeModel schemeModel;

    public CalendarModel(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** The day as yyyy-MM-dd; a scheme whose key starts with it (a clockinDate) marks this day. */
    public String getKey() {
        // Zero-padded fields, e.g. year 12, month 3, day 7 give "0012-03-07"; Locale.US keeps the
        // digits ASCII, so the prefix match against scheme keys holds under any device locale.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public String getLunar() {
        return lunar;
    }

    public void setLunar(String lunar) {
        this.lunar = lunar;
    }

    public boolean isToady() {
        return toady;
    }

    public void setToady(boolean toady) {
        this.toady = toady;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isCurMonth() {
        return curMonth;
    }

    public void setCurMonth(boolean curMonth) {
        this.curMonth = curMonth;
    }

    public boolean isFuture() {
        return future;
    }

    public void setFuture(boolean future) {
        this.future = future;
    }

    public SchemeModel getSchemeModel() {
        return schemeModel;
    }

    public void setSchemeModel(SchemeModel schemeModel) {
        this.schemeModel = schemeModel;
    }

    /** A mark on a day: a coloured dot (the punch result's colour) and/or a short text. */
    public static class SchemeModel {
        /**
         * Compared by prefix against a day's getKey, so it must begin with the yyyy-MM-dd form.
         */
        private String key;
        private boolean signSymbol;
        /**
         * A colour int, meaningful only when signSymbol is true.
         */
        private int signSymbolColor;
        private boolean signText;
        private String text;
        private int result;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public boolean isSignSymbol() {
            return signSymbol;
        }

        public void setSignSymbol(boolean signSymbol) {
            this.signSymbol = signSymbol;
        }

        public int getSignSymbolColor() {
            return signSymbolColor;
        }

        public void setSignSymbolColor(int signSymbolColor) {
            this.signSymbolColor = signSymbolColor;
        }

        public boolean isSignText() {
            return signText;
        }

        public String getSignText() {
            return text;
        }

        /**
         * The flag follows the text: a null text clears it, and any other text, even an empty one,
         * sets it.
         */
        public void setSignText(String text) {
            this.text = text;
            this.signText = text != null;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }
}
