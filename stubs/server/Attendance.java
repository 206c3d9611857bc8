/*
 * Stand-in for the attendance server (office.example) that the Wi-Fi punch (WiFiPunchMainActivity, through
 * app.attendance.AttendanceApi and api.AttendanceService) asks: getAttendanceRules answers the signed-in account's
 * rules for the day as AttendanceRulesResponse reads them ({success, msg, data: {currentTime, attendSchedule,
 * attendScheduleGroup, punchNameList, punchOnOffTimeList}}): the server's time and the rules its unit set, which
 * only the unit's office web pages set, so a unit here has none. submitPunch (and submitPunchWithoutId) keeps each
 * punch the app sends, and getSharedPunchRecords / getPunchRecords (UserPunchRecordActivity) answer a user's punches
 * of a day ({success, data: {punchList, punchNameList, punchTimeStr, punchShowStatus}}).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Attendance {

    /** The punches recorded, oldest first. */
    private static final List<JsonObject> punches = new ArrayList<>();

    private Attendance() {
    }

    static void register() {
        Backend.route("office.example/api/attendance/getAttendanceRules", Attendance::rules);
        Backend.route("office.example/api/attendance/submitPunch", Attendance::punch);
        Backend.route("office.example/api/attendance/submitPunchWithoutId", Attendance::punch);
        Backend.route("office.example/api/attendance/getSharedPunchRecords", Attendance::records);
        Backend.route("office.example/api/attendance/getPunchRecords", Attendance::records);
    }

    static Object rules(Backend.Request r) {
        JsonObject o = new JsonObject();
        Account.User user = Account.signedIn(r);
        o.addProperty("success", user != null);
        if (user == null) {
            o.addProperty("msg", "Sign in first");
            return o.toString();
        }
        JsonObject data = new JsonObject();
        data.addProperty("currentTime", System.currentTimeMillis());
        data.add("attendScheduleGroup", new JsonArray());
        data.add("punchNameList", new JsonArray());
        data.add("punchOnOffTimeList", new JsonArray());
        o.add("data", data);
        return o.toString();
    }

    static Object punch(Backend.Request r) {
        JsonObject o = new JsonObject();
        Account.User user = Account.signedIn(r);
        o.addProperty("success", user != null);
        if (user == null) {
            o.addProperty("msg", "Sign in first");
            return o.toString();
        }
        JsonObject p = new JsonObject();
        synchronized (punches) {
            p.addProperty("id", punches.size() + 1);
            p.addProperty("uid", user.puid);
            p.addProperty("uname", user.uname);
            p.addProperty("deptId", r.param("deptId"));
            p.addProperty("clockinDate", System.currentTimeMillis());
            for (String k : new String[]{"duty", "seq", "automatic", "code"}) {
                p.addProperty(k, r.param(k) == null || r.param(k).isEmpty() ? 0 : Integer.parseInt(r.param(k)));
            }
            for (String k : new String[]{"clockinAddress", "clockinLngLat", "wifiName", "wifiMac", "remark", "device"}) {
                p.addProperty(k, r.param(k));
            }
            punches.add(p);
        }
        JsonObject data = new JsonObject();
        data.add("punch", p);
        data.addProperty("uid", Integer.parseInt(user.puid));
        data.addProperty("uname", user.uname);
        o.add("data", data);
        return o.toString();
    }

    static Object records(Backend.Request r) {
        JsonObject o = new JsonObject();
        Account.User user = Account.signedIn(r);
        o.addProperty("success", user != null);
        if (user == null) {
            o.addProperty("msg", "Sign in first");
            return o.toString();
        }
        JsonArray list = new JsonArray();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        synchronized (punches) {
            for (JsonObject p : punches) {
                if (p.get("uid").getAsString().equals(r.param("uid"))
                        && day.format(new Date(p.get("clockinDate").getAsLong())).equals(r.param("date"))) {
                    list.add(p);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("punchList", list);
        data.add("punchNameList", new JsonArray());
        data.addProperty("punchTimeStr", "");
        o.add("data", data);
        return o.toString();
    }
}
