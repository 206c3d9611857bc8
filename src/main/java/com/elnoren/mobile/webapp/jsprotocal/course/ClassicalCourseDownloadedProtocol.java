/*
 * Answers the web page with the ids of one course's chapters that the local chapter store marks
 * with download_status 2 for the signed-in account. The course id comes from the JSON argument.
 * The matching rows are joined into a JSON array by hand, and the text goes back through webClient
 * under this protocol's name.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.rklive.RkChapterDao;
import com.elnoren.mobile.rklive.RkChapterEntity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回已下载完成的章节id（web --> client）
 * CLIENT_CLASSICAL_COURSE_DOWNLOADED
 */
@Protocol(name = "CLIENT_CLASSICAL_COURSE_DOWNLOADED")
public class ClassicalCourseDownloadedProtocol extends BaseJsExecutor {

    public Activity activity;

    public ClassicalCourseDownloadedProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
        this.protocolName = "CLIENT_CLASSICAL_COURSE_DOWNLOADED";
    }

    @Override
    public void execute(String args) {
        if (webClient == null) {
            return;
        }
        // 查询已经下载完成的章节id
        try {
            JSONObject json = new JSONObject(args);
            // getInt throws when courseId is missing or not numeric, so the catch below logs the
            // error and no callback is sent.
            int courseId = json.getInt("courseId");
            String sql = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and course_id=" + courseId + " and download_status=" + 2;
            List<RkChapterEntity> chapterEntities = RkChapterDao.getInstance(activity).queryWhere(sql);
            StringBuilder builder = new StringBuilder();
            if (chapterEntities != null && chapterEntities.size() > 0) {
                for (RkChapterEntity chapterEntity : chapterEntities) {
                    builder.append(chapterEntity.getId());
                    builder.append(",");
                }
            }
            String resultJson;
            // Each id is followed by a comma, so the last character is cut: ids 5 and 9 give
            // "5,9," and then {"chapterId":[5,9]}. With no rows the reply is {"chapterId":[]}.
            if (builder.length() > 0) {
                String chapterIdRes = builder.substring(0, builder.length() - 1);
                resultJson = "{\"chapterId\":[" + chapterIdRes + "]}";

            } else {
                resultJson = "{\"chapterId\":[" + "]}";
            }
            // 回调给h5页面
            webClient.callbackToJs(protocolName, resultJson);
        } catch (JSONException e) {
            LogFacade.createWriter().e("rk", null, e);
        }
    }
}
