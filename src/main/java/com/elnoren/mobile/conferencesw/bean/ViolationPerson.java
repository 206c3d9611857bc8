package com.elnoren.mobile.conferencesw.bean;

/**
 * The member whose shared screen was flagged by the image check, and how long the countdown before the
 * share is stopped still runs (milliseconds).
 */
public class ViolationPerson {
    private String violationPuid;
    private long violationCountTime;

    public String getViolationPuid() {
        return violationPuid;
    }

    public void setViolationPuid(String violationPuid) {
        this.violationPuid = violationPuid;
    }

    public long getViolationCountTime() {
        return violationCountTime;
    }

    public void setViolationCountTime(long violationCountTime) {
        this.violationCountTime = violationCountTime;
    }
}
