/*
 * Stand-in for the online lesson's meeting server (meeting-api.example, conference.MeetingService): the lesson rooms,
 * each known by its room code (qrcode) and its uuid. A room is opened by the first account that asks for its code
 * (apis/meet/getMeeting) and is that account's lesson (creator puid and name); every later account asking for the same
 * code gets the same room, with the tokens of the in-process RTC/RTM stand-in (io.agora). The room keeps
 * whether it has ended (endMeeting by its creator: a later ask for its code opens a new room). Its teachers
 * (apis/meet/getTeachers) are its creator, with the creator's role.
 * Who is in the room now is kept by the RTC/RTM stand-in's channels.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Conference {

    static final String HOST = "meeting-api.example";
    static final AtomicInteger IDS = new AtomicInteger(7000);
    static final Map<String, Room> BY_CODE = new ConcurrentHashMap<>();
    static final Map<String, Room> BY_UUID = new ConcurrentHashMap<>();

    static final class Room {
        final int id = IDS.incrementAndGet();
        final String uuid = UUID.randomUUID().toString().replace("-", "");
        final String code, creatorPuid, creatorName, classId;
        boolean ended;

        Room(String code, Account.User creator, String classId) {
            this.code = code;
            this.creatorPuid = creator.puid;
            this.creatorName = creator.name;
            this.classId = classId;
        }
    }

    private Conference() {
    }

    static void register() {
        Backend.route(HOST + "/apis/meet/getMeeting", Conference::getMeeting);
        Backend.route(HOST + "/apis/meet/endMeeting", Conference::endMeeting);
        Backend.route(HOST + "/apis/meet/getTeachers", Conference::getTeachers);
    }

    static String answer(int result, String msg, com.google.gson.JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        if (msg != null) o.addProperty("errorMsg", msg);
        if (data != null) o.add("data", data);
        return o.toString();
    }

    static Account.User user(Backend.Request r) {
        Account.User u = Account.signedIn(r);
        return u != null ? u : Account.byPuid(String.valueOf(r.param("puid")));
    }

    static Room room(Backend.Request r) {
        String uuid = r.param("uuid");
        return uuid == null || uuid.isEmpty() ? null : BY_UUID.get(uuid);
    }

    static Object getMeeting(Backend.Request r) {
        Account.User user = user(r);
        if (user == null) return answer(0, "Sign in first", null);
        Room room = room(r);
        String code = r.param("qrcode");
        if (room == null) {
            if (code == null || code.trim().isEmpty()) return answer(0, "No such lesson", null);
            synchronized (BY_CODE) {
                room = BY_CODE.get(code.trim());
                if (room == null || room.ended) {
                    room = new Room(code.trim(), user, r.param("classid"));
                    BY_CODE.put(room.code, room);
                    BY_UUID.put(room.uuid, room);
                }
            }
        }
        if (room.ended) return answer(0, "The lesson has ended", null);
        JsonObject m = new JsonObject();
        m.addProperty("id", room.id);
        m.addProperty("uuid", room.uuid);
        m.addProperty("qrcode", room.code);
        m.addProperty("puid", room.creatorPuid);
        m.addProperty("createrName", room.creatorName);
        m.addProperty("title", room.creatorName + "'s lesson " + room.code);
        m.addProperty("sdkType", 0);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("rtc_appid", "lesson-" + room.id);
        tokens.addProperty("rtc_video_token", "video-" + room.uuid + "-" + user.puid);
        tokens.addProperty("rtc_screen_token", "screen-" + room.uuid + "-" + user.puid);
        tokens.addProperty("rtm_video_token", "rtm-" + room.uuid + "-" + user.puid);
        m.addProperty("tokens", tokens.toString());
        if (room.classId != null && !room.classId.isEmpty()) {
            JsonObject meetClass = new JsonObject();
            meetClass.addProperty("classId", room.classId);
            m.add("meetClass", meetClass);
        }
        return answer(1, null, m);
    }

    /** The room's teachers, by its uuid or code: its creator, role 1 (MeetRole.CREATOR), personid the puid. */
    static Object getTeachers(Backend.Request r) {
        Room room = room(r);
        String code = r.param("qrcode");
        if (room == null && code != null) room = BY_CODE.get(code.trim());
        if (room == null) return answer(0, "No such lesson", null);
        JsonObject creator = new JsonObject();
        creator.addProperty("role", 1);
        creator.addProperty("personid", room.creatorPuid);
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        list.add(creator);
        JsonObject data = new JsonObject();
        data.add("data", list);
        data.addProperty("count", list.size());
        return answer(1, null, data);
    }

    static Object endMeeting(Backend.Request r) {
        Room room = room(r);
        Account.User user = user(r);
        if (room == null) return answer(0, "No such lesson", null);
        if (user == null || !user.puid.equals(room.creatorPuid)) return answer(0, "Only the teacher may end the lesson", null);
        room.ended = true;
        return answer(1, null, null);
    }
}
