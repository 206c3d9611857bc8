package com.elnoren.mobile.resource;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.study.account.model.Account;
import com.gartetor.to.TMsgList;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceListLoader {

    public Account user;

    public ResourceListLoader(Account user) {
        this.user = user;
    }


    public void loadResources(LifecycleOwner owner, String url, TaskCallback callback) {
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<TMsgList<Resource>>() {
                    @Override
                    public TMsgList<Resource> doInBackground() {
                        List<Resource> contents = new ArrayList<Resource>();
                        TMsgList<Resource> result = new TMsgList<Resource>();
                        String tmsgJson = HttpUtil2.get(url);
                        int status = ResourceJsonParser.parseResourceListWithControls(tmsgJson, contents, null);
                        Iterator<Resource> iterator = contents.iterator();
                        while (iterator.hasNext()) {
                            Resource resource = iterator.next();
                            if (StringUtils3.isEqual(resource.getCataid(), "100000001")) {
                                AppInfo appInfo = (AppInfo) resource.getContents();
                                if (user.getCopyRight() < appInfo.getLevel()) {
                                    iterator.remove();
                                } else {
                                    resource.setContents(null);
                                }
                            }
                        }
                        if (status == 1) {
                            result.setResult(1);
                            result.setMsg(contents);
                        } else {
                            result.setResult(0);
                            result.setErrorMsg(parseErrorMessage(tmsgJson));
                        }
                        return result;
                    }
                })
                .enqueueWithLifecycle(owner, callback);
    }

    public final String parseErrorMessage(String jsonString) {
        if (StringUtils3.isEmpty(jsonString)) {
            return "数据加载失败了噢";
        }
        try {
            JSONObject object = new JSONObject(jsonString);
            return object.optString("errorMsg");
        } catch (JSONException e) {
            return "数据加载失败了噢";
        }
    }
}
