/*
 * Holds one message center category as a plain serializable bean: its id, name, login flag and
 * unit, plus the paging values (page, page size, total count) of the list it was read from;
 * MessageProfile reads the total through its own getTotalCount.
 */
package com.elnoren.mobile.messagecenter;

import java.io.Serializable;

/**
 * A category of the message center (a notice column of a unit), with the paging of the list it came in.
 */
public class MessageCategory implements Serializable {
    private int id;
    private String name;
    private int needLogin;
    private String unitId;
    private int page;
    private int pageSize;
    /**
     * Total reported for the list; MessageProfile.getTotalCount returns it, or 0 when a message
     * has no category.
     */
    private int totalCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
