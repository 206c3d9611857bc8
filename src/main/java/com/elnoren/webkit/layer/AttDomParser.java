/*
 * Turns a JSON array of page attachment entries into AttDom objects whose bounds are converted
 * from dp to pixels. loadAttDomsAsync returns an empty LiveData at once and starts a new thread
 * that runs postAttDoms, which posts the result of parseAttDoms so observers receive it on the
 * main thread. parseAttDoms keeps only entries with a non-blank attachment string that parses into
 * an Attachment, while parseAllAttDoms keeps every entry. Both catch any Throwable, print it and
 * return the entries collected before the failure, an empty list if the JSON itself throws.
 */
package com.elnoren.webkit.layer;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.webkit.layer.bean.AttDOMRect;
import com.elnoren.webkit.layer.bean.AttDom;

import com.google.gson.reflect.TypeToken;

import app.util4.CommonUtils2;

import app.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class AttDomParser {

    public static LiveData<List<AttDom>> loadAttDomsAsync(String attDomJson) {
        MutableLiveData<List<AttDom>> data = new MutableLiveData<>();
        // The thread is neither kept nor joined, so the caller cannot cancel it and must observe
        // the LiveData to get the list.
        new Thread(() -> postAttDoms(data, attDomJson)).start();
        return data;
    }

    public static void postAttDoms(MutableLiveData<List<AttDom>> data, String attDomJson) {
        data.postValue(parseAttDoms(attDomJson));
    }

    /**
     * Needs the Application from AppLifecycleManager for display density; x and y keep dpToPx's
     * result while width and height are truncated to int, and a null rect throws here, which the
     * parse loops catch, ending the loop early.
     */
    public static AttDOMRect toPixelRect(AttDOMRect rect) {
        Application app = AppLifecycleManager.getInstance().getApplication();
        return new AttDOMRect(
                DimensionUtils.dpToPx(app, rect.getX()),
                DimensionUtils.dpToPx(app, rect.getY()),
                (int) DimensionUtils.dpToPx(app, rect.getWidth()),
                (int) DimensionUtils.dpToPx(app, rect.getHeight()));
    }

    public static List<AttDom> parseAttDoms(String json) {
        List<AttDom> attDomList = new ArrayList<>();

        try {
            List<AttDom> _list = JsonUtils.fromJsonType(json, new TypeToken<ArrayList<AttDom>>() {
            }.getType());
            if (_list != null) {
                for (AttDom xyBean : _list) {
                    String attStr = xyBean.getAttStr();
                    // Entries with no attachment string are skipped before any conversion, so
                    // their bounds stay in dp and they never reach the result.
                    if (CommonUtils2.isBlank(attStr)) {
                        continue;
                    }
                    xyBean.setDomBounds(toPixelRect(xyBean.getDomBounds()));
                    Attachment att = parseAttachment(attStr);
                    xyBean.setAttachment(att);
                    // parseAttachment returns null on a parse failure, so a malformed attachment
                    // string drops the entry, although its bounds were already converted.
                    if (att != null) {
                        attDomList.add(xyBean);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return attDomList;
    }

    public static Attachment parseAttachment(String json) {

        try {
            return JsonUtils.fromJsonType(json, new TypeToken<Attachment>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike parseAttDoms, attStr is neither checked nor parsed, so every entry is returned with a
     * null or previously set attachment.
     */
    public static List<AttDom> parseAllAttDoms(String attDomJson) {
        List<AttDom> attachmentList = new ArrayList<>();
        try {
            List<AttDom> _list = JsonUtils.fromJsonType(attDomJson, new TypeToken<ArrayList<AttDom>>() {
            }.getType());
            if (_list != null) {
                for (AttDom xyBean : _list) {
                    xyBean.setDomBounds(toPixelRect(xyBean.getDomBounds()));
                    attachmentList.add(xyBean);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return attachmentList;
    }
}
