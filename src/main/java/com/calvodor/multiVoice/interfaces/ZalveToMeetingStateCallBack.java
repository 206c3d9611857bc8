package com.calvodor.multiVoice.interfaces;

/** What the meeting tells its caller: the call state (1 idle, 3 in the meeting), control results, members and the meeting's own state. */
public interface ZalveToMeetingStateCallBack {
    void onCallStateCallback(int state, int stateReason);

    void onConfControlResultCallBack(int action, int resultcode);

    void onConfMemberStateChangeCallBack(String account, int state);

    void onConfStateChangeCallBack(int state);

    void onConfStateSYNCallBack();
}
