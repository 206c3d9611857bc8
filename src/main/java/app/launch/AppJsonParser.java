/*
 * Turns app entries from JSON into AppInfo objects. parseAppList walks an array string and hands
 * each object to parseAppInfo, which accepts only objects with a non-negative cataid. fillAppInfo
 * then copies the fields, including those nested in the otherConfig and wfwUnitConfig strings.
 */
package app.launch;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.WfwUnitConfig;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util4.CommonUtils2;

public class AppJsonParser {

	public static List<AppInfo> parseAppList(String jsonResultStr) {
		List<AppInfo> apps = new ArrayList<AppInfo>();

		try {
			// If the text is not a JSON array, the exception is printed and an empty list is
			// returned; elements that are not objects, and objects that parseAppInfo rejects, are
			// skipped.
			JSONArray jsonArray = new JSONArray(jsonResultStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				if (object != null) {
					AppInfo appInfo = parseAppInfo(object);
					if (appInfo != null) {
						apps.add(appInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apps;
	}

	public static AppInfo parseAppInfo(JSONObject object) {
		// A missing cataid reads as -1, so such objects yield null.
		int cataId = object.optInt("cataid", -1);
		if (cataId < 0) {
			return null;
		}
		AppInfo appInfo = new AppInfo();
		fillAppInfo(object, appInfo);
		return appInfo;
	}

	public static AppInfo fillAppInfo(JSONObject object, AppInfo appInfo) {
		// The check is repeated for direct callers: without a valid cataid, the given AppInfo is
		// returned unchanged.
		int cataId = object.optInt("cataid", -1);
		if (cataId < 0) {
			return appInfo;
		}
		appInfo.setCataId(cataId + "");
		appInfo.setAid(object.optString("aid"));
		appInfo.setAppId(object.optString("appid"));
		appInfo.setName(object.optString("appname"));
		appInfo.setUrl(object.optString("appurl"));
		appInfo.setAvailable(object.optInt("available"));
		appInfo.setLogoUrl(object.optString("logopath"));
		appInfo.setNeedLogin(object.optInt("needLogin"));
		appInfo.setLoginId(object.optInt("loginId"));
		appInfo.setAccountKey(object.optString("accountKey"));
		appInfo.setUsable(object.optString("usable"));
		appInfo.setFocus(object.optInt("focus"));
        // A missing or zero isWebapp gives resource type 0 and any other number gives 10; for
        // example, isWebapp 1 gives 10.
        int resourceType = object.optInt("isWebapp") == 0 ? 0 : 10;
        appInfo.setResourceType(resourceType);
		appInfo.setUseClientTool(object.optInt("useClientTool"));
		appInfo.setDescription(object.optString("description"));
		appInfo.setOtherConfig(object.optString("otherConfig"));

        String wfwUnitConfigString = object.optString("wfwUnitConfig");
        if (CommonUtils2.isNotBlank(wfwUnitConfigString)) {
            WfwUnitConfig config = JsonUtils.fromJson(object.optString
                    ("wfwUnitConfig"), WfwUnitConfig.class);
            appInfo.setWfwUnitConfig(config);
        }

		// otherConfig holds a JSON object as a string; a parse failure is printed and keeps
		// whatever fields were already set from it.
		String otherConfig = object.optString("otherConfig");
		if (!StringUtils3.isEmpty(otherConfig)) {
			try {
				JSONObject otherJsonObj = new JSONObject(otherConfig);
				appInfo.setMsg(otherJsonObj.optString("appmsg"));
				appInfo.setAuthor(otherJsonObj.optString("author"));
				appInfo.setUnit(otherJsonObj.optString("unit"));
				// level is read only for that one category; a missing level becomes the text null,
				// parseInt throws, and the catch leaves level untouched.
				if (StringUtils3.isEqual(appInfo.getCataId(), "100000001")) {
					appInfo.setLevel(Integer.parseInt(String
							.valueOf(otherJsonObj.opt("level"))));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		appInfo.setUsable(object.optString("usable"));
		appInfo.setOrder(object.optInt("order"));
		appInfo.setSubCount(object.optLong("subCount"));
		// The whole source object is kept as text next to the parsed fields.
		appInfo.setJsonStr(object.toString());

		return appInfo;
	}
}
