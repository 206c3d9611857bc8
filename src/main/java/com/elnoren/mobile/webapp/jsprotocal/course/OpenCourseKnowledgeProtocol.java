/*
 * Opens a chapter's content screen from a web page. The parameters are parsed into ChapterDetails,
 * and a null result or a null or empty chapter list ends the call. openChapterDetail then asks
 * CourseHelper for the course detail. Inside that callback it asks again for the same id, and only
 * the inner result is used. From it the code builds the ChapterDetailActivity intent, taking the
 * knowledge id from the chapter at activeIndex.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.bean.ChapterDetails;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

/**
 * 打开课程章节内容
 */
@Protocol(name = "CLIENT_OPEN_COURSE_KNOWLEDGE")
public class OpenCourseKnowledgeProtocol extends BaseJsExecutor {

    public OpenCourseKnowledgeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) return;
        final ChapterDetails chapterDetail = GsonHolder.gson().fromJson(params, ChapterDetails.class);
        // The list check guarantees at least one chapter before openChapterDetail indexes into it.
        if (chapterDetail == null || chapterDetail.getChapterList() == null || chapterDetail.getChapterList().isEmpty())
            return;
        openChapterDetail(chapterDetail);
    }

    public final void openChapterDetail(final ChapterDetails details) {
        // The Course object only carries the id; the id passed on is details.getId().
        BaseGearBean baseGearBean = new Course();
        baseGearBean.id = details.getId();
        CourseHelper.loadCourseDetail(getActivity(), baseGearBean.id,
                getFragment(), new Observer<Course>() {
                    @Override
                    public void onChanged(@Nullable Course course) {
                        // The outer callback ignores its own course value and starts a second load
                        // with the same id, using the fragment from getFragment again.
                        BaseGearBean baseGearBean = new Course();
                        baseGearBean.id = details.getId();
                        CourseHelper.loadCourseDetail(activity,
                                baseGearBean.id, getFragment(), new Observer<Course>() {
                                    @Override
                                    public void onChanged(@Nullable Course course) {
                                        // A null course from the inner load opens nothing.
                                        if (course != null) {
                                            // The activity may have been destroyed while the
                                            // detail loaded, so the screen is only started on one
                                            // that is still alive.
                                            if (ImageLoader2.isActivityDestroyed(activity)) {
                                                return;
                                            }
                                            // isMirror is forced to 1 on the loaded course before
                                            // it is sent, so the chapter screen always receives 1
                                            // whatever the server returned.
                                            course.isMirror = 1;
                                            int activeIndex = details.getActiveIndex();
                                            // activeIndex must lie within the chapter list; for
                                            // example activeIndex 2 with three chapters opens the
                                            // third chapter's id, while an index of 3 would throw
                                            // IndexOutOfBoundsException.
                                            String knowledgeId = details.getChapterList().get(activeIndex).getId();
                                            Intent intent = new Intent(activity, ChapterDetailActivity.class);
                                            intent.putExtra("knowledgeId", knowledgeId);
                                            intent.putExtra("courseId", course.id);
                                            // The origin is always sent as "teacher", whatever the
                                            // calling page.
                                            intent.putExtra("comefrom", "teacher");
                                            intent.putExtra("isMirror", course.isMirror);
                                            activity.startActivity(intent);
                                        }
                                    }
                                });
                    }
                });
    }
}
