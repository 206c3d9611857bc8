/*
 * Loads group categories from a URL on a retry job and hands the resulting TData to a TaskCallback
 * through a lifecycle owner. The background step fetches JSON text. A blank response becomes
 * result 0 with a message that depends on network availability. Otherwise the step reads "result",
 * "errorMsg" and "data" from the top-level object. parseCategories maps each element of "data" to
 * a GroupCategory with seven fields and wraps the list in a TList.
 */
package com.elnoren.mobile.group;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.mobile.R;
import com.gartetor.to.TData;
import com.gartetor.to.TList;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sso.HttpHelper;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import app.util4.CommonUtils2;

public class GroupCategoryLoader {

    private Context context;

    /**
     * The context is used on the background thread for the network check and the string lookup,
     * and it is held for the loader's lifetime.
     */
    public GroupCategoryLoader(Context context) {
        this.context = context;
    }

    public void loadCategories(LifecycleOwner lifecycleOwner, final String url, TaskCallback callback) {
        JobFactory.createRetryJob().submit(new BackgroundWork<TData<TList<GroupCategory>>>() {
            @Override
            public TData<TList<GroupCategory>> doInBackground() {
                String json = null;
                // Request failures are swallowed here and leave json null, which the blank check
                // below turns into an error result.
                try {
                    json = HttpHelper.getText(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final TData<TList<GroupCategory>> tData = new TData<TList<GroupCategory>>();

                // A blank response gives result 0 in both branches; only the message differs, and
                // it is the validate_error_tip string when there is no network.
                if (StringUtils3.isBlank(json)) {
                    if (!CommonUtils2.isNetworkAvailable(context)) {
                        tData.setResult(0);
                        tData.setErrorMsg(context.getString(R.string.validate_error_tip));
                    } else {
                        tData.setResult(0);
                        tData.setErrorMsg("网络出错了，请稍后重试吧");
                    }
                } else {
                    try {
                        JSONObject jo = new JSONObject(json);
                        // optInt gives 0 when "result" is absent, so such a response counts as an
                        // error, and optString then supplies an empty errorMsg if that key is
                        // missing too.
                        final int result = jo.optInt("result");
                        tData.setResult(result);
                        if (result == 0) {
                            tData.setErrorMsg(jo.optString("errorMsg"));
                        } else if (jo.optJSONArray("data") != null) {
                            tData.setData(parseCategories(jo));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tData.setResult(0);
                    }
                }
                return tData;
            }
        }).enqueueWithLifecycle(lifecycleOwner, callback);
    }

    /**
     * The caller checks "data" before calling, so array is non-null here. Elements map to
     * categories in order, and missing keys become 0 or empty strings through optInt and
     * optString.
     */
    private TList<GroupCategory> parseCategories(JSONObject jsonObject) {
        final TList<GroupCategory> categories = new TList<GroupCategory>();
        final List<GroupCategory> list = new ArrayList<>();
        final JSONArray array = jsonObject.optJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            final JSONObject jo = array.optJSONObject(i);
            final GroupCategory category = new GroupCategory();
            category.setCount(jo.optInt("count"));
            category.setCreateTime(jo.optString("createTime"));
            category.setId(jo.optInt("id"));
            category.setLogo(jo.optString("logo"));
            category.setName(jo.optString("name"));
            category.setPid(jo.optInt("pid"));
            category.setXpath(jo.optString("xpath"));
            list.add(category);
        }
        categories.setList(list);
        return categories;
    }
}
