/*
 * Keeps one shared instance that loads a group's topic-folder tree, updates a folder's name and
 * parent, and moves a topic into a folder, each through a DataLoadThread tagged with a loader ID.
 * When a load completes, FolderLoadCompleteListener switches on that ID, parses the Result on the
 * loader thread, and hands it to a post method that posts to the Handler and calls whichever
 * listener or callback is stored when the Runnable runs. The list flow reports to folderListener,
 * while the update and move flows share the single folderCallBack, so starting one replaces the
 * callback of any request still pending. Two listener lists relay topic and folder change events
 * to any number of subscribers through the notify methods.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.GroupTopicSettingActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DataLoadThread;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import app.content.GsonHolder;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class TopicFolderManager {
    /**
     * Loader IDs passed to DataLoadThread and matched in onCompleteInBackground; NO_LOADER matches
     * no case there, so a load tagged with it delivers nothing.
     */
    public static final int NO_LOADER = 0;
    public static final int FOLDER_LIST_LOADER = 1;
    public static final int MOVE_TOPIC_LOADER = 2;
    public static final int UPDATE_FOLDER_LOADER = 3;

    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that builds the
     * singleton, so that thread must have a Looper and every posted result runs on it.
     */
    public Handler handler = new Handler();
    public FolderListListener folderListener;
    /**
     * Shared by updateFolder and moveTopic; whichever started last receives the result of any
     * pending request, because the post methods read this field when they run.
     */
    public FolderRequestCallback folderCallBack;
    /**
     * Filled on the first getInstance call; later calls return the same object, so the listeners
     * and callbacks stored on it are shared by every caller.
     */
    public static TopicFolderManager instance;

    /**
     * The add methods skip a listener already present by equals, so each one is called at most
     * once per event.
     */
    public List<TopicMoveListener> topicMoveListeners = new ArrayList();
    public List<FolderChangeListener> folderChangeListeners = new ArrayList();

    public TopicFolderManager() {
    }

    public static TopicFolderManager getInstance() {
        if (instance == null) {
            synchronized (TopicFolderManager.class) {
                if (instance == null) {
                    instance = new TopicFolderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the subscriber lists and the request callback but leaves folderListener, whereas
     * clearCallbacks clears folderListener and the request callback but not the lists.
     */
    public void clearListeners() {
        topicMoveListeners.clear();
        folderChangeListeners.clear();
        folderCallBack = null;
    }

    public void clearCallbacks() {
        folderListener = null;
        folderCallBack = null;
    }

    /**
     * Listeners run synchronously in registration order on the caller's thread; a listener must
     * not add or remove listeners during delivery, since the for-each over the ArrayList would
     * throw ConcurrentModificationException.
     */
    public void notifyTopicMoved(TopicFolder beforeFolder, TopicFolder nowFolder, Topic topic) {
        for (TopicMoveListener l : topicMoveListeners) {
            l.onTopicMoved(beforeFolder, nowFolder, topic);
        }
    }

    public void notifyParentFolderChanged(TopicFolder parentFolder) {
        for (TopicMoveListener l : topicMoveListeners) {
            l.onParentFolderChanged(parentFolder);
        }
    }

    public void notifyFolderChanged(TopicFolder folder) {
        for (FolderChangeListener l : folderChangeListeners) {
            l.onFolderChanged(folder);
        }
    }

    public void notifyFolderMoved(TopicFolder topFolder, TopicFolder nowFolder, TopicFolder moveFolder) {
        for (FolderChangeListener l : folderChangeListeners) {
            l.onFolderMoved(topFolder, nowFolder, moveFolder);
        }
    }

    public void addTopicMoveListener(TopicMoveListener listener) {
        if (!topicMoveListeners.contains(listener)) {
            topicMoveListeners.add(listener);
        }
    }

    public boolean removeTopicMoveListener(TopicMoveListener listener) {
        return topicMoveListeners.remove(listener);
    }

    public void addFolderChangeListener(FolderChangeListener listener) {
        if (!folderChangeListeners.contains(listener)) {
            folderChangeListeners.add(listener);
        }
    }

    public boolean removeFolderChangeListener(FolderChangeListener listener) {
        return folderChangeListeners.remove(listener);
    }

    /**
     * Rewrites the shared Result in place: a server result of 1 sets status 1 and replaces the
     * data with a fresh root whose children are the returned folders, linked to their parents. Any
     * other result sets status 0 with the server's error text, and a missing or malformed body
     * throws into the catch, which also sets status 0.
     */
    public final void parseFolderList(Result result, Context context) {
        try {
            TopicFolderListResult listResult = GsonHolder.gson().fromJson(result.getRawData(), TopicFolderListResult.class);
            if (listResult.getResult() == 1) {
                result.setStatus(1);
                TopicFolder rootFolder = createRootFolder();
                rootFolder.setFolders(listResult.getData());
                linkParentFolders(rootFolder);
                result.setData(rootFolder);
                result.setMessage(listResult.getMsg());
            } else {
                result.setStatus(0);
                result.setMessage(listResult.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            // With no Context no localized error text can be built, so the message stays whatever
            // the Result already held.
            if (context == null) return;

            result.setMessage(ImageLoader2.getErrorMessage(context, e));
        }
    }

    // Recursively sets each subfolder's parent reference.
    public final void linkParentFolders(TopicFolder topicFolder) {
        // A null child list counts as empty, which ends the recursion at leaves; for root → A → B,
        // A's parent becomes root and B's parent becomes A.
        List<TopicFolder> folderList = topicFolder.getFolders();
        if (folderList == null) {
            folderList = new ArrayList<>();
        }
        for (TopicFolder folder : folderList) {
            folder.setParentFolder(topicFolder);
            linkParentFolders(folder);
        }
    }

    /**
     * Gives the tree a top with id 0 and a non-null empty child list; postFolderList also hands
     * one to onListFailed, so a failed load still yields a usable root.
     */
    public TopicFolder createRootFolder() {
        TopicFolder rootFolder = new TopicFolder();
        rootFolder.setId(0);
        rootFolder.setName(ContextHelper.getString2(R.string.comment_root_folder));
        rootFolder.setFolders(new ArrayList<TopicFolder>());
        return rootFolder;
    }

    /**
     * The listener is stored before the null checks, so a null listener clears any earlier one,
     * and a null group or context keeps the new listener but starts no load. The application
     * context is passed so the thread holds no reference to the caller's Activity.
     */
    public void loadFolderList(Context context, Group group, String url, FolderListListener listener) {
        folderListener = listener;
        if (group == null || context == null || listener == null) return;

        String puid = AccountManager.getInstance().getAccount().getPuid();
        String baseUrl = ApiUrls.topicFolderTreeUrl(group.getId(), url, puid);
        DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), FOLDER_LIST_LOADER, baseUrl);
        loadThread.setOnCompleteListener(new FolderLoadCompleteListener(group));
        loadThread.loadData();
    }

    public final void postFolderList(final Context context, final Result result) {
        // Checked on the background thread and again inside the posted Runnable, which delivers
        // nothing if clearCallbacks runs in between.
        if (folderListener == null) return;

        // The status is read inside the Runnable, after parseFolderList has set it; anything other
        // than 1 delivers a new empty root plus the Result's message.
        handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                FolderListListener listener = getFolderListener(TopicFolderManager.this);
                if (listener != null && result.getStatus() == 1) {
                    TopicFolder folder = (TopicFolder) result.getData();
                    listener.onListLoaded(folder);
                } else if (listener != null) {
                    listener.onListFailed(createRootFolder(), result.getMessage());
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    /**
     * Lets the posted Runnables read the field at run time instead of capturing it at post time.
     */
    public static FolderListListener getFolderListener(TopicFolderManager manager) {
        return manager.folderListener;
    }

    /**
     * A null callback returns before any request is made; otherwise onStart fires synchronously
     * first. The URL carries the folder's uuid and name, the new parent's id, the account puid and
     * the group's bbsid, and the parent folder rides on the completion listener to onSuccess.
     */
    public void updateFolder(Context context, Account account, TopicFolder parentFolder, TopicFolder folder,
                             Group group, FolderRequestCallback callback) {
        folderCallBack = callback;
        if (folderCallBack == null) return;

        folderCallBack.onStart();
        String url = ApiUrls.updateTopicFolderUrl(folder.getFolder_uuid(), parentFolder.getId(),
                folder.getName(), account.getPuid(), group.getBbsid());
        DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), UPDATE_FOLDER_LOADER, url);
        loadThread.setOnCompleteListener(new FolderLoadCompleteListener(parentFolder));
        loadThread.loadData();
    }

    /**
     * Status 1, as set by DataParser.parseResultStatus, means success; the callback used is the
     * one stored when the Runnable runs, not necessarily the one given to updateFolder.
     */
    public final void postUpdateFolder(final Result result, final TopicFolder parentFolder) {
        if (folderCallBack == null) return;

        handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                FolderRequestCallback callback = getFolderCallBack(TopicFolderManager.this);
                if (callback != null && result.getStatus() == 1) {
                    callback.onSuccess(parentFolder, result.getMessage());
                } else if (callback != null) {
                    callback.onFailure(result.getMessage());
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    public void moveTopic(Context context, Account account, TopicFolder folder,
                          Topic topic, FolderRequestCallback callback) {
        folderCallBack = callback;
        if (folderCallBack == null) return;

        folderCallBack.onStart();
        // The topic uuid and folder id become strings by concatenation with an empty string; the
        // target folder rides on the completion listener to onSuccess.
        String url = ApiUrls.buildAddTopicToFolderUrl(
                account.getPuid(), topic.getUuid() + "", folder.getId() + "", folder.getFolder_uuid());
        DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), MOVE_TOPIC_LOADER, url);
        loadThread.setOnCompleteListener(new FolderLoadCompleteListener(folder));
        loadThread.loadData();
    }

    public final void postMoveTopic(final TopicFolder folder, final Result result) {
        if (folderCallBack == null) return;

        handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                FolderRequestCallback callback = getFolderCallBack(TopicFolderManager.this);
                if (callback != null && result.getStatus() == 1) {
                    callback.onSuccess(folder, result.getMessage());
                } else if (callback != null) {
                    callback.onFailure(result.getMessage());
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    public static FolderRequestCallback getFolderCallBack(TopicFolderManager manager) {
        return manager.folderCallBack;
    }

    public static void startTopicSetting(Context context, TopicFolder folder, Group group) {
        Intent intent = new Intent(context, GroupTopicSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        bundle.putParcelable("folder", folder);
        intent.putExtras(bundle);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startMoveFolder(Context context, Group group, TopicFolder parentFolder, TopicFolder folder,
                                       CourseGroupClassItem groupClassItem) {
        Bundle b = new Bundle();
        b.putParcelable("group", group);
        b.putParcelable("mfolder", parentFolder);
        b.putParcelable("courseGroupClassInfo", groupClassItem);
        b.putParcelable("folder", folder);
        // The extras keys and this option value of 1 must match what TopicFolderListActivity
        // reads; startMoveTopics launches it with option 2.
        b.putInt("option", 1);
        Intent intent = new Intent(context, TopicFolderListActivity.class);
        intent.putExtras(b);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startMoveTopics(Activity activity, TopicFolder parentFolder,
                                       Group group, ArrayList<TopicFolder> list,
                                       ArrayList<Topic> selectTopics,
                                       CourseGroupClassItem groupClassItem,
                                       int requestCode) {
        Bundle b = new Bundle();
        b.putParcelable("group", group);
        b.putParcelable("mfolder", parentFolder);
        b.putParcelable("courseGroupClassInfo", groupClassItem);
        b.putParcelableArrayList("movedFolderList", list);
        b.putParcelableArrayList("movedTopicList", selectTopics);
        b.putInt("option", 2);
        Intent intent = new Intent(activity, TopicFolderListActivity.class);
        intent.putExtras(b);
        // Launched for a result, so the outcome returns to this Activity's onActivityResult with
        // requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public interface TopicMoveListener {
        void onTopicMoved(TopicFolder formerFolder, TopicFolder nowFolder, Topic movedTopic);

        void onParentFolderChanged(TopicFolder nowFolder);
    }

    public interface FolderChangeListener {
        void onFolderChanged(TopicFolder nowFolder);

        void onFolderMoved(TopicFolder formerFolder, TopicFolder nowFolder, TopicFolder movedFolder);
    }

    /**
     * onStart is called synchronously before the request; onSuccess and onFailure arrive later on
     * the Handler's thread.
     */
    public interface FolderRequestCallback {
        void onSuccess(TopicFolder folder, String msg);

        void onFailure(String errorMsg);

        void onStart();
    }

    public interface FolderListListener {
        void onLoadStarted();

        void onListLoaded(TopicFolder rootFolder);

        void onListFailed(TopicFolder rootFolder, String errorMsg);
    }

    public static void dispatchFolderList(TopicFolderManager manager, Context context, Result result) {
        manager.postFolderList(context, result);
    }

    public static void dispatchUpdateFolder(TopicFolderManager manager, Result result, TopicFolder folder) {
        manager.postUpdateFolder(result, folder);
    }

    public static void dispatchMoveTopic(TopicFolderManager manager, TopicFolder topicFolder, Result result) {
        manager.postMoveTopic(topicFolder, result);
    }

    public static void parseFolderListResult(TopicFolderManager manager, Result result, Context context) {
        manager.parseFolderList(result, context);
    }

    /**
     * Inner, non-static class, so TopicFolderManager.this reaches the manager's fields; the
     * constructor used sets either folder or group and leaves the other null.
     */
    public class FolderLoadCompleteListener implements DataLoadThread.OnCompleteListener {
        public TopicFolder folder;
        public Group group;

        public FolderLoadCompleteListener() {
        }

        public FolderLoadCompleteListener(Group group) {
            this.group = group;
        }

        public FolderLoadCompleteListener(TopicFolder folder) {
            this.folder = folder;
        }

        @Override
        public void onCompleteInBackground(Context context, boolean fromLoader, int loaderId, Result result) {
            // Each case parses before dispatching because the post methods read the status the
            // parse step writes; any other loader ID is ignored.
            switch (loaderId) {
                case FOLDER_LIST_LOADER:
                    TopicFolderManager.parseFolderListResult(TopicFolderManager.this, result, context);
                    TopicFolderManager.dispatchFolderList(TopicFolderManager.this, context, result);
                    break;
                case MOVE_TOPIC_LOADER:
                    DataParser.parseResultStatus(context, result);
                    TopicFolderManager.dispatchMoveTopic(TopicFolderManager.this, folder, result);
                    break;
                case UPDATE_FOLDER_LOADER:
                    DataParser.parseResultStatus(context, result);
                    TopicFolderManager.dispatchUpdateFolder(TopicFolderManager.this, result, folder);
                    break;
            }
        }
    }
}
