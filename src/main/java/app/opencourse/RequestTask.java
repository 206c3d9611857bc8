/*
 * Background task that loads open-course recommendations from the URL given as its first argument,
 * passes each item to the TaskListener as progress, then reports the page metadata.
 */
package app.opencourse;

import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import app.rss.PageInfo2;

import java.util.ArrayList;
import java.util.List;

public class RequestTask extends
        MyAsyncTask<String, OpenCourseRecommendInfo, PageInfo2> {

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
    public PageInfo2 doInBackground(String... params) {
        List<OpenCourseRecommendInfo> recommends = new ArrayList<OpenCourseRecommendInfo>();
        // Requires at least one argument. params[0] is the request URL, and any further arguments
        // are ignored. A null from the loader reaches the listener unchanged.
        PageInfo2 pageInfo = OpenCourseLoader.loadRecommendations(params[0], recommends);

        for (OpenCourseRecommendInfo info : recommends) {
            // Called directly, so each item reaches the listener on the thread running
            // doInBackground.
            onProgressUpdate(info);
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
    public void onProgressUpdate(OpenCourseRecommendInfo... values) {
        // Items arriving after cancellation are dropped; only values[0] is forwarded.
        if (isCancelled())
            return;

        if (listener != null)
            listener.onUpdateProgress(values[0]);
    }
}
