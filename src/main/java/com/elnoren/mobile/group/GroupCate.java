/*
 * Holds a category's name, an int ispublic and a logo path behind plain accessors, and it is
 * Serializable so that Java serialization can write all three fields.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * 圈子分类信息
 */
public class GroupCate implements Serializable {
    private String cateName;
    private int ispublic;
    private String logoPath;

    public String getCateName() {
        return cateName;
    }

    public int getIspublic() {
        return ispublic;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setIspublic(int ispublic) {
        this.ispublic = ispublic;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }
}
