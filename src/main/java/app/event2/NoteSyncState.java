/*
 * Reports a note sync step with an int status, the local file path, the note cid and an error
 * message, all public and mutable.
 */
package app.event2;

/**
 * 笔记同步状态,notecid，localPath
 *
 */
public class NoteSyncState {
    public int status;
    public String localPath;
    public String noteCid;
    public String errorMsg;

    /**
     * Parameter order is status, localPath, noteCid, errorMsg. The three strings share a type, so
     * swapping them compiles silently.
     */
    public NoteSyncState(int staus, String localPath, String noteCid, String errorMsg) {
        this.status = staus;
        this.localPath = localPath;
        this.noteCid = noteCid;
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public int getStatus() {
        return status;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public void setStatus(int staus) {
        this.status = staus;
    }
    /**
     * Leaves status 0 and every string null.
     */
    public NoteSyncState(){}
}
