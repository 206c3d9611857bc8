/*
 * Pairs an unread message count with a tag string; the count is stored as given, with no check
 * against negative values.
 */
package app.chat.event;

public class UnreadCountEvent {
    public int unReadMsgCount;
    public String tag;

    public UnreadCountEvent(int unReadMsgCount, String tag) {
        this.unReadMsgCount = unReadMsgCount;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }
}
