/*
 * Plain holder for the four string values used to help download a book, exposed through getters
 * and setters. It prints them all in toString.
 */
package com.elnoren.mobile.librarys.bookshelf;

public class BookDownloadAssistInfo {

    public String dxNumber;//电子书号
    public String unitid;//单位id
    public String ssid;
    public String extraInfo;//额外信息

    public String getDxNumber() {
        return dxNumber;
    }

    public String getUnitid() {
        return unitid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setDxNumber(String dxNumber) {
        this.dxNumber = dxNumber;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    @Override
    public String toString() {
        // The extra info is printed under the label "d".
        return "BookDownloadAssistInfo [dxNumber=" + dxNumber + ", unitid="
                + unitid + ", ssid=" + ssid + ", d=" + extraInfo + "]";
    }

}
