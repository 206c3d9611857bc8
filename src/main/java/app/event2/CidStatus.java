/*
 * Carries a cid with an int status; the class defines no status values and checks none.
 */
package app.event2;

/**
 * 用于传递cid和状态的信息
 */
public class CidStatus {
    /**
     * cid
     */
    public String cid;

    /**
     * 状态
     */
    public int status;
    /**
     * Leaves cid null and status 0 until the setters are called.
     */
    public CidStatus(){}
    public String getCid() {
        return cid;
    }

    public int getStatus() {
        return status;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public CidStatus(String cid, int status) {
        this.cid = cid;
        this.status = status;
    }
}
