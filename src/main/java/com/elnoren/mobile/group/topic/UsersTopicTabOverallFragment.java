/*
 * Shows a group's recycled topics or replies as a paged, pull-to-refresh list, and can run in a
 * batch-edit mode where chosen rows are deleted for good. onCreateView reads the arguments, builds
 * the views and an adapter over the shared topics and selectedTopics lists, then calls loadData.
 * loadData picks a ViewModel query by typeValue, and one of two observers turns each result page
 * into topics and moves the paging cursor lastValue forward. Delete actions send UUIDs or ids to
 * the ViewModel and prune the local lists when it reports success. TopicManager and EventBus are
 * hooked up in onAttach and onCreateView, and onDestroyView posts refresh events when a batch
 * delete succeeded.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.PopupMenuBuilder;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicFolderAndTopic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicRecycleInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.branch.TopicParseList;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.group.viewmodel.TopicRecycleViewModel;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.cloudlog.GroupTrackEvents;
import app.util4.CommonUtils2;
import app.book.ThrottleGate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import event.RefreshEvent2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 帖子列表页（回收站等），支持批量编辑
 */
@NBSInstrumented
public class UsersTopicTabOverallFragment extends BaseFragment implements BackPressHandler, DataLoader.OnCompleteListener {
    /**
     * typeValue that loadData sends through loadRecycleList instead of a topic query; any value
     * other than 0, 1 or 2 does too. With this value the open, praise, share and item-click
     * callbacks return at once.
     */
    public static final int TYPE_RECYCLE = 3;
    /**
     * Request code for TopicListInFolderActivity. onActivityResult only forwards to super, so the
     * folder screen's result is not read here.
     */
    public static final int REQUEST_CODE_FOLDER = 4068;
    public View titleBar;
    public Button btnBack;
    public Button btnSelectAll;
    public SwipeListView listView;
    public Group group;

    /**
     * Last-page flag copied from each result page; the observers treat 1 as the final page and any
     * other value as more to load.
     */
    public int lastPage = 0;
    public Handler handler = new Handler();
    /**
     * Selection cap, enforced both when a single row is checked and when select-all is pressed.
     */
    public int maxChooseCount = 20;//最大选择数
    /**
     * Set after a successful batch delete; onDestroyView checks it to decide whether to post
     * refresh events.
     */
    public boolean dataChanged = false;
    /**
     * The same list object is given to the adapter in initView, so every change here is followed
     * by notifyDataSetChanged to redraw the rows.
     */
    public List<Topic> topics = new ArrayList<>();
    /**
     * Also given to the adapter through setSelectedTopics. Membership is matched by UUID in
     * isTopicSelected and unselectTopic, but by id when deleteTopics prunes topics.
     */
    public ArrayList<Topic> selectedTopics = new ArrayList<>();
    public UsersTopicRootTabAdapter adapter;
    public TopicRecycleViewModel viewModel;
    public LiveData<TData<TopicParseList<Topic>>> topicListData;
    public LiveData<TData<TopicRecycleList>> recycleListData;
    public LiveData<TData<String>> resultData;
    /**
     * Read from the "typeValue" argument, default 0. It chooses the load query, the delete call,
     * the publicFlag in openTopic and, at 3, the recycle-list path.
     */
    public int typeValue;
    /**
     * Batch-edit flag from the "choiceModel" argument; it shows the title bar, the select-all
     * button and the delete toolbar.
     */
    public boolean choiceModel;
    public RelativeLayout operationToolbar;
    public Button btnDelete;
    public CourseGroupClassItem courseGroupClassItem;
    public Activity activity;
    public PopupWindow popupWindow;
    /**
     * Told true when a load leaves topics empty, and false after a page that added rows.
     */
    public MenuVisibilityListener menuVisibilityListener;
    public NBSTraceUnit nbsTraceUnit;

    /**
     * 遮盖层
     */
    public View loadingView;
    public TextView tvTitle;
    public TextView tvClearHint;

    /**
     * Holds only the most recent raw page from the recycle list; each page replaces it, while
     * converted rows pile up in topics.
     */
    public List<TopicRecycleInfo> recycleInfos = new ArrayList<>();
    /**
     * Paging cursor. Empty means a first page, so the observers clear earlier rows; e.g. a refresh
     * sends "", the server answers with a cursor, and the next load-more sends that cursor back to
     * append.
     */
    public String lastValue = "";
    public boolean isLastPage = false;

    /**
     * Observer for the typeValue 3 path: keeps only entries whose dataType is "topic" or
     * "invitation" and copies fields from each entry and its content into a new Topic.
     */
    public Observer<TData<TopicRecycleList>> recycleListObserver = new Observer<TData<TopicRecycleList>>() {
        @Override
        public void onChanged(@Nullable TData<TopicRecycleList> topicListTData) {
            loadingView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            if (topicListTData.getResult() == 1) {
                TopicRecycleList data = topicListTData.getData();
                // Reads the cursor field before it is overwritten below, so it still holds the
                // value sent with this request; refreshData empties it first to force the clear.
                if (StringUtils3.isEmpty(lastValue)) {
                    if (recycleInfos != null && recycleInfos.size() > 0) {
                        recycleInfos.clear();
                    }
                    if (topics != null && topics.size() > 0) {
                        topics.clear();
                    }
                }
                recycleInfos = data.getList();
                // An empty page ends handling here and turns off load-more. The empty hint is
                // shown only when no earlier pages remain in topics.
                if (recycleInfos == null || recycleInfos.size() <= 0) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.hideFooterTip();
                    isLastPage = true;
                    listView.setHasMoreData(false);
                    tvClearHint.setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);
                    if (menuVisibilityListener != null) {
                        menuVisibilityListener.onMenuVisibilityChanged(topics.isEmpty());
                    }
                    return;
                }
                tvClearHint.setVisibility(View.GONE);
                for (int i = 0; i < recycleInfos.size(); i++) {
                    TopicRecycleInfo topicRecycleInfo = recycleInfos.get(i);
                    TopicFolderAndTopic topicFolderAndTopic = topicRecycleInfo.getContent();
                    String dataType = topicRecycleInfo.getDataType();
                    if (!TextUtils.equals(dataType, "topic") && !TextUtils.equals(dataType, "invitation")) {
                        continue;
                    }
                    Topic topic = new Topic();
                    // Only "topic" entries on the recycle path are clickable; "invitation" entries
                    // are added but marked not clickable.
                    if (typeValue == TYPE_RECYCLE && TextUtils.equals(topicRecycleInfo.getDataType(), "topic")) {
                        topic.setClickable(true);
                    } else {
                        topic.setClickable(false);
                    }
                    topic.setGroup(group);
                    topic.setReason(topicRecycleInfo.getReason());
                    topic.setChoice(topicFolderAndTopic.getChoice());
                    topic.setContent(topicFolderAndTopic.getContent());
                    // Images come as one semicolon-separated string: "a.jpg;b.jpg" gives two
                    // TopicImage rows. Empty middle parts become rows with empty URLs, and
                    // trailing empty parts are dropped by String.split.
                    String imgs = topicFolderAndTopic.getContent_imgs();
                    if (!TextUtils.isEmpty(imgs)) {
                        String[] split = imgs.split(";");
                        if (split != null) {
                            List<TopicImage> pics = new ArrayList<>();
                            for (int j = 0; j < split.length; j++) {
                                TopicImage image = new TopicImage();
                                image.setImgUrl(split[j]);
                                pics.add(image);
                            }
                            topic.setContent_imgs(pics);
                        }
                    }
                    topic.setCreaterId(topicFolderAndTopic.getCreaterId());
                    topic.setCreaterName(topicFolderAndTopic.getCreaterName());
                    topic.setCreate_time(topicFolderAndTopic.getCreate_time());
                    // The row id comes from the content. The recycle entry's own id is stored
                    // separately as dId below; deleteRecycleTopic sends dId to the server but
                    // finds the row to remove by this id.
                    topic.setId(topicFolderAndTopic.getId());
                    topic.setIsPraise(topicFolderAndTopic.getIsPraise());
                    topic.setLastReply(topicFolderAndTopic.getLastReply());
                    topic.setPhoto(topicRecycleInfo.getPhoto());
                    topic.setPraise_count(topicFolderAndTopic.getPraise_count());
                    topic.setReply_count(topicFolderAndTopic.getReply_count());
                    topic.setTitle(topicFolderAndTopic.getTitle());
                    topic.setUpdate_time(topicFolderAndTopic.getUpdate_time());
                    topic.setCreaterFacility(topicFolderAndTopic.getCreaterFacility());
                    topic.setFolderId(topicFolderAndTopic.getFolderId());
                    topic.setTop(topicFolderAndTopic.getTop());
                    topic.setIsRepost(topicFolderAndTopic.getIsRepost());
                    topic.setType(topicFolderAndTopic.getType());
                    topic.setAttachment(topicFolderAndTopic.getAttachment());
                    topic.setReadPersonCount(topicFolderAndTopic.getReadPersonCount());
                    topic.setShareUrl(topicFolderAndTopic.getShareUrl());
                    topic.setAlreadlyRead(topicFolderAndTopic.getAlreadlyRead());
                    topic.setUuid(topicFolderAndTopic.getUuid());
                    topic.setBbsid(topicFolderAndTopic.getBbsid());
                    topic.setCreate_puid(topicRecycleInfo.getCreaterPuid());
                    topic.setRemind(topicFolderAndTopic.getRemind());
                    topic.setTags(topicFolderAndTopic.getTags());
                    topic.setdId(topicRecycleInfo.getId());
                    topic.setLabel(topicFolderAndTopic.getLabel());
                    topics.add(topic);
                }
                // The row count changed, so isAllSelected may flip; in batch mode this refreshes
                // the delete button and the select-all label.
                if (choiceModel) {
                    updateButtonState();
                }
                lastPage = data.getLastPage();
                lastValue = data.getLastValue();
                // Only a server lastPage of exactly 1 turns off load-more; 0 or any other value
                // keeps the next-page listener active.
                isLastPage = lastPage == 1;
                if (isLastPage) {
                    listView.setHasMoreData(false);
                } else {
                    listView.setHasMoreData(true);
                }

                if (!topics.isEmpty()) {
                    // The footer tip appears one second later through the shared handler. The
                    // posted runnable is not cancelled, so it still runs if the list changes in
                    // that second.
                    handler.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            listView.updateFooterTip(true, "");
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 1000);
                } else {
                    listView.hideFooterTip();
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                if (menuVisibilityListener != null)
                    menuVisibilityListener.onMenuVisibilityChanged(false);
            } else {
                // The "" prefix turns a null error message into the text "null" rather than
                // passing null to the toast.
                CxToast.makeText(activity, "" + topicListTData.getErrorMsg()).show();
            }
        }
    };

    /**
     * Observer for typeValues 0, 1 and 2. It follows the same clear, empty-page and paging rules
     * as the recycle observer, but the server already returns Topic objects, which are appended
     * unchanged.
     */
    public Observer<TData<TopicParseList<Topic>>> topicListObserver = new Observer<TData<TopicParseList<Topic>>>() {
        @Override
        public void onChanged(@Nullable TData<TopicParseList<Topic>> topicListTData) {
            loadingView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            if (topicListTData.getResult() == 1) {
                TopicParseList<Topic> data = topicListTData.getData();
                if (StringUtils3.isEmpty(lastValue)) {
                    if (recycleInfos != null && recycleInfos.size() > 0) {
                        recycleInfos.clear();
                    }
                    if (topics != null && topics.size() > 0) {
                        topics.clear();
                    }
                }
                List<Topic> topicList = data.getList();
                if (topicList == null || topicList.size() <= 0) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.hideFooterTip();
                    isLastPage = true;
                    listView.setHasMoreData(false);
                    tvClearHint.setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);
                    if (menuVisibilityListener != null) {
                        menuVisibilityListener.onMenuVisibilityChanged(topics.isEmpty());
                    }
                    return;
                }
                tvClearHint.setVisibility(View.GONE);
                // Appended as returned, without setting the group; shareTopic fills in a missing
                // group itself before forwarding.
                topics.addAll(topicList);
                if (choiceModel) {
                    updateButtonState();
                }
                lastPage = data.getLastPage();
                lastValue = data.getLastValue();
                isLastPage = lastPage == 1;
                if (isLastPage) {
                    listView.setHasMoreData(false);
                } else {
                    listView.setHasMoreData(true);
                }
                if (!topics.isEmpty()) {
                    handler.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            listView.updateFooterTip(true, "");
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 1000);
                } else {
                    listView.hideFooterTip();
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                if (menuVisibilityListener != null)
                    menuVisibilityListener.onMenuVisibilityChanged(false);
            } else {
                CxToast.makeText(activity, "" + topicListTData.getErrorMsg()).show();
            }
        }
    };

    /**
     * 回调函数
     */
    public UsersTopicRootTabAdapter.OperateCallbacks operateCallbacks = new UsersTopicRootTabAdapter.OperateCallbacks() {
        @Override
        public boolean isTopicSelected(Topic topicItem) {
            return UsersTopicTabOverallFragment.this.isTopicSelected(topicItem);
        }

        @Override
        public boolean isEditable() {
            // Editable only when the fragment's group has deptId 10000; a null group is never
            // editable.
            return isUserDefinedDeptGroup(group);
        }

        @Override
        public CourseGroupClassItem getGroupClassItem() {
            return null;
        }

        @Override
        public boolean isSelectionAllowed() {
            return false;
        }

        @Override
        public void onTopicContentClick(Topic topicItem, boolean isTopTopic) {

        }

        /**
         * 打开帖子
         */
        @Override
        public void onReplyClicked(Topic topic) {
            if (typeValue == TYPE_RECYCLE) {
                return;
            }
            // Ignores taps that fall within 500 ms of the previous one.
            if (CommonUtils.isFastClick(500L)) {
                return;
            }
            openTopic(topic);
        }

        /**
         * 点赞
         */
        @Override
        public void onPraiseClicked(Topic topicItem) {
            if (typeValue == TYPE_RECYCLE) {
                return;
            }
            if (CommonUtils.isFastClick(500L)) {
                return;
            }
            // The praise request goes out only when the network is up, but the local toggle below
            // runs either way. Example: isPraise 0 with count 5 becomes 1 and 6; tapping again
            // gives 0 and 5.
            if (CommonUtils2.isNetworkAvailable(activity)) {
                TopicManager.getInstance().praiseTopic(getActivity(), topicItem);
            }
            if (topicItem.getIsPraise() == 0) {
                topicItem.setIsPraise(1);
                topicItem.setPraise_count(topicItem.getPraise_count() + 1);
            } else {
                topicItem.setIsPraise(0);
                topicItem.setPraise_count(topicItem.getPraise_count() - 1);
            }
            GroupTrackEvents.trackOpenGroup(6);
            adapter.notifyDataSetChanged();
        }

        /**
         * 点击用户头像
         *
         * @param puid String
         */
        @Override
        public void onUserClicked(String puid) {
            openUserProfile(puid);
        }

        @Override
        public void onMoreClicked(Topic topicItem) {

        }

        /**
         * 点击帖子
         */
        @Override
        public void onItemClick(Topic topic, boolean addFolder, View mItemView) {
            if (typeValue == TYPE_RECYCLE) {
                return;
            }
            // There is no fast-click check here, but openTopic applies its own 500 ms throttle.
            openTopic(topic);
        }

        @Override
        public void onCommentClicked(Topic topic) {

        }

        @Override
        public boolean isSelectionMode() {
            return false;
        }

        @Override
        public boolean isTopicMarked(Topic topic) {
            return false;
        }

        /**
         * 分享
         */
        @Override
        public void onShareClicked(Topic topic) {
            if (typeValue == TYPE_RECYCLE) {
                return;
            }
            if (CommonUtils.isFastClick(500L)) {
                return;
            }
            shareTopic(topic);
        }

        /**
         * 长按帖子，不弹出菜单
         */
        @Override
        public boolean onTopicLongClick(View mItemView, View contentCover, View attachmentCover, Topic topic) {
            if (typeValue == 2) {
                return false;
            }
            return false;
        }

        /**
         * 附件操作
         */
        @Override
        public void onAttachmentLongClick(View contentCover, View attachmentCover, Topic topic, Attachment attachment) {
        }

        @Override
        public void onTopicCheckChanged(Topic topicItem, boolean check) {
            // When 20 are already chosen, a new check shows the cap toast and returns before
            // updateButtonState, so the selection stays at 20. A null topic adds nothing but still
            // refreshes the buttons.
            if (check) {
                if (selectedTopics.size() >= maxChooseCount) {
                    CxToast.makeText(activity, getString(R.string.group_choose_max_count, maxChooseCount)).show();
                    return;
                }
                if (topicItem != null)
                    selectedTopics.add(topicItem);
            } else {
                if (topicItem != null) {
                    unselectTopic(topicItem);
                }
            }
            updateButtonState();
        }

        /**
         * 打开帖子所在文件夹
         */
        @Override
        public void onFolderClicked(Topic topic) {
            if (topic != null) {
                TopicFolder topicFolder = new TopicFolder();
                if (group != null) {
                    // The group id must parse as an int, otherwise Integer.parseInt throws;
                    // without a group the folder's circle id is left unset.
                    topicFolder.setCircleId(Integer.parseInt(group.getId()));
                }
                topicFolder.setFolder_uuid(topic.getFolderUUID());
                topicFolder.setName(topic.getFolderName());
                openFolder(topicFolder);
            }
        }
    };

    /**
     * 弹出框操作
     */
    public final boolean showOperationMenu(View mItemView, View contentCover, View attachmentCover, final Topic topic, Attachment attachment) {
        if (AccountManager.getInstance().isGuest()) {//未登录
            return false;
        }
        OperationAuth operationAuth = null;
        if (topic.getUserAuth() != null) {
            operationAuth = topic.getUserAuth().getOperationAuth();
        }
        if (operationAuth == null) {
            // A topic with no auth data is treated as having a default OperationAuth.
            operationAuth = new OperationAuth();
        }
        boolean topSetting = operationAuth.getTopSet() == 1;
        boolean blockSetting = operationAuth.getAddTopicToFolder() == 1 && topic.isActiveTopic();
        boolean showChooseFolder = operationAuth.getAddTopicToFolder() == 1 && topic.isActiveTopic();
        // 是否仅仅存在附件
        boolean attachmentOnly = hasOnlyAttachment(topic);
        // 显示菜单项
        List<String> menuItems = new ArrayList<>();
        if (attachment == null) {
            menuItems.add(getString(R.string.grouplist_Delete));
        } else {
            addSaveToCloudMenu(menuItems, attachment);
            menuItems.add(getString(R.string.grouplist_forward));
            contentCover = attachmentCover;
        }
        if (menuItems.isEmpty()) {
            return false;
        }
        // For a whole-row menu the forward target is the first attachment when the topic holds
        // only attachments. Otherwise it is a topic attachment built from the topic when a group
        // is set, and otherwise it stays null.
        if (attachment == null) {
            if (attachmentOnly) {
                attachment = topic.getAttachment().get(0);
            } else if (topic.getGroup() != null) {
                attachment = ForwardAttachmentFactory.createTopicAttachment(topic);
            }
        }

        // Copied into finals so the anonymous listeners below can capture them.
        final Attachment menuAttachment = attachment;
        final View view = contentCover;
        PopupMenuBuilder popupBuilder = new PopupMenuBuilder();
        popupBuilder.setItems(activity, menuItems, new PopupMenuBuilder.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(PopupWindow pw, String itemId) {
                pw.dismiss();
                if (StringUtils3.isEqual(getString(R.string.grouplist_forward), itemId)) {
                    forwardAttachment(menuAttachment, topic);
                }
                // 附件-->保存到云盘
                if (StringUtils3.isEqual(getString(R.string.save_to_cloud), itemId)) {
                    saveToCloud(menuAttachment);
                } else {
                    StringUtils3.isEqual(itemId, getString(R.string.grouplist_Delete));
                }
            }
        });
        popupWindow = popupBuilder.build();
        // Hides the cover that is made visible just before the popup is shown, so the highlight
        // lasts only while the menu is open.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setVisibility(View.GONE);
            }
        });
        contentCover.setVisibility(View.VISIBLE);
        popupBuilder.showAt(activity, mItemView);
        return true;
    }

    /**
     * Matches by UUID only; a topic with an empty UUID is never reported as selected.
     */
    public final boolean isTopicSelected(Topic selectTopic) {
        for (Topic topic : selectedTopics) {
            if (!StringUtils3.isEmpty(selectTopic.getUuid()) && StringUtils3.isEqual(selectTopic.getUuid(), topic.getUuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registered with TopicManager in onAttach; only deletions are acted on here.
     */
    public TopicManager.TopicActionListener topicActionListener = new TopicManager.TopicActionListener() {
        @Override
        public void onTopicDeleted(Topic topic) {

            // Skips the update once the fragment is no longer added, so views and lists are not
            // touched while it is detached.
            if (!isAdded()) {
                return;
            }

            if (topics == null || topics.isEmpty()) {
                return;
            }
            Iterator<Topic> iterator = topics.iterator();
            while (iterator.hasNext()) {
                // Removes only the first row with a matching id, then redraws the list and shows
                // the footer tip again after one second.
                if (iterator.next().getId() == topic.getId()) {
                    iterator.remove();
                    break;
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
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

        @Override
        public void onTopicUpdated(Topic topic) {

        }

        @Override
        public void onTopChanged(Topic topic) {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onChoiceChanged(Topic topic) {

        }

        @Override
        public void onPraiseResult(String topicUuid, int deleteState, String msg) {

        }

        @Override
        public void onLoadMore() {
        }

        @Override
        public void onTopicHandled(Topic topic) {

        }
    };

    /**
     * 判断帖子是否仅包含附件
     */
    public final boolean hasOnlyAttachment(Topic topic) {
        boolean isTitleBlank = StringUtils3.isBlank(topic.getTitle());
        boolean isContentBlank = StringUtils3.isBlank(topic.getContent());
        boolean isImagesEmpty = (topic.getContent_imgs() == null || topic.getContent_imgs().isEmpty());
        boolean isAttachmentEmpty = (topic.getAttachment() == null || topic.getAttachment().isEmpty());
        return isTitleBlank && isContentBlank && isImagesEmpty && !isAttachmentEmpty;
    }

    /**
     * Fills group, class item, typeValue and choiceModel from the arguments. It returns false when
     * there are no arguments or no "group", and onCreateView then finishes the activity.
     */
    public final boolean parseArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }
        group = bundle.getParcelable("group");
        courseGroupClassItem = bundle.getParcelable("courseGroupClassInfo");
        typeValue = bundle.getInt("typeValue", 0);
        choiceModel = bundle.getBoolean("choiceModel", false);
        return group != null;
    }

    /**
     * 加载列表数据
     */
    public final void loadData(String bbsid, String lastValue) {
        loadingView.setVisibility(View.VISIBLE);
        if (typeValue == 0) {
            topicListData = viewModel.loadRecycledTopicPage(bbsid, lastValue);
            topicListData.observe(this, topicListObserver);
        } else if (typeValue == 1) {
            topicListData = viewModel.loadRecycledReplyPage(bbsid, lastValue);
            topicListData.observe(this, topicListObserver);
        } else if (typeValue == 2) {
            topicListData = viewModel.loadRecycledTopicsByDate(bbsid, lastValue);
            topicListData.observe(this, topicListObserver);
        } else {
            loadRecycleList(bbsid, lastValue);
        }
    }


    /**
     * Used for any typeValue above 2; its results go to recycleListObserver, which converts the
     * entries into Topic rows.
     */
    public final void loadRecycleList(String bbsid, String lastValue) {
        recycleListData = viewModel.loadRecycleList(bbsid, lastValue);
        recycleListData.observe(this, recycleListObserver);
    }
    /**
     * All three buttons share one listener class that dispatches by view id; pull-to-refresh
     * always restarts from an empty cursor.
     */
    public final void initListener() {
        btnBack.setOnClickListener(new ToolbarClickListener());
        btnSelectAll.setOnClickListener(new ToolbarClickListener());
        btnDelete.setOnClickListener(new ToolbarClickListener());

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(group.getBbsid(), "");
            }
        });
    }
    /**
     * Resets the cursor field and the row list before loading, so the observer treats the reply as
     * a first page. The lastValue parameter hides the field and is what gets sent; callers here
     * pass "".
     */
    public final void refreshData(String bbsid, String lastValue) {
        this.lastValue = "";
        isLastPage = false;
        if (topics != null && topics.size() > 0) {
            topics.clear();
        }
        listView.hideFooterTip();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadData(bbsid, lastValue);
    }

    /**
     * 标题栏及底部按钮点击
     */
    @NBSInstrumented
    public class ToolbarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            int id = view.getId();
            if (id == R.id.btnLeft2) {
                toggleSelectAll();
            } else if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btn_delete) {
                // Joins the selected UUIDs with commas and trims the trailing one: UUIDs a, b, c
                // build "a,b,c," and then "a,b,c". With nothing selected the string stays "" and
                // is passed on as is.
                String delUUids = "";
                if (!selectedTopics.isEmpty()) {
                    for (int i = 0; i < selectedTopics.size(); i++) {
                        delUUids += selectedTopics.get(i).getUuid() + ",";
                    }
                }
                if (!TextUtils.isEmpty(delUUids)) {
                    delUUids = delUUids.substring(0, delUUids.length() - 1);
                }
                showDeleteDialog(delUUids);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * 删除
     *
     * @param uuid String
     */
    public final void showDeleteDialog(final String uuid) {
        final CustomerDialog customerDialog = new CustomerDialog(activity);
        customerDialog.addMessage(getResources().getString(R.string.common_delete_message));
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
                deleteTopics(uuid);
            }
        });
        customerDialog.show();
    }

    /**
     * Single-row variant of the confirm dialog; on confirm it purges that one topic through
     * deleteRecycleTopic.
     */
    public final void showDeleteTopicDialog(final Topic topic) {
        final CustomerDialog customerDialog = new CustomerDialog(activity);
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
                deleteRecycleTopic(topic);
            }
        });
        customerDialog.show();
    }

    /**
     * 删除选中的帖子
     *
     * @param uuid String
     */
    public final void deleteTopics(String uuid) {
        if (typeValue == 0) {
            resultData = viewModel.deleteTopicsPermanently(group.getBbsid(), "" + uuid);
        } else if (typeValue == 1) {
            resultData = viewModel.deleteResources(group.getBbsid(), "" + uuid);
        } else {
            resultData = viewModel.purgeReply(group.getBbsid(), "" + uuid);
        }
        resultData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                // On success, removes from topics the first row whose id matches each selected
                // topic, marks dataChanged, clears the selection, and finishes the host activity
                // when no rows remain. The server's message is shown in either case.
                if (stringTData.getResult() == 1) {
                    if (!selectedTopics.isEmpty()) {
                        for (int i = 0; i < selectedTopics.size(); i++) {
                            Topic topic = selectedTopics.get(i);
                            for (int j = 0; j < topics.size(); j++) {
                                Topic topic1 = topics.get(j);
                                if (topic.getId() == topic1.getId()) {
                                    topics.remove(topic1);
                                    break;
                                }
                            }
                        }
                    }
                    dataChanged = true;
                    clearSelection();
                    if (topics.isEmpty()) {
                        activity.finish();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    CxToast.makeText(activity, stringTData.getMsg()).show();
                } else {
                    CxToast.makeText(activity, stringTData.getErrorMsg()).show();
                }
            }
        });
    }

    /**
     * After the given delay, posts a "recycle_list" refresh, plus an "all" refresh when typeValue
     * is 0; any registered subscriber, this fragment included, reloads on "recycle_list".
     */
    public final void postRefreshEvents(int time) {
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (typeValue == 0) {
                    EventBus.getDefault().post(new RefreshEvent2("all"));
                }
                EventBus.getDefault().post(new RefreshEvent2("recycle_list"));
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, time);
    }

    /**
     * 删除单个topic
     *
     * @param topic
     */
    public final void deleteRecycleTopic(final Topic topic) {
        resultData = viewModel.purgeTopic(group.getBbsid(), "" + topic.getdId());
        resultData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    for (int i = 0; i < topics.size(); i++) {
                        Topic listTopic = topics.get(i);
                        if (topic.getId() == listTopic.getId()) {
                            topics.remove(listTopic);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    updateEmptyView();
                    CxToast.makeText(activity, stringTData.getMsg()).show();
                } else {
                    CxToast.makeText(activity, stringTData.getErrorMsg()).show();
                }
            }
        });
    }

    /**
     * 根据列表是否为空切换提示
     */
    public final void updateEmptyView() {
        listView.hideFooterTip();
        if (!topics.isEmpty()) {
            tvClearHint.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.updateFooterTip(true, "");
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 1000);
        } else {
            listView.hideFooterTip();
            tvClearHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 打开文件夹帖子列表
     *
     * @param topicFolder TopicFolder
     */
    public final void openFolder(final TopicFolder topicFolder) {
        Intent intent = new Intent(getActivity(), TopicListInFolderActivity.class);
        Bundle bd = new Bundle();
        ChatCourseInfo clazzData = getArguments().getParcelable("clazzData");
        if (clazzData != null) {
            bd.putInt(CommonConstants.KEY_CLAZZ_TYPE, CommonConstants.CLAZZ_TYPE_DEFAULT);
            bd.putParcelable("clazzData", clazzData);
        }
        bd.putBoolean("group_choiceModel", choiceModel);
        bd.putParcelable("groupInfo", group);
        bd.putParcelable("folder", topicFolder);
        bd.putParcelable("courseGroupClassInfo", courseGroupClassItem);
        intent.putExtras(bd);
        startActivityForResult(intent, REQUEST_CODE_FOLDER);
    }

    /**
     * 用户头像
     *
     * @param pUid String
     */
    public void openUserProfile(String pUid) {
        startActivityForResult(ProfileIntents.createIntent(activity, pUid), 0xfe03);
    }

    /**
     * 初始化控件
     *
     * @param rootView View
     */
    public final void initView(View rootView) {
        titleBar = rootView.findViewById(R.id.titleBar);
        titleBar.setVisibility(View.GONE);
        btnBack = (Button) rootView.findViewById(R.id.btnLeft);
        btnSelectAll = (Button) rootView.findViewById(R.id.btnLeft2);
        btnSelectAll.setTextColor(Color.parseColor("#0099ff"));
        operationToolbar = (RelativeLayout) rootView.findViewById(R.id.operation_toolbar);
        btnDelete = (Button) rootView.findViewById(R.id.btn_delete);
        listView = (SwipeListView) rootView.findViewById(R.id.rvTopicFolder);//listView
        // Fixed footer color and an 8 dp bottom padding converted to pixels for this screen.
        listView.setFooterBackground(0xfff5f6f8);
        listView.setFooterPaddingBottom((int) DimensionUtils.dpToPx(activity, 8.0f));
        listView.attachHeader();
        loadingView = rootView.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        if (choiceModel) {//【批量编辑】
            titleBar.setVisibility(View.VISIBLE);
            btnSelectAll.setVisibility(View.VISIBLE);
            operationToolbar.setVisibility(View.VISIBLE);
            tvTitle.setText(getString(R.string.common_batch_edit));
        } else {
            btnSelectAll.setVisibility(View.GONE);
            operationToolbar.setVisibility(View.GONE);
        }
        tvClearHint = (TextView) rootView.findViewById(R.id.tv_clear_hint);

        // The adapter receives the shared topics and selectedTopics lists plus the callbacks, so
        // it and this fragment read the same selection state.
        adapter = new UsersTopicRootTabAdapter(activity, topics);
        adapter.setChoiceModel2(choiceModel);
        adapter.setRecycleType(typeValue);
        adapter.setOperateCallbacks(operateCallbacks);
        adapter.setSelectedTopics(selectedTopics);
        listView.setAdapter(adapter);
        // Runs once so the delete button starts grey and not clickable before any row is chosen.
        updateButtonState();
        listView.setHasMoreData(true);
        // Load-more sends the current cursor field, so each request continues from the last page
        // received.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadData(group.getBbsid(), lastValue);
            }
        });
    }

    /**
     * 设置按钮是否可点击状态
     */
    public final void updateButtonState() {
        if (selectedTopics.isEmpty()) {
            btnDelete.setTextColor(Color.parseColor("#b3b3b3"));
            btnDelete.setBackgroundColor(0x00000000);
            disableDelete();
        } else {
            btnDelete.setTextColor(Color.WHITE);
            btnDelete.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
            enableDelete();
        }
        if (isAllSelected()) {
            btnSelectAll.setText(getString(R.string.ocr_clear));
        } else {
            btnSelectAll.setText(getString(R.string.ocr_select_all));
        }
    }

    public boolean isUserDefinedDeptGroup(Group group) {
        if (group == null) {
            return false;
        }
        return group.getDeptId() == 10000;
    }

    /**
     * Back always finishes the host activity and reports the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        activity.finish();
        return true;
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Caches the host activity for toasts, dialogs and launches, and registers for TopicManager
     * deletion callbacks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        TopicManager.getInstance().addActionListener(topicActionListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.topic.UsersTopicTabOverallFragment", container);
        View view = inflater.inflate(R.layout.fragment_topic_userstab, container, false);
        // The isRegistered check keeps a repeated onCreateView from registering this fragment
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The ViewModel is scoped to this fragment, so its queries live as long as the fragment
        // does.
        viewModel = new ViewModelProvider(this).get(TopicRecycleViewModel.class);
        if (!parseArguments()) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.topic.UsersTopicTabOverallFragment");
            return null;
        }
        initView(view);
        initListener();
        // The group is set here because parseArguments returned true, so this null check always
        // passes.
        if (group != null) {
            loadData(group.getBbsid(), "");
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.topic.UsersTopicTabOverallFragment");
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A "recycle_list" or "Topic_check_list" event reloads the list from its first page.
     */
    @Subscribe
    public void onRefreshData(RefreshEvent2 event) {
        if (event.getType().equals("recycle_list") || event.getType().equals("Topic_check_list")) {
            refreshData(group.getBbsid(), "");
        }
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {

    }

    /**
     * Opens another instance of this fragment in batch-edit mode with the same group and
     * typeValue.
     */
    public void openBatchEdit() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        bundle.putInt("typeValue", typeValue);
        bundle.putBoolean("choiceModel", true);
        bundle.putParcelable("groupInfo", group);
        FragmentLauncher.startFragment(activity, UsersTopicTabOverallFragment.class, bundle);
    }

    /**
     * With 25 rows and none chosen, the first 20 are selected and the cap toast is shown; pressing
     * again clears them because 20 reaches the cap. With 5 rows all 5 are selected, and pressing
     * again clears them because isAllSelected is true.
     */
    public void toggleSelectAll() {
        if (isAllSelected() || selectedTopics.size() >= maxChooseCount) {
            selectedTopics.clear();
        } else {
            if (topics.size() >= maxChooseCount) {//超过20个
                selectedTopics.clear();
                for (int i = 0; i < topics.size(); i++) {//取前20个
                    if (i < maxChooseCount) {
                        selectedTopics.add(topics.get(i));
                    }
                }
                CxToast.makeText(activity, getString(R.string.group_choose_max_count, maxChooseCount)).show();
            } else {
                selectedTopics.clear();
                selectedTopics.addAll(topics);
            }
        }

        updateButtonState();
        adapter.notifyDataSetChanged();
    }

    //描述：判断是否全选
    public final boolean isAllSelected() {
        return selectedTopics.size() == topics.size();
    }

    /**
     * Removes the first entry with an equal UUID. The scan stops without removing anything if it
     * meets a null entry first.
     */
    public final void unselectTopic(Topic topic) {
        for (int i = 0; i < selectedTopics.size(); i++) {
            Topic topicChoose = selectedTopics.get(i);
            if (topicChoose == null) return;
            if (StringUtils3.isEqual(topicChoose.getUuid(), topic.getUuid())) {
                selectedTopics.remove(i);
                return;
            }
        }
    }

    /**
     * 设置按钮可点击
     */
    public final void enableDelete() {
        btnDelete.setClickable(true);
    }

    /**
     * 设置按钮不可点击
     */
    public final void disableDelete() {
        btnDelete.setClickable(false);
    }

    //保存到云盘
    public final void saveToCloud(final Attachment attachment) {
        DalneTiaFolderPicker.pickFolder(activity, new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 currentFolder) {
                DalneTiaSaver.getInstance(activity).saveAttachmentFile(activity, attachment, chooseFolder, currentFolder, new DalneTiaSaver.SaveCallback() {
                    @Override
                    public void onResult(int result, String message) {
                        CxToast.makeText(activity, message).show();
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    //转发文件
    public final void forwardAttachment(Attachment attachment, Topic topic) {
        if (topic.getGroup() == null) return;

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        ForwardAttachmentFactory.startForward(activity, 1, sourceData, attachments);

    }

    /**
     * 分享信息
     *
     * @param topic Topic
     */
    public final void shareTopic(Topic topic) {
        if (topic.getGroup() == null) {
            if (group != null) {
                topic.setGroup(group);
            }
        }
        if (topic.getGroup() == null) return;

        GroupTrackEvents.trackTopicForward(0);
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(ForwardAttachmentFactory.createTopicAttachment(topic));
        ForwardAttachmentFactory.startForwardWithLoadTypeSingle(getActivity(), sourceData, 300);
    }

    /**
     * 进入话题内容
     *
     * @param topic Topic
     */
    public final void openTopic(Topic topic) {
        if (ThrottleGate.isThrottled(500L)) {
            return;
        }
        int publicFlag;
        if (typeValue == 0) {
            publicFlag = 0;
        } else if (typeValue == 1) {
            publicFlag = 21;
        } else {
            publicFlag = 20;
        }
        TopicManager.getInstance().openTopicBodyWithChat(activity, group, topic, null, 0, true, publicFlag, courseGroupClassItem, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.topic.UsersTopicTabOverallFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.topic.UsersTopicTabOverallFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.topic.UsersTopicTabOverallFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.topic.UsersTopicTabOverallFragment");
    }

    /**
     * If a batch delete succeeded, other lists are asked to reload 15 ms after the view goes away.
     */
    @Override
    public void onDestroyView() {
        if (dataChanged) {
            postRefreshEvents(15);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // This undoes the register call in onCreateView. Registration is tied to onCreate and
        // onDestroy rather than to the view, so a second onCreateView without onDestroy skips
        // registering again.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 清空已选
     */
    public final void clearSelection() {
        if (selectedTopics != null) {
            selectedTopics.clear();
        }
        updateButtonState();
    }

    public void setMenuVisibilityListener(MenuVisibilityListener listener) {
        menuVisibilityListener = listener;
    }

    /**
     * Implemented by the host to show or hide a menu; see the observers for when each value is
     * sent.
     */
    public interface MenuVisibilityListener {
        void onMenuVisibilityChanged(boolean isVisible);
    }

    /**
     * Adds the save-to-cloud item only for attachment types 29, 18, 38 and 26; other types get
     * Forward alone.
     */
    public final void addSaveToCloudMenu(List<String> menuItems, Attachment attachment) {
        int typeAttachment = attachment.getAttachmentType();
        if (typeAttachment == 29
                || typeAttachment == 18
                || typeAttachment == 38
                || typeAttachment == 26) {
            menuItems.add(getString(R.string.save_to_cloud));
        }
    }
}
