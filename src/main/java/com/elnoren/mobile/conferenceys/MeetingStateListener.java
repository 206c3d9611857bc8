/*
 * Callbacks that MeetingManager sends to each registered observer. Call state, member and room
 * changes, control results and sync notices come from the meeting SDK; meeting-active changes come
 * from MeetingManager when remote video is attached or the meeting is left.
 */
package com.elnoren.mobile.conferenceys;

public interface MeetingStateListener {

    /**
     * 会议呼叫状态
     */
    public void onCallStateChange(int result, int codeType);

    /**
     * 会议成员状态变化通知
     */
    public void onMemberStateChange(String phoneNumber, int memberstate);

    /**
     * 会议室状态改变
     */
    public void onConfStateChange(int status);

    /**
     * 会议控制操作结果通知
     *
     * @param actiontype 操作类型
     * @param result     操作结果
     */
    public void onControlResult(int actiontype, int result);

    /**
     * 通知最新的会议状态
     */
    public void onConfStateSync();

    /**
     * 会议激活状态的变更
     */
    public void onMeetingActiveChanged(boolean active);
}
