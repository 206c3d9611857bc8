/*
 * Reports home-page and micro-app events through UserEventRecorder, and checks whether an
 * analyze-info map carries the home-page tag. Most methods send one fixed event id and name with
 * the application object and the current time. The two catalogue methods instead build a JSON
 * object of extra fields and send it through recordEventExt, and only when that JSON string passes
 * the non-blank check. No state is held, so calls may come in any order.
 */
package app.cloudlog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.monitor.UserEventRecorder;
import app.util4.CommonUtils2;
import com.elnoren.library.app.AppLifecycleManager;

/**
 *
 * 埋点
 */

public class HomeTrackEvents {
    /**
     * 判断 cxanalyzetag 是否为首页标记 "hp"
     */
    public static boolean isHomePageTag(Map<String, String> cxAnalyzeInfoMap) {
        // A null map gives false, and a missing "cxanalyzetag" entry also gives false, because
        // equals is called on the literal and so never on a null value.
        return cxAnalyzeInfoMap != null && "hp".equals(cxAnalyzeInfoMap.get("cxanalyzetag"));
    }

    /**
     * 2002-微应用
     */
    public static void trackMicroApp() {
        // Each fixed-id method below has this shape: one call, no branching, with id and name
        // written as literals.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2002", "微应用", System.currentTimeMillis());
    }

    /**
     * 2999-首页
     */
    public static void trackHome() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2999", "首页", System.currentTimeMillis());
    }

    /**
     * 2502-首页-活动
     */
    public static void trackHomeActivity() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2502", "首页-活动", System.currentTimeMillis());
    }

    /**
     * 2501-首页-关注
     */
    public static void trackHomeFollow() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2501", "首页-关注", System.currentTimeMillis());
    }

    /**
     * 2000-邀请码
     */
    public static void trackInviteCode() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2000", "邀请码", System.currentTimeMillis());
    }

    /**
     * 2506-首页-常用-我的课程
     */
    public static void trackMyCourse() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2506", "首页-常用-我的课程", System.currentTimeMillis());
    }

    /**
     * 25002-上报 cataid 和 key
     */
    public static void trackCataClick(String cataid, String title) {
        // extJson stays null if building the JSON throws, so the blank check below skips the
        // report instead of sending a partial object.
        String extJson = null;
        JSONObject json = new JSONObject();
        try {
            json.put("cataid", cataid);
            // The title argument is stored under "key", not "title"; for example cataid "12" and
            // title "News" give an object with cataid 12 and key News.
            json.put("key", title);
            extJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (CommonUtils2.isNotBlank(extJson)) {
            // Event 25002 is sent without an event name; the JSON string carries the details
            // instead.
            UserEventRecorder.recordEventExt(AppLifecycleManager.getInstance().getApplication(), "25002", System.currentTimeMillis(), extJson);
        }
    }
    /**
     * Sends id 2500 for the common section of the home page, in the same shape as the other
     * fixed-id methods.
     */
    public static void trackHomeCommon() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2500", "首页-常用", System.currentTimeMillis());
    }

    /**
     * 25001-上报 cataid、key 和 rid
     */
    public static void trackCataClickWithRid(String cataid, String key, String rid) {
        String extJson = null;
        JSONObject json = new JSONObject();
        try {
            json.put("cataid", cataid);
            json.put("key", key);
            // A rid that CommonUtils2.isNotBlank rejects is replaced with an empty string before
            // the put, so the "rid" field is always written.
            if (!CommonUtils2.isNotBlank(rid)) {
                rid = "";
            }
            json.put("rid", rid);
            extJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (CommonUtils2.isNotBlank(extJson)) {
            // Uses 25001, one below trackCataClick's id, and sends the three-field JSON.
            UserEventRecorder.recordEventExt(AppLifecycleManager.getInstance().getApplication(), "25001", System.currentTimeMillis(), extJson);
        }
    }

    /**
     * 2001-扫一扫
     */
    public static void trackScan() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2001", "扫一扫", System.currentTimeMillis());
    }

    /**
     * 2508-首页-学生课表
     */
    public static void trackStudentTimetable() {
        // Sends 2508 with a name under the common section, alongside trackMyCourse's 2506 and
        // trackTeacherTimetable's 2507.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2508", "首页-常用-学生课表", System.currentTimeMillis());
    }

    /**
     * 2507-首页-教师课表
     */
    public static void trackTeacherTimetable() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2507", "首页-常用-教师课表", System.currentTimeMillis());
    }

    /**
     * 2503-首页-知视频
     */
    public static void trackHomeVideo() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2503", "首页-知视频", System.currentTimeMillis());
    }

    /**
     * 2030-首页-微读书
     */
    public static void trackReadingBook() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2030", "首页-微读书", System.currentTimeMillis());
    }

    /**
     * 2031-首页-微读书-加关注
     */
    public static void trackReadingFollow() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2031", "首页-微读书-加关注", System.currentTimeMillis());
    }

    /**
     * 2032-首页-微读书-打开微读书笔记
     */
    public static void trackReadingNote() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2032", "首页-微读书-打开微读书笔记", System.currentTimeMillis());
    }

    /**
     * 2033-首页-切换单位首页
     */
    public static void trackSwitchUnitHome() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2033", "首页-切换单位首页", System.currentTimeMillis());
    }


    /**
     * 2005-微应用-全部-置顶-我的课程
     */
    public static void trackTopCourse() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2005", "微应用-全部-置顶-我的课程", System.currentTimeMillis());
    }

    /**
     * 20062-微应用-全部-置顶-学生课表
     */
    public static void trackTopStudentTimetable() {
        // The two timetable pin events use the five-digit ids 20062 and 20061, while the course
        // and exam pins use 2005 and 2007.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "20062", "微应用-全部-置顶-学生课表", System.currentTimeMillis());
    }

    /**
     * 20061-微应用-全部-置顶-教师课表
     */
    public static void trackTopTeacherTimetable() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "20061", "微应用-全部-置顶-教师课表", System.currentTimeMillis());
    }

    /**
     * 2007-微应用-全部-置顶-考试
     */
    public static void trackTopExam() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2007", "微应用-全部-置顶-考试", System.currentTimeMillis());
    }


}
