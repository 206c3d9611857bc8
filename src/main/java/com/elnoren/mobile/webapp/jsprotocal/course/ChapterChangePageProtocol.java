/*
 * Forwards a page-change request from the page to the hosting ChapterDetailActivity's
 * navigateCard. execute parses optionType and cardNum from the JSON, and changePage passes them on
 * only when the activity is of that type; otherwise the call has no effect.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_CHAPTER_CHANGE_PAGE")
public class ChapterChangePageProtocol extends BaseJsExecutor {

    public ChapterChangePageProtocol(Activity activity, WebClient callback) {
        super(activity, callback);
    }

    @Override
    public void execute(String params) {
        handleChangePage(params);
    }


    public final void handleChangePage(String params) {
        try {
            JSONObject root = new JSONObject(params);
            // Absent keys become -1 and are passed on unchanged; malformed JSON is logged and
            // nothing navigates.
            int option = root.optInt("optionType", -1);
            int cardNum = root.optInt("cardNum", -1);
            changePage(option, cardNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void changePage(int option, int cardNum) {
        if (activity instanceof ChapterDetailActivity) {
            ((ChapterDetailActivity)activity).navigateCard(option, cardNum);
        }

    }

}
