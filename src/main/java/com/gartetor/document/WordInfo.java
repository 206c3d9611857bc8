/*
 * Serializable holder of a begin position and a list of ChineseWordInfo. The list starts as an
 * empty ArrayList, so addChineseWordInfos works without a prior set.
 */
package com.gartetor.document;

import java.io.Serializable;

/** The words recognised from one stretch of speech. */
public class WordInfo implements Serializable {
    private int begin;
    private java.util.List<ChineseWordInfo> chineseWordInfos = new java.util.ArrayList<>();

    public int getBegin() { return begin; }
    public void setBegin(int begin) { this.begin = begin; }
    public java.util.List<ChineseWordInfo> getChineseWordInfos() { return chineseWordInfos; }
    /**
     * Stores the given list itself, not a copy. After setting null, addChineseWordInfos throws
     * NullPointerException.
     */
    public void setChineseWordInfos(java.util.List<ChineseWordInfo> chineseWordInfos) { this.chineseWordInfos = chineseWordInfos; }
    public void addChineseWordInfos(ChineseWordInfo info) { chineseWordInfos.add(info); }
}
