/*
 * Stand-in for the attendance server (office.example) that the Wi-Fi punch (WiFiPunchMainActivity, through
 * app.attendance.AttendanceApi and api.AttendanceService) asks: getAttendanceRules answers the signed-in account's
 * rules for the day as AttendanceRulesResponse reads them ({success, msg, data: {currentTime, attendSchedule,
 * attendScheduleGroup, punchNameList, punchOnOffTimeList}}): the server's time and the rules its unit set, which
 * only the unit's office web pages set, so a unit here has none.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class Attendance {

    private Attendance() {
    }

    static void register() {
        Backend.route("office.example/api/attendance/getAttendanceRules", Attendance::rules);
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
}
