/*
 * Holds a catalogue entry's name, title, date and url together with the settings for opening it: a
 * request method, header text, post fields, and several int flags and type codes. It does no work
 * of its own; each getter returns the last value set, and because it is Serializable the whole
 * entry can go through Java serialization.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/** A newspaper catalogue entry and how its page is opened (url, method, header, toolbar). */
public class NPCatalogInfo implements Serializable {
    /**
     * The int settings read 0 when never set, so a reader cannot tell an explicit 0 apart from a
     * value the source left out.
     */
    private int accountType;
    private int autoRotateFlag;
    private int checkLogin;
    private int curriculumJSInsertFlag;
    private String date;
    private int isOffline;
    private int loadType;
    private String name;
    private int noreferrer;
    /**
     * postFields and reqHeader are opaque Strings: nothing here splits, encodes or checks them, so
     * their format is whatever the setter was given.
     */
    private String postFields;
    private String reqHeader;
    /**
     * requestMethod is free text rather than an enum, so any String, including null or lower case,
     * is accepted as is.
     */
    private String requestMethod;
    private String title;
    private int toolbarType;
    private String url;

    public int getAccountType() { return accountType; }
    public void setAccountType(int accountType) { this.accountType = accountType; }
    public int getAutoRotateFlag() { return autoRotateFlag; }
    public void setAutoRotateFlag(int autoRotateFlag) { this.autoRotateFlag = autoRotateFlag; }
    public int getCheckLogin() { return checkLogin; }
    public void setCheckLogin(int checkLogin) { this.checkLogin = checkLogin; }
    public int getCurriculumJSInsertFlag() { return curriculumJSInsertFlag; }
    public void setCurriculumJSInsertFlag(int curriculumJSInsertFlag) { this.curriculumJSInsertFlag = curriculumJSInsertFlag; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public int getIsOffline() { return isOffline; }
    public void setIsOffline(int isOffline) { this.isOffline = isOffline; }
    public int getLoadType() { return loadType; }
    public void setLoadType(int loadType) { this.loadType = loadType; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getNoreferrer() { return noreferrer; }
    public void setNoreferrer(int noreferrer) { this.noreferrer = noreferrer; }
    public String getPostFields() { return postFields; }
    public void setPostFields(String postFields) { this.postFields = postFields; }
    public String getReqHeader() { return reqHeader; }
    public void setReqHeader(String reqHeader) { this.reqHeader = reqHeader; }
    public String getRequestMethod() { return requestMethod; }
    public void setRequestMethod(String requestMethod) { this.requestMethod = requestMethod; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getToolbarType() { return toolbarType; }
    public void setToolbarType(int toolbarType) { this.toolbarType = toolbarType; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
