/*
 * Holds one meeting's state: its ids, room state, meeting-wide audio, video and share states, and
 * its members as ConfUserEntity objects in a LinkedHashMap keyed by user id, so iteration follows
 * insertion order. addMember, removeMember and setMemebers change the map. getMemebers hands out
 * the live map, so a caller that edits it changes this entity too. copyData fills this object from
 * another one, and clear returns it to the INIT, MUTE and CLOSE defaults with no members but keeps
 * roomId. No method is synchronized.
 */
package com.zalveto.conferenceengine.entity;

import com.zalveto.conferenceengine.constants.RKConfConstants;

import java.util.LinkedHashMap;

public class MeetingInfoEntity {
    private static final String TAG = "MeetingInfoEntity";
    private String roomId;
    private String meetingId;
    private RKConfConstants.RoomState meetingStatus = RKConfConstants.RoomState.INIT;

    private RKConfConstants.AudioState audioStatus = RKConfConstants.AudioState.MUTE;
    private RKConfConstants.VideoState videoStatus = RKConfConstants.VideoState.CLOSE;
    private RKConfConstants.ShareState shareStatus = RKConfConstants.ShareState.CLOSE;
    private LinkedHashMap<String, ConfUserEntity> memebers = new LinkedHashMap<>();

    public MeetingInfoEntity() {
    }

    /**
     * Keeps the first entry for an id, so a second user with the same id is ignored rather than
     * replacing it. A null user throws NullPointerException from getUserId.
     */
    public void addMember(ConfUserEntity user) {
        if (!memebers.containsKey(user.getUserId())) {
            memebers.put(user.getUserId(), user);
        }

    }

    /**
     * roomId is not reset, so a cleared entity still reports the previous room.
     */
    public void clear() {
        meetingId = null;
        meetingStatus = RKConfConstants.RoomState.INIT;
        audioStatus = RKConfConstants.AudioState.MUTE;
        videoStatus = RKConfConstants.VideoState.CLOSE;
        shareStatus = RKConfConstants.ShareState.CLOSE;
        memebers.clear();
    }

    /**
     * Unlike getMember there is no empty-id guard; it answers from the map directly.
     */
    public boolean containUserId(String hostId) {
        return memebers.containsKey(hostId);
    }

    /**
     * A null source leaves this object unchanged. Members are not cloned: setMemebers copies map
     * entries, so both entities then hold the same ConfUserEntity instances.
     */
    public void copyData(MeetingInfoEntity meetingInfoEntity) {
        if (meetingInfoEntity == null) {
            return;
        }
        roomId = meetingInfoEntity.getRoomId();
        meetingId = meetingInfoEntity.getMeetingId();
        meetingStatus = meetingInfoEntity.getMeetingStatus();
        audioStatus = meetingInfoEntity.getAudioStatus();
        videoStatus = meetingInfoEntity.getVideoStatus();
        shareStatus = meetingInfoEntity.getShareStatus();
        setMemebers(meetingInfoEntity.getMemebers());
    }

    public RKConfConstants.AudioState getAudioStatus() {
        return audioStatus;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public RKConfConstants.RoomState getMeetingStatus() {
        return meetingStatus;
    }

    /**
     * A null or empty id returns null before the lookup; otherwise null also means no member with
     * that id.
     */
    public ConfUserEntity getMember(String userId) {
        if (userId == null || "".equals(userId)) {
            return null;
        }
        return memebers.get(userId);
    }

    public LinkedHashMap<String, ConfUserEntity> getMemebers() {

        return memebers;
    }

    public String getRoomId() {
        return roomId;
    }

    public RKConfConstants.ShareState getShareStatus() {
        return shareStatus;
    }

    /**
     * Linear scan that gives the same result as the map lookup for a non-null id; with a null
     * hostId and at least one member, equals throws NullPointerException.
     */
    public ConfUserEntity getUserById(String hostId) {
        for (String userId : memebers.keySet()) {
            ConfUserEntity user = memebers.get(userId);
            if (hostId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    public RKConfConstants.VideoState getVideoStatus() {
        return videoStatus;
    }

    /**
     * Returns the removed member, or null for a null or empty id or an id that is not present.
     */
    public ConfUserEntity removeMember(String userId) {
        if (userId == null || "".equals(userId)) {
            return null;
        }
        return memebers.remove(userId);

    }


    public void setAudioStatus(RKConfConstants.AudioState audioStatus) {
        this.audioStatus = audioStatus;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setMeetingStatus(RKConfConstants.RoomState meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    /**
     * Clears first, so null or an empty map leaves no members. Passing this entity's own map
     * empties it before putAll runs, and the result has no members.
     */
    public void setMemebers(LinkedHashMap<String, ConfUserEntity> memebers) {
        this.memebers.clear();
        if (memebers != null && memebers.size() > 0) {
            this.memebers.putAll(memebers);
        }
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setShareStatus(RKConfConstants.ShareState shareStatus) {
        this.shareStatus = shareStatus;
    }

    public void setVideoStatus(RKConfConstants.VideoState videoStatus) {
        this.videoStatus = videoStatus;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Writes id=member pairs joined by commas, then deletes the trailing comma; two members
        // give a=...,b=... and none give an empty list.
        if (memebers.size() > 0) {
            for (String key : memebers.keySet()) {
                buffer.append(key);
                buffer.append("=");
                buffer.append(memebers.get(key).toString());
                buffer.append(",");
            }
            buffer.deleteCharAt(buffer.length() - 1);
        }
        StringBuffer info = new StringBuffer();
        info.append(TAG);
        info.append("{");
        info.append("roomId=");
        info.append(roomId);
        info.append(", meetingId=");
        info.append(meetingId);
        info.append(", meetingStatus=");
        info.append(meetingStatus);
        info.append(", audioStatus=");
        info.append(audioStatus);
        info.append(", videoStatus=");
        info.append(videoStatus);
        info.append(", shareStatus=");
        info.append(shareStatus);
        info.append(", memebers=[");
        info.append(buffer);
        info.append("]");
        info.append("}");

        return info.toString();
    }
}
