package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.gartetor.to.TDynamicList;

/**
 * Response envelope of a dynamic (activity feed) page: result code, messages and the page of items.
 * page and request_tag are set by the caller that asked for the page, so a late answer to an older
 * request can be told apart; the recommendation block is joined in after the feed loads.
 */
public class TDataDynamicList<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private TDynamicList<T> data;
    private int page;
    private String request_tag;
    private TDynamicRecommendData<DynamicRecommend> tDynamicRecommendData;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public TDynamicList<T> getData() {
        return data;
    }

    public void setData(TDynamicList<T> data) {
        this.data = data;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getRequest_tag() {
        return request_tag;
    }

    public void setRequest_tag(String request_tag) {
        this.request_tag = request_tag;
    }

    public TDynamicRecommendData<DynamicRecommend> gettDynamicRecommendData() {
        return tDynamicRecommendData;
    }

    public void settDynamicRecommendData(TDynamicRecommendData<DynamicRecommend> tDynamicRecommendData) {
        this.tDynamicRecommendData = tDynamicRecommendData;
    }
}
