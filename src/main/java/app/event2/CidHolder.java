/*
 * Mutable holder for a single cid string, which stays null until it is set.
 */
package app.event2;

/**
 * 持有cid
 *
 */
public class CidHolder {
    public String cid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

}
