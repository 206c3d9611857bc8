/*
 * The listener is required and gets onPreExecute, each channel in onUpdateProgress and the whole
 * list, or null, in onPostExecute. collectionsDao and loadHandler are optional and must be set
 * through their setters before execute to take effect. downloadImage is a separate call that
 * caches a channel image to disk and posts MSG_UPDATE_IMAGE once it is saved.
 */
package channel.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.favorite.SubscriptionDb;
import app.rss.PageInfo2;
import app.rss.RssChannelConverter;
import app.rss.RssJsonParser;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.rss.NPChannelInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.LoadingException;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import image.ImageLoadListener;

import resource.cache.CacheFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a channel page, sets each channel's add state and publishes it. It also signals
 * loadHandler with MSG_START before loading and MSG_COMPLETE, carrying npResult, afterwards, or
 * MSG_ERROR when the page has no data.
 */
public class RssChannelFetchTask extends MyAsyncTask<String, RssChannelInfo, List<RssChannelInfo>> {
    public static final String TAG = "c";
    /**
     * Message what codes for loadHandler; MSG_UPDATE_IMAGE comes only from downloadImage, the
     * other three from doInBackground.
     */
    public static final int MSG_UPDATE_IMAGE = 0;
    public static final int MSG_COMPLETE = 1;
    public static final int MSG_START = 2;
    public static final int MSG_ERROR = 3;
    public Context context;
    public TaskListener listener;
    public Handler loadHandler;
    public SubscriptionDb collectionsDao;
    public PageInfo2 npResult;

    /**
     * Shared loader obtained from SSImageLoader.getInstance when the task is built and used only
     * by downloadImage.
     */
    public SSImageLoader imageLoader = SSImageLoader.getInstance();

    public RssChannelFetchTask(Context context, TaskListener asyncTaskListener) {
        this.context = context;
        this.listener = asyncTaskListener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // listener is used without a null check, so the task must be built with a non-null
        // TaskListener.
        listener.onPreExecute();
    }

    public final void convertChannels(List<NPChannelInfo> npChannelList, List<RssChannelInfo> rssChannelList) {
        RssChannelInfo rssChannelInfo;

        for (NPChannelInfo npChannelInfo : npChannelList) {
            rssChannelInfo = RssChannelConverter.fromNpChannel(npChannelInfo);
            rssChannelList.add(rssChannelInfo);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<RssChannelInfo> doInBackground(String... params) {
        // Sent from the worker thread; sendToTarget queues the message on the Handler's own
        // looper, so the receiver runs on that thread.
        if (null != loadHandler) {
            Message msg = loadHandler.obtainMessage(MSG_START);
            msg.sendToTarget();
        }
        String url = params[0];

        List<RssChannelInfo> rssChannelList = new ArrayList<RssChannelInfo>();
        ArrayList<NPChannelInfo> npChannelList = new ArrayList<NPChannelInfo>();
        npResult = RssJsonParser.loadNpChannelPage(url, npChannelList);
        if (null == npResult) {
            LogFacade.createWriter().i(TAG, "has no data");
            // On this path MSG_ERROR is sent instead of MSG_COMPLETE to end the MSG_START.
            if (null != loadHandler) {
                Message msg = loadHandler.obtainMessage(MSG_ERROR);
                msg.sendToTarget();
            }
            // Returning null here makes onPostExecute pass null to the listener.
            return null;
        }

        convertChannels(npChannelList, rssChannelList);

        if (rssChannelList.size() > 0) {
            for (RssChannelInfo channelInfo : rssChannelList) {
                // AccountManager must hold a current account, since its fid and uid are read again
                // for every channel.
                updateAddState(AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid(), channelInfo);
                publishProgress(channelInfo);
            }

        }

        if (null != loadHandler) {
            // MSG_COMPLETE carries npResult as Message.obj and is sent before doInBackground
            // returns the list.
            Message msg = loadHandler.obtainMessage(MSG_COMPLETE, npResult);
            msg.sendToTarget();
        }

        return rssChannelList;
    }

    @Override
    public void onPostExecute(List<RssChannelInfo> result) {
        super.onPostExecute(result);
        listener.onPostExecute(result);
    }

    @Override
    public void onProgressUpdate(RssChannelInfo... values) {
        super.onProgressUpdate(values);
        // Only the first value is forwarded, which matches the single channel passed to each
        // publishProgress call.
        listener.onUpdateProgress(values[0]);
    }

    public void downloadImage(RssChannelInfo channelInfo) {
        RssChannelInfo tmpChannelInfo = channelInfo;

        String url = tmpChannelInfo.getImgUrl();
        final String uuid = tmpChannelInfo.getUuid();
        // Nothing is fetched when the image URL or the uuid is null or empty.
        if ((null != url) && (false == "".equals(url))) {
            if ((null != uuid) && (false == "".equals(uuid))) {
                final String path = CacheFileUtil.getImagePath(url);
                // 已缓存过的图片不再下载
                if (StringUtils3.isEmpty(path) || new File(path).exists()) {
                    return;
                }

                imageLoader.loadImage(url, new ImageLoadListener() {
                    @Override
                    public void onStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onFailed(String imageUri, View view, LoadingException loadingException) {
                    }

                    @Override
                    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            // The bitmap is written to the path worked out before loading; the
                            // handler hears of it only after a non-null image is saved, and
                            // failure or cancellation sends nothing.
                            ImageLoader2.saveBitmap(loadedImage, path);
                            if (loadHandler != null) {
                                Message msg = loadHandler.obtainMessage(MSG_UPDATE_IMAGE);
                                msg.sendToTarget();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(String imageUri, View view) {
                    }
                });
            }
        }
    }

    /**
     * Add state 2 means SubscriptionDb.find returned a record for this uuid, fid and puid, and 0
     * means it returned none; with no dao set, the state is left as converted.
     */
    public void updateAddState(String fid, String puid, RssChannelInfo channelInfo) {
        if (null != getCollectionsDao()) {
            Object rss = getCollectionsDao().find(channelInfo.getUuid(), fid,
                    puid);
            if (null != rss) {
                channelInfo.setAddState(2);
            } else {
                channelInfo.setAddState(0);
            }
        }
    }


    public SubscriptionDb getCollectionsDao() {
        return collectionsDao;
    }

    public void setCollectionsDao(SubscriptionDb collectionsDao) {
        this.collectionsDao = collectionsDao;
    }

    public Handler getLoadHandler() {
        return loadHandler;
    }

    public void setLoadHandler(Handler loadHandler) {
        this.loadHandler = loadHandler;
    }


}
