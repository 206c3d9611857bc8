/*
 * Immutable outcome of a push attempt: a status code, the push URL and a message.
 */
package app.push4;

public final class PushResult {

    public final int status;
    public final String pushUrl;
    public final String msg;

    /**
     * status is meant to hold one of these three codes; the constructor accepts any int without
     * checking.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PUSHING = 1;
    public static final int STATUS_FAILED = 2;

    public PushResult(int status, String pushUrl, String msg) {
        this.status = status;
        this.pushUrl = pushUrl;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public int getStatus() {
        return status;
    }
}
