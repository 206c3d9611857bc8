/*
 * Settings for the call kit: app id, default head image, a file path, a call timeout, an RTC token
 * switch and a map from user name to UserInfo. putUser adds a single entry, while setUserMap
 * replaces the whole map with per-entry copies.
 */
package app.rtc.call;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CallKitCallback {

    public String agoraAppId;
    public String defaultHeadImage;
    public String autoFile;
    /**
     * Milliseconds: 60 * 1000 = 60000.
     */
    public long callTimeOut = 60 * 1000;//默认60s
    public Map<String,UserInfo> userMap = new HashMap<>();
    public boolean enableRTCToken = false;//是否使用声网的token,默认为false

    public String getAgoraAppId() {
        return agoraAppId;
    }

    public long getCallTimeOut() {
        return callTimeOut;
    }

    public String getDefaultHeadImage() {
        return defaultHeadImage;
    }

    public String getAutoFile() {
        return autoFile;
    }

    public Map<String, UserInfo> getUserMap() {
        return userMap;
    }

    public boolean isEnableRTCToken() {
        return enableRTCToken;
    }

    public void setAgoraAppId(String agoraAppId) {
        this.agoraAppId = agoraAppId;
    }

    public void setCallTimeOut(long callTimeOut) {
        this.callTimeOut = callTimeOut;
    }

    public void setDefaultHeadImage(String defaultHeadImage) {
        this.defaultHeadImage = defaultHeadImage;
    }

    public void setEnableRTCToken(boolean enableRTCToken) {
        this.enableRTCToken = enableRTCToken;
    }

    public void setAutoFile(String autoFile) {
        this.autoFile = autoFile;
    }

    public void putUser(String userName, UserInfo userInfo) {
        // Recreates the map if the public field was set to null, so the put below has a map to
        // write into.
        if (null == userMap) {
            userMap = new HashMap<>();
        }
        userMap.put(userName,userInfo);
    }

    public void setUserMap(Map<String,UserInfo> map) {
        // Clears first, so a null or empty argument leaves an empty map and users missing from map
        // are dropped.
        userMap.clear();
        if (null != map) {
            if (map.size() > 0) {
                Set<String> eids = map.keySet();
                for (String eid : eids) {
                    UserInfo userInfo = map.get(eid);
                    if (null != userInfo) {
                        // The copy carries only nickname and head image, so later edits to the
                        // caller's objects do not reach this map; the copy's userId is null.
                        UserInfo usersBean = new UserInfo(userInfo.getNickName(), userInfo.getHeadImage());
                        userMap.put(eid,usersBean);
                    } else {
                        // Null values are kept as entries, so the user name still appears as a
                        // key.
                        userMap.put(eid,null);
                    }
                }
            }
        }
    }
}
