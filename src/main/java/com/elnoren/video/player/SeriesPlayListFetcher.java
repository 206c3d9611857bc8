/*
 * Loads a whole video list from one link into the caller's list through the shared loader and
 * reports the returned count as the page total. It provides no per-page links.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.ObdeNiaPlayListBean;

import java.util.List;

import page.PageInfo2;

public class SeriesPlayListFetcher extends PlayListLoader {
    @Override
    public PageInfo2 parsePlayList(String link, List<ObdeNiaPlayListBean> list) {
        int count = app.video.loader.PlayListLoader.loadVideoList(link, list);
        PageInfo2 page = new PageInfo2();
        page.setTotalCount(count);
        return page;
    }

    @Override
    public String getPageUrl(int pageIndex) {
        return null;
    }
}
