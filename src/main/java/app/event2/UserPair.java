/*
 * Carries a uid and a puid, both strings, in that constructor order; it has getters only.
 */
package app.event2;

/**
 * 用户参数事件
 *
 */
public class UserPair {
    public String uid;
    public String puid;

    public UserPair(String uid, String puid) {
        this.uid = uid;
        this.puid = puid;
    }

    public String getPuid() {
        return puid;
    }

    public String getUid() {
        return uid;
    }

}
