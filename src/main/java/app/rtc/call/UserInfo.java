/*
 * Display data for a call participant: user id, nickname and head image, held in mutable public
 * fields. The two-argument constructor sets only nickname and head image and leaves userId null;
 * CallKitCallback.setUserMap copies entries through it.
 */
package app.rtc.call;

public class UserInfo {
    public String userId;
    public String nickName;
    public String headImage;

    public UserInfo() {
    }

    public UserInfo(String nickName, String headImage) {
        this.nickName = nickName;
        this.headImage = headImage;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserId() {
        return userId;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
