package com.elnoren.mobile.group.ui;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAnnouncement;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.TopTopicList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.ActiveData;
import com.elnoren.mobile.group.bean.ActiveDetailBean;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.SelPersonInfo;
import app.content.GsonHolder;
import chat.listener2.SearchView;
import com.google.gson.reflect.TypeToken;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Topic list fragment for one group or one folder of it. listType 1 is a keyword search list with
 * no title bar, header or pull-to-refresh. batchEditing switches the adapter to choice mode and
 * the first title button to a done button.
 */
@NBSInstrumented
public class TopicSubListFragment extends ChangeAvatarBaseFragmet implements BackPressHandler, SearchView {
    public LoaderManager loaderManager;
    public static final int REQUEST_CODE_FOLDER = 65316;
    public static final int REQUEST_CODE_SUB_TOPIC = 0xfe04;

    public static final int REQUEST_CODE_EDIT_TOPIC = 65447;
    public static final int MODE_FOLDER = 2;

    public View contentView2;       //标题区域
    public View headerView2;
    public Button addButton2;
    public View emptyView2;
    public TextView titleText2;
    public ImageView imageView;

    public RelativeLayout emptyLayout;
    public TextView countText;

    public Group group;
    public TopicFolder currentFolder;

    public Activity activity;
    public ArrayList<Topic> topics = new ArrayList<>();
    public List<Topic> topicList2 = new ArrayList<>();

    public List<String> puidList = new ArrayList<>();
    public ArrayList<TopicFolder> folders = new ArrayList<>();

    public LiveStatusManager2 attachmentCache;
    public TopicListFooter listFooter;

    public ArrayList<TopicFolder> folderList = new ArrayList<>();

    /**
     * UI
     */
    public PullToRefreshListView listView;
    public TopicSubListAdapter adapter;
    public View topHeadImgList;
    public LinearLayout headImgContainer;
    public ImageView arrowView;
    public View emptyView;
    public ViewTopicListFooter footerView;

    public Button leftButton;
    public Button rightButton;
    public View loadingView;
    public View cacheLoadingView;

    public int listType;   //0 默认 list列表，1 搜索topic列表
    public String keyword;
    public boolean batchEditing; //批量编辑模式

    public boolean groupInfoLoaded;
    public PersonGroupDataManager contactsHelper;
    public CourseGroupClassItem courseClassItem;
    public Bundle arguments;

    //用新数据替换列表中同id的话题，保留原有的已读状态
    public final void replaceTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        // Searches topicList2 before topics and stops at the first id match, so a topic held in
        // both lists is replaced only in topicList2. The old topic's read flag is copied so a
        // refresh never turns a read topic back to unread.
        for (int i = 0; i < topicList2.size(); i++) {
            Topic oldTopic = topicList2.get(i);
            if (oldTopic.getId() == topic.getId()) {
                // Remove then add at the same index keeps the topic's position in the list. With
                // no match in either list the call changes nothing and does not notify the
                // adapter.
                topicList2.remove(i);
                topic.setAlreadlyRead(oldTopic.getAlreadlyRead());
                topicList2.add(i, topic);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        for (int i = 0; i < topics.size(); i++) {
            Topic oldTopic = topics.get(i);
            if (oldTopic.getId() == topic.getId()) {
                topics.remove(i);
                topic.setAlreadlyRead(oldTopic.getAlreadlyRead());
                topics.add(i, topic);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    public final void initView(View rootView) {
        imageView = rootView.findViewById(R.id.to_top);
        imageView.setOnClickListener(new ViewClickListener());

        headerView2 = rootView.findViewById(R.id.parentView);
        contentView2 = rootView.findViewById(R.id.viewTitleBar); //标题区域
        contentView2.setOnClickListener(new ViewClickListener());

        addButton2 = rootView.findViewById(R.id.btnLeft);
        addButton2.setOnClickListener(new ViewClickListener());

        titleText2 = rootView.findViewById(R.id.tvTitle);
        titleText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // At 8 or more characters the title drops from 18 to 14 and may wrap to two lines.
                // For example, a 9-character folder name is drawn at size 14.
                if (titleText2.getText().length() >= 8) {
                    titleText2.setTextSize(14);
                } else {
                    titleText2.setTextSize(18);
                }
            }
        });
        titleText2.setMaxLines(2);

        leftButton = rootView.findViewById(R.id.btnRight);
        rightButton = rootView.findViewById(R.id.btnRight2);
        LogFacade.createWriter().logger().i("TopicSubListFragment", "initView " + batchEditing);
        // batchEditing must already be set when this runs, because it decides which title buttons
        // are shown and whether emptyView becomes a header.
        if (batchEditing) {
            updateDoneButton();
            rightButton.setVisibility(View.GONE);
            leftButton.setOnClickListener(new ViewClickListener());
        } else {
            leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            leftButton.setOnClickListener(new ViewClickListener());
            leftButton.setVisibility(View.GONE);
            rightButton.setOnClickListener(new ViewClickListener());
            rightButton.setVisibility(View.GONE);
        }

        if (listType == 1) {
            titleText2.setText(keyword);
            contentView2.setVisibility(View.GONE);
        } else {
            if (group != null && !StringUtils3.isEmpty(group.getName())) {
                if (currentFolder == null) {
                    updateTitle(group.getName());
                } else {
                    titleText2.setText(currentFolder.getName());
                }
            }
        }

        listView = rootView.findViewById(R.id.lvTopic);
        listView.attachHeader();
        LayoutInflater inflater = LayoutInflater.from(activity);
        topHeadImgList = inflater.inflate(R.layout.head_topiclist_img, null);
        headImgContainer = topHeadImgList.findViewById(R.id.llContainer);
        arrowView = topHeadImgList.findViewById(R.id.ivGroupHead);

        // Headers must be added before setAdapter below. The group head image row is added only at
        // group level, when currentFolder is null, and search lists get no headers and no refresh
        // listener.
        if (listType != 1) {
            if (!batchEditing) {
                listView.addHeaderView(emptyView);
            }
            if (currentFolder == null) {
                listView.addHeaderView(topHeadImgList);
            }
            listView.setOnRefreshListener(new RefreshListener());
        }

        emptyView2 = rootView.findViewById(R.id.viewReload);
        emptyView2.setVisibility(View.GONE);
        emptyView2.setOnClickListener(new ViewClickListener());

        // The adapter keeps these list objects, so later changes must be made to the same lists
        // and followed by notifyDataSetChanged rather than assigning new lists.
        adapter = new TopicSubListAdapter(activity, topicList2, topics, folders, contactsHelper, attachmentCache, puidList);
        adapter.setGroup(group);
        adapter.setChoiceMode(batchEditing);
        adapter.setTopTopicListener(topClickListener);
        adapter.setFolderListener(folderItemListener);
        adapter.setTopicListener(itemClickListener);
        listView.setAdapter(adapter);

        // The footer starts with loading more turned off; the adapter is given the footer so it
        // can turn loading back on.
        listFooter = new TopicListFooter(getActivity());
        listView.addFooterView(listFooter);
        listFooter.setLoadEnable(false);
        adapter.setFooter(listFooter);

        emptyLayout = rootView.findViewById(R.id.rl_no_list_tip); //暂无消息提示
        countText = rootView.findViewById(R.id.tv_no_data_tip);
        if (listType == 1) {
            countText.setText(getString(com.gartetor.R.string.common_no_search_result));
        }

        loadingView = rootView.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        cacheLoadingView = rootView.findViewById(R.id.enterLoadding);
        // The cache loading view stays visible until the first list load finishes.
        // refreshTopicList runs last so that every view it touches already exists.
        cacheLoadingView.setVisibility(View.VISIBLE);

        updateLastUpdateTime();
        refreshTopicList();

        initListeners();
    }


    public final void openResourceSelector() {
        Resource resource = buildRootResource();
        GroupUtils.openGroupResourceFolder(getActivity(), group, resource, 0, 64172);
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    //有最后回复时直接打开话题并定位到该回复，否则按普通方式打开话题
    public final void openTopicReply(Topic topic, boolean isShowDialog) {
        LastReply lastReply = topic.getLastReply();
        // A reply id of 0 means there is no reply to jump to. In that case, or when lastReply is
        // null, the topic opens in the normal way.
        if (lastReply != null && lastReply.getReplyId() != 0L) {
            TopicArgsBean bean = new TopicArgsBean(group, topic, 9);
            bean.setReplyId(lastReply.getReplyId());
            bean.setCourseGroupClassItem(courseClassItem);
            bean.setFolderlist(folderList);
            // The same arguments are stored in TopicManager and also passed in the intent bundle
            // under "args", with from = 9.
            TopicManager.getInstance().putArgs(getActivity(), bean);
            Intent intent = new Intent(activity, TopicBodyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from", 9);
            bundle.putString("groupId", group.getId());
            bundle.putLong("topicId", topic.getId());
            bundle.putLong("replyId", lastReply.getReplyId());
            bundle.putParcelable("courseGroupClassInfo", courseClassItem);
            bundle.putParcelableArrayList("folderlist", folderList);
            intent.putExtra("args", bundle);
            startActivityForResult(intent, 65185);
            reportOperation(3);
            return;
        }
        openTopic(topic);
    }

    public final void openGroupInfo() {
        Intent intent = new Intent(activity, GroupInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, 65026);
    }


    public final void viewGroupProfile() {
        LogFacade.createWriter().logger().i("TopicSubListFragment", "viewGroupProfile...");
        Intent intent = new Intent(activity, GroupInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, 65026);
    }


    public final void openGroupChat(String imGroupChatId) {
        Intent intent = new Intent(activity, ChattingActivity.class);
        // Writes into the shared arguments bundle, so "imGroupName" stays in it for any later use
        // of arguments.
        arguments.putString("imGroupName", imGroupChatId);
        intent.putExtras(arguments);
        activity.startActivity(intent);
    }

    public final void openProfileEditor() {
        LogFacade.createWriter().logger().i("TopicSubListFragment", "openGroupProfileEditor...");
        Intent intent = new Intent(activity, GroupProfileEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, 65451);
    }

    public final void loadTopicUrl(int fid, int groupId) {
        // Destroying the loader first makes initLoader run again with the new url. Without it,
        // initLoader would reuse the existing loader and its old result.
        loaderManager.destroyLoader(65452);
        String url = ApiUrls.updateValidateMsgStatusUrl(getActivity(), fid + "", groupId + "");
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(65452, args, new JoinGroupLoaderCallback());
    }


    public final void openNoticeEditor(boolean addTag) {
        SelPersonInfo selPerson = new SelPersonInfo();
        ArrayList<Group> retList = new ArrayList<Group>();
        retList.add(group);
        selPerson.list_group.addAll(retList);
        Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", selPerson);
        intent.putExtra("canChangeReceiver", false);
        if (addTag) {
            intent.putExtra("tag", "circleId" + group.getId());
        }
        startActivityForResult(intent, 65298);
    }


    public final void openGroupMembers() {
        Intent intent = new Intent(activity, GroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        bundle.putInt("intent_from", 44026);
        intent.putExtra("args", bundle);
        activity.startActivity(intent);
    }

    public final void openNoticeUrl(String activityUrl) {
        if (StringUtils3.isEmpty(activityUrl)) {
            return;
        }

        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(activityUrl);
        params.setTitle(getString(R.string.head_notice));
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    public final void parseSimpleResult(Context ctx, Result result) {
        // With no context the result is marked as failed (status 0) and no message is set.
        if (ctx == null) {
            result.setStatus(0);
            return;
        }
        ctx = ctx.getApplicationContext();
        try {
            SimpleData responseResult = GsonHolder.gson()
                    .fromJson(result.getRawData(), SimpleData.class);
            // If the raw data parses to null, the status is left unchanged.
            if (responseResult == null) return;
            // Server result 1 maps to success with msg, -1 to status -1 with errorMsg, and any
            // other value to status 0. A parse failure also gives status 0, with a readable error
            // message.
            if (responseResult.getResult() == 1) {
                result.setStatus(1);
                result.setMessage(responseResult.getMsg());
            } else if (responseResult.getResult() == -1) {
                result.setStatus(-1);
                result.setMessage(responseResult.getErrorMsg());
            } else {
                result.setStatus(0);
                result.setMessage(responseResult.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ImageLoader2.getErrorMessage(ctx, e));
        }

    }


    /**
     * Marks as read every active topic in topicList2 whose first attachment's mission aid matches
     * a returned activeId. The adapter is refreshed only if at least one topic changed.
     */
    public final void markActiveTopicsRead(Result result) {
        boolean read = false;
        if (result.getStatus() == 1) {
            List<ActiveDetailBean> data = (List<ActiveDetailBean>) result.getData();
            if (data != null && !data.isEmpty()) {
                read = false;
                for (int i = 0; i < data.size(); i++) {
                    ActiveDetailBean activeDetailBean = data.get(i);
                    int activeId = activeDetailBean.getActiveId();
                    for (Topic topic : topicList2) {
                        boolean thisRead = false;
                        if (topic.isActiveTopic()) {
                            // Assumes every active topic has at least one attachment; only the
                            // first one is checked.
                            Attachment attachment = topic.getAttachment().get(0);
                            AttMission attMission = attachment.getAtt_mission();
                            if (attMission != null && !StringUtils3.isBlank(attMission.getAid()) && attMission.getAid().equals("" + activeId)) {
                                thisRead = true;
                                topic.setAlreadlyRead(1);
                                read = true;
                            }
                        }
                        if (thisRead) {
                            // For each activeId the search stops at the first matching topic, so a
                            // second topic with the same aid is not marked by that id.
                            break;
                        }
                    }
                }
            }
        }

        if (read) {
            adapter.notifyDataSetChanged();
        }

    }

    public final void parseActiveResult(Result result) {
        String raw = result.getRawData();
        // An empty body is treated as a JSON syntax error so the user gets the same message as for
        // bad data.
        if (StringUtils3.isEmpty(raw)) {
            result.setStatus(0);
            Exception e = new JsonSyntaxException("");
            result.setMessage(ImageLoader2.getErrorMessage(getActivity(), e));
            return;
        }

        try {
            JSONObject jo = new JSONObject(raw);
            int status = jo.optInt("result");
            result.setStatus(status);

            String msg = jo.optString("msg");
            String errorMsg = jo.optString("errorMsg");
            if (result.getStatus() == 1) {
                ActiveData activeData = GsonHolder.gson().fromJson(raw, ActiveData.class);
                List<ActiveDetailBean> data = activeData.getData();
                // A missing data array becomes an empty list, so on success callers always receive
                // a non-null list.
                if (data == null) {
                    data = new ArrayList<>();
                }

                result.setData(data);
                result.setMessage(msg);
            } else {
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void handleAnnouncementResult(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            GroupAnnouncement groupAnnouncement = (GroupAnnouncement) result.getData();
            if (groupAnnouncement != null) {
                group.setAnnouncement(groupAnnouncement);
                openNoticeUrl(groupAnnouncement.getAnnouncementUrl());
            }
        } else {
            String msg = result.getMessage();
            CxToast.makeText(activity, msg).show();
        }
    }

    public final void handleResultStatus(Result result) {
        DataParser.parseResultStatus(activity, result);
    }

    /**
     * Status 1 removes the first folder with the same id and refreshes the list and empty state.
     * Status -1 shows the delete dialog again with the server message, and status 0 only shows a
     * toast.
     */
    public final void handleDeleteFolderResult(Result result, TopicFolder info) {
        if (result.getStatus() == 1) {
            for (int i = 0; i < folders.size(); i++) {
                TopicFolder folder = folders.get(i);
                if (folder.getId() == info.getId()) {
                    folders.remove(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            refreshEmptyState();
            CxToast.makeText(getActivity(), result.getMessage()).show();
        } else if (result.getStatus() == 0) {
            CxToast.makeText(getActivity(), result.getMessage()).show();
        } else if (result.getStatus() == -1) {
            showDeleteFolderDialog(info, result.getMessage());
        }
    }

    public final void parseResourceList(Result result) {
        String raw = result.getRawData();
        if (StringUtils3.isEmpty(raw)) {
            result.setStatus(0);
            Exception e = new JsonSyntaxException("");
            result.setMessage(ImageLoader2.getErrorMessage(getActivity(), e));
            return;
        }
        try {
            JSONObject jo = new JSONObject(raw);
            int status = jo.optInt("result");
            result.setStatus(status);

            String msg = jo.optString("msg");
            String errorMsg = jo.optString("errorMsg");
            if (result.getStatus() == 1) {
                Type type = new TypeToken<ArrayList<Resource>>() {
                }.getType();
                // Reads the "data" array directly, which assumes it is present whenever result is
                // 1.
                List<Resource> list = GsonHolder.gson().fromJson(jo.optJSONArray("data").toString(), type);
                result.setData(list);
                result.setMessage(msg);
            } else {
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void handleAllCountResult(Result result) {
        loadingView.setVisibility(View.GONE);
        // The loading view is hidden before parsing, so it does not stay visible on an empty or
        // failed response. A result other than 1 opens nothing.
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(result.getRawData());
            if (jo.getInt("result") == 1) {
                int allCount = jo.getJSONObject("data").getInt("allCount");
                // If any notices exist, the notice list opens; otherwise the editor opens
                // directly. Both receive the group tag.
                if (allCount > 0) {
                    openNoticeList(true);
                } else {
                    openNoticeEditor(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void parseTopTopics(Result result) {
        String raw = result.getRawData();
        if (StringUtils3.isEmpty(raw)) {
            result.setStatus(0);
            Exception e = new JsonSyntaxException("");
            result.setMessage(ImageLoader2.getErrorMessage(getActivity(), e));
            return;
        }
        try {
            JSONObject jo = new JSONObject(raw);
            result.setStatus(jo.optInt("result"));
            if (result.getStatus() == 1) {
                result.setMessage(jo.optString("msg"));
                // On success, the result is replaced by its "data" object. A missing "data" counts
                // as a failure even though the server reported 1.
                jo = jo.optJSONObject("data");
                if (jo == null) {
                    result.setStatus(0);
                    Exception e = new JsonSyntaxException("");
                    result.setMessage(ImageLoader2.getErrorMessage(getActivity(), e));
                    return;
                } else {
                    Type type = DataParser.type(TopTopicList.class, Topic.class);
                    TopTopicList topTopicList = GsonHolder.gson().fromJson(jo.toString(), type);

                    // A null list becomes empty so that the loop below and callers can iterate it
                    // without a null check.
                    if (topTopicList.getList() == null) {
                        topTopicList.setList(new ArrayList<Topic>());
                    }
                    // Each top topic is given the current group. It gets the list's userAuth only
                    // when that value is present, so an existing value on the topic is not
                    // cleared.
                    for (Topic topic : topTopicList.getList()) {
                        topic.setGroup(group);
                        if (topTopicList.getUserAuth() != null) {
                            topic.setUserAuth(topTopicList.getUserAuth());
                        }
                    }
                    result.setData(topTopicList);
                }
            } else {
                result.setStatus(0);
                result.setMessage(jo.optString("errorMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            Exception e2 = new JsonSyntaxException("");
            result.setMessage(ImageLoader2.getErrorMessage(getActivity(), e2));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers for EventBus events once the activity exists. A second registration of the
        // same subscriber would throw, so this must run only once for each instance.
        EventBus.getDefault().register(this);
    }
}
