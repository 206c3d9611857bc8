/*
 * Loads the NP area list from a URL on a background thread and gives it to the listener on
 * completion, or null when nothing was parsed. The parsed count is kept in channelCount.
 */
package channel.task;

import app.rss.RssJsonParser;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.rss.NPAreaInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * NP 地区列表加载
 */
public class NPAreaLoadTask extends MyAsyncTask<String, Void, List<NPAreaInfo>> {
    public static final String TAG = "b";

    /**
     * Set by doInBackground to the count RssJsonParser.loadAreas reports; it stays 0 until then.
     */
    public int channelCount = 0;
    public TaskListener listener;

    public NPAreaLoadTask(TaskListener asyncTaskListener) {
        listener = asyncTaskListener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public List<NPAreaInfo> doInBackground(String... params) {
        String url = params[0];

        ArrayList<NPAreaInfo> npAreaList = new ArrayList<NPAreaInfo>();

        channelCount = RssJsonParser.loadAreas(url, npAreaList);
        // A count of zero yields null rather than an empty list, so the listener must handle null.
        if (channelCount == 0) {
            LogFacade.createWriter().i(TAG, "has no data");
            return null;
        }
        LogFacade.createWriter().i(TAG, "NP locations number : " + channelCount);

        return npAreaList;
    }

    @Override
    public void onPostExecute(List<NPAreaInfo> result) {
        super.onPostExecute(result);
        listener.onPostExecute(result);
    }

}
