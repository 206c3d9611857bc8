/*
 * Passes a flag and a message from the page to the ChapterCardFragment that hosts it. handleOption
 * reads optionType and, for types 1 and 2, takes scroll and msg from the nested data object and
 * calls setOptionState with the type. Any other type, a missing data object, or a fragment of
 * another kind leaves the call with no effect. Malformed JSON is logged.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterCardFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_CHAPTER_OPTION")
public class ChapterOptionProtocol extends BaseJsExecutor {

    public ChapterOptionProtocol(Activity activity, WebClient callback) {
        super(activity, callback);
    }

    @Override
    public void execute(String params) {
        handleOption(params);
    }


    public final void handleOption(String params) {
        try {
            JSONObject root = new JSONObject(params);
            int optionType = root.optInt("optionType", -1);
            switch (optionType) {
                case 1: {
                    JSONObject data = root.optJSONObject("data");
                    if (data != null) {
                        // The scroll flag defaults to false when absent and is passed on as
                        // noTask.
                        boolean noTask = data.optBoolean("scroll", false);
                        String msg = data.optString("msg");
                        if (getFragment() instanceof ChapterCardFragment) {
                            ((ChapterCardFragment)getFragment()).setOptionState(optionType, noTask, msg);
                        }
                    }
                    break;
                }
                // Type 2 runs the same steps as type 1; only the optionType value given to
                // setOptionState differs.
                case 2: {
                    JSONObject data = root.optJSONObject("data");
                    if (data != null) {
                        boolean noTask = data.optBoolean("scroll", false);
                        String msg = data.optString("msg");
                        if (getFragment() instanceof ChapterCardFragment) {
                            ((ChapterCardFragment)getFragment()).setOptionState(optionType, noTask, msg);
                        }
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
