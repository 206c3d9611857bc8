/*
 * Opens the create-topic screen from a page message in one of two forms. When courseId is
 * non-blank, it builds a course discussion request from bbsid, class and course ids plus a
 * URL-decoded title and content. Otherwise it reads a groupInfo object, an optional folder id, a
 * header title and a source. The executor also registers with the default EventBus when
 * constructed and unregisters in destory, and while the activity is alive it forwards each
 * RefreshEvent2 to the page as CLIENT_REFRESH_EVENT.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;
import event.RefreshEvent2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_CREATE_TOPIC")
public class OpenCreateTopicProtocol extends BaseJsExecutor {
    public static final int defaultSource = 1;

    public OpenCreateTopicProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        // This registration must stay paired with the unregister in destory, or the bus keeps
        // holding this executor.
        EventBus.getDefault().register(this);
    }


    private void forwardToDiscuss(JSONObject jsonObject) {
        LogFacade.createWriter().i("CreateNewTopicJs","forward2Discuss ...");
        String bbsId = jsonObject.optString("bbsid");
        String courseId = jsonObject.optString("courseId");
        String classId = jsonObject.optString("classId");
        String title = jsonObject.optString("title");
        String content = jsonObject.optString("content");
        Intent intent = new Intent(activity, CreateTopicActivity.class);
        Bundle args = new Bundle();
        args.putString("groupBBSId", bbsId);
        // This path always sends a from value of 5. The same bbsId fills both groupBBSId and the
        // class item's class bbsid.
        args.putInt("from", 5);
        // Title and content are URL-decoded before being handed on, so percent escapes in the
        // message become plain characters. Missing keys give empty strings.
        args.putString("editorDataTitle", Uri.decode(title));
        args.putString("editorDataContent", Uri.decode(content));

        CourseGroupClassItem groupClassItem = new CourseGroupClassItem();
        groupClassItem.setClassId(classId);
        groupClassItem.setClassBbsid(bbsId);
        groupClassItem.setCourseId(courseId);
        args.putParcelable("courseGroupClassInfo", groupClassItem);

        intent.putExtra("args", args);
        activity.startActivity(intent);
    }

    @Override
    public void destory() {
        EventBus.getDefault().unregister(this);
        super.destory();
    }

    @Override
    public void execute(String message) {
        try {
            if (StringUtils3.isBlank(message)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(message);
            String courseId = jsonObject.optString("courseId");
            // A non-blank courseId takes precedence over any group fields in the same message.
            if (!StringUtils3.isBlank(courseId)) {
                forwardToDiscuss(jsonObject);
                return;
            }
            String folderId = jsonObject.optString("folderId"); //创建话题时的默认分组
            JSONObject json = jsonObject.optJSONObject("groupInfo");
            // When the source key is absent, source defaults to 0.
            int source = jsonObject.optInt("source",0); // 打开创建话题页面时的来源
            String headTitle = jsonObject.optString("headTitle");
            // If groupInfo is absent, json is null and toString throws. The catch below prints the
            // error, and no screen opens.
            Group group = GsonHolder.gson().fromJson(json.toString(), Group.class);
            Intent intent = new Intent(activity, CreateTopicActivity.class);
            Bundle args = new Bundle();
            args.putParcelable("groupInfo", group);
            if (!StringUtils3.isBlank(folderId)) {
                TopicFolder topicFolder = new TopicFolder();
                // folderId must be an integer string. For example, "12" gives folder id 12, while
                // "abc" throws NumberFormatException, which the outer catch prints, and the screen
                // is not opened.
                topicFolder.setId(Integer.valueOf(folderId));
                args.putParcelable("folder", topicFolder);
            }
            args.putString("createTopicHeadTitle", headTitle);
            args.putInt("source",source);
            intent.putExtra("args", args);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void loadTopicListData(RefreshEvent2 data) {
        // Events that arrive after the activity is destroyed are dropped instead of calling into
        // the page.
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        webClient.callbackToJs("CLIENT_REFRESH_EVENT");
    }
}
