/*
 * Acts as a process-wide singleton that forwards navigation and lookup requests from course
 * screens to a pluggable CourseNavigator held in callback. Nothing happens until setCallback
 * installs a navigator: every void method then does nothing, and the getters return 0 or null.
 * Several wrappers call a navigator method with a different name, for example openWebPage forwards
 * to openSearch and openChat to openTeacherList, so check the target before changing one.
 * Arguments pass through unchanged, except that openClazz may first fill in an empty clazz list.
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

public class MoocActionManager {

    /**
     * Created lazily by getInstance; being public and static, it can also be read or replaced
     * directly.
     */
    public static MoocActionManager instance;
    /**
     * The single navigator shared by all callers; it is null until setCallback runs, and setting
     * it again replaces the previous one for every later call.
     */
    public CourseNavigator callback;

    /**
     * Synchronized on the class, so two threads making the first call at once still end up sharing
     * one instance.
     */
    public synchronized static MoocActionManager getInstance() {
        if (instance == null) {
            instance = new MoocActionManager();
        }
        return instance;
    }

    public void setCallback(CourseNavigator callback) {
        this.callback = callback;
    }

    public CourseNavigator getCallback() {
        return callback;
    }

    /**
     * Asks the navigator for its home fragment; with no navigator installed it returns null rather
     * than throwing.
     */
    public Fragment getCurrentFragment() {
        if (callback != null) {
            return callback.getHomeFragment();
        } else {
            return null;
        }
    }

    /**
     * When a navigator is set, clazz must be non-null because its course field is read; with no
     * navigator the argument is ignored, so a null clazz passes silently.
     */
    public void openClazz(Context context, Clazz clazz, boolean openMission) {
        if (callback != null) {
            // replace a missing clazz list with an empty one before opening
            if (clazz.course != null && clazz.course.clazzList == null) {
                clazz.course.clazzList = new ArrayList<>();
            }
            callback.openClazz(context, clazz, openMission);
        }
    }

    /**
     * role, courseId and classId go to openCourseWithMode as given; no check is made here that
     * they match the course object.
     */
    public void openCourseRole(Context context, Course course, int role, String courseId, String classId) {
        if (callback != null) {
            callback.openCourseWithMode(context, course, role, courseId, classId);
        }
    }

    public void openClassList(Context context, String courseid, String coursename, int isMirror, ArrayList<Clazz> clazzList) {
        if (callback != null) {
            callback.openClazzList(context, courseid, coursename, isMirror, clazzList);
        }
    }

    public void openWebPage(Context context, String title, String url, String extras) {
        if (callback != null) {
            callback.openSearch(context, title, url, extras);
        }
    }

    public void openBbsThread(Context context, String bbsid) {
        if (callback != null) {
            callback.openStudy(context, bbsid);
        }
    }

    public void openCourseTool(Context context, String title, int usetool, String url, Course course) {
        if (callback != null) {
            callback.openCourseFromInfo(context, title, usetool, url, course);
        }
    }

    public void openTopic(Context context, String bbsId, String groupId, long topicId) {
        if (callback != null) {
            callback.openTaskDetail(context, bbsId, groupId, topicId);
        }
    }

    public void openToolWeb(Context context, String title, int usetool, String url) {
        if (callback != null) {
            callback.openExam(context, title, usetool, url);
        }
    }

    public void openCloseablePage(Context context, String title, int usetool, String url, int closeable) {
        if (callback != null) {
            callback.openKnowledge(context, title, usetool, url, closeable);
        }
    }

    /**
     * Passes the context to the callback; always returns false.
     */
    public boolean requestLogin(Context context) {
        if (callback != null) {
            callback.canOpenCourse(context);
        }
        return false;
    }

    public void openNativeWeb(Activity activity, String url, String title, int requestCode, String jsonParams, String conf) {
        if (callback != null) {
            callback.openChapterList(activity, url, title, requestCode, jsonParams, conf);
        }
    }

    public void openJsonDialog(Activity activity, String json) {
        if (callback != null) {
            callback.openChapters(activity, json);
        }
    }

    public void openJsonPage(Context context, String json, int requestCode) {
        if (callback != null) {
            callback.openLive(context, json, requestCode);
        }
    }

    public void openJsonWindow(Context context, String json) {
        if (callback != null) {
            callback.openCourse(context, json);
        }
    }

    public void openDatePage(Activity activity, String date, int status, String title) {
        if (callback != null) {
            callback.openDiscussion(activity, date, status, title);
        }
    }

    public void openJsonActivity(Activity activity, String json) {
        if (callback != null) {
            callback.openNotes(activity, json);
        }
    }

    public void openNoteEditor(Activity activity, String uId, String noteCid, boolean edit) {
        if (callback != null) {
            callback.openFolder(activity, uId, noteCid, edit);
        }
    }

    public void openRequestPage(Activity activity, int requestCode) {
        if (callback != null) {
            callback.openRequestPage(activity, requestCode);
        }
    }

    public void openMainPage(Context context) {
        if (callback != null) {
            callback.openHome(context);
        }
    }

    /**
     * The parameter shadows the field of the same name, so this.callback is the navigator and
     * callback is the StringCallback handed on to it.
     */
    public void openSettings(Context context, StringCallback callback) {
        if (this.callback != null) {
            this.callback.openSettings(context, callback);
        }
    }

    public void goBack(Activity activity) {
        if (callback != null) {
            callback.finishCourse(activity);
        }
    }

    public void sendValue(Activity activity, String value) {
        if (callback != null) {
            callback.openCourseHome(activity, value);
        }
    }

    public void openToolPage(Activity activity, String title, int usetool, String url, int requestCode) {
        if (callback != null) {
            callback.openResource(activity, title, usetool, url, requestCode);
        }
    }

    /**
     * Same shadowing as openSettings: this.callback is the navigator, and the parameter is
     * forwarded to it.
     */
    public void openCourseSettings(Context context, StringCallback callback) {
        if (this.callback != null) {
            this.callback.openCourseSettings(context, callback);
        }
    }

    /**
     * Argument order changes here: the petal comes first and the activity last, matching
     * bindPetal.
     */
    public void openPetalPage(ViewMoocPetal flower, String courseid, String classid, Activity activity) {
        if (callback != null) {
            callback.bindPetal(flower, courseid, classid, activity);
        }
    }

    public void openChat(Context context, String chatid) {
        if (callback != null) {
            callback.openTeacherList(context, chatid);
        }
    }

    /**
     * imageList and offset are passed through untouched; this method does no range check of offset
     * against imageList.
     */
    public void showImages(Context context, List<String> imageList, int offset) {
        if (callback != null) {
            callback.openSelectionList(context, imageList, offset);
        }
    }

    /**
     * Starts from 0, so callers get 0 both when no navigator is set and when the navigator itself
     * reports 0; the two cases cannot be told apart here.
     */
    public int getChatStatus(Context context, String chatId) {

        int state = 0;
        if (callback != null) {
            state = callback.getCourseRole(context, chatId);
        }
        return state;
    }

    /**
     * Returns null when no navigator is set; callers must handle that before adding the fragment.
     */
    public Fragment getForumFragment(String bbsid) {

        Fragment f = null;
        if (callback != null) {
            f = callback.createCourseFragment(bbsid);
        }
        return f;
    }

    /**
     * Null here means either no navigator or a navigator that returned null.
     */
    public String getUserIdentity(Context context) {

        String state = null;
        if (callback != null) {
            state = callback.getCurrentUid(context);
        }
        return state;
    }

    /**
     * Same null rule as getForumFragment, but it asks the navigator through createFragmentByTag.
     */
    public Fragment getBbsFragment(String bbsid) {
        Fragment f = null;
        if (callback != null) {
            f = callback.createFragmentByTag(bbsid);
        }
        return f;
    }

    public void openKnowledgeDetail(Context context, Course course, Knowledge knowledge) {
        if (callback != null) {
            callback.openKnowledgeDetail(context, course, knowledge);
        }
    }

    /**
     * Counterpart of openKnowledgeDetail for the Course2 and Knowledge2 models, forwarded to
     * openKnowledgeDetailV2.
     */
    public void openKnowledgeDetail2(Context context, Course2 course, Knowledge2 knowledge) {
        if (callback != null) {
            callback.openKnowledgeDetailV2(context, course, knowledge);
        }
    }

}
