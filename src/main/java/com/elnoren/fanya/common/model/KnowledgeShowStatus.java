package com.elnoren.fanya.common.model;

/**
 * How a chapter node shows in the course's chapter list (Course.calShowStatus sets it).
 */
public enum KnowledgeShowStatus {
    /** 未开放 */
    LOCK,
    /** 可学习 */
    OPEN,
    /** 已学完 */
    ALREADY_READ,
    /** 不可查看 */
    CAN_NOT_LOOK,
    /** 还有未完成的任务 */
    JOB_NOT_OVER
}
