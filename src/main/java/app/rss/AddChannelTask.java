/*
 * In doInBackground each given channel becomes a subscription record saved through SubscriptionDb,
 * and onPostExecute passes the combined result to the callback if one is set. The account is read
 * once per run from AccountManager, and its fid and uid are copied into every record.
 */
package app.rss;

import android.content.Context;

import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import app.favorite.SubscriptionDb;

/**
 * Subscribes the signed-in account to channels: each channel is saved as a subscription of the
 * account's unit (fid) and user (uid), the keys the channel lists remove it by. The callback gets
 * true when every channel was saved.
 */
public class AddChannelTask extends MyAsyncTask<RssChannelInfo, Void, Boolean> {

    public Context context;
    public SubscriptionDb collectionsDao;
    public TaskCallback callback;

    public AddChannelTask(Context context, SubscriptionDb collectionsDao) {
        this.context = context;
        this.collectionsDao = collectionsDao;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(RssChannelInfo... channels) {
        // Without a store or a channel array nothing is saved and the result is false; an empty
        // array saves nothing and gives true.
        if (collectionsDao == null || channels == null) {
            return false;
        }
        Account account = AccountManager.getInstance().getAccount();
        boolean saved = true;
        for (RssChannelInfo channel : channels) {
            RssCollectionsInfo info = new RssCollectionsInfo();
            info.setSiteId(channel.getUuid());
            info.setSiteName(channel.getChannel());
            info.setCover(channel.getImgUrl());
            info.setLogoUrl(channel.getLogoUrl());
            info.setCateId(channel.getCataId());
            info.setCateName(channel.getCataName());
            info.setResourceType(channel.getResourceType());
            info.setAudioEpisode(channel.getEpisode());
            info.setMsg(channel.getMsg());
            info.setUnitId(account.getFid());
            info.setOwner(account.getUid());
            // &= keeps saving the remaining channels after a failed save but leaves the result
            // false; e.g. saves returning true, false, true give false.
            saved &= collectionsDao.save(info);
        }
        return saved;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A callback set any time before the task finishes receives the result; without one the
        // result is dropped.
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
