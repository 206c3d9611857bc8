/*
 * Holds a course category's id and display name as strings in a mutable serializable bean. Its
 * getters and setters read and write these values without checks.
 */
package com.elnoren.video.database;

import java.io.Serializable;

public class ObdeNiaCategoryBean implements Serializable {

    /**
     * 课程分类标识名
     */
    private String strCateId;
    /**
     * 课程分类名称
     */
    private String strCateName;

    public String getStrCateId() {
        return strCateId;
    }

    public void setStrCateId(String strCateId) {
        this.strCateId = strCateId;
    }

    public String getStrCateName() {
        return strCateName;
    }

    public void setStrCateName(String strCateName) {
        this.strCateName = strCateName;
    }
}
