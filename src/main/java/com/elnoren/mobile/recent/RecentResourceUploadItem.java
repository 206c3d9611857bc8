package com.elnoren.mobile.recent;

/**
 * One recent resource as the sync upload sends it (the batch goes as a JSON list in syncRecord's
 * channelList): its catalogue, key, name, content, pin mark and owner.
 */
public class RecentResourceUploadItem {
    private String cataid;
    private String key;
    private String cataName;
    private String content;
    private int topsign;
    private String uid;

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
