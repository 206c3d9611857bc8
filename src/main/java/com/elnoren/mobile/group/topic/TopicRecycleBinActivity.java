/*
 * Shows one group's recycle bin as a paged list of deleted folders and topics, and lets the user
 * restore or permanently remove entries one at a time or as a batch. Launch extras choose the
 * group, the data source (recycleType) and whether the screen runs in choice mode. A LiveData
 * observer turns each server record into a TopicFolder or Topic and appends it to dataItems, which
 * backs the adapter. Adapter callbacks, the select-all button and the bottom buttons all read and
 * update the two selection lists. Each remote action then edits the local lists, lowers
 * recycleCount and posts RefreshEvent2 events so other registered screens can reload.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.common.PopupMenuBuilder;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.InvitationBean;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicFolderAndTopic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicRecycleInfo;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.elnoren.mobile.group.branch.TopicRootRecycleNewAdapter;
import com.elnoren.mobile.group.viewmodel.TopicRecycleViewModel;
import com.elnoren.mobile.group.widget.MenuPopup;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.format.PopupMenu2;

import java.util.ArrayList;
import java.util.List;

import event.RefreshEvent2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Runs in two modes chosen by the choiceModel extra. In normal mode, long presses and folder taps
 * open per-item popups and the right button opens the batch-edit and clear menu. In choice mode,
 * the select-all button and the move/delete toolbar act on the selection lists. The DataLoader and
 * item-click interfaces are implemented with bodies that do no work of their own.
 */
@NBSInstrumented
public class TopicRecycleBinActivity extends BaseActivity implements DataLoader.OnCompleteListener, AdapterView.OnItemClickListener {

    /**
     * Holds the popup most recently built by showItemPopup; it is reassigned on every long press
     * and no other code reads it.
     */
    public PopupWindow itemPopup;
    public NBSTraceUnit traceUnit;
    public Button moveButton;
    public Button deleteButton;
    public Button leftButton;
    public Button rightButton;
    public Button secondLeftButton;
    /**
     * List view that supports swipe, pull-to-refresh and loading the next page; initView
     * configures it and bindListeners hooks up its refresh callback.
     */
    public SwipeListView listView;
    public TopicRootRecycleNewAdapter adapter;
    /**
     * The group whose recycle bin is shown. readIntentExtras guarantees it is non-null before any
     * later code runs, and several remote calls dereference it without checking.
     */
    public Group group;
    public TextView titleView;
    public View waitView;
    public TextView emptyHintView;
    public TopicRecycleViewModel viewModel;


    /**
     * Mixed list of TopicFolder and Topic objects in server order, used as the adapter's data.
     * Batch removals keep it in step with folders and topics, but single-item removals only edit
     * this list.
     */
    public ArrayList<Parcelable> dataItems;
    public FlowerLoader flowerLoader;
    /**
     * Read from the "choiceModel" extra; it decides which buttons and toolbar initView shows and
     * whether long presses open popups.
     */
    public boolean choiceMode;
    public RelativeLayout operationToolbar;

    public static final int PAGE_SIZE = 20;
    /**
     * Paging flag copied from each successful page; a value of 1 marks the last page.
     */
    public int lastPage = 0;
    public Handler handler = new Handler();
    /**
     * Upper bound on selected folders plus topics, enforced both by selectAll and by the per-item
     * checkbox callback.
     */
    public int maxSelectCount = 100;
    /**
     * Title from the "topTitleText" extra; when it is empty, initView falls back to the batch-edit
     * string.
     */
    public String topTitleText = "";

    public CourseGroupClassItem courseGroupClassItem;
    /**
     * Set after a successful batch operation so that onDestroy schedules a "recycle_list" refresh
     * event for other listeners.
     */
    public boolean needRefresh = false;

    /**
     * Typed lists built alongside dataItems by the observers: folders holds only folder entries
     * and topics holds only topic entries. selectAll picks from these lists, not from dataItems.
     */
    public ArrayList<TopicFolder> folders = new ArrayList<>();
    public List<Topic> topics = new ArrayList<Topic>();

    /**
     * Raw records of the last page received; each observer replaces this list with the new page's
     * records.
     */
    public List<TopicRecycleInfo> recycleInfos = new ArrayList<TopicRecycleInfo>();

    /**
     * Item count reported through "recycleCount" events. It starts from group.getRecycleCount()
     * and is lowered after each successful operation, never below zero.
     */
    public int recycleCount = 0;
    /**
     * Sum of both selection list sizes, recomputed in selectAll and onCheckedChange.
     * clearSelectionLists does not reset it, so batch success handlers still see the count that
     * was selected before clearing.
     */
    public int selectedCount = 0;
    public ArrayList<TopicFolder> selectedFolders = new ArrayList<TopicFolder>();
    public ArrayList<Topic> selectedTopics = new ArrayList<Topic>();
    /**
     * Holds the selected item type for the folder menu; both folder menu actions reset it to 0
     * before acting.
     */
    public TopicReplyOrder replyOrder = new TopicReplyOrder();

    /**
     * The most recent list request; loadList replaces it on every call, and the newly returned
     * LiveData is observed with the observer matching the recycle type.
     */
    public LiveData<TData<TopicRecycleList>> listLiveData;
    public LiveData<TData<String>> stringLiveData;
    /**
     * Paging cursor returned by the server. Empty means the next response is a first page, so the
     * observers clear all lists before appending; non-empty means the page is appended.
     */
    public String lastValue = "";
    /**
     * Set from lastPage after each load and reset by reloadList; it mirrors what is passed to
     * listView.setHasMoreData.
     */
    public boolean noMoreData = false;
    /**
     * Recycle type that makes the list read-only: no right-button menu, no long-press popups, no
     * folder menu and no topic opening from a tap.
     */
    public static final int RECYCLE_TYPE_BBS = 2;
    /**
     * Read from the "recycleType" extra, defaulting to 0. Value 5 routes loading, clearing and
     * batch restore to the invitation calls, value 2 is RECYCLE_TYPE_BBS, and any other value uses
     * the recycle-history calls.
     */
    public int recycleType;

    /**
     * Starts this activity with the given extras. A non-Activity context has no task to start
     * into, so Android requires FLAG_ACTIVITY_NEW_TASK in that case.
     */
    public static void startRecycleBin(Context context, Bundle params) {
        Intent intent = new Intent(context, TopicRecycleBinActivity.class);
        intent.putExtras(params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Sets up the screen and starts the first page load. readIntentExtras must run before
     * initView, because initView reads choiceMode, recycleType and topTitleText. The EventBus
     * registration happens before the early finish, and onDestroy unregisters it in both paths.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_recyclebin);
        EventBus.getDefault().register(this);
        viewModel = new ViewModelProvider(this).get(TopicRecycleViewModel.class);
        // Without extras or without a group, the activity finishes at once; the tracing end call
        // still runs so the creation trace is closed.
        if (!readIntentExtras()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initView();
        bindListeners();
        // Loading with an empty cursor requests the first page, which the observer treats as a
        // reset of all local lists.
        if (group != null) {
            recycleCount = group.getRecycleCount();
            loadList(group.getBbsid(), "");
        }
        // Replaces the static menu labels with localized strings; this must happen before the
        // right-button menu is built, and it does, because menus open only on user taps.
        loadLocalizedTexts();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Looks up the views and applies the mode rules. In choice mode the select-all button and
     * operation toolbar are shown and the right menu button is hidden; outside choice mode the
     * reverse holds, except that RECYCLE_TYPE_BBS always hides the right button. It also creates
     * dataItems and the adapter, so it must run exactly once, before any load result arrives.
     */
    public final void initView() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        secondLeftButton = (Button) findViewById(R.id.btnLeft2);
        secondLeftButton.setTextColor(Color.parseColor("#0099ff"));
        if (choiceMode) {
            secondLeftButton.setVisibility(View.VISIBLE);
        } else {
            secondLeftButton.setVisibility(View.GONE);
        }
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        rightButton.setText("");
        rightButton.setBackgroundResource(R.color.transparent);
        if (recycleType == RECYCLE_TYPE_BBS) {
            rightButton.setVisibility(View.GONE);
        } else if (choiceMode) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }

        operationToolbar = (RelativeLayout) findViewById(R.id.operation_toolbar);
        if (choiceMode) {
            operationToolbar.setVisibility(View.VISIBLE);
        } else {
            operationToolbar.setVisibility(View.GONE);
        }
        deleteButton = (Button) findViewById(R.id.btn_delete);
        moveButton = (Button) findViewById(R.id.btn_move);

        listView = findViewById(R.id.rvTopicFolder);
        listView.setFooterBackground(0xFFF5F6F8);
        listView.setFooterPaddingBottom((int) DimensionUtils.dpToPx(this, 8.0F));
        listView.attachHeader();

        waitView = findViewById(R.id.pbWait);
        titleView = (TextView) findViewById(R.id.tvTitle);
        if (!TextUtils.isEmpty(topTitleText)) {
            titleView.setText(topTitleText);
        } else {
            titleView.setText(getString(R.string.common_batch_edit));
        }
        emptyHintView = findViewById(R.id.tv_clear_hint);
        dataItems = new ArrayList<Parcelable>();
        // Hands the adapter the data list, the mode, the type, the callbacks and both selection
        // lists, so the adapter can render checkboxes and ask for checked state.
        adapter = new TopicRootRecycleNewAdapter(this);
        adapter.setDataList(dataItems);
        adapter.setChoiceModel(choiceMode);
        adapter.setRecycleType(recycleType);
        adapter.setOperateCallbacks(adapterListener);
        adapter.setSelectTopics(selectedTopics);
        adapter.setSelectFolders(selectedFolders);
        listView.setAdapter(adapter);

        // Run once with empty selections so the move and delete buttons start greyed out and
        // unclickable.
        updateSelectionUiState();
        // Starts with paging enabled so that reaching the list end can trigger onLoadNextPage; the
        // first observer result then sets the real value.
        listView.setHasMoreData(true);
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                // Requests the page after the one last received, using the server's lastValue
                // cursor; the observer appends this page instead of clearing.
                loadList(group.getBbsid(), lastValue);
            }
        });
    }

    /**
     * Syncs the toolbar with the selection. Both buttons are grey and unclickable when nothing is
     * selected, and coloured and clickable otherwise. The select-all button reads "clear" when
     * isAllSelected is true; with an empty list and no selection that is 0 == 0, so the label also
     * reads clear.
     */
    public final void updateSelectionUiState() {
        if (selectedFolders.isEmpty() && selectedTopics.isEmpty()) {
            moveButton.setTextColor(Color.parseColor("#b3b3b3"));
            moveButton.setBackgroundColor(Color.TRANSPARENT);
            deleteButton.setTextColor(Color.parseColor("#b3b3b3"));
            deleteButton.setBackgroundColor(Color.TRANSPARENT);
            disableBottomButtons();
        } else {
            moveButton.setTextColor(Color.WHITE);
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_3e9cfa));
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
            enableBottomButtons();
        }
        if (isAllSelected()) {
            secondLeftButton.setText(getString(R.string.ocr_clear));
        } else {
            secondLeftButton.setText(getString(R.string.ocr_select_all));
        }
    }

    /**
     * Acts as a toggle on the select-all button. Press it when everything is selected, or when the
     * cap is already reached, and it empties both selection lists. Otherwise it selects
     * everything, trimmed to maxSelectCount with folders taking priority, and it shows a toast
     * whenever trimming applies.
     */
    public final void selectAll() {
        if (isAllSelected() || selectedTopics.size() + selectedFolders.size() >= maxSelectCount) {
            selectedTopics.clear();
            selectedFolders.clear();
        } else if (dataItems.size() >= maxSelectCount) {
            // When folders alone fill the cap, only the first maxSelectCount folders are selected
            // and no topics are selected at all.
            if (folders.size() >= maxSelectCount) {
                selectedTopics.clear();
                selectedFolders.clear();
                for (int i = 0; i < folders.size(); i++) {
                    if (i < maxSelectCount) {
                        selectedFolders.add(folders.get(i));
                    }
                }
            } else {
                selectedFolders.clear();
                for (int i = 0; i < folders.size(); i++) {
                    selectedFolders.add(folders.get(i));
                }
                // Slots left after every folder has been selected; topics with an index below this
                // value are added in list order.
                int currentCount = maxSelectCount - folders.size();
                selectedTopics.clear();
                for (int j = 0; j < topics.size(); j++) {
                    if (j < currentCount) {
                        selectedTopics.add(topics.get(j));
                    }
                }
            }
            String strMsg = getString(R.string.group_choose_max_count, maxSelectCount);
            CxToast.makeText(this, strMsg).show();
        } else {
            // Below the cap, every loaded topic and folder is selected, replacing any partial
            // selection.
            selectedTopics.clear();
            selectedFolders.clear();
            selectedTopics.addAll(topics);
            selectedFolders.addAll(folders);
        }

        // selectedCount is refreshed before the UI update so that the batch success handlers can
        // subtract it from recycleCount later.
        selectedCount = selectedTopics.size() + selectedFolders.size();
        updateSelectionUiState();
        adapter.notifyDataSetChanged();
    }

    /**
     * Compares sizes only: a selection of N items counts as all selected whenever dataItems also
     * holds N entries.
     */
    public final boolean isAllSelected() {
        return selectedTopics.size() + selectedFolders.size() == dataItems.size();
    }

    /**
     * Clickability is toggled together with the colours in updateSelectionUiState, so a greyed-out
     * button cannot fire an empty move or delete.
     */
    public final void enableBottomButtons() {
        moveButton.setClickable(true);
        deleteButton.setClickable(true);
    }

    public final void disableBottomButtons() {
        moveButton.setClickable(false);
        deleteButton.setClickable(false);
    }

    /**
     * Callbacks the adapter invokes for item gestures and checkbox state. Most topic-opening paths
     * go through TopicManager with the loaded folders list, and several folder and topic hooks are
     * left empty or return constants.
     */
    public TopicRootRecycleNewAdapter.OperateCallbacks adapterListener = new TopicRootRecycleNewAdapter.OperateCallbacks() {

        // Opens the topic popup only outside choice mode and outside RECYCLE_TYPE_BBS; the return
        // value reports whether the long press was consumed.
        @Override
        public boolean onTopicLongClick(View mItemView, View contentCover, View attachmentCover, Topic topic) {
            if (recycleType == RECYCLE_TYPE_BBS) {
                return false;
            }
            if (!choiceMode) {
                return showItemPopup(mItemView, contentCover, attachmentCover, topic, null);
            }
            return false;
        }

        @Override
        public void openUserProfile(String userId) {

            TopicRecycleBinActivity.this.openUserProfile(userId);
        }

        @Override
        public boolean canSelect() {
            return false;
        }

        // Adds or removes one item from the selection, then recomputes selectedCount and refreshes
        // the toolbar. Additions check the cap before anything is added; for example, with 100
        // items already selected, a 101st check shows the toast and returns, leaving the count and
        // the toolbar unchanged.
        @Override
        public void onCheckedChange(Topic selectTopic, TopicFolder selectFolder, boolean flag) {

            if (flag) {
                if (selectedTopics.size() + selectedFolders.size() >= maxSelectCount) {
                    String strMsg = getString(R.string.group_choose_max_count, maxSelectCount);
                    CxToast.makeText(TopicRecycleBinActivity.this, strMsg).show();
                    return;
                }
                // Either argument may be null, so one callback serves both topic rows and folder
                // rows.
                if (selectTopic != null)
                    selectedTopics.add(selectTopic);
                if (selectFolder != null)
                    selectedFolders.add(selectFolder);
            } else {
                // Removals match by uuid through the helper methods, not by object identity, so a
                // freshly rebuilt Topic with the same uuid still deselects the stored entry.
                if (selectTopic != null)
                    removeSelectedTopicFromList(selectTopic);
                if (selectFolder != null)
                    removeSelectedFolderFromList(selectFolder);
            }

            selectedCount = selectedTopics.size() + selectedFolders.size();
            updateSelectionUiState();

        }

        @Override
        public boolean isFolderChecked(TopicFolder item) {
            return containsSelectedFolder(item);
        }

        @Override
        public boolean isTopicChecked(Topic selectTopic) {
            return containsSelectedTopic(selectTopic);
        }

        // Returns whether the group's dept id equals 10000, via isOfficialGroup, and is false when
        // the group is null.
        @Override
        public boolean isLoggedIn() {
            return isOfficialGroup(group);
        }

        @Override
        public boolean isReady() {
            return false;
        }

        // Opens the topic through TopicManager, passing the group, the topic, the loaded folders
        // and the class item. A tap is ignored when CommonUtils.isFastClick(1000) returns true, or
        // in RECYCLE_TYPE_BBS.
        @Override
        public void onTopicClick(Topic topic, boolean isTopTopic, View clickView) {
            if (CommonUtils.isFastClick(1000)) {
                return;
            }
            if (recycleType == RECYCLE_TYPE_BBS) {
                return;
            }
            TopicManager.getInstance().openTopicBodyWithChat(TopicRecycleBinActivity.this, group, topic, folders, 0, true, 18, courseGroupClassItem, null);
        }

        @Override
        public void onPraiseClick(Topic topic) {
        }

        @Override
        public void onAttachmentLongClick(View contentCover, View attachmentCover, Topic topic, Attachment attachment) {
            if (!choiceMode && recycleType != RECYCLE_TYPE_BBS) {
                showItemPopup(contentCover, contentCover, attachmentCover, topic, attachment);
            }
        }

        @Override
        public void onFolderMove(TopicFolder folder) {
        }

        @Override
        public void onFolderDelete(TopicFolder folder) {
        }

        @Override
        public CourseGroupClassItem getClassItem() {
            return null;
        }

        // Uses the same opening call as onTopicClick but has no RECYCLE_TYPE_BBS check, so a tap
        // on the reply area still opens the topic in that type. onShareClick and onReplyClick
        // below follow the same pattern.
        @Override
        public void onReplyLayoutClick(Topic topic) {
            if (CommonUtils.isFastClick(1000)) {
                return;
            }
            TopicManager.getInstance().openTopicBodyWithChat(TopicRecycleBinActivity.this, group, topic, folders, 0, true, 18, courseGroupClassItem, null);
        }

        @Override
        public void onShareClick(Topic topic) {
            if (CommonUtils.isFastClick(1000)) {
                return;
            }
            TopicManager.getInstance().openTopicBodyWithChat(TopicRecycleBinActivity.this, group, topic, folders, 0, true, 18, courseGroupClassItem, null);
        }

        @Override
        public boolean isSelected(Topic t1, TopicFolder t0) {
            return false;
        }

        // Toggles the attachment fold flag and redraws: 0 becomes 1, and any other value, such as
        // 1 or 2, becomes 0.
        @Override
        public void onFlowerClick(Topic topic) {
            topic.setIsAttachmentFold((topic.getIsAttachmentFold() == 0) ? 1 : 0);
            notifyDataSetChanged();
        }

        @Override
        public void onFolderUpdate(TopicFolder folder) {
        }

        @Override
        public void onReplyClick(Topic topic) {
            if (CommonUtils.isFastClick(1000)) {
                return;
            }
            TopicManager.getInstance().openTopicBodyWithChat(TopicRecycleBinActivity.this, group, topic, folders, 0, true, 18, courseGroupClassItem, null);

        }

        @Override
        public void onMoreClick(Topic topic) {
        }

        // Looks up flower data by the topic's creator puid; it returns null until the first
        // successful page load has created flowerLoader.
        @Override
        public UserFlower getFlowerData(Topic topic) {
            return getUserFlower(topic.getCreate_puid());
        }

        @Override
        public void openTopicDetail(Topic topic, boolean toTop) {

        }

        // Outside RECYCLE_TYPE_BBS, a folder tap opens the delete/restore menu instead of
        // navigating into the folder.
        @Override
        public void onFolderClick(TopicFolder folder, View selectView) {
            if (recycleType == RECYCLE_TYPE_BBS) {
                return;
            }
            showFolderMenuPopup(folder);

        }

        @Override
        public boolean onFolderLongClick(View v, TopicFolder folder) {
            return false;
        }
    };

    /**
     * Builds and anchors the long-press menu for a topic or one of its attachments. Guests get no
     * menu, and the method returns false so the press is not consumed. A press on the topic body
     * offers delete and restore; a press on an attachment offers save-to-cloud for some attachment
     * types, plus forward. The cover view stays visible while the popup is open.
     */
    public final boolean showItemPopup(View mItemLayout, View contentCover, final View attachmentCover, final Topic topic,
                                  Attachment attachment) {
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }
        OperationAuth opAuth = topic.getUserAuth() != null ? topic.getUserAuth().getOperationAuth() : null;
        if (opAuth == null) {
            opAuth = new OperationAuth();
        }
        opAuth.getTopSet();
        if (opAuth.getAddTopicToFolder() == 1) {
            topic.isActiveTopic();
        }
        if (opAuth.getAddTopicToFolder() == 1) {
            topic.isActiveTopic();
        }

        boolean noTitle = isTopicEmpty(topic);
        List<String> menu = new ArrayList<>();
        // A null attachment means the body was pressed; with an attachment, the highlight cover
        // switches to the attachment cover so the overlay covers only that attachment.
        if (attachment == null) {
            menu.add(getString(R.string.grouplist_Delete));
            menu.add(getString(R.string.common_reback));

        } else {
            addSaveToCloudOption(menu, attachment);
            menu.add(getString(R.string.grouplist_forward));
            contentCover = attachmentCover;
        }

        if (menu.isEmpty()) {
            return false;
        }
        // For body presses, the attachment handed to the menu is the first attachment when
        // isTopicEmpty is true, or otherwise a forward attachment built from the topic when it has
        // a group.
        if (attachment == null) {
            if (noTitle) {
                attachment = topic.getAttachment().get(0);
            } else if (topic.getGroup() != null) {
                attachment = ForwardAttachmentFactory.createTopicAttachment(topic);
            }
        }
        PopupMenuBuilder builder = new PopupMenuBuilder();
        final Attachment menuAttachment = attachment;
        // Menu items are matched by comparing localized strings, so the labels added above and
        // these comparisons must use the same string resources.
        builder.setItems(this, menu, new PopupMenuBuilder.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(PopupWindow pw, String item) {
                pw.dismiss();
                if (StringUtils3.isEqual(getString(R.string.grouplist_forward), item)) {
                    openForwardPage(menuAttachment, topic);
                }
                if (StringUtils3.isEqual(getString(R.string.save_to_cloud), item)) {
                    saveToCloud(menuAttachment);
                } else if (StringUtils3.isEqual(item, getString(R.string.grouplist_Delete))) {
                    showDeleteTopicDialog(topic);
                } else if (StringUtils3.isEqual(item, getString(R.string.common_reback))) {
                    confirmRecoverTopicDialog(topic);
                }

            }
        });

        // The cover is shown before the popup appears and hidden by the dismiss listener, so every
        // path that closes the popup clears the highlight.
        final View selectView = contentCover;
        itemPopup = builder.build();
        itemPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectView.setVisibility(View.GONE);
            }
        });
        contentCover.setVisibility(View.VISIBLE);
        builder.showAt(this, mItemLayout);
        return true;
    }

    /**
     * Forwards one attachment with the topic as source data; it returns without forwarding when
     * the topic has no group.
     */
    public final void openForwardPage(Attachment attachment, Topic topic) {
        if (topic.getGroup() == null) {
            return;
        }
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        ForwardAttachmentFactory.startForward(this, 1, sourceData, attachments);
    }

    /**
     * Adds the save-to-cloud entry only for attachment types 29, 18, 38 and 26; any other type
     * gets no entry.
     */
    public final void addSaveToCloudOption(List<String> menu, Attachment attachment) {
        int attachmentType = attachment.getAttachmentType();
        switch (attachmentType) {
            case 29:
            case 18:
            case 38:
            case 26:
                menu.add(getString(R.string.save_to_cloud));
                break;
            default:
                break;
        }
    }

    // True when the topic has no title, text or images but does carry attachments.
    public final boolean isTopicEmpty(Topic topic) {
        boolean noTitle = StringUtils3.isBlank(topic.getTitle());
        boolean noContent = StringUtils3.isBlank(topic.getContent());
        boolean isImageAttoEmpty = topic.getContent_imgs() == null || topic.getContent_imgs().isEmpty();
        boolean isAttachmentEmpty = topic.getAttachment() == null || topic.getAttachment().isEmpty();
        return noTitle && noContent && isImageAttoEmpty && !isAttachmentEmpty;
    }

    /**
     * Asks the user for a target folder and then saves the attachment there; whatever result code
     * comes back, the message is shown as a toast. Cancelling the picker does nothing.
     */
    public final void saveToCloud(final Attachment attachment) {
        DalneTiaFolderPicker.pickFolder(this, new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 targetFolder, DalneTiaFile1 rootFolder) {
                DalneTiaSaver.getInstance(TopicRecycleBinActivity.this).saveAttachmentFile(TopicRecycleBinActivity.this,
                        attachment,
                        targetFolder,
                        rootFolder,
                        new DalneTiaSaver.SaveCallback() {
                            @Override
                            public void onResult(int code, String msg) {
                                CxToast.makeText(TopicRecycleBinActivity.this, msg).show();
                            }
                        });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Shows a two-item menu anchored to the list: delete as type 0 in the delete colour, and
     * restore as type 1 in dark grey. The highlighted entry comes from replyOrder, and each action
     * resets that order to 0 before opening its confirmation dialog.
     */
    public final void showFolderMenuPopup(final TopicFolder folder) {
        MenuPopup menuPopup = new MenuPopup();
        menuPopup.setSelectedType(replyOrder.getOrders());
        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.grouplist_Delete;
            }

            @Override
            public void onSelect(int id, int type) {
                replyOrder.setOrders(0);
                showDeleteFolderDialog(folder);
            }
        }).setType(0).setNormalColor(getResources().getColor(R.color.color_commen_del))
                .setSelectedColor(getResources().getColor(R.color.color_commen_del));
        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.common_reback;
            }

            @Override
            public void onSelect(int id, int type) {
                replyOrder.setOrders(0);
                confirmRecoverFolderDialog(folder);
            }
        }).setType(1).setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.color_333333));
        menuPopup.show(this, listView);
    }

    /**
     * Builds the right-button menu from the static label fields, which loadLocalizedTexts has
     * replaced by then; handleMenuItem matches taps against these same fields.
     */
    public final List<String> buildMenuItems() {
        List<String> items = new ArrayList<String>();
        items.add(batchEditText);
        items.add(clearRecycleBinText);
        return items;
    }

    /**
     * Chooses the request by recycleType: 5 loads the trash through the invitation observer,
     * RECYCLE_TYPE_BBS loads the recycle list, and every other type loads the recycle history.
     * Both of the last two use topicListObserver.
     */
    public final void loadList(String bbsId, String lastId) {
        if (recycleType == 5) {
            loadInvitationList(bbsId, lastId);
        } else if (recycleType == RECYCLE_TYPE_BBS) {
            loadBbsRecycleList(bbsId, lastId);
        } else {
            listLiveData = viewModel.loadRecycleHistory(bbsId, lastId);
            listLiveData.observe(this, topicListObserver);
        }
    }
    public final void loadInvitationList(String bbsId, String lastId) {
        listLiveData = viewModel.loadRecycleTrash(bbsId, lastId);
        listLiveData.observe(this, invitationListObserver);
    }

    public final void loadBbsRecycleList(String bbsId, String lastId) {
        listLiveData = viewModel.loadRecycleList(bbsId, lastId);
        listLiveData.observe(this, topicListObserver);
    }

    /**
     * Turns one page of TopicRecycleInfo records into folders and topics. It hides the spinner and
     * ends the pull-refresh before looking at the result. The emitted value is dereferenced
     * directly, so the view model must not emit null.
     */
    public Observer<TData<TopicRecycleList>> topicListObserver = new Observer<TData<TopicRecycleList>>() {
        @Override
        public void onChanged(@Nullable TData<TopicRecycleList> topicListTData) {

            waitView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            if (topicListTData.getResult() == 1) {
                TopicRecycleList dataObj = topicListTData.getData();
                // An empty cursor means this is the first page or a reload, so every local list is
                // cleared before the new page is appended.
                if (StringUtils3.isEmpty(lastValue)) {
                    folders.clear();
                    topics.clear();
                    if ((recycleInfos) != null && (recycleInfos.size() > 0)) {
                        (recycleInfos).clear();
                    }
                    if ((dataItems) != null && (dataItems.size() > 0)) {
                        (dataItems).clear();
                    }
                }
                // The field is replaced with the new page's records. On the clearing path above,
                // the old list was emptied first, so the old page's records are not kept.
                recycleInfos = dataObj.getList();
                if (recycleInfos != null && recycleInfos.size() > 0) {
                    emptyHintView.setVisibility(View.GONE);
                    for (int i = 0; i < recycleInfos.size(); i++) {
                        TopicRecycleInfo recycleInfo = recycleInfos.get(i);
                        TopicFolderAndTopic complexUnit = recycleInfo.getContent();
                        String dataType = recycleInfo.getDataType();
                        // Records with the data type "folder" become TopicFolder entries, added to
                        // both folders and dataItems; data types other than "folder", "topic" and
                        // "invitation" are skipped.
                        if (TextUtils.equals(dataType, "folder")) {
                            TopicFolder folder = new TopicFolder();
                            folder.setCircleId(complexUnit.getCircleId());
                            folder.setCount(complexUnit.getCount());
                            folder.setCreateTime(complexUnit.getCreateTime());
                            // The id goes through its decimal text into an Integer, so a value
                            // outside the int range would throw NumberFormatException.
                            folder.setId(Integer.valueOf("" + complexUnit.getId()));
                            folder.setName(complexUnit.getName());
                            folder.setTop(complexUnit.getTop());
                            folder.setUid(complexUnit.getUid());
                            folder.setLastUpdateTime(complexUnit.getLastUpdateTime());
                            folder.setLastTopic(complexUnit.getLastTopic());
                            folder.setPid(complexUnit.getPid());
                            folder.setFolder_uuid(complexUnit.getFolder_uuid());

                            // dId stores the recycle record's own id; the restore and delete calls
                            // send this id, while local matching uses getId.
                            folder.setdId(recycleInfo.getId());

                            folders.add(folder);
                            dataItems.add(folder);
                        } else if (TextUtils.equals(dataType, "topic") || TextUtils.equals(dataType, "invitation")) {
                            Topic topic = new Topic();
                            // Only "topic" records in RECYCLE_TYPE_BBS are clickable; "invitation"
                            // records and all other recycle types are not.
                            if (recycleType == RECYCLE_TYPE_BBS
                                    && TextUtils.equals(recycleInfo.getDataType(), "topic")) {
                                topic.setClickable(true);
                            } else {
                                topic.setClickable(false);
                            }
                            topic.setGroup(group);
                            topic.setReason(recycleInfo.getReason());
                            topic.setChoice(complexUnit.getChoice());
                            topic.setContent(complexUnit.getContent());
                            // The image field is a semicolon-separated list: "a.jpg;b.jpg" becomes
                            // two TopicImage entries. String.split drops trailing empty strings,
                            // so "a.jpg;" gives one entry.
                            String imgStr = complexUnit.getContent_imgs();
                            if (!TextUtils.isEmpty(imgStr)) {
                                String[] imgs = imgStr.split(";");
                                if (imgs != null) {
                                    List<TopicImage> list = new ArrayList<TopicImage>();
                                    for (int k = 0; k < imgs.length; k++) {
                                        TopicImage topicImg = new TopicImage();
                                        topicImg.setImgUrl(imgs[k]);
                                        list.add(topicImg);
                                    }
                                    topic.setContent_imgs(list);
                                }
                            }
                            topic.setCreaterId(complexUnit.getCreaterId());
                            topic.setCreaterName(complexUnit.getCreaterName());
                            topic.setCreate_time(complexUnit.getCreate_time());
                            topic.setId(complexUnit.getId());
                            topic.setIsPraise(complexUnit.getIsPraise());
                            topic.setLastReply(complexUnit.getLastReply());
                            // The photo and the creator puid come from the recycle record, not
                            // from the embedded content.
                            topic.setPhoto(recycleInfo.getPhoto());
                            topic.setPraise_count(complexUnit.getPraise_count());
                            topic.setReply_count(complexUnit.getReply_count());
                            topic.setTitle(complexUnit.getTitle());
                            topic.setUpdate_time(complexUnit.getUpdate_time());
                            topic.setCreaterFacility(complexUnit.getCreaterFacility());
                            topic.setFolderId(complexUnit.getFolderId());
                            topic.setTop(complexUnit.getTop());
                            topic.setIsRepost(complexUnit.getIsRepost());

                            topic.setType(complexUnit.getType());
                            topic.setAttachment(complexUnit.getAttachment());
                            topic.setReadPersonCount(complexUnit.getReadPersonCount());
                            topic.setShareUrl(complexUnit.getShareUrl());
                            topic.setAlreadlyRead(complexUnit.getAlreadlyRead());
                            topic.setUuid(complexUnit.getUuid());
                            topic.setBbsid(complexUnit.getBbsid());

                            topic.setCreate_puid(recycleInfo.getCreaterPuid());
                            topic.setRemind(complexUnit.getRemind());
                            topic.setTags(complexUnit.getTags());

                            topic.setdId(recycleInfo.getId());
                            topic.setLabel(complexUnit.getLabel());
                            topics.add(topic);
                            dataItems.add(topic);
                        }
                    }
                    // In choice mode the toolbar is refreshed because new items change the result
                    // of isAllSelected.
                    if (choiceMode) {
                        updateSelectionUiState();
                    }
                    // The cursor is saved before the adapter is notified, so a next-page request
                    // triggered by the redraw already uses the new value.
                    lastPage = dataObj.getLastPage();
                    lastValue = dataObj.getLastValue();
                    initFlowerLoaderOnce();
                    adapter.notifyDataSetChanged();
                    // A lastPage of 1 turns off further paging; any other value keeps next-page
                    // loading enabled.
                    noMoreData = lastPage == 1;
                    if (noMoreData) {
                        listView.setHasMoreData(false);
                    } else {
                        listView.setHasMoreData(true);
                    }
                    // The footer tip is shown one second after a non-empty load, while an empty
                    // list hides it immediately.
                    if (dataItems.isEmpty()) {
                        listView.hideFooterTip();
                    } else {
                        handler.postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                listView.updateFooterTip(true, "");
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 1000);
                    }
                } else {
                    // An empty page hides the menu button and shows the empty hint. In choice
                    // mode, the screen is closed, since there is nothing to select.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.hideFooterTip();
                    rightButton.setVisibility(View.GONE);
                    emptyHintView.setVisibility(View.VISIBLE);
                    if (choiceMode) {
                        onBackPressed();
                    }
                }
            } else {
                // On failure the lists are left unchanged and only the server's error message is
                // shown.
                CxToast.makeText(TopicRecycleBinActivity.this, "" + topicListTData.getErrorMsg()).show();

            }
        }
    };

    /**
     * Variant of topicListObserver for recycleType 5. Only "invitation" records are kept; each
     * becomes a Topic built from the embedded topic and then overlaid with the invitation's own
     * fields. This observer never adds to folders.
     */
    public Observer<TData<TopicRecycleList>> invitationListObserver = new Observer<TData<TopicRecycleList>>() {
        @Override
        public void onChanged(@Nullable TData<TopicRecycleList> topicListTData) {
            waitView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            if (topicListTData.getResult() == 1) {
                TopicRecycleList dataObj = topicListTData.getData();
                if (StringUtils3.isEmpty(lastValue)) {
                    folders.clear();
                    topics.clear();
                    if ((recycleInfos) != null && (recycleInfos.size() > 0)) {
                        (recycleInfos).clear();
                    }
                    if ((dataItems) != null && (dataItems.size() > 0)) {
                        (dataItems).clear();
                    }
                }
                recycleInfos = dataObj.getList();
                if (recycleInfos != null && recycleInfos.size() > 0) {
                    emptyHintView.setVisibility(View.GONE);
                    for (int i = 0; i < recycleInfos.size(); i++) {
                        TopicRecycleInfo recycleInfo = recycleInfos.get(i);
                        TopicFolderAndTopic complexUnit = recycleInfo.getContent();
                        InvitationBean bean = null;
                        TopicFolderAndTopic topicContent = null;
                        // Both nested objects stay null when the record has no content, but the
                        // topic fields are read below without a check, so invitation records must
                        // carry topic content.
                        if (complexUnit != null) {
                            bean = complexUnit.getInvitation();
                            topicContent = complexUnit.getTopic();
                        }
                        if (TextUtils.equals(recycleInfo.getDataType(), "invitation")) {
                            Topic topic = new Topic();
                            // Inside this branch the data type is "invitation", so the condition
                            // never holds and each item is made non-clickable.
                            if (recycleType == RECYCLE_TYPE_BBS
                                    && TextUtils.equals(recycleInfo.getDataType(), "topic")) {
                                topic.setClickable(true);
                            } else {
                                topic.setClickable(false);
                            }
                            topic.setGroup(group);
                            topic.setReason(recycleInfo.getReason());
                            topic.setChoice(topicContent.getChoice());
                            topic.setContent(topicContent.getContent());
                            String imgStr = topicContent.getContent_imgs();
                            if (!TextUtils.isEmpty(imgStr)) {
                                String[] imgs = imgStr.split(";");
                                if (imgs != null) {
                                    List<TopicImage> list = new ArrayList<TopicImage>();
                                    for (int k = 0; k < imgs.length; k++) {
                                        TopicImage topicImg = new TopicImage();
                                        topicImg.setImgUrl(imgs[k]);
                                        list.add(topicImg);
                                    }
                                    topic.setContent_imgs(list);
                                }
                            }
                            topic.setCreaterId(topicContent.getCreaterId());
                            topic.setCreaterName(topicContent.getCreaterName());
                            topic.setCreate_time(topicContent.getCreate_time());
                            topic.setId(topicContent.getId());
                            topic.setIsPraise(topicContent.getIsPraise());
                            topic.setLastReply(topicContent.getLastReply());
                            topic.setPhoto(recycleInfo.getPhoto());
                            topic.setPraise_count(topicContent.getPraise_count());
                            topic.setReply_count(topicContent.getReply_count());
                            topic.setTitle(topicContent.getTitle());
                            topic.setUpdate_time(topicContent.getUpdate_time());
                            topic.setCreaterFacility(topicContent.getCreaterFacility());
                            topic.setFolderId(topicContent.getFolderId());
                            topic.setTop(topicContent.getTop());
                            topic.setIsRepost(topicContent.getIsRepost());

                            topic.setType(topicContent.getType());
                            topic.setAttachment(topicContent.getAttachment());
                            topic.setReadPersonCount(topicContent.getReadPersonCount());
                            topic.setShareUrl(topicContent.getShareUrl());
                            topic.setAlreadlyRead(topicContent.getAlreadlyRead());
                            topic.setUuid(topicContent.getUuid());
                            topic.setBbsid(topicContent.getBbsid());

                            topic.setCreate_puid(recycleInfo.getCreaterPuid());
                            topic.setRemind(topicContent.getRemind());
                            topic.setTags(topicContent.getTags());

                            topic.setdId(recycleInfo.getId());
                            topic.setLabel(topicContent.getLabel());
                            // The group was just set from the field, so the topic's original
                            // attachments are replaced by a single forward attachment that
                            // represents the topic itself.
                            if (topic.getGroup() != null) {
                                Attachment attachment = ForwardAttachmentFactory.createTopicAttachment(topic);
                                ArrayList<Attachment> attachments = new ArrayList<>();
                                attachments.add(attachment);
                                topic.setAttachment(attachments);
                            }
                            // When invitation data is present, it overrides the title (set to ""),
                            // the content, the images, the time, the id and the creator. The row
                            // then shows the invitation text, with the topic as an attached card.
                            if (bean != null) {
                                topic.setTitle("");
                                topic.setContent(bean.getContent());
                                String imgStrInv = bean.getContent_imgs();
                                if (!TextUtils.isEmpty(imgStrInv)) {
                                    String[] imgs = imgStrInv.split(";");
                                    if (imgs != null) {
                                        List<TopicImage> list = new ArrayList<TopicImage>();
                                        for (int k = 0; k < imgs.length; k++) {
                                            TopicImage topicImg = new TopicImage();
                                            topicImg.setImgUrl(imgs[k]);
                                            list.add(topicImg);
                                        }
                                        topic.setContent_imgs(list);
                                    }
                                }
                                topic.setCreate_time(bean.getCreate_time());
                                topic.setId(bean.getId());
                                topic.setCreaterName(bean.getCreaterName());
                                // The invitation's creator puid is converted to a String by
                                // concatenation before it is stored.
                                topic.setCreate_puid("" + bean.getCreaterPuid());
                                topic.setCreaterId(bean.getCreater_id());
                            }
                            topics.add(topic);
                            dataItems.add(topic);
                        }
                    }
                    if (choiceMode) {
                        updateSelectionUiState();
                    }
                    lastPage = dataObj.getLastPage();
                    lastValue = dataObj.getLastValue();
                    initFlowerLoaderOnce();
                    adapter.notifyDataSetChanged();
                    noMoreData = lastPage == 1;
                    if (noMoreData) {
                        listView.setHasMoreData(false);
                    } else {
                        listView.setHasMoreData(true);
                    }
                    if (dataItems.isEmpty()) {
                        listView.hideFooterTip();
                    } else {
                        handler.postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                listView.updateFooterTip(true, "");
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 1000);
                    }
                } else {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.hideFooterTip();
                    rightButton.setVisibility(View.GONE);
                    emptyHintView.setVisibility(View.VISIBLE);
                    if (choiceMode) {
                        onBackPressed();
                    }
                }
            } else {
                CxToast.makeText(TopicRecycleBinActivity.this, "" + topicListTData.getErrorMsg()).show();

            }
        }
    };


    /**
     * Returns null until initFlowerLoaderOnce has run, which first happens after a successful
     * non-empty page.
     */
    public final UserFlower getUserFlower(String uid) {
        if (flowerLoader == null) {
            return null;
        }
        return flowerLoader.findFlower(uid);
    }

    /**
     * Attaches one new ButtonClickListener to each of the five buttons and a pull-to-refresh
     * handler. The scroll listener has empty bodies.
     */
    public final void bindListeners() {
        listView.setOnItemClickListener(this);
        leftButton.setOnClickListener(new ButtonClickListener());
        rightButton.setOnClickListener(new ButtonClickListener());
        secondLeftButton.setOnClickListener(new ButtonClickListener());
        deleteButton.setOnClickListener(new ButtonClickListener());
        moveButton.setOnClickListener(new ButtonClickListener());


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Pull-to-refresh restarts from the first page through reloadList, which resets the paging
        // state.
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                reloadList(group.getBbsid(), "");
            }
        });
    }

    /**
     * Default menu labels; loadLocalizedTexts replaces them. They are static, so every instance of
     * this activity reads and writes the same pair.
     */
    public static String batchEditText = "\u6279\u91cf\u7f16\u8f91", clearRecycleBinText = "\u6e05\u7a7a\u56de\u6536\u7ad9";

    /**
     * Must run before buildMenuItems and handleMenuItem, because both compare menu entries against
     * these fields.
     */
    public final void loadLocalizedTexts() {
        Resources resources = getResources();
        batchEditText = resources.getString(R.string.menu_group_list_edit);
        clearRecycleBinText = resources.getString(R.string.pcenter_notes_clear_recyclebin);
    }

    /**
     * True only for a non-null group whose dept id equals 10000.
     */
    public boolean isOfficialGroup(Group group) {
        if (group == null) {
            return false;
        }
        return group.getDeptId() == 10000 ? true : false;
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the profile page for the given puid with request code 65027.
     */
    public void openUserProfile(String userPuId) {
        startActivityForResult(ProfileIntents.createIntent(this, userPuId), 65027);
    }

    /**
     * Dispatches toolbar and title-bar clicks by view id: select-all, back, the right menu,
     * restore (btn_move) and delete. Restore keeps folder ids and topic ids apart, while delete
     * sends them as one combined list.
     */
    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            int viewId = view.getId();
            if (viewId == R.id.btnLeft2) {
                selectAll();
            } else if (viewId == R.id.btnLeft) {
                onBackPressed();
            } else if (viewId == R.id.btnRight) {
                showMoreMenuPopup();
            } else if (viewId == R.id.viewReload) {
            } else if (viewId == R.id.btn_move) {
                // Joins the selected folders' dIds with commas and strips the trailing comma: dIds
                // 7 and 9 become "7,9," and then "7,9". With no selection the string stays empty.
                String dIds = "";
                if (!selectedFolders.isEmpty()) {
                    for (int i = 0; i < selectedFolders.size(); i++) {
                        dIds += selectedFolders.get(i).getdId() + ",";
                    }
                }
                if (!TextUtils.isEmpty(dIds)) {
                    dIds = dIds.substring(0, dIds.length() - 1);
                }
                String topicIds = "";
                if (!selectedTopics.isEmpty()) {
                    for (int i = 0; i < selectedTopics.size(); i++) {
                        topicIds += selectedTopics.get(i).getdId() + ",";
                    }
                }
                if (!TextUtils.isEmpty(topicIds)) {
                    topicIds = topicIds.substring(0, topicIds.length() - 1);
                }
                // The folder ids go first here, matching confirmMoveItems's parameter order.
                confirmMoveItems(dIds, topicIds);
            } else if (viewId == R.id.btn_delete) {
                // Folders first, then topics, in one string: folders 7 and 9 plus topic 12 give
                // "7,9,12".
                String resIds = "";
                if (!selectedFolders.isEmpty()) {
                    for (int i = 0; i < selectedFolders.size(); i++) {
                        resIds += selectedFolders.get(i).getdId() + ",";
                    }
                }
                if (!selectedTopics.isEmpty()) {
                    for (int i = 0; i < selectedTopics.size(); i++) {
                        resIds += selectedTopics.get(i).getdId() + ",";
                    }
                }
                if (!TextUtils.isEmpty(resIds)) {
                    resIds = resIds.substring(0, resIds.length() - 1);
                }
                showDeleteResourceDialog(resIds);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Asks for confirmation before permanently deleting one folder. Cancel only closes the dialog;
     * confirm closes it and calls deleteFolderRemote.
     */
    public final void showDeleteFolderDialog(final TopicFolder folder) {

        final CustomerDialog customerDialog = new CustomerDialog(TopicRecycleBinActivity.this);
        customerDialog.addMessage(getResources().getString(R.string.topic_delete_remind_));
        customerDialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerDialog.dismiss();
            }
        });
        customerDialog.setPositiveButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteFolderRemote(folder);
            }
        });
        customerDialog.show();
    }

    /**
     * Confirmation for restoring one folder; a positive answer calls recoverFolderRemote.
     */
    public final void confirmRecoverFolderDialog(final TopicFolder folder) {

        final CustomerDialog customerDialog = new CustomerDialog(TopicRecycleBinActivity.this);
        customerDialog.addMessage(getResources().getString(R.string.topic_recover_remind_));
        customerDialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerDialog.dismiss();
            }
        });
        customerDialog.setPositiveButton(getString(R.string.common_reback), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                recoverFolderRemote(folder);
            }
        });
        customerDialog.show();
    }

    /**
     * Sends the folder's dId to viewModel.purgeReply. On success, it removes the first TopicFolder
     * in dataItems with the same id, updates the empty hint, posts the refresh events and lowers
     * recycleCount by one. The folders list is left unchanged.
     */
    public final void recoverFolderRemote(final TopicFolder folder) {
        if (group == null) {
            return;
        }
        stringLiveData = viewModel.purgeReply(group.getBbsid(), "" + folder.getdId());
        stringLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    for (int i = 0; i < dataItems.size(); i++) {
                        if (dataItems.get(i) instanceof TopicFolder) {
                            TopicFolder f = (TopicFolder) dataItems.get(i);
                            if (folder.getId() == f.getId()) {
                                dataItems.remove(f);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    showEmptyHint();
                    // "all" and "recycle_recovery_list" tell other registered screens to reload;
                    // the restore paths post both, while the delete paths post only "all" or
                    // nothing.
                    EventBus.getDefault().post(new RefreshEvent2("all"));
                    EventBus.getDefault().post(new RefreshEvent2("recycle_recovery_list"));
                    // Decrements by one but never goes below zero: 3 becomes 2, and 0 stays 0.
                    if (recycleCount > 0) {
                        recycleCount = recycleCount - 1;
                    } else {
                        recycleCount = 0;
                    }
                    postRecycleCountEvent(recycleCount);
                    CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getMsg()).show();
                } else {
                    CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getErrorMsg()).show();
                }

            }
        });
    }

    /**
     * Confirmation for restoring one topic; a positive answer calls recoverTopicRemote.
     */
    public final void confirmRecoverTopicDialog(final Topic topic) {

        final CustomerDialog customerDialog = new CustomerDialog(TopicRecycleBinActivity.this);
        customerDialog.addMessage(getResources().getString(R.string.topic_recover_remind_));
        customerDialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerDialog.dismiss();
            }
        });
        customerDialog.setPositiveButton(getString(R.string.common_reback), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                recoverTopicRemote(topic);
            }
        });
        customerDialog.show();
    }

    /**
     * Same flow as recoverFolderRemote, but it sends the topic's dId through viewModel.purgeTopic
     * and matches Topic entries in dataItems by id.
     */
    public final void recoverTopicRemote(final Topic topic) {
        if (group == null) {
            return;
        }
        stringLiveData = viewModel.purgeTopic(group.getBbsid(), "" + topic.getdId());
        stringLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    for (int i = 0; i < dataItems.size(); i++) {
                        if (dataItems.get(i) instanceof Topic) {
                            Topic t = (Topic) dataItems.get(i);
                            if (topic.getId() == t.getId()) {
                                dataItems.remove(t);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    showEmptyHint();
                    EventBus.getDefault().post(new RefreshEvent2("all"));
                    EventBus.getDefault().post(new RefreshEvent2("recycle_recovery_list"));
                    if (recycleCount > 0) {
                        recycleCount = recycleCount - 1;
                    } else {
                        recycleCount = 0;
                    }
                    postRecycleCountEvent(recycleCount);
                    CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getMsg()).show();
                } else {
                    CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getErrorMsg()).show();

                }

            }
        });
    }

    /**
     * Confirmation for permanently deleting one topic; a positive answer calls deleteTopicRemote.
     */
    public final void showDeleteTopicDialog(final Topic topic) {

        final CustomerDialog customerDialog = new CustomerDialog(TopicRecycleBinActivity.this);
        customerDialog.addMessage(getResources().getString(R.string.topic_delete_remind_));
        customerDialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerDialog.dismiss();
            }
        });
        customerDialog.setPositiveButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteTopicRemote(topic);

            }
        });
        customerDialog.show();
    }

    /**
     * Deletes one topic by dId through viewModel.deleteResources. Unlike the restore paths, it has
     * no group check, relying on onCreate having finished the activity when the group was null,
     * and on success it posts only the "all" event.
     */
    public final void deleteTopicRemote(final Topic topic) {
        stringLiveData = viewModel.deleteResources(group.getBbsid(), "" + topic.getdId());
        stringLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    for (int i = 0; i < dataItems.size(); i++) {
                        if (dataItems.get(i) instanceof Topic) {
                            Topic t = (Topic) dataItems.get(i);
                            if (topic.getId() == t.getId()) {
                                dataItems.remove(t);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    showEmptyHint();
                    EventBus.getDefault().post(new RefreshEvent2("all"));
                    if (recycleCount > 0) {
                        recycleCount = recycleCount - 1;
                    } else {
                        recycleCount = 0;
                    }
                    postRecycleCountEvent(recycleCount);
                    CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getMsg()).show();
                } else {
                    CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getErrorMsg()).show();
                }

            }
        });
    }

    /**
     * Batch restore for types other than 5. It restores topics first and, if folder ids exist,
     * chains into deleteResource for the folders. The final cleanup and the count update then run
     * in whichever call comes last, so selectedCount is subtracted once.
     */
    public final void recoverResourcesAndRefresh(final String topicIds, final String folderIds) {
        // With no topic ids, the topic request is skipped and only the folder step runs; with no
        // folder ids either, deleteResource returns without doing anything.
        if (TextUtils.isEmpty(topicIds)) {
            deleteResource(folderIds);
            return;
        }
        stringLiveData = viewModel.purgeTopic(group.getBbsid(), "" + topicIds);
        stringLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    // Each selected topic is removed from dataItems and from topics by id; only
                    // the first match in each list is removed.
                    if (!selectedTopics.isEmpty()) {
                        for (int i = 0; i < selectedTopics.size(); i++) {
                            Topic selectedT = selectedTopics.get(i);

                            for (int j = 0; j < dataItems.size(); j++) {
                                if (dataItems.get(j) instanceof Topic) {
                                    Topic t = (Topic) dataItems.get(j);
                                    if (selectedT.getId() == t.getId()) {
                                        dataItems.remove(t);
                                        break;
                                    }
                                }
                            }
                            removeItemByIdLocal(selectedT.getId(), 1);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (!TextUtils.isEmpty(folderIds)) {
                        deleteResource(folderIds);
                    } else {
                        needRefresh = true;
                        showEmptyHint();
                        clearSelectionLists();

                        EventBus.getDefault().post(new RefreshEvent2("all"));
                        EventBus.getDefault().post(new RefreshEvent2("recycle_recovery_list"));
                        if (recycleCount > 0) {
                            // recycleCount is lowered by the whole selection, clamped at zero: 10
                            // - 3 gives 7, and 2 - 3 gives 0.
                            recycleCount = Math.max(0, recycleCount - selectedCount);
                        } else {
                            recycleCount = 0;
                        }
                        postRecycleCountEvent(recycleCount);
                        // Closes the screen once nothing is left; onDestroy then sends the refresh
                        // event because needRefresh was set above.
                        if (dataItems.isEmpty()) {
                            finish();
                        }
                        CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getMsg()).show();
                    }

                } else {
                    CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getErrorMsg()).show();
                }
            }
        });
    }

    /**
     * Folder half of the batch restore: it sends the folder ids through viewModel.purgeReply and
     * does nothing when the id list is empty or the group is null. On success it removes the
     * selected folders locally and completes the shared cleanup, count update and screen close.
     */
    public final void deleteResource(final String resourceIds) {
        if (TextUtils.isEmpty(resourceIds) || group == null) {
            return;
        }
        stringLiveData = viewModel.purgeReply(group.getBbsid(), "" + resourceIds);
        stringLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    if (!selectedFolders.isEmpty()) {
                        for (int i = 0; i < selectedFolders.size(); i++) {
                            TopicFolder selectedF = selectedFolders.get(i);

                            for (int j = 0; j < dataItems.size(); j++) {
                                if (dataItems.get(j) instanceof TopicFolder) {
                                    TopicFolder f = (TopicFolder) dataItems.get(j);
                                    if (selectedF.getId() == f.getId()) {
                                        dataItems.remove(f);
                                        break;
                                    }
                                }
                            }
                            removeItemByIdLocal(selectedF.getId(), 2);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Set before the screen can close, so onDestroy knows to broadcast
                    // "recycle_list".
                    needRefresh = true;
                    showEmptyHint();
                    clearSelectionLists();

                    EventBus.getDefault().post(new RefreshEvent2("all"));
                    EventBus.getDefault().post(new RefreshEvent2("recycle_recovery_list"));
                    if (recycleCount > 0) {
                        recycleCount = Math.max(0, recycleCount - selectedCount);
                    } else {
                        recycleCount = 0;
                    }
                    postRecycleCountEvent(recycleCount);
                    if (dataItems.isEmpty()) {
                        finish();
                    }
                    CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getMsg()).show();
                } else {
                    CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getErrorMsg()).show();

                }
            }
        });
    }

    /**
     * Empties both selection lists and refreshes the toolbar; selectedCount keeps its old value
     * until the next selection change.
     */
    public final void clearSelectionLists() {
        if (selectedTopics != null) {
            selectedTopics.clear();
        }
        if (selectedFolders != null) {
            selectedFolders.clear();
        }
        updateSelectionUiState();
    }

    // type 1 removes a topic, any other type removes a folder
    public final void removeItemByIdLocal(long id, int type) {
        // Removes only the first entry whose id matches; a missing id leaves the list unchanged.
        if (type == 1) {
            if (topics != null && !topics.isEmpty()) {
                for (int i = 0; i < topics.size(); i++) {
                    Topic t = topics.get(i);
                    if (id == t.getId()) {
                        topics.remove(t);
                        break;
                    }
                }
            }
        } else {
            if (folders != null && !folders.isEmpty()) {
                for (int i = 0; i < folders.size(); i++) {
                    TopicFolder f = folders.get(i);
                    if (id == f.getId()) {
                        folders.remove(f);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Permanent batch delete of the combined id string. On success it removes every selected topic
     * and folder from dataItems and from the typed lists, clears the selection, and then subtracts
     * selectedCount, which still holds the pre-clear total. This path calls neither showEmptyHint
     * nor any refresh event besides the count event.
     */
    public final void deleteResourceRemote(final String resourceIds) {
        stringLiveData = viewModel.deleteResources(group.getBbsid(), "" + resourceIds);
        stringLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    if (!selectedTopics.isEmpty()) {
                        for (int i = 0; i < selectedTopics.size(); i++) {
                            Topic selectedT = selectedTopics.get(i);
                            for (int j = 0; j < dataItems.size(); j++) {
                                if (dataItems.get(j) instanceof Topic) {
                                    Topic t = (Topic) dataItems.get(j);
                                    if (selectedT.getId() == t.getId()) {
                                        dataItems.remove(t);
                                        break;
                                    }
                                }
                            }
                            removeItemByIdLocal(selectedT.getId(), 1);
                        }
                    }
                    if (!selectedFolders.isEmpty()) {
                        for (int i = 0; i < selectedFolders.size(); i++) {
                            TopicFolder selectedF = selectedFolders.get(i);
                            for (int j = 0; j < dataItems.size(); j++) {
                                if (dataItems.get(j) instanceof TopicFolder) {
                                    TopicFolder f = (TopicFolder) dataItems.get(j);
                                    if (selectedF.getId() == f.getId()) {
                                        dataItems.remove(f);
                                        break;
                                    }
                                }
                            }
                            removeItemByIdLocal(selectedF.getId(), 2);
                        }
                    }
                    // needRefresh is set before finish can run below, so onDestroy schedules the
                    // refresh.
                    needRefresh = true;
                    clearSelectionLists();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Same clamp as the other batch paths: recycleCount never drops below zero.
                    if (recycleCount > 0) {
                        recycleCount = Math.max(0, recycleCount - selectedCount);
                    } else {
                        recycleCount = 0;
                    }
                    postRecycleCountEvent(recycleCount);
                    if (dataItems.isEmpty()) {
                        finish();
                    }
                    CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getMsg()).show();
                }
                else {
                    CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getErrorMsg()).show();

                }
            }
        });

    }

    /**
     * Confirmation for the batch delete; a positive answer calls deleteResourceRemote with the
     * combined id string.
     */
    public final void showDeleteResourceDialog(final String resourceIds) {

        final CustomerDialog customerDialog = new CustomerDialog(TopicRecycleBinActivity.this);
        customerDialog.addMessage(getResources().getString(R.string.topic_delete_remind_));
        customerDialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerDialog.dismiss();
            }
        });
        customerDialog.setPositiveButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteResourceRemote(resourceIds);
            }
        });
        customerDialog.show();
    }

    /**
     * Deletes one folder by dId. On success it removes the matching TopicFolder from dataItems
     * only, posts "all" and lowers recycleCount by one.
     */
    public final void deleteFolderRemote(final TopicFolder folder) {
        stringLiveData = viewModel.deleteResources(group.getBbsid(), "" + folder.getdId());
        stringLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    for (int i = 0; i < dataItems.size(); i++) {
                        if (dataItems.get(i) instanceof TopicFolder) {
                            TopicFolder f = (TopicFolder) dataItems.get(i);
                            if (folder.getId() == f.getId()) {
                                dataItems.remove(f);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    showEmptyHint();
                    EventBus.getDefault().post(new RefreshEvent2("all"));
                    if (recycleCount > 0) {
                        recycleCount = recycleCount - 1;
                    } else {
                        recycleCount = 0;
                    }
                    postRecycleCountEvent(recycleCount);
                    CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getMsg()).show();
                } else {
                    CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getErrorMsg()).show();

                }

            }
        });
    }

    /**
     * Batch restore for recycleType 5 through viewModel.restoreTopic. It handles only the selected
     * topics, which fits because the invitation observer never adds folders. The cleanup matches
     * the other batch restore.
     */
    public final void recoverResourcesRemote(final String resourceIds) {
        if (group == null) {
            return;
        }
        stringLiveData = viewModel.restoreTopic(group.getBbsid(), "" + resourceIds);
        stringLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    if (!selectedTopics.isEmpty()) {
                        for (int i = 0; i < selectedTopics.size(); i++) {
                            long id = selectedTopics.get(i).getId();
                            for (int j = 0; j < dataItems.size(); j++) {
                                if (dataItems.get(j) instanceof Topic) {
                                    Topic t = (Topic) dataItems.get(j);
                                    if (id == t.getId()) {
                                        dataItems.remove(t);
                                        break;
                                    }
                                }
                            }
                            removeItemByIdLocal(id, 1);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    needRefresh = true;
                    showEmptyHint();
                    clearSelectionLists();
                    EventBus.getDefault().post(new RefreshEvent2("all"));
                    EventBus.getDefault().post(new RefreshEvent2("recycle_recovery_list"));
                    if (recycleCount > 0) {
                        recycleCount = Math.max(0, recycleCount - selectedCount);
                    } else {
                        recycleCount = 0;
                    }
                    postRecycleCountEvent(recycleCount);
                    if (dataItems.isEmpty()) {
                        finish();
                    }
                    CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getMsg()).show();
                } else {
                    CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getErrorMsg()).show();

                }
            }
        });

    }

    /**
     * Confirmation for the batch restore. Type 5 sends only the topic ids; every other type sends
     * both lists, in topic-then-folder order, to recoverResourcesAndRefresh.
     */
    public final void confirmMoveItems(final String folderIds, final String topicIds) {
        final CustomerDialog customerDialog = new CustomerDialog(TopicRecycleBinActivity.this);
        customerDialog.addMessage(getResources().getString(R.string.topic_recover_remind_));
        customerDialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerDialog.dismiss();
            }
        });
        customerDialog.setPositiveButton(getString(R.string.common_reback), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (recycleType == 5) {
                    recoverResourcesRemote(topicIds);
                } else {
                    recoverResourcesAndRefresh(topicIds, folderIds);
                }
            }
        });
        customerDialog.show();
    }

    /**
     * Deselects the first stored topic whose uuid equals the given one. The scan stops early at a
     * null entry, so matches after a null are never checked.
     */
    public final void removeSelectedTopicFromList(Topic topic) {
        for (int i = 0; i < selectedTopics.size(); i++) {
            Topic t = selectedTopics.get(i);
            if (t == null) {
                return;
            }
            if (StringUtils3.isEqual(t.getUuid(), topic.getUuid())) {
                selectedTopics.remove(i);
                break;
            }
        }
    }

    /**
     * Folder counterpart of removeSelectedTopicFromList, matching on folder_uuid and stopping at
     * the first null entry.
     */
    public final void removeSelectedFolderFromList(TopicFolder selectFolder) {
        for (int i = 0; i < selectedFolders.size(); i++) {
            TopicFolder f = selectedFolders.get(i);
            if (f == null) {
                return;
            }
            if (StringUtils3.isEqual(f.getFolder_uuid(), selectFolder.getFolder_uuid())) {
                selectedFolders.remove(i);
                break;
            }
        }
    }

    /**
     * Reports whether a folder is selected by folder_uuid. Stored entries with an empty uuid are
     * skipped, so they never count as a match.
     */
    public final boolean containsSelectedFolder(TopicFolder folder) {
        for (TopicFolder f : selectedFolders) {
            if (StringUtils3.isEmpty(f.getFolder_uuid())) {
                continue;
            }
            if (StringUtils3.isEqual(folder.getFolder_uuid(), f.getFolder_uuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether a topic is selected by uuid. When the queried topic's own uuid is empty,
     * every iteration is skipped, so such a topic is never reported as checked.
     */
    public final boolean containsSelectedTopic(Topic topic) {
        for (Topic t : selectedTopics) {
            if (StringUtils3.isEmpty(topic.getUuid())) {
                continue;
            }
            if (StringUtils3.isEqual(topic.getUuid(), t.getUuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the launch extras into fields; recycleType defaults to 0 and choiceMode to false. It
     * returns false, which makes onCreate finish, when the extras or the "group" entry are
     * missing.
     */
    public final boolean readIntentExtras() {
        Bundle params = getIntent().getExtras();
        if (params == null) {
            return false;
        }
        group = params.getParcelable("group");
        courseGroupClassItem = (CourseGroupClassItem) params.getParcelable("courseGroupClassInfo");
        topTitleText = params.getString("topTitleText", "");
        recycleType = params.getInt("recycleType", 0);
        choiceMode = params.getBoolean("choiceModel", false);
        if (group == null) {
            return false;
        }
        return true;
    }

    /**
     * Runs after the clear dialog is confirmed. Type 5 calls viewModel.emptyRecycleBin, and every
     * other type calls viewModel.countRecycledTopics. On success the list is emptied, the empty
     * state is shown and the count is broadcast as zero.
     */
    public final void loadRecycleListRemote() {
        if (recycleType == 5) {
            stringLiveData = viewModel.emptyRecycleBin(group.getBbsid());
        } else {
            stringLiveData = viewModel.countRecycledTopics(group.getBbsid());
        }
        stringLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    // Only dataItems is cleared; folders, topics and the selections keep their
                    // contents.
                    if (dataItems != null) {
                        dataItems.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listView != null) {
                        listView.onRefreshComplete();
                        listView.hideFooterTip();
                    }
                    EventBus.getDefault().post(new RefreshEvent2("all"));
                    // A count of zero is posted directly instead of through postRecycleCountEvent;
                    // the recycleCount field is not changed.
                    EventBus.getDefault().post(new RefreshEvent2("recycleCount", 0, 0));
                    rightButton.setVisibility(View.GONE);
                    waitView.setVisibility(View.GONE);
                    emptyHintView.setVisibility(View.VISIBLE);
                } else {
                    CxToast.makeText(TopicRecycleBinActivity.this, stringTData.getErrorMsg()).show();
                }
            }
        });
    }

    /**
     * Creates the flower loader on the first successful page and reuses it for later pages. When
     * the loader has nothing to load, the adapter is redrawn.
     */
    public final void initFlowerLoaderOnce() {
        if (flowerLoader == null) {
            flowerLoader = new FlowerLoader(this, getSupportLoaderManager());
            flowerLoader.setLoadListener(new FlowerLoader.FlowerLoadListener() {

                @Override
                public void onNothingToLoad() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Shows the batch-edit and clear menu anchored to the right button; each tap closes the menu
     * before handleMenuItem runs.
     */
    public final void showMoreMenuPopup() {

        List<String> menuItems = buildMenuItems();
        final PopupMenu2 popupMenu2 = new PopupMenu2();
        popupMenu2.show(this, menuItems);
        popupMenu2.showAtView(rightButton, Gravity.TOP | Gravity.RIGHT);

        popupMenu2.setOnMenuClickedListener(new PopupMenu2.OnMenuClickedListener() {
            @Override
            public void onClickItem(String item) {
                popupMenu2.dismiss();
                handleMenuItem(item);
            }
        });
    }

    /**
     * Dispatches a menu tap by comparing it against the static label fields.
     */
    public final void handleMenuItem(String item) {
        if (StringUtils3.isEqual(item, batchEditText)) {
            if (group != null) {
                // The group carries the current recycleCount into the new instance, which seeds
                // its own count from it in onCreate.
                group.setRecycleCount(recycleCount);
            }
            Bundle params = new Bundle();
            params.putParcelable("group", group);
            params.putString("topTitleText", getString(R.string.common_batch_edit));
            // Batch edit opens a new instance in choice mode with recycleType 1, whatever this
            // instance's type is, so that instance loads the recycle history.
            params.putInt("recycleType", 1);
            params.putBoolean("choiceModel", true);
            TopicRecycleBinActivity.startRecycleBin(this, params);
        } else if (StringUtils3.isEqual(item, clearRecycleBinText)) {
            showClearDialog();
        }
    }

    /**
     * Asks before clearing the whole recycle bin; the negative button has no listener and only
     * closes the dialog.
     */
    public final void showClearDialog() {

        final CustomerDialog customerDialog = new CustomerDialog(TopicRecycleBinActivity.this);
        customerDialog.addMessage(getString(R.string.note_recyclebin_clear_notice));
        customerDialog.setPositiveButton(getString(com.gartetor.R.string.note_clear), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadRecycleListRemote();
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        customerDialog.show();
    }

    /**
     * Resets the cursor so that the next result is handled as a first page, and empties the
     * visible list at once while the request runs.
     */
    public final void reloadList(String bbsId, String lastId) {
        lastValue = "";
        noMoreData = false;
        if ((dataItems) != null && (dataItems.size() > 0)) {
            (dataItems).clear();
        }
        listView.hideFooterTip();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadList(bbsId, lastId);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Required by DataLoader.OnCompleteListener; results arriving here are ignored.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
    }

    /**
     * Updates the footer and the empty hint after a removal. An empty list hides the footer now
     * and again after one second, hides the menu button and shows the hint. A non-empty list hides
     * the hint and shows the footer tip after one second.
     */
    public final void showEmptyHint() {
        listView.hideFooterTip();
        if (dataItems.isEmpty()) {
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.hideFooterTip();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 1000);
            rightButton.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.VISIBLE);
        } else {
            emptyHintView.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.updateFooterTip(true, "");
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * The refresh is scheduled before unregistering, so this instance never receives its own event
     * while other registered instances still reload.
     */
    @Override
    public void onDestroy() {
        if (needRefresh) {
            scheduleRefresh(210);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Posts "recycle_list" on the main-thread handler after the given delay, 210 ms from
     * onDestroy.
     */
    public final void scheduleRefresh(int delay) {
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                EventBus.getDefault().post(new RefreshEvent2("recycle_list"));
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, delay);
    }

    /**
     * Reacts only to "recycle_list" by showing the spinner and reloading from the first page. The
     * action must be non-null, and the group must be set.
     */
    @Subscribe
    public void onRefreshData(RefreshEvent2 event) {
        if (event.getAction().equals("recycle_list")) {
            if (waitView != null) {
                waitView.setVisibility(View.VISIBLE);
            }
            reloadList(group.getBbsid(), "");
        }
    }

    /**
     * Broadcasts the new count under "recycleCount" with a 0 in the middle argument.
     */
    public final void postRecycleCountEvent(int count) {
        EventBus.getDefault().post(new RefreshEvent2("recycleCount", 0, count));
    }

    /**
     * Item taps are handled by the adapter callbacks; this method only records the click for
     * tracing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
