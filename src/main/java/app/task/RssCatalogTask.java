/*
 * Fetches a list of RSS catalog entries from the URL in params[0] through BookstoreJsonParser,
 * publishes each one to the listener's onUpdateProgress unless the task is cancelled, and reports
 * how many were parsed to the listener's onPostExecute.
 */
package app.task;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.rss.RssCataInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.util.List;

import opds.BookstoreJsonParser;

/**
 * 数据请求
 */
public class RssCatalogTask extends MyAsyncTask<String, RssCataInfo, Integer> {

    public TaskListener listener;

    public RssCatalogTask(TaskListener asyncTaskListener) {
        listener = asyncTaskListener;
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public void setListener(TaskListener asyncTaskListener) {
        listener = asyncTaskListener;
    }

    @Override
    public Integer doInBackground(String... params) {
        String url = params[0];
        LogFacade.createWriter().i(logTag, url + "");
        int num = 0;
        // A null list from the parser is treated like an empty one, so the result is 0 and nothing
        // is published.
        List<RssCataInfo> rssCataInfos = BookstoreJsonParser.parseCatalogList(url);
        if (rssCataInfos != null) {
            for (RssCataInfo rssCataInfo : rssCataInfos) {
                publishProgress(rssCataInfo);
            }
            num = rssCataInfos.size();
        }
        return num;
    }

    @Override
    public void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    @Override
    public void onProgressUpdate(RssCataInfo... values) {
        if (isCancelled()) {
            return;
        }
        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }
    }

    /**
     * Tag used for the URL log line written in doInBackground.
     */
    public static final String logTag = "e";
}
