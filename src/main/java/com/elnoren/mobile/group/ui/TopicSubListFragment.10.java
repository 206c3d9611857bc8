package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupPraise;
import com.elnoren.mobile.group.GroupRefreshNotifier;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.module.TopicOffsetData2;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import app.content.GsonHolder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import popup.PopupPositioner;
import search.SearchHistoryDao;
import chat.listener2.SearchParams;
import chat.listener2.SearchView;
import app.cloudlog.GroupTrackEvents;
import com.google.gson.reflect.TypeToken;

/**
 * 单个文件夹下的话题列表
 * 也用来表示全部话题
 */
@NBSInstrumented
public class TopicSubListFragment extends ChangeAvatarBaseFragmet implements BackPressHandler , SearchView{
    public final static int LOADER_ID_FOLDER_REQUEST = 65316;
    public static final int REQUEST_CODE_EDIT_TOPIC = 65447;
    public static final int REQUEST_CODE_SUB_TOPIC = 65028;
    public static final int REQUEST_TOPIC_EDIT = 65026;
    public static final int LOADER_TOPIC_DETAIL = 9;

    public Activity activity;
    public LoaderManager loaderManager;
    public int listType;
    public ArrayList<Topic> topics = new ArrayList<>();
    public List<Topic> topicList = new ArrayList<>();
    public ArrayList<TopicFolder> folders = new ArrayList<>();//文件夹列表
    public List<String> puidList = new ArrayList<>();
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    public TopicSubListAdapter adapter;
    public GroupPraise groupPraise;
    public int currentPage;
    public String lastPageValue = "";
    public boolean isRefreshing;
    public boolean batchEditing;
    public Group group;

    public RelativeLayout emptyLayout;
    public View loadingView;//加载数据时的加载框
    public View cacheLoadingView;//读取缓存话题列表时的加载框
    public Button leftButton;
    public Button rightButton;
    public TopicListFooter listFooter;
    public TopicFolder currentFolder;//文件夹对象


    public OperationAuth operationAuth;
    public UserAuth userAuth;
    public String keyword;
    public PopupWindow popupWindow;

    public LiveStatusManager2 attachmentCache;

    /**
     * Builds and shows the long-press toolbar for one topic. Copy is always present; pin, move,
     * highlight and delete are added only when operationAuth or ownership allows them. Nothing is
     * shown while batch editing or before operationAuth has loaded. show_View stays visible while
     * the popup is open and is hidden again on dismiss.
     */
    public final void showTopicToolbar(final View anchorView,final View show_View, final Topic topic) {
        if(batchEditing){
            return;
        }
        if(operationAuth == null){
            return;
        }
        show_View.setVisibility(View.VISIBLE);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_1_group, null);
        RelativeLayout rlContent = (RelativeLayout) contentView.findViewById(R.id.rlContent);
        ViewGroup vgItems = (LinearLayout) contentView.findViewById(R.id.llItems);
        // The last argument true makes the popup focusable. Together with a non-null background
        // and setOutsideTouchable, this lets a touch outside or the back key dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                show_View.setVisibility(View.GONE);
            }
        });
        Button btnCopy = (Button) contentView.findViewById(R.id.btn);
        btnCopy.setText(getString(R.string.forward_copy));
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (getPopupOf(TopicSubListFragment.this)!= null && getPopupOf(TopicSubListFragment.this).isShowing()) {
                    getPopupOf(TopicSubListFragment.this).dismiss();
                }
                // A topic from the list may have no group of its own; the fragment's group is
                // attached to it before building the share attachment. If neither is available,
                // the copy is dropped silently.
                if (topic.getGroup() == null && getGroupOf(TopicSubListFragment.this) != null) {
                    topic.setGroup(getGroupOf(TopicSubListFragment.this));
                }
                if (topic.getGroup() == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                Attachment attachment = ForwardAttachmentFactory.createTopicAttachment(topic);
                AttachmentShareHelper.copyAttachment(getActivityOf(TopicSubListFragment.this), attachment);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        boolean isSettopic = operationAuth.getTopSet() == 1;
        if (isSettopic) {
            View set_Group_layout = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_item, null);
            View set_Divider_View = set_Group_layout.findViewById(R.id.show_divler);
            Button setBtn = (Button) set_Group_layout.findViewById(R.id.btn1);
            vgItems.addView(set_Group_layout);
            if(topic.getTop() == 1){
                setBtn.setText(getString(R.string.pcenter_replyme_Unpin));
            }else {
                setBtn.setText(getString(R.string.pcenter_replyme_Top));
            }
            setBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (getPopupOf(TopicSubListFragment.this)!= null && getPopupOf(TopicSubListFragment.this).isShowing()) {
                        getPopupOf(TopicSubListFragment.this).dismiss();
                    }

                    if(topic.getTop() == 1){
                        unpinTopic(TopicSubListFragment.this, topic);
                    }else {
                        pinTopic(TopicSubListFragment.this, topic);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // Active topics cannot be moved to a folder.
        boolean isAddTopicToFolder = operationAuth.getAddTopicToFolder() == 1 && !topic.isActiveTopic();
        View move_Group_layout = null;
        View move_Divider_View = null;
        if (isAddTopicToFolder) {
            move_Group_layout = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_item, null);
            move_Divider_View = move_Group_layout.findViewById(R.id.show_divler);
            Button moveBtn = (Button) move_Group_layout.findViewById(R.id.btn1);
            vgItems.addView(move_Group_layout);
            moveBtn.setText(getString(R.string.topiclist_code_Move));
            moveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (getPopupOf(TopicSubListFragment.this)!= null && getPopupOf(TopicSubListFragment.this).isShowing()) {
                        getPopupOf(TopicSubListFragment.this).dismiss();
                    }

                    moveToFolder(TopicSubListFragment.this, topic);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        //判断是不是高亮 Highlight
        boolean isChoice = (operationAuth.getAddTopicToFolder() == 1) && !topic.isActiveTopic();
        View choice_Group_layout = null;
        if (isChoice) {
            choice_Group_layout = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_item, null);
            Button choiceBtn = (Button) choice_Group_layout.findViewById(R.id.btn1);
            vgItems.addView(choice_Group_layout);
            if(topic.getChoice() == 1){
                choiceBtn.setText(getString(R.string.topiclist_code_Dimmed));
            }else {
                choiceBtn.setText(getString(R.string.topiclist_code_Highlight));
            }

            choiceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (getPopupOf(TopicSubListFragment.this)!= null && getPopupOf(TopicSubListFragment.this).isShowing()) {
                        getPopupOf(TopicSubListFragment.this).dismiss();
                    }

                    if(topic.getChoice() == 1){
                        unhighlightTopic(TopicSubListFragment.this, topic);
                    }else {
                        highlightTopic(TopicSubListFragment.this, topic);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        //判断有无删除权限 Delete
        boolean isTopicDelete = false;
        // Ids are turned into strings before comparing, so a numeric uid and a numeric creator id
        // with the same digits count as equal. The creator, or anyone with canManageAll, may
        // delete even when operationAuth grants nothing.
        if (canManageAll  || ("" + AccountManager.getInstance().getAccount().getUid()).equals(("" + topic.getCreaterId()))) {
            isTopicDelete = true;
        }else if(operationAuth != null){
            boolean isDelete = operationAuth.getDelete() == 1;
            boolean isDel_topic_folder = operationAuth.getDelTopicFromFolder() == 1;
            if(isDelete || isDel_topic_folder) {
                isTopicDelete = true;
            }
        }

        View delete_Group_layout = null;
        View delete_Divider_View = null;
        if (isTopicDelete) {
            delete_Group_layout = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_item, null);
            delete_Divider_View = delete_Group_layout.findViewById(R.id.show_divler);
            Button deleteBtn = (Button) delete_Group_layout.findViewById(R.id.btn1);
            vgItems.addView(delete_Group_layout);
            deleteBtn.setText(getString(R.string.topiclist_code_Delete));
            deleteBtn.setOnClickListener(new TopicDeleteClickListener(this, topic));
        }

        // The highlight item depends on exactly the same condition as move, so checking move also
        // covers highlight. With none of pin, delete or move granted, the marker view is hidden
        // again and the popup is never shown.
        if (!isSettopic && !isTopicDelete && !isAddTopicToFolder) {
            show_View.setVisibility(View.GONE);
            return;
        }

        // flag is non-zero whenever execution reaches here, because the check above already
        // returned when all three were false. The flag == 0 branch below cannot be taken.
        int flag = 0;
        if(isSettopic){
            flag |= 256;
        }
        if(isTopicDelete){
            flag |= 1;
        }
        if(isAddTopicToFolder){
            flag |= 16;
        }
        if(flag == 0){
            return;
        }

        // Bits set so far: 256 for pin, 1 for delete, 16 for move. OR-ing 17 into flag gives
        // exactly 17 only when flag has no bit outside 1 and 16, that is, when pin is not offered.
        // Example: delete and move only gives flag 17, 17|17 is 17, so the move divider is hidden;
        // adding pin gives 273, which fails the test.
        if((flag | (16+1)) == 16+1 && move_Divider_View != null){
            move_Divider_View.setVisibility(View.GONE);
        }

        // Same test with mask 1: true only when delete is the sole item, flag equal to 1. Then the
        // delete divider is hidden. Any other bit makes flag|1 differ from 1.
        if((flag | (1)) == 1 && delete_Divider_View != null){
            delete_Divider_View.setVisibility(View.GONE);
        }

        PopupPositioner.position(popupWindow, anchorView, popupWindow.getContentView().findViewById(R.id.rlContent));

    }

    public boolean canManageAll = false;

    @Override
    public void showResult(String keyword, int type) {
        // An empty keyword is ignored. The type is stored in currentPage before searching.
        if (!TextUtils.isEmpty(keyword)) {
            currentPage = type;
            search(keyword);
        }
    }

    public final void loadTopicInfo2(Topic topic) {
        loadingView.setVisibility(View.VISIBLE);
        // Destroying first makes initLoader start a new request for this topic instead of
        // returning the previous loader's cached result.
        loaderManager.destroyLoader(LOADER_TOPIC_DETAIL);
        String url = ApiUrls.getTopicInfoUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_TOPIC_DETAIL, bundle, new AddHighlightCallback(topic));
    }

    public final void handleChatInfoResult(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            String jsonStr = result.getRawData().toString();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                JSONObject objdata = jsonObject.optJSONObject("data");
                if (objdata != null) {
                    String groupChatId = objdata.optString("groupChatId");
                    String groupName = objdata.optString("groupname");
                    JSONArray chatLogos = objdata.optJSONArray("chatLogo");
                    ArrayList<String> logoList = new ArrayList<>();
                    if (chatLogos != null) {
                        // Reading stops at the array length. getString can throw JSONException for
                        // a null entry; that is caught below and abandons the share.
                        for (int i = 0; chatLogos.length() > i; i++) {
                            logoList.add(chatLogos.getString(i));
                        }
                    }

                    if (!StringUtils3.isEmpty(groupChatId)) {
                        shareGroupChat(groupChatId, groupName, logoList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            CxToast.makeText(activity, result.getMessage()).show();
        }
    }

    public final synchronized void praiseGroup() {
        if (StringUtils3.isEmpty(group.getId())) {
            return;
        }
        if (groupPraise == null) {
            CxToast.makeText(activity, "接口中还没有加点赞的数据噢").show();
            return;
        }
        // This destroys loader 1 but starts the request on loader 65330. A second tap therefore
        // restarts nothing; initLoader with an existing id reuses the running loader.
        loaderManager.destroyLoader(1);
        loadingView.setVisibility(View.VISIBLE);
        int isPraise;
        // Sends +1 to praise and -1 to cancel, based on the current state held in groupPraise.
        if (groupPraise.getIsPraise() == 0) {
            isPraise = 1;
        } else {
            isPraise = -1;
        }
        String url = ApiUrls.addOrCancelCirclePraiseUrl(
                group.getId(), AccountManager.getInstance().getAccount().getUid(), isPraise, 0);
        GroupRefreshNotifier.getInstance().notifyPraising(true,NotifyFrom.TOPICLIST);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(65330, bundle, new PraiseLoaderCallback());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final void preloadAttachments(final List<Topic> topics) {
        if (topics == null) {
            return;
        }
        for (Topic topic : topics) {
            attachmentCache.updateLiveIdsFromAttachments(topic.getAttachment());
        }
    }


    public final void handleIntroduceImgResult(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            String strjson = result.getRawData();
            try {
                JSONObject jsonObject = new JSONObject(strjson);
                JSONObject objdata = jsonObject.optJSONObject("data");
                String images = objdata.optString("introduceImgList");
                // If the data object is missing, the exception is caught and swallowed. In that
                // case the image list is left untouched. A null parse result also leaves the
                // existing images in place.
                List<String> list = new Gson().fromJson(images, new TypeToken<List<String>>() {
                }.getType());
                if (list != null) {
                    group.getIntroduceImgList().clear();
                    group.getIntroduceImgList().addAll(list);
                    refreshIntroImage();
                }
            } catch (Exception e) {
            }
        } else {
            String mgs = result.getMessage();
            if (StringUtils3.isBlank(mgs)) {
                mgs = "抱歉，小组封面修改失败~~(>_<)~~，请稍后再试";
            }
            CxToast.makeText(activity, mgs).show();
        }
    }

    public final synchronized void praiseTopic(Topic topic) {
        GroupTrackEvents.trackOpenGroup(6);

        /* 判断是否已经在点赞列表中 */
        for (Topic topic1 : topicList) {
            if (topic.getId() == topic1.getId()) {
                return;
            }
        }
        topicList.add(topic);
        //判断是否点赞
        String url = null;
        if (topic.getIsPraise() == 0) {
            url = ApiUrls.getAddPraiseUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        } else {
            url = ApiUrls.getCancelPraiseUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        }
        // Loader id 1 is also used by praiseGroup. Destroying it first means a new request
        // replaces any pending praise request for the group or for another topic.
        loaderManager.destroyLoader(1);
        GroupRefreshNotifier.getInstance().notifyPraising(true,NotifyFrom.TOPICLIST);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(1, bundle, new PraiseTopicCallback(topic));
    }

    public final void openValidateFriend(String content, boolean isWebCall) {
        ValidateFriendActivity.startByUid(activity, 65446,content,isWebCall);
    }

    /**
     * @param isRootFolder  仅仅用来标示当前是根目录还是文件夹目录
     */
    public final void updateFolderTime(TopicFolder currentFolder, boolean isRootFolder) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (uid == null) {
            return;
        }
        if (currentFolder != null) {
            // The root view passes the folder's own update time, while a folder view marks it read
            // as of now.
            if (isRootFolder) {
                TopicManager.getInstance().cancelFolderUnreadRemind(activity, currentFolder.getId() + "", group.getId(), uid, currentFolder.getUpdateTime());
            } else {
                TopicManager.getInstance().cancelFolderUnreadRemind(activity, currentFolder.getId() + "", group.getId(), uid, System.currentTimeMillis());
            }
        }

    }

    /**
     * 保存本地搜索纪录
     */
    public final void recordVisit(final int type) {
        // History is recorded only for list type 1 with a non-empty keyword.
        if (StringUtils3.isEmpty(keyword) || listType != 1) {
            return;
        }
        // The database is accessed off the main thread. The activity is checked inside the thread
        // because the fragment may have been detached by then. The keyword is read at run time,
        // not at the moment of the call.
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (getActivityOf(TopicSubListFragment.this) == null) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                SearchHistoryDao searchHistoryDao = SearchHistoryDao.getInstance(getActivityOf(TopicSubListFragment.this).getApplicationContext());
                SearchParams record = searchHistoryDao.findByKeyword(type,getKeywordOf(TopicSubListFragment.this));
                if (record != null) {
                    record.setCount(record.getCount() + 1);
                    record.setSearchTime(System.currentTimeMillis());
                    searchHistoryDao.updateRecord(record);
                } else {
                    record = new SearchParams();
                    record.setCount(1);
                    record.setSearchTime(System.currentTimeMillis());
                    record.setKeyword(getKeywordOf(TopicSubListFragment.this));
                    record.setType(type);
                    searchHistoryDao.insertRecord(record);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    public final void checkPraiseState() {
        if (groupPraise == null) {
            return;
        }
        if (groupPraise.getIsPraise() == 0) {
        } else {
            int praiseCount = groupPraise.getIsPraise();
        }
    }

    public final void removeHighlight(Topic topic) {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(10);
        String url = ApiUrls.getRemoveHighlightUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(10, bundle, new RemoveHighlightCallback(topic));
    }

    public final boolean canAddTopic() {
        boolean canAddTopic = operationAuth != null && operationAuth.getAdd() == 1;
        return canAddTopic;
    }

    public final void refreshTopicList() {
        loadTopics();
    }


    /**
     * Deduplicates by id compared as a string. The TreeSet keeps the first topic seen for each id
     * and drops later duplicates. The result is ordered by the string form of the id, not by the
     * input order; for example, ids 10, 9, 2 come out as 10, 2, 9.
     */
    public final List<Topic> removeRepeat(List<Topic> topics) {
        Set<Topic> set = new TreeSet<Topic>(new Comparator<Topic>() {
            @Override
            public int compare(Topic o1, Topic o2) {
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }
        });
        set.addAll(topics);
        return new ArrayList<Topic>(set);
    }

    /**
     * Rebuilds the list from a cached JSON page. Append happens only when this is not a refresh
     * and a previous page cursor exists. Otherwise the list is replaced. lastPageValue then
     * advances to this page's cursor, so the order of these two steps matters.
     */
    public final void restoreCachedTopics(String strjson) {
        LogFacade.createWriter().withConfig().debug(TopicSubListFragment.class.getSimpleName(),"chcheTopicLIstInfo = " + strjson);
        cacheLoadingView.setVisibility(View.GONE);
        Result homeListResult = GsonHolder.gson().fromJson(strjson, new TypeToken<Result<TopicOffsetData2>>() {
        }.getType());
        if (homeListResult == null) {
            return;
        }
        // Assumes data and userAuth are present in the cached JSON. A null from either throws
        // here.
        TopicOffsetData2 toData = (TopicOffsetData2) homeListResult.getData();
        List<String> segWords = toData.getSegWords();
        puidList.clear();
        if (segWords != null) {
            puidList.addAll(segWords);
        }
        operationAuth = toData.getUserAuth().getOperationAuth();
        userAuth = toData.getUserAuth();
        List<Topic> tempTopics = toData.getList();
        int allCount = toData.getAllCount();
        group.setTopic_Count(allCount);
        int lastPage = toData.getLastPage();
        if (!isRefreshing && !StringUtils3.isEmpty(lastPageValue)) {
            if (tempTopics != null) {
                topics.addAll(tempTopics);
            }
        } else {
            if (topics != null && topics.size() > 0) {
                topics.clear();
            }
            if (tempTopics != null) {
                topics.addAll(tempTopics);
            }
        }
        lastPageValue = toData.getLastValue();
        List<TopicFolder> folder_list = toData.getFolder_list();
        if (listType == 1) {
            if (folderList != null && folderList.size() > 0) {
                folderList.clear();
            }
            if (folder_list != null) {
                folderList.addAll(folder_list);
            }
        } else {
            if (folders != null && folders.size() > 0) {
                folders.clear();
            }
            if (folder_list != null) {
                folders.addAll(folder_list);
            }
        }
        // A lastPage of 1 marks the final page: the footer shows an end marker, or is disabled
        // when there is nothing at all. Otherwise an empty page triggers another load. tempTopics
        // must be non-null on this path.
        if(lastPage == 1){
            if(topics.isEmpty()){
                listFooter.setLoadEnable(false);
            } else {
                listFooter.setLoadEnable(true);
                listFooter.showEnd();
            }
        }else {
            if (tempTopics.isEmpty()) {
                listFooter.loadMore();
            } else {
                listFooter.setLoadEnable(true);
                listFooter.showNormal();
            }
        }
        adapter.notifyDataSetChanged();
        long updateTime = System.currentTimeMillis();
        emptyLayout.setVisibility(View.VISIBLE);
        if (currentFolder == null) {
            GroupManager.getInstance(activity).markGroupRead(activity, group.getId(), updateTime);
        } else {
            // The literal "uid" is passed here, unlike updateFolderTime, which passes the account
            // uid.
            TopicManager.getInstance().cancelFolderUnreadRemind(activity, currentFolder.getId() + "", group.getId(), "uid", updateTime);
        }
        GroupManager.getInstance(this.getActivity()).refreshGroup(group.getId());
        preloadAttachments(tempTopics);
        initFlower();
        refreshEmptyState();
        refreshContent();
        if (toData.getUpdate_time() > 0 && listType != 1) {
            group.setLastUpdateTime(toData.getUpdate_time());
        }
    }

}
