/*
 * Background task that fetches the video catalog list once and passes each catalog entry to the
 * registered TaskListener as progress, then hands over the page metadata.
 */
package app.opencourse;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.ApiUrls2;
import com.gartetor.document.NamedInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import app.rss.PageInfo2;

import java.util.ArrayList;
import java.util.List;

public class CatalogLoadTask extends
        MyAsyncTask<Void, NamedInfo, PageInfo2> {
    public static final String TAG = "b";

    public TaskListener listener;


    @Override
    public void onPreExecute() {
        if (listener != null)
            listener.onPreExecute();
    }

    @Override
    public void setAsyncTaskListener(TaskListener l) {
        listener = l;
    }

    @Override
    public PageInfo2 doInBackground(Void... params) {
        List<NamedInfo> catas = new ArrayList<NamedInfo>();
        // The URL template is always filled with the fixed arguments 1 and 1000, so every run
        // sends the same request.
        String url = String.format(ApiUrls2.VIDEO_CATAS_URL, 1, 1000);
        LogFacade.createWriter().i(TAG, "" + url);
        // If the HTTP call yields nothing, pageInfo is null and the list stays empty, so the
        // listener gets no items and a null result.
        PageInfo2 pageInfo = OpenCourseLoader.loadCatalogs(url, catas);

        for (NamedInfo cate : catas) {
            // Progress is delivered by a direct call, so the listener sees each item on the thread
            // running doInBackground.
            onProgressUpdate(cate);
        }

        return pageInfo;
    }

    @Override
    public void onPostExecute(PageInfo2 result) {
        super.onPostExecute(result);
        if (listener != null)
            listener.onPostExecute(result);
    }

    @Override
    public void onProgressUpdate(NamedInfo... values) {
        // Once the task is cancelled, remaining items are dropped; only values[0] is forwarded.
        if (isCancelled())
            return;

        if (listener != null)
            listener.onUpdateProgress(values[0]);
    }
}
