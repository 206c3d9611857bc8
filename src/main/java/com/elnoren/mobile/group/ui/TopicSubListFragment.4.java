package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.android.common.utils.NetworkUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.OperationResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.dao.GroupInTopicCacheDao2;
import com.elnoren.mobile.group.topic.CourseClassTags;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import appinfo.AppInfo2;
import app.util4.ImageUrlUtils;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import chat.listener2.SearchView;

@NBSInstrumented
public class TopicSubListFragment extends ChangeAvatarBaseFragmet
        implements BackPressHandler, SearchView {

    public static final int REQUEST_CODE_SUB_TOPIC = 65028;
    public static final int REQUEST_CODE_EDIT_TOPIC = 65447;
    /**
     * 文件夹管理
     */
    public static final int LOADER_ID_FOLDER_REQUEST = 65316;
    public TextView titleText;
    public FlowerLoader flowerManager;
    public PullToRefreshListView listView;
    public LinearLayout headImgContainer;
    public TopicSubListAdapter adapter;
    public ImageView arrowView;
    public View emptyView2;
    public boolean isRefreshing;
    public RelativeLayout emptyLayout;
    public TopicFolder currentFolder;
    public TextView countText;
    public boolean batchEditing;
    public String keyword;
    public int listType;
    public long lastUpdateTime;
    public View loadingView;
    public CourseGroupClassItem courseClassItem;
    public GroupInTopicCacheDao2 groupDao;
    public Activity activity;
    public Group group;
    public LoaderManager loaderManager;
    public View headerView2;
    public ArrayList<Topic> topics = new ArrayList<>();
    public List<Topic> topicList2 = new ArrayList<Topic>();
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    public int msgId = -1;
    // 固定的分组
    public List<Group> fixedGroupList = new ArrayList<>();

    // 已经被选择的帖子和文件夹
    public List<Topic> addedTopics = new ArrayList<>();
    public List<TopicFolder> addedFolders = new ArrayList<>();
    public boolean firstLoad = true;

    // 在子文件夹中已固定的帖子
    public List<Topic> selectedTopics = new ArrayList<Topic>();
    public List<TopicFolder> selectedFolders = new ArrayList<TopicFolder>();

    // 当前列表中被选择的帖子和文件夹
    public List<Topic> selectedTopics2 = new ArrayList<Topic>();
    public List<TopicFolder> checkedFolders = new ArrayList<>();

    public final void joinGroup(final String joinMessage) {
        if (group.getStatus_join() == 1) {
            // 已经是成员了
        } else {
            if (listType == 9) {
                if (msgId != -1) {
                    loadTopicUrl(msgId, 1);
                }
                return;
            }
            GroupJoinHelper groupJoinHelper = GroupJoinHelper.newInstance(activity, group, loaderManager, 4);
            groupJoinHelper.setJoinGroupListener(new GroupJoinHelper.JoinGroupListener() {
                @Override
                public void onJoinResult(TData<String> result) {

                }

                @Override
                public void onError(String msg) {
                    if (StringUtils3.isEmpty(msg)) {
                        msg = "加入小组失败";
                    }
                    CxToast.makeText(activity, msg).show();
                }

                @Override
                public void onFinish() {
                    TopicSubListFragment.joinButtonOf(TopicSubListFragment.this).setEnabled(true);
                    TopicSubListFragment.progressViewOf(TopicSubListFragment.this).setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    TopicSubListFragment.joinButtonOf(TopicSubListFragment.this).setEnabled(false);
                    TopicSubListFragment.progressViewOf(TopicSubListFragment.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess() {
                    group.setStatus_join(1);
                    group.setMem_count(group.getMem_count() + 1);

                    // 添加到群最新的信息
                    long guid = System.currentTimeMillis();
                    GroupManager.getInstance(activity).updateGroupVisitTime(activity, group.getId(), guid);
                    loadTopicList();
                    CxToast.makeText(activity,
                            "" + group.getName() + "").show();
                    GroupManager.getInstance(activity).loadGroups((FragmentActivity) activity,
                            GroupManager.LoadMode.REFRESH);

                    TopicSubListFragment.updateRightButtonOf(TopicSubListFragment.this);
                    TopicSubListFragment.updateNewTopicButtonOf(TopicSubListFragment.this);

                    if (TopicSubListFragment.msgIdOf(TopicSubListFragment.this) != -1) {
                        // 成功加入小组后通知消息，更新未读
                        EventBus.getDefault().post(
                                new OperationResult("" + TopicSubListFragment.msgIdOf(TopicSubListFragment.this), 1));
                    }
                }
            });
            groupJoinHelper.joinGroupWithMessage(headerView2, joinMessage,
                    new GroupJoinRequestPopup.JoinRequestListener() {

                        @Override
                        public void onRequestStart() {
                        }

                        @Override
                        public void onDismissed() {

                        }

                        @Override
                        public void onSuccess2(Group group, String msg) {
                            group.setCheck(0);
                            if (StringUtils3.isEmpty(msg)) {
                                msg = "您的申请已发送成功";
                            }
                            CxToast.makeText(activity, msg).show();
                        }

                        @Override
                        public void onFailure(String msg) {
                            if (StringUtils3.isEmpty(msg)) {
                                msg = "请求发送失败";
                            }
                            CxToast.makeText(activity, msg).show();
                        }

                        @Override
                        public void onJoinResult(TData<String> result) {

                        }
                    });

        }
    }

    public final void refreshIntroImage() {
        if (group.getShowPic() == 1) {
            List<String> imgList = group.getIntroduceImgList();
            if (imgList == null || imgList.isEmpty()) {
                headImgContainer.setVisibility(View.GONE);
            } else {
                int width = ScreenUtil.getScreenSize(getActivity()).getWidth();
                int height = width * 25 / 72;
                final String imgUrl = ImageUrlUtils.getThumbUrl(imgList.get(0), width, height);
                ImageLoader2.loadImage(getActivity(), imgUrl, arrowView);

                ViewGroup.LayoutParams imgLayoutParams = arrowView.getLayoutParams();
                imgLayoutParams.height = height;
                arrowView.setLayoutParams(imgLayoutParams);

                arrowView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        List<String> urlList = new ArrayList<String>();
                        urlList.add(imgUrl);

                        TopicImageViewerActivity.openUrlsFromContext(activity, urlList, 0);
                    }
                });
                if (group.getGroupAuth().getModifyShowPic() == 1) {
                    arrowView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            showImageActions(imgUrl);
                            return true;
                        }
                    });
                }
                headImgContainer.setVisibility(View.VISIBLE);
            }

        } else {
            headImgContainer.setVisibility(View.GONE);
        }
    }

    public final void reportTopic(Topic topic, String reportInfo) {
        if (StringUtils3.isBlank(group.getId())) {
            return;
        }
        try {
            loaderManager.destroyLoader(5);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.getReportTopicUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), topic.getBbsid(), topic.getUuid(), String.valueOf(topic.getId()), reportInfo);
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(5, args, new DeleteTopicLoaderCallback(topic));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadGroupDetail() {
        getLoaderManager().destroyLoader(4);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        String bbsId = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsId = group.getBbsid();
        }
        String url = ApiUrls.getGroupDetailUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), bbsId);
        args.putString("url", url);
        getLoaderManager().initLoader(4, args, new JoinGroupCallback(null));
    }

    public final void markTopicRead2(Topic topic) {
        for (Topic top2 : topics) {
            if (top2.getId() == topic.getId()) {
                top2.setAlreadlyRead(0);
                break;
            }
        }
    }

    public final void removeTopicById(long topicId) {
        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            if (topic.getId() == topicId) {
                topics.remove(topic);
                break;
            }
        }
        for (int i = 0; i < topicList2.size(); i++) {
            Topic tic = topicList2.get(i);
            if (tic.getId() == topicId) {
                topicList2.remove(tic);
                break;
            }
        }

        adapter.notifyDataSetChanged();
    }

    public final void loadTopics() {
        if (!NetworkUtils.isNetworkAvailable(activity)
                && group != null && currentFolder != null) {
            GroupInTopicCache entity = groupDao.getByFolder(AccountManager.getInstance().getAccount().getPuid(), group.getId(), currentFolder.getFolder_uuid());
            if (entity != null) {
                applyTopicResult(entity.getCacheContent(), null, true);
            } else {
                loadCachedTopics();
            }
            return;
        }

        getLoaderManager().destroyLoader(3);
        emptyView2.setVisibility(View.GONE);
        emptyView2.setOnClickListener(null);

        Bundle args = new Bundle();
        String url;
        if (listType == 5) {
            if (StringUtils3.isEmpty(group.getSinfo())) {
                group.setSinfo("");
            }
            url = ApiUrls.getGroupMessageListUrl(group.getId(), AccountManager.getInstance().getAccount().getUid(),
                    256, group.getStype(), "");
        } else {
            url = ApiUrls.getGroupTopicListUrl(group.getId() + "", group.getBbsid(),
                    AccountManager.getInstance().getAccount().getPuid(), 0x100);
        }

        args.putString("apiUrl", url);
        getLoaderManager().initLoader(3, args, new GenericLoaderCallback());
    }

    public final void setTitleText(final String title, final boolean showTwoLines) {
        titleText.setMaxLines(2);

        titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                titleText.setEllipsize(TextUtils.TruncateAt.END);
                if (showTwoLines) {
                    titleText.setLines(1);
                    titleText.setTextSize(18);
                    titleText.setText(title);
                } else {
                    if (titleText.getLineCount() > 1) {
                        titleText.setMaxLines(2);
                        titleText.setTextSize(15);
                        titleText.setText(title);
                    } else {// 一行显示
                        titleText.setText(title);
                    }
                }
            }
        });
    }

    public final boolean removeTopicFrom(List<Topic> list, long topicid) {
        boolean result = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == topicid) {
                list.remove(i);
                result = true;
                break;
            }
        }
        return result;

    }

    public void search(String keyword) {
        this.keyword = keyword;
        isRefreshing = true;
        if (firstLoad) loadingView.setVisibility(View.VISIBLE);
        firstLoad = false;
        loadTopics2();
        if (listType == 1) {
            listView.setSelection(0);
        }
    }

    public void updateTitle(String name) {
        if (StringUtils3.isEmpty(name)) {
            name = "";
        }
        if (listType == 7 || listType == 8 || listType == 4) {
            titleText.setTextSize(17);
            String titleName = "" + name;
            SpannableString spansTitleName = new SpannableString(titleName);
            int endIndexStr = titleName.length();
            spansTitleName.setSpan(new AbsoluteSizeSpan((int) DimensionUtils.spToPx(activity, 13)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitleText(spansTitleName.toString(), true);
        } else {
            setTitleText(name, false);
        }
    }

    /**
     * 打开文件夹,查它子文件夹
     */
    public final void openFolder(TopicFolder folder) {
        clearFolderUnread(folder);
        Intent intent = new Intent(activity, TopicListInFolderActivity.class);
        Bundle data = new Bundle();
        data.putParcelable("group", group);
        data.putParcelable("folder", folder);
        data.putParcelable("parentFolder", currentFolder);
        data.putBoolean("group_choiceModel", batchEditing);
        data.putParcelable("courseGroupClassInfo", courseClassItem);
        data.putLong("groupUndateTime", lastUpdateTime);
        data.putParcelableArrayList("folderlist", folderList);
        data.putInt("from", listType);
        if (batchEditing) {
            if (fixedGroupList == null) fixedGroupList = new ArrayList<>();
            if (selectedTopics == null) selectedTopics = new ArrayList<>();
            if (selectedFolders == null) selectedFolders = new ArrayList<>();
            if (selectedTopics2 == null)
                selectedTopics2 = new ArrayList<>();
            if (checkedFolders == null) checkedFolders = new ArrayList<>();
            // 固定的分组
            data.putParcelableArrayList("fixedGroupList", (ArrayList<? extends Parcelable>) fixedGroupList);
            // 已经选中的帖子和文件夹
            data.putParcelableArrayList("selectTopicList", (ArrayList<? extends Parcelable>) addedTopics);
            data.putParcelableArrayList("selectTopicFolderList", (ArrayList<? extends Parcelable>) addedFolders);


            data.putParcelableArrayList("currentTopicList", (ArrayList<? extends Parcelable>) selectedTopics2);
            data.putParcelableArrayList("currentFolderList", (ArrayList<? extends Parcelable>) checkedFolders);


            // 已经固定的帖子和分组
            data.putParcelableArrayList("subListFixedTopicList", (ArrayList<? extends Parcelable>) selectedTopics);
            data.putParcelableArrayList("subListFixedFolderList", (ArrayList<? extends Parcelable>) selectedFolders);
        }
        intent.putExtras(data);
        startActivityForResult(intent, 65450);
    }

    /**
     * 刷新小组帖子列表页及页头
     */
    public final void reloadTopics(boolean showLoadingView) {
        try {
            if (StringUtils3.isEmpty(group
                    .getId())
                    || Integer.parseInt(group
                    .getId()) <= 0) {
                CxToast.makeText(
                        activity, "").show();
                if (AppInfo2.isDebug()) {
                    LogFacade.getInstance().d("TopicSubListFragment", "Group ID:" + group.getId());
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CxToast.makeText(activity, "").show();
            if (AppInfo2.isDebug()) {
                LogFacade.getInstance().d("TopicSubListFragment", "Group ID:" + group.getId());
            }
            return;
        }

        emptyView2.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        if (showLoadingView) {
            loadingView.setVisibility(View.VISIBLE);
        }

        int width = ScreenUtil.getScreenSize(activity).getWidth();
        float itemHeight = DimensionUtils.dpToPx(activity, 36);

        if (listType != 1
                && (topics.isEmpty() || isRefreshing)) {
            if (batchEditing) {
                loadTopics2();
            } else {
                loadTopicList();
            }
        } else {
            loadTopics2();
        }
    }

    /**
     * 刷新菜单
     */
    public final void refreshContent() {
        if (!batchEditing) {
            // 加入小组按钮
            updateRightButton();
            // 新建帖子按钮
            updateNewTopicButton();
        }

    }

    public final boolean isPreviewableType(int attachmentType) {
        return attachmentType == 29
                || attachmentType == 18
                || attachmentType == 38
                || attachmentType == 26;
    }

    public final void initFlower() {
        if (null == flowerManager) {
            flowerManager = new FlowerLoader(getActivity(), loaderManager);
            flowerManager.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public final void markAllTopicRead(Topic topic) {
        for (Topic top2 : topicList2) {
            if (topic.getId() == top2.getId()) {
                top2.setAlreadlyRead(0);
                break;
            }
        }
    }

    public final void openFolderEditor(boolean isCreate, TopicFolder folder) {
        LogFacade.getInstance().writer().i("TopicSubListFragment", "folderCreateAndUpdate..." + isCreate);
        Intent intent = new Intent(activity, TopicCreateFolderActivity.class);
        Bundle data = new Bundle();
        data.putBoolean("isCreate", isCreate);
        data.putInt("from", 61217);
        data.putParcelable("groupInfo", group);
        data.putBoolean("isResFolder", false);
        data.putParcelable("courseGroupClassInfo", courseClassItem);
        if (!isCreate) {
            data.putParcelable("folder", folder);
            intent.putExtras(data);
            startActivityForResult(intent, 65448);
        } else {
            int parentId = currentFolder != null ? currentFolder.getId() : 0;
            data.putInt("rootFolderId", parentId);
            intent.putExtras(data);
            startActivityForResult(intent, REQUEST_CODE_EDIT_TOPIC);
        }
    }

    /**
     * 加载文件夹列表
     */
    public final void loadFolderList() {
        loaderManager.destroyLoader(65315);
        loadingView.setVisibility(View.VISIBLE);

        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getFolderListUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId()));
        loaderManager.initLoader(65315, args, new GenericLoaderCallback());
    }

    /**
     * 帖子推荐(加精)
     */
    public final void setTopicChoice(int choice, long topicId) {
        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            if (topic.getId() != topicId) continue;
            topic.setChoice(choice);
            Topic top = findTopicById(topic);
            if (top != null) {
                top.setChoice(choice);
            }
            updateTopicInList(topic);
            adapter.notifyDataSetChanged();

            break;
        }

        for (Topic topic : topicList2) {
            if (topic.getId() == topicId) {
                topic.setChoice(choice);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public final void forwardFolder() {
        SourceData data = new SourceData();
        data.setSourceType(47);
        data.setGroup(group);
        data.setTopicFolder(currentFolder);
        ForwardAttachmentFactory.startForwardSingle(activity, data);
    }

    public void loadTopicList() {
        if (StringUtils3.isBlank(group.getId())
                || getActivity() == null) {
            return;
        }

        getLoaderManager().destroyLoader(2);
        emptyView2.setVisibility(View.GONE);

        int width = ScreenUtil.getScreenSize(getActivity()).getWidth();
        int itemWidth = (int) ((width - DimensionUtils.dpToPx(getActivity(), 36)) / 2.0f);
        int pageIndex = 0;

        Bundle args = new Bundle();
        String url = "";
        int folderId = (currentFolder == null) ? 0 : currentFolder.getId();
        if (listType == 10) {
            String folderUid = currentFolder.getFolder_uuid();
            url = ApiUrls.getCourseCommentTopicListUrl(group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), itemWidth,
                    pageIndex, folderUid, CourseClassTags.getTagByType(courseClassItem, 1));
        } else {
            String folderUid = currentFolder != null && !TextUtils.isEmpty(currentFolder.getFolder_uuid()) ? currentFolder.getFolder_uuid() : "";
            url = ApiUrls.getFolderTopicListUrl(group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), "", itemWidth,
                    pageIndex, folderId, CourseClassTags.getTagByType(courseClassItem, 1), folderUid);

        }
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(2, args, new GenericLoaderCallback());
    }

    public final void updateEmptyHint() {
        if (group == null) return;
        boolean canAddGroupTopic = isGroupJoined() && canAddTopic();
        if (canAddGroupTopic) {
            String ourText = getString(R.string.topiclist_nothing);
            String ourLink = getString(R.string.topiclist_nothing_wirte);
            int linkStart = ourText.indexOf(ourLink);
            SpannableString spannableString = new SpannableString(ourText);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (!UserNameChecker.ensureUserName(getContext(), false)) return;
                    TopicSubListFragment.writeTopic(TopicSubListFragment.this);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor(""));
                    ds.setUnderlineText(false);
                }
            }, linkStart, linkStart + ourLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            countText.setText(spannableString);
            countText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            countText.setText(getString(R.string.topiclist_nothing_message));
        }
    }

}
