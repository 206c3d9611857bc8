package com.elnoren.mobile.group.ui;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupListener;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ToolbarPopup;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.topic.CourseClassTags;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import config.AppConfig;
import app.util4.CommonUtils2;
import chat.listener2.SearchView;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TopicSubListFragment extends ChangeAvatarBaseFragmet implements BackPressHandler
        , SearchView {

    public static final int TOPIC_LOADER_ID = 1;
    public static final int REQUEST_CODE_EDIT_TOPIC = 0xffa7;
    public static final int REQUEST_CODE_CHOOSE_GROUP = 0xffa8;

    public PullToRefreshListView listView;
    public RelativeLayout emptyLayout;
    public View emptyView2;
    public View loadingView;
    public TopicSubListAdapter adapter;

    public TextView countText;
    public OperationAuth operationAuth;
    public Group group;
    public TopicFolder currentFolder;
    public LoaderManager loaderManager;
    public Activity activity;
    public Button leftButton;
    public Button rightButton;

    public boolean isRefreshing; //是否是在下拉刷新
    public boolean hasMoreTopics; //是否有更多的帖子
    public int currentPage; //默认是从0开始
    public Bundle arguments;

    public int listType;
    public String keyword; //搜索的关键字

    public List<Topic> topicList2 = new ArrayList<>();

    public ArrayList<Topic> topics = new ArrayList<>();
    public ArrayList<Topic> allTopics = new ArrayList<>();
    public ArrayList<Topic> deletedTopics = new ArrayList<>();
    public String lastPageValue = "";
    public long lastUpdateTime;
    public int pageIndex = 0;
    public CourseGroupClassItem courseClassItem;

    public final Topic findTopicById(Topic target) {
        for (Topic topic : allTopics) {
            if (topic != null && target != null && topic.getId() == target.getId()) {
                return topic;
            }
        }
        return null;
    }

    /**
     * Builds the topic-list request and restarts loader TOPIC_LOADER_ID; does nothing when the
     * group id is empty, so no request is ever sent for an unsaved or unknown group.
     */
    public final void loadTopics2() {
        if (StringUtils3.isEmpty(group.getId())) {
            return;
        }
        // Width passed to the server is half of the screen width minus 36dp, e.g. a 1080px screen
        // at 3x density gives (1080 - 108) / 2 = 486.
        int w = (int) ((ScreenUtil.getScreenSize(getActivity()).getWidth() - DimensionUtils.dpToPx(activity, 36.0F)) / 2f);
        // The loader is destroyed first so that initLoader below runs with the new arguments
        // instead of reusing the previous result for the same id.
        getLoaderManager().destroyLoader(TOPIC_LOADER_ID);
        Bundle args = new Bundle();
        // A pull-to-refresh starts again from the first page, so the paging cursor and index are
        // cleared before the URL is built.
        if (isRefreshing) {
            lastPageValue = "";
            pageIndex = 0;
        }
        // Only list type 1 carries a search keyword; every other type sends an empty keyword even
        // if one was set earlier.
        if (listType != 1) {
            keyword = "";
        }
        String folderId = currentFolder == null ? "" : currentFolder.getId() + "";
        String apiUrl;
        // List type 10 reads currentFolder without a null check, so this branch requires a current
        // folder to be set.
        if (10 == listType) {
            apiUrl = ApiUrls.getOpenedTopicListWithPoffUrl(
                    group.getBbsid()
                    , AccountManager.getInstance().getAccount().getPuid()
                    , keyword
                    , w
                    , lastPageValue
                    , 20
                    , currentFolder.getFolder_uuid()
                    , CourseClassTags.getTagByType(courseClassItem, 1));
        } else {
            // A non-empty folder uuid takes priority over the numeric folder id; with no uuid the
            // numeric id (or "" when there is no folder) is sent instead.
            String folderUuid = "";
            if (currentFolder != null
                    && !TextUtils.isEmpty(currentFolder.getFolder_uuid())
            ) {
                folderUuid = currentFolder.getFolder_uuid();
            }
            if (!TextUtils.isEmpty(folderUuid)) {
                int order = getNextOrder();
                apiUrl = ApiUrls.buildTopicListUrl(
                        group.getBbsid()
                        , AccountManager.getInstance().getAccount().getPuid()
                        , keyword
                        , w
                        , lastPageValue
                        , 20
                        , folderUuid
                        , CourseClassTags.getTagByType(courseClassItem, 1)
                        , folderUuid
                        , order
                        , currentPage);
            } else {
                int order = getNextOrder();
                apiUrl = ApiUrls.buildTopicListUrl(
                        group.getBbsid()
                        , AccountManager.getInstance().getAccount().getPuid()
                        , keyword
                        , w
                        , lastPageValue
                        , 20
                        , folderId
                        , CourseClassTags.getTagByType(courseClassItem, 1)
                        , ""
                        , order
                        , currentPage);
            }
        }
        // The loader callback reads the request address from the "apiUrl" key.
        args.putString("apiUrl", apiUrl);
        // Both empty views are hidden while loading, and the retry click listener is cleared so a
        // stale handler cannot fire during the new request.
        emptyLayout.setVisibility(View.GONE);
        emptyView2.setVisibility(View.GONE);
        emptyView2.setOnClickListener(null);
        getLoaderManager().initLoader(TOPIC_LOADER_ID, args, new GenericLoaderCallback());
    }

    /**
     * True only for topics with at least nine images, viewed on a non-Wi-Fi but connected network,
     * while the many-pictures tip is still enabled; a null topic or null image list gives false.
     */
    public final boolean hasTooManyImages(Topic topic) {
        if (topic == null) {
            return false;
        }
        List<TopicImage> image_list = topic.getContent_imgs();
        if (image_list != null) {
            return image_list.size() >= 9
                    && !CommonUtils2.isWifiConnected(activity)
                    && CommonUtils2.isNetworkAvailable(activity)
                    && AppConfig.showManyPicsTip;
        }
        return false;
    }

    /**
     * Forwards a single attachment with the topic as its source, using source type 1.
     */
    public final void handleAttachmentPlaceholder(Attachment attData, Topic topic) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attData);
        ForwardAttachmentFactory.startForward(activity, 1, sourceData, attachments);
    }

    /**
     * Returns the live list, not a copy, so callers see and can change the fragment's state.
     */
    public ArrayList<Topic> getTopics() {
        return allTopics;
    }

    //弹出帖子归档列表
    public final void openTopicFolderList(Topic topic) {
        Intent intent1 = new Intent(getActivity(), TopicFolderListActivity.class);
        Bundle b1 = new Bundle();
        b1.putParcelable("topic", topic);
        b1.putParcelable("group", group);
        b1.putParcelable("courseGroupClassInfo", courseClassItem);
        b1.putParcelable("mfolder", currentFolder);
        intent1.putExtras(b1);
        startActivity(intent1);
    }

    /**
     * Builds the long-press menu for one attachment of a topic. The menu text array depends on pin
     * state, permissions, attachment type and whether reporting is allowed, so the menu handler
     * must match items by their text rather than by position.
     */
    public final void showAttachmentMenu(View anchor, final Topic topic, final Attachment attachment) {
        if (null == topic || attachment == null) {
            return;
        }
        // The permission flags below are 0 or 1, taken from the group's operation rights.
        int mSehtop = 0;//是否有置顶权限
        // operationAuth is dereferenced here without a null check, so it must be set before this
        // menu is shown.
        if (operationAuth.getTopSet() == 1) {
            mSehtop = 1;
        }

        int YouTOTData = 0;//是否有将帖子移动到归档的权限
        if (operationAuth.getAddTopicToFolder() == 1) {
            YouTOTData = 1;
        }


        int DeletePermission = 0;//是否有删除的权限
        // Delete is only possible outside a folder. It is granted to the topic's creator, or to
        // users with delete rights or with rights to remove a topic from a folder.
        if (currentFolder == null) {
            // Both ids are compared as strings, so numeric and string ids match when their text is
            // the same.
            if (("" + AccountManager.getInstance().getAccount().getUid()).equals("" + topic.getCreaterId())) {
                DeletePermission = 1;
            } else {
                if (operationAuth != null && operationAuth.getDelete() == 1) {
                    DeletePermission = 1;
                } else if (operationAuth != null && operationAuth.getDelTopicFromFolder() == 1) {
                    DeletePermission = 1;
                }
            }
        }
        boolean isBlanktopic = isBlankTopic(topic, attachment);
        ToolbarPopup toolbarPopup = new ToolbarPopup();
        int attType = attachment.getAttachmentType();
        int isReport = 0; //是否展示举报
        // Reporting is offered only for attachments that are reportable and belong to someone
        // else's topic.
        if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), topic.getCreaterId() + "")
                && AttachmentShareHelper.isReportable(attachment)) {
            isReport = 1;
        }


        // For topics that are not blank, the management actions are skipped and only copy, save
        // and forward appear.
        if (isBlanktopic) {
            // Top is expected to be 0 or 1; any other value shows no menu at all.
            if (topic.getTop() == 0) { // 说明是没有置顶
                if (mSehtop == 1 && DeletePermission == 1 && YouTOTData == 1) {
                    // Attachment type 19 never gets save or forward items, only management
                    // actions.
                    if (attType == 19) {
                        toolbarPopup.showMenu(activity, anchor
                                , new String[]{getString(R.string.grouplist_Top), getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}
                                , 32);
                    } else if (isPreviewableType(attType)) {
                        if (isReport == 1) {
                            toolbarPopup.showMenu(activity, anchor
                                    , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.grouplist_forward), getString(R.string.grouplist_Top), getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete), getString(R.string.topic_Report)}
                                    , 32);
                        } else {
                            toolbarPopup.showMenu(activity, anchor
                                    , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.grouplist_forward), getString(R.string.grouplist_Top), getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}
                                    , 32);
                        }

                    } else {
                        toolbarPopup.showMenu(activity, anchor
                                , new String[]{getString(R.string.grouplist_forward), getString(R.string.grouplist_Top), getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}
                                , 32);
                    }

                } else {
                    if (DeletePermission == 1) {
                        if (attType == 19) {
                            toolbarPopup.showMenu(activity, anchor
                                    , new String[]{getString(R.string.grouplist_Delete)}
                                    , 32);
                        } else if (isPreviewableType(attType)) {
                            if (isReport == 1) {
                                toolbarPopup.showMenu(activity, anchor
                                        , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.grouplist_Delete), getString(R.string.topic_Report)}
                                        , 32);
                            } else {
                                toolbarPopup.showMenu(activity, anchor
                                        , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.grouplist_Delete)}
                                        , 32);
                            }

                        } else {
                            toolbarPopup.showMenu(activity, anchor
                                    , new String[]{getString(R.string.grouplist_forward), getString(R.string.grouplist_Delete)}
                                    , 32);
                        }

                    } else {
                        // Without delete rights, type 19 and course attachments get no menu,
                        // because showMenu is never called.
                        if (attType != 19 && !isCourseAttachment(attachment)) {
                            if (isPreviewableType(attType)) {
                                if (isReport == 1) {
                                    toolbarPopup.showMenu(activity, anchor
                                            , new String[]{getString(R.string.forward_copy), getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.topic_Report)}
                                            , 32);
                                } else {
                                    toolbarPopup.showMenu(activity, anchor
                                            , new String[]{getString(R.string.forward_copy), getString(R.string.save_to_cloud), getString(R.string.grouplist_forward)}
                                            , 32);
                                }

                            } else {
                                toolbarPopup.showMenu(activity, anchor
                                        , new String[]{getString(R.string.forward_copy), getString(R.string.grouplist_forward)}
                                        , 32);
                            }

                        }
                    }
                }

            } else if (topic.getTop() == 1) {
                // 说明是置顶了
                if (DeletePermission == 1 && YouTOTData == 1 && mSehtop == 1) {
                    if (attType == 19) {
                        toolbarPopup.showMenu(activity, anchor
                                , new String[]{getString(R.string.grouplist_Unpin), getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}
                                , 32);
                    } else if (isPreviewableType(attType)) {
                        if (isReport == 1) {
                            toolbarPopup.showMenu(activity, anchor
                                    , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.grouplist_forward), getString(R.string.grouplist_Unpin), getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete), getString(R.string.topic_Report)}
                                    , 32);
                        } else {
                            toolbarPopup.showMenu(activity, anchor
                                    , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.grouplist_forward), getString(R.string.grouplist_Unpin), getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}
                                    , 32);
                        }

                    } else {
                        toolbarPopup.showMenu(activity, anchor
                                , new String[]{getString(R.string.grouplist_forward), getString(R.string.grouplist_Unpin), getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}
                                , 32);
                    }

                } else {
                    if (DeletePermission == 1) {
                        if (attType == 19) {
                            toolbarPopup.showMenu(activity, anchor
                                    , new String[]{getString(R.string.grouplist_Delete)}
                                    , 32);
                        } else if (isPreviewableType(attType)) {
                            if (isReport == 1) {
                                toolbarPopup.showMenu(activity, anchor
                                        , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.grouplist_forward), getString(R.string.grouplist_Delete), getString(R.string.topic_Report)}
                                        , 32);
                            } else {
                                toolbarPopup.showMenu(activity, anchor
                                        , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.grouplist_forward), getString(R.string.grouplist_Delete)}
                                        , 32);
                            }

                        } else {
                            toolbarPopup.showMenu(activity, anchor
                                    , new String[]{getString(R.string.grouplist_forward), getString(R.string.grouplist_Delete)}
                                    , 32);
                        }

                    } else {
                        if (attType != 19) {
                            if (isPreviewableType(attType)) {
                                if (isReport == 1) {
                                    toolbarPopup.showMenu(activity, anchor
                                            , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.topic_Report)}
                                            , 32);
                                } else {
                                    toolbarPopup.showMenu(activity, anchor
                                            , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward)}
                                            , 32);
                                }

                            } else {
                                toolbarPopup.showMenu(activity, anchor
                                        , new String[]{getString(R.string.grouplist_forward)}
                                        , 32);
                            }
                        }

                    }
                }

            }


        } else {
            if (attType != 19 && !isCourseAttachment(attachment)) {
                if (isPreviewableType(attType)) {
                    if (isReport == 1) {
                        toolbarPopup.showMenu(activity, anchor
                                , new String[]{getString(R.string.forward_copy), getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.topic_Report)}
                                , 32);
                    } else {
                        toolbarPopup.showMenu(activity, anchor
                                , new String[]{getString(R.string.forward_copy), getString(R.string.save_to_cloud), getString(R.string.grouplist_forward)}
                                , 32);
                    }

                } else {
                    toolbarPopup.showMenu(activity, anchor
                            , new String[]{getString(R.string.forward_copy), getString(R.string.grouplist_forward)}
                            , 32);
                }
            }


        }

        // The listener is attached after showMenu, so it is set on the popup even when no menu was
        // shown.
        toolbarPopup.setMenuClickListener(menu -> TopicSubListFragment.handleAttachmentMenu(TopicSubListFragment.this, menu, attachment, topic));
    }

    public ArrayList<Topic> getDeletedTopics() {
        return deletedTopics;
    }

    /**
     * Only changes that come from the group-info source update this screen; other notifications
     * are ignored.
     */
    public GroupListener groupListener = new GroupListener() {
        @Override
        public void onGroupChanged(Group group, NotifyFrom notifyFrom) { //监听小组信息的变化
            if (notifyFrom == NotifyFrom.GROUPINFO) {
                TopicSubListFragment.updateGroupInfo(TopicSubListFragment.this, group);
            }
        }
    };

    /**
     * Opens the rank page in the web viewer with the client toolbar turned off, but only when the
     * group has a rank URL.
     */
    public final void openRankPage() {
        String rankUrl = group.getRankUrl();
        if (!StringUtils3.isEmpty(rankUrl)) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(rankUrl);
            params.setUseClientTool(0);
            Intent intent = new Intent(activity, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            activity.startActivity(intent);
        }
    }

    /**
     * Deletion runs only after the user confirms. The dialog is also registered with PopupManager
     * so it can be tracked and closed with other popups.
     */
    public final void showDeleteFolderDialog(final TopicFolder topicFolder, String info) {
        if (topicFolder == null) {
            return;
        }
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.setTitle(com.gartetor.R.string.prompt);
        customerDialog.addMessage(info);
        customerDialog.setPositiveButton(
                getString(R.string.pcenter_contents_button_hint2),
                (dialog, which) -> {
                    // The trailing 1 is passed unchanged to deleteFolder.
                    TopicSubListFragment.deleteFolder(TopicSubListFragment.this, topicFolder, 1);
                }).setNegativeButton(getString(R.string.comment_cancle), null);
        customerDialog.show();
        PopupManager.getInstance().add(customerDialog);
    }

    public Group getGroup() {
        return group;
    }

    //分享对话框确认处理
    public final void showShareWarningDialog() {
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage("分享后可能会被非本小组人员查看和分享，确定分享吗？");
        dialog.setPositiveButton(R.string.comment_done,
                (dialog1, which) -> TopicSubListFragment.confirmShare(TopicSubListFragment.this))
                .setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Circle data uses its own loader id, 65314, so it does not replace the topic loader.
     */
    public final void loadCircleInfo() {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(65314);
        Bundle args = new Bundle();
        // The id is appended directly after "circleId" with no separator.
        String params = "circleId" + group.getId();
        args.putString("apiUrl", ApiUrls.buildCircleDataUrl(activity, "", 10, "", params, 30, 1, 20));
        loaderManager.initLoader(65314, args, new GenericLoaderCallback());
    }

    /**
     * Removes the first topic with a matching id from both lists and records it in deletedTopics
     * so callers can report the removal. The group count is decremented even when no match is
     * found.
     */
    public final void removeTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        // The count is not clamped, so repeated calls can make it negative.
        group.setTopic_Count(group.getTopic_Count() - 1);//删除之后帖子数应该会减少一个
        for (int i = 0; i < topicList2.size(); i++) {
            if (topicList2.get(i).getId() == topic.getId()) {
                topicList2.remove(i);
                break;
            }
        }
        for (int i = 0; i < topics.size(); i++) {
            Topic t = topics.get(i);
            if (t.getId() == topic.getId()) {
                topics.remove(i);
                deletedTopics.add(t);
                break;
            }
        }
        // The adapter is refreshed before the empty state is recomputed, so the empty view
        // reflects the shortened list.
        adapter.notifyDataSetChanged();
        refreshEmptyState();
    }

    /**
     * A which value of 1 opens the full topic view; any other value opens the lite view.
     */
    public void showManyPicsDialog(final Topic topic, final int which) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(getString(R.string.topic_many_pics_dialog_message));
        dialog.setPositiveButton(getString(R.string.topic_many_pics_dialog_sure),
                (dialog1, which1) -> {
                    if (which == 1) {
                        TopicSubListFragment.openTopicFull(TopicSubListFragment.this, topic, false);
                    } else {
                        TopicSubListFragment.openTopicLite(TopicSubListFragment.this, topic, false);
                    }
                    // Accepting the dialog turns off the tip for the whole app, so
                    // hasTooManyImages returns false afterwards.
                    AppConfig.showManyPicsTip = false;
                })
                .setNegativeButton(getString(R.string.topic_many_pics_dialog_cancle), null);
        dialog.show();
    }

    /**
     * Picks the timestamp used to mark new content. The group's stored time is used when there is
     * no folder; inside a folder it is the later of the time passed in the arguments and the
     * folder's stored time.
     */
    public final void updateLastUpdateTime() {
        if (currentFolder == null) {
            lastUpdateTime = GroupManager.getInstance(activity).getLastUpdateTime(activity, AccountManager.getInstance().getAccount().getUid(), group.getId());
        } else {

            // If the arguments are null inside a folder, lastUpdateTime keeps its previous value.
            if (arguments != null) {
                lastUpdateTime = arguments.getLong("groupUndateTime");
                long folderLastUpdateTime = TopicManager.getInstance().getFolderLastUpdateTime(activity, currentFolder.getId() + "", AccountManager.getInstance().getAccount().getUid());
                if (folderLastUpdateTime > lastUpdateTime) {
                    lastUpdateTime = folderLastUpdateTime;
                }
            }
        }
        // A zero time means no record was found, so the current time is used and existing topics
        // are not shown as new.
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
        }
    }
}
