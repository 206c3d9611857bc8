/*
 * A plain Serializable holder for one usage record: an int id plus the request's method, params
 * and url, and the school id and username, each read and written through its own getter and
 * setter.
 */
package com.gartetor.statistics.dao;

import java.io.Serializable;

/** A usage record waiting to be sent: the request and who made it. */
public class StatisticInfo implements Serializable {
    /**
     * An int that stays 0 until setId is called.
     */
    private int id;
    private String method;
    private String params;
    private String schoolId;
    private String url;
    private String username;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getMethod() { return method; }
    public void setMethod(String method) { this.method = method; }
    public String getParams() { return params; }
    public void setParams(String params) { this.params = params; }
    public String getSchoolId() { return schoolId; }
    public void setSchoolId(String schoolId) { this.schoolId = schoolId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
}
