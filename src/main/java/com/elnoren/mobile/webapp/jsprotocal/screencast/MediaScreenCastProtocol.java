/*
 * Starts or stops the media-cast controller panel for the page. execute reads showPanel (default
 * 1) and activeIndex from the JSON. With 1 it parses the "list" field with Gson into
 * ProtocalMediaData items, converts them through toMediaDataList and passes them to
 * MediaCastController.play. With 0 it releases the controller, and any other value does nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal.screencast;

import android.app.Activity;

import app.content.GsonHolder;
import app.util4.CommonUtils2;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.bean.ProtocalMediaData;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.screencast.controllerpanel.MediaCastController;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.gartetor.ui.WebClient;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Protocol(name = "CLIENT_MEDIA_SCREEN_CAST")
public class MediaScreenCastProtocol extends BaseJsExecutor {
    public MediaScreenCastProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Copies each item into a MediaData field by field, keeping list order. Returns null rather
     * than an empty list for null or empty input, and the caller treats null as nothing to play.
     */
    public final List<MediaData> toMediaDataList(List<ProtocalMediaData> list) {
        if (list != null && list.isEmpty() == false) {
            List<MediaData> data = new ArrayList<>();
            for (ProtocalMediaData mediaData : list) {
                MediaData da = new MediaData(mediaData.getMediaPath(), mediaData.getMediaInfoUrl(), mediaData.getMediaTitle(), mediaData.getDuration(), mediaData.getMediaId());
                data.add(da);
            }
            return data;
        }
        return null;
    }

    @Override
    public void execute(String message) {
        if (CommonUtils2.isBlank(message)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(message);
            // activeIndex defaults to 0 when missing and is passed to play without a range check.
            int activeIndex = object.optInt("activeIndex");
            int showPanel = object.optInt("showPanel", 1);
            if (showPanel == 1) {
                String list = object.optString("list");
                // A missing "list" gives an empty string, which Gson turns into null, so play is
                // skipped. Malformed JSON throws and is only logged.
                List<ProtocalMediaData> tempList = GsonHolder.gson().fromJson(list, new TypeToken<List<ProtocalMediaData>>() {
                }.getType());
                List<MediaData> mList = toMediaDataList(tempList);
                if (mList != null) {
                    MediaCastController.getInstance().play(getActivity(), mList, activeIndex);
                }
            } else if (showPanel == 0) {
                MediaCastController.getInstance().release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
