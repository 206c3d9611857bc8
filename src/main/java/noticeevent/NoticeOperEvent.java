package noticeevent;

import com.elnoren.mobile.notify.NoticeInfo;

/** An operation was done on one notice (1: it was removed) or on several (4: moved to a folder); lists holding them update. */
public class NoticeOperEvent {

    public final NoticeInfo noticeInfo;
    public final int operType;

    public NoticeOperEvent(NoticeInfo noticeInfo, int operType) {
        this.noticeInfo = noticeInfo;
        this.operType = operType;
    }

    public NoticeOperEvent(int operType) {
        this(null, operType);
    }

    public NoticeInfo getNoticeInfo() {
        return noticeInfo;
    }

    public int getOperType() {
        return operType;
    }
}
