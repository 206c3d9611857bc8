package com.elnoren.mobile.group.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.log.LogWriter;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.dao.GroupInTopicCacheDao2;
import com.elnoren.mobile.group.topic.BatchEditTopicFolderActivity;
import com.elnoren.mobile.group.viewmodel.TopicListViewModel;
import com.elnoren.mobile.group.widget.MenuPopup;
import com.elnoren.mobile.login.BindPhoneHelper;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeListFragment;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.Result;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.cloudlog.GroupTrackEvents;
import chat.listener2.SearchResultListener;
import chat.listener2.SearchView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * 课程圈子话题列表
 */
@NBSInstrumented
public class TopicSubListFragment extends ChangeAvatarBaseFragmet implements BackPressHandler, SearchView {

    public static String groupChatLabel = "\u4e00\u952e\u7fa4\u804a";
    public static String menuLabelNotice = "发通知";
    public static String menuLabelSignIn = "发签到";
    public static String groupSettingLabel = "\u5c0f\u7ec4\u8bbe\u7f6e";
    public static String groupManageLabel = "\u5c0f\u7ec4\u7ba1\u7406";
    public static String groupInfoLabel = "\u5c0f\u7ec4\u8be6\u60c5";
    public static String createFolderLabel = "建文件夹";
    public static String menuLabelBatchEdit = "批量编辑";
    public static String menuLabelTopicManage = "话题管理";          //话题管理模式
    public static String forwardLabel = "转发";      //转发模式
    public static String menuLabelResourceManage = "\u8d44\u6599\u7ba1\u7406";
    public static String menuLabelActivityManage = "\u6d3b\u52a8\u7ba1\u7406";
    public static String menuLabelGroupChat = "\u5c0f\u7ec4\u7fa4\u804a";
    public static String menuLabelStartChat = "\u53d1\u7fa4\u804a";
    public static String menuLabelGroupStats = "\u5c0f\u7ec4\u7edf\u8ba1";
    public static String menuLabelStats = "\u7edf\u8ba1";
    public static String menuLabelTopicSort = "话题排序";  //话题排序
    /**
     * Request codes for screens started for a result; onActivityResult tells the returning screen
     * by these values.
     */
    public static final int REQUEST_CODE_SUB_TOPIC = 65028;
    public static final int REQUEST_CODE_EDIT_TOPIC = 65447;
    public static final int LOADER_ID_FOLDER_REQUEST = 65316;
    public static final int FLAG_TOPIC_MANAGE = 2;

    public FlowerLoader flowerManager;
    // 话题列表
    public PullToRefreshListView listView;
    public View loadingView;
    public ImageView imageView;
    // 是否处于批量编辑模式
    public boolean batchEditing;
    // 话题列表
    public ArrayList<Topic> topics = new ArrayList<>();
    public List<String> puidList = new ArrayList<>();
    // 当前文件夹
    public TopicFolder currentFolder;
    public ArrayList<TopicFolder> folders = new ArrayList<>();
    public ArrayList<TopicFolder> folderList = new ArrayList<>();

    public UserAuth userAuth;
    public Activity activity;
    public Group group;
    public ChapterDiscuss chapterDiscuss;

    public LoaderManager loaderManager;
    public GroupInTopicCacheDao2 groupDao;
    public CourseGroupClassItem courseClassItem;
    public TopicReplyOrder replyOrder = new TopicReplyOrder();
    public TopicListViewModel topicViewModel;

    /**
     * Builds the four sort choices; each one sets the order code (0 default, 1 posting time, 2
     * likes, 3 reply count), marks the list for refresh and reloads it, and tracks the choice as
     * the order code plus one.
     */
    public final void showOrderPopup() {
        MenuPopup menu = new MenuPopup();
        // Marks the entry whose type equals the current order as selected, so setType on each item
        // must match the order code it sets.
        menu.setSelectedType(replyOrder.getOrders());
        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_default;
            }

            @Override
            public void onSelect(int id, int type) {
                GroupTrackEvents.trackTopicSort(1);
                TopicSubListFragment.getReplyOrder(TopicSubListFragment.this).setOrders(0);
                TopicSubListFragment.setNeedRefresh(TopicSubListFragment.this, true);
                TopicSubListFragment.reloadTopics(TopicSubListFragment.this);
            }
        }).setType(0)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_posting_time;
            }

            @Override
            public void onSelect(int id, int type) {
                GroupTrackEvents.trackTopicSort(2);
                TopicSubListFragment.getReplyOrder(TopicSubListFragment.this).setOrders(1);
                TopicSubListFragment.setNeedRefresh(TopicSubListFragment.this, true);
                TopicSubListFragment.reloadTopics(TopicSubListFragment.this);
            }
        }).setType(1).setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_parise;
            }

            @Override
            public void onSelect(int id, int type) {
                GroupTrackEvents.trackTopicSort(3);
                TopicSubListFragment.getReplyOrder(TopicSubListFragment.this).setOrders(2);
                TopicSubListFragment.setNeedRefresh(TopicSubListFragment.this, true);
                TopicSubListFragment.reloadTopics(TopicSubListFragment.this);
            }
        }).setType(2).setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_reply_count;
            }

            @Override
            public void onSelect(int id, int type) {
                GroupTrackEvents.trackTopicSort(4);
                TopicSubListFragment.getReplyOrder(TopicSubListFragment.this).setOrders(3);
                TopicSubListFragment.setNeedRefresh(TopicSubListFragment.this, true);
                TopicSubListFragment.reloadTopics(TopicSubListFragment.this);
            }
        }).setType(3).setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menu.show(activity, listView);
    }

    /**
     * 点击置顶按钮
     */
    public final void loadTopicPage(Topic topic) {
        loadingView.setVisibility(View.VISIBLE);
        // Loader 7 is destroyed before it is started again so the new bundle and callback apply;
        // initLoader on a live id would reuse the old loader and its old url.
        loaderManager.destroyLoader(7);
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls.topSetUrl(topic.getUuid(), topic.getId()));
        loaderManager.initLoader(7, bundle, new PinTopicCallback(topic));
    }

    /**
     * 点击取消置顶按钮
     */
    public final void loadTopicInfo(Topic topic) {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(7);
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls.topCancelUrl(topic.getUuid(), topic.getId()));
        // Unlike the pin request, this starts loader 8 but destroys loader 7 first, so a pin still
        // running is dropped while an earlier unpin on loader 8 is not cleared first.
        loaderManager.initLoader(8, bundle, new UnpinTopicCallback(topic));
    }

    /**
     * 局部刷新话题
     */
    public final void loadTopicByUuid(Topic topic, String id, String uid) {
        // An empty id gives nothing to reload, so the call returns before any loader is touched.
        if (StringUtils3.isEmpty(id)) {
            return;
        }
        // Loader 19 is destroyed first so each refresh builds a loader with this topic's url and
        // callback instead of returning the previous result.
        loaderManager.destroyLoader(19);

        String url = ApiUrls.getUpdateTopicUrl(uid, id, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(19, args, new DynamicTopicLoaderCallback(topic, id));
    }

    /**
     * Swaps orders 1 and 3 and returns any other order unchanged; for example 1 gives 3, 3 gives
     * 1, and 0 or 2 stay as they are.
     */
    public final int getNextOrder() {
        int order = replyOrder.getOrders();
        if (order == 1) { //按发布时间
            order = 3;
        } else if (order == 3) {
            order = 1;
        }
        return order;
    }

    public final List<String> getCreatePuids() {
        List<String> list = new ArrayList<>();
        if (topics == null) {
            return list;
        }
        for (Topic obj : topics) {
            list.add(obj.getCreate_puid());
        }
        return list;
    }

    public final List<String> buildMenuItems() {
        List<String> menuItems = new ArrayList<>();
        // With no user auth or group auth, the menu is empty, not even the sort item.
        if (userAuth == null || userAuth.getGroupAuth() == null) {
            return menuItems;
        }
        GroupAuth groupAuth = userAuth.getGroupAuth();
        // The create-folder item is shown when the group auth allows adding folders or the course
        // class has a nonzero rule; both branches below add the same label.
        if (groupAuth.getAddTopicFolder() == 1 || (courseClassItem != null && courseClassItem.getRule() != 0)) {
            if (isDefaultGroup(group)) {
                menuItems.add(createFolderLabel);
            } else {
                menuItems.add(createFolderLabel);
            }
        }
        if (groupAuth.getBatchOperation() == 1) {
            menuItems.add(menuLabelTopicManage);
        }
        menuItems.add(menuLabelTopicSort);
        // With no topics loaded at this level, forward is offered only if some folder reports a
        // count above zero, so an empty folder tree never shows it.
        if (topics.isEmpty()) {
            boolean hasTopic = false;
            for (int i = 0; i < folders.size(); i++) {
                TopicFolder folder = folders.get(i);
                if (folder.getCount() > 0) {
                    hasTopic = true;
                    break;
                }
            }
            if (hasTopic) {
                menuItems.add(forwardLabel);
            }
        } else {
            menuItems.add(forwardLabel);
        }
        return menuItems;
    }

    /**
     * Labels are matched by text, so changing a label constant also changes which branch it takes;
     * batch edit and topic manage both open batch edit with flag 1.
     */
    public final void onMenuItemSelected(String menuItem) {
        if (StringUtils3.isEqual(menuItem, groupChatLabel)) {
            openCreateChat();
        } else if (StringUtils3.isEqual(menuItem, menuLabelNotice)) {
            openCreateNotice();
        } else if (StringUtils3.isEqual(menuItem, createFolderLabel)) {
            openFolderEditor(true, currentFolder);
        } else if (StringUtils3.isEqual(menuItem, groupSettingLabel)) {
            openProfileEditor();
        } else if (StringUtils3.isEqual(menuItem, groupManageLabel)) {
            GroupTrackEvents.trackGroupManage(0);
            viewGroupProfile();
        } else if (StringUtils3.isEqual(menuItem, menuLabelResourceManage)) {
            GroupUtils.openGroupResources(getActivity(), group.getId(), group.getBbsid(), 0, 64172);
        } else if (StringUtils3.isEqual(menuItem, menuLabelActivityManage)) {
            openGroupMission();
        } else if (StringUtils3.isEqual(menuItem, groupInfoLabel)) {
            GroupTrackEvents.trackOpenGroup(1);
            viewGroupProfile();
        } else if (StringUtils3.isEqual(menuItem, menuLabelGroupChat)) {
            openGroupChat(group.getGroupChatId());
        } else if (StringUtils3.isEqual(menuItem, menuLabelSignIn)) {
            openWebTool();
        } else if (StringUtils3.isEqual(menuItem, menuLabelStartChat)) {
            startGroupChat();
        } else if (StringUtils3.isEqual(menuItem, menuLabelStats) || StringUtils3.isEqual(menuItem, menuLabelGroupStats)) {
            openRankPage();
        } else if (StringUtils3.isEqual(menuItem, forwardLabel)) {
            updateViewForGroup();
        } else if (StringUtils3.isEqual(menuItem, menuLabelBatchEdit)) {
            openBatchEdit(1);
        } else if (StringUtils3.isEqual(menuItem, menuLabelTopicManage)) {
            openBatchEdit(1);
        } else if (StringUtils3.isEqual(menuItem, menuLabelTopicSort)) {
            GroupTrackEvents.trackTopicSort(0);
            showOrderPopup();
        }
    }

    /**
     * 跳转到签到打卡的页面
     */
    public final void openWebTool() {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(app.api2.ApiUrls.taskSignUrl(),
                group.getId(),
                AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getUid(),
                Integer.valueOf(17));
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    // 打开课程圈班级任务
    public final void openGroupMission() {
        Intent intent = new Intent(getActivity(), GroupMissionActivity.class);
        intent.putExtra("groupInfo", group);
        startActivity(intent);
    }


    public final void openBatchEditFolders() {
        // Does nothing while batch editing is already on.
        if (batchEditing) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("folder", currentFolder);
        args.putParcelable("group", group);
        // The topic list goes through the shared object cache rather than the bundle; the batch
        // edit screen reads it under the key "topicList".
        TempObjectCache.getInstance().putObject("topicList", topics);
        args.putParcelable("courseGroupClassInfo", courseClassItem);
        BatchEditTopicFolderActivity.launchBatchEdit(getActivity(), args);
    }

    public final void openBatchEdit(int flagAttributeValue) {
        LogWriter.createWriter().getLogger().info("TopicSubListFragment", "openBatchEdit = " + flagAttributeValue);
        Bundle args = new Bundle();
        args.putParcelable("folder", currentFolder);
        args.putParcelable("group", group);
        args.putParcelable("courseGroupClassInfo", courseClassItem);

        // Flag 1 uses the batch edit title and any other value uses the topic manage title with
        // flag 2, matching FLAG_TOPIC_MANAGE.
        if (flagAttributeValue == 1) {
            args.putString("batchEditTitle", menuLabelBatchEdit);
            args.putInt("flagAttributeValue", 1);

        } else {

            args.putString("batchEditTitle", menuLabelTopicManage);
            args.putInt("flagAttributeValue", 2);

        }

        TempObjectCache.getInstance().putObject("topicList", topics);
        BatchEditTopicFolderActivity.launchBatchEdit(getActivity(), args);
    }

    public final void openTopic(Topic topic) {
        openTopicDetail(topic, true);
    }

    public final void openTopicDetail(Topic topic, boolean needShowDialogFlag) {
        TopicArgsBean bean = new TopicArgsBean(group, topic, 9);
        bean.setCourseGroupClassItem(courseClassItem);
        bean.setFolderlist(folderList);
        bean.setFolder(currentFolder);
        TopicManager.getInstance().buildTopicIntent(activity, bean);
        Bundle args = new Bundle();
        // Copies this fragment's own arguments first so the keys set below replace any of the same
        // name.
        args.putAll(getArguments());
        // The topic itself is passed through the object cache under "topic", not inside the
        // bundle.
        TempObjectCache.getInstance().putObject("topic", topic);
        args.putParcelable("groupInfo", group);
        if (currentFolder != null) {
            args.putParcelable("folder", currentFolder);
        }
        args.putParcelable("courseGroupClassInfo", courseClassItem);
        args.putParcelableArrayList("folderlist", folderList);
        Intent it = new Intent(activity, TopicBodyActivity.class);
        it.putExtra("args", args);
        startActivityForResult(it, 65185);


        // A pinned topic is marked as read; any other topic has its read flag set to 0.
        if (topic.getTop() == 1) {
            markTopicRead(topic);
        } else {
            topic.setAlreadlyRead(0);
        }
        recordVisit(3);
    }

    public List<String> getPuidList() {
        return puidList;
    }

    @Override
    public void setListener(SearchResultListener listener) {

    }

    public final void openTopicSearch() {
        Intent intent = new Intent(activity, TopicSearchActivity.class);
        Bundle args = new Bundle();
        ChatCourseInfo courseInfo = getArguments().getParcelable("clazzData");
        if (courseInfo != null) {
            args.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_CLAZZ);
            args.putParcelable("clazzData", courseInfo);
        }
        args.putParcelable("groupInfo", group);
        args.putParcelable("folder", currentFolder);
        args.putParcelableArrayList("folderlist", folderList);
        args.putParcelable("courseGroupClassInfo", courseClassItem);
        intent.putExtra("args", args);
        startActivityForResult(intent, 65027);
    }

    public final void openBookDetail() {
        LogWriter.createWriter().getLogger().info("TopicSubListFragment", "openBookDetail...");
        //从sinfo字段json里面解析出dxid（图书编号）d（搜索词）
        try {
            // sinfo is JSON holding dxid and d; a null or malformed value throws and is caught
            // below, so no screen opens.
            JSONObject sinfoObj = new JSONObject(group.getSinfo());
            String dxid = sinfoObj.optString("dxid");
            String d = sinfoObj.optString("d");
            Intent intentRank = new Intent();
            int dataSource = 7;
            intentRank.putExtra(BookDetailActivity.EXTRA_DATA_SOURCE, dataSource);
            intentRank.putExtra(BookDetailActivity.EXTRA_DXID, dxid);
            intentRank.putExtra(BookDetailActivity.EXTRA_SEARCH_WORD, d);
            intentRank.setClass(activity, BookDetailActivity.class);
            startActivity(intentRank);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void openNoticeList(boolean showRightBtn) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", NoticeListFragment.class.getName());
        Bundle data = new Bundle();
        // The tag "circleId" plus the group id ties the notice list, and a notice sent from it, to
        // this group; openCreateNotice builds the same tag.
        String tag = "circleId" + group.getId();
        data.putString("tag", tag);
        data.putBoolean("showRightBtn", showRightBtn);
        intent.putExtra("data", data);
        // Only when the right button is shown is the group passed as a fixed receiver that the
        // editor may not change.
        if (showRightBtn) {
            Bundle bandle = new Bundle();
            SelPersonInfo selPersonInfo = new SelPersonInfo();
            ArrayList<Group> list = new ArrayList<>();
            list.add(group);
            selPersonInfo.list_group.addAll(list);
            bandle.putParcelable("selPersonInfo", selPersonInfo);
            bandle.putBoolean("canChangeReceiver", false);
            bandle.putString("tag", tag);
            intent.putExtra("extraArgs", bandle);
        }
        activity.startActivity(intent);
    }

    public final int getViewScreenY(View view) {
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        return pos[1];
    }

    /**
     * getRealMetrics needs API 17; the usable height excludes the navigation bar, so the
     * difference is its height, for example 1920 real and 1794 usable give 126.
     */
    @TargetApi(17)
    public final int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);//all Screen
        int realHeight = metrics.heightPixels;
        // If the real height is not larger, no bar takes space and 0 is returned.
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    public final void scrollListToTop() {
        if (listView == null) {
            return;
        }
        int firstVisibleItemPosition = listView.getFirstVisiblePosition();
        int lastVisibleItemPosition = listView.getLastVisiblePosition();

        // Already at the top, so nothing scrolls and the image view keeps its state.
        if (firstVisibleItemPosition == 0) {
            return;
        } else {
            // When the list is scrolled far down it first jumps to row 10, so the smooth scroll to
            // 0 below covers only a short distance.
            if (lastVisibleItemPosition > 10) {
                listView.setSelection(10);
            }
        }
        // The 20 ms delay lets the jump to row 10 lay out before the smooth scroll starts.
        listView.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                TopicSubListFragment.getListView(TopicSubListFragment.this).smoothScrollToPosition(0);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 20);

        if (imageView.getVisibility() == View.VISIBLE) {
            imageView.setVisibility(View.GONE);
        }
    }

    public final void forwardTopic(Topic topic) {
        // A topic without its own group takes this fragment's group; if neither exists, nothing is
        // forwarded.
        if (topic.getGroup() == null && group != null) {
            topic.setGroup(group);
        }
        if (topic.getGroup() == null) {
            return;
        }
        GroupTrackEvents.trackTopicForward(0);
        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(ForwardAttachmentFactory.createTopicAttachment(topic));
        ForwardAttachmentFactory.startForwardWithLoadTypeSingle(getActivity(), data, 300);
    }

    public final UserFlower getUserFlower(String puid) {
        // Returns null until the flower loader is set.
        if (flowerManager == null) {
            return null;
        }
        return flowerManager.findFlower(puid);
    }


    public final void openCreateChat() {
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ArrayList<Group> list = new ArrayList<>();
        list.add(group);
        selPersonInfo.list_group.addAll(list);
        Intent it = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("selPersonInfo", selPersonInfo);
        args.putInt("chatCreateFrom", 1);
        it.putExtras(args);
        startActivityForResult(it, 65297);
    }

    public final void openCreateNotice() {
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ArrayList<Group> list = new ArrayList<>();
        list.add(group);
        selPersonInfo.list_group.addAll(list);
        Intent it = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        it.putExtra("selPersonInfo", selPersonInfo);
        it.putExtra("canChangeReceiver", false);
        it.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_CIRCLE);
        it.putExtra("tag", "circleId" + group.getId());
        startActivityForResult(it, 36928);
    }

    public final void openCreateTopic() {
        // Only members who have joined the group can create a topic; for others the call does
        // nothing.
        if (group.getStatus_join() == 1) {
            // When the config requires a phone, which is no-phone 0, and the account has none, the
            // user is asked to bind one instead of opening the editor.
            if (ServiceAppConfig.getCurConfig().getNoPhone() == 0 &&
                    TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPhone())) {
                BindPhoneHelper.promptBindPhone(getContext());
            } else {
                Intent it = new Intent(getActivity(), CreateTopicActivity.class);
                Bundle args = new Bundle();
                args.putParcelable("groupInfo", group);
                args.putParcelable("courseGroupClassInfo", courseClassItem);
                args.putParcelable("chapterDiscuss", chapterDiscuss);
                if (currentFolder != null) {
                    args.putParcelable("folder", currentFolder);
                }
                it.putExtra("args", args);
                startActivityForResult(it, 65298);
            }
        }
    }

    /**
     * Each call registers two new observers with this fragment as owner; the upload runs whenever
     * the file resolves, and results reach handleResult only when not null.
     */
    public final void observeFileAndResult(Uri uri) {
        UriFile.factory()
                .local()
                .fromUri(getContext(), uri)
                .observe(this, new Observer<UriFile>() {
                    @Override
                    public void onChanged(@Nullable UriFile file) {
                        TopicSubListFragment.getTopicListViewModel(TopicSubListFragment.this)
                                .uploadTopicFileWithFields(getContext(), file,
                                        TopicSubListFragment.getUploadFields(TopicSubListFragment.this));
                    }
                });

        // Null results are skipped, so handleResult always gets a value.
        topicViewModel.getResultLiveData().observe(this, new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                if (result != null) {
                    TopicSubListFragment.handleResult(TopicSubListFragment.this, result);
                }
            }
        });
    }

    public void openPersonalSpace(String uid) {
        // Joining with "" turns a null uid into the text "null" instead of throwing.
        Intent data = ProfileIntents.createIntent(getContext(), "" + uid);
        ChatCourseInfo courseInfo = getArguments().getParcelable("clazzData");
        if (courseInfo != null) {
            data.putExtra(CommonConstants.KEY_MODE, CommonConstants.MODE_CLAZZ);
            // When class data is in the arguments, the profile opens in class mode with that data;
            // openTopicSearch passes it the same way.
            data.putExtra("clazzData", courseInfo);
        }
        startActivityForResult(data, 65027);
    }


}
