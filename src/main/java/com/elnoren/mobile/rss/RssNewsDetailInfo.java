package com.elnoren.mobile.rss;

/**
 * The article of a news item as the detail page shows it: the item's fields (RssJsonParser fills them
 * from the detail answer or copies them from the list item) plus whether it is in the user's
 * favourites (set by RssArticleDetailTask from the local stores, and by the article screens when it
 * is collected or removed).
 */
public class RssNewsDetailInfo extends RssChannelItemInfo {
    private boolean favorite;

    public RssNewsDetailInfo() {
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
