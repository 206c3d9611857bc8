/*
 * Syncs one channel's articles into the local SiteNewsCache and reports progress as mixed objects.
 * It sends -1 when stopped, each RssChannelItemInfo as it is reached, and integer percentages of
 * newly saved items. params[0] is the channel id and params[1] a numeric resource type, where 2
 * selects the non-Adr loader. The stopped flag is volatile, so setStopped from another thread is
 * seen between items.
 */
package app.rss;

import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.elnoren.mobile.rss.RssSiteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.StringUtils3;

import app.favorite.SiteNewsCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 按站点同步, isStopped 为true时, 中止同步
 */
public class RssSiteSyncTask extends MyAsyncTask<String, Object, Boolean> {
    /** 是否中止同步 */
    public volatile boolean stopped = false;

    /** 是否正在同步 */
    public boolean running = false;

    /** 是否中止下载 */
    public boolean stopDownloading = false;

    public TaskListener listener;

    public SiteNewsCache siteDao;

    public RssSiteSyncTask(SiteNewsCache siteDao) {
        this.siteDao = siteDao;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void setStopDownloading(boolean stopDownloading) {
        this.stopDownloading = stopDownloading;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        listener = null;
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public Boolean doInBackground(String... params) {
        if (stopped) {
            publishProgress(-1);
            return Boolean.FALSE;
        }
        String channelId = params[0];
        // Integer.parseInt throws NumberFormatException when the resource type is missing a
        // number.
        int resourceType = Integer.parseInt(params[1]);

        List<RssChannelItemInfo> newsItems = new ArrayList<RssChannelItemInfo>();
        if (resourceType == 2) {
            RssJsonParser.loadChannelItems(channelId, newsItems);
        } else {
            RssJsonParser.loadAdrChannelItems(channelId, newsItems);
        }

        int total = newsItems.size();
        int synchronizedCount = 0;
        for (RssChannelItemInfo item : newsItems) {
            if (stopped) {
                publishProgress(-1);
                return Boolean.FALSE;
            }

            publishProgress(item);

            boolean finish = false;

            RssSiteInfo existSiteInfo = siteDao.getNews(item.getId());
            // An item whose cached copy already has an article is skipped and removed from the
            // percentage base.
            if (existSiteInfo != null && existSiteInfo.getArticle() != null) {
                total--;
                finish = true;
            }

            if (!finish) {
                String link = item.getLink();
                // Items without a link get their details fetched. The fetch method depends on the
                // item's own resource type, and a parse error aborts the whole sync.
                if (StringUtils3.isEmpty(link)) {
                    if (item.getResourceType() == 2) {
                        try {
                            if (RssJsonParser.loadNewsItemDetail(item)) {
                                link = item.getLink();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return Boolean.FALSE;
                        }
                    } else {
                        try {
                            if (RssJsonParser.loadChannelItemDetail(item)) {
                                link = item.getLink();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return Boolean.FALSE;
                        }
                    }
                }
                // A link that is still empty ends the sync with FALSE, and later items are not
                // processed.
                if (StringUtils3.isEmpty(link)) {
                    return Boolean.FALSE;
                }
                RssNewsDetailInfo newsDetail = RssJsonParser.buildNewsDetail(item, link);
                if (siteDao != null) {
                    RssSiteInfo siteInfo = RssChannelConverter.fromNewsDetail(newsDetail);
                    siteDao.saveNews(siteInfo);
                }

                synchronizedCount++;
            }

            if (synchronizedCount > 0) {
                // The percentage uses integer math with multiplication first. With 10 items, 2
                // already cached (total 8) and 4 saved, the result is 100 * 4 / 8 = 50. total
                // cannot be 0 here, because saving an item never lowers it.
                publishProgress(100 * synchronizedCount / total);
            }
        }

        // If nothing new was saved, including the case where every item was cached, 100 is
        // reported and the result is FALSE.
        if (synchronizedCount == 0) {
            publishProgress(100);
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isStopDownloading() {
        return stopDownloading;
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
        listener = null;
    }

    @Override
    public void onProgressUpdate(Object... progress) {
        if (listener != null) {
            listener.onUpdateProgress(progress[0]);
        }
    }

    @Override
    public void setAsyncTaskListener(TaskListener listener) {
        this.listener = listener;
    }
}
