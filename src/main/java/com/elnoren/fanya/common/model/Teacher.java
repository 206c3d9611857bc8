package com.elnoren.fanya.common.model;

/**
 * 课程教师 (the course's "teamteacher" entries).
 */
public class Teacher extends BaseGearBean {

    private static final long serialVersionUID = 1L;
    public String personname;
}
