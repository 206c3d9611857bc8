/*
 * Screen for selecting a group's topics and topic folders and then moving, deleting or reordering
 * them, with behaviour that depends on an edit mode read from the launching intent. onCreate reads
 * the group and folder from the extras and builds the adapter around four shared lists: folders,
 * topics, selected folders and selected topics. It then loads topics through TopicListViewModel
 * and group details through GroupModel; each result refills the lists and then calls
 * notifyAdapterChanged and updateToolbarState. Selection changes come back from the adapter
 * through folderActionListener and are capped at maxSelectCount. Move and delete handle folders
 * first and chain the topic request from the folder request's success, and each path ends in a
 * reload that resets the lastValue paging cursor.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.NetworkUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.SortTopicFolderBean;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.mobile.group.branch.TopicRootAdapter;
import com.elnoren.mobile.group.module.DefaultItemTouchHelpCallback;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.ui.TopicTagsInfoFragment;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.viewmodel.TopicListViewModel;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.content.GsonHolder;
import app.circle.GroupApi;
import app.cloudlog.GroupTrackEvents;
import network.ResponseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import event.RefreshLabelEvent;
import event.RefreshEvent2;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements DataLoader.OnCompleteListener so that loader results are parsed on the background
 * thread in onCompleteInBackground, before ResultLoaderCallbacks.onLoadFinished consumes them on
 * the main thread.
 */
@NBSInstrumented
public class BatchEditTopicFolderActivity extends BaseActivity implements DataLoader.OnCompleteListener, AdapterView.OnItemClickListener {
    public static final String LOG_TAG = "BatchEditTopicFolderActivity";
    public static final String FLAG_ATTRIBUTE_VALUE_KEY = "flagAttributeValue";
    /**
     * Values of editMode, read from the FLAG_ATTRIBUTE_VALUE_KEY extra, which defaults to 0 when
     * absent. MODE_TOPIC_MANAGE loads nothing from the network. MODE_FOLDER_MANAGE shows only
     * folders, and its drag positions map one to one onto folderList.
     */
    public static final int MODE_BATCH_FOLDER = 1;
    public static final int MODE_TOPIC_MANAGE = 2;
    public static final int MODE_FOLDER_MANAGE = 3;
    /**
     * Request codes for TopicCreateFolderActivity, told apart in onActivityResult.
     * REQUEST_SELECT_FOLDER has the same value as LOADER_TOPIC_FOLDERS, the code that
     * moveSelectedItems hands to TopicFolderManager.startMoveTopics, so a result returned under
     * that code goes to the move branch.
     */
    public static final int REQUEST_CREATE_FOLDER = 0x35F1;
    public static final int REQUEST_EDIT_FOLDER = 0x0FFA8;
    public static final int REQUEST_SELECT_FOLDER = 0x00F0;
    /**
     * Loader ids that onCreateLoader, onCompleteInBackground and onLoadFinished use to tell the
     * folder-list request from the sort-save request.
     */
    public static final int LOADER_SORT_FOLDERS = 0x00F1;
    public static final int LOADER_TOPIC_FOLDERS = 0x00F0;
    /**
     * Sent as the pageSize request parameter, as a string, on every topic page request.
     */
    public static final int PAGE_SIZE = 20;
    public NBSTraceUnit traceUnit;
    public FlowerLoader folderHelper;
    /**
     * Backing lists handed to the adapter in initView. The activity changes them in place and must
     * call notifyAdapterChanged afterwards for the screen to follow.
     */
    public List<TopicFolder> folderList = new ArrayList<>();
    public List<Topic> topicList = new ArrayList<>();

    public RecyclerView folderRecycler;
    public BatchEditTopicFolderAdapter adapter;
    public TopicFolder currentFolder;
    /**
     * Current selection, also handed to the adapter. Entries are matched by uuid in the helper
     * methods rather than by object identity.
     */
    public ArrayList<TopicFolder> selectedFolders = new ArrayList<>();
    public ArrayList<Topic> selectedTopics = new ArrayList<>();
    /**
     * Set by onFolderMoveDone so that the next finishIfEmpty call closes the screen if both lists
     * are empty. finishIfEmpty clears it on every call.
     */
    public boolean finishWhenEmpty = false;
    public View waitView;
    public View splitLine;
    public View reloadView;

    public View emptyPromptView;
    public TextView addFolderView;
    public TextView emptyTipView;
    public TextView titleView;
    public Button backButton;
    public Button selectAllButton;
    public Button topRightButton;
    public Button moveButton;
    public Button deleteButton;

    public Group group;

    public ListFooter listFooter;

    /**
     * Paging cursor returned by the server and sent back as lastValue. An empty value means first
     * page, and then handleTopicListResult clears topicList before appending.
     */
    public String lastValue = "";
    public boolean isTopicFolder = false;
    /**
     * Last-page marker from the server. A value of 1 stops load-more in handleTopicListResult, and
     * MODE_FOLDER_MANAGE forces it to 1.
     */
    public int lastPage = 0;
    public Handler handler = new Handler();
    /**
     * Upper bound on selected topics plus selected folders, checked in both check-change
     * callbacks, in selectAllItems and in moveSelectedItems.
     */
    public int maxSelectCount = 100;
    public int editMode;
    public String batchEditTitle = "";
    /**
     * Recycle-bin count from the last successful group load. The delete handlers show recycleCount
     * plus selectedCount as the new count.
     */
    public int recycleCount = 0;
    /**
     * Selected topics plus selected folders, refreshed only while group is non-null. Clearing the
     * selection lists does not reset it, so the delete handlers still read the count from before
     * the delete.
     */
    public int selectedCount = 0;
    public TopicListViewModel topicListViewModel;
    public GroupModel groupModel;
    public CourseGroupClassItem courseGroupClass;
    public HashMap<String, Object> requestParams;
    public View toolbarView;

    /**
     * Takes the group details from loadGroupInfo. Only a response whose result is 1 and whose data
     * is non-null replaces group and recycleCount; a network error shows a toast and leaves the
     * old group in place.
     */
    public Observer<Resource2<TData<Group>>> groupInfoObserver = new Observer<Resource2<TData<Group>>>() {
        @Override
        public void onChanged(@Nullable Resource2<TData<Group>> apiResponse) {
            if (apiResponse.isSuccess()) {
                LogFacade.getInstance().logger().i(LOG_TAG, "mGroupInfoObserver isSuccessful");
                if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                    group = apiResponse.data.getData();
                    if (group != null) {
                        recycleCount = group.getRecycleCount();
                        adapter.setGroup(group);
                        notifyAdapterChanged();
                    }
                }
            } else if (apiResponse.isError()){
                CxToast.makeText(BatchEditTopicFolderActivity.this, getString(R.string.error_network)).show();
            }
        }
    };
    /**
     * Passed to the adapter as its topic operation callbacks. Every method here is empty or
     * returns false or null, so clicks, praise, share and folder actions from the topic rows do
     * nothing on this screen.
     */
    public TopicRootAdapter.OperateCallbacks topicActionListener = new TopicRootAdapter.OperateCallbacks() {
        @Override
        public CourseGroupClassItem getCurrentClass() {
            return null;
        }

        @Override
        public void onOpenReplies(Topic topic) {

        }

        @Override
        public void onAttention(Topic topic) {

        }

        @Override
        public boolean isTopicPendingCheck(Topic item) {
            return false;
        }

        @Override
        public boolean canDeleteFolder() {
            return false;
        }

        @Override
        public boolean canMoveFolder() {
            return false;
        }

        @Override
        public void onTopicClick(Topic topic, boolean isTopTopic, View pView) {

        }

        @Override
        public void onReply(Topic topic) {

        }

        @Override
        public boolean isFolderPendingCheck(TopicFolder item) {
            return false;
        }

        @Override
        public void onOpenTopic(Topic topic, boolean isTopTopic) {

        }

        @Override
        public void onAttachmentClick(View contentCover, View attachmentCover, Topic topic, Attachment attachment) {

        }

        @Override
        public void onPraise(Topic topic) {

        }

        @Override
        public void onShare(Topic topic) {

        }

        @Override
        public boolean onTopicLongClick(View mItemView, View contentCover, View attachmentCover, Topic topic) {
            return false;
        }

        @Override
        public void onUserClick(String userId) {

        }

        @Override
        public boolean isFolderCountHidden() {
            return false;
        }

        @Override
        public void onCheckChanged(Topic topic, TopicFolder folder, boolean checked) {

        }

        @Override
        public boolean onFolderLongClick(View itemView, TopicFolder folder) {
            return false;
        }

        @Override
        public boolean isChecked(Topic topic, TopicFolder folder) {
            return false;
        }

        @Override
        public void onFolderMove(TopicFolder folder) {

        }

        @Override
        public void onFolderClick(TopicFolder folder, View pView) {

        }

        @Override
        public void onFolderUpdate(TopicFolder folder) {

        }

        @Override
        public void onFolderDelete(TopicFolder folder) {

        }
    };
    /**
     * The callback wraps dragListener, and the helper is attached to folderRecycler in
     * setClickListeners. Long-press drag starts enabled and is turned off by the adapter's
     * long-press callbacks.
     */
    public DefaultItemTouchHelpCallback touchHelpCallback;
    public ItemTouchHelper itemTouchHelper;
    /**
     * Shared observer for every LiveData that loadTopicList creates, so each page result goes
     * through handleTopicListResult.
     */
    public Observer<TData> topicListObserver = data -> handleTopicListResult(data);

    /**
     * Logs a tracking event and then starts another instance of this activity with the given
     * extras. openBatchEdit and openFolderBatchEdit use it to open folder views on top of this
     * one.
     */
    public static void launchBatchEdit(Activity activity, Bundle data) {
        GroupTrackEvents.trackTopicManage(0);
        Intent intent = new Intent(activity, BatchEditTopicFolderActivity.class);
        intent.putExtras(data);
        activity.startActivity(intent);
    }

    /**
     * Set by any drag that actually moves a folder. While it is true, the top-right button saves
     * the folder order instead of creating a folder.
     */
    public boolean sortChanged = false;
    /**
     * Receives selection, drag and header events from the adapter and writes them into the
     * selection lists before calling updateToolbarState.
     */
    public BatchEditTopicFolderAdapter.ItemActionListener folderActionListener =
            new BatchEditTopicFolderAdapter.ItemActionListener() {
                @Override
                public void onFolderCheckChanged(TopicFolder topicFolder, boolean select) {
                    if (topicFolder == null){
                        return;
                    }
                    // A new check is refused when the combined count has already reached the cap.
                    // For example, with maxSelectCount 100, 60 topics and 40 folders selected, the
                    // 101st check shows the toast and nothing is added.
                    if (select) {
                        int selectedCount = selectedTopics.size();
                        selectedCount += selectedFolders.size();
                        if (selectedCount >= maxSelectCount) {
                            CxToast.makeText(BatchEditTopicFolderActivity.this,
                                    getString(R.string.group_choose_max_count,
                                            maxSelectCount)).show();
                            return;
                        }
                        selectedFolders.add(topicFolder);
                    } else {
                        removeSelectedFolder(topicFolder);
                    }
                    // The local selectedCount declared in the select branch goes out of scope at
                    // the end of that block, so this line updates the activity field that the
                    // delete handlers read.
                    if (group != null) {
                        selectedCount = selectedTopics.size() + selectedFolders.size();
                    }
                    updateToolbarState();
                }

                @Override
                public void onTopicCheckChanged(Topic topic, boolean select) {
                    if (topic == null){
                        return;
                    }
                    if (select) {
                        int selectedCount = selectedTopics.size();
                        selectedCount += selectedFolders.size();
                        if (selectedCount >= maxSelectCount) {
                            CxToast.makeText(BatchEditTopicFolderActivity.this,
                                    getString(R.string.group_choose_max_count,
                                            maxSelectCount)).show();
                            return;
                        }
                        // Only selecting a topic records this tracking event; deselecting and
                        // folder checks do not.
                        GroupTrackEvents.trackTopicManage(2);
                        selectedTopics.add(topic);
                    } else {
                        removeSelectedTopic(topic);
                    }
                    if (group != null) {
                        selectedCount = selectedTopics.size() + selectedFolders.size();
                    }
                    updateToolbarState();
                }

                // The adapter asks this while binding rows. A null folder reads as unchecked, and
                // otherwise the match is by folder_uuid.
                @Override
                public boolean isFolderChecked(TopicFolder topicFolder) {
                    if (topicFolder == null)
                        return false;
                    return isFolderSelected(topicFolder);
                }


                // Called when a folder row's drag handle is touched, so dragging can start without
                // a long press.
                @Override
                public void onFolderTouched(BatchEditTopicFolderAdapter.FolderViewHolder holder) {

                    //让ItemTouchHelper开始拖拽
                    itemTouchHelper.startDrag(holder);
                }

                // Turns off long-press dragging for the rest of this screen's life, because
                // nothing here turns it back on.
                @Override
                public void onTopicLongClick(Topic topic) {
                    touchHelpCallback.setLongPressDragEnabled(false);
                }

                // Routes header taps by type. Type 1 opens one of two check-list screens chosen by
                // routingType, type 2 opens the recycle bin, type 3 opens the tag fragment and
                // type 4 opens folder management. Any other type is ignored.
                @Override
                public void onHeaderAction(int type, int routingType) {
                    if (type == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("group", group);
                        bundle.putInt("routingType", routingType);
                        if (routingType == 0) {
                            TopicCheckListActivity.launch(BatchEditTopicFolderActivity.this, bundle);
                        } else {
                            TopicCheckAndReplyTabActivity.launch(BatchEditTopicFolderActivity.this, bundle);
                        }
                    } else if (type == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("group", group);
                        bundle.putParcelable("courseGroupClassInfo", courseGroupClass);
                        bundle.putString("topTitleText", getString(R.string.comment_rubish));
                        bundle.putInt("recycleType", 1);
                        bundle.putBoolean("choiceModel", false);
                        TopicRecycleBinTabActivity.launch(BatchEditTopicFolderActivity.this, bundle);
                    } else if (type == 3) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("groupInfo", group);
                        FragmentLauncher.startFragment(BatchEditTopicFolderActivity.this, TopicTagsInfoFragment.class, bundle);
                    } else if (type == 4) {
                        openBatchEdit();
                    }
                }

                // Opens a nested batch-edit screen scoped to the tapped folder, in
                // MODE_BATCH_FOLDER.
                @Override
                public void onFolderClick(TopicFolder topicFolder) {
                    LogFacade.getInstance().logger().i(LOG_TAG, "onBatchEditClickFolder...");
                    if (topicFolder != null){
                        openFolderBatchEdit(topicFolder);
                    }

                }

                @Override
                public void onLongPress() {
                    touchHelpCallback.setLongPressDragEnabled(false);
                }

                @Override
                public boolean isTopicChecked(Topic topic) {
                    if (topic == null)
                        return false;
                    return isTopicSelected(topic);
                }
            };

    /**
     * Applies one page of topics and the folder list. It advances the paging cursor, toggles the
     * empty prompt and either re-enables load-more or schedules loadMoreTopics to settle the
     * footer.
     */
    private void handleTopicListResult(TData data) {
        waitView.setVisibility(View.GONE);
        if (data.getResult() == 1) {
            LogFacade.getInstance().logger().i(LOG_TAG, "loadTopicList..success");
            TopicList topicListData = (TopicList) data.getData();
            // An empty cursor means this response is the first page, so the old topics are dropped
            // before the new page is appended.
            if (StringUtils3.isEmpty(lastValue)) {
                topicList.clear();
            }
            // Folder-management mode ignores the page's topics and keeps the select-all button
            // visible. The other modes hide select-all when the page has no topics.
            if (editMode == MODE_FOLDER_MANAGE) {
                setSelectAllVisible(true);
            } else {
                List<Topic> list = topicListData.getList();
                if (null == list || list.isEmpty()) {
                    setSelectAllVisible(false);
                } else {
                    topicList.addAll(list);
                }
            }
            // Both values come from the response, so the next loadTopicList asks for the page
            // after this one.
            lastPage = topicListData.getLastPage();
            lastValue = topicListData.getLastValue();
            List<TopicFolder> folders = topicListData.getFolder_list();
            // The folder list is replaced only when the response includes one, so a page without
            // folders keeps the folders already shown.
            if (folders != null) {
                folderList.clear();
                folderList.addAll(folders);
                updateToolbarState();
                adapter.setShowSortHintBar(true);
            }
            // The empty-folder prompt is shown only in folder-management mode and only when no
            // folders remain.
            if (folderList != null && !folderList.isEmpty()) {
                emptyPromptView.setVisibility(View.GONE);
            } else {
                if (editMode == MODE_FOLDER_MANAGE) {
                    emptyPromptView.setVisibility(View.VISIBLE);
                } else {
                    emptyPromptView.setVisibility(View.GONE);
                }
            }
            LogFacade.getInstance().logger().i(LOG_TAG, "loadTopicList..success2");
            notifyAdapterChanged();
            // Forcing lastPage to 1 makes folder-management mode always take the no-more-pages
            // branch below.
            if (editMode == MODE_FOLDER_MANAGE) {
                lastPage = 1;
            }
            // The delay lets the RecyclerView lay out the items just notified, because
            // loadMoreTopics reads the visible positions from its layout manager.
            if (lastPage != 1) {
                listFooter.setLoadEnable(true);
                listFooter.showNormalState();
            } else {
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        loadMoreTopics();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 100);
            }
        } else {
            LogFacade.getInstance().logger().i(LOG_TAG, "loadTopicList..success else");
            CxToast.makeText(BatchEditTopicFolderActivity.this, data.getErrorMsg()).show();
            reloadView.setVisibility(View.VISIBLE);
            listFooter.showNormalState();
        }
    }

    /**
     * Keeps folderList in step with drag moves in the adapter. Each accepted move shows the
     * top-right button as "done" and marks sortChanged, so that saveFolderSort persists the new
     * order.
     */
    public DefaultItemTouchHelpCallback.OnItemTouchCallbackListener dragListener
            = new DefaultItemTouchHelpCallback.OnItemTouchCallbackListener() {
        @Override
        public boolean onMove(int srcPosition, int targetPosition) {
            if (srcPosition == targetPosition)
                return true;
            // In folder-management mode adapter positions equal folderList indices, so a target
            // outside 0 to size minus 1 is refused by returning true without moving.
            if (editMode == MODE_FOLDER_MANAGE) {
                if (targetPosition < 0 || targetPosition >= folderList.size()) {
                    return true;
                }
                topRightButton.setVisibility(View.VISIBLE);
                topRightButton.setText(R.string.comment_done);
                sortChanged = true;
                adapter.notifyItemMoved(srcPosition, targetPosition);
                try {
                    Collections.swap(folderList, srcPosition, targetPosition);
                } catch (Exception e) {
                    LogFacade.getInstance().logger().i(LOG_TAG, "" + e);
                }
            } else {
                // adapter position 0 is not a folder, so folder indices are shifted by one
                if (targetPosition < 1 || targetPosition > folderList.size()) {
                    return true;
                }
                topRightButton.setVisibility(View.VISIBLE);
                topRightButton.setText(R.string.comment_done);
                sortChanged = true;
                adapter.notifyItemMoved(srcPosition, targetPosition);
                try {
                    Collections.swap(folderList, srcPosition - 1, targetPosition - 1);
                } catch (Exception e) {
                    LogFacade.getInstance().logger().i(LOG_TAG, "" + e);
                }
            }
            return true;
        }

        @Override
        public void onSwiped(int adapterPosition) {

        }
    };

    /**
     * The order matters. The view models must exist before any load, readIntentExtras must set
     * group before initView, and initView must create the adapter, footer and buttons before
     * setClickListeners and the first loadTopicList use them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchedit_topicfolder);
        // Registration happens before the extras check, so onDestroy's unregister also matches
        // when the activity finishes early here.
        EventBus.getDefault().register(this);
        topicListViewModel = new ViewModelProvider(this).get(TopicListViewModel.class);
        groupModel = new ViewModelProvider(this).get(GroupModel.class);
        // Missing extras or a missing group end the screen at once, before any view or network
        // work.
        if (!readIntentExtras()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initView();
        setClickListeners();
        readReceivedTopics();
        loadGroupInfo();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Despite the method names, the branch depends on whether both the folder and topic lists are
     * empty, not on the selection. An empty screen hides the toolbar and select-all, and shows the
     * empty tip only in MODE_BATCH_FOLDER.
     */
    public final void updateEmptyTip() {
        if (isSelectionEmpty()) {
            if (editMode == MODE_BATCH_FOLDER){
                ViewHelper.setVisible(emptyTipView, true);
            } else {
                ViewHelper.setVisible(emptyTipView, false);
            }
            ViewHelper.setVisibility(toolbarView, View.GONE);
            ViewHelper.setVisibility(selectAllButton, View.GONE);
        } else {
            ViewHelper.setVisible(emptyTipView, false);
            ViewHelper.setVisibility(selectAllButton, View.VISIBLE);
        }
    }

    /**
     * Requests group details only when a network is available; otherwise nothing is requested and
     * no toast is shown. Each call observes a new LiveData with the same groupInfoObserver.
     */
    public final void loadGroupInfo() {
        LogFacade.getInstance().logger().i(LOG_TAG, "loadGroup...");
        if (NetworkUtils.isNetworkAvailable(this)) {
            LiveData<Resource2<TData<Group>>> liveData = groupModel.loadGroup(group.getBbsid(), group.getId(), 256, new HashMap<>());
            liveData.observe(BatchEditTopicFolderActivity.this, groupInfoObserver);
        }
    }

    /**
     * Creates the loader helper once and reuses it afterwards. When it reports nothing to load,
     * the adapter is simply refreshed.
     */
    public final void initFolderHelper() {
        if (folderHelper == null) {
            folderHelper = new FlowerLoader(this, getSupportLoaderManager());
            folderHelper.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    notifyAdapterChanged();
                }
            });
        }
    }


    /**
     * Fetches the folder list for currentFolder, or for id 0 when there is none, through a
     * DataLoader. The result passes through onCompleteInBackground and then applyFolderListResult.
     */
    public void loadFolderList() {
        waitView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        // LoaderManager.initLoader reuses an existing loader with the same id and ignores new
        // arguments, so the old one is destroyed first to make the new URL take effect.
        getSupportLoaderManager().destroyLoader(LOADER_TOPIC_FOLDERS);
        Bundle args = new Bundle();
        int topicFolderId = 0;
        if (currentFolder == null) {
            topicFolderId = 0;
        } else {
            topicFolderId = currentFolder.getId();
        }
        // group.getId() must be a decimal integer string, since Integer.parseInt throws on
        // anything else.
        String apiUrl = ApiUrls.topicListUrl(Integer.parseInt(group.getId()),
                AccountManager.getInstance().getAccount().getUid(), "",
                0, 0, 1, 1, "" + topicFolderId, "");
        args.putString("apiUrl", apiUrl);
        getSupportLoaderManager().initLoader(LOADER_TOPIC_FOLDERS, args,
                new ResultLoaderCallbacks());
    }

    public final void reloadTopics() {
        loadTopicList();
    }

    /**
     * Requests the next topic page for currentFolder, starting from lastValue. Callers reset
     * lastValue to "" first when they want a full reload.
     */
    public final void loadTopicList() {
        LogFacade.getInstance().logger().i(LOG_TAG, "loadTopicList..");
        // Topic-manage mode never hits the network: it clears both lists, hides select-all and
        // puts the footer into its end state.
        if (editMode == MODE_TOPIC_MANAGE) {
            LogFacade.getInstance().logger().i(LOG_TAG, "loadTopicList ATTRIBUTEVALUE_TOPIC_MANAGE..");
            waitView.setVisibility(View.GONE);
            folderList.clear();
            topicList.clear();
            setSelectAllVisible(false);
            adapter.setShowSortHintBar(true);
            notifyAdapterChanged();
            listFooter.setLoadEnable(false);
            listFooter.showEndState();
            return;
        }
        // Half the screen width minus a 36dp margin. For example, a 1080px wide screen at density
        // 3 gives (1080 - 108) / 2 = 486px, passed to the view model as the image size.
        int imgSize = (int) ((ScreenUtil.getScreenSize(BatchEditTopicFolderActivity.this).getWidth()
                - DimensionUtils.dpToPx(BatchEditTopicFolderActivity.this, 36.0f)) / 2.0f);
        // The map is created once and reused, so keys put by an earlier call stay in the request
        // unless overwritten. folderId is one such key.
        if (null == requestParams) {
            requestParams = new HashMap<>();
        }
        requestParams.put("lastValue", lastValue);
        // For a folder screen, the root or id 0 sends an empty folder_uuid. Other folders send
        // folder_uuid when they have one and folderId otherwise. Without a folder, the empty
        // folder_uuid is used.
        if (isTopicFolder) {
            LogFacade.getInstance().logger().i(LOG_TAG, "loadTopicList isTopicFolder..");
            if (currentFolder == null || currentFolder.getId() == 0) {
                requestParams.put("folder_uuid", "");
            } else {
                if (!TextUtils.isEmpty(currentFolder.getFolder_uuid())) {
                    requestParams.put("folder_uuid", "" + currentFolder.getFolder_uuid());
                } else {
                    requestParams.put("folderId", "" + currentFolder.getId());
                }
            }
        } else {
            requestParams.put("folder_uuid", "");
        }
        // currentFolder is never null here because readIntentExtras replaces a missing folder with
        // the root folder. Any non-root folder that has a uuid gets folder_uuid set again,
        // whatever isTopicFolder is.
        if (currentFolder.getId() != 0 && !TextUtils.isEmpty(currentFolder.getFolder_uuid()))
            requestParams.put("folder_uuid", "" + currentFolder.getFolder_uuid());
        requestParams.put("pageSize", "" + PAGE_SIZE);
        String tags = null;
        // Class tags are added only when a course class came in the extras. Otherwise the tags key
        // is neither set nor removed.
        if (courseGroupClass != null) {
            tags = CourseClassTags.getTagByType(courseGroupClass, 1);
            requestParams.put("tags", tags);
        }
        LiveData<TData<TopicList>> liveData = topicListViewModel.loadTopicList(group.getBbsid(), imgSize, requestParams);
        liveData.observe(BatchEditTopicFolderActivity.this, topicListObserver);
    }

    /**
     * Seeds topicList with topics from the caller before the first load. The in-memory
     * TempObjectCache entry wins over the intent's parcelable list and is removed once read, so it
     * is used only once.
     */
    public final void readReceivedTopics() {
        LogFacade.getInstance().logger().i(LOG_TAG, "initReceiveData");
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        ArrayList<Topic> topicsTmp = (ArrayList<Topic>)
                TempObjectCache.getInstance().getObject("topicList");
        if (topicsTmp == null) {
            topicsTmp = bundle.getParcelableArrayList("topicList");
        } else {
            TempObjectCache.getInstance().removeObject("topicList");
        }
        if (topicsTmp != null) {
            topicList.clear();
            topicList.addAll(topicsTmp);
        }
        // Runs even when no topics were received, so every screen that gets this far starts its
        // first page load here.
        loadTopicList();
    }

    /**
     * Must run after initView, which creates these views. All buttons share one dispatch routine
     * that switches on the clicked view's id.
     */
    public final void setClickListeners() {
        backButton.setOnClickListener(new ButtonClickListener());
        selectAllButton.setOnClickListener(new ButtonClickListener());
        topRightButton.setOnClickListener(new ButtonClickListener());
        reloadView.setOnClickListener(new ButtonClickListener());
        moveButton.setOnClickListener(new ButtonClickListener());
        deleteButton.setOnClickListener(new ButtonClickListener());
        // Drag support is wired here rather than in initView, so dragListener must already see
        // editMode and folderList set before the first drag.
        touchHelpCallback = new DefaultItemTouchHelpCallback(dragListener);
        touchHelpCallback.setLongPressDragEnabled(true);
        itemTouchHelper = new ItemTouchHelper(touchHelpCallback);

        itemTouchHelper.attachToRecyclerView(folderRecycler);
        addFolderView.setOnClickListener(new ButtonClickListener());
    }

    /**
     * Folders go first whenever any are selected. moveSelectedFolders then moves the selected
     * topics itself once the folder move succeeds.
     */
    public final void moveSelectedToFolder(TopicFolder selectFolder) {
        waitView.setVisibility(View.VISIBLE);
        if (!selectedFolders.isEmpty())
            moveSelectedFolders(selectFolder);
        else
            moveSelectedTopics(selectFolder);
    }

    /**
     * Sends the comma-joined folder ids and the target folder id to the batch-move endpoint.
     * Requires at least one selected folder, because buildSelectedFolderIds reads element 0.
     */
    public final void moveSelectedFolders(TopicFolder targetFolder) {
        String folderIds = buildSelectedFolderIds();
        LiveData<Resource2<Result>> call = RetrofitProvider.createRetrofitBuilderWithToken()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        Result result = new Result();
                        String bodyString = body.string();
                        if (StringUtils3.isEmpty(bodyString)) {
                            return result;
                        }
                        result.setRawData(bodyString);
                        DataParser.parseResultStatus(BatchEditTopicFolderActivity.this, result);
                        return result;
                    }
                })
                .build("https://group.app.example/")
                .create(GroupApi.class)
                .batchMoveTopicFolder(AccountManager.getInstance().getAccount().getPuid(), group.getBbsid(), folderIds, targetFolder.getId());
        call.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                // Loading emissions are skipped, so only the final success or error state runs the
                // handling below.
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        Result result = response.data;
                        // On status 1 the folders are cleared from the selection, then either the
                        // topic move is chained or the move is finished. The toast and hidden wait
                        // view below run for any successful response, whatever its status.
                        if (result.getStatus() == 1) {
                            selectedFolders.clear();
                            if (!selectedTopics.isEmpty()) {
                                moveSelectedTopics(targetFolder);
                            } else {
                                waitView.setVisibility(View.GONE);
                                onFolderMoveDone(targetFolder);
                            }
                        }
                        waitView.setVisibility(View.GONE);
                        CxToast.makeText(BatchEditTopicFolderActivity.this, result.getMessage()).show();
                    } else {
                        waitView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Ends a move: it resets the paging cursor, reloads topics and notifies TopicFolderManager for
     * both the source and target folders. finishWhenEmpty is read and cleared by the
     * updateToolbarState call at the end of this method.
     */
    public final void onFolderMoveDone(TopicFolder selectFolder) {
        finishWhenEmpty = true;
        lastValue = "";
        reloadTopics();
        TopicFolderManager topicFolderManager = TopicFolderManager.getInstance();
        topicFolderManager.notifyFolderChanged(currentFolder);
        topicFolderManager.notifyFolderChanged(selectFolder);
        updateToolbarState();
    }

    /**
     * Moves the selected topics by uuid into targetFolder's folder_uuid. An empty selection
     * returns without a request, and in that case the wait view shown by moveSelectedToFolder is
     * not hidden here.
     */
    public final void moveSelectedTopics(TopicFolder targetFolder) {
        if (selectedTopics.isEmpty()) {
            return;
        }
        String topicUuids = buildSelectedTopicUuids();

        // Built on the first call only and reused for later move requests. A result other than 1
        // only hides the wait view and keeps the selection.
        if (deleteTopicsObserver == null) {
            deleteTopicsObserver = new Observer<TData<String>>() {
                @Override
                public void onChanged(@Nullable TData<String> stringTData) {
                    waitView.setVisibility(View.GONE);
                    if (stringTData.getResult() == 1) {
                        selectedTopics.clear();
                        onFolderMoveDone(targetFolder);
                    }
                }
            };
        }

        topicListViewModel.moveTopicsToFolder(group.getBbsid(),
                topicUuids, targetFolder.getFolder_uuid()).observe(this, deleteTopicsObserver);
    }

    public Observer<TData<String>> deleteTopicsObserver;
    /**
     * Deletes the selected topics by uuid. After success it waits one second before refreshing the
     * list, the folder notification and the recycle count.
     */
    public final void deleteSelectedTopics() {
        ArrayList<Topic> topics = selectedTopics;
        if (topics == null || topics.isEmpty()) {
            return;
        }
        String topicUuids = buildSelectedTopicUuids();

        Observer<TData<String>> observer = new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    handler.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            waitView.setVisibility(View.GONE);
                            selectedTopics.clear();
                            waitView.setVisibility(View.GONE);
                            CxToast.makeText(BatchEditTopicFolderActivity.this, "").show();
                            refreshFolderList();
                            if (group != null) {
                                // The shown count is the base from the last group load plus the
                                // selection size at deletion. For example, recycleCount 5 and 3
                                // deleted topics give 8.
                                group.setRecycleCount(recycleCount + selectedCount);
                                adapter.setGroup(group);
                                notifyAdapterChanged();
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 1000);
                } else {
                    waitView.setVisibility(View.GONE);
                }
            }
        };
        topicListViewModel.deleteTopics("" + group.getBbsid(), topicUuids).observe(this, observer);
    }

    /**
     * Full reload: it resets the cursor, reloads the topics from the first page, notifies
     * TopicFolderManager that currentFolder changed and refreshes the toolbar.
     */
    public final void refreshFolderList() {
        lastValue = "";
        reloadTopics();
        TopicFolderManager.getInstance().notifyFolderChanged(currentFolder);
        updateToolbarState();
    }

    /**
     * Hands the selection to TopicFolderManager to pick a target folder. The chosen folder comes
     * back through onActivityResult to moveSelectedToFolder.
     */
    public final void moveSelectedItems() {
        if (selectedFolders.isEmpty() && selectedTopics.isEmpty()) {
            return;
        }
        int size = selectedFolders.size();
        size += selectedTopics.size();
        // The check uses >=, so a selection that has reached the cap, such as 100 items with
        // maxSelectCount 100, is refused here with the same toast.
        if (size >= maxSelectCount) {
            CxToast.makeText(BatchEditTopicFolderActivity.this, getString(R.string.group_choose_max_count, maxSelectCount)).show();
            return;
        }

        TopicFolderManager.startMoveTopics(this, currentFolder, group, selectedFolders,
                selectedTopics, courseGroupClass, LOADER_TOPIC_FOLDERS);
    }

    /**
     * Folders go first whenever any are selected. deleteSelectedFolders then chains the topic
     * delete on success.
     */
    public final void deleteSelected() {
        waitView.setVisibility(View.VISIBLE);
        if (selectedFolders != null && !selectedFolders.isEmpty()) {
            deleteSelectedFolders();
        } else {
            deleteSelectedTopics();
        }
    }

    /**
     * Sends the comma-joined ids of the selected folders to the batch-delete endpoint. Requires at
     * least one selected folder, because buildSelectedFolderIds reads element 0.
     */
    public final void deleteSelectedFolders() {
        String folderIds = buildSelectedFolderIds();
        LiveData<Resource2<Result>> call = RetrofitProvider.createRetrofitBuilderWithToken()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        Result result = new Result();
                        String bodyString = body.string();
                        if (StringUtils3.isEmpty(bodyString)) {
                            return result;
                        }
                        result.setRawData(bodyString);
                        DataParser.parseResultStatus(BatchEditTopicFolderActivity.this, result);
                        return result;
                    }
                })
                .build("https://group.app.example/")
                .create(GroupApi.class)
                .batchDeleteTopicFolder(AccountManager.getInstance().getAccount().getPuid(), group.getBbsid(), folderIds, 1);
        call.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        Result result = response.data;
                        // With no topics left selected, the list and recycle count are refreshed
                        // after one second. Otherwise the topic delete follows and does that
                        // refresh itself, so the wait view stays up until it finishes.
                        if (result.getStatus() == 1) {
                            if (selectedTopics.isEmpty()) {
                                handler.postDelayed(new Runnable() {
                                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                    @Override
                                    public void run() {
                                        NBSRunnableInstrumentation.preRunMethod(this);
                                        waitView.setVisibility(View.GONE);
                                        refreshFolderList();
                                        if (group != null) {
                                            group.setRecycleCount(recycleCount + selectedCount);
                                            adapter.setGroup(group);
                                            notifyAdapterChanged();
                                        }
                                        NBSRunnableInstrumentation.sufRunMethod(this);
                                    }
                                }, 1000);
                            } else {
                                deleteSelectedTopics();
                            }
                        } else {
                            waitView.setVisibility(View.GONE);
                        }
                        // The server message is shown for any successful response, including a
                        // status other than 1.
                        CxToast.makeText(BatchEditTopicFolderActivity.this, result.getMessage()).show();
                    } else {
                        waitView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * A topic counts as selected when some selected topic has the same uuid. A topic whose own
     * uuid is empty is never reported as selected.
     */
    public final boolean isTopicSelected(Topic selectTopic) {
        for (Topic topic : selectedTopics) {
            if (!(StringUtils3.isEmpty(selectTopic.getUuid()))) {
                if (StringUtils3.isEqual(selectTopic.getUuid(), topic.getUuid()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Opens TopicCreateFolderActivity in create mode. The result arrives under
     * REQUEST_CREATE_FOLDER and triggers a reload.
     */
    public final void openNewFolderPage() {
        GroupTrackEvents.trackTopicManage(1);
        Intent intent = new Intent(this, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", 61217);
        bundle.putParcelable("courseGroupClassInfo", courseGroupClass);
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Compares sizes only. Folder-management mode checks selected folders against folderList and
     * the other modes check selected topics against topicList; an empty list never counts as all
     * selected.
     */
    public final boolean isAllSelected() {
        if (editMode == MODE_FOLDER_MANAGE) {
            if (selectedFolders.isEmpty())
                return false;
            if (selectedFolders.size() != folderList.size())
                return false;
            return true;
        } else {
            if (topicList.isEmpty())
                return false;
            if (selectedTopics.size() != topicList.size())
                return false;
            return true;
        }
    }

    /**
     * Toggles between no selection and a full one. When topicList holds at least maxSelectCount
     * topics, only the first maxSelectCount are selected and a toast reports the cap; for example,
     * 130 topics with a cap of 100 select indices 0 to 99.
     */
    public final void selectAllItems() {
        if (isAllSelected()) {
            selectedTopics.clear();
            selectedFolders.clear();
        } else {
            // This capped branch selects only topics, whatever the mode, and leaves
            // selectedFolders unchanged.
            if (topicList.size() >= maxSelectCount) {
                int fCount = folderList.size();
                int maxCount = maxSelectCount;
                selectedTopics.clear();
                for (int i = 0; i < topicList.size(); i++) {
                    if (i < maxCount)
                        selectedTopics.add(topicList.get(i));
                }
                CxToast.makeText(BatchEditTopicFolderActivity.this, getString(R.string.group_choose_max_count, maxCount)).show();
            } else {
                selectedTopics.clear();
                if (editMode == MODE_FOLDER_MANAGE) {
                    selectedFolders.clear();
                    selectedFolders.addAll(folderList);
                } else
                    selectedTopics.addAll(topicList);
            }
        }
        // Keeps the selectedCount field in step for the delete handlers, as the check callbacks
        // do.
        if (group != null) {
            selectedCount = selectedTopics.size() + selectedFolders.size();
        }
        updateToolbarState();
        if (adapter != null)
            notifyAdapterChanged();
    }

    /**
     * Topic-manage mode always hides select-all, whatever the caller asks for.
     */
    public final void setSelectAllVisible(boolean isShow) {
        LogFacade.getInstance().logger().i(LOG_TAG, "isShowSeleftAll..isShow = " + isShow + editMode);
        if (editMode == MODE_TOPIC_MANAGE) {
            isShow = false;
        }
        if (isShow) {
            selectAllButton.setVisibility(View.VISIBLE);
        } else {
            selectAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * Picks one of three toolbar states from the selection. With nothing selected the toolbar is
     * hidden. With no topics selected and exactly one folder on screen, move is shown but not
     * clickable. In every other case both buttons are active. It also updates the select-all label
     * and the adapter, then runs finishIfEmpty.
     */
    public final void updateToolbarState() {
        if (selectedFolders.isEmpty() && selectedTopics.isEmpty()) {
            toolbarView.setVisibility(View.GONE);
            moveButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
        } else if (!folderList.isEmpty() && folderList.size() == 1 && selectedTopics.isEmpty()) {
            toolbarView.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            moveButton.setTextColor(Color.parseColor(""));
            moveButton.setBackgroundColor(0x00000000);
            deleteButton.setTextColor(0xFFFFFFFF);
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
            splitLine.setVisibility(View.GONE);
            moveButton.setClickable(false);
            deleteButton.setClickable(true);
        } else {
            toolbarView.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            moveButton.setTextColor(0xFFFFFFFF);
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_3e9cfa));
            deleteButton.setTextColor(0xFFFFFFFF);
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
            splitLine.setVisibility(View.GONE);
            enableActionButtons();
        }
        // The button reads as "clear" when everything is selected, and tapping it then empties the
        // selection in selectAllItems.
        if (isAllSelected()) {
            selectAllButton.setText(getString(R.string.ocr_clear));
        } else {
            selectAllButton.setText(getString(R.string.ocr_select_all));
        }
        if (adapter != null) {
            adapter.setSelectAll(isAllSelected());
            notifyAdapterChanged();
        }
        finishIfEmpty();
    }

    /**
     * Closes the screen only when a move has just armed the flag and both lists are empty. The
     * flag is cleared on every call, so it affects one call only.
     */
    public final void finishIfEmpty() {
        if (finishWhenEmpty && folderList.isEmpty() && topicList.isEmpty()) {
            finish();
        }
        finishWhenEmpty = false;
    }

    /**
     * True when both the folder list and the topic list are empty; the selection lists are not
     * consulted.
     */
    public final boolean isSelectionEmpty() {
        return (folderList == null || folderList.size() == 0)
                && (topicList == null || topicList.size() == 0);
    }

    public final void enableActionButtons() {
        moveButton.setClickable(true);
        deleteButton.setClickable(true);
    }

    public final void disableActionButtons() {
        moveButton.setClickable(false);
        deleteButton.setClickable(false);
    }

    /**
     * Every list change goes through here, so the empty tip and the toolbar visibility in
     * updateEmptyTip always follow the adapter refresh.
     */
    public final void notifyAdapterChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        updateEmptyTip();
    }

    /**
     * Matches by folder_uuid. Selected folders without a uuid are skipped, so a folder known only
     * by id is never reported as selected.
     */
    public final boolean isFolderSelected(TopicFolder topicFolder) {
        boolean result = false;
        for (TopicFolder f : selectedFolders) {
            if (!(StringUtils3.isEmpty(f.getFolder_uuid()))) {
                if (StringUtils3.isEqual(topicFolder.getFolder_uuid(), f.getFolder_uuid())) {
                    return true;
                }
            }
        }
        return result;
    }


    /**
     * Removes the first selected topic with the same uuid. A null entry met before a match ends
     * the scan without removing anything.
     */
    public final void removeSelectedTopic(Topic topic) {
        for (int i = 0; i < selectedTopics.size(); i++) {
            Topic t = selectedTopics.get(i);
            if (t == null)
                return;
            if (StringUtils3.isEqual(t.getUuid(), topic.getUuid())){
                selectedTopics.remove(i);
                return;
            }
        }
    }

    /**
     * Same as removeSelectedTopic but matching on folder_uuid.
     */
    public final void removeSelectedFolder(TopicFolder topicFolder) {
        for (int i = 0; i < selectedFolders.size(); i++) {
            TopicFolder t = selectedFolders.get(i);
            if (t == null)
                return;
            if (StringUtils3.isEqual(t.getFolder_uuid(), topicFolder.getFolder_uuid())){
                selectedFolders.remove(i);
                return;
            }
        }
    }


    /**
     * Persists the current folderList order. Positions are numbered from 1 in list order, and each
     * folder is identified by folder_uuid, or by id when the uuid is empty. For example, folders
     * [A, B] become sort 1 and sort 2.
     */
    public final void saveFolderSort() {
        int sort = 1;
        List<SortTopicFolderBean> list = new ArrayList<>();
        for (TopicFolder f : folderList) {
            SortTopicFolderBean bean = new SortTopicFolderBean();
            String folderUuid = f.getFolder_uuid();
            if (StringUtils3.isEmpty(folderUuid)) {
                bean.setId(f.getId());
            } else {
                bean.setFolder_uuid(folderUuid);
            }
            bean.setSort(sort++);
            list.add(bean);
        }
        // The whole order is sent as a single JSON string field.
        String folderUuidSort = GsonHolder.gson().toJson(list);
        HashMap<String, String> fieldsMap = buildSortParams(folderUuidSort);
        // buildSortParams always returns a map, so this return is never taken.
        if (fieldsMap == null) {
            return;
        }
        String sortUrl = ApiUrls.getUpdateTopicFolderSortUrl();
        Bundle args = new Bundle();
        args.putString("apiUrl", sortUrl);
        args.putSerializable("fieldsMap", fieldsMap);
        // onLoadFinished destroys this loader, so a later save creates a new loader with fresh
        // arguments instead of reusing this one.
        getSupportLoaderManager().initLoader(LOADER_SORT_FOLDERS, args,
                new ResultLoaderCallbacks());
    }

    /**
     * Form fields for the sort request: the account's puid and the JSON order string.
     */
    @NonNull
    public final HashMap<String, String> buildSortParams(String folderUuidSort) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        HashMap<String, String> fieldsMap = new HashMap<>();
        fieldsMap.put("puid", puid);
        fieldsMap.put("folderuuid_sort", folderUuidSort);
        return fieldsMap;
    }

    /**
     * One creator puid per loaded topic, in the same order as topicList.
     */
    public final List<String> getTopicCreatePuids() {
        List<String> puids = new ArrayList<>();
        for (Topic topic : topicList) {
            puids.add(topic.getCreate_puid());
        }
        return puids;
    }

    /**
     * Returns false when extras or the group are missing, and onCreate then finishes. A missing
     * folder is replaced by the root folder and marks the screen as not a folder screen, which
     * changes the request parameters in loadTopicList and the top-right action.
     */
    public final boolean readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return false;
        }
        currentFolder = extras.getParcelable("folder");
        group = extras.getParcelable("group");
        courseGroupClass = extras.getParcelable("courseGroupClassInfo");
        batchEditTitle = extras.getString("batchEditTitle", "");
        editMode = extras.getInt(FLAG_ATTRIBUTE_VALUE_KEY, 0);
        if (group == null) {
            return false;
        }
        if (currentFolder == null) {
            currentFolder = TopicFolderManager.getInstance().createRootFolder();
            isTopicFolder = false;
        } else
            isTopicFolder = true;
        return true;
    }

    /**
     * Binds the views, sets the title and top-right button, and builds the adapter with the shared
     * lists, both listeners and a load-more footer. It ends with an initial updateToolbarState,
     * and the mode-specific hiding below runs after that call so it takes precedence.
     */
    public final void initView() {
        backButton = (Button) findViewById(R.id.btnLeft);
        selectAllButton = (Button) findViewById(R.id.btnLeft2);
        setSelectAllVisible(true);
        selectAllButton.setTextColor(Color.parseColor(""));
        deleteButton = (Button) findViewById(R.id.btn_delete);
        moveButton = (Button) findViewById(R.id.btn_move);
        splitLine = findViewById(R.id.split_line);
        toolbarView = findViewById(R.id.operation_toolbar);
        emptyPromptView = findViewById(R.id.ll_add_emptyprompt);
        addFolderView = (TextView) findViewById(R.id.tv_add_folder);
        emptyTipView = (TextView) findViewById(R.id.tv_empty_tip);
        topRightButton = findViewById(R.id.btnRight);
        // With a course class the top-right button starts hidden; otherwise it offers new-folder
        // creation, until a drag turns it into "done".
        if (courseGroupClass != null) {
            topRightButton.setVisibility(View.GONE);
        } else {
            topRightButton.setVisibility(View.VISIBLE);
            topRightButton.setText(getString(R.string.menu_group_list_new_folder));
        }
        topRightButton.setTextColor(Color.parseColor(""));
        folderRecycler = (RecyclerView) findViewById(R.id.rvTopicFolder);
        folderRecycler.setLayoutManager(new LinearLayoutManager(this));
        waitView = findViewById(R.id.pbWait);
        reloadView = findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tvTitle);
        if (!TextUtils.isEmpty(batchEditTitle)) {
            boolean languageMatches = Locale.getDefault().getLanguage().equals("");
            titleView.setText(languageMatches?"":batchEditTitle);
        } else {
            titleView.setText(getString(R.string.common_batch_edit));
        }
        // The adapter's view type follows editMode, which is why dragListener maps positions
        // differently in folder-management mode.
        adapter = new BatchEditTopicFolderAdapter(this, folderList, topicList);
        adapter.setOperateCallbacks(topicActionListener);
        adapter.setListener(folderActionListener);
        adapter.setSelectedTopics(selectedTopics);
        adapter.setSelectedFolders(selectedFolders);
        adapter.setSelectAll(false);
        adapter.setShowViewType(editMode);
        // Load-more requests the next page with the current cursor. The footer stays disabled
        // until handleTopicListResult sees a page that is not the last.
        listFooter = new ListFooter(this);
        listFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                LogFacade.getInstance().logger().i(LOG_TAG, "onLoadMore..start");
                loadTopicList();
            }
        });
        listFooter.setLoadEnable(false);
        adapter.addFooter(listFooter);
        folderRecycler.setAdapter(adapter);
        updateToolbarState();
        // In these two modes the top-right button starts hidden, but a successful drag can still
        // show it as "done".
        if (editMode == MODE_TOPIC_MANAGE || editMode == MODE_BATCH_FOLDER) {
            topRightButton.setVisibility(View.GONE);
        }
        if (editMode == MODE_TOPIC_MANAGE) {
            toolbarView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the selected folder ids with commas, for example ids 12, 40 and 7 give "12,40,7".
     * Later null entries are skipped, but element 0 must exist and be non-null.
     */
    @NonNull
    public final String buildSelectedFolderIds() {
        StringBuilder folderIdsBuilder = new StringBuilder();
        folderIdsBuilder.append(selectedFolders.get(0).getId());
        for (int i = 1; i < selectedFolders.size(); i++) {
            TopicFolder f = selectedFolders.get(i);
            if (f != null) {
                folderIdsBuilder.append(",").append(f.getId());
            }
        }
        String folderIds = folderIdsBuilder.toString();
        return folderIds;
    }

    /**
     * Joins the selected topic uuids with commas in selection order, with the same element-0
     * requirement as buildSelectedFolderIds.
     */
    @NonNull
    public final String buildSelectedTopicUuids() {
        StringBuilder uuidsBuilder = new StringBuilder();
        uuidsBuilder.append(selectedTopics.get(0).getUuid());
        for (int i = 1; i < selectedTopics.size(); i++) {
            Topic t = selectedTopics.get(i);
            if (t != null) {
                uuidsBuilder.append(",").append(t.getUuid());
            }
        }
        return uuidsBuilder.toString();
    }

    /**
     * Handles the folder-list loader result, whose data onCompleteInBackground has already parsed
     * into a TopicList. Only the folders are used, and a failure shows the message and the reload
     * view.
     */
    public final void applyFolderListResult(Result result) {
        if (result.getStatus() == 1) {
            TopicList list = (TopicList) result.getData();
            List<TopicFolder> folders = list.getFolder_list();
            if(folders != null){
                folderList.clear();
                folderList.addAll(folders);
                updateToolbarState();
                if(!folderList.isEmpty()){
                    adapter.setShowSortHintBar(true);
                }
                notifyAdapterChanged();
            }
        } else {
            CxToast.makeText(BatchEditTopicFolderActivity.this, result.getMessage()).show();
            reloadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the loader's background thread. The folder request is parsed into a TopicList
     * object, and the sort request only gets its status and message parsed.
     */
    @Override
    public void onCompleteInBackground(Context context, int loaderId, Result result) {
        if (loaderId == LOADER_TOPIC_FOLDERS) {
            DataParser.parseObject(context, result, TopicList.class);
        } else if (loaderId == LOADER_SORT_FOLDERS) {
            DataParser.parseResultStatus(context, result);
        }
    }

    /**
     * Opens TopicCreateFolderActivity either to edit the given folder or to create one under
     * currentFolder, with id 0 for no folder. The request code tells onActivityResult which case
     * returned.
     */
    public final void openFolderEditor(boolean isCreate, TopicFolder folder) {
        Intent intent = new Intent(this, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", isCreate);
        bundle.putInt("from", 61217);
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        bundle.putParcelable("courseGroupClassInfo", courseGroupClass);
        if (!isCreate) {
            bundle.putParcelable("folder", folder);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_EDIT_FOLDER);
        } else {
            bundle.putInt("rootFolderId", currentFolder != null ? currentFolder.getId() : 0);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CREATE_FOLDER);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that arrives while the screen is closing is ignored, so no request starts for a
        // finishing activity.
        if (isFinishing()) {
            return;
        }
        if (requestCode == REQUEST_SELECT_FOLDER) {
            if (resultCode == RESULT_OK && data != null) {
                TopicFolder selectFolder = data.getParcelableExtra("selectFolder");
                if (selectFolder == null) {
                    return;
                }
                moveSelectedToFolder(selectFolder);
            }

        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                // A missing folderType reads as 0 and takes the reload branch. Only type 2 skips
                // the reload and the parent-folder notification.
                int type = extras.getInt("folderType");
                if (type == 2) {
                } else {
                    lastValue = "";
                    loadTopicList();
                    TopicFolderManager.getInstance().notifyParentFolderChanged(currentFolder);
                }
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {

            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                int type = extras.getInt("folderType");
                if (type == 2) {
                } else {
                    lastValue = "";
                    loadTopicList();
                    TopicFolderManager.getInstance().notifyParentFolderChanged(currentFolder);
                }
            }
        }
    }

    /**
     * Runs only when the footer reports status 2. When the adapter holds more non-footer items
     * than the visible span, the footer switches to its end state and is shown; otherwise it is
     * hidden and disabled. For example, 25 items with positions 0 to 9 visible give 25 > 9, so the
     * footer is shown.
     */
    public final void loadMoreTopics() {
        if (listFooter.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) folderRecycler.getLayoutManager();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            if (folderRecycler.getAdapter().getItemCount() - adapter.getFooters().size()
                    > lastPosition - firstPosition) {
                listFooter.setLoadEnable(true);
                listFooter.showEndState();
                adapter.setFootIsShow(true);
            } else {
                adapter.setFootIsShow(false);
                listFooter.setLoadEnable(false);
            }
            notifyAdapterChanged();
        }
    }

    /**
     * Opens a new instance of this screen in folder-management mode for currentFolder, with the
     * folder-management title.
     */
    public final void openBatchEdit() {
        LogFacade.getInstance().logger().i(LOG_TAG, "openBatchEdit...");
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", currentFolder);
        bundle.putParcelable("group", group);
        bundle.putString("batchEditTitle", getString(R.string.folder_management));
        bundle.putInt(FLAG_ATTRIBUTE_VALUE_KEY, MODE_FOLDER_MANAGE);
        BatchEditTopicFolderActivity.launchBatchEdit(this, bundle);
    }

    /**
     * The empty title makes initView fall back to the common batch-edit title on the nested
     * screen.
     */
    public final void openFolderBatchEdit(TopicFolder mFolder) {
        LogFacade.getInstance().logger().i(LOG_TAG, "onBatchEditFolderClick...");
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", mFolder);
        bundle.putParcelable("group", group);
        bundle.putString("batchEditTitle", "");
        bundle.putInt(FLAG_ATTRIBUTE_VALUE_KEY, MODE_BATCH_FOLDER);
        BatchEditTopicFolderActivity.launchBatchEdit(this, bundle);
    }

    /**
     * Asks for confirmation before deleting. The message depends on whether the group's auth has
     * getAddMem() equal to 1, and nothing happens when the selection is empty.
     */
    public final void confirmDeleteSelected() {
        if (selectedFolders.isEmpty() && selectedTopics.isEmpty()) {
            return;
        }
        String message = null;
        if (group != null && (group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1)) {
            message = getResources().getString(R.string.comment__delete_message3);
        } else {
            message = getResources().getString(R.string.group_list_delete_folder_message);
        }
        new CustomerDialog(this)
                .addMessage(message)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        deleteSelected();
                    }

                }).show();
    }

    /**
     * Handles the sort-save loader result. Status 1 closes the screen, and for any status the
     * folder and its parent are notified and the server message is shown.
     */
    public final void handleDeleteResult(Result result) {
        if (result.getStatus() == 1) {
            finish();
        }
        TopicFolderManager folderManager = TopicFolderManager.getInstance();
        folderManager.notifyFolderChanged(currentFolder);
        folderManager.notifyParentFolderChanged(currentFolder);
        CxToast.makeText(BatchEditTopicFolderActivity.this, result.getMessage()).show();
    }

    /**
     * Pairs with the register call in onCreate, so event subscribers stop receiving events once
     * the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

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
     * Reacts to refresh events by action name. "topicCheckList" reloads group info after 2.5 s,
     * "recycleCount" sets the bin count at once, clamping values of 0 or less to 0, and
     * "recycle_recovery_list" reloads the list after 2.5 s. Other actions are ignored.
     */
    @Subscribe
    public void onRefreshData(RefreshEvent2 event) {
        if (event.getAction().equals("topicCheckList")) {
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    loadGroupInfo();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 2500);
        } else if (event.getAction().equals("recycleCount")) {
            if (group != null) {
                if (event.getCount() > 0) {
                    group.setRecycleCount(event.getCount());
                } else {
                    group.setRecycleCount(0);
                }
                adapter.setGroup(group);
                notifyAdapterChanged();
            }
        } else if (event.getAction().equals("recycle_recovery_list")) {
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    refreshFolderList();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 2500);
        }
    }

    /**
     * Type 1 only stores the value on group and does not refresh the list; any other type just
     * refreshes the adapter.
     */
    @Subscribe
    public void onRefreshLabelData(RefreshLabelEvent event) {
        if (event != null) {
            if (event.getType() == 1) {
                group.setShowChoiceButton(event.getValue());
            } else {
                notifyAdapterChanged();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The body between the enter and exit hooks is empty, so item clicks delivered here have no
     * effect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);

        NBSActionInstrumentation.onItemClickExit();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * One shared dispatcher for all the screen's buttons, keyed by view id. Each branch records
     * its tracking event, where it has one, before acting.
     */
    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnLeft2) {
                selectAllItems();

            } else if (id == R.id.btnLeft) {
                onBackPressed();

            } else if (id == R.id.btnRight) {
                // The top-right button has three uses in priority order: save a changed folder
                // order, create a subfolder of the current folder, or create a top-level folder.
                if (sortChanged) {
                    saveFolderSort();
                } else if (isTopicFolder) {
                    openFolderEditor(true, currentFolder);
                } else {
                    openNewFolderPage();
                }

            } else if (id == R.id.viewReload) {
                reloadTopics();

            } else if (id == R.id.btn_move) {
                GroupTrackEvents.trackTopicManage(4);
                moveSelectedItems();

            } else if (id == R.id.btn_delete) {
                GroupTrackEvents.trackTopicManage(3);
                confirmDeleteSelected();
            } else if (id == R.id.tv_add_folder) {
                openNewFolderPage();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }


    /**
     * Creates DataLoaders for the two known ids and returns null for any other id.
     */
    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_TOPIC_FOLDERS || id == LOADER_SORT_FOLDERS) {
                DataLoader loader = new DataLoader(BatchEditTopicFolderActivity.this, args);
                loader.setOnCompleteListener(BatchEditTopicFolderActivity.this);
                return loader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            waitView.setVisibility(View.GONE);
            int id = loader.getId();
            // Each loader is destroyed once its result is used, so loadFolderList and
            // saveFolderSort build fresh loaders with new arguments on their next call.
            getSupportLoaderManager().destroyLoader(id);
            if (id == LOADER_TOPIC_FOLDERS) {
                applyFolderListResult(result);
            } else if (id == LOADER_SORT_FOLDERS) {
                handleDeleteResult(result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

    }
}
