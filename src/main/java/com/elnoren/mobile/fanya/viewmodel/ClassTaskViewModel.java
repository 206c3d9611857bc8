/*
 * Backs a class task screen: it sends course, lesson and class queries to a
 * CourseScheduleRepository and returns their LiveData results, and it builds the ordered TaskItem
 * lists that make up the task panel. Several request methods add the current account's puid from
 * AccountManager before they delegate. The four list builders share one layout: a label row, a
 * block of activity panels, a self-content section whose entries depend on a CourseAuthority or a
 * hasAssociate flag, and a more-resources section that depends partly on AppConfig.ENABLE_NOTE.
 * loadCurriculum and loadZhiBoStatus attach repository sources to the two MediatorLiveData fields,
 * which then post a value only for a usable successful response.
 */
package com.elnoren.mobile.fanya.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.gartetor.to.TData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.bean.ZhiBoStatus;
import com.elnoren.mobile.course.curriculum.bean.ElnoRenClass;
import com.elnoren.mobile.course.curriculum.bean.TecentMeeting;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.fanya.persistence.CourseScheduleRepository;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.to.TMsg;

import app.net2.Resource2;

import com.elnoren.mobile.ApiUrls;

import app.dalnetia.DalneTiaUrls;

import api.service.CourseUrlsKt;

import config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending AndroidViewModel makes the Application available through getApplication(), and every
 * list builder uses it to resolve string resources. Labels therefore use the configuration that is
 * active when a list is built, and a later locale change needs the list to be rebuilt.
 */
public class ClassTaskViewModel extends AndroidViewModel {
    /**
     * Assigned once in the constructor; every LiveData-returning query in this class delegates to
     * it. The field is public and mutable, so reassigning it from outside redirects all of those
     * queries at once.
     */
    public CourseScheduleRepository repository;

    public ClassTaskViewModel(@NonNull Application application) {
        super(application);
        // The repository gets the application context, not an activity context, so it is not tied
        // to any one activity while this ViewModel survives configuration changes.
        repository = new CourseScheduleRepository(application.getApplicationContext());
    }

    /**
     * 获取课程任务章节数据的参数组装
     *
     * @param currentCourseId 当前课程id
     * @param clazzId         班级id
     * @param course          课程信息
     * @param chapterList     课程目录
     * @return 资料列表数据
     */
    public LiveData<Resource2<Result>> loadChapterData(String currentCourseId, String clazzId, Course course, List<Knowledge> chapterList) {
        // The course and chapter list are turned into the selectInfo JSON string first. If that
        // fails the string is empty, and the empty string is still passed to fetchClassTasks with
        // the two ids.
        String param = buildSelectInfoJson(course, chapterList);
        return repository.fetchClassTasks(currentCourseId, clazzId, param);
    }

    public LiveData<Resource2<String>> queryLessonTask(String lessonId, String lessonConfigUuid, String courseNoteCid, String curriculumId) {
        // The current account's puid is read from AccountManager on each call and placed first.
        // Switching accounts between two calls therefore changes which user the request is made
        // for, even with the same lesson and curriculum ids.
        return repository.fetchLessonNote(AccountManager.getInstance().getAccount().getPuid(), lessonId, lessonConfigUuid, courseNoteCid, curriculumId);
    }

    /**
     * Unlike queryLessonTask, the caller passes puid here; this method reads nothing from
     * AccountManager and passes both arguments through unchanged.
     */
    public LiveData<Resource2<TData<String>>> queryFolder(String puid, String fid) {
        return repository.fetchUserFolder(puid, fid);
    }

    /**
     * Produces {"selectInfo":{"id","imageurl","name","chapterList":[...]}} with one chapterList
     * object per Knowledge. Example: a course with two chapters gives a chapterList array of
     * length 2, and a null or empty list gives an empty array. course must be non-null because its
     * fields are read before any check or try-protected fallback can help.
     */
    public final String buildSelectInfoJson(Course course, List<Knowledge> chapterList) {
        try {
            JSONObject jsonObjectSelectInfo = new JSONObject();
            // org.json's put removes the key when the value is null. A course with a null imageurl
            // or name therefore produces an object without that key, not a JSON null.
            jsonObjectSelectInfo.put("id", course.id);
            jsonObjectSelectInfo.put("imageurl", course.imageurl);
            jsonObjectSelectInfo.put("name", course.name);
            JSONArray jsonArrayChapter = new JSONArray();
            if (chapterList != null && !chapterList.isEmpty()) {
                for (Knowledge chapter : chapterList) {
                    // Only course.id and chapter.id change between entries. The remaining
                    // knowledgeCardsUrl arguments are the same constants for every chapter, so
                    // each chapter's url differs from the others only through its chapter id.
                    String url = app.api2.ApiUrls.knowledgeCardsUrl("", course.id, chapter.id, 0, 1, "false", "");
                    JSONObject jsonObjectChapter = new JSONObject();
                    jsonObjectChapter.put("id", chapter.id);
                    jsonObjectChapter.put("name", chapter.name);
                    jsonObjectChapter.put("label", chapter.label);
                    // The url is stored next to the chapter's own fields, so each chapter object
                    // carries everything needed to open its cards without a second lookup against
                    // the course.
                    jsonObjectChapter.put("url", url);
                    jsonObjectChapter.put("layer", chapter.layer);
                    jsonArrayChapter.put(jsonObjectChapter);
                }
            }
            // The array is attached even when it is empty, so a consumer of this JSON always finds
            // a chapterList key under selectInfo.
            jsonObjectSelectInfo.put("chapterList", jsonArrayChapter);
            JSONObject jsonObject = new JSONObject();
            // The course object is nested under a single selectInfo key, and the returned string
            // is the whole wrapper, not just the inner object.
            jsonObject.put("selectInfo", jsonObjectSelectInfo);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * All four arguments pass straight through; as with queryFolder, the caller supplies puid
     * instead of it being read from AccountManager.
     */
    public LiveData<Resource2<TData<ElnoRenClass>>> queryElnoRenClass(String courseId, String classId, String className, String puid) {
        return repository.queryClassInfo(courseId, classId, className, puid);
    }

    /**
     * Only the class name and puid are forwarded; no course or class id goes into this meeting
     * lookup.
     */
    public LiveData<Resource2<TData<TecentMeeting>>> queryTecentMeeting(String className, String puid) {
        return repository.queryMeetingList(className, puid);
    }

    public LiveData<Resource2<String>> updateLocation(String lessonId, String lessonConfigUuid, String location, String onlineLocation, String meetCode, int updateLocationType, String curriculumId) {
        // updateLocationType and the location strings are forwarded without any validation here.
        // The current account's puid is put in front of them, as in queryLessonTask.
        return repository.updateLessonLocation(AccountManager.getInstance().getAccount().getPuid(), lessonId, lessonConfigUuid, location, onlineLocation, meetCode, updateLocationType, curriculumId);
    }

    /**
     * Kept for callers through setCourseAuthority and getCourseAuthority. None of the list
     * builders read this field; buildTaskList and buildFullTaskList take the authority as an
     * argument, so the stored value affects a list only if the caller passes it in.
     */
    public CourseAuthority courseAuthority;

    public CourseAuthority getCourseAuthority() {
        return courseAuthority;
    }

    /**
     * Public and mutable so callers can observe it directly. Inside this class, only the observer
     * attached in loadCurriculum writes to it.
     */
    public MediatorLiveData<Curriculum> curriculumLiveData = new MediatorLiveData<>();

    /**
     * Returns the mediator typed as plain LiveData, so code holding only this getter's result
     * cannot add sources or post values, although the field itself stays public.
     */
    public LiveData<Curriculum> getCurriculumLiveData() {
        return curriculumLiveData;
    }

    /**
     * Builds a panel with no URL. Only the title is set on its ToolInfo, so the toolType string is
     * the only thing that tells such panels apart beyond their title and icon.
     */
    public TaskItem createToolItem(String toolType, String title, int type, int icon) {
        ToolInfo info = new ToolInfo();
        info.setTitle(title);
        // TaskItem takes the tool type first, then the view type ordinal and the icon resource id.
        // The ToolInfo is attached afterwards through setInfo.
        TaskItem taskItem = new TaskItem(toolType, type, icon);
        taskItem.setInfo(info);
        return taskItem;
    }

    /**
     * Shorthand for createWebItemWithToolbar with toolbar type 2. In every builder, each web panel
     * is made through this method except the local file entry, which passes 0.
     */
    public TaskItem createWebItem(String title, int type, int icon, String url) {
        return createWebItemWithToolbar(title, type, icon, url, 2);
    }

    /**
     * Every web panel shares the tool type cx_web. The URL and toolbar type in ToolInfo are
     * therefore what separate two web panels beyond their title and icon.
     */
    public TaskItem createWebItemWithToolbar(String title, int type, int icon, String url, int toolBarType) {
        ToolInfo info = new ToolInfo();
        info.setTitle(title);
        info.setToolbarType(toolBarType);
        info.setUrl(url);
        // name() returns the enum constant's declared name, so renaming cx_web in ToolType changes
        // the string stored on every web item.
        TaskItem taskItem = new TaskItem(ToolType.cx_web.name(), type, icon);
        taskItem.setInfo(info);
        return taskItem;
    }

    /**
     * Builds the compact panel: eight activity entries, a More label, then self content gated by
     * CourseAuthority flags, then more resources. Example: a null authority with ENABLE_NOTE false
     * gives 20 items, 4 of them labels. With allowedUsePpt, information, notice and homework all
     * equal to 1 and ENABLE_NOTE true, it gives 25.
     */
    public List<TaskItem> buildTaskList(Course course, Clazz clazz, CourseAuthority mCourseAuthority) {
        List<TaskItem> list = new ArrayList<>();
        // Each label is resolved through the Application's resources at build time; nothing is
        // cached between calls.
        String text = getApplication().getResources().getString(R.string.course_task_active);
        // Label rows pass icon 0 and use an ItemType ordinal as their int view type. Ordinals
        // follow the enum's declaration order, so reordering TaskItem.ItemType changes every one
        // of these values.
        list.add(new TaskItem(text, TaskItem.ItemType.ITEM_LABEL_1.ordinal(), 0));
        // String.format fills the signUrl() template by position with course id, class id, current
        // puid, 1 and 0. Java's Formatter ignores extra arguments, but throws
        // MissingFormatArgumentException if the template has more specifiers than this call
        // supplies.
        String url = String.format(ApiUrls.signUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1, 0);
        String title = getApplication().getResources().getString(R.string.attach_sign_in);
        list.add(createWebItem(title, TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_sign, url));

        // quickVoteUrl's template gets only the course and class ids, unlike the sign-in template,
        // which also gets the puid.
        String votename = String.format(app.api2.ApiUrls.quickVoteUrl(), course.id, clazz.id);
        list.add(createWebItem(getApplication().getResources().getString(R.string.attach_vote), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_vote, votename));
        // selectPersonUrl and createTaskAnswerUrl get the same six arguments in the same order:
        // course, class, 1, puid, an empty string, 0. Keep each call matched to its own template's
        // specifiers.
        String selectpersonurl = String.format(app.api2.ApiUrls.selectPersonUrl(), course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        list.add(createWebItem(getApplication().getResources().getString(R.string.attach_sel_person), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_select_person, selectpersonurl));
        String preemptiveurl = String.format(app.api2.ApiUrls.createTaskAnswerUrl(), course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        list.add(createWebItem(getApplication().getResources().getString(R.string.attach_preemptive_answer), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_answer, preemptiveurl));
        // Class discussion is a tool item, not a web item, so it has no URL; the cx_class_discuss
        // name is the only thing that identifies it.
        list.add(createToolItem(ToolType.cx_class_discuss.name(), getApplication().getResources().getString(R.string.attach_discuss_mission), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_topic_discuss));
        String questionurl = String.format(app.api2.ApiUrls.preAddQuestion2QuizUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid());

        list.add(createWebItem(getApplication().getResources().getString(R.string.attach_test_mission), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_test, questionurl));
        list.add(createToolItem(ToolType.cx_camera.name(), getApplication().getResources().getString(R.string.attach_take_pic), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_phote));
        // This template receives both the puid and the uid of the current account. It is the only
        // URL in this list that also takes uid.
        String voiceurl = String.format(app.api2.ApiUrls.preAddQuestionCourseUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), 1, 0);
        list.add(createWebItem(getApplication().getResources().getString(R.string.attach_vote_question), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_question, voiceurl));

        // The More label follows the eighth activity panel. This row appears only in buildTaskList
        // and buildAssociateTaskList.
        list.add(new TaskItem(getApplication().getResources().getString(R.string.forward_more), TaskItem.ItemType.ITEM_LABEL_MORE.ordinal(), 0));
        // Starts the self-content section. The label is added even when every gated entry below is
        // hidden, and chapter and discuss are added in every case, so the section always has at
        // least two entries.
        list.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_self_content), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));

        // Every authority check is null-safe and needs exactly 1. A null authority, 0 or any other
        // value hides the entry; for example, allowedUsePpt set to 2 leaves the teaching plan out.
        if (mCourseAuthority != null && mCourseAuthority.getAllowedUsePpt() == 1) {
            String ppturl = CourseUrlsKt.teachingPlanListUrl(course.id);
            list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_teach_plan), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_teach_plan, ppturl));
        }
        // Chapter is added whatever the authority says, so it always sits between the optional
        // teaching plan and the optional resource entry.
        list.add(createToolItem(ToolType.cx_chapter.name(), getApplication().getResources().getString(R.string.course_task_chapter), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_chapter));
        // information, notice and homework are each checked on their own, so any mix of the three
        // entries can appear, always in this order.
        if (mCourseAuthority != null && mCourseAuthority.getInformation() == 1) {
            list.add(createToolItem(ToolType.cx_course_resource.name(), getApplication().getResources().getString(R.string.attach_datum), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_resource));
        }
        if (mCourseAuthority != null && mCourseAuthority.getNotice() == 1) {
            list.add(createToolItem(ToolType.cx_clazz_notice.name(), getApplication().getResources().getString(R.string.course_task_notice), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_notice));
        }
        // Homework is the only authority-gated entry built as a web item, and its work library URL
        // is built only when the flag is 1.
        if (mCourseAuthority != null && mCourseAuthority.getHomework() == 1) {
            String homeworkurl = CourseUrlsKt.workLibUrl(course.id, clazz.id, 1);
            list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_work), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_work, homeworkurl));
        }
        // Discuss closes the self-content section whatever the authority, just as chapter is
        // always present above it.
        list.add(createToolItem(ToolType.cx_discuss.name(), getApplication().getResources().getString(R.string.course_task_discuss), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_discuss));
        // The second ITEM_LABEL_2 row. Both section labels share this view type, so the type alone
        // does not tell self content from more resources; only their text and position do.
        list.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_more_resource), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));
        list.add(createToolItem(ToolType.cx_image.name(), getApplication().getResources().getString(R.string.attach_picture), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_choose_photo));
        list.add(createToolItem(ToolType.cx_video.name(), getApplication().getResources().getString(R.string.attach_video), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_video));
        list.add(createToolItem(ToolType.cx_cloud.name(), getApplication().getResources().getString(R.string.attach_yun_pan), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_cloud));
        // The folder upload URL is built from a null argument and 100, without any course or class
        // id.
        String localfileurl = DalneTiaUrls.getFolderUploadKeyUrl(null, 100);
        // This is the only entry built with toolbar type 0 instead of createWebItem's default of
        // 2.
        list.add(createWebItemWithToolbar(getApplication().getResources().getString(R.string.attach_local_pc_file), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_computer_file, localfileurl, 0));

        // AppConfig.ENABLE_NOTE is read each time the list is built. When it is off, the note
        // entry is missing and copy link and search each move up one position.
        if (AppConfig.ENABLE_NOTE) {
            list.add(createToolItem(ToolType.cx_note.name(), getApplication().getResources().getString(R.string.attach_note), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_note));
        }
        // Copy link is a tool item with no URL, listed after the optional note entry.
        list.add(createToolItem(ToolType.cx_copy_link.name(), getApplication().getResources().getString(R.string.attach_linker), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_link));
        String queryResourcesUrl = CourseUrlsKt.searchBoxUrl();
        // The search box URL takes no ids, so this last entry is the same for every course and
        // class passed in.
        list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_search_resource), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_search_resource, queryResourcesUrl));

        // A new ArrayList is returned on each call, so callers can change it without affecting
        // later builds.
        return list;
    }

    /**
     * Only stores the reference; it rebuilds no list and notifies no observer.
     */
    public void setCourseAuthority(CourseAuthority courseAuthority) {
        this.courseAuthority = courseAuthority;
    }


    /**
     * Adds no cleanup of its own and only calls the superclass.
     */
    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * 构造任务列表，空间资源部分根据是否有协同权限区分
     */
    public List<TaskItem> buildAssociateTaskList(Course course, Clazz clazz, boolean hasAssociate) {
        // Same structure as buildTaskList, but hasAssociate chooses the self-content section
        // instead of CourseAuthority flags. With ENABLE_NOTE false it gives 20 items when
        // hasAssociate is false and 24 when true; ENABLE_NOTE true adds one to each.
        List<TaskItem> list = new ArrayList<>();
        String text = getApplication().getResources().getString(R.string.course_task_active);
        // The label and the eight activity entries below match buildTaskList entry for entry,
        // including every URL template and argument order.
        list.add(new TaskItem(text, TaskItem.ItemType.ITEM_LABEL_1.ordinal(), 0));
        String url = String.format(ApiUrls.signUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1, 0);
        String title = getApplication().getResources().getString(R.string.attach_sign_in);
        list.add(createWebItem(title, TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_sign, url));

        String votename = String.format(app.api2.ApiUrls.quickVoteUrl(), course.id, clazz.id);
        list.add(createWebItem(getApplication().getResources().getString(R.string.attach_vote), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_vote, votename));
        String selectpersonurl = String.format(app.api2.ApiUrls.selectPersonUrl(), course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        list.add(createWebItem(getApplication().getResources().getString(R.string.attach_sel_person), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_select_person, selectpersonurl));
        String preemptiveurl = String.format(app.api2.ApiUrls.createTaskAnswerUrl(), course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        list.add(createWebItem(getApplication().getResources().getString(R.string.attach_preemptive_answer), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_answer, preemptiveurl));
        list.add(createToolItem(ToolType.cx_class_discuss.name(), getApplication().getResources().getString(R.string.attach_discuss_mission), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_topic_discuss));
        String questionurl = String.format(app.api2.ApiUrls.preAddQuestion2QuizUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid());

        list.add(createWebItem(getApplication().getResources().getString(R.string.attach_test_mission), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_test, questionurl));
        list.add(createToolItem(ToolType.cx_camera.name(), getApplication().getResources().getString(R.string.attach_take_pic), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_phote));
        String voiceurl = String.format(app.api2.ApiUrls.preAddQuestionCourseUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), 1, 0);
        list.add(createWebItem(getApplication().getResources().getString(R.string.attach_vote_question), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_question, voiceurl));

        // The More label marks the end of the eight activity panels here too, before the
        // self-content label.
        list.add(new TaskItem(getApplication().getResources().getString(R.string.forward_more), TaskItem.ItemType.ITEM_LABEL_MORE.ordinal(), 0));
        list.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_self_content), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));

        // With hasAssociate true, all six self-content entries appear with no checks, in the same
        // order buildTaskList uses when every authority flag is 1.
        if (hasAssociate) {
            String ppturl = CourseUrlsKt.teachingPlanListUrl(course.id);
            list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_teach_plan), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_teach_plan, ppturl));
            list.add(createToolItem(ToolType.cx_chapter.name(), getApplication().getResources().getString(R.string.course_task_chapter), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_chapter));
            list.add(createToolItem(ToolType.cx_course_resource.name(), getApplication().getResources().getString(R.string.attach_datum), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_resource));
            list.add(createToolItem(ToolType.cx_clazz_notice.name(), getApplication().getResources().getString(R.string.course_task_notice), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_notice));
            String homeworkurl = CourseUrlsKt.workLibUrl(course.id, clazz.id, 1);
            list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_work), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_work, homeworkurl));
            list.add(createToolItem(ToolType.cx_discuss.name(), getApplication().getResources().getString(R.string.course_task_discuss), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_discuss));
        } else {
            // Without the associate flag only notice and homework remain. Chapter and discuss,
            // which buildTaskList always shows, are left out here.
            list.add(createToolItem(ToolType.cx_clazz_notice.name(), getApplication().getResources().getString(R.string.course_task_notice), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_notice));
            String homeworkurl = CourseUrlsKt.workLibUrl(course.id, clazz.id, 1);
            list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_work), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_work, homeworkurl));
        }
        // From here on the more-resources section matches buildTaskList exactly, including the
        // ENABLE_NOTE check.
        list.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_more_resource), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));
        list.add(createToolItem(ToolType.cx_image.name(), getApplication().getResources().getString(R.string.attach_picture), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_choose_photo));
        list.add(createToolItem(ToolType.cx_video.name(), getApplication().getResources().getString(R.string.attach_video), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_video));
        list.add(createToolItem(ToolType.cx_cloud.name(), getApplication().getResources().getString(R.string.attach_yun_pan), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_cloud));
        String localfileurl = DalneTiaUrls.getFolderUploadKeyUrl(null, 100);
        list.add(createWebItemWithToolbar(getApplication().getResources().getString(R.string.attach_local_pc_file), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_computer_file, localfileurl, 0));

        if (AppConfig.ENABLE_NOTE) {
            list.add(createToolItem(ToolType.cx_note.name(), getApplication().getResources().getString(R.string.attach_note), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_note));
        }
        list.add(createToolItem(ToolType.cx_copy_link.name(), getApplication().getResources().getString(R.string.attach_linker), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_link));
        String queryResourcesUrl = CourseUrlsKt.searchBoxUrl();
        list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_search_resource), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_search_resource, queryResourcesUrl));

        return list;
    }

    /**
     * The map is forwarded as it is; this method adds no puid or other parameter to it, and the
     * result comes back as a raw TData.
     */
    public LiveData<Resource2<TData>> queryByParams(HashMap<String, String> map) {
        return repository.queryByParams(map);
    }

    public LiveData<Resource2<String>> queryTeachPlanPpt(String lessonId, String lessonConfigUuid, String teachPlanPPTObjectId, String teachPlanId, String teachPlanName, String curriculumId) {
        // Calls the repository's updateTeachPlan, putting the current account's puid in front of
        // the lesson, teaching plan and curriculum identifiers.
        return repository.updateTeachPlan(AccountManager.getInstance().getAccount().getPuid(), lessonId, lessonConfigUuid, teachPlanPPTObjectId, teachPlanId, teachPlanName, curriculumId);
    }

    /**
     * 根据全局完整信息构造我的任务页列表
     */
    public List<TaskItem> buildFullTaskList(Course course, Clazz clazz, CourseAuthority mCourseAuthority) {
        // Builds the full panel: fifteen activity entries with no More label, then the same
        // authority-gated self content and more resources as buildTaskList. A null authority with
        // ENABLE_NOTE false gives 26 items; all four authority flags set to 1 with ENABLE_NOTE
        // true gives 31.
        List<TaskItem> list = new ArrayList<>();
        String text = getApplication().getResources().getString(R.string.course_task_active);
        // 活动
        list.add(new TaskItem(text, TaskItem.ItemType.ITEM_LABEL_1.ordinal(), 0));
        // 签到
        {
            // Each braced block keeps its local URL variable to that block, so names such as url
            // or homeworkurl cannot leak into the next entry.
            String url = String.format(ApiUrls.signUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1, 0);
            String title = getApplication().getResources().getString(R.string.attach_sign_in);
            list.add(createWebItem(title, TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_sign, url));

        }
        // 投票
        {
            String votename = String.format(app.api2.ApiUrls.quickVoteUrl(), course.id, clazz.id);
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_vote), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_vote, votename));
        }
        // 选人
        {
            String selectpersonurl = String.format(app.api2.ApiUrls.selectPersonUrl(), course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_sel_person), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_select_person, selectpersonurl));
        }
        // 抢答
        {
            String preemptiveurl = String.format(app.api2.ApiUrls.createTaskAnswerUrl(), course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_preemptive_answer), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_answer, preemptiveurl));
        }
        // 班级讨论
        {
            // As in buildTaskList, class discussion has no URL and is identified only by its tool
            // type.
            list.add(createToolItem(ToolType.cx_class_discuss.name(), getApplication().getResources().getString(R.string.attach_discuss_mission), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_topic_discuss));
        }
        // 测验
        {
            String questionurl = String.format(app.api2.ApiUrls.preAddQuestion2QuizUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid());
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_test_mission), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_test, questionurl));
        }
        // 拍照
        {
            list.add(createToolItem(ToolType.cx_camera.name(), getApplication().getResources().getString(R.string.attach_take_pic), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_phote));
        }
        // 提问
        {
            String voiceurl = String.format(app.api2.ApiUrls.preAddQuestionCourseUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), 1, 0);
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_vote_question), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_question, voiceurl));
        }
        // 评分
        {
            // The grade template gets the same six-argument shape as the select-person and
            // quick-answer templates: course, class, 1, puid, an empty string, 0.
            String gradeurl = String.format(ApiUrls.createTaskGradeUrl(), course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_grade), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_score, gradeurl));
        }
        // 任务
        {
            // This URL and the ones below come from helper methods that take the ids directly, not
            // from String.format templates, so no count of format specifiers has to match here.
            String thinurl = app.api2.ApiUrls.newPublishSettingUrl(course.id, clazz.id);
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_missions), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_group_mission, thinurl));
        }
        // 计时
        {
            // The timer entry's URL depends only on the course and class ids.
            String settingpersonurl = com.elnoren.mobile.ApiUrls.newCgUrl(course.id, clazz.id);
            list.add(createWebItem(getApplication().getResources().getString(R.string.att_class_task_timer), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_timer, settingpersonurl));
        }
        // 直播
        {
            // The live page URL gets the current puid and a fixed 1 as well as the course and
            // class ids.
            String liveUrl = com.elnoren.mobile.ApiUrls.liveTaskPageUrl(course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1);
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_live), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_live, liveUrl));
        }
        // 学生反馈
        {
            // Student feedback takes course, class and puid, the last entry in the activity block
            // that depends on the signed-in account.
            String settingUrl = com.elnoren.mobile.ApiUrls.createStuFeedbackUrl(course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid());
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_student_feed_back), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_feed_back, settingUrl));
        }
        // 白板
        {
            // The whiteboard and interactive class entries use course-level URL helpers and
            // nothing from the account.
            String whiteBoardUrl = CourseUrlsKt.whiteboardUrl(course.id, clazz.id);
            list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_white_board), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_white_board, whiteBoardUrl));
        }
        // 互动课堂
        {
            String onlineClassUrl = CourseUrlsKt.pptListUrl(course.id, clazz.id);
            list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_online_class), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_online_class, onlineClassUrl));
        }
        // 空间资源
        {
            // The self-content label is added before any gated entry, so it shows even when the
            // authority hides every optional item.
            list.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_self_content), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));
            // The same null-safe, equals-1 gating as buildTaskList; a null authority leaves only
            // chapter and discuss in this section.
            if (mCourseAuthority != null && mCourseAuthority.getAllowedUsePpt() == 1) {
                String ppturl = CourseUrlsKt.teachingPlanListUrl(course.id);
                list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_teach_plan), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_teach_plan, ppturl));
            }
            list.add(createToolItem(ToolType.cx_chapter.name(), getApplication().getResources().getString(R.string.course_task_chapter), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_chapter));
            if (mCourseAuthority != null && mCourseAuthority.getInformation() == 1) {
                list.add(createToolItem(ToolType.cx_course_resource.name(), getApplication().getResources().getString(R.string.attach_datum), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_resource));
            }
            if (mCourseAuthority != null && mCourseAuthority.getNotice() == 1) {
                list.add(createToolItem(ToolType.cx_clazz_notice.name(), getApplication().getResources().getString(R.string.course_task_notice), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_notice));
            }
            if (mCourseAuthority != null && mCourseAuthority.getHomework() == 1) {
                String homeworkurl = CourseUrlsKt.workLibUrl(course.id, clazz.id, 1);
                list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_work), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_work, homeworkurl));
            }
            list.add(createToolItem(ToolType.cx_discuss.name(), getApplication().getResources().getString(R.string.course_task_discuss), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_discuss));
        }
        // 其他资源 - 图片从相册选取，拍Video，云盘，本地文件，笔记，复制链接，搜索资源
        {
            // The more-resources section is the same as in the other three builders: six fixed
            // entries plus the optional note in fifth position.
            list.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_more_resource), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));
            list.add(createToolItem(ToolType.cx_image.name(), getApplication().getResources().getString(R.string.attach_picture), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_choose_photo));
            list.add(createToolItem(ToolType.cx_video.name(), getApplication().getResources().getString(R.string.attach_video), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_video));
            list.add(createToolItem(ToolType.cx_cloud.name(), getApplication().getResources().getString(R.string.attach_yun_pan), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_cloud));
            String localfileurl = DalneTiaUrls.getFolderUploadKeyUrl(null, 100);
            list.add(createWebItemWithToolbar(getApplication().getResources().getString(R.string.attach_local_pc_file), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_computer_file, localfileurl, 0));
            // The note check is made again here, so all four builders follow the flag's value at
            // call time.
            if (AppConfig.ENABLE_NOTE) {
                list.add(createToolItem(ToolType.cx_note.name(), getApplication().getResources().getString(R.string.attach_note), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_note));
            }
            list.add(createToolItem(ToolType.cx_copy_link.name(), getApplication().getResources().getString(R.string.attach_linker), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_link));
            String queryResourcesUrl = CourseUrlsKt.searchBoxUrl();
            list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_search_resource), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_search_resource, queryResourcesUrl));
        }
        // Like the other builders, it returns a new list on each call.
        return list;
    }

    /**
     * 构造课程的扩展任务列表（根据是否有协同权限配置了两种不同的任务列表）
     */
    public List<TaskItem> buildExtendedTaskList(Course course, Clazz clazz, boolean hasAssociate) {
        // Combines buildFullTaskList's fifteen activity entries with buildAssociateTaskList's
        // hasAssociate choice. With ENABLE_NOTE false it gives 26 items when hasAssociate is false
        // and 30 when true; ENABLE_NOTE true adds one.
        List<TaskItem> list = new ArrayList<>();
        String text = getApplication().getResources().getString(R.string.course_task_active);
        // 活动
        list.add(new TaskItem(text, TaskItem.ItemType.ITEM_LABEL_1.ordinal(), 0));
        // 签到
        {
            // The activity entries from here to the interactive class match buildFullTaskList one
            // for one.
            String url = String.format(ApiUrls.signUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1, 0);
            String title = getApplication().getResources().getString(R.string.attach_sign_in);
            list.add(createWebItem(title, TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_sign, url));

        }
        // 投票
        {
            String votename = String.format(app.api2.ApiUrls.quickVoteUrl(), course.id, clazz.id);
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_vote), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_vote, votename));
        }
        // 选人
        {
            String selectpersonurl = String.format(app.api2.ApiUrls.selectPersonUrl(), course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_sel_person), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_select_person, selectpersonurl));
        }
        // 抢答
        {
            String preemptiveurl = String.format(app.api2.ApiUrls.createTaskAnswerUrl(), course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_preemptive_answer), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_answer, preemptiveurl));
        }
        // 班级讨论
        {
            list.add(createToolItem(ToolType.cx_class_discuss.name(), getApplication().getResources().getString(R.string.attach_discuss_mission), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_topic_discuss));
        }
        // 测验
        {
            String questionurl = String.format(app.api2.ApiUrls.preAddQuestion2QuizUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid());
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_test_mission), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_test, questionurl));
        }
        // 拍照
        {
            list.add(createToolItem(ToolType.cx_camera.name(), getApplication().getResources().getString(R.string.attach_take_pic), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_phote));
        }
        // 提问
        {
            String voiceurl = String.format(app.api2.ApiUrls.preAddQuestionCourseUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), 1, 0);
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_vote_question), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_question, voiceurl));
        }
        // 评分
        {
            // Grading, tasks, timer, live, student feedback, whiteboard and interactive class are
            // the seven entries this builder has beyond buildAssociateTaskList.
            String gradeurl = String.format(ApiUrls.createTaskGradeUrl(), course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_grade), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_score, gradeurl));
        }
        // 任务
        {
            String thinurl = app.api2.ApiUrls.newPublishSettingUrl(course.id, clazz.id);
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_missions), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_group_mission, thinurl));
        }
        // 计时
        {
            String settingpersonurl = com.elnoren.mobile.ApiUrls.newCgUrl(course.id, clazz.id);
            list.add(createWebItem(getApplication().getResources().getString(R.string.att_class_task_timer), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_timer, settingpersonurl));
        }
        // 直播
        {
            String liveUrl = com.elnoren.mobile.ApiUrls.liveTaskPageUrl(course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1);
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_live), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_live, liveUrl));
        }
        // 学生反馈
        {
            String settingUrl = com.elnoren.mobile.ApiUrls.createStuFeedbackUrl(course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid());
            list.add(createWebItem(getApplication().getResources().getString(R.string.attach_student_feed_back), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_feed_back, settingUrl));
        }
        // 白板
        {
            String whiteBoardUrl = CourseUrlsKt.whiteboardUrl(course.id, clazz.id);
            list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_white_board), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_white_board, whiteBoardUrl));
        }
        // 互动课堂
        {
            String onlineClassUrl = CourseUrlsKt.pptListUrl(course.id, clazz.id);
            list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_online_class), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_online_class, onlineClassUrl));
        }
        // 空间资源
        {
            // The self-content label always appears, even on the hasAssociate false path, where
            // only two entries follow it.
            list.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_self_content), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));
            // hasAssociate true adds all six self-content entries with no authority checks; false
            // keeps only notice and homework.
            if (hasAssociate) {
                String ppturl = CourseUrlsKt.teachingPlanListUrl(course.id);
                list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_teach_plan), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_teach_plan, ppturl));
                list.add(createToolItem(ToolType.cx_chapter.name(), getApplication().getResources().getString(R.string.course_task_chapter), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_chapter));
                list.add(createToolItem(ToolType.cx_course_resource.name(), getApplication().getResources().getString(R.string.attach_datum), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_resource));
                list.add(createToolItem(ToolType.cx_clazz_notice.name(), getApplication().getResources().getString(R.string.course_task_notice), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_notice));
                String homeworkurl = CourseUrlsKt.workLibUrl(course.id, clazz.id, 1);
                list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_work), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_work, homeworkurl));
                list.add(createToolItem(ToolType.cx_discuss.name(), getApplication().getResources().getString(R.string.course_task_discuss), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_discuss));
            } else {
                list.add(createToolItem(ToolType.cx_clazz_notice.name(), getApplication().getResources().getString(R.string.course_task_notice), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_notice));
                String homeworkurl = CourseUrlsKt.workLibUrl(course.id, clazz.id, 1);
                list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_work), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_work, homeworkurl));
            }
        }
        // 其他资源 - 图片从相册选取，拍Video，云盘，本地文件，笔记，复制链接，搜索资源
        {
            // The more-resources section matches the other builders, so only the activity block
            // and the self-content choice make this list differ.
            list.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_more_resource), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));
            list.add(createToolItem(ToolType.cx_image.name(), getApplication().getResources().getString(R.string.attach_picture), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_choose_photo));
            list.add(createToolItem(ToolType.cx_video.name(), getApplication().getResources().getString(R.string.attach_video), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_video));
            list.add(createToolItem(ToolType.cx_cloud.name(), getApplication().getResources().getString(R.string.attach_yun_pan), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_cloud));
            String localfileurl = DalneTiaUrls.getFolderUploadKeyUrl(null, 100);
            list.add(createWebItemWithToolbar(getApplication().getResources().getString(R.string.attach_local_pc_file), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_computer_file, localfileurl, 0));
            if (AppConfig.ENABLE_NOTE) {
                list.add(createToolItem(ToolType.cx_note.name(), getApplication().getResources().getString(R.string.attach_note), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_note));
            }
            list.add(createToolItem(ToolType.cx_copy_link.name(), getApplication().getResources().getString(R.string.attach_linker), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_link));
            String queryResourcesUrl = CourseUrlsKt.searchBoxUrl();
            list.add(createWebItem(getApplication().getResources().getString(R.string.course_task_search_resource), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_search_resource, queryResourcesUrl));
        }
        return list;
    }

    /**
     * Both ids are forwarded as they are, and the panel data comes back wrapped in Resource2 and
     * TData without being unwrapped here.
     */
    public LiveData<Resource2<TData<CourseBottomPanel>>> getCourseBottomPanel(String courseId, String clazzId) {
        return repository.fetchCourseBottomPanelByClazz(courseId, clazzId);
    }

    /**
     * Inside this class, only the observer attached in loadZhiBoStatus writes to it. Its getter
     * returns the mediator type itself, so callers using it can also add sources or post values.
     */
    public MediatorLiveData<ZhiBoStatus> zhiBoStatusLiveData = new MediatorLiveData<>();

    public MediatorLiveData<ZhiBoStatus> getZhiBoStatusLiveData() {
        return zhiBoStatusLiveData;
    }

    /**
     * Requests the curriculum for the current puid and feeds it into curriculumLiveData through a
     * temporary source. MediatorLiveData observes its sources only while it has active observers,
     * so nothing is handled until something observes curriculumLiveData.
     */
    public void loadCurriculum(String lessonConfigUuid, String lessonId, String curriculumId) {
        LiveData<Resource2<TMsg<Curriculum>>> liveData = repository.queryCurriculum(
                AccountManager.getInstance().getAccount().getPuid(), lessonConfigUuid, lessonId, curriculumId);
        // Each call adds a new source, and it stays attached until its own non-loading response
        // arrives. Overlapping calls can therefore leave several sources attached at the same
        // time.
        curriculumLiveData.addSource(liveData, new Observer<Resource2<TMsg<Curriculum>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<Curriculum>> apiResponse) {
                // The source is detached on the first non-loading response, whether success or
                // error, and loading updates keep it attached. Detaching comes before the success
                // check, so a failed response ends the subscription without posting anything.
                if (!apiResponse.isLoading()) {
                    curriculumLiveData.removeSource(liveData);
                }
                if (apiResponse.isSuccess()) {
                    TMsg<Curriculum> tmsg = apiResponse.data;
                    // Only a result of 1 counts as usable. Any other result code, a null TMsg or a
                    // null Curriculum leaves curriculumLiveData at its previous value.
                    if (tmsg != null
                            && tmsg.getResult() == 1) {
                        Curriculum curriculum = tmsg.getMsg();
                        if (curriculum != null) {
                            // postValue hands the value to the main thread; if several values are
                            // posted before that runs, only the last one is delivered.
                            curriculumLiveData.postValue(curriculum);
                        }
                    }
                }
            }
        });
    }

    public void loadZhiBoStatus(String lessonConfigUuid, String lessonId, String curriculumId) {
        // Same pattern as loadCurriculum, except that no account puid is sent and the source is
        // detached only after a successful response.
        LiveData<Resource2<TData<ZhiBoStatus>>> liveData = repository.queryZhiBoStatus(lessonConfigUuid, lessonId, curriculumId);
        zhiBoStatusLiveData.addSource(liveData, new Observer<Resource2<TData<ZhiBoStatus>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<ZhiBoStatus>> apiResponse) {
                // Loading emissions are ignored completely; neither branch below runs for them.
                if (!apiResponse.isLoading()) {
                    if (apiResponse.isSuccess()) {
                        // Detaching only on success means an error response leaves the source
                        // attached, so a later emission from the same LiveData is still handled by
                        // this observer.
                        zhiBoStatusLiveData.removeSource(liveData);
                        TData<ZhiBoStatus> zhiBoStatusDataModel = apiResponse.data;
                        // A successful response with a null TData or null payload posts
                        // nothing, and observers keep the previous status.
                        if (zhiBoStatusDataModel != null) {
                            ZhiBoStatus zhiBoStatus = zhiBoStatusDataModel.getData();
                            if (zhiBoStatus != null) {
                                // As in loadCurriculum, postValue delivers on the main thread and
                                // keeps only the latest pending value.
                                zhiBoStatusLiveData.postValue(zhiBoStatus);
                            }
                        }
                    } else if (apiResponse.isError()) {

                    }
                }
            }
        });
    }
}
