/*
 * Fetches one channel page in the background, converts each NP channel and publishes the channels
 * one by one as progress. The listener is optional; it gets onPreExecute, one onUpdateProgress per
 * channel and finally the parsed page info, after which the task drops its listener and context.
 * setCollectionsDao must be called before execute for add states to be set.
 */
package channel.task;

import android.content.Context;

import app.favorite.SubscriptionDb;
import app.rss.PageInfo2;
import app.rss.RssChannelConverter;
import app.rss.RssJsonParser;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.rss.NPChannelInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.util.ArrayList;
import java.util.List;

public class RssChannelCheckTask extends MyAsyncTask<String, RssChannelInfo, Boolean> {
    public static final String TAG = "a";
    public Context context;
    public TaskListener listener;
    public SubscriptionDb collectionsDao;
    public PageInfo2 npResult;

    public RssChannelCheckTask(Context context) {
        this.context = context;
    }

    @Override
    public void onPreExecute() {
        if (null != listener) {
            listener.onPreExecute();
        }
    }

    @Override
    public void setListener(TaskListener asyncTaskListener) {
        this.listener = asyncTaskListener;
    }

    /**
     * Appends one converted RssChannelInfo per input channel to rssChannelList, in input order.
     */
    public final void convertChannels(List<NPChannelInfo> npChannelList, List<RssChannelInfo> rssChannelList, int numItem) {
        RssChannelInfo rssChannelInfo;

        for (NPChannelInfo npChannelInfo : npChannelList) {
            rssChannelInfo = RssChannelConverter.fromNpChannel(npChannelInfo);
            rssChannelList.add(rssChannelInfo);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Boolean doInBackground(String... params) {

        // params[0] is the page URL and params[1] must parse as an integer, or Integer.valueOf
        // throws NumberFormatException.
        String url = params[0];

        List<RssChannelInfo> rssChannelList = new ArrayList<RssChannelInfo>();
        ArrayList<NPChannelInfo> npChannelList = new ArrayList<NPChannelInfo>();
        npResult = RssJsonParser.loadNpChannelPage(url, npChannelList);
        // A null page result ends the task with false and publishes nothing; a non-null page with
        // no channels still returns true.
        if (null == npResult) {
            LogFacade.createWriter().i(TAG, "has no data");
            return false;
        }

        convertChannels(npChannelList, rssChannelList, Integer.valueOf(params[1]));

        if (rssChannelList.size() > 0) {
            for (RssChannelInfo channelInfo : rssChannelList) {
                if (null != collectionsDao) {
                    // 已在当前账号的订阅中的频道标记为已添加
                    Object rss = collectionsDao.find(channelInfo.getUuid(), AccountManager.getInstance().getAccount().getFid(),
                            AccountManager.getInstance().getAccount().getUid());
                    // Add state 2 marks a channel that SubscriptionDb found for this account's fid
                    // and uid, 0 one it did not find; without a dao the state is left as
                    // converted.
                    if (null != rss) {
                        channelInfo.setAddState(2);
                    } else {
                        channelInfo.setAddState(0);
                    }
                }
                publishProgress(channelInfo);
            }
        }

        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (null != listener) {
            listener.onPostExecute(npResult);
        }
        // Cleared after notifying so the finished task keeps no reference to the listener or the
        // Context.
        listener = null;
        context = null;
    }

    @Override
    public void onProgressUpdate(RssChannelInfo... values) {
        // Progress that arrives after cancellation is dropped instead of being forwarded.
        if (isCancelled()) {
            return;
        }
        if (null != listener) {
            listener.onUpdateProgress(values[0]);
        }
    }

    public void setCollectionsDao(SubscriptionDb collectionsDao) {
        this.collectionsDao = collectionsDao;
    }

}
