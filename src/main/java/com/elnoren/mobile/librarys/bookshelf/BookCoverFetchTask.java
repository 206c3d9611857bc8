/*
 * Resolves a link string for a shelf book on a background thread. The caller sets a
 * DownloadAssistDao and a TaskListener, then executes the task with the book's ssid.
 * doInBackground reads the stored assist record, formats a search URL from it and picks a link
 * from the parsed book details. onPostExecute hands that string, or null, to the listener once and
 * then drops the listener.
 */
package com.elnoren.mobile.librarys.bookshelf;

import com.elnoren.core.util.StringUtils2;
import com.elnoren.mobile.ApiUrls2;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import download.db.DownloadAssistDao;

import protocol.BookUrlPrefixes;

import app.rss.RssJsonParser;

public class BookCoverFetchTask extends MyAsyncTask<String, Void, String> {
    public TaskListener taskListener;
    public DownloadAssistDao assistDao;

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    @Override
    public String doInBackground(String... params) {
        // params[0] is the ssid. A null or empty ssid, or no DAO set, yields null without any
        // lookup.
        String globalId = params[0];
        if (globalId != null && !globalId.equals("") && assistDao != null) {
            BookDownloadAssistInfo info = assistDao.getBySsid(globalId);
            if (info == null) {
                return null;
            }
            // The record's unit id, dx number and extra info fill the placeholders of
            // BOOK_SEARCH_URL in that order.
            String url = String.format(ApiUrls2.BOOK_SEARCH_URL, info.getUnitid(), info.getDxNumber(), info.getExtraInfo());
            List<BookDetailUrlInfo> urlInfos = new ArrayList<>();
            // loadBookDetail fills urlInfos as a side effect and also returns a cover URL. That
            // returned URL is used only when no detail entries came back.
            String coverUrl = RssJsonParser.loadBookDetail(url, urlInfos);
            if (urlInfos.size() > 0) {
                // Only the first detail entry is examined; any later entries are ignored.
                BookDetailUrlInfo urlInfo = urlInfos.get(0);
                //先取epuburl作为链接
                if(urlInfo != null) {
                    String epuburl = urlInfo.getEpuburl();
                    // A non-empty epuburl without EPUB_PREFIX falls through to the final null.
                    // downurl is tried only when epuburl is empty, and it must carry
                    // DOWNLOAD_PREFIX to be used.
                    if(!StringUtils2.isEmpty(epuburl)) {
                        if(epuburl.startsWith(BookUrlPrefixes.EPUB_PREFIX)) {
                            epuburl = epuburl.replace(BookUrlPrefixes.EPUB_PREFIX, "");
                            epuburl = encodeCoverUrl(epuburl);
                            return epuburl;
                        }
                    } else {//不存在epuburl，取downurl
                        String downurl = urlInfo.getDownurl();
                        if(!StringUtils2.isEmpty(downurl) && downurl.startsWith(BookUrlPrefixes.DOWNLOAD_PREFIX)) {
                            downurl = downurl.replace(BookUrlPrefixes.DOWNLOAD_PREFIX, "");
                            downurl = encodeCoverUrl(downurl);
                            return downurl;
                        }
                    }
                }
            } else if (coverUrl != null) {
                return coverUrl;
            }
        }
        return null;
    }

    public DownloadAssistDao getAssistDao() {
        return assistDao;
    }

    /**
     * Splits at the last "coverurl=" and encodes only the text after it as GB2312, keeping
     * everything up to and including the marker unchanged; 9 is the marker's length. For example
     * "a?coverurl=x y" becomes "a?coverurl=x+y". Input without the marker is returned as is.
     */
    public String encodeCoverUrl(String downUrl) {
        int index = downUrl.lastIndexOf("coverurl=");
        if (index == -1) {
            return downUrl;
        }
        int len = downUrl.length();
        String basePath = downUrl.substring(0, index + 9);
        String pinyin = downUrl.substring(index + 9, len);
        StringBuffer sb = new StringBuffer(basePath);
        String encodedPinyin = null;
        try {
            encodedPinyin = URLEncoder.encode(pinyin, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append(encodedPinyin);
        return sb.toString();
    }

    public TaskListener getTaskListener() {
        return taskListener;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        if (taskListener != null) {
            taskListener.onPostExecute(result);
        }
        // Clearing the listener after the callback means it fires at most once per task and the
        // task stops referencing the caller.
        taskListener = null;
    }

    public void setAssistDao(DownloadAssistDao bookDownloadAssistDao) {
        assistDao = bookDownloadAssistDao;
    }
}
