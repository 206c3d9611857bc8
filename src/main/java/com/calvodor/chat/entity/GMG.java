/*
 * Group chat message decoded from push JSON. parseNotifyMsg reads the common fields, upper-cases
 * mime into msgType, and then fills only the fields of that type. TEXT gets text and remind.
 * IMAGE, AUDIO, VIDEO and FILE get file id, size and name, plus dimensions for IMAGE, duration for
 * AUDIO and VIDEO, and a thumbnail id for VIDEO. CUSTOM gets text. All other fields stay null or
 * 0. A message without a group id throws, which ChatPushMsg.build turns into null.
 */
package com.calvodor.chat.entity;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Locale;

public class GMG extends ChatPushMsg {
    public static final String TYPE = "GMG";
    
    public String groupId;
    public String msgSerialNum;
    /**
     * Package-private, read from src, and left out of toString.
     */
    String senderUid;
    public String sender;
    public long time;
    public String msgType;
    public String extension;
    public String atUser;
    
    public String content;
    
    public long fileId;
    public String fileName;
    public long thumbFileId;
    public long fileSize;
    
    public int duration;
    public int imgWidth;
    public int imgHeight;
    public String msgSummary;
    
    public static GMG parseNotifyMsg(JSONObject json) {
        GMG result = new GMG();
        result.groupId = getString(json, "group");
        result.msgSerialNum = getString(json, "id");
        result.senderUid = getString(json, "src");
        result.time = getLong(json, "time");
        result.sender = getString(json, "srcname");
        result.extension = getString(json, "ext");
        result.sl = getSl(json);
        result.msgSummary = getString(json, "msgsum");
        
        result.msgType = getString(json, "mime");
        // Locale.ROOT lets "image" match IMAGE under any device locale. A missing mime becomes an
        // empty string and matches no branch below.
        result.msgType = result.msgType.toUpperCase(Locale.ROOT);
        
        if ("TEXT".equals(result.msgType)) {
            result.content = getString(json, "text");
            result.atUser = getString(json, "remind");
        } else if ("IMAGE".equals(result.msgType)) {
            result.fileId = getLong(json, "fid");
            result.fileSize = getLong(json, "size");
            result.fileName = getString(json, "filename");
            result.imgWidth = getInt(json,"width");
            result.imgHeight = getInt(json,"height");
        } else if ("AUDIO".equals(result.msgType)) {
            result.duration = getInt(json, "duration");

            result.fileId = getLong(json, "fid");
            result.fileSize = getLong(json, "size");
            result.fileName = getString(json, "filename");
        } else if ("VIDEO".equals(result.msgType)) {
            result.duration = getInt(json, "duration");
            
            result.fileId = getLong(json, "fid");
            result.fileSize = getLong(json, "size");
            result.fileName = getString(json, "filename");
            result.thumbFileId=getLong(json, "ftid");
        } else if ("FILE".equals(result.msgType)) {
            result.fileId = getLong(json, "fid");
            result.fileSize = getLong(json, "size");
            result.fileName = getString(json, "filename");
        } else if ("CUSTOM".equals(result.msgType)) {
            // CUSTOM reuses content for its text, so msgType, not content, tells it apart from
            // TEXT.
            result.content = getString(json, "text");
        }
        
        // getString turns a missing group into an empty string, so isEmpty catches both cases. The
        // half-filled object is discarded.
        if (TextUtils.isEmpty(result.groupId)) {
            throw new IllegalArgumentException("group id was null.");
        }

        return result;
    }


    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        // Leaves out atUser, imgWidth, imgHeight, msgSummary, senderUid, sl and chatId.
        StringBuffer sb = new StringBuffer();
        sb.append("GMG").append("[");
        sb.append("groupId=").append(groupId).append(", ");
        sb.append("msgSerialNum=").append(msgSerialNum).append(", ");
        sb.append("sender=").append(sender).append(", ");
        sb.append("time=").append(time).append(", ");
        sb.append("msgType=").append(msgType).append(", ");
        sb.append("extension=").append(extension).append(", ");
        sb.append("content=").append(content).append(", ");
        sb.append("fileId=").append(fileId).append(", ");
        sb.append("thumbFileId=").append(thumbFileId).append(", ");
        sb.append("fileSize=").append(fileSize).append(", ");
        sb.append("fileName=").append(fileName).append(", ");
        sb.append("duration=").append(duration);
        sb.append("]");
        return sb.toString();
    }
}
