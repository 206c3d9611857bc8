/*
 * Handles CLIENT_OPEN_TOPIC, opening TopicBodyActivity for one topic from page JSON. The "source"
 * field sets the "from" extra and decides whether ask info or class info is added. The screen is
 * started for a result. When it returns OK with canRefresh true, onActivityResult tells the page
 * to refresh after a short delay, through the base class's webClient.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.IaskInfo;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * 描述:打开讨论详情协议
 */
@Protocol(name = "CLIENT_OPEN_TOPIC")
public class TopicProtocol extends BaseJsExecutor {
    /**
     * The same value is used in startActivityForResult and checked in onActivityResult.
     */
    public static final int REQUEST_CODE_TOPIC = 65433;
    public TopicProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * 解析班级数据
     */
    public final CourseGroupClassItem parseClassInfo(JSONObject jObject) {
        JSONObject classObject = jObject.optJSONObject("classInfo");
        if (classObject != null) {
            CourseGroupClassItem classItem = new CourseGroupClassItem();
            classItem.setClassId(classObject.optString("classId"));
            classItem.setChatId(classObject.optString("classChatid"));
            classItem.setClassBbsid(classObject.optString("classBbsid"));
            classItem.setCourseId(classObject.optString("courseId"));
            int role = classObject.optInt("role", 0);
            // Role 4 is stored as 0, and 0 stays 0. Other values such as 2 are kept, and a missing
            // role defaults to 0.
            if (role == 4 || role == 0) {
                role = 0;
            }
            classItem.setRule(role);
            classItem.setName(classObject.optString("className"));
            classItem.setbName(classObject.optString("className"));
            return classItem;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 讨论页返回需要刷新时，延迟通知网页刷新
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_TOPIC && data != null) {
            boolean canRefresh = data.getBooleanExtra("canRefresh", false);
            if (canRefresh) {
                // new Handler() posts to the current thread's looper. CLIENT_REFRESH_EVENT reaches
                // the page 350 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webClient.callbackToJs("CLIENT_REFRESH_EVENT");
                    }
                }, 350);
            }
        }
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jObject = new JSONObject(params);
            String groupId = jObject.optString("GroupId");//小组ID
            String groupBbsId = jObject.optString("Groupbbsid");//小组的bbsid
            // A missing TopicId reads as 0.
            long topicId = jObject.optLong("TopicId");//讨论的id
            int source = jObject.optInt("source");//来源
            String iaskTitle = jObject.optString("GroupName");//小组名称
            String tipMsg = jObject.optString("tipMsg");//头部公告
            String replyPlaceholder = jObject.optString("replyPlaceholder");//回复框提示语
            String headTitle = jObject.optString("headTitle");
            IaskInfo info = null;
            // Only source 4 builds an IaskInfo, so only that source adds an "iaskBean" extra
            // below.
            if (source == 4) {//4：问答
                info = new IaskInfo();
                info.setTitleName(iaskTitle);//小组名称
                info.setTipMsg(tipMsg); //头部公告
                info.setReplyPlaceholder(replyPlaceholder);//回复框提示语
                info.setHeadTitle(headTitle);
            }

            String uuid = jObject.optString("uuid");

            Topic topic = new Topic();
            topic.setId(topicId);
            Group group = new Group();
            group.setId(groupId);
            group.setBbsid(groupBbsId);

            TopicArgsBean topicArgsBean
                    = new TopicArgsBean(group, topic, 4);
            if (source == 2) {
                //知识中心
                topicArgsBean.setFrom(8);
            }
            TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgsBean);
            Intent intent = new Intent(activity, TopicBodyActivity.class);
            Bundle bundle = new Bundle();
            // The mapping to "from" is: source 2 gives 8, 1 gives 4, 100 gives 2 and also attaches
            // class info when present, and anything else gives 4. For example, source 0 maps to 4.
            if (source == 2) {
                bundle.putInt("from", 8);
            } else if (source == 1) {
                bundle.putInt("from", 4);
            } else if (source == 100) {
                bundle.putInt("from", 2);
                CourseGroupClassItem classItem = parseClassInfo(jObject);
                if (null != classItem) {
                    bundle.putParcelable("courseGroupClassInfo", classItem);
                }
            } else {
                bundle.putInt("from", 4);
            }
            bundle.putString("groupId", groupId);
            bundle.putString("groupBBSId", groupBbsId);
            bundle.putLong("topicId", topicId);
            // The uuid is added only when it is non-empty, so the receiver sees no key rather than
            // "".
            if (!TextUtils.isEmpty(uuid)) {
                bundle.putString("uuid", uuid);
            }
            if (info != null) {
                bundle.putParcelable("iaskBean", info);
            }
            // The whole bundle is nested under one "args" extra, not spread as top-level extras.
            intent.putExtra("args", bundle);
            // Starting from getFragment() routes the result back to onActivityResult with
            // REQUEST_CODE_TOPIC.
            getFragment().startActivityForResult(intent, REQUEST_CODE_TOPIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
