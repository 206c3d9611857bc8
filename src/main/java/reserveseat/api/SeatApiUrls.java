/*
 * Builds the request URLs for the seat-booking service's library endpoints. Each method appends an
 * endpoint path to BASE_URL. Those that take inputs end the path with "?" and, through buildUrl,
 * add the output of HttpUtil2.buildParams for keys and values paired by index. No method sends a
 * request or holds state, and courseUrl alone returns a fixed address independent of BASE_URL.
 */
package reserveseat.api;

import com.gartetor.util.HttpUtil2;

public class SeatApiUrls {
    public static final String BASE_URL = "http://seat.example/";

    public static String campusLibraryInfoUrl() {
        return BASE_URL + "apis/library/getCampusLibraryInfo";
    }

    public static String libraryAppointmentInfoUrl(int lid, long stime, long etime) {
        String url = BASE_URL + "apis/library/getLibraryAppointmentInfo?";
        // Keys and values must stay in the same order, since entry i of keys names entry i of
        // values; for lid 5, stime 100 and etime 200 the arrays are {"lid","stime","etime"} and
        // {"5","100","200"}.
        String[] keys = new String[]{"lid", "stime", "etime"};
        String[] values = new String[]{lid + "", stime + "", etime + ""};

        return buildUrl(url, keys, values);
    }

    public static String roomSeatInfoUrl(int rid, long stime, long etime) {
        String url = BASE_URL + "apis/library/getLibraryRoomSeatInfo?";
        String[] keys = new String[]{"rid", "stime", "etime"};
        String[] values = new String[]{rid + "", stime + "", etime + ""};
        return buildUrl(url, keys, values);
    }

    public static String quickSelectSeatUrl(int lid, int hours) {
        String url = BASE_URL + "apis/library/quickSelectSeat?";
        String[] keys = new String[]{"lid", "hours"};
        String[] values = new String[]{lid + "", hours + ""};
        return buildUrl(url, keys, values);
    }

    public static String selectSeatUrl(int sid, long stime, long etime) {
        String url = BASE_URL + "apis/library/selectSeat?";
        String[] keys = new String[]{"sid", "stime", "etime"};
        String[] values = new String[]{sid + "", stime + "", etime + ""};
        return buildUrl(url, keys, values);
    }

    public static String myLearningInfoUrl() {
        return BASE_URL + "apis/library/myLearningInfo";
    }

    public static String myAppointmentListUrl(int page) {
        String url = BASE_URL + "apis/library/myAppointmentList?";
        String[] keys = new String[]{"page"};
        String[] values = new String[]{page + ""};
        return buildUrl(url, keys, values);
    }

    public static String signUrl(String signcode) {
        String url = BASE_URL + "apis/library/sign?";
        String[] keys = new String[]{"signcode"};
        // The sign code goes to buildParams unchanged, while the numeric inputs elsewhere become
        // strings by concatenation with "".
        String[] values = new String[]{signcode};
        return buildUrl(url, keys, values);
    }

    public static String cancelAppointmentUrl(int aid) {
        String url = BASE_URL + "apis/library/cancelAppointment?";
        String[] keys = new String[]{"aid"};
        String[] values = new String[]{aid + ""};
        return buildUrl(url, keys, values);
    }

    public static String earlyLeaveUrl(int aid) {
        String url = BASE_URL + "apis/library/earlyLeave?";
        String[] keys = new String[]{"aid"};
        String[] values = new String[]{aid + ""};
        return buildUrl(url, keys, values);
    }

    public static String courseUrl() {
        return "https://course.example/mobile/mooc/tocourse/200326427";

    }

    /**
     * Concatenates without adding a separator, so callers pass a URL that already ends in "?".
     */
    public static String buildUrl(String url, String[] keys, String[] values) {
        return url + HttpUtil2.buildParams(keys, values);
    }
}
