/*
 * Implements ChatExpressionCallback with callbacks that do nothing, so it can be passed where a
 * callback is required but expression and reply events should be ignored. getExpressionPanel
 * returns null, so any caller using it must cope with a missing panel.
 */
package app.group.ui;

import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.ui.ChatCoursePage;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.study.account.LoginAction;

public class NoOpChatListener implements ChatExpressionCallback {

    @Override
    public ChatCoursePage getExpressionPanel() {
        return null;
    }

    @Override
    public void onPageSelected(int op) {

    }

    @Override
    public void onExpressionSelected(ExpressionInfo info) {

    }

    @Override
    public void onSmileSelected(SmileUtils.SmileData data) {

    }

    @Override
    public void onExpressionDeleteClicked() {

    }

    @Override
    public void onSendReply(CharSequence content, ChatMsgReply reply, LoginAction callback) {

    }
}
