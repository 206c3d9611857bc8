package com.elnoren.fanya.common.model;

/**
 * 课程文章 (the course's "staticarticle" entries).
 */
public class Article extends BaseGearBean {

    private static final long serialVersionUID = 1L;
    public String title;
}
