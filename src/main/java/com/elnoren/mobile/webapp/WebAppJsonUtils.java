/*
 * Static helpers that turn server JSON into app objects, such as catalog result codes, upload
 * lists with paging, class lists, books, and web viewer and share parameters. One helper works the
 * other way and flattens a JSON object into a key=value&... form body. Two methods fetch their URL
 * through HttpUtil2.get before parsing, and the rest parse a string or object handed in. No state
 * is shared between calls. Parse errors are printed and swallowed, so each method returns a
 * default, partly filled or null result instead of throwing, and callers must check which one they
 * got.
 */
package com.elnoren.mobile.webapp;

import android.text.TextUtils;

import com.elnoren.core.util.StringUtils2;
import com.elnoren.document.Book;
import com.elnoren.mobile.fanya.ClazzInfo;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.scholarship.document.NPCatalogInfo;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;

import app.util4.CommonUtils2;

import page.PageInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppJsonUtils {

    /**
     * 请求目录地址并解析返回结果，失败时把错误信息写入 date
     */
    public static int parseCatalogResult(NPCatalogInfo info) {
        // The failure text is set before the request, so an empty response and unparsable JSON
        // both return -1 with this message. It is not cleared on success, so date is meaningful
        // only when the return value is below 1.
        int result = -1;
        info.setDate("网络连接失败，请稍后重试");
        String json = HttpUtil2.get(info.getUrl());
        if (StringUtils2.isEmpty(json)) {
            return result;
        }

        try {
            JSONObject root = new JSONObject(json);
            // A missing result key also counts as -1. Any value below 1 replaces the message with
            // the server's errorMsg, which becomes an empty string when that key is absent.
            result = root.optInt("result", -1);
            if (result < 1)
                info.setDate(root.optString("errorMsg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String extractBackUrl(String json) {
        // Stays empty when json cannot be parsed (the catch takes any exception) or when it has no
        // backurl key.
        String backUrl = "";
        try {
            JSONObject root = new JSONObject(json);
            backUrl = root.optString("backurl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return backUrl;
    }

    /**
     * 解析上传文件列表及分页信息
     */
    public static PageInfo2 parseUploadResults(String url, List<UploadFileInfo> upFileInfos) {
        // Stays null only when the response cannot be parsed at all, so a null return means no
        // response or bad JSON.
        PageInfo2 pageInfo2 = null;

        String result = HttpUtil2.get(url);
        // Only null is turned away here. An empty response fails in the JSONObject constructor and
        // also yields null.
        if (result == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);

            // optInt defaults to 0, so a missing result key is handled like zero results: the
            // method returns a page info with pageCount 0 and leaves the caller's list as it was.
            int successCount = jsonObject.optInt("result");
            pageInfo2 = new PageInfo2();
            if (successCount == 0) {
                pageInfo2.setPageCount(0);
                return pageInfo2;
            }

            // If "msg" or "results" is missing, this throws a JSONException, which the
            // JSONException handler catches.
            JSONObject msg = jsonObject.getJSONObject("msg");
            JSONArray array = msg.getJSONArray("results");
            // Items are appended to the caller's list without clearing it. If a later item fails
            // to parse, the items already added stay, and the returned page info has none of its
            // paging fields set.
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                UploadFileInfo fileInfo = new UploadFileInfo();
                fileInfo.setTitle(item.optString("showname"));
                fileInfo.setAutor(item.optString("author"));
                fileInfo.setUploadTime(item.optLong("inserttime"));
                upFileInfos.add(fileInfo);
            }

            // Paging numbers are read from inside msg, and missing ones become 0.
            int totalCount = msg.optInt("totalCount");
            int pageCount = msg.optInt("pageCount");
            int cpage = msg.optInt("cpage");
            int pageSize = msg.optInt("pageSize");

            pageInfo2.setTotalCount(totalCount);

            pageInfo2.setPageCount(pageCount);
            pageInfo2.setPage(cpage);
            pageInfo2.setPageSize(pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pageInfo2;
    }

    public static WebViewerParams parseViewerParams(String json) {
        // Always returns a non-null object; on unparsable input its title and url are simply never
        // set.
        WebViewerParams info = new WebViewerParams();
        try {
            JSONObject data = new JSONObject(json);
            info.setTitle(data.optString("title"));
            info.setUrl(data.optString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static ArrayList<ClazzInfo> parseClazzList(String json) {
        ArrayList<ClazzInfo> infoList = new ArrayList<ClazzInfo>();
        try {
            JSONObject data = new JSONObject(json);
            // getJSONArray throws when clazzList is missing, which leaves the returned list empty
            // rather than null.
            JSONArray array = data.getJSONArray("clazzList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                ClazzInfo clazzInfo = new ClazzInfo();
                clazzInfo.setClazzID(item.optString("clazzID"));
                clazzInfo.setClazzBBSid(item.optString("clazzBBSid"));
                clazzInfo.setClazzName(item.optString("clazzName"));
                clazzInfo.setClazzWebUrl(item.optString("clazzWebUrl"));
                infoList.add(clazzInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infoList;
    }

    /**
     * The total comes from allCount here, not from totalCount as in parseUploadResults, and absent
     * keys become 0. Neither argument may be null.
     */
    public static void fillPageInfo(PageInfo2 pageInfo, JSONObject json) {
        pageInfo.setTotalCount(json.optInt("allCount"));
        pageInfo.setPage(json.optInt("page"));
        pageInfo.setPageSize(json.optInt("pageSize"));
        pageInfo.setPageCount(json.optInt("pageCount"));
    }

    /**
     * Builds the body in the JSONObject's key iteration order; for example {"a":1,"b":"x"} gives
     * a=1&b=x. Returns null for null input and an empty string for an empty object.
     */
    public static String buildPostFields(JSONObject value) {
        if (value == null)
            return null;

        StringBuilder sb = new StringBuilder();
        Iterator it = value.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Empty keys are dropped. Because the separator depends on whether another key
            // follows, an empty final key leaves the string ending in '&'.
            if (StringUtils3.isEmpty(key)) {
                continue;
            }

            Object fieldValue = value.opt(key);
            // A null value still emits the key with an empty value, as in key=.
            if (fieldValue == null) {
                if (it.hasNext()) {
                    sb.append(key + '=' + '&');
                } else {
                    sb.append(key + '=');
                }
            } else {
                if (it.hasNext()) {
                    sb.append(key + '=' + fieldValue + '&');
                } else {
                    sb.append(key + '=' + fieldValue);
                }
            }
        }
        return sb.toString();
    }

    public static Book parseBook(String json) {
        // Stays null only if json cannot be parsed. Once the object exists, every field is filled,
        // using the optString and optInt defaults where keys are missing.
        Book book = null;
        try {
            JSONObject data = new JSONObject(json);
            book = new Book();

            String bookExtension = data.optString("type");
            String tsid = data.optString("uniqueID");
            String bookProtocol = data.optString("remoteUrl");
            String bookName = data.optString("bookName");
            data.optString("message");
            String coverUrl = data.optString("coverUrl");
            String pageUrl = data.optString("referenceUrl");
            String author = data.optString("author");
            String publisher = data.optString("publisher");
            String publishdate = data.optString("publishdate");
            int pageNum = data.optInt("pageNum");
            // specifyPage falls back to -1 when absent, giving startPage -1.
            int startPage = data.optInt("specifyPage", -1);

            if (bookExtension != null) {
                if (bookExtension.contains("/path")) {
                    bookExtension = bookExtension.replace("/path", "");
                    if (!StringUtils3.isEmpty(bookProtocol)) {
                        bookProtocol = bookProtocol.replaceFirst("http://", "book://");
                    }
                }
                book.bookType = Book.getBookType("." + bookExtension);
            }

            book.cover = coverUrl;
            book.title = bookName;
            book.bookProtocol = bookProtocol;
            book.startPage = startPage;
            book.ssid = TextUtils.isEmpty(tsid) ? DocumentNameUtils.getSsid(bookProtocol) : tsid;
            book.pageUrl = pageUrl;
            book.author = author;
            book.publisher = publisher;
            book.publishdate = publishdate;
            book.pageNum = pageNum;
            book.book_source = 4;
            // The untouched input JSON is kept alongside the parsed fields.
            book.extras = json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return book;
    }

    public static WebViewerParams parseWebAppParams(String json) {
        // Returns null for empty input or unparsable JSON. A failure after parsing returns the
        // object with the fields set so far, since the catch takes any exception.
        WebViewerParams info = null;
        if (TextUtils.isEmpty(json)) {
            return info;
        }

        try {
            JSONObject data = new JSONObject(json);
            info = new WebViewerParams();
            info.setCheckLogin(data.optInt("checkLogin"));
            info.setLoadType(data.optInt("loadType"));
            info.setTitle(data.optString("title"));
            // The page address comes from webUrl here, while parseViewerParams and
            // parseShareParams read url.
            info.setUrl(data.optString("webUrl"));
            info.setAccountType(data.optInt("loginId"));
            info.setNoreferrer(data.optInt("noreferrer"));
            info.setCurriculumJSInsertFlag(data.optInt("curriculumJSInsertFlag"));

            JSONObject postData = data.optJSONObject("postData");
            if (postData != null) {
                // The LinkedHashMap keeps the fields in the order the JSON keys were iterated.
                HashMap<String, String> postFields = new LinkedHashMap<String, String>();
                Iterator it = postData.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = postData.optString(key);
                    // Blank keys are skipped before trimming, so keys that differ only by
                    // surrounding spaces collapse into one entry, and the later one wins.
                    if (CommonUtils2.isBlank(key)) {
                        continue;
                    }
                    postFields.put(key.trim(), value);
                }
                info.setPostFields(postFields);
            }
            // Toolbar type defaults to 2. Only a value of 0 or more is copied to useClientTool, so
            // a negative toolbarType leaves that setting untouched.
            info.setToolbarType(data.optInt("toolbarType", 2));
            if (info.getToolbarType() >= 0) {
                info.setUseClientTool(info.getToolbarType());
            }

            // Missing isOffline and autoRotateFlag default to 0, and missing reqHeader and
            // requestMethod become empty strings.
            info.setIsOffline(data.optInt("isOffline", 0));
            info.setAutoRotateFlag(data.optInt("autoRotateFlag", 0));
            info.setReqHeader(data.optString("reqHeader"));
            info.setRequestMethod(data.optString("requestMethod"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    public static WebViewerParams parseShareParams(String json) {
        // Returns null for empty input, but returns a non-null object, possibly with no fields
        // set, when the JSON is bad.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        WebViewerParams wvParams = new WebViewerParams();
        try {
            JSONObject jsonObject = new JSONObject(json);
            wvParams.setUrl(jsonObject.optString("url"));
            wvParams.setImgUrl(jsonObject.optString("imgUrl"));
            // The share type is stored as the load type.
            wvParams.setLoadType(jsonObject.optInt("type"));
            wvParams.setContent(jsonObject.optString("content"));
            wvParams.setTitle(jsonObject.optString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wvParams;
    }
}
