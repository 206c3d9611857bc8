/*
 * Wraps one ReplyInfoBean given at construction, readable as a public field or through the getter.
 */
package app.comment;

import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;

public class ReplyInfoHolder {
    public ReplyInfoBean replyInfo;

    public ReplyInfoHolder(ReplyInfoBean mReplyInfoBean) {
        replyInfo = mReplyInfoBean;
    }

    public ReplyInfoBean getReplyInfo() {
        return replyInfo;
    }
}
