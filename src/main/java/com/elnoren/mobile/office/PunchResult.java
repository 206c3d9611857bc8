/*
 * Outcome of a punch attempt: a fixed success flag plus an optional PunchRecord, which stays null
 * when the one-argument constructor is used.
 */
package com.elnoren.mobile.office;

import com.elnoren.mobile.office.bean.PunchRecord;

public class PunchResult {
    public final boolean success;
    public PunchRecord punchRecord;

    public PunchResult(boolean success) {
        this.success = success;
    }

    public PunchResult(boolean success, PunchRecord punchRecord) {
        this.success = success;
        this.punchRecord = punchRecord;
    }

    public PunchRecord getPunchRecord() {
        return punchRecord;
    }

    public boolean isSuccess() {
        return success;
    }
}
