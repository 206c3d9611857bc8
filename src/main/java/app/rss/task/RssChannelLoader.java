/*
 * Loads a page of audio channels from an API URL on a background thread and converts them to RSS
 * channel items. When a dao is set, each item is marked as subscribed or not, and items go to a
 * TaskListener one at a time. doInBackground fills channelResult and publishes each channel, and
 * onProgressUpdate forwards each one unless the task is cancelled. onPostExecute hands over the
 * page info, then drops the listener and context. The listener and the optional dao must be set
 * before execution starts.
 */
package app.rss.task;

import android.content.Context;

import app.favorite.SubscriptionDb;
import app.rss.PageInfo2;
import app.rss.RssChannelConverter;
import app.rss.RssJsonParser;

import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.video.document.AudioChannelInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.util.ArrayList;
import java.util.List;

public class RssChannelLoader extends MyAsyncTask<String, RssChannelInfo, Boolean> {

    public Context context;
    public TaskListener listener;
    public SubscriptionDb collectionsDao;

    /**
     * Page info from the parser. It is null when loading fails, and in that case the listener
     * receives null.
     */
    public PageInfo2 channelResult;

    public RssChannelLoader(Context context) {
        this.context = context;
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public void setAsyncTaskListener(TaskListener asyncTaskListener) {
        this.listener = asyncTaskListener;
    }

    public final void convertChannels(List<AudioChannelInfo> audioChannelList,
                                      List<RssChannelInfo> rssList) {
        for (AudioChannelInfo audioChannel : audioChannelList) {
            rssList.add(RssChannelConverter.toRssChannelInfo(audioChannel));
        }
    }

    @Override
    public Boolean doInBackground(String... params) {
        // The API URL must be the first parameter.
        String apiUrl = params[0];
        List<RssChannelInfo> channelList = new ArrayList<RssChannelInfo>();
        ArrayList<AudioChannelInfo> audioChannelList = new ArrayList<AudioChannelInfo>();
        channelResult = RssJsonParser.loadAudioChannels(apiUrl, audioChannelList);
        if (channelResult == null) {
            return false;
        }
        // Page size is forced to 20 whatever the parser returned.
        channelResult.setNumPerPage(20);
        convertChannels(audioChannelList, channelList);
        if (channelList.size() > 0) {
            for (RssChannelInfo channel : channelList) {
                // Without a dao, each channel keeps the add state the converter gave it.
                if (collectionsDao != null) {
                    // 2: 已添加, 0: 未添加
                    if (collectionsDao.find(channel.getUuid(), AccountManager.getInstance().getAccount().getFid(),
                            AccountManager.getInstance().getAccount().getUid()) != null) {
                        // The lookup key is the channel uuid plus the current account's fid and
                        // uid; a match marks the channel as added.
                        channel.setAddState(2);
                    } else {
                        channel.setAddState(0);
                    }
                }
                // Each channel is published separately, so the listener receives items before the
                // final page result.
                publishProgress(channel);
            }
        }
        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(channelResult);
        }
        // Cleared after the callback so the finished task keeps no reference to the listener or
        // the context.
        listener = null;
        context = null;
    }

    public void setCollectionsDao(SubscriptionDb dao) {
        this.collectionsDao = dao;
    }

    @Override
    public void onProgressUpdate(RssChannelInfo... values) {
        // Items still queued when the task is cancelled are not forwarded.
        if (isCancelled()) {
            return;
        }

        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }
    }
}
