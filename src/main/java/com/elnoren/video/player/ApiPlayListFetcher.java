/*
 * Downloads one JSON play list from a link and turns each object in its "result" array into a
 * play-list bean, which it appends to the caller's list. The returned page's total comes from
 * "resultcount". It overrides the two PlayListLoader hooks: parsePlayList does all the work, and
 * getPageUrl supplies no per-page link.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.ObdeNiaPlayListBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import page.PageInfo2;
import com.gartetor.util.HttpUtil2;

public class ApiPlayListFetcher extends PlayListLoader {
    @Override
    public PageInfo2 parsePlayList(String link, List<ObdeNiaPlayListBean> list) {
        PageInfo2 page = new PageInfo2();
        // Zero is preset so that a failed download still hands back a page with no total.
        page.setTotalCount(0);
        // 1.访问网络 2.获取json
        String json = HttpUtil2.get(link);
        if (json == null) {
            return page;
        }
        // The list size is saved before parsing so that a failure removes only the entries this
        // call added. For example, with 3 entries already present and a missing key in the fifth
        // result, four new beans sit at indices 3 to 6, and subList(3, 7) removes them, leaving
        // the original 3.
        int start = list.size();
        try {
            JSONObject subscribe = new JSONObject(json);
            page.setTotalCount(subscribe.getInt("resultcount"));

            JSONArray jsonArr = subscribe.getJSONArray("result");
            if (jsonArr != null) {
                for (int i = 0; i < jsonArr.length(); i++) {
                    // optJSONObject yields null for elements that are not objects, and these are
                    // skipped. Each getString below throws on a missing key, which aborts the
                    // whole parse.
                    JSONObject jsonObj = jsonArr.optJSONObject(i);
                    if (jsonObj != null) {
                        ObdeNiaPlayListBean playerbean = new ObdeNiaPlayListBean();
                        playerbean.setnCurrentPlay(1);
                        playerbean.setnCurrentPlayTime(0);
                        playerbean.setnVideoType(1);

                        playerbean.setStrM3u8Url(jsonObj.getString("m3u8"));
                        playerbean.setStrPlayTimes(jsonObj.getString("playtimes"));
                        playerbean.setStrRemoteCoverUrl(jsonObj.getString("coverurl"));
                        playerbean.setStrScore(jsonObj.getString("score"));
                        playerbean.setStrScoreCount(jsonObj.getString("scorecount"));
                        playerbean.setStrSeriesId(jsonObj.getString("seriesid"));
                        playerbean.setStrSpeaker(jsonObj.getString("owner"));
                        playerbean.setStrCateId(jsonObj.getString("cateid"));
                        playerbean.setStrVideoId(jsonObj.getString("id"));
                        playerbean.setStrVideoName(jsonObj.getString("series"));
                        playerbean.setStrVideoFileName(jsonObj.getString("title"));
                        playerbean.setStrVideoRemoteUrl(jsonObj.getString("url1"));

                        list.add(playerbean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rolls back the partial append so the list holds either all of this response or none
            // of it.
            list.subList(start, list.size()).clear();
            page.setTotalCount(0);
        }

        return page;
    }

    @Override
    public String getPageUrl(int pageIndex) {
        return null;
    }
}
