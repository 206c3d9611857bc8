package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.study.account.LoginAction;

/**
 * 处理聊天 表情、表情包、回复的回调
 */
public interface ChatExpressionCallback {
    ChatCoursePage getExpressionPanel();
    void onExpressionDeleteClicked();
    void onSmileSelected(SmileUtils.SmileData smileData);
    void onExpressionSelected(ExpressionInfo expressionInfo);
    void onPageSelected(int textRes);

    void onSendReply(CharSequence text, ChatMsgReply dataReply, LoginAction loginAction);

    /** The talk button was pressed down; hosts that react to it before recording starts override this. */
    default void onVoicePressed() {
    }
}
