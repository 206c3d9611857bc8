/*
 * Holds the data for one push notification: id, message id, title, content, target activity,
 * action type and update time. Each field can be accessed directly or through a getter and setter
 * pair. The object can be created empty and filled through setters, or built in one step with the
 * full constructor.
 */
package app.push3;

public class PushNotification {

    /**
     * Boxed types let notificationId and msgId stay null when they are unset.
     * notificationActionType is primitive and defaults to 0.
     */
    public Integer notificationId;
    public Long msgId;
    public String title;
    public String content;
    public String activity;
    public int notificationActionType;
    public String updateTime;

    public PushNotification() {
    }

    /**
     * The id argument is stored in notificationId. The arguments follow the field order.
     */
    public PushNotification(Integer id, Long msgId, String title, String content, String activity, int notificationActionType, String updateTime) {
        this.notificationId = id;
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.activity = activity;
        this.notificationActionType = notificationActionType;
        this.updateTime = updateTime;
    }

    public String getActivity() {
        return activity;
    }

    public String getContent() {
        return content;
    }

    public Integer getNotificationId() {
        return notificationId;
    }

    public Long getMsgId() {
        return msgId;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNotificationId(Integer id) {
        this.notificationId = id;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setNotificationActionType(int notificationActionType) {
        this.notificationActionType = notificationActionType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
