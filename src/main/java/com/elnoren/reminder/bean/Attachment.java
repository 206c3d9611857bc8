/*
 * Wraps one attachment as an integer type plus four optional payloads: topic, note, notice and
 * live. getAttachmentFromJson reads the type and converts each sub-object that is present into its
 * model class with Gson. The result passes between Android components as a Parcelable, and
 * writeToParcel and the Parcel constructor must keep the same order: type, topic, note, notice,
 * live. NoticeInfo can hold a list of Attachment in turn, so the two types nest inside each other.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class Attachment implements Parcelable {

    /**
     * Type codes held in attachmentType; TYPE_LIVE is set by the parser whenever a "description"
     * key exists, whatever type the JSON itself gives.
     */
    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_NOTE = 2;
    public static final int TYPE_NOTICE = 8;
    public static final int TYPE_LIVE = 66;

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
    private int attachmentType;
    private AttTopic att_topic;
    private AttNote att_note;
    private NoticeInfo att_notice;
    private LiveParams att_live;

    public Attachment() {

    }

    public Attachment(Parcel in) {
        attachmentType = in.readInt();
        att_topic = in.readParcelable(AttTopic.class.getClassLoader());
        att_note = in.readParcelable(AttNote.class.getClassLoader());
        att_notice = in.readParcelable(NoticeInfo.class.getClassLoader());
        att_live = in.readParcelable(LiveParams.class.getClassLoader());
    }

    /**
     * Returns null only when the text does not parse as a JSON object; failures after that are
     * handled inside the JSONObject overload.
     */
    public static Attachment getAttachmentFromJson(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            return getAttachmentFromJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Never returns null, because the Attachment is created before anything can throw; a failing
     * Gson conversion returns it with only the payloads read so far, and a null argument returns
     * an empty one of type 0.
     */
    public static Attachment getAttachmentFromJson(JSONObject jsonObject) {
        Attachment attachment = null;
        try {
            attachment = new Attachment();
            // optInt gives 0 for a missing or non-numeric key, and 0 matches none of the type
            // constants.
            attachment.setAttachmentType(jsonObject.optInt("attachmentType"));
            // Example: {"attachmentType":2,"description":{...}} ends up with type 66. The override
            // also happens when "description" is not an object, and in that case att_live stays
            // null below.
            if(jsonObject.has("description")){
                attachment.setAttachmentType(TYPE_LIVE);
            }

            Gson gson = new Gson();
            // optJSONObject returns null for an absent key or a non-object value, so a missing
            // payload leaves its field null and parsing goes on.
            JSONObject att_topicJson = jsonObject.optJSONObject("att_topic");
            if (att_topicJson != null) {
                AttTopic attTopic = gson.fromJson(att_topicJson.toString(), AttTopic.class);
                attachment.setAtt_topic(attTopic);
            }

            JSONObject att_noteJson = jsonObject.optJSONObject("att_note");
            if (att_noteJson != null) {
                AttNote attNote = gson.fromJson(att_noteJson.toString(), AttNote.class);
                attachment.setAtt_note(attNote);
            }

            JSONObject att_noticeJson = jsonObject.optJSONObject("att_notice");
            if (att_noticeJson != null) {
                NoticeInfo noticeInfo = gson.fromJson(att_noticeJson.toString(), NoticeInfo.class);
                attachment.setAtt_notice(noticeInfo);
            }

            JSONObject att_liveJson = jsonObject.optJSONObject("description");
            if (att_liveJson != null) {
                LiveParams liveParams = gson.fromJson(att_liveJson.toString(), LiveParams.class);
                attachment.setAtt_live(liveParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LiveParams getAtt_live() {
        return att_live;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    public NoticeInfo getAtt_notice() {
        return att_notice;
    }

    public AttTopic getAtt_topic() {
        return att_topic;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAtt_live(LiveParams att_live) {
        this.att_live = att_live;
    }

    public void setAtt_note(AttNote att_note) {
        this.att_note = att_note;
    }

    public void setAtt_notice(NoticeInfo att_notice) {
        this.att_notice = att_notice;
    }

    public void setAtt_topic(AttTopic att_topic) {
        this.att_topic = att_topic;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    /**
     * Any payload may be null; writeParcelable records this, and the matching readParcelable in
     * the constructor gives null back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attachmentType);
        dest.writeParcelable(att_topic,flags);
        dest.writeParcelable(att_note,flags);
        dest.writeParcelable(att_notice,flags);
        dest.writeParcelable(att_live,flags);
    }
}
