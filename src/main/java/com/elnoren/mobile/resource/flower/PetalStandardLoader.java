/*
 * Keeps a local copy of the petal standard table in step with the server. On a background job,
 * loadStandardValue either runs a version check followed by a full download only when needed, or
 * goes straight to a full download. A full download that parses saves all rows to
 * FlowerStandardDao, then the server version and the local flowerVersion to SharedPreferences.
 * PetalsStandardValue reports the outcome: loadResult 0 for failure, 1 for no update needed, and 2
 * for new data fetched and saved.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import app.format.JsonUtil;
import flower.standard.FlowerStandardDao;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 从服务器获取花瓣标准库数据
 * */
public class PetalStandardLoader {
    /**
     * Sent with both requests and saved after a full download. Changing it makes
     * isFlowerVersionSaved return false, which forces a full download on the next load.
     */
    public final int flowerVersion = 7;//标准库版本,用于确定需要拉取的数据

    public Context context;
    public SharedPreferences prefs;


    public PetalStandardLoader(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("sf_petalstandardvalue", Context.MODE_PRIVATE);
    }

    /**
     * Result code 2 is set only when the top-level result is 1 and msg parses. An empty response
     * or any other result gives 0.
     */
    public final PetalsStandardValue parseStandardValue(String rstStr) {
        PetalsStandardValue standardValue = new PetalsStandardValue();
        if (StringUtils3.isEmpty(rstStr)) {
            standardValue.setLoadResult(0);
            return standardValue;
        }
        try {
            JSONObject jo = new JSONObject(rstStr);
            if (jo.optInt("result") == 1) {
                JSONObject dataObj = jo.optJSONObject("msg");
                int version = dataObj.optInt("version");
                List<PetalStandardValueItem> list = JsonUtil.listFromJson(dataObj.optString("flower"), PetalStandardValueItem.class);
                standardValue.setFlower(list);
                standardValue.setLoadResult(2);
                standardValue.setVersion(version);
            } else {
                standardValue.setLoadResult(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            standardValue.setLoadResult(0);
        }
        return standardValue;

    }

    /*
     * 获取已保存的标准库版本
     * */
    public final int getSavedPetalVersion() {
        // -1 means no table has been saved yet, and that forces a full download.
        return prefs.getInt("petalVersion", -1);
    }


    /**
     * 对比本地标准库版本与服务器版本,判断是否需要拉取
     *
     * @return true 需要拉取标准库
     */
    public final boolean isUpdateNeeded(int serverVersion) {
        int localVersion = getSavedPetalVersion();
        // Strictly lower only. A failed version check returns -50, so for example a local version
        // of 3 against -50 gives false and the load reports result 1.
        return localVersion < serverVersion;
    }

    public final boolean isFlowerVersionSaved() {
        return prefs.getInt("flowerVersion", 0) == flowerVersion;
    }

    public void loadStandardValue(TaskCallback taskCallback) {
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<PetalsStandardValue>() {
                    @Override
                    public PetalsStandardValue doInBackground() {
                        PetalsStandardValue standardValue = null;
                        boolean hasPermission = FlowerManager.getInstance().hasPermission(context);
                        // The cheap version check is used only when a table and a matching
                        // flowerVersion are already stored and permission is granted. Otherwise
                        // the full table is downloaded without any check.
                        if (getSavedPetalVersion() != -1 && isFlowerVersionSaved() && hasPermission) {
                            /*第一步: 向服务器请求版本信息*/
                            String url = ApiUrls.getSuperFlowerConfigsUrl(0, 1, flowerVersion);
                            String versionRst = HttpUtil2.get(url);
                            int serverVersion = parseVersionJson(versionRst);
                            /*第二步: 根据版本信息决定是否需要拉取全量数据*/
                            if (isUpdateNeeded(serverVersion)) {
                                standardValue = fetchStandardValueFromNetwork();
                            } else {
                                standardValue = new PetalsStandardValue();
                                standardValue.setLoadResult(1);
                            }
                        } else {
                            standardValue = fetchStandardValueFromNetwork();
                        }
                        return standardValue;
                    }
                })
                .enqueue(taskCallback);
    }

    /**
     * Returns the version inside msg when result is 1, otherwise the sentinel -50. That sentinel
     * can never be greater than a saved version, which is -1 or more.
     */
    public final int parseVersionJson(String json) {
        if (StringUtils3.isEmpty(json)) {
            return -50;
        }
        try {
            JSONObject jo = new JSONObject(json);
            if (jo.optInt("result") == 1) {
                JSONObject jsonObject = jo.optJSONObject("msg");
                return jsonObject.optInt("version");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -50;
    }

    /**
     * Deletes the stored rows of both flower types before saving, so the new list fully replaces
     * the table rather than merging with it.
     */
    public final void saveStandardValueItems(List<PetalStandardValueItem> standardValueItems) {
        List<PetalStandardValueItem> list = standardValueItems;
        FlowerStandardDao standardDao = FlowerStandardDao.getInstance(context);
        standardDao.deleteByFlowerType("2");
        standardDao.deleteByFlowerType("1");
        for (int i = 0; i < list.size(); i++) {
            PetalStandardValueItem item = list.get(i);
            standardDao.saveItem(item);
        }
    }

    public final void savePetalVersion(int version) {
        // commit writes synchronously, which is acceptable here because this runs inside the
        // background job.
        prefs.edit().putInt("petalVersion", version).commit();
    }

    public final void saveFlowerVersion() {
        prefs.edit().putInt("flowerVersion", flowerVersion).commit();
    }

    public final PetalsStandardValue fetchStandardValueFromNetwork() {
        // The second argument is 0 here and 1 in the version-only request.
        String url = ApiUrls.getSuperFlowerConfigsUrl(0, 0, flowerVersion);
        String response = HttpUtil2.get(url);
        PetalsStandardValue standardValue = parseStandardValue(response);
        // Rows are saved before the versions. If the save is cut short, the old petal version
        // stays stored and a later check can download again.
        if (standardValue.getLoadResult() == 2) {
            saveStandardValueItems(standardValue.getFlower());
            savePetalVersion(standardValue.getVersion());
            saveFlowerVersion();
        }
        return standardValue;
    }


}
