/*
 * Stand-in for the attendance server (office.example) that the Wi-Fi punch (WiFiPunchMainActivity, through
 * app.attendance.AttendanceApi and api.AttendanceService) asks: getAttendanceRules answers the signed-in account's
 * rules for the day as AttendanceRulesResponse reads them ({success, msg, data: {currentTime, attendSchedule,
 * attendScheduleGroup, punchNameList, punchOnOffTimeList}}): the server's time and the rules its unit set, which
 * only the unit's office web pages set, so a unit here has none. submitPunch (and submitPunchWithoutId) keeps each
 * punch the app sends, and getSharedPunchRecords / getPunchRecords (UserPunchRecordActivity) answer a user's punches
 * of a day ({success, data: {punchList, punchNameList, punchTimeStr, punchShowStatus}}). The daily statistics' lists
 * (AttendanceStatisticsActivity): getDailyDetails pages the day's punches (date, duty) of the account's unit, and
 * getDailyUnPunchedList the unit's attendance group members who have not punched, none here as a unit has no groups
 * ({success, data: {total, cpage, pageSize, punchList or unpunchList}}); getDailyLateList and getDailyEarlyList
 * (LateEarlyListActivity) the day's late and early punches against the unit's rules: none, as a unit has no rules.
 * getMonthlyCount (the statistics' Monthly tab) counts the unit's people who punched in the month (attendCount) and, per
 * day, those who punched that day (dailyCounts: {date, count}); late, early, leave, out and overtime need the unit's
 * rules and forms, none here, so 0; getAttendanceGroups answers the unit's attendance groups: none (data: []).
 * getUserCounts (the Monthly tab's Attendance, SpecificMonthlyUserCountActivity) pages the unit's people who punched in
 * the month with the days each punched ({data: {total, cpage, pageSize, userList: [{uid, uname, number}]}});
 * getUserCountList (Out) and getUserCountSummary (Overtime) need the unit's out and overtime forms: none, so no one.
 * The day's Absent, Out, Overtime and Leave lists (SpecificDailyStatisticsActivity): getAbsentList (noAttendList: the
 * attendance groups' people who did not punch), getOutList (goOutList), getOvertimeList (overtimeList), getLeaveTypes
 * (leaveTypeList: the unit's leave types) and getLeaveList (leaveList): a unit here has no groups, forms or leave types
 * (only its office web pages set them), so no one and no types. The Monthly tab's Late and Left early
 * (LateEarlyListActivity by month: getLateListByMonth, getEarlyListByMonth, countList) and Leave (LeaveTypeRankingActivity:
 * getLeaveTypesByType, getLeaveTypeStatistics, userList) likewise: no one late or early without rules, no leave types.
 * submitLocation (the punch page's range check of the place or Wi-Fi it is at) answers {success, data: {result}}: 1 on
 * an attendance Wi-Fi, 2 on another Wi-Fi, 3 in an attendance place, 4 outside; a unit here has neither attendance
 * Wi-Fi nor places (only its office web pages set them), so 2 with a Wi-Fi's mac and 4 without.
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

    /** The answer to a call made before signing in. */
    private static final String SIGN_IN_FIRST = "{\"success\":false,\"msg\":\"Sign in first\"}";

    private Attendance() {
    }

    static void register() {
        Backend.route("office.example/api/attendance/getAttendanceRules", Attendance::rules);
        Backend.route("office.example/api/attendance/submitPunch", Attendance::punch);
        Backend.route("office.example/api/attendance/submitPunchWithoutId", Attendance::punch);
        Backend.route("office.example/api/attendance/getSharedPunchRecords", Attendance::records);
        Backend.route("office.example/api/attendance/getPunchRecords", Attendance::records);
        Backend.route("office.example/api/attendance/getDailyDetails", Attendance::dailyPunched);
        Backend.route("office.example/api/attendance/getDailyUnPunchedList", Attendance::dailyUnpunched);
        Backend.route("office.example/api/attendance/getDailyLateList", r -> noOne(r, "lateList"));
        Backend.route("office.example/api/attendance/getDailyEarlyList", r -> noOne(r, "earlyList"));
        Backend.route("office.example/api/attendance/submitLocation", Attendance::location);
        Backend.route("office.example/api/attendance/getMonthlyCount", Attendance::monthlyCount);
        Backend.route("office.example/api/attendance/getUserCounts", Attendance::userCounts);
        Backend.route("office.example/api/attendance/getUserCountList", r -> noOne(r, "userList"));
        Backend.route("office.example/api/attendance/getUserCountSummary", r -> noOne(r, "userList"));
        Backend.route("office.example/api/attendance/getAbsentList", r -> noOne(r, "noAttendList"));
        Backend.route("office.example/api/attendance/getOutList", r -> noOne(r, "goOutList"));
        Backend.route("office.example/api/attendance/getOvertimeList", r -> noOne(r, "overtimeList"));
        Backend.route("office.example/api/attendance/getLeaveList", r -> noOne(r, "leaveList"));
        for (String types : new String[]{"getLeaveTypes", "getLeaveTypesByType"}) {
            Backend.route("office.example/api/attendance/" + types,
                    r -> Account.signedIn(r) == null ? SIGN_IN_FIRST : "{\"success\":true,\"data\":{\"leaveTypeList\":[]}}");
        }
        Backend.route("office.example/api/attendance/getLateListByMonth", r -> noOne(r, "countList"));
        Backend.route("office.example/api/attendance/getEarlyListByMonth", r -> noOne(r, "countList"));
        Backend.route("office.example/api/attendance/getLeaveTypeStatistics", r -> noOne(r, "userList"));
        Backend.route("office.example/api/attendance/getAttendanceGroups",
                r -> Account.signedIn(r) == null ? SIGN_IN_FIRST : "{\"success\":true,\"data\":[]}");
    }

    /** The range check: the unit's attendance Wi-Fi and places are none, so no mac or place is in them. */
    static Object location(Backend.Request r) {
        if (Account.signedIn(r) == null) return SIGN_IN_FIRST;
        boolean onWifi = r.param("mac") != null && !r.param("mac").isEmpty();
        return "{\"success\":true,\"data\":{\"result\":" + (onWifi ? 2 : 4) + "}}";
    }

    static Object rules(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return SIGN_IN_FIRST;
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        JsonObject data = new JsonObject();
        data.addProperty("currentTime", System.currentTimeMillis());
        data.add("attendScheduleGroup", new JsonArray());
        data.add("punchNameList", new JsonArray());
        data.add("punchOnOffTimeList", new JsonArray());
        o.add("data", data);
        return o.toString();
    }

    static Object punch(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return SIGN_IN_FIRST;
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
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
        Account.User user = Account.signedIn(r);
        if (user == null) return SIGN_IN_FIRST;
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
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

    /** One page (cPage, pageSize) of a list answer under the given name. */
    static String page(List<JsonObject> all, String name, Backend.Request r) {
        int cpage = Math.max(1, Notice.num(r.param("cPage"), 1)), pageSize = Math.max(1, Notice.num(r.param("pageSize"), 10));
        JsonArray list = new JsonArray();
        for (int i = (cpage - 1) * pageSize; i < all.size() && i < cpage * pageSize; i++) list.add(all.get(i));
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        data.addProperty("cpage", cpage);
        data.addProperty("pageSize", pageSize);
        data.add(name, list);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", data);
        return o.toString();
    }

    static Object dailyPunched(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return SIGN_IN_FIRST;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<JsonObject> all = new ArrayList<>();
        synchronized (punches) {
            for (JsonObject p : punches) {
                Account.User who = Account.byPuid(p.get("uid").getAsString());
                if (who != null && who.fid.equals(user.fid)
                        && day.format(new Date(p.get("clockinDate").getAsLong())).equals(r.param("date"))
                        && (r.param("duty") == null || String.valueOf(p.get("duty").getAsInt()).equals(r.param("duty")))) {
                    all.add(p);
                }
            }
        }
        return page(all, "punchList", r);
    }

    /** The unit's people who punched in the month (month, yyyy-MM), each with the days punched. */
    static Object userCounts(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return SIGN_IN_FIRST;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Map<Account.User, java.util.Set<String>> days = new java.util.LinkedHashMap<>();
        synchronized (punches) {
            for (JsonObject p : punches) {
                Account.User who = Account.byPuid(p.get("uid").getAsString());
                String date = day.format(new Date(p.get("clockinDate").getAsLong()));
                if (who != null && who.fid.equals(user.fid) && date.startsWith(r.param("month") + "-")) {
                    days.computeIfAbsent(who, w -> new java.util.HashSet<>()).add(date);
                }
            }
        }
        List<JsonObject> all = new ArrayList<>();
        for (java.util.Map.Entry<Account.User, java.util.Set<String>> e : days.entrySet()) {
            JsonObject u = new JsonObject();
            u.addProperty("uid", Integer.parseInt(e.getKey().puid));
            u.addProperty("uname", e.getKey().uname);
            u.addProperty("number", e.getValue().size());
            all.add(u);
        }
        return page(all, "userList", r);
    }

    /** Late or early against the unit's work times, or out, overtime, leave or absent by its forms and groups: a unit here has none, so no one. */
    static Object noOne(Backend.Request r, String name) {
        if (Account.signedIn(r) == null) return SIGN_IN_FIRST;
        return page(new ArrayList<>(), name, r);
    }

    static Object dailyUnpunched(Backend.Request r) {
        if (Account.signedIn(r) == null) return SIGN_IN_FIRST;
        return page(new ArrayList<>(), "unpunchList", r);
    }

    /** The month's (date, yyyy-MM) count of the unit's people who punched, in all and per day. */
    static Object monthlyCount(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return SIGN_IN_FIRST;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Set<String> people = new java.util.HashSet<>();
        java.util.Map<String, java.util.Set<String>> byDay = new java.util.TreeMap<>();
        synchronized (punches) {
            for (JsonObject p : punches) {
                Account.User who = Account.byPuid(p.get("uid").getAsString());
                String date = day.format(new Date(p.get("clockinDate").getAsLong()));
                if (who != null && who.fid.equals(user.fid) && date.startsWith(r.param("date") + "-")) {
                    people.add(who.puid);
                    byDay.computeIfAbsent(date, d -> new java.util.HashSet<>()).add(who.puid);
                }
            }
        }
        JsonArray daily = new JsonArray();
        for (java.util.Map.Entry<String, java.util.Set<String>> e : byDay.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("date", e.getKey());
            c.addProperty("count", e.getValue().size());
            daily.add(c);
        }
        JsonObject data = new JsonObject();
        data.addProperty("attendCount", people.size());
        for (String k : new String[]{"lateCount", "earlyCount", "leaveCount", "goOutCount", "goOutTotalCount", "overtimeCount", "overtimeTotalCount"}) {
            data.addProperty(k, 0);
        }
        data.add("dailyCounts", daily);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", data);
        return o.toString();
    }
}
