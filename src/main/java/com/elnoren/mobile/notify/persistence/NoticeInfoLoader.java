/*
 * Loads one stored notice by id and send tag from the local NoticeDao2 database on a background
 * thread and delivers it through LiveData. After the row is read, its JSON text columns are parsed
 * into typed objects before the value is posted: images, replies, recipient names, extended
 * parameters, issuing, receiver and cc lists. One shared loader is created on first use.
 */
package com.elnoren.mobile.notify.persistence;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.notify.IssuingArray;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.ExtendParam;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;

import notice.db.NoticeDao2;
import app.json.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class NoticeInfoLoader {

    /**
     * volatile, together with the second null check inside the lock, stops two threads from both
     * building a loader and stops readers from seeing a half-built one.
     */
    public static volatile NoticeInfoLoader instance;

    public static NoticeInfoLoader getInstance() {
        if (null == instance) {
            synchronized (NoticeInfoLoader.class) {
                if (null == instance) {
                    instance = new NoticeInfoLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once, and the value arrives later. An id of zero or below posts null without
     * touching the database, so observers also see null for a row that findById does not find.
     */
    public LiveData<NoticeInfo> fetchNotice(int noticeId, int sendTag) {
        MutableLiveData<NoticeInfo> data = new MutableLiveData<>();
        if (noticeId <= 0) {
            data.postValue(null);
        } else {
            // Each call starts its own thread. postValue is used because setValue may only run on
            // the main thread.
            new Thread(() -> fetchNoticeData(noticeId, sendTag, data)).start();
        }
        return data;
    }

    private void fetchNoticeData(int id, int stag, MutableLiveData<NoticeInfo> data) {
        try {
            NoticeInfo info = NoticeDao2.getInstance(AppLifecycleManager.getInstance().getApplication()).findById(id, stag);
            if (info != null) {
                // Each anonymous TypeToken subclass carries the full generic type, such as
                // ArrayList<TopicImage>, which JsonUtils needs to build typed elements.
                info.setImgs(JsonUtils.fromJsonType(info.getImgStr(), new TypeToken<ArrayList<TopicImage>>() {
                }.getType()));
                info.setReply(JsonUtils.fromJsonType(info.getReplyStr(), new TypeToken<ArrayList<NoticeInfo>>() {
                }.getType()));
                info.setToNames(JsonUtils.fromJsonType(info.getToNameStr(), new TypeToken<ArrayList<String>>() {
                }.getType()));
                info.setExtendParam(JsonUtils.fromJsonType(info.getExtendParamStr(), new TypeToken<ExtendParam>() {
                }.getType()));
                info.setIssuingArray(JsonUtils.fromJsonType(info.getIssuingArrayStr(), new TypeToken<ArrayList<IssuingArray>>() {
                }.getType()));
                info.setReceiverArray(JsonUtils.fromJsonType(info.getReceiverArrayStr(), new TypeToken<ArrayList<NoticePersonnelInfo>>() {
                }.getType()));
                info.setTocc(JsonUtils.fromJsonType(info.getToccStr(), new TypeToken<ArrayList<NoticePersonnelInfo>>() {
                }.getType()));
            }
            data.postValue(info);
        } catch (Throwable e) {
            data.postValue(null);
            e.printStackTrace();
        }
    }
}
