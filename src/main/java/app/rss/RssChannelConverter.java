/*
 * Each method builds a new target bean, copies fields across one setter at a time and hands it
 * back. No state is shared and no call order is needed. The channel converters fix the resource
 * type themselves, except toChannelInfo, which copies it from its input. Item, detail and
 * favourite beans meet in RssSiteInfo, the cache row, and can be turned back from it. The from/to
 * aliases delegate to the named method and give the same result.
 */
package app.rss;

import com.elnoren.mobile.rss.NPChannelInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssCloudSubscriptionInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.elnoren.mobile.rss.RssSiteInfo;
import com.elnoren.video.document.AudioChannelInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.SearchResultInfo;

import rss.loader.VideoChannel;

/**
 * Copies between the subscription beans: channels (resource type 2 newspaper, 3 video, 4 audio, as
 * ResourceClassBridge codes them), news items of a channel, their cached rows (RssSiteInfo), their
 * details and favourites. A null input gives null.
 */
public class RssChannelConverter {

    /**
     * The one cover fills both the image and the logo. The dxid becomes the channel uuid and the
     * type is fixed at 2.
     */
    public static RssChannelInfo fromNpChannel(NPChannelInfo np) {
        if (np == null) return null;
        RssChannelInfo info = new RssChannelInfo();
        info.setUuid(np.getDxid());
        info.setChannel(np.getNpName());
        info.setImgUrl(np.getCover());
        info.setLogoUrl(np.getCover());
        info.setSorder(np.getSorder());
        info.setJsonStr(np.getJsonStr());
        info.setResourceType(2);
        return info;
    }

    /**
     * The series id goes into cataName, not cataId, and the author goes into videoOwner. No logo
     * is set and the type is fixed at 3.
     */
    public static RssChannelInfo toRssChannelInfo(VideoChannel video) {
        if (video == null) return null;
        RssChannelInfo info = new RssChannelInfo();
        info.setUuid(video.getDxid());
        info.setChannel(video.getVideoName());
        info.setCataName(video.getSeriesId());
        info.setImgUrl(video.getCover());
        info.setVideoOwner(video.getAuthor());
        info.setJsonStr(video.getJsonStr());
        info.setResourceType(3);
        return info;
    }

    /**
     * Same result as toRssChannelInfo(VideoChannel).
     */
    public static RssChannelInfo fromVideoChannel(VideoChannel video) {
        return toRssChannelInfo(video);
    }

    /**
     * The item count becomes the episode count and the author becomes videoOwner. No cover is
     * copied here and the type is fixed at 4.
     */
    public static RssChannelInfo toRssChannelInfo(AudioChannelInfo audio) {
        if (audio == null) return null;
        RssChannelInfo info = new RssChannelInfo();
        info.setUuid(audio.getDxid());
        info.setCataId(audio.getCataid());
        info.setChannel(audio.getName());
        info.setEpisode(audio.getItemCount());
        info.setVideoOwner(audio.getAuthor());
        info.setJsonStr(audio.getJsonStr());
        info.setResourceType(4);
        return info;
    }

    /** A subscribed site as a channel of the subscription list. */
    public static RssChannelInfo toChannelInfo(RssCollectionsInfo c) {
        // The resource type is copied as it stands rather than fixed. The site's order becomes
        // sorder and its audio episode count becomes episode.
        if (c == null) return null;
        RssChannelInfo info = new RssChannelInfo();
        info.setUuid(c.getSiteId());
        info.setChannel(c.getSiteName());
        info.setImgUrl(c.getCover());
        info.setLogoUrl(c.getLogoUrl());
        info.setCataId(c.getCateId());
        info.setCataName(c.getCateName());
        info.setResourceType(c.getResourceType());
        info.setEpisode(c.getAudioEpisode());
        info.setSorder(c.getOrder());
        info.setMsg(c.getMsg());
        return info;
    }

    /**
     * A subscription saved on the server as a local one: scribe types 2-4 are keyed by dxid, 5, 16
     * and 17 by uuid (as CollectionsSyncTask keys them); the scribe type is the resource type.
     */
    public static RssCollectionsInfo cloudSubscriptionToCollection(RssCloudSubscriptionInfo s) {
        if (s == null) return null;
        RssCollectionsInfo c = new RssCollectionsInfo();
        int type = s.getScribeType();
        // Scribe type 3 takes the dxid and type 5 takes the uuid. Any type outside 2 to 4, 0 and 1
        // included, also falls to the uuid.
        c.setSiteId(type >= 2 && type <= 4 ? s.getDxid() : s.getUuid());
        c.setSiteName(s.getName());
        c.setCover(s.getCover());
        c.setCateId(s.getCataId());
        c.setResourceType(type);
        // The server's user id becomes the owner and its insert time becomes lastUpdate.
        c.setOwner(s.getUserId());
        c.setAudioEpisode(s.getItemCount());
        c.setLastUpdate(s.getInsertTime());
        return c;
    }

    /**
     * The single favourite cover fills both the iPhone and Android covers. The detail URL lands in
     * deatilUrl, abstracts become the description and pubData becomes pubDate.
     */
    public static RssChannelItemInfo favoriteToChannelItem(RssFavoriteInfo favorite) {
        if (favorite == null) return null;
        RssChannelItemInfo item = new RssChannelItemInfo();
        item.setId(favorite.getNewsId());
        item.setTitle(favorite.getTitle());
        item.setAuthor(favorite.getAuthor());
        item.setArticle(favorite.getArticle());
        item.setCataId(favorite.getCataId());
        item.setChnlUuid(favorite.getChnlUuid());
        item.setIphCover(favorite.getCover());
        item.setAdrCover(favorite.getCover());
        item.setDeatilUrl(favorite.getDetailUrl());
        item.setDescription(favorite.getAbstracts());
        item.setInsertTime(favorite.getInsertTime());
        item.setIsbn(favorite.getIsbn());
        item.setPubDate(favorite.getPubData());
        item.setResourceType(favorite.getResourceType());
        item.setSource(favorite.getSource());
        item.setSourceUrl(favorite.getSourceUrl());
        item.setVersion(favorite.getVersion());
        return item;
    }

    /**
     * Like favoriteToChannelItem, except that the detail URL goes into link. Insert time, ISBN and
     * source URL are not carried over.
     */
    public static RssNewsDetailInfo favoriteToNewsDetail(RssFavoriteInfo favorite) {
        if (favorite == null) return null;
        RssNewsDetailInfo detail = new RssNewsDetailInfo();
        detail.setId(favorite.getNewsId());
        detail.setTitle(favorite.getTitle());
        detail.setAuthor(favorite.getAuthor());
        detail.setArticle(favorite.getArticle());
        detail.setCataId(favorite.getCataId());
        detail.setChnlUuid(favorite.getChnlUuid());
        detail.setIphCover(favorite.getCover());
        detail.setAdrCover(favorite.getCover());
        detail.setLink(favorite.getDetailUrl());
        detail.setDescription(favorite.getAbstracts());
        detail.setPubDate(favorite.getPubData());
        detail.setResourceType(favorite.getResourceType());
        detail.setSource(favorite.getSource());
        detail.setVersion(favorite.getVersion());
        return detail;
    }

    /** A news detail as its cache row (SiteNewsCache), stamped with the time it is stored. */
    public static RssSiteInfo newsDetailToSite(RssNewsDetailInfo detail) {
        if (detail == null) return null;
        RssSiteInfo site = new RssSiteInfo();
        site.setId(detail.getId());
        site.setTitle(detail.getTitle());
        // Only the iPhone cover is kept, since the row has one cover field.
        site.setCover(detail.getIphCover());
        site.setPubData(detail.getPubDate());
        site.setArticle(detail.getArticle());
        site.setArticleLink(detail.getLink());
        site.setAbstracts(detail.getDescription());
        site.setResourceType(detail.getResourceType());
        // Unix seconds narrowed to int. For example, 1,700,000,000,123 ms gives 1,700,000,000.
        site.setInsertTime((int) (System.currentTimeMillis() / 1000));
        site.setSource(detail.getSource());
        site.setVersion(detail.getVersion());
        return site;
    }

    /**
     * Same result as newsDetailToSite.
     */
    public static RssSiteInfo fromNewsDetail(RssNewsDetailInfo detail) {
        return newsDetailToSite(detail);
    }

    /**
     * The row's one cover fills both covers. The row's insert time has no place in the detail and
     * is dropped.
     */
    public static RssNewsDetailInfo siteToNewsDetail(RssSiteInfo site) {
        if (site == null) return null;
        RssNewsDetailInfo detail = new RssNewsDetailInfo();
        detail.setId(site.getId());
        detail.setTitle(site.getTitle());
        detail.setIphCover(site.getCover());
        detail.setAdrCover(site.getCover());
        detail.setPubDate(site.getPubData());
        detail.setArticle(site.getArticle());
        detail.setLink(site.getArticleLink());
        detail.setDescription(site.getAbstracts());
        detail.setResourceType(site.getResourceType());
        detail.setSource(site.getSource());
        detail.setVersion(site.getVersion());
        return detail;
    }

    /** A channel's news item as its cache row (SiteNewsCache). */
    public static RssSiteInfo channelItemToSite(RssChannelItemInfo item) {
        if (item == null) return null;
        RssSiteInfo site = new RssSiteInfo();
        site.setId(item.getId());
        site.setTitle(item.getTitle());
        site.setCover(item.getIphCover());
        site.setPubData(item.getPubDate());
        site.setArticle(item.getArticle());
        site.setArticleLink(item.getLink());
        site.setAbstracts(item.getDescription());
        site.setResourceType(item.getResourceType());
        // Keeps the item's own insert time, narrowed to int, where newsDetailToSite stamps the
        // current time. Source URL and reversion are also kept.
        site.setInsertTime((int) item.getInsertTime());
        site.setSource(item.getSource());
        site.setSourceUrl(item.getSourceUrl());
        site.setVersion(item.getVersion());
        site.setReversion(item.getReVersion());
        return site;
    }

    public static RssSiteInfo fromChannelItem(RssChannelItemInfo item) {
        return channelItemToSite(item);
    }

    /**
     * The reverse of channelItemToSite: the one cover fills both covers, and reversion maps to
     * reVersion.
     */
    public static RssChannelItemInfo siteToChannelItem(RssSiteInfo site) {
        if (site == null) return null;
        RssChannelItemInfo item = new RssChannelItemInfo();
        item.setId(site.getId());
        item.setTitle(site.getTitle());
        item.setIphCover(site.getCover());
        item.setAdrCover(site.getCover());
        item.setPubDate(site.getPubData());
        item.setArticle(site.getArticle());
        item.setLink(site.getArticleLink());
        item.setDescription(site.getAbstracts());
        item.setResourceType(site.getResourceType());
        item.setInsertTime(site.getInsertTime());
        item.setSource(site.getSource());
        item.setSourceUrl(site.getSourceUrl());
        item.setVersion(site.getVersion());
        item.setReVersion(site.getReversion());
        return item;
    }

    /**
     * Same result as siteToChannelItem.
     */
    public static RssChannelItemInfo toChannelItem(RssSiteInfo site) {
        return siteToChannelItem(site);
    }

    /** A book (type 11) or journal (type 12) item as the search result its detail page opens. */
    public static SearchResultInfo toSearchResultInfo(RssChannelItemInfo item) {
        if (item == null) return null;
        SearchResultInfo r = new SearchResultInfo();
        // The item id serves as both id and dxid. The iPhone cover becomes the cover URL, the
        // description becomes the introduction and the source becomes "from".
        r.setId(item.getId());
        r.setDxid(item.getId());
        r.setTitle(item.getTitle());
        r.setAuthor(item.getAuthor());
        r.setIsbn(item.getIsbn());
        r.setCoverUrl(item.getIphCover());
        r.setDetailUrl(item.getDeatilUrl());
        r.setIntroduce(item.getDescription());
        r.setPublishdate(item.getPubDate());
        r.setFrom(item.getSource());
        r.setInsertTime(item.getInsertTime());
        return r;
    }
}
