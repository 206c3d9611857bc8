/*
 * Caches the logged-in account's classes and courses, plus a map from chat id to course info, so
 * chat screens can resolve a chat to its class and course. Lookups that find the lists still null
 * start a load and return empty results. A load asks MyCourseManager to refresh and registers a
 * ChatLoadCallback. Its onStart sets loading, and its onCoursesLoaded rebuilds the lists through
 * refreshChatData and parseResources. Chat ids that are not found go into missingChatIds, so each
 * one triggers at most one extra reload until it appears or the set is cleared.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import app.chat.event.ConversationRefreshEvent;
import app.util4.CommonUtils2;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class ChatCourseManager extends BaseManager {

    /**
     * Shared instance, created by the first getInstance call and reused after that.
     */
    public static ChatCourseManager instance;

    //保存聊天对应的课程信息
    public Map<String, ChatCourseInfo> chatCourseInfos = new ConcurrentHashMap<>();
    //保存当前登陆账号的所有班级
    public List<Clazz> allClazzes;
    //保存当前登陆账号的所有课程
    public List<Course> allCourses;
    /**
     * After a refresh this is the same list object as allClazzes; getSyncedClazzes hands out
     * copies of it.
     */
    public List<Clazz> syncedClazzes;
    /**
     * True between the callback's onStart and onCoursesLoaded, and checked by every lazy lookup so
     * a running load is not started again.
     */
    public boolean loading = false;
    /**
     * Chat ids that were looked up but not found among the loaded classes; an id in this set does
     * not trigger another reload.
     */
    public Set<String> missingChatIds = new HashSet<>();
    /**
     * This class only ever assigns zero here, yet a positive value makes loadDataForChat return
     * early.
     */
    public int pendingRequests = 0;
    /**
     * Kept so the same listener object can be unregistered from MyCourseManager before a
     * replacement is added and on reset.
     */
    public ChatLoadCallback loadCallback;

    public ChatCourseManager(Context context) {
        super(context);
        // Building the manager starts a course load at once, so the first getInstance call can
        // already trigger a network refresh.
        loadData();
    }

    public static ChatCourseManager getInstance(Context context) {
        if (context == null) {
            // A null context falls back to the application from AppLifecycleManager, so callers
            // without a context still get the singleton.
            context = AppLifecycleManager.getInstance().getApplication();
        }
        if (instance == null) {
            // The application context is kept rather than the caller's, so the long-lived
            // singleton holds no Activity.
            instance = new ChatCourseManager(context.getApplicationContext());
        }
        return instance;
    }

    public void clearChatCourseInfos() {
        if (chatCourseInfos != null) {
            chatCourseInfos.clear();
        }
    }

    /**
     * Drops the cached lists and load bookkeeping and unregisters the callback; chatCourseInfos
     * survives and needs clearChatCourseInfos.
     */
    public void reset() {
        allClazzes = null;
        allCourses = null;
        syncedClazzes = null;
        loading = false;
        missingChatIds.clear();
        pendingRequests = 0;
        MyCourseManager.getInstance().removeCourseLoadListener(loadCallback);
    }

    public void loadData() {
        loadDataForChat(null);
    }

    /**
     * Returns silently when offline, when requests are pending, while a load runs, for a guest
     * account, or when there is no puid. The chat id rides on the new callback so refreshChatData
     * can check whether that chat showed up.
     */
    public final void loadDataForChat(final String chatid) {
        if (!CommonUtils2.isNetworkAvailable(context)) return;
        if (pendingRequests > 0) return;
        if (loading) return;
        if (AccountManager.getInstance().isGuest()) return;
        if (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid()))
            return;
        MyCourseManager.getInstance().refreshCourses(context.getApplicationContext());
        MyCourseManager.getInstance().removeCourseLoadListener(loadCallback);
        loadCallback = new ChatLoadCallback(chatid);
        MyCourseManager.getInstance().addCourseLoadListener(loadCallback);
    }

    public void putChatCourseInfo(ChatCourseInfo chatCourseInfo) {
        if (chatCourseInfo == null) {
            return;
        }
        // The lock is the map object itself, which the put below and the other locked blocks
        // share.
        synchronized (chatCourseInfos) {
            if (chatCourseInfos != null) {
                chatCourseInfos.put(chatCourseInfo.getChatid(), chatCourseInfo);
            }
        }
    }

    /**
     * Returns null for an empty id or an unknown chat.
     */
    public ChatCourseInfo getChatCourseInfo(String chatid) {
        if (!TextUtils.isEmpty(chatid)) {
            synchronized (chatCourseInfos) {
                if (chatCourseInfos != null) {
                    return chatCourseInfos.get(chatid);
                }
            }
        }
        return null;
    }

    /**
     * Returns null until the lists are loaded. Example: a lookup for "c1" that is missing from
     * allClazzes adds "c1" to missingChatIds and calls loadDataForChat("c1"); a second lookup
     * before the refresh returns null without reloading.
     */
    public Clazz getClazzByChatId(String chatid) {
        if (TextUtils.isEmpty(chatid)) {
            return null;
        }
        if (allClazzes == null) {
            if (!loading) {
                loadData();
            }
            return null;
        }
        for (Clazz clazz : allClazzes) {
            if (chatid.equals(clazz.chatid)) {
                return clazz;
            }
        }
        if (missingChatIds.contains(chatid)) {
            return null;
        }
        missingChatIds.add(chatid);
        if (!loading) {
            loadDataForChat(chatid);
        }
        return null;
    }

    /**
     * Unlike the other lookups, this one never starts a load; it just returns null until courses
     * exist.
     */
    public Course findCourseById(String courseId) {
        if (allCourses == null) {
            return null;
        }
        for (Course item : allCourses) {
            if (TextUtils.equals(courseId, item.id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * A course already in allCourses is returned as it is. Otherwise the first class whose course
     * id matches supplies the returned Course, and that class and every later matching class are
     * added to its clazzList.
     */
    public Course findCourseWithClazzes(String courseId) {
        if (allClazzes == null) {
            if (!loading) {
                loadData();
            }
            return null;
        }
        Course result = null;
        if (allCourses != null) {
            for (Course course : allCourses) {
                if (TextUtils.equals(course.id, courseId)) {
                    return course;
                }
            }
        }
        // This path mutates the shared Course objects, skipping classes already in the list so
        // repeated calls for the same id add no duplicates.
        if (allClazzes != null) {
            for (Clazz clazz : allClazzes) {
                Course course = clazz.course;
                if (course != null && TextUtils.equals(courseId, course.id)) {
                    if (result == null) {
                        if (course.clazzList == null) {
                            course.clazzList = new ArrayList<>();
                        }
                        if (!course.clazzList.contains(clazz)) course.clazzList.add(clazz);
                        result = course;
                    } else {
                        if (!result.clazzList.contains(clazz)) result.clazzList.add(clazz);
                    }
                }
            }
        }
        return result;
    }

    /**
     * While unloaded this returns a fresh empty list; once loaded it returns the live allClazzes
     * list itself, so callers see later changes made to it.
     */
    public List<Clazz> getClazzes() {
        if (allClazzes == null) {
            if (!loading) {
                loadData();
            }
            return new ArrayList<>();
        }
        return allClazzes;
    }

    /**
     * Null means not loaded yet; otherwise a copy that callers may modify freely.
     */
    public List<Clazz> getSyncedClazzes() {
        if (syncedClazzes == null) {
            return null;
        }
        return new ArrayList<>(syncedClazzes);
    }

    public List<Course> getCoursesCopy() {
        if (allCourses == null) {
            return null;
        }
        return new ArrayList<>(allCourses);
    }

    /**
     * Posts the refresh event before rebuilding, then replaces all three lists with new ones built
     * from MyCourseManager's current course list.
     */
    public void refreshChatData(String chatid) {
        EventBus.getDefault().post(new ConversationRefreshEvent());
        ArrayList<Clazz> tempList = new ArrayList<>();
        ArrayList<Course> tempCourseList = new ArrayList<>();
        List<Resource> list = MyCourseManager.getInstance().getCourseList();
        parseResources(tempList, tempCourseList, list);
        syncedClazzes = tempList;
        allCourses = tempCourseList;
        allClazzes = tempList;
        if (!TextUtils.isEmpty(chatid)) {
            boolean missing = true;
            for (Clazz clazz : tempList) {
                if (chatid.equals(clazz.chatid)) {
                    missing = false;
                    break;
                }
            }
            // A chat id that is still missing stays in missingChatIds, so later lookups of it do
            // not loop into more reloads.
            if (missing) {
                return;
            }
            missingChatIds.remove(chatid);
        }
    }

    public void removeChatInfoByCourse(String courseid) {
        if (TextUtils.isEmpty(courseid)) {
            return;
        }
        // Every entry matching the course is removed; the concurrent map allows removal while
        // iterating.
        synchronized (chatCourseInfos) {
            if (chatCourseInfos != null) {
                Set<Map.Entry<String, ChatCourseInfo>> entrys = chatCourseInfos.entrySet();
                for (Map.Entry<String, ChatCourseInfo> entry : entrys) {
                    ChatCourseInfo info = entry.getValue();
                    if (info != null && courseid.equals(info.courseid)) {
                        chatCourseInfos.remove(entry.getKey());
                        LogFacade.createWriter().debug("remove courseid = " + courseid);
                    }
                }
            }
        }
    }

    /**
     * Clears only the miss set and the pending count; the loading flag and the cached lists are
     * left as they are.
     */
    public void resetLoadState() {
        missingChatIds.clear();
        pendingRequests = 0;
    }

    /**
     * Bridges MyCourseManager's load events into this manager's loading flag and list rebuild.
     */
    public class ChatLoadCallback implements MyCourseManager.CourseLoadListener {
        public String chatId;

        public ChatLoadCallback(String chatid) {
            this.chatId = chatid;
        }

        @Override
        public void onStart() {
            loading = true;
        }

        @Override
        public void onCoursesLoaded(List<Resource> courseList) {
            loading = false;
            refreshChatData(chatId);
        }
    }

    /**
     * Skips a null course and any course whose id is already in the list, so each course id
     * appears at most once.
     */
    public final void addCourse(List<Course> listCourse, Course course) {
        if (course == null) {
            return;
        }
        for (Course item : listCourse) {
            if (TextUtils.equals(course.id, item.id)) {
                return;
            }
        }
        listCourse.add(course);
    }

    public final void addClazz(List<Clazz> listClazz, Clazz item) {
        // The class's JSON data is cleared before the duplicate check, so even a class that is
        // rejected as a duplicate loses it.
        item.setJsonData((String) null);
        for (Clazz item2 : listClazz) {
            if (item2.id.equals(item.id)) {
                return;
            }
        }
        listClazz.add(item);
    }

    /**
     * Attaches the class to the course in the list with the same id, skipping a class id already
     * there. If no course matches, the class's own course gets a new list holding only this class,
     * replacing any list it had, and is appended.
     */
    public final void addClazzToCourse(List<Course> listCourse, Clazz clazz) {
        if (clazz == null || clazz.course == null) {
            return;
        }
        for (Course item : listCourse) {
            if (TextUtils.equals(clazz.course.id, item.id)) {
                if (item.clazzList == null) {
                    item.clazzList = new ArrayList<>();
                }
                for (Clazz itemClazz : item.clazzList) {
                    if (TextUtils.equals(clazz.id, itemClazz.id)) {
                        return;
                    }
                }

                item.clazzList.add(clazz);
                return;
            }
        }
        clazz.course.clazzList = new ArrayList<>();
        clazz.course.clazzList.add(clazz);
        listCourse.add(clazz.course);
    }

    /**
     * Course resources contribute their classes with state 1, each linked back to the course,
     * while standalone Clazz resources get state 0; other content types are ignored. Ids are
     * normalized before addClazz and addCourse de-duplicate them by id.
     */
    public final void parseResources(ArrayList<Clazz> tempList, ArrayList<Course> tempCourseList, List<Resource> list) {
        for (Resource resource : list) {
            if (resource.getContents() instanceof Course) {
                Course course = (Course) resource.getContents();
                if (!StringUtils3.isEmpty(course.id)) {
                    // Strips everything up to and including the first "_fy_". Example: "abc_fy_42"
                    // gives idx 3, so substring(7) leaves "42".
                    int idx = course.id.indexOf("_fy_");
                    if (idx > -1) {
                        course.id = course.id.substring("_fy_".length() + idx);
                    }
                }
                // A course with a null class list is treated as having no classes.
                for (Clazz item : course.clazzList != null ? course.clazzList : new ArrayList<Clazz>()) {
                    if (!StringUtils3.isEmpty(item.id)) {
                        int idx = item.id.indexOf("_fy_");
                        if (idx > -1) {
                            item.id = item.id.substring("_fy_".length() + idx);
                        }
                    }
                    item.course = course;
                    item.state = 1; // 0：自建；1：课程
                    addClazz(tempList, item);
                }
                addCourse(tempCourseList, course);
            } else if (resource.getContents() instanceof Clazz) {
                Clazz clazz = (Clazz) resource.getContents();
                clazz.state = 0; // 0：自建；1：课程
                addClazz(tempList, clazz);
            }
        }
    }
}
