/*
 * Downloads the petal standard values used to grade flowers and stores them locally, skipping the
 * download when the server reports the version already saved. doInBackground runs off the UI
 * thread: with no saved version it fetches the full config at once; otherwise it first requests
 * the version and compares it with the saved one. fetchConfig parses the response and, only when
 * the load result is 2, replaces the flower-type-3 rows in the standards database and saves the
 * new version. The MoocFlowerConfig result carries load result 0 (failure), 1 (unchanged) or 2
 * (new data) and is handed to the listener in onPostExecute.
 */
package app.mooc.score;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.fanya.flower.model.MoocFlowerConfig;
import com.elnoren.mobile.resource.flower.PetalStandardValueItem;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;

import app.format.JsonUtil;
import flower.standard.FlowerStandardDao;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 下载花瓣页面初始化配置参数及标准值
 */
public class FlowerConfigTask extends MyAsyncTask<String, Void, Object> {

    private Context context;
    private TaskListener listener;
    private SharedPreferences prefs;

    private final int mode = 1;
    /**
     * Preference file and key that hold the version string of the last stored standard values;
     * while nothing is stored, getSavedVersion returns an empty string.
     */
    private static String PREFS_NAME = "sf_petalstandardvalue";
    private static String VERSION_KEY = "MoocPetalNewVersion";

    public FlowerConfigTask(Context context) {
        super();
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * An empty result is what makes doInBackground skip the version check and download the full
     * config.
     */
    private String getSavedVersion() {
        return prefs.getString(VERSION_KEY, "");
    }

    /**
     * commit() writes synchronously, which is acceptable here because fetchConfig calls this on
     * the background thread.
     */
    private void saveVersion(String version) {
        prefs.edit().putString(VERSION_KEY, version).commit();
    }

    /**
     * 页面加载判断版本是否有更新，有更新再去查询花瓣初始化数据
     */
    private String parseVersion(String rstJson) {
        // Every failure path yields the string "error", which isVersionChanged compares like any
        // other version, so a failed check leads to a full fetch unless the saved version is
        // itself "error".
        if (StringUtils3.isEmpty(rstJson)) {
            return "error";
        }

        String version = "";
        try {
            JSONObject response = new JSONObject(rstJson);
            JSONObject flowerVersion = response.optJSONObject("flowerVersion");
            // A response with no flowerVersion object counts as a failed version check.
            version = flowerVersion == null ? "error" : flowerVersion.optString("fversion");

        } catch (JSONException e) {
            e.printStackTrace();
            version = "error";
        }

        return version;
    }

    private boolean isVersionChanged(String version) {
        return !StringUtils3.isEqual(getSavedVersion(), version);
    }

    @Override
    public Object doInBackground(String... params) {
        MoocFlowerConfig config;
        if (StringUtils3.isEmpty(getSavedVersion())) {
            // 本地版本号为空，则直接加载
            config = fetchConfig();

        } else {
            // 检查版本
            String header = ApiUrls.findFlowerScoreStatusUrl(1);
            // Passing 1 selects the URL whose response is read here only for its version;
            // fetchConfig passes 0 to get the full config.
            String contents = HttpUtil2.get(header);
            String version = parseVersion(contents);
            if (!isVersionChanged(version)) {
                // Version unchanged: an otherwise empty config with load result 1 is returned, and
                // the standard values already in the database stay in use.
                config = new MoocFlowerConfig();
                config.setLoadResult(1);
            } else {
                config = fetchConfig();
            }
        }

        return config;
    }

    private MoocFlowerConfig fetchConfig() {
        String contents = HttpUtil2.get(ApiUrls.findFlowerScoreStatusUrl(0));

        MoocFlowerConfig config = parseConfig(contents);
        // Only a fully parsed response (load result 2) is written; on load result 0 the old rows
        // and saved version remain, so the next run fetches again.
        if (config.getLoadResult() == 2) {
            // 保存新标准数据及对应新版本号
            saveStandardValues(config.getScoreStatus());
            // The version is saved after the rows, so if storing the rows throws, the old version
            // stays and a later run downloads again.
            saveVersion(config.getVersion());
        }

        return config;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        // Cleared after one delivery so the task keeps no reference to the listener afterwards.
        listener = null;
    }

    @Override
    public void setListener(TaskListener asyncTaskListener) {
        listener = asyncTaskListener;
    }

    /**
     * 花瓣页面初始化参数获取
     */
    private MoocFlowerConfig parseConfig(String rstJson) {
        MoocFlowerConfig config = new MoocFlowerConfig();
        if (StringUtils3.isEmpty(rstJson)) {
            config.setLoadResult(0);
            return config;
        }

        try {
            JSONObject response = new JSONObject(rstJson);

            List<PetalStandardValueItem> scoreStatus = JsonUtil.listFromJson(response.optString("scoreStatus"), PetalStandardValueItem.class);

            JSONObject flowerVersion = response.optJSONObject("flowerVersion");
            // Without a flowerVersion object the whole load counts as failed, even if scoreStatus
            // was parsed.
            if (flowerVersion == null) {
                config.setLoadResult(0);
                return config;
            }
            String version = flowerVersion.optString("fversion");

            // fetchConfig tests for exactly this value before writing anything to the database.
            config.setLoadResult(2);
            config.setScoreStatus(scoreStatus);
            config.setVersion(version);
        } catch (JSONException e) {
            e.printStackTrace();
            config.setLoadResult(0);
        }

        return config;
    }

    /**
     * 新数据的落库
     */
    private void saveStandardValues(List<PetalStandardValueItem> list) {
        FlowerStandardDao stdHelper = FlowerStandardDao.getInstance(context);

        //先删除花朵类型3对应的旧标准数据
        stdHelper.deleteByFlowerType("3");

        //重新遍历保存新的标准数据
        for (int i = 0; i < list.size(); i++) {
            // Every item is stamped with type 3 before saving, whatever type it carried.
            list.get(i).setFlowerType(3);
            stdHelper.saveItem(list.get(i));
        }
    }
}
