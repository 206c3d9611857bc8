/*
 * Event carrying one int uid, set in the constructor or the public field.
 */
package app.event;

public class UserEvent2 {

    public int uid;

    public UserEvent2(int uid) {
        this.uid = uid;
    }

}
