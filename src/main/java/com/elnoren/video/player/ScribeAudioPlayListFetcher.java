/*
 * Pages through a series' audio items. getPageUrl fills the series id and page index into a fixed
 * link of 50 items per page, and parsing is delegated to the shared audio page loader.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.ObdeNiaPlayListBean;

import java.util.List;

import page.PageInfo2;

public class ScribeAudioPlayListFetcher extends PlayListLoader {
    public String seriesId;

    public static String PAGE_URL_FORMAT = "https://learn.vendor.example/apis/scribe/getScribeAudioItems?dxid=%s&cpage=%d&pagesize=50";

    public ScribeAudioPlayListFetcher(String seriesId) {
        this.seriesId = seriesId;
    }

    @Override
    public PageInfo2 parsePlayList(String link, List<ObdeNiaPlayListBean> list) {
        return app.video.loader.PlayListLoader.loadAudioPage(link, list);
    }

    @Override
    public String getPageUrl(int pageIndex) {
        return String.format(PAGE_URL_FORMAT, seriesId, pageIndex);
    }
}
