package com.elnoren.mobile;

/**
 * One library a user can see borrowing information for: its name ("showName") and the address of
 * its loan page ("opaclendurl").
 */
public class PersonalCenterInfo {

    private String showName;
    private String opaclendurl;

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getOpaclendurl() {
        return opaclendurl;
    }

    public void setOpaclendurl(String opaclendurl) {
        this.opaclendurl = opaclendurl;
    }
}
