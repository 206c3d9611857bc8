/*
 * Reconciles the user's locally stored subscriptions of one resource type with the cloud list for
 * the same user, on a background thread. doInBackground reads both sides, mergeCollections folds
 * them into one map keyed by site id with bit flags recording where each entry was seen, and the
 * loop then deletes local-only entries, saves cloud-only ones and updates entries that both sides
 * hold but that differ. Both phases poll the shared cancelled flag between entries. The Context
 * must come through the constructor, and the DAO must be set before execute.
 */
package app.rss;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCloudSubscriptionInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.StringUtils3;

import resource.cache.CacheFileUtil;
import app.favorite.RssActionHistoryDao;
import app.favorite.SubscriptionDb;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class CollectionsSyncTask extends MyAsyncTask<String, Void, Boolean> {

    /**
     * Read by isCloudCollected, doInBackground and the URL builder. The no-argument constructor
     * leaves it null, and onPostExecute nulls it again.
     */
    public Context context;

    public TaskListener listener;
    public SubscriptionDb collectionsDao;
    /**
     * Set only by cancelSync, and polled by the merge loops and the sync loop between entries.
     */
    public boolean cancelled = false;

    public CollectionsSyncTask() {
    }

    @Override
    public void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);

        if (listener != null)
            listener.onUpdateProgress(values);
    }

    public void setCollectionsDao(SubscriptionDb dao) {
        this.collectionsDao = dao;
    }

    @Override
    public TaskListener getAsyncTaskListener() {
        return listener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        if (listener != null)
            listener.onPreExecute();
    }

    @Override
    public void setAsyncTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Besides asking the base task to cancel, this sets the flag that the loops actually check, so
     * work stops at the next entry boundary rather than in the middle of a write.
     */
    public void cancelSync() {
        super.cancel(true);
        this.cancelled = true;
    }

    /**
     * Queries the application-wide action history. doInBackground passes action 2, and a hit
     * blocks both the local delete and the local save for that site id.
     */
    public final boolean isCloudCollected(String uuid, String owner, int action) {
        return RssActionHistoryDao.getInstance(context.getApplicationContext()).exists(uuid, owner, action);
    }

    @Override
    public Boolean doInBackground(String... params) {
        // Parameters are positional: unit id, owner uid, the onlyAddIntoCloud flag and the
        // resource type. Fewer than four throws, and a non-numeric type throws
        // NumberFormatException. Any flag text other than "true", in any case, reads as false.
        String unitId = params[0];
        String uid = params[1];
        boolean onlyAddIntoCloud = Boolean.parseBoolean(params[2]);
        int resourceType = Integer.parseInt(params[3]);

        if (uid == null)
            return false;

        //查询本地收藏
        List<RssCollectionsInfo> localList = this.collectionsDao.getByResourceTypes(new int[]{resourceType}, unitId, uid);

        //查询云端收藏
        ArrayList<RssCloudSubscriptionInfo> cloudCollectionList = new ArrayList<RssCloudSubscriptionInfo>();
        // loadCloudSubscriptions fills cloudCollectionList in place. A return of 2 aborts the sync
        // with false before anything local is touched.
        int ret = RssJsonParser.loadCloudSubscriptions(ApiUrls.userScribesPageUrl(context, resourceType), cloudCollectionList);

        if (ret == 2)
            return false;

        // Example: local sites {A, B} and cloud {B, C} give A flags 1, B flags 3 and C flags 2. B
        // is also marked changed if the converted cloud copy does not equal the local one.
        HashMap<String, CollectionEntry> collectionMap = this.mergeCollections(localList, cloudCollectionList);

        //比较收藏
        // 1\ 仅本地存在 2\ 仅云端存在
        boolean updated = false;
        Collection<CollectionEntry> entries = collectionMap.values();
        for (CollectionEntry entry : entries) {
            if (cancelled)
                return false;
            // Flags are compared with ==, so an entry seen on both sides (3) skips this branch and
            // the cloud-only one.
            if (entry.flags == CollectionEntry.SOURCE_LOCAL) {
                // A local-only entry is dropped only when removals are allowed, its site id lacks
                // the fixed header prefix from resources, and its resource type is none of 15, 10
                // or 0. Otherwise it stays untouched.
                String fixSiteIdHeader = context.getString(R.string.fixed_site_id_header);
                //onlyAddIntoCloud为true时，保留仅本地存在的收藏
                if (!onlyAddIntoCloud &&
                        collectionsDao != null &&
                        !entry.info.getSiteId().startsWith(fixSiteIdHeader) &&
                        entry.info.getResourceType() != 15 &&
                        entry.info.getResourceType() != 10 &&
                        entry.info.getResourceType() != 0) {
                    //仅本地存在-删除本地
                    if (!isCloudCollected(entry.info.getSiteId(), uid, 2)) {
                        // Skipped when the history already holds action 2 for this site, yet the
                        // cover cleanup below and the updated flag still run.
                        collectionsDao.removeSubscription(entry.info.getSiteId(), unitId, uid);
                    }

                    // An empty path from CacheFileUtil means no cover image is cached, so there is
                    // nothing to delete.
                    String coverFile = CacheFileUtil.getImagePath(entry.info.getCover());
                    if (!StringUtils3.isEmpty(coverFile)) {
                        File file = new File(coverFile);
                        if (file.exists())
                            file.delete();
                    }

                    updated = true;
                }
            } else if (entry.flags == CollectionEntry.SOURCE_CLOUD) {
                // Cloud-only entries already hold converted cloud data, and the history check can
                // veto copying them down.
                boolean ingoreIcloud = isCloudCollected(entry.info.getSiteId(), uid, 2);
                // The record is stamped with this sync's uid and unit id, the same keys the local
                // query above filtered on.
                if (collectionsDao != null && !ingoreIcloud) {
                    //仅云端存在-添加到本地
                    entry.info.setOwner(uid);
                    entry.info.setUnitId(unitId);
                    collectionsDao.save(entry.info);

                    updated = true;
                }
            } else {
                // For entries on both sides, the stored local row (localInfo) is overwritten from
                // the cloud version when they differ. This does not set updated, so a sync that
                // only changes such rows returns false.
                if (entry.changed) {
                    entry.info.setOwner(uid);
                    entry.info.setUnitId(unitId);
                    collectionsDao.updateFrom(entry.localInfo, entry.info);
                }
            }
        }

        // True when at least one local-only cleanup or cloud-only save ran.
        return updated;
    }

    /**
     * Local entries go in first, keyed by getSiteId, so duplicates collapse into the first one.
     * Cloud entries are keyed by an id chosen from their scribe type and joined onto the same
     * keys. Either list may be null and is then skipped.
     */
    public final HashMap<String, CollectionEntry> mergeCollections(List<RssCollectionsInfo> collectionList, List<RssCloudSubscriptionInfo> cloudCollectionList) {
        HashMap<String, CollectionEntry> map = new HashMap<String, CollectionEntry>();

        if (collectionList != null) {
            //分别统计本地收藏、云端收藏
            RssCollectionsInfo item;
            String siteId;
            CollectionEntry entry;

            for (RssCollectionsInfo info : collectionList) {
                // Breaking here still reaches the cloud loop, whose first check returns the
                // partial map.
                if (cancelled)
                    break;
                item = info;
                siteId = item.getSiteId();
                entry = map.get(siteId);
                if (entry == null) {
                    entry = new CollectionEntry();
                    entry.info = item;
                    map.put(siteId, entry);
                }
                entry.flags |= CollectionEntry.SOURCE_LOCAL;
            }
        }

        if (cloudCollectionList != null) {
            for (RssCloudSubscriptionInfo info : cloudCollectionList) {
                if (cancelled)
                    return map;
                String siteId = null;
                int scribetype = info.getScribeType();
                // Scribe types 2, 3 and 4 key by getDxid, and types 5, 16 and 17 key by getUuid.
                // Any other type, or an empty id, leaves the cloud entry out of the map entirely.
                switch (scribetype) {
                    case 2:
                    case 3:
                    case 4:
                        siteId = info.getDxid();
                        break;
                    case 5:
                    case 16:
                    case 17:
                        siteId = info.getUuid();
                        break;
                    default:
                        continue;
                }
                if (StringUtils3.isEmpty(siteId))
                    continue;
                CollectionEntry entry = map.get(siteId);
                if (entry == null) {
                    entry = new CollectionEntry();
                    entry.info = RssChannelConverter.cloudSubscriptionToCollection(info);
                    map.put(siteId, entry);
                } else {
                    // Equality is judged by RssCollectionsInfo.equals on the converted record. On
                    // a mismatch the local original is kept in localInfo and info switches to the
                    // cloud version.
                    RssCollectionsInfo converterInfo = RssChannelConverter.cloudSubscriptionToCollection(info);
                    if (!entry.info.equals(converterInfo)) {
                        entry.localInfo = entry.info;
                        entry.info = converterInfo;
                        entry.changed = true;
                    }
                }
                entry.flags |= CollectionEntry.SOURCE_CLOUD;
            }
        }

        return map;
    }

    public SubscriptionDb getCollectionsDao() {
        return collectionsDao;
    }

    /**
     * Reports the result, then drops the listener and context, so later callbacks from this
     * instance reach no one.
     */
    @Override
    public void onPostExecute(Boolean r) {
        super.onPostExecute(r);

        if (listener != null)
            listener.onPostExecute(r);

        this.listener = null;
        context = null;
    }

    /**
     * One merged row. flags ORs SOURCE_LOCAL and SOURCE_CLOUD, so SOURCE_BOTH equals 3. info is
     * the record to act on, and localInfo is set only when changed is true.
     */
    public class CollectionEntry {
        public static final int SOURCE_LOCAL = 1;
        public static final int SOURCE_CLOUD = 2;
        public static final int SOURCE_BOTH = 3;

        public RssCollectionsInfo info;
        public RssCollectionsInfo localInfo;
        public int flags = 0;
        public boolean changed = false;
    }

    public CollectionsSyncTask(Context context) {
        this.context = context;
    }
}
