package com.calvodor.multiVoice;

/**
 * Stand-in for the multi-party meeting SDK of the chat/AV layer (it needs the vendor's media server and
 * native WebRTC): init makes the manager, which keeps the room, its attendees and their mute state in
 * this process and answers through the state callback; no media is sent or received.
 */
public class ZalveToMeeting {
    public static ZalveToMeetingManager zalveToMeetingManager;

    public static void init() {
        if (zalveToMeetingManager == null) {
            zalveToMeetingManager = new ZalveToMeetingManager();
        }
    }
}
