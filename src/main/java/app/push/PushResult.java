/*
 * Immutable result holding a status code, a push URL and a message. The constructor accepts any
 * int, not only the STATUS constants 0, 1 and 2.
 */
package app.push;

public final class PushResult {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;

    public final int status;

    public final String pushUrl;

    public final String msg;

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
