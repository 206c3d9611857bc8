/*
 * Pairs an int uid with a user name for MemberListCallback results; fields are mutable and can be
 * set by either constructor.
 */
package app.rtc.call;

public class Member {
    public int uid;
    public String userName;

    public Member() {
    }

    public int getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Member(int uid, String userName) {
        this.uid = uid;
        this.userName = userName;
    }
}
