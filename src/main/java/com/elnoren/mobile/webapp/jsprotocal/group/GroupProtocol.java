/*
 * Handles CLIENT_OPEN_GROUP, opening a topic list for a group from page JSON. When a funConfig
 * with funTag 1 and data is present, openGroupTopics loads course or class details asynchronously
 * and starts a course topic list once they arrive. Otherwise execute builds a TopicListActivity
 * intent. It uses resource extras when GroupInfo is present, or a web topic list intent from the
 * group ids. The base class's params, getActivity and getFragment are shared across these paths.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.group.GroupMessageCodes;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 描述:打开小组的协议
 */
@Protocol(name = "CLIENT_OPEN_GROUP")
public class GroupProtocol extends BaseJsExecutor {

    public GroupProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Returns the position in course.clazzList of the class whose id equals clazzId, or -1 for a
     * blank id, an empty list or no match. For example, ids ["a","b"] with "b" give 1.
     */
    public final int findClazzIndex(Course course, String clazzId) {
        if (CommonUtils2.isBlank(clazzId)) {
            return -1;
        }
        // This guard runs before the loop reads the list's size.
        if (CommonUtils2.anyCollectionEmpty(course.clazzList)) {
            return -1;
        }
        for (int i = 0; i < course.clazzList.size(); i++) {
            if (Objects.equals(clazzId, course.clazzList.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Roles 1, 2 and 3 load the course detail, and any other role loads the class. Both calls are
     * asynchronous with an Observer. The topic list starts from getFragment() only when a non-null
     * result arrives; a null result opens nothing.
     */
    public final void openGroupTopics(String groupId, String groupBbsId, String courseId, int rule, String onLoadClassId) {
        if (rule == 1 || rule == 2 || rule == 3) {
            // 查询课程详情
            CourseHelper.loadCourseDetail(getActivity(), courseId, getFragment(), new Observer<Course>() {
                @Override
                public void onChanged(@Nullable Course course) {
                    if (null != course) {
                        // When onLoadClassId is not found, the index -1 is passed through as it
                        // is.
                        Intent intent = GroupUtils.createCourseTopicListIntent(activity, groupId, groupBbsId, null,
                                course, rule, findClazzIndex(course, onLoadClassId), course.clazzList);
                        getFragment().startActivity(intent);
                    }
                }
            });
        } else {
            // 其他角色查询班级详情
            CourseHelper.loadClazz(getActivity(), courseId, getFragment(), new Observer<Clazz>() {
                @Override
                public void onChanged(@Nullable Clazz clazz) {
                    if (null != clazz) {
                        // The list is created when null, so the isEmpty check below can run.
                        if (null == clazz.course.clazzList) {
                            clazz.course.clazzList = new ArrayList<>();
                        }
                        // When the course lists no classes, the loaded class is added so the topic
                        // list has one entry.
                        if (clazz.course.clazzList.isEmpty()) {
                            Clazz clazz1 = new Clazz();
                            clazz1.name = clazz.name;
                            clazz1.id = clazz.id;
                            clazz1.bbsid = clazz.bbsid;
                            clazz1.chatid = clazz.chatid;
                            clazz.course.clazzList.add(clazz);
                        }
                        // On the class path groupId is null, rule is 0 and the selected index is
                        // 0.
                        Intent intent = GroupUtils.createCourseTopicListIntent(getActivity(), null, groupBbsId, null,
                                clazz.course, 0, 0, clazz.course.clazzList);
                        getFragment().startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void execute(String params) {
        // Empty params end the call before any parsing.
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jObject = new JSONObject(params);

            String groupId = jObject.optString("GroupId");//小组ID
            String groupBbsId = jObject.optString("Groupbbsid");//小组的bbsid
            String groupInfoStr = jObject.optString("GroupInfo");
            // Only funTag 1 with a "data" object takes the course path and returns. A missing
            // funConfig, any other funTag or missing data falls through to the normal group path.
            JSONObject funConfig = jObject.optJSONObject("funConfig");
            if (null != funConfig) {
                int funTag = funConfig.optInt("funTag", -1);
                if (funTag == 1) {
                    JSONObject dataObject = funConfig.optJSONObject("data");
                    if (null != dataObject) {
                        openGroupTopics(groupId, groupBbsId, dataObject.optString("courseId"),
                                dataObject.optInt("role"), dataObject.optString("classId"));
                        return;
                    }
                }
            }

            int sourceType = jObject.optInt("sourceType");
            String typeStr = null;
            // GroupInfo is itself a JSON string and is parsed a second time. If it is malformed,
            // that throws into the catch and no activity opens.
            if (!StringUtils3.isEmpty(groupInfoStr)) {
                JSONObject groupInfoJson = new JSONObject(groupInfoStr);
                typeStr = groupInfoJson.optString("type");//小组的类型
            }
            Intent intent;
            Bundle bundle;
            int ctype = jObject.optInt("ctype", 1);

            // This plain TopicListActivity intent is the fallback. It is still started when
            // GroupInfo is blank and both group ids are blank.
            intent = new Intent(getActivity(), TopicListActivity.class);
            bundle = new Bundle();
            // With GroupInfo present, resource entry extras are added only when params is
            // set; resourceType is 3 or 4 only for the two matching type codes.
            if (!StringUtils3.isBlank(groupInfoStr)) {
                bundle.putString("groupInfo4Res", groupInfoStr);
                bundle.putInt("from", 5);
                if (this.params != null) {
                    String url = this.params.getUrl();
                    int showClientToolbar = this.params.getUseClientTool();
                    String title = this.params.getTitle();
                    JSONObject json = new JSONObject();
                    json.put("url", url);
                    json.put("showClientToolbar", showClientToolbar);
                    json.put("title", title);
                    if (GroupMessageCodes.CODE_3000.equals(typeStr)) {
                        bundle.putInt("resourceType", 3);
                    } else if (GroupMessageCodes.CODE_3001.equals(typeStr)) {
                        bundle.putInt("resourceType", 4);
                    }
                    bundle.putString("resourceEntry", json.toString());
                    bundle.putBoolean("hideRight", true);
                }
                intent.putExtras(bundle);
            } else {
                // Either id alone is enough to replace the intent with the web topic list intent,
                // which also carries sourceType.
                if (!StringUtils3.isBlank(groupId) || !StringUtils3.isBlank(groupBbsId)) {
                    intent = GroupUtils.createWebTopicListIntent(getActivity(), groupId, groupBbsId, null,
                            sourceType);
                }
            }

            // Exactly one activity starts per successful parse, through getActivity() rather than
            // the fragment.
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
