package com.elnoren.mobile.resource;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.to.ResDataList;
import com.gartetor.to.ResList;
import com.gartetor.util.HttpUtil2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ResourceListTask extends MyAsyncTask<String, Void, Object> {
    public TaskListener listener;

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (listener != null)
            listener.onPostExecute(o);
        listener = null;
    }

    @Override
    public void setAsyncTaskListener(TaskListener asyncTaskListener) {
        this.listener = asyncTaskListener;
    }

    @Override
    public Object doInBackground(String... params) {
        if (params == null || params.length <= 0)
            return null;

        String tmsgJson = HttpUtil2.get(params[0]);

        ResDataList<ResList> dataList = new ResDataList<ResList>();
        ResList<Resource> resList = new ResList<Resource>();
        List<Resource> contents = new ArrayList<Resource>();
        try {
            JSONObject rootObj = new JSONObject(tmsgJson);
            int page = rootObj.optInt("cpage");
            int pageCount = rootObj.optInt("totalPage");
            int result = rootObj.optInt("result");
            long lastRequestTime = rootObj.optLong("lastRequestTime");
            int pid = rootObj.optInt("cpid");
            if (result == 0) {
                dataList.setResult(result);
                dataList.setErrorMsg(rootObj.optString("errorMsg"));
                return dataList;
            }
            int status = ResourceJsonParser.parseResourceList(tmsgJson, contents);
            if (status == 1) {
                if (!contents.isEmpty()) {
                    resList.setPage(page);
                    resList.setList(contents);
                    resList.setPageCount(pageCount);
                    resList.setPid(pid);
                    resList.setLastRequestTime(lastRequestTime);
                    dataList.setData(resList);
                    dataList.setResult(status);
                    return dataList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
