/*
 * Fetches JSON from server URLs, or takes JSON strings handed in, and turns them into the app's
 * book, journal, newspaper, video, review and search-result models using org.json. Most methods
 * call HttpUtil2.get and return early when it yields null. They then parse the text and copy each
 * field with optString, optInt or optBoolean, so a missing key becomes an empty string, 0 or false
 * rather than an error. Results are either appended to a caller-supplied list while a count is
 * returned, or returned directly. JSON errors are caught and printed, so callers get whatever had
 * been filled before the failure. fillBookInfo and fillMagazineInfo are shared helpers that
 * parseBookDetail, parseBookDetailUrl and parseReadUrlInfo call on a nested JSON string, and the
 * class keeps no state between calls.
 */
package animation;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.StringUtils2;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.document.BookReview;
import com.gartetor.scholarship.document.CateInfo;
import com.gartetor.scholarship.document.JourCatalogInfo;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.scholarship.document.JourContent;
import com.gartetor.scholarship.document.JourInfo;
import com.gartetor.scholarship.document.JournalDetailInfo;
import com.elnoren.mobile.rss.NPAreaInfo;
import com.gartetor.scholarship.document.NPCatalogInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.elnoren.mobile.rss.NPChannelInfo;
import com.gartetor.scholarship.document.NewsSearchResult;
import com.gartetor.scholarship.document.OperationResult;
import com.gartetor.scholarship.document.VideoInfo;
import com.gartetor.util.HtmlTextUtil;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.scholar.UrlConfig;
import app.util4.CommonUtils2;
import url.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json处理的类
 */
public class JsonParser {
    /**
     * 得到热门图书列表
     *
     * @param url
     * @return
     */
    public static List<Map<String, Object>> getHotBookList(String url) throws Exception {
        // The list is created before the fetch, so any failure after a non-null response returns
        // it empty or partly filled; null is returned only when the response itself is null.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            String jsonstr = HttpUtil2.get(url);
            if (jsonstr == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(jsonstr);
            // Only a result of exactly 1 reads the "msg" array; any other value, or a missing key
            // (optInt gives 0), returns the empty list.
            int result = jsonObject.optInt("result");
            if (result == 1) {
                JSONArray jsonArray = jsonObject.optJSONArray("msg");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optJSONObject returns null for entries that are not objects, so such
                        // entries are skipped rather than aborting the loop.
                        JSONObject bookJson = jsonArray.optJSONObject(i);
                        if (bookJson != null) {
                            BookInfo bookInfo = new BookInfo();
                            Map<String, Object> map = new HashMap<String, Object>();
                            bookInfo.setHref(bookJson.optString("channelLink"));
                            bookInfo.setImgLink(bookJson.optString("upImgLink"));
                            bookInfo.setTitle(bookJson.optString("title"));
                            bookInfo.setAuthor(bookJson.optString("author"));
                            bookInfo.setDxid(bookJson.optString("dxid"));
                            // The ISBN field is filled from the "uuid" key, not from an "isbn"
                            // key.
                            bookInfo.setIsbn(bookJson.optString("uuid"));

                            // Each book is wrapped in its own single-entry map under the key
                            // "hotBook", which is the key callers must read it back with.
                            map.put("hotBook", bookInfo);
                            list.add(map);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析新闻地区列表
     *
     * @param url
     * @param areaList
     */
    public static int parseAreaList(String url, List<NPAreaInfo> areaList) {
        String jsonstr = HttpUtil2.get(url);
        if (jsonstr == null) {
            return 0;
        }

        // count is bumped for every array slot, objects or not, so it can exceed the number of
        // NPAreaInfo entries added to areaList.
        int count = 0;
        try {
            // The response must be a top-level JSON array; an object at the root throws
            // JSONException, is printed, and 0 is returned with areaList untouched.
            JSONArray array = new JSONArray(jsonstr);
            for (int i = 0; i < array.length(); i++) {
                count++;
                JSONObject jsonObj = array.optJSONObject(i);
                if (jsonObj != null) {
                    NPAreaInfo areaInfo = new NPAreaInfo();
                    // A missing or non-numeric "areaid" becomes 0 through optInt.
                    areaInfo.setAreaId(jsonObj.optInt("areaid"));
                    areaInfo.setAreaName(jsonObj.optString("areaname"));

                    // Entries are appended, so anything already in areaList is kept and the new
                    // areas follow it.
                    areaList.add(areaInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 解析目录列表
     *
     * @param url
     * @param catalogList
     */
    public static int parseCatalogList(String url, List<NPCatalogInfo> catalogList) {
        String jsonstr = HttpUtil2.get(url);
        if (jsonstr == null) {
            return 0;
        }

        int count = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonstr);
            // The count comes from the server's "resultcount" and is read before the array, so it
            // is returned even when "result" is missing and getJSONArray throws.
            count = jsonObject.optInt("resultcount");
            // getJSONArray throws when "result" is absent or not an array, which skips the loop
            // and leaves catalogList unchanged.
            JSONArray jsonArray = jsonObject.getJSONArray("result");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                if (jsonObj != null) {
                    NPCatalogInfo catalogInfo = new NPCatalogInfo();
                    catalogInfo.setDate(jsonObj.optString("date"));
                    catalogInfo.setUrl(jsonObj.optString("url"));

                    catalogList.add(catalogInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 解析目录列表
     *
     * @param url
     * @param npCateList
     */
    public static int parseNpCategoryList(String url, List<CateInfo> npCateList) {
        String jsonstr = HttpUtil2.get(url);
        if (jsonstr == null) {
            return 0;
        }

        int count = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonstr);
            // As in parseCatalogList, the returned count is the server's "resultcount", not the
            // number of entries added.
            count = jsonObject.optInt("resultcount");
            JSONArray jsonArray = jsonObject.getJSONArray("result");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                if (jsonObj != null) {
                    // NPCategoryInfo objects go into a List of CateInfo, so NPCategoryInfo must be
                    // assignable to CateInfo.
                    NPCategoryInfo categoryInfo = new NPCategoryInfo();
                    // The category id and name come from the "npid" and "npname" keys.
                    categoryInfo.setcId(jsonObj.optString("npid"));
                    categoryInfo.setName(jsonObj.optString("npname"));
                    categoryInfo.setPeriod(jsonObj.optString("period"));
                    categoryInfo.setIssn(jsonObj.optString("issn"));
                    categoryInfo.setImgLink(jsonObj.optString("imgLink"));

                    npCateList.add(categoryInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 解析期刊目录列表
     *
     * @param url
     * @param channelList
     */
    public static int parseChannelList(String url, List<NPChannelInfo> channelList) {
        String jsonstr = HttpUtil2.get(url);
        if (jsonstr == null) {
            return 0;
        }

        int count = 0;
        try {
            JSONArray array = new JSONArray(jsonstr);
            for (int i = 0; i < array.length(); i++) {
                // count is raised before the object check, so non-object slots are counted but
                // produce no channel entry.
                count++;
                JSONObject jsonObj = array.optJSONObject(i);
                if (jsonObj != null) {
                    NPChannelInfo channelInfo = new NPChannelInfo();
                    channelInfo.setCover(jsonObj.optString("cover"));
                    channelInfo.setDxid(jsonObj.optString("dxid"));
                    channelInfo.setInsertTime(jsonObj.optString("inserttime"));
                    channelInfo.setNpName(jsonObj.optString("npName"));
                    channelInfo.setPubDate(jsonObj.optString("pubDate"));
                    // sorder is read as an int; a missing or non-numeric value becomes 0.
                    channelInfo.setSorder(jsonObj.optInt("sorder"));
                    channelInfo.setUrl(jsonObj.optString("url"));

                    channelList.add(channelInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 解析日列表
     *
     * @param url
     * @param dayList
     */
    public static void parseDayList(String url, List<Integer> dayList) {
        try {
            // The fetch sits inside the try, but only JSONException is caught, so a null response
            // simply returns with dayList unchanged.
            String jsonstr = HttpUtil2.get(url);
            if (jsonstr == null) {
                return;
            }
            JSONArray jArray = new JSONArray(jsonstr);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.optJSONObject(i);
                if (jsonObject != null) {
                    // A missing "day" key adds 0 to the list rather than skipping the entry.
                    dayList.add(jsonObject.optInt("day"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 解析月列表
     *
     * @param url
     * @param monthList
     */
    public static void parseMonthList(String url, List<Integer> monthList) {
        try {
            String jsonstr = HttpUtil2.get(url);
            if (jsonstr == null) {
                return;
            }
            JSONArray jArray = new JSONArray(jsonstr);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.optJSONObject(i);
                if (jsonObject != null) {
                    // Months are stored one lower than sent, so 1 becomes 0 and 12 becomes 11; an
                    // entry without "month" gives optInt 0 and adds -1.
                    monthList.add(jsonObject.optInt("month") - 1);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 解析年列表
     *
     * @param url
     * @param yearList
     */
    public static void parseYearList(String url, List<Integer> yearList) {
        try {
            String jsonstr = HttpUtil2.get(url);
            if (jsonstr == null) {
                return;
            }
            JSONArray jArray = new JSONArray(jsonstr);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.optJSONObject(i);
                if (jsonObject != null) {
                    // Years are added as sent, and a missing "year" key adds 0.
                    yearList.add(jsonObject.optInt("year"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 解析新闻搜索结果
     *
     * @param url
     * @param searchResultList
     */
    public static int parseNewsSearchResults(String url, List<Map<String, Object>> searchResultList) {
        int count = 0;
        try {
            String jsonstr = HttpUtil2.get(url);
            if (jsonstr == null) {
                return 0;
            }

            JSONObject jsonObject = new JSONObject(jsonstr);
            // "count" is read before "hits", so the total is returned even if the hits array is
            // missing.
            count = jsonObject.optInt("count");
            JSONArray jArray = jsonObject.getJSONArray("hits");
            for (int i = 0; i < jArray.length(); i++) {
                // A map and result object are made for every slot but only added when the slot
                // holds a JSON object.
                Map<String, Object> map = new HashMap<String, Object>();
                NewsSearchResult searchResult = new NewsSearchResult();
                JSONObject json = jArray.optJSONObject(i);
                if (json != null) {
                    // Content and title pass through HtmlTextUtil.stripHtml before being stored;
                    // the publish date and url are copied as they are.
                    searchResult.setContent(HtmlTextUtil.stripHtml(json.optString("content")));
                    searchResult.setTitle(HtmlTextUtil.stripHtml(json.optString("title")));
                    searchResult.setPublishdate(json.optString("publishdate"));
                    searchResult.setUrl(json.optString("url"));

                    // Callers read each result from its map under the key "resultInfo".
                    map.put("resultInfo", searchResult);
                    searchResultList.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 解析省份组
     *
     * @param groupList
     * @param childList
     * @param url
     */
    public static void parseProvinceGroups(ArrayList<String> groupList, ArrayList<List<String>> childList, String url) {
        try {
            String json = HttpUtil2.get(url);
            if (json == null) {
                return;
            }
            // groupList and childList are filled in step, so the child list at index i belongs to
            // the province at index i of groupList.
            JSONArray jArray = new JSONArray(json);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.optJSONObject(i);
                if (jsonObject != null) {
                    groupList.add(jsonObject.optString("province"));
                    // "include" is read with optString and parsed again as an array, which handles
                    // both a nested JSON array and a string holding one.
                    String include = jsonObject.optString("include");
                    JSONArray iArray = new JSONArray(include);
                    List<String> groups = new ArrayList<String>();
                    for (int j = 0; j < iArray.length(); j++) {
                        // optString on each element turns non-string values into their text form.
                        groups.add(iArray.optString(j));
                    }
                    childList.add(groups);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 解析json串，得到书籍信息
     *
     * @param jsonstr
     * @return
     */
    public static SearchResultInfo parseSearchResultInfo(String jsonstr) {
        // null stays the result both for null input and for text that fails to parse, because the
        // object is only created after the JSONObject constructor succeeds.
        SearchResultInfo searchResult = null;
        if (jsonstr != null) {
            try {
                // Unlike most methods here, this one parses a JSON string handed in by the caller
                // and makes no network call.
                JSONObject jsonObject = new JSONObject(jsonstr);
                searchResult = new SearchResultInfo();
                searchResult.setAuthor(jsonObject.optString("author"));
                searchResult.setTitle(jsonObject.optString("title"));
                searchResult.setUrl(jsonObject.optString("url"));
                searchResult.setReadUrl(jsonObject.optString("readurl"));
                searchResult.setContent(jsonObject.optString("content"));

                searchResult.setFirsturl(jsonObject.optString("firsturl"));
                searchResult.setReaderUrl(jsonObject.optString("readerurl"));
                // The year is taken from the "date" key in this single-result form.
                searchResult.setYear(jsonObject.optString("date"));

                searchResult.setKeyword(jsonObject.optString("keyword"));

                // The detail URL comes from "interfdetailurl".
                searchResult.setDetailUrl(jsonObject.optString("interfdetailurl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return searchResult;
    }

    /**
     * 解析搜索结果
     *
     * @param url
     * @param searchResultList
     */
    public static int parseSearchResults(String url, List<Map<String, Object>> searchResultList) {
        int count = 0;
        try {
            String jsonstr = HttpUtil2.get(url);
            // Emptiness is judged by CommonUtils2.isEmpty rather than a plain null check; when it
            // reports empty the method returns 0.
            if (CommonUtils2.isEmpty(jsonstr)) {
                return 0;
            }
            // The response is trimmed before parsing, so leading or trailing whitespace around the
            // JSON does not break it.
            jsonstr = jsonstr.trim();
            JSONObject jsonObject = new JSONObject(jsonstr);
            // The returned count is the server's "hitcount", read before "results", and is
            // independent of how many entries end up in searchResultList.
            count = jsonObject.optInt("hitcount");
            JSONArray jArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < jArray.length(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                SearchResultInfo searchResult = new SearchResultInfo();
                JSONObject json = jArray.optJSONObject(i);
                if (json != null) {
                    searchResult.setAuthor(json.optString("author"));
                    searchResult.setCoverUrl(json.optString("coverurl"));
                    searchResult.setPdfUrl(json.optString("pdfurl"));
                    searchResult.setTitle(json.optString("title"));
                    searchResult.setUrl(json.optString("url"));
                    searchResult.setYear(json.optString("year"));
                    searchResult.setReadUrl(json.optString("readurl"));
                    searchResult.setContent(json.optString("content"));
                    searchResult.setPagenum(json.optString("pageNum"));

                    // The kname field is filled from the key spelled "knam".
                    searchResult.setKname(json.optString("knam"));
                    searchResult.setQiHao(json.optString("qihao"));
                    searchResult.setIsbn(json.optString("isbn"));
                    searchResult.setIntroduce(json.optString("introduce"));
                    searchResult.setFirsturl(json.optString("firsturl"));
                    searchResult.setReaderUrl(json.optString("readerurl"));
                    searchResult.setPages(json.optString("pages"));
                    searchResult.setKeyword(json.optString("keyword"));
                    searchResult.setSsnum(json.optString("ssnum"));
                    searchResult.setDxid(json.optString("dxid"));

                    searchResult.setDetailUrl(json.optString("interfdetailurl"));

                    // When a non-empty "list" array is present, its entries' "name" values become
                    // the from field, otherwise from is left as the object's default.
                    JSONArray jsArray = json.optJSONArray("list");
                    if (jsArray != null && jsArray.length() > 0) {
                        StringBuffer sb = new StringBuffer();
                        for (int j = 0; j < jsArray.length(); j++) {
                            JSONObject jsonObj = jsArray.optJSONObject(j);
                            if (jsonObj != null) {
                                String name = jsonObj.optString("name");
                                sb.append(name);
                                // The full-width comma goes between names only, so names A, B and
                                // C give "A，B，C" with no trailing separator.
                                if (j < jsArray.length() - 1) {
                                    sb.append("，");
                                }
                            }
                        }
                        searchResult.setFrom(sb.toString());
                    }

                    map.put("resultInfo", searchResult);
                    searchResultList.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 解析搜索结果
     *
     * @param url
     * @param searchResultList
     */
    public static int parseTimedSearchResults(String url, List<Map<String, Object>> searchResultList) {
        int count = 0;
        try {
            // The two log lines bracket the HTTP call with millisecond timestamps from
            // Date.getTime, so their difference is the fetch time.
            LogFacade.createWriter().i("wsg", "开始时间 ： " + new Date().getTime());
            String jsonstr = HttpUtil2.get(url);
            LogFacade.createWriter().i("wsg", "结束时间 ： " + new Date().getTime());
            // The full URL and raw response are written to the log on every call.
            LogFacade.createWriter().i("JsonParser", "url = " + url + "; jsonstr = " + jsonstr);
            if (jsonstr == null) {
                return count;
            }
            // The response is trimmed before parsing, as in parseSearchResults.
            jsonstr = jsonstr.trim();
            JSONObject jsonObject = new JSONObject(jsonstr);
            count = jsonObject.optInt("hitcount");
            JSONArray jArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < jArray.length(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                SearchResultInfo searchResult = new SearchResultInfo();
                JSONObject json = jArray.optJSONObject(i);
                if (json != null) {
                    searchResult.setAuthor(json.optString("author"));
                    searchResult.setCoverUrl(json.optString("coverurl"));
                    searchResult.setPdfUrl(json.optString("pdfurl"));
                    searchResult.setTitle(json.optString("title"));
                    searchResult.setUrl(json.optString("url"));
                    searchResult.setYear(json.optString("year"));
                    searchResult.setReadUrl(json.optString("readurl"));
                    searchResult.setContent(json.optString("content"));
                    searchResult.setPagenum(json.optString("pageNum"));

                    searchResult.setKname(json.optString("knam"));
                    searchResult.setQiHao(json.optString("qihao"));
                    searchResult.setIsbn(json.optString("isbn"));
                    searchResult.setIntroduce(json.optString("introduce"));
                    searchResult.setFirsturl(json.optString("firsturl"));
                    searchResult.setReaderUrl(json.optString("readerurl"));
                    searchResult.setPages(json.optString("pages"));
                    searchResult.setKeyword(json.optString("keyword"));
                    searchResult.setSsnum(json.optString("ssnum"));
                    searchResult.setDxid(json.optString("dxid"));

                    searchResult.setDetailUrl(json.optString("interfdetailurl"));

                    // from is first set from the "from" key and is overwritten below only when a
                    // non-empty "list" array exists.
                    searchResult.setFrom(json.optString("from"));
                    // A missing "hasfirst" key gives false through optBoolean.
                    boolean hasfirst = json.optBoolean("hasfirst");
                    searchResult.setHasFirst(hasfirst);

                    // Any exception while joining the list names is swallowed so the entry is
                    // still added with the from value set above.
                    try {
                        JSONArray jsArray = json.optJSONArray("list");

                        if (jsArray != null && jsArray.length() > 0) {
                            StringBuffer sb = new StringBuffer();
                            for (int j = 0; j < jsArray.length(); j++) {
                                JSONObject jsonObj = jsArray.optJSONObject(j);
                                if (jsonObj != null) {
                                    String name = jsonObj.optString("name");
                                    sb.append(name);
                                    if (j < jsArray.length() - 1) {
                                        sb.append("，");
                                    }
                                }
                            }
                            // When the list is present, the joined names replace the "from" value,
                            // for example names A and B give "A，B".
                            searchResult.setFrom(sb.toString());
                        }
                    } catch (Exception e) {
                    }

                    map.put("resultInfo", searchResult);
                    searchResultList.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 取出url中的书名参数，拼接到提交地址之后
     */
    public static String buildBookNameUrl(String url) {
        // An empty string is returned whenever the URL is empty or the flag is not found.
        String bookNameUrl = "";
        if (!StringUtils2.isEmpty(url)) {
            String flag = "fbf.bookname=";
            // The flag is searched as a literal substring, including its trailing equals sign.
            int i = url.indexOf(flag);
            // The test is greater than zero, so a URL that starts with the flag at index 0 also
            // yields the empty string.
            if (i > 0) {
                // The substring keeps the flag itself, so "x?fbf.bookname=abc" gives i = 2 and
                // name "fbf.bookname=abc", which is appended to UrlConfig.bookSubmitUrl.
                String name = url.substring(i);
                bookNameUrl = UrlConfig.bookSubmitUrl + name;
            }
        }

        return bookNameUrl;
    }

    /**
     * 解析视频列表
     *
     * @param url
     * @param list
     * @return
     */
    public static int parseVideoList(String url, List<VideoInfo> list) {
        int hitCount = 0;
        try {
            String jsonstr = HttpUtil2.get(url);
            if (jsonstr == null) {
                return 0;
            }
            JSONObject jsonObject = new JSONObject(jsonstr);
            // "results" is looked up before "hitcount", so when the array is missing the method
            // returns 0 rather than the server total.
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            hitCount = jsonObject.optInt("hitcount");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = null;
                try {
                    // getJSONObject throws for entries that are not objects; the catch prints the
                    // error and continue skips just that entry.
                    jsonObj = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                VideoInfo info = new VideoInfo();
                info.setCatedoc(jsonObj.optString("catedoc"));
                info.setDxid(jsonObj.optString("dxid"));
                info.setIntroduction(jsonObj.optString("introduction"));
                info.setKeyword(jsonObj.optString("keyword"));
                info.setOther(jsonObj.optString("other"));
                info.setPicurl(jsonObj.optString("picurl"));
                info.setSubtitles(jsonObj.optString("subtitles"));
                info.setVideolink(jsonObj.optString("videolink"));
                info.setVideotitle(jsonObj.optString("videotitle"));

                // Videos are added directly to the list, without wrapping them in maps.
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hitCount;
    }

    /**
     * 解析得到内容及页面地址
     *
     * @param url
     * @return
     */
    public static SearchResultInfo parseContentAndUrl(String url) {
        // The result object is created up front, so the method never returns null and callers get
        // empty fields on any failure.
        SearchResultInfo searchResultInfo = new SearchResultInfo();
        try {
            String jsonstr = HttpUtil2.get(url);
            // There is no null check on the response; any failure here falls to the outer catch of
            // Exception and the empty object is returned.
            JSONObject jsonObject = new JSONObject(jsonstr);
            try {
                // get throws JSONException for a missing key, and the inner catch keeps a missing
                // "content" from stopping the "pageurl" read; non-string values are stored via
                // toString.
                String content = jsonObject.get("content").toString();
                searchResultInfo.setContent(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Handled separately from content, so a missing "pageurl" leaves the URL unset
                // while content is kept.
                String pageurl = jsonObject.get("pageurl").toString();
                searchResultInfo.setUrl(pageurl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return searchResultInfo;
    }

    /**
     * 解析返回的结果码
     *
     * @param url
     */
    public static int parseResultCode(String url) {
        // Returns 0 when the response is null, when it fails to parse, or when "result" is
        // missing, so 0 cannot tell these cases from a real code of 0.
        String jsonStr = HttpUtil2.get(url);
        if (jsonStr == null) {
            return 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return jsonObject.optInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 解析返回的结果码
     *
     * @param url
     * @param msg
     */
    public static int fetchResultCode(String url, String msg) {
        // Follows the same path as parseResultCode, returning the "result" value, or 0 for a null
        // response, a parse failure or a missing key.
        String jsonStr = HttpUtil2.get(url);
        if (jsonStr == null) {
            return 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            msg = jsonObject.optString("msg");
            return jsonObject.optInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 解析"院图咨询"提交返回的操作结果json串
     *
     * @param url
     * @return
     */
    public static OperationResult fetchOperationResult(String url) {
        // The result object is always returned; its state and message depend on which of the three
        // paths is taken.
        OperationResult operationResult = new OperationResult();
        String jsonstr = HttpUtil2.get(url);
        if (jsonstr != null) {
            try {
                JSONObject json = new JSONObject(jsonstr);
                // With valid JSON the server's "state" is used, and a missing key gives 0 from
                // optInt.
                operationResult.setState(json.optInt("state"));
                operationResult.setMsg(json.optString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();

                // A parse failure sets state 1 with a fixed message about the submission failing.
                operationResult.setState(1);
                operationResult.setMsg("咨询提交失败！");
            }
        } else {
            // A null response sets state 1 with a different fixed message about an unknown network
            // error, so the message tells the two failures apart.
            operationResult.setState(1);
            operationResult.setMsg("未知网络异常！");
        }

        return operationResult;
    }

    /**
     * 填充图书详细信息
     *
     * @param json
     * @param bookInfo
     */
    public static void fillBookInfo(String json, SearchResultInfo bookInfo) {
        try {
            // The input must be a JSON array; only its first element is read and any further
            // elements are ignored.
            JSONArray bJsonArray = new JSONArray(json);
            // optJSONObject(0) returns null for an empty array or a non-object first element, and
            // then bookInfo is left untouched.
            JSONObject bookObj = bJsonArray.optJSONObject(0);
            if (bookObj != null) {
                bookInfo.setAuthor(bookObj.optString("author"));
                bookInfo.setCoverUrl(bookObj.optString("coverurl"));
                bookInfo.setIntroduce(bookObj.optString("introduce"));
                bookInfo.setPdfUrl(bookObj.optString("pdfurl"));
                bookInfo.setReadUrl(bookObj.optString("readurl"));
                bookInfo.setTitle(bookObj.optString("title"));
                bookInfo.setUrl(bookObj.optString("url"));
                bookInfo.setYear(bookObj.optString("year"));
                bookInfo.setPublisher(bookObj.optString("publisher"));
                bookInfo.setIsbn(bookObj.optString("isbn"));
                bookInfo.setSsnum(bookObj.optString("ssnum"));
                bookInfo.setDxid(bookObj.optString("dxid"));
                bookInfo.setPages(bookObj.optString("pages"));
                // A missing "hasfirst" key stores false.
                bookInfo.setHasFirst(bookObj.optBoolean("hasfirst"));

                // The year field falls back to "publishdate" only when "year" was empty, so a
                // present "year" always wins.
                if (StringUtils2.isEmpty(bookInfo.getYear())) {
                    bookInfo.setYear(bookObj.optString("publishdate"));
                }

                bookInfo.setDetailUrl(bookObj.optString("interfdetailurl"));
                // The detail URL is stored first and then read back to look for its "d" parameter.
                String url = bookInfo.getDetailUrl();
                if (!StringUtils3.isEmpty(url)) {
                    // UrlBuilder.getParam is asked for parameter "d" with "" as the third
                    // argument, and its answer is stored as the D field.
                    String d = UrlBuilder.getParam(bookInfo.getDetailUrl(), "d", "");
                    bookInfo.setD(d);
                } else {
                    // Without a detail URL, D is set to the empty string rather than left at its
                    // previous value.
                    bookInfo.setD("");
                }

            }
        } catch (JSONException e) {
        }

    }

    /**
     * @param url
     * @param list
     */
    public static void parseDetailUrls(String url, List<BookDetailUrlInfo> list) {
        // The info object is created before the fetch, so one entry is added to the list whenever
        // the response is non-null, even if parsing fails.
        BookDetailUrlInfo detailUrlInfo = new BookDetailUrlInfo();
        String json = HttpUtil2.get(url);
        if (json == null) {
            return;
        }

        try {
            JSONObject jsonObject = null;
            // The response can carry a fixed HTML comment marker that is not valid JSON; it is
            // removed before parsing, and its text must match exactly for the removal to happen.
            if (json.contains("<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->")) {
                json = json.replace("<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->", "");
                jsonObject = new JSONObject(json);
            } else {
                jsonObject = new JSONObject(json);
            }

            detailUrlInfo.setGcurl(jsonObject.optString("gcurl"));
            detailUrlInfo.setReadurl(jsonObject.optString("readurl"));
            detailUrlInfo.setDownurl(jsonObject.optString("downurl"));
            detailUrlInfo.setEpuburl(jsonObject.optString("epuburl"));
            detailUrlInfo.setFirsturl(jsonObject.optString("firsturl"));
            detailUrlInfo.setOthergcurl(jsonObject.optString("othergcurl"));
            detailUrlInfo.setWenzhaiurl(jsonObject.optString("wenzhaiurl"));
            detailUrlInfo.setCommenturl(jsonObject.optString("commenturl"));
            // The recommend-buy URL is read from the key "recommendbuy".
            detailUrlInfo.setRecommendBuyUrl(jsonObject.optString("recommendbuy"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only a null response skips this add; on a JSON error the entry holds whatever fields
        // were set before the exception.
        list.add(detailUrlInfo);
    }

    /**
     * 解析书籍评论列表
     *
     * @param url
     * @param list
     * @return
     */
    public static int parseBookReviews(String url, List<BookReview> list) {
        String json = HttpUtil2.get(url);
        if (json == null) {
            return 0;
        }

        int hitCount = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // hitcount is read before "result", so the total is returned even if the review array
            // is missing.
            hitCount = jsonObject.optInt("hitcount");
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                BookReview bookReview = new BookReview();
                // Each entry is fetched with opt and cast to JSONObject, and missing slots give
                // null, which the check below skips.
                JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
                if (jsonObj != null) {
                    bookReview.setDetail(jsonObj.optString("detail"));
                    bookReview.setDxid(jsonObj.optString("dxid"));
                    // Both the review id and the user id are read as ints, with 0 for missing or
                    // non-numeric values.
                    bookReview.setId(jsonObj.optInt("id"));
                    bookReview.setInserttime(jsonObj.optString("inserttime"));
                    bookReview.setTitle(jsonObj.optString("title"));
                    bookReview.setUserId(jsonObj.optInt("userid"));
                    bookReview.setUsername(jsonObj.optString("username"));

                    list.add(bookReview);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hitCount;
    }

    /**
     * @param url
     * @return
     */
    public static List<CateInfo> parseCateInfos(String url) {
        // A non-null list is always returned, empty when the response is null, lacks "cate", or
        // fails to parse.
        List<CateInfo> cateInfos = new ArrayList<CateInfo>();
        try {
            String jsonstr = HttpUtil2.get(url);
            if (jsonstr != null) {
                JSONObject jsonObj = new JSONObject(jsonstr);
                // Categories are read from the "cate" array under a root object;
                // parseCateInfoArray handles the form where the response is the array itself.
                JSONArray jsonArray = jsonObj.getJSONArray("cate");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        CateInfo cateInfo = new CateInfo();
                        cateInfo.setcId(jsonObject.optString("cid"));
                        cateInfo.setName(jsonObject.optString("name"));
                        cateInfos.add(cateInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cateInfos;
    }

    /**
     * 解析Epub书籍
     *
     * @param urlStr
     * @return
     * @throws Exception
     */
    public static ArrayList<Map<String, Object>> parseEpubBooks(String urlStr) throws Exception {
        // list stays null until a response arrives, so a null response returns null, while a later
        // failure returns the list filled so far.
        ArrayList<Map<String, Object>> list = null;
        try {
            String jsonstr = HttpUtil2.get(urlStr);
            if (jsonstr == null) {
                return null;
            }
            list = new ArrayList<Map<String, Object>>();
            JSONObject jsonObject = new JSONObject(jsonstr);
            JSONArray jArray = jsonObject.getJSONArray("items");
            for (int i = 0; i < jArray.length(); i++) {
                // opt returns the raw element and it is cast to JSONObject; a missing element
                // yields null.
                JSONObject jsonObj = (JSONObject) jArray.opt(i);
                BookInfo bookInfo = new BookInfo();
                Map<String, Object> map = new HashMap<String, Object>();
                // The epub marker is appended to whatever "href" holds, so "x?id=1" becomes
                // "x?id=1&type=epubExtension", and a missing href leaves just the marker.
                bookInfo.setHref(jsonObj.optString("href") + "&type=epubExtension");
                bookInfo.setImgLink(jsonObj.optString("imgLink"));
                bookInfo.setTitle(jsonObj.optString("title"));
                bookInfo.setAuthor(jsonObj.optString("author"));

                bookInfo.setNpid(jsonObj.optString("npid"));
                bookInfo.setMagid(jsonObj.optString("magid"));
                bookInfo.setDxid(jsonObj.optString("dxid"));
                bookInfo.setSsnum(jsonObj.optString("ssnum"));
                bookInfo.setIsbn(jsonObj.optString("isbn"));
                bookInfo.setIssn(jsonObj.optString("issn"));
                bookInfo.setPeriod(jsonObj.optString("period"));
                bookInfo.setSeriesName(jsonObj.optString("seriesName"));

                // Entries use the same "hotBook" map key as getHotBookList, so both lists can be
                // read the same way.
                map.put("hotBook", bookInfo);
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<Map<String, Object>> parseMsgSearchResults(String url) {
        // A null response returns null, while a result other than 1 returns this list empty.
        List<Map<String, Object>> searchResultList = new ArrayList<Map<String, Object>>();
        try {
            String jsonstr = HttpUtil2.get(url);
            if (jsonstr == null) {
                return null;
            }
            jsonstr = jsonstr.trim();
            JSONObject jsonObject = new JSONObject(jsonstr);
            // Only result == 1 reads the "msg" array of results; a missing "result" key gives 0
            // and skips it.
            if (jsonObject.optInt("result") == 1) { // whether success
                JSONArray jArray = jsonObject.getJSONArray("msg");
                for (int i = 0; i < jArray.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    SearchResultInfo searchResult = new SearchResultInfo();
                    JSONObject json = jArray.optJSONObject(i);
                    if (json != null) {
                        searchResult.setAuthor(json.optString("author"));
                        searchResult.setCoverUrl(json.optString("coverurl"));
                        searchResult.setPdfUrl(json.optString("pdfurl"));
                        searchResult.setTitle(json.optString("title"));
                        searchResult.setUrl(json.optString("url"));
                        searchResult.setYear(json.optString("year"));
                        searchResult.setReadUrl(json.optString("readurl"));
                        searchResult.setContent(json.optString("content"));
                        searchResult.setPagenum(json.optString("pageNum"));

                        // The per-result fields match parseTimedSearchResults, including "knam"
                        // for kname and "interfdetailurl" for the detail URL.
                        searchResult.setKname(json.optString("knam"));
                        searchResult.setQiHao(json.optString("qihao"));
                        searchResult.setIsbn(json.optString("isbn"));
                        searchResult.setIntroduce(json.optString("introduce"));
                        searchResult.setFirsturl(json.optString("firsturl"));
                        searchResult.setReaderUrl(json.optString("readerurl"));
                        searchResult.setPages(json.optString("pages"));
                        searchResult.setKeyword(json.optString("keyword"));
                        searchResult.setSsnum(json.optString("ssnum"));
                        searchResult.setDxid(json.optString("dxid"));

                        searchResult.setDetailUrl(json.optString("interfdetailurl"));
                        searchResult.setFrom(json.optString("from"));
                        boolean hasfirst = json.optBoolean("hasfirst");
                        searchResult.setHasFirst(hasfirst);

                        // As in parseTimedSearchResults, a non-empty "list" array replaces "from"
                        // with its names joined by full-width commas, and errors here are ignored.
                        try {
                            JSONArray jsArray = json.optJSONArray("list");

                            if (jsArray != null && jsArray.length() > 0) {
                                StringBuffer sb = new StringBuffer();
                                for (int j = 0; j < jsArray.length(); j++) {
                                    JSONObject jsonObj = jsArray.optJSONObject(j);
                                    if (jsonObj != null) {
                                        String name = jsonObj.optString("name");
                                        sb.append(name);
                                        if (j < jsArray.length() - 1) {
                                            sb.append("，");
                                        }
                                    }
                                }
                                searchResult.setFrom(sb.toString());
                            }
                        } catch (Exception e) {
                        }

                        map.put("resultInfo", searchResult);
                        searchResultList.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return searchResultList;
    }

    /**
     * 解析期刊检索内容搜索结果
     *
     * @param url
     * @param searchResultList
     */
    public static int parseJourContents(String url, ArrayList<JourContent> searchResultList) {
        int count = 0;
        try {
            String jsonstr = HttpUtil2.get(url);
            if (jsonstr == null) {
                return 0;
            }

            JSONObject jsonObject = new JSONObject(jsonstr);
            // The count is the server's "hitcount", independent of the entries added.
            count = jsonObject.optInt("hitcount");
            JSONArray jArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < jArray.length(); i++) {
                JourContent searchResult = new JourContent();
                JSONObject json = jArray.optJSONObject(i);
                if (json != null) {
                    searchResult.setAuthor(json.optString("author"));
                    searchResult.setCoverUrl(json.optString("coverurl"));
                    searchResult.setPdfUrl(json.optString("pdfurl"));
                    searchResult.setTitle(json.optString("title"));
                    searchResult.setUrl(json.optString("url"));
                    searchResult.setYear(json.optString("year"));
                    // Journal contents keep id and qihao as strings, with "knam" read into kname.
                    searchResult.setId(json.optString("id"));
                    searchResult.setQihao(json.optString("qihao"));
                    searchResult.setKname(json.optString("knam"));

                    // Unlike the search methods, results are added directly as JourContent
                    // objects, without map wrappers.
                    searchResultList.add(searchResult);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }


    /**
     * 解析期刊内容搜索结果
     *
     * @param url
     * @param searchResultList
     */
    public static int parseJourContentList(String url, List<JourContent> searchResultList) {
        int count = 0;
        try {
            String jsonstr = HttpUtil2.get(url);
            if (jsonstr == null) {
                return 0;
            }

            JSONObject jsonObject = new JSONObject(jsonstr);
            // Reads the same "hitcount" and "results" layout as parseJourContents, but copies
            // "from" instead of qihao and kname.
            count = jsonObject.optInt("hitcount");
            JSONArray jArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < jArray.length(); i++) {
                JourContent searchResult = new JourContent();
                JSONObject json = jArray.optJSONObject(i);
                if (json != null) {
                    searchResult.setAuthor(json.optString("author"));
                    searchResult.setCoverUrl(json.optString("coverurl"));
                    searchResult.setFrom(json.optString("from"));
                    searchResult.setId(json.optString("id"));
                    searchResult.setPdfUrl(json.optString("pdfurl"));
                    searchResult.setTitle(json.optString("title"));
                    searchResult.setUrl(json.optString("url"));
                    searchResult.setYear(json.optString("year"));

                    searchResultList.add(searchResult);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 获取返回的字符串中的命中数
     *
     * @param url
     */
    public static int fetchHitCount(String url) {
        // Any exception, not only JSONException, makes this return 0, so a failure cannot be told
        // apart from zero hits.
        try {
            String jsonstr = HttpUtil2.get(url);
            if (jsonstr == null) {
                return 0;
            }
            JSONObject jsonObject = new JSONObject(jsonstr);
            return jsonObject.optInt("hitcount");
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getFirstUrl(String url) {
        // Reads "firsturl" from the root object, which is the same as getFirstUrlOf with isThesis
        // false.
        return getFirstUrlOf(url, false);
    }

    public static String getFirstUrlOf(String url, boolean isThesis) {
        // An empty URL returns "" before any network call.
        if (StringUtils2.isEmpty(url)) {
            return "";
        }

        String firstUrl = "";
        String json = HttpUtil2.get(url);
        if (json == null) {
            return firstUrl;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // jsonObj starts as the root object and is replaced by the first result only in thesis
            // mode.
            JSONObject jsonObj = jsonObject;

            if (isThesis) {
                // In thesis mode a missing "results" array throws, which is caught below and
                // returns "".
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // With an empty "results" array jsonObj keeps the root, so "firsturl" is then
                    // read from the top level.
                    jsonObj = (JSONObject) jsonArray.opt(0);
                }
            }

            // optString gives "" when the key is missing, so "" is returned both for no URL and
            // for any failure.
            firstUrl = jsonObj.optString("firsturl");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return firstUrl;
    }

    public static ArrayList<Map<String, Object>> parseEpubBookList(String urlStr) throws Exception {
        ArrayList<Map<String, Object>> list = null;
        try {
            // The fetch is bracketed by millisecond timestamps in the log, as in
            // parseTimedSearchResults.
            LogFacade.createWriter().i("wsg", "开始时间 ： " + new Date().getTime());
            String jsonstr = HttpUtil2.get(urlStr);
            LogFacade.createWriter().i("wsg", "结束时间 ： " + new Date().getTime());
            if (jsonstr == null) {
                return null;
            }
            list = new ArrayList<Map<String, Object>>();
            JSONObject jsonObject = new JSONObject(jsonstr);
            JSONArray jArray = jsonObject.getJSONArray("items");
            // At most 16 items are read, so 20 items in the array give 16 entries and 10 items
            // give 10.
            int count = jArray.length() < 16 ? jArray.length() : 16;
            for (int i = 0; i < count; i++) {
                JSONObject jsonObj = (JSONObject) jArray.opt(i);
                BookInfo bookInfo = new BookInfo();
                Map<String, Object> map = new HashMap<String, Object>();
                // Builds each BookInfo the same way as parseEpubBooks, including the appended type
                // marker on href.
                bookInfo.setHref(jsonObj.optString("href") + "&type=epubExtension");
                bookInfo.setImgLink(jsonObj.optString("imgLink"));
                bookInfo.setTitle(jsonObj.optString("title"));
                bookInfo.setAuthor(jsonObj.optString("author"));

                bookInfo.setNpid(jsonObj.optString("npid"));
                bookInfo.setMagid(jsonObj.optString("magid"));
                bookInfo.setDxid(jsonObj.optString("dxid"));
                bookInfo.setSsnum(jsonObj.optString("ssnum"));
                bookInfo.setIsbn(jsonObj.optString("isbn"));
                bookInfo.setIssn(jsonObj.optString("issn"));
                bookInfo.setPeriod(jsonObj.optString("period"));
                bookInfo.setSeriesName(jsonObj.optString("seriesName"));

                map.put("hotBook", bookInfo);
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 解析书籍详细信息，得到详细地址，同时填充searchResult：作者、ISBN、年份、书名等
     *
     * @param urlStr
     * @param list
     * @param searchResult
     * @return
     */
    public static String parseBookDetail(String urlStr, List<BookDetailUrlInfo> list, SearchResultInfo searchResult) {
        // Backslashes are removed from the URL before fetching, so an escaped "\/" becomes "/".
        String json = HttpUtil2.get(urlStr.replace("\\", ""));
        // An empty response returns "" at once, and neither the list nor searchResult is touched.
        if (StringUtils3.isEmpty(json)) {
            return "";
        }
        // The trimmed text is what the method returns, not the marker-free version used for
        // parsing.
        json = json.trim();
        BookDetailUrlInfo detailUrlInfo = new BookDetailUrlInfo();

        try {
            JSONObject jsonObject = null;
            if (json.contains("<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->")) {
                // The same fixed HTML comment marker as in parseDetailUrls is stripped here, but
                // only from the copy passed to the parser.
                jsonObject = new JSONObject(json.replace("<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->", ""));
            } else {
                jsonObject = new JSONObject(json);
            }

            // The parsed object is serialized back to text and stored on the detail info, so
            // callers get the JSON without the marker.
            detailUrlInfo.setJson(jsonObject.toString());

            detailUrlInfo.setGcurl(jsonObject.optString("gcurl"));
            detailUrlInfo.setReadurl(jsonObject.optString("readurl"));
            detailUrlInfo.setDownurl(jsonObject.optString("downurl"));
            detailUrlInfo.setEpuburl(jsonObject.optString("epuburl"));
            detailUrlInfo.setFirsturl(jsonObject.optString("firsturl"));
            detailUrlInfo.setOthergcurl(jsonObject.optString("othergcurl"));
            detailUrlInfo.setWenzhaiurl(jsonObject.optString("wenzhaiurl"));
            detailUrlInfo.setCommenturl(jsonObject.optString("commenturl"));
            detailUrlInfo.setRecommendBuyUrl(jsonObject.optString("recommendbuy"));

            try {
                // The error URL read has its own catch, so it cannot stop the book info fill that
                // follows.
                detailUrlInfo.setErrorurl(jsonObject.optString("errorurl"));
            } catch (Exception e) {
            }

            // "bookinfo" must hold a JSON array string; when it is missing optString gives "",
            // fillBookInfo fails to parse it, and searchResult is left unchanged.
            fillBookInfo(jsonObject.optString("bookinfo"), searchResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One detail entry is added for every non-empty response, even when parsing failed.
        list.add(detailUrlInfo);

        return json;
    }


    /**
     * 根据期刊ID与期刊名称得到期刊的对应的目录期数与年份同时将参数（第二个）填充：name代表期数 url代表url
     */
    public static int parseJourCatalogNums(String url, List<Map<String, Object>> jourMagidNumList) {
        int count = 0;
        try {
            String jsonstr = HttpUtil2.get(url);
            if (jsonstr == null) {
                return 0;
            }
            JSONArray array = new JSONArray(jsonstr);
            LogFacade.createWriter().d("JSON", "JSON大小为：" + array.length());
            // The count is the array length, which includes slots that are not objects and so add
            // no entry.
            count = array.length();
            for (int i = 0; i < array.length(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                JourCatalogInfo catalogInfo = new JourCatalogInfo();
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    catalogInfo.setName(json.optString("name"));
                    catalogInfo.setUrl(json.optString("url"));
                    // Each catalog entry is wrapped in a map under the key "jourCatalogInfo".
                    map.put("jourCatalogInfo", catalogInfo);
                    jourMagidNumList.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }


    /**
     * 根据期刊ID与期刊名称得到期刊的对应的目录期数与年份同时将参数（第二个）填充：name代表期数 url代表url
     */
    public static int parseJourCatalogYears(String url, List<Map<String, Object>> jourMagidYearList) {
        int count = 0;
        try {
            String jsonstr = HttpUtil2.get(url);
            if (jsonstr == null) {
                return 0;
            }
            JSONArray array = new JSONArray(jsonstr);
            LogFacade.createWriter().d("JSON", "JSON大小为：" + array.length());
            count = array.length();
            for (int i = 0; i < array.length(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                JourCatalogInfo catalogInfo = new JourCatalogInfo();
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    // The year character is appended to the name, so a name "N" is stored as "N年".
                    catalogInfo.setName(json.optString("name") + "年");
                    catalogInfo.setUrl(json.optString("url"));
                    map.put("jourCatalogInfo", catalogInfo);
                    jourMagidYearList.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 根据期刊ID与期刊名称得到期刊的对应的各期内容，同时将参数填充：name代表期数 url代表url
     */
    public static ArrayList<JourCatalogInfo> parseJourCatalogs(String url) {
        // A non-null list is always returned, empty on a null response or a parse failure, and no
        // count is reported.
        ArrayList<JourCatalogInfo> catalogLists = new ArrayList<JourCatalogInfo>();
        try {
            String jsonstr = HttpUtil2.get(url);
            if (jsonstr != null) {
                JSONArray array = new JSONArray(jsonstr);
                LogFacade.createWriter().d("JSON", "JSON大小为：" + array.length());
                for (int i = 0; i < array.length(); i++) {
                    JourCatalogInfo catalogInfo = new JourCatalogInfo();
                    JSONObject json = array.optJSONObject(i);
                    if (json != null) {
                        catalogInfo.setName(json.optString("name"));
                        catalogInfo.setUrl(json.optString("url"));
                        catalogLists.add(catalogInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return catalogLists;
    }

    /**
     * @param url
     * @return
     */
    public static List<CateInfo> parseCateInfoArray(String url) {
        List<CateInfo> cateInfos = new ArrayList<CateInfo>();
        try {
            String jsonstr = HttpUtil2.get(url);
            if (jsonstr != null) {
                // The response must be a top-level array of category objects, unlike
                // parseCateInfos which reads a "cate" field.
                JSONArray jsonArray = new JSONArray(jsonstr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        CateInfo cateInfo = new CateInfo();
                        cateInfo.setcId(jsonObject.optString("cid"));
                        cateInfo.setName(jsonObject.optString("name"));
                        cateInfos.add(cateInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cateInfos;
    }

    /**
     * 解析期刊列表
     *
     * @param urlStr
     * @return
     */
    public static int parseCategoryList(String urlStr, List<Map<String, Object>> categoryList) {
        int count = 0;

        try {
            String jsonstr = HttpUtil2.get(urlStr);
            if (jsonstr == null) {
                return 0;
            }
            JSONObject jsonObject = new JSONObject(jsonstr);
            // The server's "hitcount" is returned, while the list may hold a different number of
            // entries.
            count = jsonObject.optInt("hitcount");
            JSONArray jArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < jArray.length(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                JourCategoryInfo categoryInfo = new JourCategoryInfo();
                JSONObject jsonObj = jArray.optJSONObject(i);

                if (jsonObj != null) {
                    categoryInfo.setMagid(jsonObj.optString("magid"));
                    // The journal name is read from "kname", not from a "magname" key.
                    categoryInfo.setMagname(jsonObj.optString("kname"));
                    categoryInfo.setKunit(jsonObj.optString("kunit"));
                    categoryInfo.setLanguage(jsonObj.optString("language"));
                    categoryInfo.setIssn(jsonObj.optString("issn"));
                    categoryInfo.setPeriod(jsonObj.optString("period"));
                    categoryInfo.setImgLink(jsonObj.optString("imgLink"));

                    map.put("categoryInfo", categoryInfo);
                    categoryList.add(map);
                }
            }
            // The logged size is the whole categoryList, which includes any entries the caller
            // passed in already.
            LogFacade.createWriter().i("wsg", "期刊解析size():" + categoryList.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 解析期刊详细信息
     *
     * @param urlStr
     * @return
     */
    public static JournalDetailInfo parseJournalDetail(String urlStr) {
        // The object is always returned; a null response or bad JSON is caught by the catch of
        // Exception and leaves its fields empty.
        JournalDetailInfo journalDetailInfo = new JournalDetailInfo();
        try {
            String json = HttpUtil2.get(urlStr);
            JSONObject jsonObject = new JSONObject(json);
            journalDetailInfo.setKname(jsonObject.optString("kname"));
            journalDetailInfo.setAuthor(jsonObject.optString("author"));
            // Keys here are camel-cased, such as "publishDate", "authorUnit" and "keyWord".
            journalDetailInfo.setPublishDate(jsonObject.optString("publishDate"));
            journalDetailInfo.setQihao(jsonObject.optString("qihao"));
            journalDetailInfo.setAuthorUnit(jsonObject.optString("authorUnit"));

            journalDetailInfo.setFrom(jsonObject.optString("from"));
            journalDetailInfo.setKeyWord(jsonObject.optString("keyWord"));
            journalDetailInfo.setPage(jsonObject.optString("page"));
            journalDetailInfo.setSsnum(jsonObject.optString("ssnum"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return journalDetailInfo;
    }

    /**
     * 根据期刊ID得到在线阅读URL，如果isGetInfo为true则将参数（第二个）填充：title等
     */
    public static BookDetailUrlInfo parseReadUrlInfo(String url, SearchResultInfo searchResult, boolean isGetInfo, boolean isChinese) {
        // A null response returns null, while a parse failure returns this object with no fields
        // set.
        BookDetailUrlInfo detailUrlInfo = new BookDetailUrlInfo();
        String json = HttpUtil2.get(url);
        if (json == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);

            // The read URL picks the first non-empty of three keys; the Chinese order is
            // pictureurl, then pdfurl, then txturl, so with both a picture and a PDF URL the
            // picture URL wins.
            if (isChinese) {
                if (!StringUtils2.isEmpty(jsonObject.optString("pictureurl"))) {
                    detailUrlInfo.setReadurl(jsonObject.optString("pictureurl"));
                } else {
                    if (!StringUtils2.isEmpty(jsonObject.optString("pdfurl"))) {
                        detailUrlInfo.setReadurl(jsonObject.optString("pdfurl"));
                    } else {
                        detailUrlInfo.setReadurl(jsonObject.optString("txturl"));
                    }
                }
            } else {
                // The other order puts pdfurl first, then pictureurl, then txturl; if all three
                // are empty, txturl's empty string is stored.
                if (!StringUtils2.isEmpty(jsonObject.optString("pdfurl"))) {
                    detailUrlInfo.setReadurl(jsonObject.optString("pdfurl"));
                } else {
                    if (!StringUtils2.isEmpty(jsonObject.optString("pictureurl"))) {
                        detailUrlInfo.setReadurl(jsonObject.optString("pictureurl"));
                    } else {
                        detailUrlInfo.setReadurl(jsonObject.optString("txturl"));
                    }
                }
            }
            // The first-page URL is copied regardless of which read URL was chosen.
            detailUrlInfo.setFirsturl(jsonObject.optString("firsturl"));
            if (isGetInfo) {
                // The journal fields are filled into searchResult only when isGetInfo is true,
                // from the "maginfo" string parsed as an array.
                fillMagazineInfo(jsonObject.optString("maginfo"), searchResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detailUrlInfo;
    }

    /**
     * 解析期刊信息
     *
     * @param url
     * @return
     */
    public static JourInfo parseJourInfo(String url) {
        // A null response returns null; a parse failure returns the empty object created here.
        JourInfo journalInfo = new JourInfo();
        String json = HttpUtil2.get(url);
        if (json == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            journalInfo.setTitle(jsonObject.optString("title"));
            journalInfo.setLanguage(jsonObject.optString("language"));
            journalInfo.setIssn(jsonObject.optString("issn"));
            // The classification is read from a key spelled "classfiy", matching the setter's
            // spelling.
            journalInfo.setClassfiy(jsonObject.optString("classfiy"));
            journalInfo.setImgurl(jsonObject.optString("imgurl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return journalInfo;
    }


    /**
     * 用json填充searchResultInfo对象。
     *
     * @param json
     * @param searchResultInfo
     */
    public static void fillSearchResultInfo(String json, SearchResultInfo searchResultInfo) {
        // Empty input returns at once and leaves searchResultInfo untouched.
        if (StringUtils2.isEmpty(json)) {
            return;
        }

        try {
            // Malformed JSON is printed and leaves the object unchanged, because every setter runs
            // only after the parse succeeds.
            JSONObject jsonObject = new JSONObject(json);
            searchResultInfo.setAuthor(jsonObject.optString("author"));
            searchResultInfo.setCoverUrl(jsonObject.optString("coverurl"));
            searchResultInfo.setPdfUrl(jsonObject.optString("pdfurl"));
            searchResultInfo.setTitle(jsonObject.optString("title"));
            searchResultInfo.setUrl(jsonObject.optString("url"));
            searchResultInfo.setYear(jsonObject.optString("year"));
            searchResultInfo.setReadUrl(jsonObject.optString("readurl"));
            searchResultInfo.setContent(jsonObject.optString("content"));
            searchResultInfo.setPagenum(jsonObject.optString("pageNum"));

            searchResultInfo.setFrom(jsonObject.optString("from"));
            searchResultInfo.setKname(jsonObject.optString("knam"));
            searchResultInfo.setQiHao(jsonObject.optString("qihao"));
            searchResultInfo.setIsbn(jsonObject.optString("isbn"));
            searchResultInfo.setIntroduce(jsonObject.optString("introduce"));
            searchResultInfo.setFirsturl(jsonObject.optString("firsturl"));
            searchResultInfo.setReaderUrl(jsonObject.optString("readerurl"));
            searchResultInfo.setPages(jsonObject.optString("pages"));
            searchResultInfo.setKeyword(jsonObject.optString("keyword"));
            searchResultInfo.setSsnum(jsonObject.optString("ssnum"));
            searchResultInfo.setDxid(jsonObject.optString("dxid"));
            // The detail URL here comes from the key "detailUrl", whereas the search parsers read
            // "interfdetailurl".
            searchResultInfo.setDetailUrl(jsonObject.optString("detailUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充期刊论文的详细信息
     *
     * @param json
     * @param searchResultInfo
     */
    public static void fillMagazineInfo(String json, SearchResultInfo searchResultInfo) {
        try {
            // The input must be a JSON array; an empty array returns without changing
            // searchResultInfo.
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() <= 0) {
                return;
            }

            // getJSONObject throws when the first element is not an object, which is caught below
            // before any field is set.
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            searchResultInfo.setAuthor(jsonObj.optString("author"));
            // Like the other fields, a missing "coverurl" is stored as an empty string.
            searchResultInfo.setCoverUrl(jsonObj.optString("coverurl"));
            searchResultInfo.setDxid(jsonObj.optString("dxid"));
            searchResultInfo.setIntroduce(jsonObj.optString("introduce"));
            searchResultInfo.setKeyword(jsonObj.optString("keyword"));
            searchResultInfo.setKname(jsonObj.optString("knam"));
            searchResultInfo.setPages(jsonObj.optString("pages"));
            searchResultInfo.setQiHao(jsonObj.optString("qihao"));
            searchResultInfo.setSsnum(jsonObj.optString("ssnum"));
            searchResultInfo.setTitle(jsonObj.optString("title"));
            searchResultInfo.setUrl(jsonObj.optString("url"));
            searchResultInfo.setYear(jsonObj.optString("year"));
            // hasfirst is stored as false when the key is missing.
            searchResultInfo.setHasFirst(jsonObj.optBoolean("hasfirst"));

            // The names in "list" are joined with full-width commas, as in the search parsers.
            JSONArray jsArray = jsonObj.optJSONArray("list");
            if (jsArray != null && jsArray.length() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < jsArray.length(); j++) {
                    JSONObject jObject = jsArray.optJSONObject(j);
                    if (jObject != null) {
                        String name = jObject.optString("name");
                        sb.append(name);
                        if (j < jsArray.length() - 1) {
                            sb.append("，");
                        }
                    }
                }

                // from is only replaced when the joined text is non-empty, so a list whose entries
                // are all non-objects or empty names keeps the earlier value.
                if (sb != null && sb.length() > 0) {
                    searchResultInfo.setFrom(sb.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析json串得到图书详细地址
     *
     * @param jsonString
     * @param searchResultInfo
     * @param isGetUrl 是否需要图书详细地址，true：获取，false：不获取
     */
    public static BookDetailUrlInfo parseBookDetailUrl(String jsonString, SearchResultInfo searchResultInfo, boolean isGetUrl) {
        // null is returned for empty input, when isGetUrl is false, or when parsing fails, since
        // the object is only created after a successful parse.
        BookDetailUrlInfo urlInfo = null;
        if (StringUtils2.isEmpty(jsonString)) {
            return urlInfo;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // The URL object is built only when asked for, but the book fields below are filled in
            // either case.
            if (isGetUrl) {
                urlInfo = new BookDetailUrlInfo();
                urlInfo.setGcurl(jsonObject.optString("gcurl"));
                urlInfo.setReadurl(jsonObject.optString("readurl"));
                urlInfo.setDownurl(jsonObject.optString("downurl"));
                urlInfo.setEpuburl(jsonObject.optString("epuburl"));
                urlInfo.setFirsturl(jsonObject.optString("firsturl"));
                urlInfo.setOthergcurl(jsonObject.optString("othergcurl"));
                urlInfo.setWenzhaiurl(jsonObject.optString("wenzhaiurl"));
                urlInfo.setCommenturl(jsonObject.optString("commenturl"));
                urlInfo.setRecommendBuyUrl(jsonObject.optString("recommendbuy"));

                // The error URL is read directly here, while parseBookDetail guards the same read
                // in its own try.
                urlInfo.setErrorurl(jsonObject.optString("errorurl"));
            }

            // The book fields come from the nested "bookinfo" array string through fillBookInfo,
            // so a missing key leaves searchResultInfo unchanged.
            fillBookInfo(jsonObject.optString("bookinfo"), searchResultInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return urlInfo;
    }

}
