package noticeevent;

import com.elnoren.mobile.notify.NoticeInfo;

/** An operation was done on one notice (1: it was removed); lists holding it update. */
public class NoticeOperEvent {

    public final NoticeInfo noticeInfo;
    public final int operType;

    public NoticeOperEvent(NoticeInfo noticeInfo, int operType) {
        this.noticeInfo = noticeInfo;
        this.operType = operType;
    }

    public NoticeInfo getNoticeInfo() {
        return noticeInfo;
    }

    public int getOperType() {
        return operType;
    }
}
