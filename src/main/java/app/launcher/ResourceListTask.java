/*
 * Background task that downloads the URL passed as its first parameter and wraps the outcome in a
 * TData: result 1 with a parsed resource list, or result 0 with an error message. An optional
 * TaskListener is told on pre-execute and on post-execute, and is dropped after delivery. A
 * response reaches parseResources only if it parses as a JSON object.
 */
package app.launcher;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceJsonParser;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TList;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;

import app.util4.CommonUtils2;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 加载资源列表的异步任务
 *
 */
public class ResourceListTask extends MyAsyncTask<String, Void, TData<TList<Resource>>> {
    public Context context;
    /**
     * Set through setListener before the task runs to receive onPreExecute; it is cleared after
     * onPostExecute.
     */
    public TaskListener listener;

    public ResourceListTask(Context context) {
        this.context = context;
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public TData<TList<Resource>> doInBackground(String... params) {
        String url = params[0];
        String result = HttpUtil2.get(url);
        TData<TList<Resource>> data = new TData<>();
        // A blank response is split by network state: no network gives the string resource
        // message, otherwise the fixed retry message.
        if (StringUtils3.isBlank(result)) {
            if (!CommonUtils2.isNetworkAvailable(context)) {
                data.setResult(0);
                data.setErrorMsg(context.getString(R.string.validate_error_tip));
            } else {
                data.setResult(0);
                data.setErrorMsg("网络出错了，请稍后重试吧");
            }
        } else {
            // A non-blank response counts as success only if it is a JSON object.
            try {
                new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
                data.setResult(0);
                data.setErrorMsg("网络出错了，请稍后重试吧");
                return data;
            }
            // Parse errors inside parseResources are caught there, so a JSON object without the
            // expected fields still reports result 1 with an empty list.
            data.setResult(1);
            data.setData(parseResources(result));
        }
        return data;
    }

    @Override
    public void onPostExecute(TData<TList<Resource>> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        // Clearing the listener after one delivery stops the task from keeping a reference to it.
        listener = null;
    }

    /**
     * Reads totalPage as the page count and the channelList array as resources. optInt gives 0
     * when totalPage is absent, and any exception is swallowed, so the list is always returned.
     */
    public final TList<Resource> parseResources(String jsonResult) {
        TList<Resource> list = new TList<>();
        int pageCount = 0;
        ArrayList<Resource> resources = new ArrayList<>();
        try {
            // json解析
            JSONObject jobj = new JSONObject(jsonResult);
            // Read before the array, so if adding resources throws, the page count already read is
            // kept.
            pageCount = jobj.optInt("totalPage");
            ResourceJsonParser.addResourcesFromArray(resources, jobj.optJSONArray("channelList"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        list.setList(resources);
        list.setPageCount(pageCount);
        return list;
    }
}
