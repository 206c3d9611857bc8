/*
 * Builds the small JSON strings passed as log parameters. One wraps a source tag, and the other
 * adds course, class and current-user ids to JSON the caller supplies. Both return an empty string
 * when building fails.
 */
package app.cloudlog;

import com.elnoren.study.account.AccountManager;

import app.util4.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 日志参数JSON构造工具
 */
public class CloudLogJsonBuilder {
    /**
     * A blank source gives an empty string, not "{}".
     */
    public static String buildFromJson(String from) {
        if (CommonUtils2.isNotBlank(from)) {
            JSONObject logJson = new JSONObject();
            try {
                logJson.put("_from_", from);
                return logJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * A blank or unparsable ext starts from an empty object, and the three keys then overwrite any
     * keys of the same name that ext carried.
     */
    public static String buildCourseLog(String courseid, String classid, String ext) {
        JSONObject logJson = null;
        if (CommonUtils2.isNotBlank(ext)) {
            try {
                logJson = new JSONObject(ext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (logJson == null) {
            logJson = new JSONObject();
        }
        try {
            logJson.put("courseid", courseid);
            logJson.put("classid", classid);
            logJson.put("uid", AccountManager.getInstance().getAccount().getPuid());
            return logJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
