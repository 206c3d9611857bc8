package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.libhtmleditor.bean.LinkedObjectList;
import com.elnoren.libhtmleditor.bean.LinkedStack;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupListener;
import com.elnoren.mobile.group.GroupPraise;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicActionAdapter;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.GroupInTopicCacheDao;
import com.elnoren.mobile.group.dao.TopicListInfoCacheDao;
import com.elnoren.mobile.group.topic.TopicFolderManager;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.viewmodel.TopicListViewModel;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.to.TData;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.group.ui.AttachmentClickHandler;
import chat.listener2.SearchView;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TopicSubListFragment extends ChangeAvatarBaseFragmet implements BackPressHandler, SearchView {

    /**
     * Redraws every row when a live status changes, so each live item shows its current state
     * without reloading the list.
     */
    public class AdapterRefreshListener implements LiveStatusManager2.StatusUpdateListener {

        @Override
        public void onUpdate() {
            TopicSubListFragment.getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
        }

    }

    @NBSInstrumented
    public class FinishLoadHandler extends Handler {

        /**
         * This is the only message the handler acts on. Any other `what` value is dropped without
         * an effect.
         */
        public static final int MSG_HANDLER_FINISH_LOAD = 0;
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void handleMessage(Message msg) {
            // The pre and suf instrumentation calls must stay paired around the whole switch,
            // including the default branch, so every message is traced once.
            NBSRunnableInstrumentation.preRunMethod(this);
            switch (msg.what) {
                case MSG_HANDLER_FINISH_LOAD:
                    // The adapter is notified twice in a row. The second call redraws again from
                    // the same data.
                    TopicSubListFragment.getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                    TopicSubListFragment.getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    public static final int ACTION_19 = 19;
    public static final int ACTION_20 = 20;
    public static final String HIDE_RIGHT_KEY = "hideRight";
    /**
     * These menu labels are static and not final, so any code can replace them at run time. Every
     * instance of this fragment then shows the new text.
     */
    public static String groupChatLabel = "\u4e00\u952e\u7fa4\u804a";
    public static String menuLabelNotice = "\u53d1\u901a\u77e5";
    public static String menuLabelSignIn = "\u53d1\u7b7e\u5230";
    public static String groupSettingLabel = "\u5c0f\u7ec4\u8bbe\u7f6e";
    public static String groupManageLabel = "\u5c0f\u7ec4\u7ba1\u7406";
    public static String groupInfoLabel = "\u5c0f\u7ec4\u8be6\u60c5";
    public static String createFolderLabel = "\u5efa\u6587\u4ef6\u5939";
    public static String menuLabelBatchEdit = "\u6279\u91cf\u7f16\u8f91";
    public static String menuLabelTopicManage = "\u8bdd\u9898\u7ba1\u7406";
    public static String forwardGroupLabel = "\u8f6c\u53d1\u5c0f\u7ec4";
    public static String forwardLabel = "\u8f6c\u53d1";
    public static String menuLabelResourceManage = "\u8d44\u6599\u7ba1\u7406";
    public static final String TAG = "TopicSubListFragment";
    public static String menuLabelActivityManage = "\u6d3b\u52a8\u7ba1\u7406";
    public static final int ACTION_0 = 0;
    public static String menuLabelGroupChat = "\u5c0f\u7ec4\u7fa4\u804a";
    public static final int ACTION_1 = 1;
    public static String menuLabelStartChat = "\u53d1\u7fa4\u804a";
    public static final int ACTION_2 = 2;
    public static String menuLabelGroupStats = "\u5c0f\u7ec4\u7edf\u8ba1";
    public static final int ACTION_3 = 3;
    public static String menuLabelStats = "\u7edf\u8ba1";
    public static final int ACTION_4 = 4;
    public static String menuLabelForward = "\u8f6c\u53d1";
    public static final int ACTION_5 = 5;
    public static String menuLabelTopicSort = "\u8bdd\u9898\u6392\u5e8f";
    public static final int ACTION_6 = 6;
    public static final int FLAG_0 = 0;
    public static final int ACTION_7 = 7;
    public static final int FLAG_ALT_1 = 1;
    public static final int ACTION_8 = 8;
    public static final int TOPIC_LOADER_ID = 1;
    public static final int ACTION_9 = 9;
    public static final int REQUEST_CODE_FE8 = 0xFE8;
    public static final int ACTION_10 = 10;
    public static final int ITEM_TYPE_7 = 7;
    public static final int REQUEST_CODE_FEA1 = 0xFEA1;
    public static final int ITEM_TYPE_8 = 8;
    public static final int REQUEST_TOPIC_EDIT = 0xFE02;
    public static final int ITEM_TYPE_9 = 9;
    public static final int REQUEST_CODE_FE03 = 0xFE03;
    public static final int ITEM_TYPE_10 = 10;
    public static final int REQUEST_CODE_FE04 = 0xFE04;
    public static final int REQUEST_CODE_FF32 = 0xFF32;
    public static final int REQUEST_CODE_FFA6 = 0xFFA6;
    public static final int REQUEST_CODE_FF11 = 0xFF11;
    public static final int REQUEST_CODE_FF12 = 0xFF12;
    public static final int REQUEST_CODE_FFA7 = 0xFFA7;
    public static final int REQUEST_CODE_FFA8 = 0xFFA8;
    public static final int REQUEST_CODE_FFA9 = 0xFFA9;
    public static final int REQUEST_CODE_FFAA = 0xFFAA;
    public static final int REQUEST_CODE_FFAB = 0xFFAB;
    public static final int REQUEST_CODE_9040 = 0x9040;
    public static final int REQUEST_CODE_FFAC = 0xFFAC;
    public static final int REQUEST_CODE_FF21 = 0xFF21;
    public static final int REQUEST_CODE_FF22 = 0xFF22;
    public static final int REQUEST_CODE_FF23 = 0xFF23;
    public static final int REQUEST_CODE_FF24 = 0xFF24;
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_3 = 3;
    public static final int FLAG_4 = 4;
    public static final int FLAG_5 = 5;
    public static final int FLAG_6 = 6;
    /**
     * Page size for one topic request. The page counters (`currentPage`, `pageIndex`) count in
     * steps of this size.
     */
    public static final int PAGE_SIZE = 9;

    public TextView titleText;
    public Button leftButton;
    public Topic selectedTopic;
    public Button rightButton;
    public ViewTopicListHead topicListHead;
    public GroupPraise groupPraise;
    public View emptyView;
    public FlowerLoader flowerLoader;
    public ViewTopicListFooter topicListFooter;
    public TopicListFooter listFooter;
    public View coverView;
    public PullToRefreshListView listView;
    public LinearLayout bottomLayout;
    public TopicSubListAdapter mTopicListAdapter;
    public ImageView iconView;
    public PersonGroupDataManager personGroupDataManager;
    public View loadingView;
    public boolean hasMoreTopics;
    public boolean isRefreshing;
    public RelativeLayout emptyLayout;
    public TopicFolder currentFolder;
    public TextView emptyText;
    public boolean batchEditing;
    public String folderTitle;
    public NBSTraceUnit _nbs_trace;
    public int currentPage;
    public int listType;
    public TopicFolder parentFolder;
    public LiveStatusManager2 liveStatusManager;
    public OperationAuth operationAuth;
    public long lastRefreshTime;
    public View headerView;
    public View emptyView2;
    public View dividerView;
    public ImageView imageView;
    public NoteBookDao noteDao;
    public CourseGroupClassItem courseClassItem;
    public ChapterDiscuss chapterDiscuss;
    public TopicFolder createFolder;
    public UserAuth userAuth;
    public int folderCount;
    public PopupWindow popupWindow;
    public GroupModel groupModel;
    public GroupInTopicCacheDao groupDao;
    public TopicListInfoCacheDao topicListInfoDao;
    public LinkedObjectList<Parcelable> editorBeans;
    public LinkedStack<Group> editorGroups;
    public TopicListViewModel topicViewModel;
    public Activity activity;
    public Bundle arguments;
    public Group currentGroup;
    public boolean groupInfoLoaded;
    public LoaderManager loaderManager;
    public boolean isMyNotice;
    public View contentView;
    public View topView;
    public Button addButton;
    public ArrayList<Topic> topics = new ArrayList<>();
    public ArrayList<Topic> allTopics = new ArrayList<>();
    public ArrayList<Topic> needRefreshTopics = new ArrayList<>();
    public List<Topic> addedTopics = new ArrayList<>();
    public boolean hasMore = false;
    public List<Topic> topicList = new ArrayList<>();
    public List<String> puidList = new ArrayList<>();
    /**
     * The handler is built when the field is initialised, so it takes the looper of the thread
     * that creates the fragment. Messages posted to it run on that thread.
     */
    public FinishLoadHandler delayHandler = new FinishLoadHandler();
    /**
     * Set when another screen changes the folder this list is showing, so the contents can be
     * reloaded later instead of in the middle of the callback.
     */
    public boolean shouldRefreshFolder = false;
    public ArrayList<TopicFolder> folders = new ArrayList<>();
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    public int pageIndex = 0;
    public ArrayList<Topic> cachedTopics = new ArrayList<>();
    /**
     * -1 means no message id has been set yet.
     */
    public int msgId = -1;
    public AdapterRefreshListener adapterRefreshListener = new AdapterRefreshListener();
    public boolean canManageAll = false;
    public int createdTopicCount = 0;
    public String keyword = "";
    public List<Group> groupList = new ArrayList<>();
    public List<Topic> topicList2 = new ArrayList<>();
    public List<TopicFolder> selectedFolders = new ArrayList<>();

    public TopicFolderManager.FolderChangeListener folderListener = new TopicFolderManager.FolderChangeListener() {
        @Override
        public void onFolderChanged(TopicFolder folder) {
            // Folder events can arrive after the fragment has been detached. Touching the adapter
            // or the resources at that point would fail, so the event is ignored.
            if (!isAdded()) {
                return;
            }
            // When no folder is open, the list stands at the group root, which is compared as
            // folder id 0. An event for folder id 0 therefore counts as the root.
            int currentId = TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this) == null ? 0
                    : TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this).getId();
            // Only a change to the folder on screen marks the list stale. The refreshing flag is
            // cleared so that a later load is not taken as already running.
            if (folder.getId() == currentId) {
                TopicSubListFragment.setFolderChanged(TopicSubListFragment.this, true);
                TopicSubListFragment.setRefreshing(TopicSubListFragment.this, false);
            }
        }

        @Override
        public void onFolderMoved(TopicFolder folderFrom, TopicFolder folderTo, TopicFolder folder) {
            // All three folders are needed to decide which side of the move this list is on, so a
            // partial event is ignored.
            if (folderFrom == null || folderTo == null || folder == null) {
                return;
            }
            int currentId = TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this) == null ? 0
                    : TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this).getId();
            // If the folder moved out of the open folder, its row is updated in place. If it moved
            // into the open folder, the folder list is reloaded from the source. A move within one
            // folder matches both branches and does both.
            if (folderFrom.getId() == currentId) {
                TopicSubListFragment.updateFolderItem(TopicSubListFragment.this, folder);
                TopicSubListFragment.getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
            }
            if (folderTo.getId() == currentId) {
                TopicSubListFragment.reloadFolders(TopicSubListFragment.this);
            }
        }
    };

    public TopicFolderManager.TopicMoveListener folderChangeListener = new TopicFolderManager.TopicMoveListener() {
        @Override
        public void onParentFolderChanged(TopicFolder folder) {
            // A null folder cannot be matched against the open folder, so nothing is reloaded.
            if (folder == null) {
                return;
            }
            int currentId = TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this) == null ? 0
                    : TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this).getId();
            if (folder.getId() == currentId) {
                loadTopicList();
            }
        }

        @Override
        public void onTopicMoved(TopicFolder folderFrom, TopicFolder folderTo, Topic topic) {
            if (folderFrom == null || folderTo == null || topic == null) {
                return;
            }
            int currentId = TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this) == null ? 0
                    : TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this).getId();
            // A topic that moved away is removed locally, by id. A topic that moved in needs a
            // full reload, because its position in the list is not known here.
            if (folderFrom.getId() == currentId) {
                TopicSubListFragment.removeTopicById(TopicSubListFragment.this, topic.getId());
            }
            if (folderTo.getId() == currentId) {
                loadTopicList();
            }
        }
    };

    public TopicSubListAdapter.TopTopicListener topicClickListener = new TopicSubListAdapter.TopTopicListener() {
        @Override
        public void onTopicClick(Topic item) {
            // An active topic opens its first attachment directly, not the detail page. This
            // assumes the attachment list is non-empty. An empty list throws
            // IndexOutOfBoundsException at `get(0)`.
            if (item.isActiveTopic()) {
                AttachmentClickHandler.getInstance().handleAttachment(
                        TopicSubListFragment.getHostActivity(TopicSubListFragment.this),
                        (Attachment) item.getAttachment().get(0));
            } else {
                TopicSubListFragment.openTopicDetail(TopicSubListFragment.this, item);
            }
            // Only pinned topics (top == 1) whose read flag is 1 are reported and redrawn. Every
            // clicked topic then has its flag set to 0 in memory, so a second click sends no
            // report.
            if (item.getTop() == 1 && item.getAlreadlyRead() == 1) {
                TopicSubListFragment.markTopicRead(TopicSubListFragment.this, item);
                TopicSubListFragment.refreshTopicItem(TopicSubListFragment.this, item);
            }
            item.setAlreadlyRead(0);
        }

        @Override
        public void onTopicLongClick(View v, View pView, Topic item) {
            TopicSubListFragment.handleTopicLongClick(TopicSubListFragment.this, v, pView, item);
        }
    };

    public TopicSubListAdapter.TopicFolderListener folderItemListener = new TopicSubListAdapter.TopicFolderListener() {
        @Override
        public void onFolderEdit(final TopicFolderListItem itemView, final TopicFolder folder) {
            itemView.close(true);
            TopicSubListFragment.openFolderTopics(TopicSubListFragment.this, false, folder);
        }

        @Override
        public void onFolderClick(TopicFolder item, View pView) {

            // In batch mode a tap on a row that is already ticked unticks it. A tap on an unticked
            // row still opens the folder. Rows without a view holder tag are ignored.
            if (TopicSubListFragment.isBatchEditing(TopicSubListFragment.this)) {
                if (pView.getTag() == null) {
                    return;
                }
                TopicSubListAdapter.FolderViewHolder holder =
                        (TopicSubListAdapter.FolderViewHolder) pView.getTag();
                if (holder.selectorBox.isChecked()) {
                    holder.selectorBox.setChecked(!holder.selectorBox.isChecked());
                } else {
                    TopicSubListFragment.openFolder(TopicSubListFragment.this, item);
                }
            } else {
                TopicSubListFragment.openFolder(TopicSubListFragment.this, item);
            }
        }

        @Override
        public GroupAuth getGroupAuth() {
            // With no user auth loaded the adapter gets null and must treat it as "no group
            // rights".
            if (TopicSubListFragment.getUserAuth(TopicSubListFragment.this) == null) {
                return null;
            }
            return TopicSubListFragment.getUserAuth(TopicSubListFragment.this).getGroupAuth();
        }

        @Override
        public boolean isFolderSelected(TopicFolder item) {
            // Folders are matched by id, not by object identity, because the list may hold
            // reloaded copies of the same folder. Null entries and entries that are not folders
            // are skipped.
            List listItems = TopicSubListFragment.getListItems(TopicSubListFragment.this);
            if (listItems != null && listItems.size() > 0 && item != null) {
                for (int i = 0; i < TopicSubListFragment.getListItems(TopicSubListFragment.this).size(); i++) {
                    if (TopicSubListFragment.getListItems(TopicSubListFragment.this).get(i) == null) {
                        continue;
                    }
                    if (!(TopicSubListFragment.getListItems(TopicSubListFragment.this).get(i) instanceof TopicFolder)) {
                        continue;
                    }
                    TopicFolder temp = (TopicFolder) TopicSubListFragment.getListItems(TopicSubListFragment.this).get(i);
                    if (temp.getId() == item.getId()) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean refreshAuth() {
            TopicSubListFragment fragment = TopicSubListFragment.this;
            // The answer comes from whether the current group is the default group, not from the
            // user's rights.
            return fragment.isDefaultGroup(TopicSubListFragment.getCurrentGroup(fragment));
        }

        @Override
        public void onFolderLongClick(TopicFolderListItem itemView, TopicFolder folder) {
            // A long press on a folder switches the list into mode 1, the batch-edit mode.
            TopicSubListFragment.setListMode(TopicSubListFragment.this, 1);
        }

        @Override
        public void onFolderDelete(TopicFolderListItem itemView, final TopicFolder folder) {
            itemView.close(true);
            if (folder == null) {
                return;
            }
            // A confirmation dialog appears only when the group has an auth object with addMem ==
            // 1. The delete then runs with flag 1. In every other case the folder is deleted at
            // once with flag 0.
            Group group = TopicSubListFragment.getCurrentGroup(TopicSubListFragment.this);
            if (group != null
                    && TopicSubListFragment.getCurrentGroup(TopicSubListFragment.this).getGroupAuth() != null
                    && TopicSubListFragment.getCurrentGroup(TopicSubListFragment.this).getGroupAuth().getAddMem() == 1) {
                String text = getResources().getString(com.elnoren.mobile.R.string.comment__delete_message3);
                final CustomerDialog dialog = new CustomerDialog(getActivity());
                dialog.addMessage(text);
                dialog.setNegativeButton(getString(com.elnoren.mobile.R.string.topiclist_code_Cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.setPositiveButton(getString(com.elnoren.mobile.R.string.topiclist_code_Delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                TopicSubListFragment.deleteFolder(TopicSubListFragment.this, folder, 1);
                            }
                        });
                dialog.show();
            } else {
                TopicSubListFragment.deleteFolder(TopicSubListFragment.this, folder, 0);
            }
        }

        @Override
        public void onFolderMove(TopicFolder folder) {
            TopicFolderManager.startMoveFolder(TopicSubListFragment.getHostActivity(TopicSubListFragment.this),
                    TopicSubListFragment.getCurrentGroup(TopicSubListFragment.this),
                    TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this), folder,
                    TopicSubListFragment.getCourseClassItem(TopicSubListFragment.this));
        }

        @Override
        public boolean isFolderChecked(TopicFolder item) {
            // `contains` relies on `TopicFolder.equals`. The untick path below compares ids
            // instead, so the two checks can disagree for copies of the same folder.
            return TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).contains(item);
        }

        @Override
        public void onFolderCheckedChange(TopicFolder folder, boolean isChecked) {
            // A folder is added to both the selection and the selection history, and null folders
            // are never added. Ticking the same folder twice adds it twice.
            if (isChecked) {
                if (folder != null) {
                    TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).add(folder);
                    TopicSubListFragment.getSelectedFolderHistory(TopicSubListFragment.this).add(folder);
                }
            } else {
                List selected = TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this);
                if (folder != null && selected != null && selected.size() > 0) {
                    // This removes entries from the list while walking it by index. After a
                    // removal the next entry shifts into slot i and is skipped, so only alternate
                    // duplicates of one id are removed in a single pass.
                    for (int i = 0; i < TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).size(); i++) {
                        if (TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).get(i) == null) {
                            continue;
                        }
                        if (!(TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).get(i) instanceof TopicFolder)) {
                            continue;
                        }
                        TopicFolder temp = (TopicFolder) TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).get(i);
                        if (temp.getId() == folder.getId()) {
                            TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).remove(temp);
                            TopicSubListFragment.getSelectedFolderHistory(TopicSubListFragment.this).remove(temp);
                        }
                    }
                }
            }
            // The batch menu is updated after every tick or untick, so its actions match the
            // current selection count.
            TopicSubListFragment.updateBatchMenu(TopicSubListFragment.this);
        }
    };

    public Observer groupObserver = new Observer<TData<Group>>() {
        @Override
        public void onChanged(@Nullable TData<Group> groupTData) {
            // The group is replaced only when the result is 1. A null payload and any other result
            // both go to the failure path.
            if (groupTData != null) {
                if (groupTData.getResult() == 1) {
                    TopicSubListFragment.setCurrentGroup(TopicSubListFragment.this, groupTData.getData());
                    TopicSubListFragment.onGroupLoaded(TopicSubListFragment.this);
                } else {
                    TopicSubListFragment.onGroupLoadFailed(TopicSubListFragment.this);
                }
            } else {
                TopicSubListFragment.onGroupLoadFailed(TopicSubListFragment.this);
            }
        }
    };

    public boolean firstLoad = true;
    public int sortOrder = 0;
    public TopicReplyOrder replyOrder = new TopicReplyOrder();

    public GroupListener groupListener = new GroupListener() {
        @Override
        public void onGroupChanged(Group group, NotifyFrom fromPosition) {
            // Only updates from the group-info screen replace the group here. Updates from other
            // sources are ignored, so they do not overwrite newer data.
            if (fromPosition == NotifyFrom.GROUPINFO) {
                TopicSubListFragment.setCurrentGroup(TopicSubListFragment.this, group);
            }
        }
    };

    public TopicActionAdapter topicActionListener = new TopicActionAdapter() {
        /** Keeps the list of praised topics in step with praises made in the topic body. */
        @Override
        public void onPraiseTopic(boolean isPraising, NotifyFrom position, Topic topic) {
            // Only praise changes made in the topic body are mirrored. Events this list sends
            // itself would otherwise be counted twice.
            if (position != NotifyFrom.TOPICBODY) {
                return;
            }
            List praisedTopics = TopicSubListFragment.getPraisedTopics(TopicSubListFragment.this);
            // Adding is deduplicated by id, so repeated praise events keep one entry per topic.
            // Unpraising removes only the first match.
            if (isPraising) {
                boolean exists = false;
                for (int i = 0; i < praisedTopics.size(); i++) {
                    Topic item = (Topic) praisedTopics.get(i);
                    if (topic.getId() == item.getId()) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    praisedTopics.add(topic);
                }
                return;
            }
            for (int i = 0; i < praisedTopics.size(); i++) {
                Topic item = (Topic) praisedTopics.get(i);
                if (topic.getId() == item.getId()) {
                    praisedTopics.remove(i);
                    return;
                }
            }
        }

        /** Copies the praise state of a topic from the topic body into the listed copies. */
        @Override
        public void onTopicFrom(Topic topic, NotifyFrom position) {
            if (position != NotifyFrom.TOPICBODY) {
                return;
            }
            for (Object object : TopicSubListFragment.getLoadedTopics(TopicSubListFragment.this)) {
                Topic item = (Topic) object;
                if (item.getId() != topic.getId()) {
                    continue;
                }
                // The count changes only when the praise flag actually flips, so a repeated event
                // with the same state leaves the count alone. A drop below 0 is clamped. For
                // example, a count of 0 with flag 1 that receives an unpraise stays at 0.
                if (item.getIsPraise() == 0 && topic.getIsPraise() == 1) {
                    item.setPraise_count(item.getPraise_count() + 1);
                } else if (item.getIsPraise() == 1 && topic.getIsPraise() == 0) {
                    int count = item.getPraise_count() - 1;
                    item.setPraise_count(count < 0 ? 0 : count);
                }
                item.setIsPraise(topic.getIsPraise());
                break;
            }
            // The loaded cache and the shown list hold separate Topic objects, so both are
            // updated. Only a change in the shown list redraws the adapter.
            boolean changed = false;
            for (Topic item : (ArrayList<Topic>) TopicSubListFragment.getListTopics(TopicSubListFragment.this)) {
                if (item.getId() != topic.getId()) {
                    continue;
                }
                if (item.getIsPraise() == 0 && topic.getIsPraise() == 1) {
                    item.setPraise_count(item.getPraise_count() + 1);
                    changed = true;
                } else if (item.getIsPraise() == 1 && topic.getIsPraise() == 0) {
                    int count = item.getPraise_count() - 1;
                    item.setPraise_count(count < 0 ? 0 : count);
                    changed = true;
                }
                item.setIsPraise(topic.getIsPraise());
                break;
            }
            if (changed) {
                TopicSubListFragment.getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
            }
        }
    };
}
