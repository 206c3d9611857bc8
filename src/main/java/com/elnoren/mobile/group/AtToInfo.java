/*
 * Records one mentioned user by name, uid and puid, and builds the "@name" strings used to show or
 * highlight that mention in text.
 */
package com.elnoren.mobile.group;

import android.util.SparseIntArray;

import java.io.Serializable;

/**
 *
 * 传递到服务器用于保存
 * 原字符串（接口用）
 */
public class AtToInfo implements Serializable{
    private String name;//用户名
    private String uid;//用户uid
    private String puid;//用户puid
    /**
     * Marked transient, so Java serialization skips it and a deserialized copy has it null.
     */
    private transient SparseIntArray startAndEndPosition;//开始位置

    public AtToInfo(String uid, String name, String puid) {
        this.uid = uid;
        this.name = name;
        this.puid = puid;
    }

    /**
     * 富文本TextView的@名称
     * @return
     */
    public String getDisplayName() {
        return "@" + name + " ";
    }

    /**
     * 用于EditText的高亮显示
     * 包括=中文标点的所有组合
     */
    public String[] getDisplayNames() {
        // Returns four forms so a mention can be matched whatever follows it: nothing, a space, an
        // ASCII comma or a full-width comma. For name abc that gives "@abc", "@abc ", "@abc," and
        // "@abc，". A null name yields "@null" forms through string concatenation.
        return new String[] {
                "@" + name,
                "@" + name + " ",
                "@" + name + ",",
                "@" + name + "，"
        };
    }

    //getter setter

    public String getName() {
        return name;
    }

    public String getPuid() {
        return puid;
    }

    public SparseIntArray getStartAndEndPosition() {
        return startAndEndPosition;
    }

    public String getUid() {
        return uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setStartAndEndPosition(SparseIntArray startAndEndPosition) {
        this.startAndEndPosition = startAndEndPosition;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
