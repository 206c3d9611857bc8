/*
 * Central point for topic state in a group: the shared INSTANCE keeps two listener sets and fans
 * out updates, deletions, top and choice changes, refresh, load-more and group status changes to
 * every registered listener. Praise, report, top and choice requests build a URL, run LoaderHelper
 * on a new thread, and post the outcome through the shared Handler, either to all action listeners
 * or to a per-call TopicRequestCallback. Folder unread records go through TopicFolderUnreadDao per
 * uid, and the openTopicBody methods build the TopicBodyActivity Intent, passing the Topic through
 * TempObjectCache.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicFolderUnreadMessage;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.dao.TopicFolderUnreadDao;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.cloudlog.GroupTrackEvents;
import app.util4.CommonUtils2;
import app.chat.event.LiveEvent;
import config.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 讨论管理者
 * 专门用于统一管理讨论数据变化
 */
public class TopicManager {
    /**
     * Key of the TopicArgsBean inside the nested "args" Bundle, used by buildTopicIntent and
     * openTopicBodyWithArgs.
     */
    public static final String TOPIC_ARGS_BEAN_KEY = "topicArgsBean";
    /**
     * Created when the class loads, so the handler below binds to the Looper of the thread that
     * first touches TopicManager.
     */
    public static TopicManager INSTANCE = new TopicManager();
    /**
     * Praise, report, top and choice results are posted here, so listeners and callbacks run on
     * this Handler's thread rather than on the worker thread that did the request.
     */
    public Handler handler = new Handler();
    /**
     * HashSet, so registering one listener twice keeps a single entry and notification order is
     * undefined; adding or removing a listener from inside a callback changes the set while it is
     * being iterated, which HashSet rejects with ConcurrentModificationException.
     */
    public Set<TopicActionListener> actionListeners = new HashSet<>();
    public Set<TopicStatusListener> statusListeners = new HashSet<>();

    /**
     * Receives every broadcast of the notify methods and handleTopicUpdate; onPraiseResult arrives
     * through handler, the others on whatever thread calls the notify method.
     */
    public interface TopicActionListener {
        void onPraiseResult(String uuid, int isPraise, String msg);

        void onTopicUpdated(Topic topic);

        void onTopicDeleted(Topic topic);

        void onTopicHandled(Topic topic);

        void onTopChanged(Topic topic);

        void onChoiceChanged(Topic topic);

        void onLoadMore();

        void onRefresh();
    }

    // 讨论状态监听
    public interface TopicStatusListener {
        // 状态发生改变
        void onGroupStatusChanged(String groupId, int status);
    }

    public static TopicManager getInstance() {
        return INSTANCE;
    }

    /**
     * Saves, for this uid, a record marking the folder's unread reminder as cancelled as of
     * lastUpdateTime, and returns whether the DAO save succeeded; getFolderLastUpdateTime reads
     * the same record back.
     */
    public boolean cancelFolderUnreadRemind(Context context, String folderid, String groupId, String uid, long lastUpdateTime) {
        TopicFolderUnreadMessage unreadMessage = new TopicFolderUnreadMessage();
        unreadMessage.setFolderId(folderid);
        unreadMessage.setGroupId(groupId);
        unreadMessage.setUid(uid);
        unreadMessage.setLastUpdateTime(lastUpdateTime);
        unreadMessage.setCancelUnreadMsgRemind(true);
        TopicFolderUnreadDao unreadDao = TopicFolderUnreadDao.getInstance(context, uid);
        return unreadDao.save(unreadMessage);
    }


    /**
     * Returns 0 when no record was saved for the folder under this uid.
     */
    public long getFolderLastUpdateTime(Context context, String folderid, String uid) {
        TopicFolderUnreadDao unreadDao = TopicFolderUnreadDao.getInstance(context, uid);
        TopicFolderUnreadMessage unreadMessage = unreadDao.getByFolderId(folderid);
        return unreadMessage == null ? 0 : unreadMessage.getLastUpdateTime();
    }

    public void addActionListener(TopicActionListener listener) {
        actionListeners.add(listener);
    }

    public void removeActionListener(TopicActionListener listener) {
        actionListeners.remove(listener);
    }

    public void addStatusListener(TopicStatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeStatusListener(TopicStatusListener listener) {
        statusListeners.remove(listener);
    }

    // 通知群状态发生改变
    public void notifyGroupStatusChanged(String groupId, int status) {
        for (TopicStatusListener listener : statusListeners) {
            if (listener != null) {
                listener.onGroupStatusChanged(groupId, status);
            }
        }
    }

    public void notifyLoadMore() {
        for (TopicActionListener listener : actionListeners) {
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    public void notifyRefresh() {
        for (TopicActionListener listener : actionListeners) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    /**
     * Returns AppConfig.imageGalleryEnabled only when the topic has at least 9 images and the
     * device has an available network that is not Wi-Fi; for example 12 images over a mobile
     * network give the config flag, while 12 images on Wi-Fi, 8 images anywhere, or no network at
     * all give false.
     */
    public final boolean shouldUseImageGallery(Activity mActivity, Topic topic) {
        boolean result = false;
        if (topic == null) {
            return false;
        }

        List<TopicImage> images = topic.getContent_imgs();
        if (images != null && images.size() >= 9) {
            if (!CommonUtils2.isWifiConnected(mActivity)) {
                if (CommonUtils2.isNetworkAvailable(mActivity)) {
                    result = AppConfig.imageGalleryEnabled;
                }
            }
        }

        return result;
    }

    public void notifyTopicDeleted(Topic topic) {
        for (TopicActionListener listener : actionListeners) {
            if (listener != null) {
                listener.onTopicDeleted(topic);
            }
        }

    }

    public void notifyTopicHandled(Topic topic) {
        for (TopicActionListener listener : actionListeners) {
            if (listener != null) {
                listener.onTopicHandled(topic);
            }
        }
    }

    public void notifyTopChanged(Topic topic) {
        for (TopicActionListener listener : actionListeners) {
            if (listener != null) {
                listener.onTopChanged(topic);
            }
        }
    }

    public void notifyChoiceChanged(Topic topic) {
        for (TopicActionListener listener : actionListeners) {
            if (listener != null) {
                listener.onChoiceChanged(topic);
            }
        }
    }

    /**
     * Posts LiveEvent(1) on the default EventBus before telling listeners, but only for topics
     * isDiscussTopic accepts; every other topic goes straight to onTopicUpdated.
     */
    public void handleTopicUpdate(Topic item) {
        if (isDiscussTopic(item)) {
            EventBus.getDefault().post(new LiveEvent(1));
        }
        for (TopicActionListener listener : actionListeners) {
            if (listener != null) {
                listener.onTopicUpdated(item);
            }
        }
    }

    /**
     * Matches by substring, so a uuid such as "42_topicDiscuss" counts and an empty uuid gives
     * false; the topic itself must not be null.
     */
    public final boolean isDiscussTopic(Topic data) {
        if (StringUtils3.isEmpty(data.getUuid())) {
            return false;
        }
        return data.getUuid().contains("_topicDiscuss");
    }

    /**
     * Users whose group auth allows adding members are never restricted. Otherwise the result is
     * true only when allowViewReply is 0 and the user's own reply count is empty or "0";
     * allowViewReply 0 with count "3" gives false, and a missing quote info or reply setting gives
     * false.
     */
    public static boolean isViewReplyRestricted(Topic item) {
        // 如果当前用户权限为超级管理者
        boolean result = false;
        if (isAddMemberAllowed(item)) {
            return false;
        }

        if (item != null && item.getQuoteInfo() != null
                && item.getQuoteInfo().getReplySetting() != null) {
            int replySetting = item.getQuoteInfo().getReplySetting().getAllowViewReply();
            boolean hasNoReply = StringUtils3.isEmpty(item.getMyReplysCount()) || StringUtils3.isEqual("0", item.getMyReplysCount()) ? true : false;
            result = replySetting == 0 ?
                    hasNoReply ? true : false
                    : false;
        }

        return result;
    }

    /**
     * Each link of item, user auth and group auth is null-checked, so any missing piece yields
     * false instead of throwing; only addMem exactly 1 counts.
     */
    public static boolean isAddMemberAllowed(Topic item) {
        return item != null && item.getUserAuth() != null && item.getUserAuth().getGroupAuth() != null
                && item.getUserAuth().getGroupAuth().getAddMem() == 1;
    }

    /**
     * Anything Integer.parseInt rejects, such as null, "" or "12a", and a null topic all yield 0;
     * "7" yields 7.
     */
    public static int getReplyCount(Topic topic) {
        int replyCount = 0;
        try {
            if (topic != null) {
                replyCount = Integer.parseInt(topic.getMyReplysCount());
            }
        } catch (Exception ignored) {

        }
        return replyCount;
    }

    /**
     * Guests are ignored, and a call for a uuid whose request is still in praisingUuids is
     * dropped, so repeated taps send one request. The URL toggles on the current state: isPraise 0
     * asks to praise, any other value asks to cancel.
     */
    public void praiseTopic(Context context, Topic topic) {
        final String uuid = topic.getUuid();
        final int isPraise = topic.getIsPraise();
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (praisingUuids.contains(uuid)) {
            return;
        }
        praisingUuids.add(uuid);

        final String url = isPraise == 0 ? ApiUrls.getPraiseTopicUrl(uuid, AccountManager.getInstance().getAccount().getPuid())
                : ApiUrls.getCancelPraiseTopicUrl(uuid, AccountManager.getInstance().getAccount().getPuid());
        // Only the application context is captured by the worker thread, so the thread keeps no
        // reference to the calling Activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoaderHelper loaderHelper = new LoaderHelper();
                Result result = loaderHelper.load(appContext, url);
                // The status is parsed only when a body came back; with a blank body the Result is
                // used as LoaderHelper returned it.
                if (!StringUtils3.isBlank(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }
                // Traced: isPraise 0 with server status 1 gives 1; isPraise 1 with status 1 gives
                // 0; status 0 gives 3 whatever isPraise was; any other status leaves isPraise, so
                // 1 stays 1.
                int status = isPraise;
                if (result.getStatus() == 1) { //请求成功
                    status = isPraise == 0 ? 1 : 0; //如果原先已经点赞，则取消点赞，否则相反
                } else if (result.getStatus() == 0) {//请求失败
                    status = 3;
                }
                notifyPraiseResult(uuid, status, result.getMessage());
                praisingUuids.remove(uuid);
            }
        }).start();
    }

    /**
     * Written from the calling thread and from worker threads, so access is synchronized.
     */
    public Set<String> praisingUuids = Collections.synchronizedSet(new HashSet<String>());

    /**
     * 点赞状态改变
     */
    public void notifyPraiseResult(final String uuid, final int status, final String msg) {
        // This notify method hops to handler, because praiseTopic calls it from a worker thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (TopicActionListener listener : actionListeners) {
                    if (listener != null) {
                        listener.onPraiseResult(uuid, status, msg);
                    }
                }
            }
        });
    }

    /**
     * Same flow as updateTopTopic and updateTopicChoice: guests get no callbacks at all,
     * onTopicRequestStart fires synchronously on the caller's thread, the request runs on a new
     * thread, and onTopicRequestDone is posted through handler with the Result. The action
     * listeners are not notified here; callers act on the Result.
     */
    public void reportTopic(Context context, Group group, Topic topic, String reason, final TopicRequestCallback listener) {
        if (AccountManager.getInstance().isGuest()) {
            // 游客直接返回
            return;
        }
        final Context appContext = context.getApplicationContext();
        final Topic reportedTopic = topic;
        // The puid, the group's id and bbsid, the topic's uuid and numeric id, and the reason all
        // go into the URL.
        final String url = ApiUrls.getReportTopicUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), group.getBbsid(), topic.getUuid(), String.valueOf(topic.getId()), reason);
        if (listener != null) {
            listener.onTopicRequestStart(topic);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoaderHelper loaderHelper = new LoaderHelper();
                Result result = loaderHelper.load(appContext, url);
                if (!StringUtils3.isBlank(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTopicRequestDone(reportedTopic, result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Toggles pinning: top 0 builds the set-top URL and any other value the cancel URL; the Topic
     * handed back to the callback is the same object, not modified by this method.
     */
    public void updateTopTopic(Context context, final Topic topic, final TopicRequestCallback listener) {
        if (AccountManager.getInstance().isGuest()) {
            // 游客直接返回
            return;
        }
        final Context appContext = context.getApplicationContext();
        final Topic topTopic = topic;
        final String url = topic.getTop() == 0 ? ApiUrls.getSetTopicTopUrl(topic.getUuid(), topic.getId()) : ApiUrls.getCancelTopicTopUrl(topic.getUuid(), topic.getId());
        if (listener != null) {
            listener.onTopicRequestStart(topic);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoaderHelper loaderHelper = new LoaderHelper();
                Result result = loaderHelper.load(appContext, url);
                if (!StringUtils3.isBlank(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTopicRequestDone(topTopic, result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Same toggle for choice: getChoice 0 sets, any other value cancels, with the account puid in
     * the URL instead of the topic id.
     */
    public void updateTopicChoice(Context context, final Topic topic, final TopicRequestCallback listener) {
        if (AccountManager.getInstance().isGuest()) {
            // 游客直接返回
            return;
        }
        final Context appContext = context.getApplicationContext();
        final Topic choiceTopic = topic;
        final String url = topic.getChoice() == 0 ? ApiUrls.getSetTopicChoiceUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid()) :
                ApiUrls.getCancelTopicChoiceUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        if (listener != null) {
            listener.onTopicRequestStart(topic);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoaderHelper loaderHelper = new LoaderHelper();
                Result result = loaderHelper.load(appContext, url);
                if (!StringUtils3.isBlank(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTopicRequestDone(choiceTopic, result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The bean sits one level deep: the "args" extra holds a Bundle, and the bean is under
     * TOPIC_ARGS_BEAN_KEY inside it.
     */
    public Intent buildTopicIntent(Context context, TopicArgsBean args) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(TOPIC_ARGS_BEAN_KEY, args);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", bundle);
        return intent;
    }

    /**
     * Passes null for chatCourseInfo, and openTopicBodyWithChat then passes "" for clazzInfo, so
     * every entry point ends in openTopicBodyWithClazz.
     */
    public void openTopicBody(Activity activity, Group group, Topic topic, ArrayList<TopicFolder> folderList, int requestCode, boolean isClassGroup, int from, CourseGroupClassItem info) {
        openTopicBodyWithChat(activity, group, topic, folderList, requestCode, isClassGroup, from, info, null);
    }

    public void openTopicBodyWithChat(Activity activity, Group group, Topic topic, ArrayList<TopicFolder> folderList, int requestCode, boolean isClassGroup, int from, CourseGroupClassItem info, ChatCourseInfo chatCourseInfo) {
        openTopicBodyWithClazz(activity, group, topic, folderList, requestCode, isClassGroup, from, info, chatCourseInfo, "");
    }

    public void openTopicBodyWithClazz(Activity activity, Group group, Topic topic, ArrayList<TopicFolder> folderList, int requestCode, boolean isClassGroup, int from, CourseGroupClassItem info, ChatCourseInfo chatCourseInfo, String clazzInfo) {
        GroupTrackEvents.trackOpenGroup(3);
        Bundle args = new Bundle();
        // Source type and clazzData are put only for a chat course; otherwise those keys are
        // absent from the Bundle.
        if (chatCourseInfo != null) {
            args.putInt(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_TYPE_CHAT_COURSE);
            args.putParcelable("clazzData", chatCourseInfo);
        }
        args.putInt("from", from);
        // The Topic goes through TempObjectCache under "topic" rather than in the Bundle.
        if (topic != null) {
            TempObjectCache.getInstance().putObject("topic", topic);
        }
        args.putParcelable("groupInfo", group);
        args.putParcelable("courseGroupClassInfo", info);
        args.putParcelableArrayList("folderlist", folderList);
        args.putString("topicClazzInfo", clazzInfo);
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        intent.putExtra("args", args);
        // requestCode 0 starts the screen without expecting a result, as openTopicBodyFromInfo
        // does; any other code starts it for a result.
        if (requestCode == 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Always uses requestCode 0 and passes isClassGroup as true.
     */
    public void openTopicBodyFromInfo(Activity activity, Group group, Topic topic, ArrayList<TopicFolder> folderList, CourseGroupClassItem info, int from) {
        openTopicBody(activity, group, topic, folderList, 0, true, from, info);
    }

    /**
     * Uses the same layout as buildTopicIntent, the bean under TOPIC_ARGS_BEAN_KEY inside the
     * "args" Bundle.
     */
    public void openTopicBodyWithArgs(Activity activity, TopicArgsBean bean, int requestCode) {
        Bundle args = new Bundle();
        args.putParcelable(TOPIC_ARGS_BEAN_KEY, bean);
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        intent.putExtra("args", args);
    }

    /**
     * Per-call callback for report, top and choice: start runs on the caller's thread, done runs
     * on handler's thread with the loader Result.
     */
    public interface TopicRequestCallback {
        public void onTopicRequestStart(Topic topic);

        public void onTopicRequestDone(Topic topic, Result result);
    }

    public interface TopicFolderListener {
        public void onFolderRequestStart(TopicFolder topicFolder);

        public void onFolderRequestDone(TopicFolder topicFolder, Result result);
    }
}
