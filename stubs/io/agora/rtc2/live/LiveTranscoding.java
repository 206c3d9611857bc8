// Stand-in for the Agora RTC SDK 4 (io.agora.rtc2): the layout of a mixed RTMP stream (kept; nothing is pushed).
package io.agora.rtc2.live;

import java.util.ArrayList;

public class LiveTranscoding {
    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
    }

    public int width = 360;
    public int height = 640;
    private final ArrayList<TranscodingUser> users = new ArrayList<>();

    public ArrayList<TranscodingUser> getUsers() {
        return users;
    }

    public int getUserCount() {
        return users.size();
    }

    /** Adds the user, or replaces the one with the same uid; 0 on success. */
    public int addUser(TranscodingUser user) {
        if (user == null) {
            return -2;
        }
        removeUser(user.uid);
        users.add(user);
        return 0;
    }

    public int removeUser(int uid) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).uid == uid) {
                users.remove(i);
                return 0;
            }
        }
        return -2;
    }
}
