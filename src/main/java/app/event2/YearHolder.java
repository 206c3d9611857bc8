/*
 * Wraps an int year that can be changed after construction; no range is checked.
 */
package app.event2;

/**
 * 用于传递年
 *
 */
public class YearHolder {
    public int year;
    public YearHolder(int year){
        this.year=year;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
