/*
 * Runs as a bound Android service that downloads the signed-in account's offline RSS subscriptions
 * one site at a time so they can be read later. The service builds its queue from the subscription
 * database. Clients drive it through DownloadBinder, which adds, removes or clears entries and
 * registers a DownloadListener. DownloadController walks the queue. An entry's percent is -1 while
 * pending, 0 to 100 while loading and -2 after an unfinished run, and each task's completion
 * callback starts the next pending entry unless canceled. progressCount sums per-site percents, so
 * a fully loaded site adds 100, and article and cover images reported by the task are saved to the
 * image cache as they arrive.
 */
package com.elnoren.mobile.rss;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.FileDownloadTask;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.LoadingException;
import com.gartetor.task.TaskListener;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import resource.cache.CacheFileUtil;
import image.ImageLoadListener;
import app.util4.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.rss.RssSettings;
import app.rss.RssSiteSyncTask;

import app.favorite.SubscriptionDb;
import app.favorite.SiteNewsCache;

public class RssDownloadService extends Service {

    /**
     * Callbacks to the bound client. The progress value passed is the running total progressCount,
     * not one site's percent, and onWifiOnly reports that starting stopped because Wi-Fi is
     * required but not connected.
     */
    public static interface DownloadListener {
        public void onAllFinished();

        public void onListChanged();

        void onProgress(int index, String siteName, int progressCount);

        void onWifiOnly();
    }

    /**
     * Client handle returned from onBind. Its methods act on the service's shared list and
     * controller, so they rely on onCreate having run.
     */
    public class DownloadBinder extends Binder {
        public DownloadListener getDownloadListener() {
            return downloadListener;
        }

        public DownloadController getDownloader() {
            return downloader;
        }

        public List<RssDownloadCollectionsInfo> getDownloadList() {
            return downloadList;
        }

        public RssDownloadService getService() {
            return RssDownloadService.this;
        }

        public void refreshDownloads() {
            RssDownloadService.this.refreshDownloads();
        }

        /**
         * Clearing while busy also resets the controller, so the running task stops and canceled
         * stays true. findNextIndex on the now empty list leaves currentIndex at -1, and
         * onProgress(-1, "", 0) tells the listener that nothing is in progress.
         */
        public void clearDownloads() {
            getDownloadList().clear();
            if ((getDownloader() != null) && (getDownloader().isBusy())) {
                getDownloader().resetState();
                getDownloader().findNextIndex();
            }
            if (getDownloadListener() != null)
                getDownloadListener().onProgress(-1, "", 0);
        }

        /**
         * A new entry starts the queue only when idle. While a task is running, its onPostExecute
         * reaches the entry later through checkNetworkAndStart, provided the entry's percent is
         * -1.
         */
        public void addDownload(RssDownloadCollectionsInfo info) {
            getDownloadList().add(info);
            if (getDownloadListener() != null)
                getDownloadListener().onListChanged();
            if ((getDownloader() != null) && (!getDownloader().isBusy())) {
                getDownloader().findNextIndex();
                getDownloader().checkNetworkAndStart();
            }
        }

        /**
         * Removes the first entry with the given site id and keeps progressCount consistent. For
         * an entry other than the one downloading, 100 is subtracted when it was already
         * processed: either it lies before currentIndex, or there is no current index and its
         * percent is not -1. For example, sites 0 and 1 done plus site 2 at 30 gives 230, and
         * removing site 0 leaves 130. For the entry being downloaded, the task is cancelled and
         * its partial lastProgress is taken back out.
         */
        public void removeDownload(RssDownloadCollectionsInfo info) {
            int total = getDownloadList().size();
            int i = 0;
            while (i < total) {
                RssCollectionsInfo currentInfo = (RssCollectionsInfo) getDownloadList()
                        .get(i);
                if (currentInfo.getSiteId().equals(info.getSiteId())) {
                    getDownloadList().remove(i);

                    if ((currentCollection == null)
                            || (!currentInfo.getSiteId().equals(
                                    currentCollection.getSiteId()))) {
                        if (getDownloader().getCurrentIndex() > i
                                || (getDownloader().getCurrentIndex() == -1
                                        && ((RssDownloadCollectionsInfo) currentInfo)
                                                .getPercent() != -1)) {
                            getDownloader().progressCount -= 100;
                        }

                        // Removal shifts later entries down by one, so the index is recomputed
                        // from the percents rather than decremented.
                        if (getDownloader().getCurrentIndex() != -1)
                            getDownloader().findNextIndex();
                    } else {
                        // cancelCurrent also calls checkNetworkAndStart, so the next pending entry
                        // may already be starting before the old site's partial progress is
                        // subtracted below.
                        if (getDownloader().isBusy())
                            getDownloader().cancelCurrent();
                        getDownloader().progressCount -= getDownloader().lastProgress;
                        getDownloader().lastProgress = 0;
                    }

                    if (getDownloadListener() != null) {
                        getDownloadListener().onListChanged();
                        // The listener is pointed at the entry just before the removed position,
                        // or at index -1 when the first entry was removed.
                        if (i == 0)
                            getDownloadListener().onProgress(
                                    -1,
                                    "",
                                    getDownloader().progressCount);
                        else {
                            getDownloadListener().onProgress(
                                    i - 1,
                                    ((RssCollectionsInfo) getDownloadList().get(
                                            i - 1)).getSiteName(),
                                    getDownloader().progressCount);
                        }
                    }
                    // Only the first match is removed, and the loop bound total is stale after a
                    // removal, so the loop must stop here.
                    break;
                }
                i++;
            }
        }

        public void setDownloadListener(DownloadListener listener) {
            downloadListener = listener;
        }

        public void setUserSiteInfo(RssSettings usi) {
            userSiteInfo = usi;
        }
    }

    /**
     * Sequences the downloads. currentIndex points into downloadList, and busy is true from
     * startCurrent until onPostExecute or a reset. canceled stops the chaining to the next site.
     * netReady latches to false once a Wi-Fi-only setting blocks a start, after which
     * checkNetworkAndStart does nothing until setNetReady(true).
     */
    public class DownloadController {
        public final String tag = RssDownloadService.DownloadController.class
                .getSimpleName();
        public Integer percent = Integer.valueOf(0);

        public int currentIndex = -1;
        public boolean canceled = false;
        public boolean busy = false;
        public boolean netReady = true;
        public int successCount = 0;
        /**
         * Last percent reported for the current site, so each update adds only the increase to
         * progressCount.
         */
        public int lastProgress = 0;

        /**
         * Sum of all sites' progress in percent points: each completed site contributes 100 and
         * the current one its latest percent.
         */
        public int progressCount = 0;

        public RssSiteSyncTask loadTask = null;

        /**
         * Receives the sync task's callbacks. Progress arrives as Integer percents, as
         * RssNewsDetailInfo articles whose images are cached, or as RssChannelItemInfo items whose
         * cover is cached.
         */
        public TaskListener taskCallback = new TaskListener() {
            @Override
            public void onUpdateProgress(Object progress) {
                if ((progress instanceof Integer)) {
                    DownloadController.this.percent = ((Integer) progress);

                    if (RssDownloadService.this.currentCollection != null) {
                        RssDownloadService.this.currentCollection.setPercent(
                                DownloadController.this.percent.intValue());
                        // Adds only the change since the last update. For example, with
                        // lastProgress 40 and a new percent 70, progressCount grows by 30 and
                        // lastProgress becomes 70.
                        DownloadController.this.progressCount += DownloadController.this.percent
                                .intValue() - DownloadController.this.lastProgress;
                        DownloadController.this.lastProgress = DownloadController.this.percent
                                .intValue();

                        LogFacade.createWriter().v(
                                "RssDownloadFragment",
                                "progress = " + DownloadController.this.percent +
                                        " ,progressCount = "
                                        + DownloadController.this.progressCount);

                        if (RssDownloadService.this.downloadListener != null) {
                            RssDownloadService.this.downloadListener.onProgress(
                                    DownloadController.this.currentIndex,
                                    RssDownloadService.this.currentCollection.getSiteName(),
                                    DownloadController.this.progressCount);
                        }

                    }

                } else if ((progress instanceof RssNewsDetailInfo)) {
                    RssDownloadService.DownloadController.this
                            .downloadArticleImages((RssNewsDetailInfo) progress);
                } else if ((progress instanceof RssChannelItemInfo)) {
                    RssDownloadService.DownloadController.this.saveIphCover((RssChannelItemInfo) progress);
                }
            }

            @Override
            public void onPreExecute() {
                DownloadController.this.percent = 0;
                if ((RssDownloadService.this.currentCollection != null)
                        && (RssDownloadService.this.downloadListener != null))
                    RssDownloadService.this.downloadListener.onProgress(
                            DownloadController.this.currentIndex,
                            RssDownloadService.this.currentCollection
                                    .getSiteName(), DownloadController.this.progressCount);
            }

            @Override
            public void onPostExecute(Object result) {
                // The result is read as a Boolean success flag, and only true counts toward the
                // summary toast.
                if (((Boolean) result).booleanValue()) {
                    RssDownloadService.DownloadController.this.successCount += 1;
                }
                DownloadController.this.busy = false;

                // A site that ended below 100 percent is marked -2, so neither
                // findFirstPendingIndex nor findNextIndex selects it again until resetAllPercents.
                if ((RssDownloadService.this.currentCollection != null)
                        && (DownloadController.this.percent.intValue() < 100)) {
                    RssDownloadService.this.currentCollection.setPercent(
                            -2);
                    if (RssDownloadService.this.downloadListener != null)
                        RssDownloadService.this.downloadListener
                                .onListChanged();
                }

                if (RssDownloadService.this.downloadListener != null) {
                    // Finishing the last list position triggers the summary; a three-entry list
                    // finishes at currentIndex 2. The toast reports successCount, or says no
                    // channel was updated.
                    if (DownloadController.this.currentIndex == (RssDownloadService.this
                            .downloadList.size() - 1)) {
                        RssDownloadService.this.downloadListener
                                .onAllFinished();
                        if (RssDownloadService.this.downloader
                                .getSuccessCount() > 0)
                            CxToast.makeText(
                                    RssDownloadService.this.context,
                                    RssDownloadService.this
                                            .getString(
                                                    R.string.rss_update_channels_this_time,
                                                    Integer.valueOf(RssDownloadService.this
                                                            .downloader
                                                            .getSuccessCount())))
                                    .show();
                        else {
                            CxToast.makeText(
                                    RssDownloadService.this.context,
                                    R.string.rss_no_channel_to_update).show();
                        }
                    }
                }

                // Flagging a task that was not stopped as running lets the guard in startCurrent
                // pass, so the next site can start.
                if ((RssDownloadService.DownloadController.this.loadTask != null)
                        && (!RssDownloadService.DownloadController.this.loadTask.isStopped())) {
                    RssDownloadService.DownloadController.this.loadTask.setRunning(true);
                }

                // Reset before the next site so its first update counts from zero. When canceled,
                // the chain stops here.
                RssDownloadService.DownloadController.this.lastProgress = 0;
                if (!DownloadController.this.canceled)
                    checkNetworkAndStart();
            }
        };

        /**
         * Sets currentIndex to the first entry whose percent is -1 to 99, that is pending or
         * loading. If none qualifies it ends on the last index, and on an empty list it stays -1.
         */
        public void findNextIndex() {
            this.currentIndex = -1;
            for (RssDownloadCollectionsInfo info : RssDownloadService.this.downloadList) {
                this.currentIndex++;
                if ((info.getPercent() < -1) || (info.getPercent() >= 100))
                    continue;
                break;
            }
        }

        /**
         * Stops the running task and at once tries the next pending entry. setRunning(true) keeps
         * startCurrent's guard from blocking that start.
         */
        public void cancelCurrent() {
            if (this.loadTask != null) {
                this.loadTask.setStopped(true);
                this.loadTask.setRunning(true);
                this.loadTask.cancel(true);
            }
            checkNetworkAndStart();
        }

        /**
         * Stops any task and returns the controller to idle with zero progress. canceled stays
         * true so onPostExecute does not start another site, until checkNetworkAndStart clears it.
         */
        public void resetState() {
            if (this.loadTask != null) {
                this.loadTask.setStopped(true);
                this.loadTask.cancel(true);
                this.loadTask.setRunning(true);
                this.loadTask = null;
            }
            RssDownloadService.this.currentCollection = null;
            this.canceled = true;
            this.busy = false;
            this.lastProgress = 0;
            this.progressCount = 0;
        }

        /**
         * Entry point for starting work. It clears canceled and starts at once on Wi-Fi. Off Wi-Fi
         * it starts only when the settings do not demand Wi-Fi; otherwise it reports the
         * restriction and sets netReady to false.
         */
        public void checkNetworkAndStart() {
            this.canceled = false;
            if (!this.netReady) {
                return;
            }

            if (CommonUtils2.isWifiConnected(RssDownloadService.this
                    .context)) {
                startCurrent();
            } else {
                // download mode 1 restricts downloads to Wi-Fi
                if ((RssDownloadService.this.userSiteInfo != null)
                        && (RssDownloadService.this.userSiteInfo
                                .getWifiOnly() == 1)) {
                    if (RssDownloadService.this.downloadListener != null) {
                        RssDownloadService.this.downloadListener
                                .onWifiOnly();
                    } else {
                        CxToast.makeText(
                                RssDownloadService.this.context,
                                RssDownloadService.this.context.getString(
                                        R.string.current_wifi_only)).show();
                    }

                    // Later calls return early until setNetReady(true) is called.
                    this.netReady = false;
                } else {
                    startCurrent();
                }
            }
        }

        /**
         * Picks the first entry with percent -1. With none left it clears currentCollection and
         * goes idle.
         */
        public final void startCurrent() {
            this.busy = true;
            this.currentIndex = findFirstPendingIndex();
            if ((this.currentIndex >= 0)
                    && (this.currentIndex < RssDownloadService.this
                            .downloadList.size())) {
                System.out
                        .println("loadTask==null?" + (this.loadTask == null));

                // An existing task that is not flagged running blocks the start and leaves busy
                // true.
                if (this.loadTask != null && !this.loadTask.isRunning()) {
                    return;
                }
                startDownload();
            } else {
                RssDownloadService.this.currentCollection = null;
                this.busy = false;
            }
        }

        /**
         * Builds the items URL from the site id and page 1, using the resource form for resource
         * type 2 and the channel form otherwise. It then runs a sync task over that site's news
         * cache, passing the URL and the type as the task's two parameters.
         */
        public final void startDownload() {
            RssDownloadCollectionsInfo info = RssDownloadService.this
                    .downloadList.get(this.currentIndex);
            RssDownloadService.this.currentCollection = info;
            if (info == null) {
                return;
            }

            String url;
            if (info.getResourceType() == 2) {
                url = String.format(ApiUrls2.RSS_RESOURCE_ITEMS_URL, info.getSiteId(), 1, "");
            } else {
                url = String
                        .format(ApiUrls2.RSS_CHANNEL_ITEMS_URL, info.getSiteId(),
                                1);
            }

            RssDownloadService.this.siteLoader = SiteNewsCache.getInstance(
                    RssDownloadService.this.context, info.getSiteId());
            this.loadTask = new RssSiteSyncTask(RssDownloadService.this.siteLoader);
            this.loadTask.setTaskListener(this.taskCallback);
            this.loadTask.execute(new String[] {
                    url, String.valueOf(info.getResourceType())
            });
        }

        /**
         * Unlike findNextIndex, only entries still at -1 count, so a site that is loading or
         * failed with -2 is not restarted.
         */
        public final int findFirstPendingIndex() {
            int index = 0;
            for (RssDownloadCollectionsInfo info : RssDownloadService.this
                    .downloadList) {
                if (info.getPercent() == -1) {
                    return index;
                }
                index++;
            }
            return -1;
        }

        public int getSuccessCount() {
            return this.successCount;
        }

        public int getCurrentIndex() {
            return this.currentIndex;
        }

        public int getProgressTotal() {
            return this.progressCount;
        }

        public boolean wasCanceled() {
            return this.canceled;
        }

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }

        public void setNetReady(boolean netReady) {
            this.netReady = netReady;
        }

        public void resetProgress() {
            this.lastProgress = 0;
            this.progressCount = 0;
        }

        /**
         * Marks every entry pending again and clears successCount, so a later start downloads the
         * whole list again. progressCount is left to resetProgress.
         */
        public void resetAllPercents() {
            for (RssDownloadCollectionsInfo info : RssDownloadService.this
                    .downloadList) {
                info.setPercent(-1);
            }

            if (RssDownloadService.this.downloadListener != null) {
                RssDownloadService.this.downloadListener
                        .onListChanged();
            }
            this.successCount = 0;
        }

        public boolean isNetReady() {
            return this.netReady;
        }

        public boolean isBusy() {
            return this.busy;
        }

        /**
         * Caches each image in the article's HTML that is not on disk yet, and only self-closing
         * img tags are matched. For example, <img class="p" src="a.png"/> yields a.png, taken from
         * after src=" up to the next quote. count also includes images that were already cached.
         */
        public final void downloadArticleImages(RssNewsDetailInfo detailInfo) {
            if (detailInfo == null) {
                return;
            }

            String article = detailInfo.getArticle();

            Pattern imgHtmlPatern = Pattern.compile("<img[^>]*/>");
            Matcher matlImg = imgHtmlPatern.matcher(article);

            int count = 0;
            while (matlImg.find()) {
                String imgStr = matlImg.group();
                int srcPos = imgStr.indexOf("src=\"");
                // srcPos is above 0 whenever src=" occurs, because index 0 holds the tag's opening
                // bracket.
                if (srcPos > 0) {
                    int srcEnd = imgStr.indexOf("\"", srcPos + 5);
                    final String imgUrl = imgStr.substring(srcPos + 5, srcEnd);
                    count++;
                    LogFacade.createWriter().e(tag,
                            "save article image imgUrl:" + imgUrl);
                    String path = CacheFileUtil.getImagePath(imgUrl);

                    LogFacade.createWriter().i(tag,
                            "save article image path:" + path);
                    if (StringUtils3.isEmpty(path))
                        continue;

                    // The listener captures this file, so the loaded bitmap is written to the path
                    // computed here.
                    final File file = new File(path);
                    if (!file.exists()) {
                        imageLoader.loadImage(imgUrl, new ImageLoadListener() {
                            @Override
                            public void onCancelled(String imageUri, View view) {
                            }

                            @Override
                            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage == null) {
                                    return;
                                }
                                ImageLoader2.saveBitmap(loadedImage, file.toString());
                            }

                            @Override
                            public void onFailed(String imageUri, View view, LoadingException loadingException) {
                            }

                            @Override
                            public void onStarted(String imageUri, View view) {
                            }
                        });
                    }
                }
            }

            LogFacade.createWriter().i(tag, "download " + count +
                    " images for article:" + detailInfo.getTitle());
        }

        /**
         * Caches an item's cover under a path derived from the item id. It downloads only when the
         * cover value is a URL and the file does not exist yet.
         */
        public final void saveIphCover(RssChannelItemInfo channelItemInfo) {
            String path = CacheFileUtil.getImagePath(channelItemInfo.getId());
            File file = new File(path);
            String iphCover = channelItemInfo.getIphCover();
            LogFacade.createWriter().i(tag, "save iphCover with path:" + path);

            if ((iphCover != null)
                    && (StringUtils3.isUrl(iphCover))
                    && (!file.exists()))
                new FileDownloadTask().execute(new String[] {
                        iphCover, path
                });
        }
    }

    /**
     * Download queue shared by the binder and the controller. currentIndex and the listener's
     * indexes are positions in it.
     */
    public List<RssDownloadCollectionsInfo> downloadList;
    /**
     * Entry whose task is running, or null when idle. Progress percents are ignored while it is
     * null.
     */
    public RssDownloadCollectionsInfo currentCollection;
    public SubscriptionDb dataManager;
    public Context context;
    /**
     * Account the queue was last synced for. It is null until refreshDownloads first runs, which
     * makes isAccountChanged true.
     */
    public Account account;
    public DownloadBinder binder = new DownloadBinder();
    public DownloadController downloader;
    /**
     * Settings supplied by the client. Without them, downloads are never limited to Wi-Fi.
     */
    public RssSettings userSiteInfo;
    public DownloadListener downloadListener;
    public SSImageLoader imageLoader = SSImageLoader.getInstance();

    public SiteNewsCache siteLoader;

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = getBaseContext();
        this.downloadList = new ArrayList<RssDownloadCollectionsInfo>();
        this.dataManager = SubscriptionDb.getInstance(this);
        // Runs before downloader exists, which works because refreshChannels only needs
        // dataManager and downloadList.
        refreshChannels();
        this.downloader = new DownloadController();
        ActivityUtils.initialize(this.context);
    }

    @Override
    public void onDestroy() {
        // Stops any running task and clears the controller state before the service goes away.
        if (this.downloader != null)
            this.downloader.resetState();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Rebuilds the queue from the database's offline list for the account currently signed in,
     * skipping sites whose id starts with the fixed_site_id_header string. A null list leaves the
     * queue empty. Earlier entries and their percents are dropped.
     */
    public void refreshChannels() {
        Account localAccount = AccountManager.getInstance().getAccount();

        List<RssCollectionsInfo> list = this.dataManager.getOfflineList(
                localAccount.getFid(), localAccount.getUid());
        this.downloadList.clear();
        if (list == null)
            return;
        for (RssCollectionsInfo info : list) {
            if (info.getSiteId().startsWith(
                    getString(R.string.fixed_site_id_header))) {
                continue;
            }

            RssDownloadCollectionsInfo downloadInfo = new RssDownloadCollectionsInfo(
                    info);

            this.downloadList.add(downloadInfo);
        }
    }

    public final boolean containsSite(String siteId, List<RssCollectionsInfo> offLineList) {
        for (RssCollectionsInfo info : offLineList) {
            if (info.getSiteId().equals(siteId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Syncs the queue with the database. An account switch resets the controller, which makes it
     * idle, so the whole queue is rebuilt. While a download is running, entries are only removed,
     * never added.
     */
    public void refreshDownloads() {
        if (isAccountChanged()) {
            this.account = AccountManager.getInstance().getAccount();
            this.downloader.resetState();
        }

        if (!this.downloader.isBusy()) {
            refreshChannels();
            return;
        }

        if (this.downloadList == null) {
            return;
        }

        List<RssCollectionsInfo> list = this.dataManager.getOfflineList(
                this.account
                        .getFid(), this.account.getUid());
        if (list==null) {
            return;
        }

        for (int i = 0; i < this.downloadList.size(); i++) {
            RssDownloadCollectionsInfo info = this.downloadList.get(i);
            if (!containsSite(info.getSiteId(), list)) {
                this.binder.removeDownload(info);
                // removeDownload shifted later entries down, so the same index is checked again.
                i--;
            }
        }
    }

    /**
     * True when no account is stored yet, or when the signed-in account differs in uid or fid.
     */
    public final boolean isAccountChanged() {
        Account localAccount = AccountManager.getInstance().getAccount();
        return ((this.account == null) || (!this.account.getUid().equals(
                localAccount.getUid())) || (!this.account.getFid().equals(
                localAccount.getFid())));
    }

}
