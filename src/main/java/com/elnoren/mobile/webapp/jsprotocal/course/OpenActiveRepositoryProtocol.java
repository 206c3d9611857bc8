/*
 * Opens the mission-library chooser for the course and class named in the page's request. Once the
 * user chooses, it sends the chosen ClassTask list back to the page. execute hands the text to
 * handleOpenRequest, which parses it and calls openClassChooser. openClassChooser launches the
 * chooser with a callback, and sendSelectInfo serialises the result. Empty input or a parse error
 * opens nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import app.content.GsonHolder;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.MissionLibraryLauncher;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 打开活动库
 */
@Protocol(name = "CLIENT_OPEN_ACTIVE_REPOSITORY")
public class OpenActiveRepositoryProtocol extends BaseJsExecutor {
    public OpenActiveRepositoryProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public static final int REQUEST_ACTIVE_REPOSITORY = 0x4090;

    @Override
    public void execute(String jsonString) {
        handleOpenRequest(jsonString);
    }

    public final void openClassChooser(String courseId, String classId, String extraInfo) {
        // The result arrives through this callback, not through onActivityResult. Each choice the
        // chooser reports triggers one reply to the page.
        MissionLibraryLauncher.launch(activity, courseId, classId, extraInfo, new MissionLibraryLauncher.ChooseCallback() {
            @Override
            public void onClassChosen(List<ClassTask> chooseResult) {
                //选择成功后，回调JS方法
                sendSelectInfo(chooseResult);
            }
        });
    }

    /**
     * Missing fields become empty strings and are passed on unchanged. Exceptions from parsing or
     * launching are logged only.
     */
    public final void handleOpenRequest(String jsonString) {
        try {
            if (StringUtils3.isEmpty(jsonString)) {
                return;
            }
            JSONObject jsonData = new JSONObject(jsonString);

            String courseId = jsonData.optString("courseId");
            String classId = jsonData.optString("classId");
            String extraInfo = jsonData.optString("extraInfo");
            openClassChooser(courseId, classId, extraInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null result sends nothing. Otherwise the list is serialised by Gson and stored as a
     * string, so the page must parse selectInfo again. For example, two tasks give
     * {"selectInfo":"[{...},{...}]"}.
     */
    public final void sendSelectInfo(List<ClassTask> chooseResult) {
        if (chooseResult == null) {
            return;
        }
        // Serialises a copy of the chooser's list, not the list itself.
        List<ClassTask> list = new ArrayList<>();
        list.addAll(chooseResult);
        try {
            String selectInfo = GsonHolder.gson().toJson(list);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("selectInfo", selectInfo);
            triggerCallback(jsonObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
