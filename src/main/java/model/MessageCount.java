/*
 * Carries two message counts, the general one and the course one, set together in the constructor
 * and read through getters or the public fields.
 */
package model;

/**
 * Description: 消息数量
 */

public class MessageCount {

    /**
     * 消息数
     */
    public int msgNum;

    /**
     * 课程消息数
     */
    public int courseMsgNum;

    public MessageCount(int msgNum, int courseMsgNum) {
        this.msgNum = msgNum;
        this.courseMsgNum = courseMsgNum;
    }

    /**
     * 获取课程 消息数量
     */
    public int getCourseMsgNum() {
        return courseMsgNum;
    }

    /**
     * 获取消息数
     */
    public int getMsgNum() {
        return msgNum;
    }
}
