package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.libhtmleditor.bean.LinkedObjectList;
import com.elnoren.libhtmleditor.bean.LinkedStack;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupListener;
import com.elnoren.mobile.group.GroupRefreshNotifier;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.dao.GroupInTopicCacheDao2;
import com.elnoren.mobile.group.dao.TopicListInfoCacheDao;
import com.elnoren.mobile.group.topic.TopicFolderManager;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import event.RefreshEvent2;
import java.util.ArrayList;
import java.util.List;

import chat.listener2.SearchView;
import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class TopicSubListFragment extends ChangeAvatarBaseFragmet implements BackPressHandler, SearchView {

    public static final int PAGE_SIZE = 9;

    public static final int REQUEST_TOPIC_SELECT = 65450;

    public View contentView;
    public RelativeLayout emptyLayout;

    //帖子下拉刷新控制类
    public PullToRefreshListView listView;
    public TopicListFooter listFooter;
    public TopicSubListAdapter adapter;

    public ArrayList<Topic> topics = new ArrayList<>();
    public ArrayList<Topic> deletedTopics = new ArrayList<>();
    public boolean hasMore = false;
    public List<Topic> topicList2 = new ArrayList<>();   //保存置顶帖子列表

    public FinishLoadHandler delayHandler = new FinishLoadHandler();

    public Group group;
    public TopicFolder currentFolder;   //当前文件夹
    public ArrayList<TopicFolder> folders = new ArrayList<>();
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    public ArrayList<Topic> needRefreshTopics = new ArrayList<>();  //需要被刷新的topic列表
    public AdapterRefreshListener adapterRefreshListener = new AdapterRefreshListener();
    public int listType;
    public TopicFolder createFolder;
    public int createdTopicCount = 0;
    public PersonGroupDataManager contactsHelper;
    public Topic selectedTopic;  //记录选中的要举报的话题

    public GroupListener groupListener = new GroupListener() {
        @Override
        public void onGroupChanged(Group group, NotifyFrom from) {
            if (from == NotifyFrom.GROUPINFO) {
                applyGroupInfo(TopicSubListFragment.this, group);
            }
        }
    };

    public Button rightButton;
    public TextView titleText;
    public boolean batchEditing; //批量编辑模式
    public boolean isRefreshing;
    public List<Topic> selectedTopics = new ArrayList<>();
    public List<TopicFolder> selectedFolders = new ArrayList<>();
    public List<Topic> selectedTopics2 = new ArrayList<>();
    public List<TopicFolder> checkedFolders = new ArrayList<>();

    public Activity activity;

    public NoteBookDao noteDao;
    public GroupInTopicCacheDao2 groupDao;
    public TopicListInfoCacheDao cacheDao;
    public LoaderManager loaderManager;

    public LiveStatusManager2 attachmentCache;
    public LinkedObjectList<Parcelable> editorBeans;
    public LinkedStack<Group> editorGroups;

    public List<Topic> addedTopics = new ArrayList<>();
    public List<TopicFolder> addedFolders = new ArrayList<>();

    /**
     * Dispatches on requestCode. Most branches do nothing when data is null. The 65297 branch is
     * the exception: it reads data without that check, so it relies on the caller always returning
     * an intent with RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 65185 && data != null) {

            Bundle bundle = data.getBundleExtra("args");
            if (null != bundle) {
                Topic topic = (Topic) bundle.getParcelable("topic");
                boolean isDeleted = bundle.getBoolean("isDeleted", false);
                boolean isUpdate = bundle.getBoolean("isUpdate", false);
                boolean isStrike = bundle.getBoolean("isStrik", false);
                ArrayList<Topic> moveList = bundle.getParcelableArrayList("moveList");
                boolean isFinish = bundle.getBoolean("isFulash");
                List<TopicFolder> folderList = bundle.getParcelableArrayList("folderList");
                // The three cases below are exclusive and checked in order: deletion, then content
                // update, then reply/read/pin changes. The first two return early, so a deleted or
                // updated topic never reaches the pin or move handling further down.
                if (topic != null) {
                    if (isDeleted) {
                        deletedTopics.add(topic);
                        // When listType is not 1, a topic that is found in the pinned list is
                        // removed only from topicList2, and the method returns. That topic then
                        // stays in topics, and the group's topic count is not decremented for it.
                        if (listType != 1) {
                            for (int i = 0; i < topicList2.size(); i++) {
                                Topic topic1 = topicList2.get(i);
                                if (topic.getId() == topic1.getId()) {
                                    topicList2.remove(i);
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                        // Removing by index does not step back, so of two adjacent entries with
                        // the same id only the first is removed. The count is decremented per
                        // removal and clamped at 0, so a stale group count can never go negative.
                        for (int i = 0; i < topics.size(); i++) {
                            if (topics.get(i).getId() == topic.getId()) {
                                topics.remove(i);
                                int count = group.getTopic_Count() - 1;
                                if (count < 0)
                                    count = 0;
                                group.setTopic_Count(count);

                                // With no topics left, loading more is disabled and the empty
                                // layout replaces the list.
                                if (topics.isEmpty()) {
                                    listFooter.setLoadEnable(false);
                                    contentView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        return;
                    } else if (isUpdate) {
                        boolean isListChanged = false;
                        for (Topic corTopic : topics) {
                            if (corTopic.getId() != topic.getId())
                                continue;

                            corTopic.setTitle(topic.getTitle());
                            corTopic.setContent(topic.getContent());
                            corTopic.setContent_imgs(topic.getContent_imgs());
                            corTopic.setAttachment(topic.getAttachment());
                            corTopic.setPhoto(topic.getPhoto());
                            corTopic.setLastReply(topic.getLastReply());
                            corTopic.setReply_count(topic.getReply_count());
                            isListChanged = true;
                            break;
                        }
                        // Pinned copies are separate objects from the entries in topics, so both
                        // lists must be patched for the change to show in either section.
                        if (topic.getTop() == 1) {
                            for (Topic topic1 : topicList2) {
                                if (topic1.getId() == topic.getId()) {
                                    topic1.setTitle(topic.getTitle());
                                    topic1.setContent(topic.getContent());
                                    topic1.setContent_imgs(topic.getContent_imgs());
                                    topic1.setAttachment(topic.getAttachment());
                                    topic1.setPhoto(topic.getPhoto());
                                    topic1.setLastReply(topic.getLastReply());
                                    topic1.setReply_count(topic.getReply_count());
                                    isListChanged = true;
                                    break;
                                }
                            }
                        }
                        // Ids of 0 or below are treated as not yet saved on the server, so the
                        // shared group cache is cleared and the list entry updated only for
                        // positive ids.
                        if (topic.getId() > 0) {
                            GroupCacheManager.getInstance().clearCache();
                            updateTopicInList(topic);
                        }
                        if (isListChanged)
                            adapter.notifyDataSetChanged();
                        return;
                    }

                    boolean dataChanged = false;
                    for (int i = 0; i < topics.size(); i++) {
                        Topic corTopic = topics.get(i);
                        if (corTopic.getId() == topic.getId()) {
                            // A reply-count difference always counts as a change, while the read
                            // count only ever grows here. For example, a local 10 against an
                            // incoming 8 keeps 10 and flags nothing.
                            if (corTopic.getReply_count() != topic.getReply_count()) {
                                dataChanged = true;
                            }
                            corTopic.setReply_count(topic.getReply_count());
                            if (topic.getReadPersonCount() > corTopic.getReadPersonCount()) {
                                corTopic.setReadPersonCount(topic.getReadPersonCount());
                                dataChanged = true;
                            }
                            break;
                        }
                    }
                    for (Topic topic1 : topicList2) {
                        if (topic1.getId() == topic.getId()) {
                            topic1.setReply_count(topic.getReply_count());
                            break;
                        }
                    }
                    // isStrike marks a pin-state change. A newly pinned topic goes to the front of
                    // topicList2, and a duplicate check keeps a topic from being pinned twice.
                    if (isStrike) {
                        if (topic.getTop() == 1) {
                            for (int i = 0; i < topics.size(); i++) {
                                Topic corTopic = topics.get(i);
                                if (corTopic.getId() == topic.getId()) {
                                    //查看是否已经在置顶列表
                                    boolean stricked = false;
                                    for (int j = 0; j < topicList2.size(); j++) {
                                        if (topicList2.get(j).getId() == corTopic.getId()) {
                                            stricked = true;
                                            break;
                                        }
                                    }
                                    if (!stricked) {
                                        topicList2.add(0, topic);
                                        corTopic.setTop(1);
                                        adapter.notifyDataSetChanged();
                                        dataChanged = true;
                                    }
                                    break;
                                }
                            }
                        } else {
                            // List type 1 keeps pinned topics inline, with no separate pinned
                            // section, so only the top flag is copied there. Other types drop the
                            // topic from topicList2 and clear the flag on its entry in topics.
                            if (listType == 1) {
                                for (int i = 0; i < topics.size(); i++) {
                                    Topic corTopic = topics.get(i);
                                    if (corTopic.getId() == topic.getId()) {
                                        corTopic.setTop(topic.getTop());
                                        dataChanged = true;
                                        break;
                                    }
                                }
                            } else {
                                for (int i = 0; i < topicList2.size(); i++) {
                                    Topic corTopic = topicList2.get(i);
                                    if (corTopic.getId() == topic.getId()) {
                                        topicList2.remove(i);
                                        for (int j = 0; j < topics.size(); j++) {
                                            if (topic.getId() == topics.get(j).getId()) {
                                                topics.get(j).setTop(0);
                                                break;
                                            }
                                        }
                                        dataChanged = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (dataChanged) {
                        adapter.notifyDataSetChanged();
                        updateTopicInList(topic);
                    }
                    // A full reload supersedes the moved-topics handling. moveList is applied only
                    // when no reload is requested.
                    if (isFinish) {
                        isRefreshing = true;
                        reloadTopics(true);
                    } else {
                        if (moveList != null && moveList.size() > 0) {
                            for (int i = 0; i < moveList.size(); i++) {
                                Topic topic2 = moveList.get(i);
                                removeTopicById(topic2.getId());
                            }
                        }
                    }
                }
            }
        }

        else if ((requestCode == 65026 || requestCode == 65451) && (data != null)) {
            Bundle bundle = data.getBundleExtra("data");
            if (bundle != null && bundle.getBoolean("isQuit", false)) {
                // When leaving the group inside a nested folder, the activity stays open and
                // hasMore is set. Otherwise the whole activity is closed.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    hasMore = true;
                } else {
                    getActivity().finish();
                }
            }
            if (bundle != null) {
                Group args = bundle.getParcelable("group");
                if (null != args) {
                    group = args;
                    // Inside a folder the title shows the folder name rather than the group name.
                    if (currentFolder == null) {
                        updateTitle(args.getName());
                    } else {
                        titleText.setText(currentFolder.getName());
                    }
                    boolean dataChanged = bundle.getBoolean("dataChanged", false);
                    if (dataChanged) {
                        rightButton.setVisibility(View.GONE);
                        listView.triggerRefresh();
                    }
                }
            }
        }
        else if (requestCode == 65298 && data != null) {
            long topicId = data.getLongExtra("TopicId", 0);
            // A positive TopicId means a topic was created. The refresh event is delayed by 800 ms
            // on delayHandler instead of being posted at once.
            if (topicId > 0) {
                createdTopicCount++;
                GroupCacheManager.getInstance().clearCache();
                recordTopicVisit();
                delayHandler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        EventBus.getDefault().post(new RefreshEvent2());
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 800);
            }
        }
        else if (requestCode == 65027 && data != null) {
            Bundle bundle = data.getBundleExtra("args");
            if (null != bundle && topics != null) {
                ArrayList<Topic> deleteList = (ArrayList<Topic>) bundle.getSerializable("deletedTopicList");
                ArrayList<Topic> changeList = (ArrayList<Topic>) bundle.getSerializable("changedTopicList");

                // Deletions and changes are applied to a copy, and topics is swapped in once at
                // the end, so the adapter sees a single consistent update.
                List<Topic> tempList = new ArrayList<>();
                tempList.addAll(topics);
                if (deleteList != null) {
                    for (int i = 0; i < deleteList.size(); i++) {
                        Topic dTopic = deleteList.get(i);
                        for (int j = 0; j < tempList.size(); j++) {
                            Topic tempTopic = tempList.get(j);
                            if (dTopic.getId() == tempTopic.getId()) {
                                tempList.remove(j);
                                break;
                            }
                        }
                        removeTopicFrom(topicList2, dTopic.getId());
                    }
                }
                if (changeList != null) {
                    for (int i = 0; i < changeList.size(); i++) {
                        Topic uTopic = changeList.get(i);
                        for (int j = 0; j < tempList.size(); j++) {
                            Topic tempTopic = tempList.get(j);
                            if (uTopic.getId() == tempTopic.getId()) {
                                tempTopic.setReply_count(uTopic.getReply_count());
                                tempTopic.setTitle(uTopic.getTitle());
                                tempTopic.setContent(uTopic.getContent());
                                tempTopic.setContent_imgs(uTopic.getContent_imgs());
                                tempTopic.setChoice(uTopic.getChoice());
                                // The praise count is adjusted only on a real toggle of isPraise.
                                // For example, a count of 5 with isPraise going from 0 to 1
                                // becomes 6. Going the other way subtracts 1, clamped at 0.
                                if (tempTopic.getIsPraise() == 0 && uTopic.getIsPraise() == 1) {
                                    tempTopic.setPraise_count(tempTopic.getPraise_count() + 1);
                                } else if (tempTopic.getIsPraise() == 1 && uTopic.getIsPraise() == 0) {
                                    int praiseCount = tempTopic.getPraise_count() - 1;
                                    if (praiseCount < 0)
                                        praiseCount = 0;
                                    tempTopic.setPraise_count(praiseCount);
                                }
                                tempTopic.setIsPraise(uTopic.getIsPraise());
                                int uTop = uTopic.getTop();
                                int cTop = tempTopic.getTop();
                                // uTop and cTop are not read. The comparisons below call the
                                // getters again.
                                if (uTopic.getTop() == 1 && tempTopic.getTop() != 1) {
                                    tempTopic.setTop(1);

                                    boolean isExist = false;
                                    for (Topic topic : topicList2) {
                                        if (topic.getId() == uTopic.getId()) {
                                            isExist = true;
                                        }
                                    }

                                    // A newly pinned topic is appended at the end here, while the
                                    // 65185 branch inserts at the front.
                                    if (!isExist)
                                        topicList2.add(uTopic);
                                } else if (uTopic.getTop() != 1 && tempTopic.getTop() == 1) {
                                    tempTopic.setTop(0);
                                    removeTopicFrom(topicList2, uTopic.getId());
                                }
                                break;
                            }
                        }
                    }
                }
                // Praise and content changes are applied a second time to the pinned copies, since
                // topicList2 holds separate objects. The choice flag and pin state are not touched
                // in this pass.
                if (changeList != null) {
                    for (int i = 0; i < changeList.size(); i++) {
                        Topic uTopic = changeList.get(i);
                        for (int j = 0; j < topicList2.size(); j++) {
                            Topic tempTopic = topicList2.get(j);
                            if (uTopic.getId() == tempTopic.getId()) {
                                tempTopic.setReply_count(uTopic.getReply_count());
                                tempTopic.setTitle(uTopic.getTitle());
                                tempTopic.setContent(uTopic.getContent());
                                tempTopic.setContent_imgs(uTopic.getContent_imgs());
                                if (tempTopic.getIsPraise() == 0 && uTopic.getIsPraise() == 1) {
                                    tempTopic.setPraise_count(tempTopic.getPraise_count() + 1);
                                } else if (tempTopic.getIsPraise() == 1 && uTopic.getIsPraise() == 0) {
                                    int praiseCount = tempTopic.getPraise_count() - 1;
                                    if (praiseCount < 0)
                                        praiseCount = 0;
                                    tempTopic.setPraise_count(praiseCount);
                                }
                                tempTopic.setIsPraise(uTopic.getIsPraise());
                            }
                        }
                    }
                }
                topics.clear();
                topics.addAll(tempList);

                adapter.notifyDataSetChanged();
                // The received lists are cleared after use. deleteList and changeList are the
                // lists deserialized from the result bundle.
                tempList.clear();
                if (deleteList != null) {
                    deleteList.clear();
                }
                if (changeList != null) {
                    changeList.clear();
                }
            }
        }
        else if (requestCode == 65028) {
            if (resultCode == Activity.RESULT_OK) {
                openBookDetail();
            }
        }
        else if (requestCode == 65446) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }

        }
        else if (requestCode == 65451) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    Group args = (Group) bundle.getParcelable("group");
                    if (null != args) {
                        group = args;
                    }
                }

            }
        }
        else if (requestCode == 65297) {
            if (resultCode == Activity.RESULT_OK) {
                BaseBundle bundle = data.getBundleExtra("data");
                if (bundle == null) {
                    return;
                }
                String groupChatId = bundle.getString("groupChatId");
                if (!StringUtils3.isEmpty(groupChatId)) {
                    group.setGroupChatId(groupChatId);
                }
            }
        }
        else if (requestCode == 65447) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                isRefreshing = true;
                reloadTopics(true);
            }
        }
        else if (requestCode == 65448) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    int type = bundle.getInt("folderType", 0);
                    if (type == 1) {
                        //编辑完成，更新列表
                        TopicFolder folder = bundle.getParcelable("topicFolder");
                        if (folder != null) {
                            for (TopicFolder item : folders) {
                                // Ids are compared through their string forms, so equal values
                                // match whatever the numeric type of getId.
                                if (("" + item.getId()).equals("" + folder.getId())) {
                                    item.setName(folder.getName());
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        else if (requestCode == REQUEST_TOPIC_SELECT) {

            // Result code 5 comes from a child finishing in normal mode (see onBackPressed).
            // Result code 1 comes from a child in batch-edit mode, which returns its selections.
            // Any other RESULT_OK result finishes this activity as well, passing OK upward.
            if (data != null && resultCode == 5) {

                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    ArrayList<Topic> listTopic = bundle.getParcelableArrayList("needFulsh");
                    // addAll throws if "needFulsh" is absent, so the child is expected to always
                    // send the list. needRefreshTopics is cleared after the reload decision below.
                    needRefreshTopics.addAll(listTopic);
                    boolean isNeedFulsh = bundle.getInt("isNeedFulsh") == 1;
                    // This read's result is unused.
                    bundle.getInt("folderCreateTopicCount");

                    ArrayList<TopicFolder> folderList = bundle.getParcelableArrayList("folderList");
                    if (folderList != null) {
                        this.folderList.clear();
                        this.folderList.addAll(folderList);
                        adapter.notifyDataSetChanged();
                    }
                    if (isNeedFulsh == true || needRefreshTopics.size() > 0) {
                        isRefreshing = true;
                        reloadTopics(true);
                    }
                    needRefreshTopics.clear();
                }
            } else if (data != null && resultCode == 1) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    ArrayList<Topic> selectlistTopic = bundle.getParcelableArrayList("selectTopicList");
                    ArrayList<TopicFolder> selectTopicFolderList = bundle.getParcelableArrayList("selectTopicFolderList");
                    // An empty or missing incoming selection clears the local one, so a child's
                    // selection always replaces the one held here.
                    if (selectlistTopic != null && selectlistTopic.size() > 0) {
                        if (selectedTopics != null && selectedTopics.size() > 0) {
                            selectedTopics.clear();
                        }
                        selectedTopics.addAll(selectlistTopic);
                    } else {
                        selectedTopics.clear();
                    }

                    if (selectTopicFolderList != null && selectTopicFolderList.size() > 0) {
                        if (selectedFolders != null && selectedFolders.size() > 0) {
                            selectedFolders.clear();
                        }
                        selectedFolders.addAll(selectTopicFolderList);
                    } else {
                        selectedFolders.clear();
                    }
                    updateDoneButton();
                }
            } else if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

        } else if (requestCode == 36928){
            if (resultCode == Activity.RESULT_OK) {
                listView.triggerRefresh();
            }

        } else if (requestCode == 4072){
                if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String reasonName = data.getStringExtra("reasonName");
                    if (selectedTopic != null) {
                        reportTopic(selectedTopic, reasonName);
                    }
                }
            }
        } else if (requestCode == 65449) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Topic needFlushTopic = bundle.getParcelable("needFulsh");
                        List<TopicFolder> list = bundle.getParcelableArrayList("folderList");
                        // The folder list is replaced only when the incoming one is larger, so it
                        // is assumed to have gained a folder.
                        if (list != null && list.size() > folderList.size()) {
                            folderList.clear();
                            folderList.addAll(list);
                        }
                        // A topic moved elsewhere is removed from this list. It is queued both for
                        // the parent's refresh and as deleted.
                        if (needFlushTopic != null) {
                            removeTopicById(needFlushTopic.getId());
                            needRefreshTopics.add(needFlushTopic);
                            deletedTopics.add(needFlushTopic);
                        }

                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        // These observers are registered here. groupListener reacts only to GROUPINFO
        // notifications.
        GroupCacheManager.getInstance().registerObserver(groupListener);
        GroupRefreshNotifier.getInstance().registerObserver(praiseListener);

        contactsHelper = PersonGroupDataManager.getInstance(activity);
        noteDao = NoteBookDao.getInstance(activity);
        groupDao = GroupInTopicCacheDao2.getInstance(activity);
        cacheDao = TopicListInfoCacheDao.getInstance(activity);
        attachmentCache = new LiveStatusManager2(this.activity, adapterRefreshListener);
        TopicManager.getInstance().addStatusListener(this.groupPicListener);
        TopicFolderManager.getInstance().addTopicMoveListener(this.folderChangeListener);
        TopicFolderManager.getInstance().addFolderChangeListener(this.folderListener);

        // Fixed values inherited from ChangeAvatarBaseFragmet are set on every attach.
        this.gridLayoutManager = 72;
        this.avatarSetting = 25;
        this.FaceResultChecker = false;
        this.editorBeans = LinkedObjectList.getInstance();
        this.editorGroups = LinkedStack.getInstance();
    }

    /**
     * Inside a nested folder, back only pops the back stack and returns false. At the root it
     * returns the accumulated state to the parent with a result code: 1 in batch edit, 5
     * otherwise. Then it finishes the activity.
     */
    @Override
    public boolean onBackPressed() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return false;
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("needFulsh", needRefreshTopics);
            bundle.putParcelable("createfolder", createFolder);
            bundle.putParcelableArrayList("folderList", folderList);
            bundle.putParcelable("readFolder", currentFolder);

            // Batch mode merges the current and added selections into selectedTopics2 and
            // checkedFolders using contains(), so an object already present is not added twice.
            // These lists persist across calls.
            if (batchEditing) {
                // 判断是否有选中的文件或文件夹
                if (selectedTopics != null && selectedTopics.size() > 0) {
                    for (int i = 0; i < selectedTopics.size(); i++) {
                        if (!selectedTopics2.contains(selectedTopics.get(i))) {
                            selectedTopics2.add(selectedTopics.get(i));
                        }
                    }
                }
                if (selectedFolders != null && selectedFolders.size() > 0) {
                    for (int i = 0; i < selectedFolders.size(); i++) {
                        if (!checkedFolders.contains(selectedFolders.get(i))) {
                            checkedFolders.add(selectedFolders.get(i));
                        }
                    }
                }
                if (addedTopics != null && addedTopics.size() > 0) {
                    for (int i = 0; i < addedTopics.size(); i++) {
                        if (!selectedTopics2.contains(addedTopics.get(i))) {
                            selectedTopics2.add(addedTopics.get(i));
                        }
                    }
                }
                if (addedFolders != null && addedFolders.size() > 0) {
                    for (int i = 0; i < addedFolders.size(); i++) {
                        if (!checkedFolders.contains(addedFolders.get(i))) {
                            checkedFolders.add(addedFolders.get(i));
                        }
                    }
                }
                // These casts assume both lists are ArrayLists. They are created as such in the
                // field initializers.
                bundle.putParcelableArrayList("selectTopicList", (ArrayList<? extends Parcelable>) selectedTopics2);
                bundle.putParcelableArrayList("selectTopicFolderList", (ArrayList<? extends Parcelable>) checkedFolders);
                intent.putExtras(bundle);
                getActivity().setResult(1, intent);
            } else {
                intent.putExtras(bundle);
                getActivity().setResult(5, intent);
            }
            getActivity().finish();
        }
        return true;
    }

}
