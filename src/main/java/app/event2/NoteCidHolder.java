/*
 * Mutable holder for a note cid, which stays null until setCid is called.
 */
package app.event2;

public class NoteCidHolder {

    public String cid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
