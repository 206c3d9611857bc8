/*
 * Static helpers that build Intents for the group topic list, group list, resource folder, topic
 * folder and topic search screens, and start them from any Context. The course variants turn a
 * class list into JSON through buildClassInfoJson. They put a CourseGroupInfo into TempObjectCache
 * under courseGroupInfo, so that object travels outside the Intent extras. Launchers add
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. Several of them reset the group's
 * topic count through GroupManager right after starting the list.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.android.log.LogFacade;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.topic.CourseGroupInfo;
import com.elnoren.mobile.group.ui.GroupResourceActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.group.ui.TopicSearchActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import app.cloudlog.GroupTrackEvents;
import app.content.GsonHolder;
import host.ActivityLifecycleHost;
import host.FragmentHost;

import java.util.ArrayList;
import java.util.List;

/**  部落操作工具类
 */
public class GroupUtils {
    public static final String TAG = "GroupUtils";


    /**
     * Returns null for a null or empty class list. Null entries are skipped, so a list holding
     * only nulls yields the JSON of an empty array. Each item copies the class id, name, chat id
     * and bbs id, and takes the course id and role passed in. course is read only when at least
     * one non-null class is present.
     */
    public static String buildClassInfoJson(List<Clazz> clazz, Course course, int role) {
        if (clazz == null || clazz.isEmpty()) {
            return null;
        }
        List<CourseGroupClassItem> gci = new ArrayList<>();
        for (Clazz item : clazz) {
            if (item == null) {
                continue;
            }
            CourseGroupClassItem ci = new CourseGroupClassItem();
            ci.setClassId(item.id);
            ci.setName(item.name);
            ci.setChatId(item.chatid);
            ci.setClassBbsid(item.bbsid);
            ci.setCourseId(course.id);
            ci.setRule(role);
            gci.add(ci);
        }
        return GsonHolder.gson().toJson(gci);
    }

    /**
     * Builds a Resource for the current user's root folder. Both the Resource and the FolderInfo
     * stored as its JSON content get cfid -1. The owner and uid come from the signed-in account,
     * and the cataid is fixed.
     */
    public static Resource createRootFolderResource(Context ctx) {
        Resource rs = new Resource();
        rs.setCfid(-1L);
        rs.setOwner(AccountManager.getInstance().getAccount().getUid());
        rs.setCataid("100000017");
        FolderInfo folder = new FolderInfo();
        folder.setFolderName(ctx.getString(R.string.comment_root_folder));
        folder.setUid(AccountManager.getInstance().getAccount().getUid());
        folder.setCfid(-1L);
        rs.setContent(GsonHolder.gson().toJson(folder));
        return rs;
    }


    /**
     * An empty id maps to 0, and "123" gives 123. Any non-numeric id makes Long.parseLong throw
     * NumberFormatException.
     */
    public static long parseGroupId(Group group) {
        return StringUtils3.isEmpty(group.getId()) ? 0 : Long.parseLong(group.getId());
    }

    /**
     *  创建话题列表intent
     * @param context 上下文
     * @param groupId groupId
     * @param classId classId
     * @param groupName groupName
     * @param fromCourse 课程
     * @param fromType 角色
     * @param fromCourse1 位置
     * @param courseClazz 班级列表数据
     * @param discuss 讨论
     * @return Intent
     */
    public static Intent createTopicListIntentWithDiscuss(Context context, String groupId, String classId,
                                                          String groupName, Course fromCourse, int fromType,
                                                          int fromCourse1, List<Clazz> courseClazz, ChapterDiscuss discuss) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle b = new Bundle();
        b.putString("groupId", groupId);
        // The classId argument is stored under the bbsId key.
        b.putString("bbsId", classId);
        b.putString("name", groupName);
            // fromCourse must not be null, because its fields are read here and possibly in
            // buildClassInfoJson. classInfos is null when courseClazz is null or empty.
            String classInfoJson = buildClassInfoJson(courseClazz, fromCourse, fromType);
            CourseGroupInfo cgf = new CourseGroupInfo();
            cgf.setRole(fromType);
            cgf.setClassInfos(classInfoJson);
            cgf.setCourseId(fromCourse.id);
            cgf.setPosition(fromCourse1);
            // Only id, name, classscore, imageurl and teacherfactor are copied into a new Course
            // for the cached info.
            Course course = new Course();
            course.id = fromCourse.id;
            course.name = fromCourse.name;
            course.classscore = fromCourse.classscore;
            course.imageurl = fromCourse.imageurl;
            course.teacherfactor = fromCourse.teacherfactor;
            cgf.setSimpleCourseInfo(course);
            // Kept in the shared TempObjectCache, not in the Bundle, under the same key
            // createCourseTopicListIntent uses.
            TempObjectCache.getInstance().putObject("courseGroupInfo",cgf);
        b.putParcelable("chapterDiscuss", discuss);
        intent.putExtras(b);
        return intent;
    }

    /**
     *  创建话题列表intent
     * @param context 上下文
     * @param groupId groupId
     * @param classId classId
     * @param groupName groupName
     * @param fromCourse 课程
     * @param fromType 角色
     * @param fromCourse1 位置
     * @param courseClazz 班级列表数据
     * @return Intent
     */
    public static Intent createCourseTopicListIntent(Context context, String groupId, String classId,
                                                     String groupName, Course fromCourse, int fromType,
                                                     int fromCourse1, List<Clazz> courseClazz) {
        // Same as createTopicListIntentWithDiscuss without the chapterDiscuss extra. fromCourse
        // must be non-null, and the CourseGroupInfo again goes to TempObjectCache under
        // courseGroupInfo.
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle b = new Bundle();
        b.putString("groupId", groupId);
        b.putString("bbsId", classId);
        b.putString("name", groupName);
        String classInfoJson = buildClassInfoJson(courseClazz, fromCourse, fromType);
        CourseGroupInfo cgf = new CourseGroupInfo();
        cgf.setRole(fromType);
        cgf.setClassInfos(classInfoJson);
        cgf.setCourseId(fromCourse.id);
        cgf.setPosition(fromCourse1);
        Course course = new Course();
        course.id = fromCourse.id;
        course.name = fromCourse.name;
        course.classscore = fromCourse.classscore;
        course.imageurl = fromCourse.imageurl;
        course.teacherfactor = fromCourse.teacherfactor;
        cgf.setSimpleCourseInfo(course);
        TempObjectCache.getInstance().putObject("courseGroupInfo",cgf);
        intent.putExtras(b);
        return intent;
    }


    /**
     * Passes the whole Group as a parcelable instead of the separate groupId, bbsId and name
     * strings used by the string-based builders.
     */
    public static Intent createTopicListIntentForGroup(Context context, Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent createTopicListIntent(Context context, String groupId, String bbsId, String groupName) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle b = new Bundle();
        b.putString("groupId", groupId);
        b.putString("bbsId", bbsId);
        b.putString("name", groupName);
        intent.putExtras(b);
        return intent;
    }

    public static Intent createWebTopicListIntent(Context context, String groupId, String bbsId, String groupName
           , int webSourceType) {
        // Same extras as createTopicListIntent, plus webSourceType.
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle b = new Bundle();
        b.putString("groupId", groupId);
        b.putString("bbsId", bbsId);
        b.putString("name", groupName);
        b.putInt("webSourceType", webSourceType);
        intent.putExtras(b);
        return intent;
    }

    /**
     * 打开部落内话题列表
     */
    public static void openTopicList(Context context, Group group) {
        GroupTrackEvents.trackOpenGroup(0);
        Bundle b = new Bundle();
        b.putParcelable("group", group);
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtras(b);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // group must be non-null, since its id is read after the activity starts to reset that
        // group's topic count.
        GroupManager.getInstance(context).resetTopicCount(group.getId());
    }


    /**
     * 打开部落话题列表
     */
    public static void openGroupById(Context context, String groupId, String bbsId, String groupName) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle b = new Bundle();
        b.putString("groupId", groupId);
        b.putString("bbsId", bbsId);
        b.putString("name", groupName);
        intent.putExtras(b);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The topic count is reset only when a group id was given; an empty id still opens the
        // list.
        if (!StringUtils3.isEmpty(groupId)) {
            GroupManager.getInstance(context).resetTopicCount(groupId);
        }
    }

    /**
     * 打开部落
     */
    public static void openGroupWithValidation(final Context context, String groupId,
                                               String bbsId, String groupName, String msgId) {
        LogFacade.createWriter().logger().i(TAG, "openGroup groupId = " + groupId);
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle b = new Bundle();
        b.putString("groupId", groupId);
        b.putString("bbsId", bbsId);
        b.putString("name", groupName);
        // Carries the same extras as openGroupById plus validateMsgId.
        b.putString("validateMsgId", msgId);
        intent.putExtras(b);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (!StringUtils3.isEmpty(groupId)) {
            GroupManager.getInstance(context).resetTopicCount(groupId);
        }
    }

    /**
     *  打开部落列表
     * @param context 上下文
     * @param folder 文件夹
     */
    public static void openGroupList(Context context, Group folder) {
        Bundle args = new Bundle();
        args.putParcelable("folder", folder);

        // A context that is both a FragmentHost and an ActivityLifecycleHost gets a
        // GroupListFragment pushed onto its own navigator. Any other context starts
        // GroupListActivity with the same folder argument.
        if (context instanceof FragmentHost && context instanceof ActivityLifecycleHost) {
            FragmentHost activity = (FragmentHost) context;
            activity.getNavigator().pushFragment(GroupListFragment.newInstance(args));
        } else {
            Intent intent = new Intent(context, GroupListActivity.class);
            intent.putExtras(args);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     *  打开部落里的文件夹
     * @param activity 上下文
     *  @param groupId groupId
     *  @param bbsId bbsId
     *  @param from 来源
     * @param requestCode requestCode
     */
    public static void openGroupResources(Activity activity, String groupId, String bbsId, int from, int requestCode) {
        Intent intent = new Intent(activity, GroupResourceActivity.class);
        // Browsing starts at the root folder built by createRootFolderResource, which has cfid -1.
        Resource rootFolder = createRootFolderResource(activity);
        Bundle b = new Bundle();
        b.putString("groupId", groupId);
        b.putString("bbsId", bbsId);
        b.putParcelable("folder", rootFolder);
        b.putInt("from", from);
        intent.putExtras(b);
        // A result is requested only for a non-zero requestCode from a TopicListActivity, and only
        // then is aboutResourceCount set to 1. In every other case the request code is not used.
        if (requestCode != 0 && activity instanceof TopicListActivity) {
            intent.putExtra("aboutResourceCount", 1);
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }

    }

    public static void openGroupResourceFolder(Context context, Group group, Resource folder, int from, int requestCode) {
        Intent intent = new Intent(context, GroupResourceActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("group", group);
        b.putParcelable("folder", folder);
        b.putInt("from", from);
        intent.putExtras(b);
        // Unlike openGroupResources, any Activity may request a result here. A non-zero
        // requestCode from a non-Activity context falls back to a plain start with
        // FLAG_ACTIVITY_NEW_TASK.
        if (requestCode != 0 && context instanceof Activity) {
            intent.putExtra("aboutResourceCount", 1);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static void openTopicFolder(Context context, String groupId, int folderId, String folderName, CourseGroupClassItem classItem) {
        // The Group carries only its id, and the TopicFolder only its id and name. Any exception,
        // including a failed startActivity, is caught and its stack trace printed, so the caller
        // gets no failure signal.
        try {
            Group group = new Group();
            TopicFolder folder = new TopicFolder();
            group.setId(groupId);
            folder.setId(folderId);
            folder.setName(folderName);
            Intent intent = new Intent(context, TopicListInFolderActivity.class);
            intent.putExtra("group", group);
            intent.putExtra("folder", folder);
            intent.putExtra("courseGroupClassInfo", classItem);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 打开群组话题列表
     */
    public static void openGroupTopicList(Context context, Group group) {
        Bundle b = new Bundle();
        b.putParcelable("group", group);
        // Targets the TopicListActivity in com.elnoren.mobile.group.ui, while the other builders
        // here use the TopicListActivity of this package.
        Intent intent = new Intent(context, com.elnoren.mobile.group.ui.TopicListActivity.class);
        intent.putExtras(b);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        GroupManager.getInstance(context).resetTopicCount(group.getId());
    }

    /**
     *  打开话题搜索
     * @param context 上下文
     * @param group 部落对象
     * @param folder 文件信息
     * @param classItem  class信息
     * @param chatCourseInfo 课程信息
     */
    public static void openTopicSearch(Context context, Group group, TopicFolder folder, CourseGroupClassItem classItem
            , ChatCourseInfo chatCourseInfo) {
       // All arguments are nested in one Bundle under the args extra rather than spread over the
       // Intent extras.
       Intent intent = new Intent(context, TopicSearchActivity.class);
       Bundle args = new Bundle();
       // Only a non-null chatCourseInfo marks the search as coming from course chat, by setting
       // KEY_FROM to FROM_COURSE_CHAT and adding clazzData.
       if (chatCourseInfo != null){
           args.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_COURSE_CHAT);
           args.putParcelable("clazzData", chatCourseInfo);
       }
       args.putParcelable("groupInfo", group);
       args.putParcelable("folder", folder);
       args.putParcelable("courseGroupClassInfo", classItem);
       intent.putExtra("args", args);
       if (!Activity.class.isInstance(context)) {
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
       context.startActivity(intent);
    }
}
