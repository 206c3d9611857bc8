/*
 * Stand-in for the library seat server (seat.example, reserveseat.api.SeatApiUrls) that seat reservation
 * (com.elnoren.reserveseat) reads: campuses with their libraries, a library's rooms and a room's seats, quick and
 * chosen seat reservations, signing in at the seat by its code, the reader's reservations and learning time, cancel
 * and early leave. The rooms and
 * seats come in from the library's side (backend.local/seat/rooms) and are kept here, with each reservation.
 * Times are milliseconds, as the app's formatter reads them.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class Seat {

    static final String HOST = "seat.example";
    static final int PAGE_SIZE = 10;
    static final long HOUR = 3600_000L;
    static final AtomicInteger IDS = new AtomicInteger(100);
    static final Map<String, JsonObject> CAMPUSES = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> LIBRARIES = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> ROOMS = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> SEATS = new LinkedHashMap<>();
    static final Map<String, Integer> SIGN_CODES = new LinkedHashMap<>();
    static final List<JsonObject> APPOINTMENTS = new ArrayList<>();

    private Seat() {
    }

    static void register() {
        Backend.route("backend.local/seat/rooms", Seat::addRoom);
        Backend.route(HOST + "/apis/library/getCampusLibraryInfo", r -> campuses());
        Backend.route(HOST + "/apis/library/getLibraryAppointmentInfo", Seat::rooms);
        Backend.route(HOST + "/apis/library/getLibraryRoomSeatInfo", Seat::roomSeats);
        Backend.route(HOST + "/apis/library/quickSelectSeat", Seat::quickSelect);
        Backend.route(HOST + "/apis/library/selectSeat", Seat::select);
        Backend.route(HOST + "/apis/library/myLearningInfo", Seat::learningInfo);
        Backend.route(HOST + "/apis/library/myAppointmentList", Seat::appointments);
        Backend.route(HOST + "/apis/library/cancelAppointment", r -> end(r, 2));
        Backend.route(HOST + "/apis/library/earlyLeave", r -> end(r, 4));
        Backend.route(HOST + "/apis/library/sign", Seat::sign);
    }

    static String answer(int result, String errorMsg, com.google.gson.JsonElement msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        if (errorMsg != null) o.addProperty("errorMsg", errorMsg);
        if (msg != null) o.add("msg", msg);
        return o.toString();
    }

    static long longParam(Backend.Request r, String name) {
        try {
            return Long.parseLong(r.param(name));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The library's side: a room (its floor as position) of a library of a campus (each made on its first mention) with
     * seats numbered 1..seats; the answer holds each seat's sign-in code (its QR code reads seatQR:CODE): the library's
     * own, in seat order (codes, a comma list, as its printed QR codes read), or else a new one.
     */
    static synchronized Object addRoom(Backend.Request r) {
        JsonObject campus = CAMPUSES.computeIfAbsent(r.param("campus"), name -> {
            JsonObject c = new JsonObject();
            c.addProperty("cid", IDS.incrementAndGet());
            c.addProperty("cname", name);
            c.addProperty("fid", 1000);
            c.add("librarys", new JsonArray());
            return c;
        });
        JsonObject library = null;
        for (JsonObject l : LIBRARIES.values()) {
            if (l.get("cname").getAsString().equals(campus.get("cname").getAsString()) && l.get("lname").getAsString().equals(r.param("library"))) library = l;
        }
        if (library == null) {
            library = new JsonObject();
            library.addProperty("lid", IDS.incrementAndGet());
            library.addProperty("lname", r.param("library"));
            library.addProperty("cname", campus.get("cname").getAsString());
            library.addProperty("fid", 1000);
            LIBRARIES.put(library.get("lid").getAsInt(), library);
            campus.getAsJsonArray("librarys").add(library);
        }
        JsonObject room = new JsonObject();
        room.addProperty("rid", IDS.incrementAndGet());
        room.addProperty("rname", r.param("room"));
        room.addProperty("position", r.params.getOrDefault("position", ""));
        room.addProperty("lid", library.get("lid").getAsInt());
        ROOMS.put(room.get("rid").getAsInt(), room);
        JsonArray codes = new JsonArray();
        String[] given = r.params.getOrDefault("codes", "").split(",");
        for (int n = 1; n <= Integer.parseInt(r.param("seats")); n++) {
            JsonObject seat = new JsonObject();
            seat.addProperty("sid", IDS.incrementAndGet());
            seat.addProperty("snumber", n);
            seat.addProperty("rid", room.get("rid").getAsInt());
            SEATS.put(seat.get("sid").getAsInt(), seat);
            String code = n <= given.length && !given[n - 1].isEmpty() ? given[n - 1] : UUID.randomUUID().toString().replace("-", "");
            SIGN_CODES.put(code, seat.get("sid").getAsInt());
            codes.add(code);
        }
        JsonObject o = room.deepCopy();
        o.add("signcodes", codes);
        return o.toString();
    }

    static synchronized Object campuses() {
        JsonArray list = new JsonArray();
        CAMPUSES.values().forEach(list::add);
        return answer(1, null, list);
    }

    /** Whether a reservation still holding the seat overlaps stime..etime. */
    static boolean taken(int sid, long stime, long etime) {
        for (JsonObject a : APPOINTMENTS) {
            if (a.get("sid").getAsInt() == sid && state(a) == 0 && a.get("stime").getAsLong() < etime && stime < a.get("etime").getAsLong()) return true;
        }
        return false;
    }

    /** 0 while it runs; once past its end, 1 if signed in, else 3 (missed); 2 and 4 are kept as set. */
    static int state(JsonObject a) {
        int state = a.get("endstate").getAsInt();
        if (state == 0 && a.get("etime").getAsLong() <= System.currentTimeMillis()) return a.get("signtime").getAsLong() > 0 ? 1 : 3;
        return state;
    }

    static List<JsonObject> seatsOf(int rid) {
        List<JsonObject> seats = new ArrayList<>();
        for (JsonObject s : SEATS.values()) {
            if (s.get("rid").getAsInt() == rid) seats.add(s);
        }
        return seats;
    }

    static synchronized Object rooms(Backend.Request r) {
        long stime = longParam(r, "stime"), etime = longParam(r, "etime");
        JsonObject library = LIBRARIES.get((int) longParam(r, "lid"));
        if (library == null) return answer(0, "No such library", null);
        if (stime < 0 || etime <= stime) return answer(0, "Wrong time", null);
        JsonArray list = new JsonArray();
        for (JsonObject room : ROOMS.values()) {
            if (room.get("lid").getAsInt() != library.get("lid").getAsInt()) continue;
            int free = 0;
            for (JsonObject s : seatsOf(room.get("rid").getAsInt())) {
                if (!taken(s.get("sid").getAsInt(), stime, etime)) free++;
            }
            JsonObject o = room.deepCopy();
            o.addProperty("canApmCount", free);
            o.add("library", library);
            list.add(o);
        }
        return answer(1, null, list);
    }

    static synchronized Object roomSeats(Backend.Request r) {
        long stime = longParam(r, "stime"), etime = longParam(r, "etime");
        JsonObject room = ROOMS.get((int) longParam(r, "rid"));
        if (room == null) return answer(0, "No such room", null);
        JsonObject o = room.deepCopy();
        o.add("library", LIBRARIES.get(room.get("lid").getAsInt()));
        JsonArray seats = new JsonArray();
        for (JsonObject s : seatsOf(room.get("rid").getAsInt())) {
            JsonObject seat = s.deepCopy();
            int free = taken(s.get("sid").getAsInt(), stime, etime) ? 0 : 1;
            seat.addProperty("enable", free);
            seat.addProperty("canSelect", free);
            seats.add(seat);
        }
        o.add("seats", seats);
        return answer(1, null, o);
    }

    static JsonObject current(String puid) {
        for (JsonObject a : APPOINTMENTS) {
            if (a.get("puid").getAsString().equals(puid) && state(a) == 0) return a;
        }
        return null;
    }

    static String reserve(Account.User user, JsonObject seat, long stime, long etime) {
        if (current(user.puid) != null) return answer(0, "You already hold a reservation", null);
        JsonObject room = ROOMS.get(seat.get("rid").getAsInt());
        JsonObject library = LIBRARIES.get(room.get("lid").getAsInt());
        JsonObject a = new JsonObject();
        a.addProperty("aid", IDS.incrementAndGet());
        a.addProperty("puid", user.puid);
        a.addProperty("sid", seat.get("sid").getAsInt());
        a.addProperty("snumber", seat.get("snumber").getAsInt());
        a.addProperty("rname", room.get("rname").getAsString());
        a.addProperty("lname", library.get("lname").getAsString());
        a.addProperty("cname", library.get("cname").getAsString());
        a.addProperty("fid", library.get("fid").getAsInt());
        a.addProperty("stime", stime);
        a.addProperty("etime", etime);
        a.addProperty("signtime", 0L);
        a.addProperty("endstate", 0);
        APPOINTMENTS.add(0, a);
        return answer(1, null, a);
    }

    /** The first seat of the library free from now for the hours asked. */
    static synchronized Object quickSelect(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return answer(0, "Sign in first", null);
        int lid = (int) longParam(r, "lid");
        long hours = longParam(r, "hours");
        if (hours <= 0) return answer(0, "Wrong time", null);
        long stime = System.currentTimeMillis(), etime = stime + hours * HOUR;
        for (JsonObject seat : SEATS.values()) {
            if (ROOMS.get(seat.get("rid").getAsInt()).get("lid").getAsInt() == lid && !taken(seat.get("sid").getAsInt(), stime, etime)) {
                return reserve(user, seat, stime, etime);
            }
        }
        return answer(0, "No free seat for that time", null);
    }

    static synchronized Object select(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return answer(0, "Sign in first", null);
        JsonObject seat = SEATS.get((int) longParam(r, "sid"));
        long stime = longParam(r, "stime"), etime = longParam(r, "etime");
        if (seat == null) return answer(0, "No such seat", null);
        if (stime < 0 || etime <= stime) return answer(0, "Wrong time", null);
        if (taken(seat.get("sid").getAsInt(), stime, etime)) return answer(0, "The seat is taken for that time", null);
        return reserve(user, seat, stime, etime);
    }

    static long minutes(String puid) {
        long total = 0;
        for (JsonObject a : APPOINTMENTS) {
            long sign = a.get("signtime").getAsLong();
            if (a.get("puid").getAsString().equals(puid) && sign > 0) {
                total += (Math.min(a.get("etime").getAsLong(), System.currentTimeMillis()) - sign) / 60_000;
            }
        }
        return total;
    }

    static synchronized Object learningInfo(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return answer(0, "Sign in first", null);
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        int thisMonth = 0;
        Map<String, Long> readers = new LinkedHashMap<>();
        for (JsonObject a : APPOINTMENTS) {
            String puid = a.get("puid").getAsString();
            readers.put(puid, minutes(puid));
            if (puid.equals(user.puid) && a.get("stime").getAsLong() >= month.getTimeInMillis()) thisMonth++;
        }
        long mine = minutes(user.puid);
        JsonObject o = new JsonObject();
        o.addProperty("haveAppointmentAtThisMonth", thisMonth);
        o.addProperty("totalLearningMinutes", mine);
        o.addProperty("readerCountBeyondMe", readers.values().stream().filter(m -> m > mine).count());
        o.addProperty("readerCountBeyondByMe", readers.values().stream().filter(m -> m < mine).count());
        JsonObject current = current(user.puid);
        if (current != null) o.add("apm", current);
        return answer(1, null, o);
    }

    /** The running reservation, and a page (from 1) of the ended ones, newest first. */
    static synchronized Object appointments(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return answer(0, "Sign in first", null);
        int page = Math.max((int) longParam(r, "page"), 1);
        JsonArray running = new JsonArray(), ended = new JsonArray();
        List<JsonObject> done = new ArrayList<>();
        for (JsonObject a : APPOINTMENTS) {
            if (!a.get("puid").getAsString().equals(user.puid)) continue;
            JsonObject o = a.deepCopy();
            o.addProperty("endstate", state(a));
            if (state(a) == 0) running.add(o);
            else done.add(o);
        }
        done.stream().skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(ended::add);
        JsonObject o = new JsonObject();
        o.add("unFinishApm", running);
        o.add("finishedApm", ended);
        return answer(1, null, o);
    }

    /** Ends the user's running reservation: cancelled (2) before signing in, left early (4) after. */
    static synchronized Object end(Backend.Request r, int state) {
        Account.User user = Account.signedIn(r);
        if (user == null) return answer(0, "Sign in first", null);
        for (JsonObject a : APPOINTMENTS) {
            if (a.get("aid").getAsInt() == (int) longParam(r, "aid") && a.get("puid").getAsString().equals(user.puid) && state(a) == 0) {
                if ((state == 4) != (a.get("signtime").getAsLong() > 0)) return answer(0, state == 4 ? "Not signed in yet" : "Already signed in", null);
                a.addProperty("endstate", state);
                if (state == 4) a.addProperty("etime", System.currentTimeMillis());
                return answer(1, null, null);
            }
        }
        return answer(0, "No such reservation", null);
    }

    /** Signs the reader in at the seat whose code was scanned, within the reservation's time. */
    static synchronized Object sign(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return answer(0, "Sign in first", null);
        Integer sid = SIGN_CODES.get(String.valueOf(r.param("signcode")));
        if (sid == null) return answer(0, "Not a seat's code", null);
        JsonObject a = current(user.puid);
        long now = System.currentTimeMillis();
        if (a == null || a.get("sid").getAsInt() != sid || now < a.get("stime").getAsLong()) return answer(0, "You have no reservation of this seat now", null);
        if (a.get("signtime").getAsLong() > 0) return answer(0, "Already signed in", null);
        a.addProperty("signtime", now);
        return answer(1, null, null);
    }
}
