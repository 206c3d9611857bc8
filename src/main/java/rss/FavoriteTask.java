/*
 * Runs in the background. doInBackground either deletes the favourite by the detail's id or copies
 * the detail's fields into a new RssFavoriteInfo and saves it. onPostExecute forwards the
 * resulting Boolean to the task listener, if one is set.
 */
package rss;

import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.MyAsyncTask;

import app.favorite.FavoriteDao;

/**
 * Adds the article shown (a news detail) to the user's favourites, or removes it, in the user's
 * FavoriteDao; the listener is told whether the store changed (a Boolean).
 */
public class FavoriteTask extends MyAsyncTask<RssNewsDetailInfo, Void, Boolean> {

    private final FavoriteDao favoriteDao;
    private final boolean add;

    public FavoriteTask(FavoriteDao favoriteDao, boolean add) {
        this.favoriteDao = favoriteDao;
        this.add = add;
    }

    @Override
    protected Boolean doInBackground(RssNewsDetailInfo... details) {
        // Only the first argument is used. No argument, no DAO, or no id returns false without
        // touching the store.
        RssNewsDetailInfo d = details.length == 0 ? null : details[0];
        if (favoriteDao == null || d == null || d.getId() == null) {
            return false;
        }
        if (!add) {
            return favoriteDao.deleteById(d.getId());
        }
        RssFavoriteInfo f = new RssFavoriteInfo();
        f.setNewsId(d.getId());
        f.setTitle(d.getTitle());
        f.setAuthor(d.getAuthor());
        f.setArticle(d.getArticle());
        f.setCataId(d.getCataId());
        f.setChnlUuid(d.getChnlUuid());
        f.setCover(d.getIphCover());
        f.setDetailUrl(d.getLink());
        f.setAbstracts(d.getDescription());
        // Insert time is stored in whole seconds since the epoch, cast to int.
        f.setInsertTime((int) (System.currentTimeMillis() / 1000));
        f.setIsbn(d.getIsbn());
        f.setPubData(d.getPubDate());
        f.setResourceType(d.getResourceType());
        f.setSource(d.getSource());
        f.setSourceUrl(d.getSourceUrl());
        f.setVersion(d.getVersion());
        // The record takes the DAO's owner, so it is saved under the same user the DAO serves.
        f.setOwner(favoriteDao.owner);
        return favoriteDao.save(f);
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        // Without a listener the result is dropped.
        if (getAsyncTaskListener() != null) {
            getAsyncTaskListener().onPostExecute(changed);
        }
    }
}
