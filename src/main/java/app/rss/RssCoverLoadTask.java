package app.rss;

import com.elnoren.mobile.ApiUrls2;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

/**
 * Asks the server for a subscription channel's cover by the channel's uuid; the callback gets the
 * RssCoverResult, or null when there was no answer.
 */
public class RssCoverLoadTask extends MyAsyncTask<String, Void, RssCoverResult> {

    public TaskCallback callback;

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected RssCoverResult doInBackground(String... params) {
        return RssJsonParser.loadChannelCovers(String.format(ApiUrls2.RSS_CHANNEL_COVER_URL, params[0]));
    }

    @Override
    protected void onPostExecute(RssCoverResult result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
