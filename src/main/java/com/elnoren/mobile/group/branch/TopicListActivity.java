/*
 * Shows a group's topic page by hosting one of two fragments in R.id.fragment: a resource topic
 * list or a plain topic sub-list. When the launching intent carries a parcelable Group, the
 * resource list is added at once. Otherwise the group is fetched by id through a DataLoader, its
 * result is parsed against Group.class by completeListener, and handleGroupResult picks the
 * fragment from the group's resource count and the user's add-member right. The chosen fragment is
 * kept in a field so that back presses and results from the edit screen can be routed to it.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.topic.CourseGroupInfo;
import com.elnoren.mobile.group.topic.TopicFolderManager;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.lang.ref.WeakReference;

/**
 * 课程列表页
 */
@NBSInstrumented
public class TopicListActivity extends BaseActivity {

    /**
     * Request code checked in onActivityResult; a result is applied only when it carries this
     * code, RESULT_OK and non-null data.
     */
    public static final int REQUEST_EDIT_GROUP = 0xFAAC;
    /**
     * Loader id shared by loadTopicList, onCreateLoader, onLoadFinished and completeListener, each
     * of which switches on it.
     */
    public static final int LOADER_ID_GROUP = 0x98F0;

    public static final String TAG_TOPIC_SUB_LIST = "TopicSubListFragment";
    /**
     * Tag given to the resource list fragment when onActivityResult replaces the container content
     * with it.
     */
    public static final String TAG_RESOURCE_TOPIC_LIST = "ResourceTopicListFragment";

    /**
     * Only used to post the fragment commit in handleGroupResult; the handler keeps the activity
     * through a WeakReference.
     */
    public WeakActivityHandler handler = new WeakActivityHandler(this);

    public View loadingView;
    public View reloadView;
    /**
     * Set from the intent, then replaced by the loaded group in handleGroupResult; when present,
     * its id, bbsid and name override the separate extras.
     */
    public Group group;
    public String groupId;
    public String bbsId;// 课程对应的bbsId

    // 课程名称
    public String name;

    // 主题列表
    public TopicSubListFragment topicSubListFragment;

    // 资源主题列表
    public ResourceTopicListFragment resourceTopicListFragment;

    /**
     * Read from the extras and written back into them in handleGroupResult, so the fragment built
     * there receives it.
     */
    public String validateMsgId;
    // 课程相关信息
    public CourseGroupInfo courseGroupInfo;

    public NBSTraceUnit traceUnit;

    //重写父类的方法，为了不统一设置状态栏
    @Override
    public void setStatusBarColor() {
    }

    /**
     * A parcelable "group" extra takes precedence over the separate groupId, bbsId and name
     * strings. For example, an intent with both a group and groupId "x" ends up with
     * group.getId(). courseGroupInfo is looked up only when extras exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list2);
        Bundle extrasBundle = getIntent().getExtras();
        if (extrasBundle != null) {
            group = (Group) extrasBundle.getParcelable("group");
            groupId = extrasBundle.getString("groupId");
            bbsId = extrasBundle.getString("bbsId");
            name = extrasBundle.getString("name");
            validateMsgId = extrasBundle.getString("validateMsgId");

            // TempObjectCache is a process-wide singleton, so this returns whatever was last
            // stored under that key, or null.
            Object courseObj = TempObjectCache.getInstance().getObject(
                    "courseGroupInfo");
            if (null != courseObj)
                courseGroupInfo = (CourseGroupInfo) courseObj;
        }
        if (group != null) {
            groupId = group.getId();
            bbsId = group.getBbsid();
            name = group.getName();
        }
        // Base status bar styling is applied only when course info was found; otherwise the empty
        // override in this class leaves the bar untouched.
        if (courseGroupInfo != null) {
            super.setStatusBarColor();
        } else {
            this.setStatusBarColor();
        }
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(group != null ? group.getName() : name);
        // The progress view is hidden by handleGroupResult once a load ends; the reload view stays
        // hidden until a load fails.
        loadingView = findViewById(R.id.pbWait);
        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        // 直接加载资源主题列表
        // With the group itself the resource topic list is added here; with only its ids (a web
        // page's CLIENT_OPEN_GROUP) the group is loaded first and handleGroupResult picks the fragment.
        if (group == null) {
            loadTopicList();
        } else {
            resourceTopicListFragment = ResourceTopicListFragment.newInstance(extrasBundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, resourceTopicListFragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Manager means the group's auth has an add-member value of exactly 1. A null group or null
     * auth gives false, so such users take the member branch.
     */
    public final boolean isManager(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1;
    }

    /**
     * Status 1 counts as success: the loaded Group replaces the field and is put into the extras
     * bundle with validateMsgId, so the fragment built next gets the full group. Example: hasRecs
     * 0 with addMem 0 builds the topic sub-list, while hasRecs 3, or addMem 1, builds the resource
     * list. Any other status shows the server message and sets the reload view to call
     * loadTopicList again.
     */
    public final void handleGroupResult(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            group = (Group) result.getData();
            Bundle extrasBundle = getIntent().getExtras();
            if (extrasBundle != null) {
                extrasBundle.putParcelable("group", group);
                extrasBundle.putString("validateMsgId", validateMsgId);
            }
            boolean isManager = isManager(group);

            if (group.getHasRecs() <= 0 && !isManager) {
                // 无资源，普通成员，展示主题列表
                topicSubListFragment = TopicSubListFragment.newInstance(extrasBundle);
            } else {
                // 有资源或者管理员，展示资源主题列表
                resourceTopicListFragment = ResourceTopicListFragment.newInstance(extrasBundle);
            }

            // The add is posted to run on a later pass of the message loop rather than inside the
            // loader callback, and it is skipped once the activity is finishing.
            handler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (isFinishing()) {
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    // This re-checks with the same <= 0 test as the choice above, so the fragment
                    // added here is the one that was built.
                    if (TopicListActivity.this.group.getHasRecs() <= 0 && !isManager) {
                        getSupportFragmentManager().beginTransaction().add(R.id.fragment, topicSubListFragment).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().add(R.id.fragment, resourceTopicListFragment).commit();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        } else {
            CxToast.makeText(this, result.getMessage()).show();
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    TopicListActivity.this.loadTopicList();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }


    /**
     * Builds the group URL from groupId, bbsId and the current account's puid. The old loader is
     * destroyed first because initLoader with an existing id reuses that loader and its last
     * result instead of starting a new request.
     */
    public final void loadTopicList() {
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("apiUrl",
                ApiUrls.getCircleUrl(groupId, bbsId, AccountManager.getInstance().getAccount().getPuid(), 256));
        getSupportLoaderManager().destroyLoader(LOADER_ID_GROUP);
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        // The reload click is removed while the load runs; handleGroupResult sets it again only on
        // failure.
        reloadView.setOnClickListener(null);
        getSupportLoaderManager().initLoader(LOADER_ID_GROUP, loaderArgs, new TopicListLoaderCallbacks());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The current group copies hasRecs and topicIndex from the edited one. If no resource list
     * exists yet, one is built from the intent extras and replaces the container content.
     * Otherwise any topic sub-list is hidden, the resource list is shown and its pager adapter is
     * rebuilt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_GROUP && resultCode == RESULT_OK && data != null) {
            Group editedGroup = (Group) data.getParcelableExtra("group");
            if (editedGroup == null) {
                return;
            }
            if (this.group != null) {
                this.group.setHasRecs(editedGroup.getHasRecs());
                this.group.setTopicIndex(editedGroup.getTopicIndex());
            }
            if (resourceTopicListFragment == null) {
                Bundle extrasBundle = getIntent().getExtras();
                resourceTopicListFragment = ResourceTopicListFragment.newInstance(extrasBundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, resourceTopicListFragment, TAG_RESOURCE_TOPIC_LIST).commit();
            } else {
                if (topicSubListFragment != null) {
                    getSupportFragmentManager().beginTransaction().hide(topicSubListFragment).commit();
                }
                getSupportFragmentManager().beginTransaction().show(resourceTopicListFragment).commit();
                resourceTopicListFragment.setupPagerAdapter();
            }
        }
    }

    /**
     * Each hosted fragment gets the back press first, the topic sub-list before the resource list,
     * but only if it is added and reports a previous level. The press is consumed only when that
     * fragment's onBackPressed also returns true; otherwise the activity handles it normally.
     */
    @Override
    public void onBackPressed() {
        if (topicSubListFragment != null && topicSubListFragment.isAdded()) {
            if (topicSubListFragment instanceof BackPressHandler) {
                BackPressHandler handler = topicSubListFragment;
                if (handler.hasPrevious() && handler.onBackPressed()) {
                    return;
                }
            }
        }
        if (resourceTopicListFragment != null && resourceTopicListFragment.isAdded()) {
            if (resourceTopicListFragment instanceof BackPressHandler) {
                BackPressHandler handler = (BackPressHandler) resourceTopicListFragment;
                if (handler.hasPrevious() && handler.onBackPressed()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * TopicFolderManager is a singleton, so callbacks stored in it would otherwise outlive this
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TopicFolderManager.getInstance().clearCallbacks();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This and the following lifecycle overrides only wrap the superclass call in the tracing
     * agent's begin and end hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * handleMessage adds tracing around the default handling and does nothing else, so the handler
     * serves only for post().
     */
    @NBSInstrumented
    public static class WeakActivityHandler extends Handler {

        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        WeakReference<TopicListActivity> weakReference;

        private WeakActivityHandler(TopicListActivity topicListActivity) {
            weakReference = new WeakReference<>(topicListActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            super.handleMessage(msg);
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    public final class TopicListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        /**
         * Creates a DataLoader only for LOADER_ID_GROUP, passing the args bundle with "apiUrl" and
         * attaching completeListener; any other id returns null.
         */
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader = null;
            switch (id) {
                case LOADER_ID_GROUP:
                    loader = new DataLoader(TopicListActivity.this, args);
                    ((DataLoader) loader).setOnCompleteListener(completeListener);
                    break;
            }
            return loader;
        }

        /**
         * The finished loader is destroyed before its result is handled, so a later initLoader
         * with the same id, as in loadTopicList, starts a fresh request.
         */
        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            LoaderManager manager = getSupportLoaderManager();
            manager.destroyLoader(id);
            switch (id) {
                case LOADER_ID_GROUP:
                    handleGroupResult(result);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
            // Do nothing
        }

    }

    /**
     * Parses the group load's result with DataParser against Group.class; for status 1,
     * handleGroupResult relies on result.getData() holding a Group.
     */
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_ID_GROUP:
                    DataParser.parseObject(context, result, Group.class);
                    break;
            }
        }
    };
}
