/*
 * Holds an event code and a message, both fixed at construction, plus a progress percent that can
 * change later; empty() gives code -1 with no message, and only code 3 counts as complete.
 */
package com.elnoren.reader.epub;

public class CalcEvent {
    public final int event;
    public final String message;
    /**
     * Not final, so one event object can be updated with progress after it is created.
     */
    public float percent;

    public CalcEvent(int event, String message) {
        this.event = event;
        this.message = message;
    }

    public static CalcEvent empty() {
        return new CalcEvent(-1, null);
    }

    public int getEvent() {
        return event;
    }

    public String getMessage() {
        return message;
    }

    public float getPercent() {
        return percent;
    }

    public boolean isComplete() {
        return event == 3;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    @Override
    public String toString() {
        return "CalcEvent{" +
                "event=" + event +
                ", message='" + message + '\'' +
                ", percent=" + percent +
                '}';
    }

}
