package com.elnoren.mobile.mobileoa.approval;

/**
 * One line of an approval's summary (ApprovalInfo.aprvSummary, a JSON list): a field name and its
 * value, shown as "key:value".
 */
public class ApprovalSummaryTips {
    public String key;
    public String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
