/*
 * Event pairing an int uid with an int page, both public fields.
 */
package app.event;

public class UserPageEvent {

    public int uid;
    public int page;

    public UserPageEvent(int uid, int page) {
        this.uid = uid;
        this.page = page;
    }

}
