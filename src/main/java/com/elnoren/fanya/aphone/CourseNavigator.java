/*
 * Declares the navigation and lookup operations of the course module. Most methods open a screen
 * from a Context or an Activity and return nothing; others create fragments. A few answer queries:
 * a course role, the current uid, and whether a course can be opened. Callers depend only on this
 * interface, and an implementing class supplies the behaviour.
 */
package com.elnoren.fanya.aphone;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.fanya.aphone.ui.course.StringCallback;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.flower.ViewMoocPetal;

import java.util.ArrayList;
import java.util.List;

public interface CourseNavigator {

    void openHome(Context context);

    void openResource(Activity activity,
        String courseId,
        int isMirror,
        String classId,
        int selectMode);

    Fragment getHomeFragment();

    Fragment createCourseFragment(String ownerId);

    void openFolder(Activity activity,
        String title,
        String rootId,
        boolean isTeacher);

    void openTaskDetail(Context context, String courseId, String classId, long taskId);

    /**
     * Returns the role as an int. For comparison, CourseHelper.parseCourse reads role with optInt,
     * so a missing role is 0 there.
     */
    int getCourseRole(Context context, String courseId);

    void openNotes(Activity activity, String rootId);

    void openTeacherList(Context context, String courseId);

    void openChapters(Activity activity, String classId);

    void openRequestPage(Activity activity, int currentIndex);

    /**
     * Takes the Course2/Knowledge2 detail beans, whereas openKnowledgeDetail takes the
     * common-model Course and Knowledge.
     */
    void openKnowledgeDetailV2(Context activity, Course2 course2, Knowledge2 knowledge2);

    void openLive(Context context, String courseId, int isMirror);

    void openCourseHome(Activity activity, String courseId);

    void openCourseWithMode(Context context, Course sourceCourse, int isMirror, String from, String rootId);

    void openSearch(Context context, String classId, String courseId, String keyword);

    void openClazz(Context context, Clazz clazz, boolean isCourseFragment);

    void openChapterList(Activity activity,
        String title,
        String courseId,
        int isMirror,
        String clazzId,
        String from);

    void openCourse(Context context, String courseId);

    void openExam(Context context, String courseId, int isMirror, String rootId);

    void openKnowledge(Context context, String courseId, int isMirror, String rootId, int requestCode);

    void openDiscussion(Activity activity,
        String courseId,
        int isMirror,
        String rootId);

    void bindPetal(ViewMoocPetal petal, String title, String courseId, Activity activity);

    void openStudy(Context context, String courseId);

    boolean canOpenCourse(Context context);

    String getCurrentUid(Context context);

    void openKnowledgeDetail(Context context,
        Course sourceCourse,
        Knowledge knowledge);

    /**
     * The outcome comes back through the StringCallback rather than a return value; openSettings
     * follows the same pattern.
     */
    void openCourseSettings(Context context, StringCallback callback);

    void openCourseFromInfo(Context context,
        String from,
        int fromType,
        String rootId,
        Course course);

    void openSettings(Context context, StringCallback callback);

    void openSelectionList(Context context, List<String> resultIds, int selectMode);

    /**
     * Takes an ArrayList of Clazz, which matches the return type of CourseHelper.copyClazzList.
     */
    void openClazzList(Context context,
        String courseId,
        String rootId,
        int isMirror,
        ArrayList<Clazz> classIds);

    void finishCourse(Activity host);

    Fragment createFragmentByTag(String tag);
}
