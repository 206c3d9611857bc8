/*
 * Routes teaching-menu choices for a class. The discussion item first loads the course and then
 * opens the native ClassTopicDiscussionActivity for the matching class. Other items format a
 * web-app URL and open it through WebAppLauncher with an empty title. handleOperation reports
 * whether the menu id was one it knows.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import app.api2.ApiUrls;
import api.service.CourseUrlsKt;

/**
 * 话题讨论入口，根据不同的选项，打开不同的webapp，或原生页面。
 */
public class TopicDiscussionLauncher {

    public static void openTopicDiscussion(Activity startAcitvity, Course course, Clazz clazz) {
        startTopicDiscussion(startAcitvity, course, clazz);
    }

    public static void startTopicDiscussion(Activity startAcitvity,Course course, Clazz clazz){
        // The course and class are passed as parcelables under "course" and "curClazz", the keys
        // the discussion screen receives.
        Intent intent = new Intent(startAcitvity, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", clazz);
        intent.putExtras(bundle);
        startAcitvity.startActivity(intent);
    }

    /**
     * 根据菜单项打开对应的活动页面
     *
     * @return 是否已处理该菜单项
     */
    public static boolean handleOperation(Activity startActivity,int menu, String serverId, String classId) {
        // taskUrl stays null for any menu id not listed, which makes the result false. The
        // discussion item returns true at once, though its screen opens only after the course
        // loads.
        String taskUrl = null;
        if (menu == R.string.attach_discuss_mission) {
            //转换成 Activity
            openTopicForClass(startActivity,serverId,classId);
            return true;
        } else if (menu == R.string.attach_sign_in) {//签到
            // Arguments fill the URL template's format slots in order; puid and uid are read from
            // the current account at call time.
            taskUrl = String.format(com.elnoren.mobile.ApiUrls.signUrl(), serverId, classId, AccountManager.getInstance().getAccount().getPuid(), 1, 0);
        } else if (menu == R.string.attach_vote) {//投票
            taskUrl = String.format(app.api2.ApiUrls.quickVoteUrl(), serverId, classId);
        } else if (menu == R.string.course_task_work) {//作业
            taskUrl = CourseUrlsKt.workLibUrl(serverId, classId, 1);
        } else if (menu == R.string.attach_sel_person) {//随堂选人
            taskUrl = String.format(app.api2.ApiUrls.selectPersonUrl(), serverId, classId, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        } else if (menu == R.string.attach_preemptive_answer) {//抢答
            taskUrl = String.format(app.api2.ApiUrls.createTaskAnswerUrl(), serverId, classId, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        } else if (menu == R.string.attach_vote_question) {//投票问卷
            taskUrl = String.format(app.api2.ApiUrls.preAddQuestionCourseUrl(), serverId, classId, AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), 1, 0);
        } else if (menu == R.string.attach_grade) {//评分
            taskUrl = String.format(ApiUrls.createTaskGradeUrl(), serverId, classId, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        } else if (menu == R.string.attach_missions) {//选择教学任务
            taskUrl = app.api2.ApiUrls.newPublishSettingUrl(serverId, classId);
        }
        if (taskUrl != null) {
            WebAppLauncher.launchWithTitle(startActivity, "", taskUrl);
            return true;
        } else {
            return false;
        }
    }



    /**
     * 话题讨论，需要先获取Course,再在对应的Clazz 上打开 类
     */
    public static void openTopicForClass(Activity startActivity,String serverId,String classId){
        // The activity is cast to LifecycleOwner, so it must implement it or the cast throws. The
        // observer returns on a null course or an empty class list. Otherwise it opens the first
        // class whose id equals classId; with no match nothing opens.
        CourseHelper.loadCourseDetail(startActivity, serverId, (LifecycleOwner) startActivity, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                if (course == null || course.clazzList.isEmpty()) {
                    return;
                }
                for (Clazz tempClazz : course.clazzList) {
                    if (StringUtils3.isEqual(classId, tempClazz.id)) {//说明有班级
                        openTopicDiscussion(startActivity,course,tempClazz);
                        break;
                    }
                }
            }
        });
    }


}
