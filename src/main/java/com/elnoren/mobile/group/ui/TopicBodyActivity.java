/*
 * Loads a topic's body and shows it in one of two fragment types. onCreate reads the arguments
 * bundle and picks a loading route from the "from" value. Value 18 loads a recycled topic through
 * a ViewModel. Values 19, 20 and 21 use a URL loader. Value 3 first looks up the reply position
 * and then loads the body. Any other value loads through a ViewModel, or from the local cache when
 * offline. Each successful route stores the TopicBody in TempObjectCache under "topicBody", sets
 * contentMode from its rich-text fields, and calls showContentFragment. Failures show a toast and
 * finish. onBackPressed lets the current fragment veto leaving and builds the result Intent from
 * the fragment's state.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.common.utils.NetworkUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.elnoren.mobile.group.dao.TopicListBodyCacheDao;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.viewmodel.TopicRecycleViewModel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.content.GsonHolder;

import java.util.HashMap;

/**
 * Its fields are shared mutable state, read and written by onCreate, the loader callbacks and the
 * LiveData observers, all of which run on the main thread.
 */
@NBSInstrumented
public class TopicBodyActivity extends BaseActivity {

    public static final String TAG = "TopicBodyActivity";

    /**
     * Starts as the "topicId" argument but is replaced by the id of a Topic found in
     * TempObjectCache under "topic".
     */
    public long topicId;
    public String uuid;

    /**
     * Fixed at 1080 in onCreate, and passed both to the check URL builder and to the ViewModel
     * body load.
     */
    public int pageSize;
    /**
     * Chooses the loading route in onCreate. When it is 3, the observers also copy the reply
     * location into arguments before the fragment is built.
     */
    public int from;
    /**
     * Taken from the arguments and sent to the reply-position URL. It is also echoed back in the
     * result when that reply turns out to be deleted.
     */
    public long replyId;
    /**
     * Together with replyRecord and replyAllCount, filled from the ReplyPosition result. They
     * reach the fragment as "root_id", "record" and "allCount" in arguments.
     */
    public long rootId;
    public String msgId;
    public int replyRecord;
    public int replyAllCount;
    /**
     * Fallback board id for loadReplyPosition, used only when no Group parcelable was passed.
     */
    public String groupBBSId;
    /**
     * Set to 1 when rtf_content is non-empty or isRtf is 1, otherwise 0. For example, an empty
     * rtf_content with isRtf 1 gives 1, and a null rtf_content with isRtf 0 gives 0. If the loaded
     * body is null the value is left as it was.
     */
    public int contentMode;//1:展示新模板,0:展示老数据
    public View loadingView;//正在加载

    /**
     * The two loader ids differ, so the body loader and the reply-position loader can be created
     * and destroyed independently.
     */
    public static final int TOPIC_BODY_LOADER_ID = 0xff00;
    public LoaderManager loaderManager;

    public static final int REPLY_POSITION_LOADER_ID = 0x0000000c;
    public Group group;

    /**
     * Bundle read from the intent extra under ARGS_KEY. The same instance is handed to whichever
     * fragment is shown, so entries added here before showContentFragment reach that fragment.
     */
    public Bundle arguments;

    public static final String ARGS_KEY = "args";

    /**
     * Set only in showContentFragment. onBackPressed casts it according to contentMode, so the two
     * have to match the fragment that was actually created.
     */
    public Fragment currentFragment;//当前主窗口Fragment

    public static final int FROM_TYPE_19 = 19;
    public static final int FROM_TYPE_20 = 20;
    public static final int FROM_TYPE_21 = 21;
    /**
     * Route constants compared against "from". The value 3 for reply location is compared as a
     * literal.
     */
    public static final int FROM_VIEW_MODEL = 18;//通过ViewModel中加载内容

    /**
     * Comes from the cached Topic, and is sent as a string id to load the recycled topic body.
     */
    public long dataId;//回收站内容id

    public TopicDetailViewModel topicDetailViewModel;//通过viewModel加载内容
    public TopicRecycleViewModel recycleViewModel;
    public LiveData<TData<TopicBody>> topicBodyLiveData;//回收站内容实时数据
    public LiveData<TData<TopicRecycleList>> recycleLiveData;//回收站列表实时数据
    public TopicListBodyCacheDao topicCacheDao;//帖子内容缓存Dao
    public LiveData<TData<TopicBody>> bodyLiveData;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes each touch event to the gesture instrumentation before normal dispatch, and
        // returns the normal dispatch result unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Route for from == 18: observes the recycled-body LiveData from the repository ViewModel,
     * bound to this activity's lifecycle.
     */
    public final void loadTopicFromViewModel() {
        if (TextUtils.isEmpty(dataId + "")) {
            return;
        }
        topicBodyLiveData = recycleViewModel.loadRecycledTopicBody(dataId + "");
        topicBodyLiveData.observe(this, new Observer<TData<TopicBody>>() {
            @Override
            public void onChanged(@Nullable TData<TopicBody> topicBodyTData) {
                // A result of 1 means success. Any other result shows the server message and
                // closes the activity.
                if (topicBodyTData.getResult() == 1) {
                    loadingView.setVisibility(View.GONE);
                    if (topicBodyTData.getData() != null) {
                        if (!TextUtils.isEmpty(topicBodyTData.getData().getRtf_content()) || topicBodyTData.getData().getIsRtf() == 1) {
                            contentMode = 1;
                        } else {
                            contentMode = 0;
                        }
                    }
                    // The body is stored before the fragment is created. onBackPressed removes it
                    // again.
                    TempObjectCache.getInstance().putObject("topicBody", topicBodyTData.getData());
                    // 带上回复定位信息
                    if (from == 3) {
                        arguments.putInt("allCount", replyAllCount);
                        arguments.putInt("record", replyRecord);
                        arguments.putLong("root_id", rootId);
                    }
                    showContentFragment();
                } else {
                    loadingView.setVisibility(View.GONE);
                    CxToast.makeText(TopicBodyActivity.this, topicBodyTData.getErrorMsg()).show();
                    finish();
                }
            }
        });
    }

    /**
     * Callbacks for the URL route. The loaded TopicBody is handled much like the ViewModel routes,
     * but is not written to the offline cache.
     */
    public final class LoadTopicBodyCallback implements LoaderManager.LoaderCallbacks<TData<TopicBody>> {

        @Override
        public Loader<TData<TopicBody>> onCreateLoader(int id, Bundle bundle) {
            // Builds a loader only for its own id and returns null for any other.
            if (id == TOPIC_BODY_LOADER_ID) {
                return new DepDataLoader<>(TopicBodyActivity.this, bundle, TopicBody.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<TopicBody>> loader,
                                   TData<TopicBody> data) {
            // The loader is destroyed on its first result, so a later initLoader with the same id
            // builds a fresh loader with the new URL instead of redelivering this cached result.
            loaderManager.destroyLoader(TOPIC_BODY_LOADER_ID);
            if (data.getResult() == 1) {
                loadingView.setVisibility(View.GONE);
                if (data.getData() != null) {
                    String rtfContent = data.getData().getRtf_content();
                    // Same contentMode rule as the other routes, written in inverted form.
                    if (TextUtils.isEmpty(rtfContent) && data.getData().getIsRtf() != 1) {
                        contentMode = 0;
                    } else {
                        contentMode = 1;
                    }
                }
                TempObjectCache.getInstance().putObject("topicBody", data.getData());
                showContentFragment();
            } else {
                // The toast appears only when the server gave a message, but the screen closes
                // either way.
                if (!TextUtils.isEmpty(data.getErrorMsg())) {
                    CxToast.makeText(TopicBodyActivity.this, data.getErrorMsg()).show();
                }
                loadingView.setVisibility(View.GONE);
                TopicBodyActivity.this.finish();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<TopicBody>> loader) {
        }
    }

    /**
     * Any previous body loader is destroyed first, so that initLoader uses the new URL bundle. The
     * type is 1 only for from 20, so from 19 or 21 gives type 0.
     */
    public final void loadTopicByUrl() {
        loaderManager.destroyLoader(TOPIC_BODY_LOADER_ID);
        int type = from == FROM_TYPE_20 ? 1 : 0;
        String url = ApiUrls.buildTopicCheckUrl(AccountManager.getInstance().getAccount().getPuid(),
                uuid, pageSize, type);
        Bundle b = new Bundle();
        b.putString("url", url);
        loaderManager.initLoader(TOPIC_BODY_LOADER_ID, b, new LoadTopicBodyCallback());
    }

    /**
     * Route for from == 3: asks the server where replyId sits within the topic before the body is
     * loaded.
     */
    public final void loadReplyPosition() {
        LogFacade.createWriter().getLogger().info(TAG, "loadReplyMePosition...");
        String bbsid = null;
        // A passed Group takes precedence over the loose groupBBSId string.
        if (group != null) {
            bbsid = group.getBbsid();
        } else {
            bbsid = groupBBSId;
        }
        loaderManager.destroyLoader(REPLY_POSITION_LOADER_ID);
        String url = ApiUrls.curDataRecordUrl(AccountManager.getInstance().getAccount().getPuid(), replyId, bbsid);
        Bundle b = new Bundle();
        b.putString("url", url);
        loaderManager.initLoader(REPLY_POSITION_LOADER_ID, b, new LoadReplyPositionCallback());
    }

    /**
     * Result handling has three outcomes. A result of 1 stores the position and continues to
     * loadTopicBody. A result of -1 reports a deleted reply back to the caller. Any other result
     * just closes the screen.
     */
    public final class LoadReplyPositionCallback implements LoaderManager.LoaderCallbacks<TData<ReplyPosition>> {

        @Override
        public Loader<TData<ReplyPosition>> onCreateLoader(int id, Bundle bundle) {
            if (id == REPLY_POSITION_LOADER_ID) {
                return new DepDataLoader<>(TopicBodyActivity.this, bundle, ReplyPosition.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyPosition>> loader,
                                   TData<com.elnoren.mobile.group.ReplyPosition> data) {
            loaderManager.destroyLoader(REPLY_POSITION_LOADER_ID);
            if (data.getResult() == 1) {
                LogFacade.createWriter().getLogger().info(TAG, "LoadReplyPositionCallback 1...");
                replyRecord = data.getData().getRecord();
                replyAllCount = data.getData().getAllCount();
                rootId = data.getData().getRoot_id();
                // The body load runs only after the position fields are set, because bodyObserver
                // copies them into arguments.
                loadTopicBody();
            } else if (data.getResult() == -1) {

                LogFacade.createWriter().getLogger().info(TAG, "LoadReplyPositionCallback -1...");
                // 回复已删除
                loadingView.setVisibility(View.GONE);
                // The caller receives RESULT_OK with isDelete, replyId and msgId, so it can
                // identify the deleted entry.
                Bundle bd = new Bundle();
                bd.putBoolean("isDelete", true);
                bd.putLong("replyId", replyId);
                bd.putString("msgId", msgId);
                Intent i = new Intent();
                i.putExtras(bd);
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    // Fallback text meaning "load failed", used when the server gave no message.
                    errorMsg = "加载失败";
                }
                CxToast.makeText(TopicBodyActivity.this, errorMsg + "").show();
                setResult(Activity.RESULT_OK, i);
                finish();
            } else {
                LogFacade.createWriter().getLogger().warn(TAG, "LoadReplyPositionCallback error..." + data.getErrorMsg());
                loadingView.setVisibility(View.GONE);
                // Closes without setting a result, so the caller sees the default result.
                finish();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyPosition>> loader) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the whole creation is measured.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_topicfragment);
        loadingView = findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.VISIBLE);
        topicCacheDao = TopicListBodyCacheDao.getInstance(this);
        topicDetailViewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
        recycleViewModel = new ViewModelProvider(this).get(TopicRecycleViewModel.class);
        // With no arguments bundle there is nothing to load. The create-end marker is still
        // emitted on this early exit, so the trace is closed on both return paths.
        arguments = getIntent().getBundleExtra(ARGS_KEY);
        if (arguments == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        loaderManager = getSupportLoaderManager();
        pageSize = 1080;
        // A Topic left in TempObjectCache under "topic" overrides topicId and uuid from the
        // arguments, and is the only source of dataId.
        Object topicTemp = TempObjectCache.getInstance().getObject("topic");
        Topic topic = null;
        if (topicTemp != null) {
            topic = (Topic) topicTemp;
        }
        topicId = arguments.getLong("topicId");
        uuid = arguments.getString("uuid");
        from = arguments.getInt("from");
        replyId = arguments.getLong("replyId");
        msgId = arguments.getString("msgId");
        groupBBSId = arguments.getString("groupBBSId");
        group = (Group) arguments.getParcelable("groupInfo");
        if (topic != null) {
            topicId = topic.getId();
            uuid = topic.getUuid();
            dataId = topic.getdId();
        }
        // Each route hides loadingView and then either shows a fragment or finishes.
        if (from == FROM_VIEW_MODEL) {
            // 从数据仓库中加载
            loadTopicFromViewModel();
        } else if (from == FROM_TYPE_19 || from == FROM_TYPE_21 || from == FROM_TYPE_20) {
            loadTopicByUrl();
        } else if (from == 3) {
            // 先定位回复所在位置
            loadReplyPosition();
        } else {
            //判断网络是否连接
            if (!NetworkUtils.isNetworkAvailable(this) && group != null
                    && !TextUtils.isEmpty(topicId + "")) {
                GroupInTopicCache groupInTopicCache = topicCacheDao.getCache(AccountManager.getInstance().getAccount().getPuid(),
                        group.getId(), topicId + "");
                if (groupInTopicCache != null) {
                    showCachedBody(groupInTopicCache.getCacheContent());
                } else {
                    loadingView.setVisibility(View.GONE);
                    // Toast text says that the network is unavailable and no cached data exists.
                    CxToast.makeText(TopicBodyActivity.this, "当前网络不可用，暂无缓存数据").show();
                    finish();
                }
            } else {
                loadTopicBody();
            }
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * Both shared cache entries are dropped first, on every back press. The cast that follows
     * depends on contentMode matching the fragment type.
     */
    @Override
    public void onBackPressed() {
        try {
            TempObjectCache.getInstance().removeObject("topicBody");
            TempObjectCache.getInstance().removeObject("topic");
            if (contentMode == 1) {
                TopicBodyFragmentNew topicFragmentNew = (TopicBodyFragmentNew) currentFragment;
                // No fragment is attached yet, for example while loading, so default back handling
                // applies, followed by finish.
                if (topicFragmentNew == null || !topicFragmentNew.isAdded()) {
                    super.onBackPressed();
                } else {
                    // Either check returning false makes the fragment keep the screen. The early
                    // return skips the finish below.
                    if (!topicFragmentNew.hasPrevious()) {
                        return;
                    }
                    if (!topicFragmentNew.onBackPressed()) {
                        return;
                    }
                    // Result precedence: the type-seven intent, then the custom result, then the
                    // type-eight intent, and otherwise a bundle of fragment flags.
                    if (topicFragmentNew.isTypeSeven()) {
                        setResult(Activity.RESULT_OK, topicFragmentNew.getTypeSevenIntent());
                    } else if (topicFragmentNew.hasCustomResult()) {
                        setResult(Activity.RESULT_OK, topicFragmentNew.getCustomResultIntent());
                    } else if (topicFragmentNew.isTypeEight()) {
                        setResult(Activity.RESULT_OK, topicFragmentNew.getTypeEightIntent());
                    } else {
                        Bundle args = new Bundle();
                        if (topicFragmentNew.getTopic() != null) {
                            // Only the id is copied into a new Topic, so the result carries no
                            // other topic fields.
                            Topic tmp = new Topic();
                            tmp.setId(topicFragmentNew.getTopic().getId());
                            args.putParcelable("topic", tmp);
                        }
                        args.putBoolean("isDeleted", topicFragmentNew.isDeleted());
                        args.putBoolean("isUpdate", topicFragmentNew.isUpdate());
                        args.putBoolean("isStrik", topicFragmentNew.isStrik());
                        args.putParcelableArrayList("moveList", topicFragmentNew.getMoveList());
                        args.putBoolean("isFulash", topicFragmentNew.isFulash());
                        args.putBoolean("isReload", topicFragmentNew.isReload());
                        args.putParcelableArrayList("folderList", topicFragmentNew.getFolderList());
                        Intent i = new Intent();
                        i.putExtra(ARGS_KEY, args);
                        setResult(Activity.RESULT_OK, i);
                    }
                }
            } else {
                // Same flow for the old-layout fragment, except that its bundle carries no
                // "isReload" flag.
                TopicBodyFragment topicFragment = (TopicBodyFragment) currentFragment;
                if (topicFragment == null || !topicFragment.isAdded()) {
                    super.onBackPressed();
                } else {
                    if (!topicFragment.hasPrevious()) {
                        return;
                    }
                    if (!topicFragment.onBackPressed()) {
                        return;
                    }
                    if (topicFragment.isTypeSeven()) {
                        setResult(Activity.RESULT_OK, topicFragment.getTypeSevenIntent());
                    } else if (topicFragment.hasCustomResult()) {
                        setResult(Activity.RESULT_OK, topicFragment.getCustomResultIntent());
                    } else if (topicFragment.isTypeEight()) {
                        setResult(Activity.RESULT_OK, topicFragment.getTypeEightIntent());
                    } else {
                        Bundle args = new Bundle();
                        if (topicFragment.getTopic() != null) {
                            Topic tmp = new Topic();
                            tmp.setId(topicFragment.getTopic().getId());
                            args.putParcelable("topic", tmp);
                        }
                        args.putBoolean("isDeleted", topicFragment.isDeleted());
                        args.putBoolean("isUpdate", topicFragment.isUpdate());
                        args.putBoolean("isStrik", topicFragment.isStrik());
                        args.putParcelableArrayList("moveList", topicFragment.getMoveList());
                        args.putBoolean("isFulash", topicFragment.isFulash());
                        args.putParcelableArrayList("folderList", topicFragment.getFolderList());
                        Intent i = new Intent();
                        i.putExtra(ARGS_KEY, args);
                        setResult(Activity.RESULT_OK, i);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * The lifecycle overrides below only wrap the super calls with instrumentation begin and end
     * markers.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Observes through the shared bodyObserver field, so that showContentFragment can detach the
     * same instance. The params map is passed empty.
     */
    public final void loadTopicBody() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        bodyLiveData = topicDetailViewModel.loadTopicBody(topicId + "", uuid, pageSize, params);
        bodyLiveData.observe(this, bodyObserver);
    }

    /**
     * Parses JSON written by bodyObserver. A null parse result leaves contentMode unchanged, and
     * null is still stored under "topicBody".
     */
    public final void showCachedBody(String content) {
        TopicBody topicBody = GsonHolder.gson().fromJson(content, TopicBody.class);
        if (topicBody != null) {
            String rtfContent = topicBody.getRtf_content();
            if (TextUtils.isEmpty(rtfContent) && topicBody.getIsRtf() != 1) {
                contentMode = 0;
            } else {
                contentMode = 1;
            }
        }
        TempObjectCache.getInstance().putObject("topicBody", topicBody);
        showContentFragment();
    }

    /**
     * Handles the ViewModel body load. On success it also refreshes the offline cache that
     * onCreate reads when the network is down.
     */
    public Observer<TData<TopicBody>> bodyObserver = new Observer<TData<TopicBody>>() {
        @Override
        public void onChanged(@Nullable TData<TopicBody> topicBodyTData) {
            if (topicBodyTData.getResult() == 1) {
                if (topicBodyTData.getData() != null) {
                    String rtfContent = topicBodyTData.getData().getRtf_content();
                    if (TextUtils.isEmpty(rtfContent) && topicBodyTData.getData().getIsRtf() != 1) {
                        contentMode = 0;
                    } else {
                        contentMode = 1;
                    }
                }
                TempObjectCache.getInstance().putObject("topicBody", topicBodyTData.getData());
                // The cache is written only when both the body and the Group are present, because
                // the cache key needs the group id.
                if (topicBodyTData.getData() != null && group != null) {
                    String json = GsonHolder.gson().toJson(topicBodyTData.getData());
                    topicCacheDao.saveCache(group.getId(), group.getId(), 1, AccountManager.getInstance().getAccount().getPuid(), json, topicId + "");
                }
                // 带上回复定位信息
                if (from == 3) {
                    arguments.putInt("allCount", replyAllCount);
                    arguments.putInt("record", replyRecord);
                    arguments.putLong("root_id", rootId);
                }
                showContentFragment();
            } else {
                // Prefixing with an empty string keeps a null message printable as text.
                CxToast.makeText(TopicBodyActivity.this, "" + topicBodyTData.getErrorMsg()).show();
                finish();
            }
        }
    };

    /**
     * Creates a new fragment on each call and replaces whatever is in flContainer. The matching
     * class is chosen by contentMode, and the shared arguments bundle is passed to it.
     */
    public final void showContentFragment() {
        loadingView.setVisibility(View.GONE);
        if (contentMode == 1) {
            currentFragment = TopicBodyFragmentNew.newInstance(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, currentFragment).commit();
        } else {
            currentFragment = TopicBodyFragment.newInstance(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, currentFragment).commit();
        }
        // Detaching the observer stops later emissions of bodyLiveData from replacing the fragment
        // again.
        if (bodyLiveData != null) {
            bodyLiveData.removeObserver(bodyObserver);
        }
    }

}
