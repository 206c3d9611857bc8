package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.bean.LinkedStack;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopTopicList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicPublisher;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.dao.GroupInTopicCacheDao2;
import com.elnoren.mobile.group.dao.TopicListInfoCacheDao;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.content.GsonHolder;
import chat.listener2.SearchView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@NBSInstrumented
public class TopicSubListFragment extends ChangeAvatarBaseFragmet implements BackPressHandler, SearchView {

    /**
     * Menu labels are compared against this text to decide between the share icon and the menu.
     */
    public static String forwardLabel = "转发";
    public static final int REQUEST_CODE_EDIT_TOPIC = 65447;
    public static final int MODE_FOLDER = 2;
    public GroupInTopicCacheDao2 groupDao;
    public TopicListInfoCacheDao cacheDao;
    public LoaderManager loaderManager;
    public int listType;
    public View contentView;
    public View loadingView;
    public View cacheLoadingView;
    public RelativeLayout emptyLayout;
    public Bundle arguments;
    public ArrayList<Topic> topics = new ArrayList<Topic>();
    public List<Topic> topicList2 = new ArrayList<Topic>();
    public TextView titleText;
    public TextView countText;
    public Activity activity;
    public Button rightButton;
    public Button rightButton2;
    public boolean groupInfoLoaded;
    public Group group;
    public boolean hasMoreTopics;
    public TopicSubListAdapter adapter;
    public OperationAuth operationAuth; // 操作权限
    public long lastUpdateTime;
    public boolean hideRight = false;
    public TopicFolder currentFolder;
    public ArrayList<TopicFolder> folders = new ArrayList<TopicFolder>();
    public boolean batchEditing;
    public List<Group> fixedGroupList = new ArrayList<Group>();
    public List<Topic> addedTopics = new ArrayList<Topic>();
    public List<TopicFolder> addedFolders = new ArrayList<TopicFolder>();
    public int pageIndex = 0;
    public List<Topic> selectedTopics = new ArrayList<Topic>();
    public List<TopicFolder> selectedFolders = new ArrayList<TopicFolder>();
    public List<Topic> selectedTopics2 = new ArrayList<Topic>();
    public List<TopicFolder> checkedFolders = new ArrayList<TopicFolder>();
    public LinkedStack<Group> editorGroups;

    public final void saveToCloud(final Attachment att) {
        com.elnoren.mobile.dalnetia.DalneTiaFolderPicker.pickFolder(getContext(), new com.elnoren.mobile.dalnetia.DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(com.elnoren.mobile.dalnetia.bean.DalneTiaFile1 parentFolder,
                                       com.elnoren.mobile.dalnetia.bean.DalneTiaFile1 allFolder) {
                DalneTiaSaver saver = DalneTiaSaver.getInstance(getContext());
                saver.saveAttachmentFile(getContext(), att, parentFolder, allFolder,
                        new DalneTiaSaver.SaveCallback() {
                            @Override
                            public void onResult(int saveResult, String msg) {
                                CxToast.makeText(getContext(), msg).show();
                            }
                        });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public final Resource buildRootResource() {
        Resource obj2 = new Resource();
        // The root resource and its folder info both use cfid -1 and the current uid as owner.
        obj2.setCfid(-1L);
        obj2.setOwner(AccountManager.getInstance().getAccount().getUid());
        obj2.setCataid("100000017");
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setFolderName(getString(R.string.note_root));
        folderInfo.setUid(AccountManager.getInstance().getAccount().getUid());
        folderInfo.setCfid(-1L);
        obj2.setContent(GsonHolder.gson().toJson(folderInfo));
        return obj2;
    }


    public boolean isCurrentGroupDefault() {
        // This is false when no group is loaded.
        return group != null && group.getDeptId() == 10000;
    }

    public final void openGroupSupermarket() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public final Attachment buildGroupAttachment(AttChatGroup attChatGroup) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(30);
        AttMission attMission = new AttMission();
        attMission.setAtype(37);
        attachment.setAtt_mission(attMission);
        attachment.setAtt_chat_group(attChatGroup);
        return attachment;
    }

    public boolean isDefaultGroup(Group group) {
        if (group == null) {
            return false;
        }
        return group.getDeptId() == 10000;
    }

    public final void openMapViewer() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * 加载群聊话题列表
     */
    public final void loadGroupTopics() {
        loadingView.setVisibility(View.VISIBLE);
        // The loader is destroyed before initLoader because initLoader with an id that already
        // exists reuses the old loader and ignores the new arguments, so the request would keep
        // the previous URL. The loading view is shown before the account check, so a blank puid
        // returns with it still visible.
        loaderManager.destroyLoader(65313);
        String uid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isBlank(uid)) return;
        Bundle args = new Bundle();
        args.putString("apiUrl",
                ApiUrls.buildCreateAnnouncementUrl(uid, group.getId()));
        loaderManager.initLoader(65313, args, new GenericLoaderCallback());
    }

    public final boolean isTopicListEmpty() {
        // The list counts as empty only when the topics, the second topic list and the folders are
        // all empty.
        if (topics.isEmpty() && topicList2.isEmpty() && folders.isEmpty()) {
            return true;
        }
        return false;
    }

    public final void showSendGroupDialog() {
        CustomerDialog dialog = new CustomerDialog(activity);
        String message = "此群聊需要被邀请人同意才能加入,确定发送群聊？";
        dialog.addMessage(message);
        dialog.setPositiveButton("确定", (dialogInterface, i) -> {
            sendGroupChat(this);
            dialogInterface.dismiss();
        }).setNegativeButton("取消", null)
                .show();
    }

    public void shareGroupChat(String groupId, String groupName, ArrayList<String> groupImgs) {
        AttChatGroup attChatGroup = new AttChatGroup();
        attChatGroup.setGroupId(groupId);
        attChatGroup.setListPic(groupImgs);
        attChatGroup.setGroupName(groupName);
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        attachments.add(buildGroupAttachment(attChatGroup));
        TopicPublisher.getInstance().publishTopicWithAttachments(activity,
                group, AccountManager.getInstance().getAccount(), attachments, new TaskListener() {
                    @Override
                    public void onUpdateProgress(Object progress) {

                    }

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        // A null result is ignored without any message to the user.
                        if (result == null) {
                            return;
                        }
                        TData tData = (TData) result;
                        // A result code of 1 refreshes the list, and any other code shows the
                        // server's error message.
                        if (tData.getResult() == 1) {
                            getListView(TopicSubListFragment.this).k();
                        } else {
                            CxToast.makeText(getHostActivity(TopicSubListFragment.this), tData.getErrorMsg()).show();
                        }
                    }
                });
    }

    /**
     * @方法名称:canAddMember
     * @功能描述:判断是否有添加成员的权限
     * @param: [group]
     * @return: boolean
     */
    public final boolean canAddMember(Group group) {
        // Members can be added only when the group and its GroupAuth exist and addMem equals 1.
        return group != null && group.getGroupAuth() != null
                && group.getGroupAuth().getAddMem() == 1;
    }

    public final void updateRightButton() {
        LogFacade.createWriter().logger().i("TopicSubListFragment", "setBtnRight...");
        if (hideRight) {
            rightButton.setVisibility(View.GONE);
        } else if (isGroupJoined()) {
            if (canAddMember(group)) {
                List<String> menuItems = buildMenuItems();
                // When the only menu entry is forwardLabel, the button shares the group directly
                // instead of opening a one-item menu.
                if (menuItems.size() == 1 && StringUtils3.isEqual(menuItems.get(0), forwardLabel)) {
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared, 0, 0, 0);
                    rightButton.setOnClickListener(v -> {
                        // Each click handler wraps its work in an enter/exit pair for
                        // instrumentation, and exit must be reached on every path.
                        NBSActionInstrumentation.onClickEventEnter(v);
                        shareGroup(this);
                        NBSActionInstrumentation.onClickEventExit();
                    });
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
                    rightButton.setOnClickListener(v -> {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        showMenu(this);
                        NBSActionInstrumentation.onClickEventExit();
                    });
                    if (!menuItems.isEmpty()) {
                        rightButton.setVisibility(View.VISIBLE);
                    } else {
                        rightButton.setVisibility(View.GONE);
                    }
                }
            } else {
                // Members without add rights see the menu only in a group whose deptId is not
                // 10000 and that has some content.
                if (!isDefaultGroup(group) && !isTopicListEmpty()) {
                    List<String> menuItems = buildMenuItems();
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
                    rightButton.setOnClickListener(v -> {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        showMenu(this);
                        NBSActionInstrumentation.onClickEventExit();
                    });
                    if (!menuItems.isEmpty()) {
                        rightButton.setVisibility(View.VISIBLE);
                    } else {
                        rightButton.setVisibility(View.GONE);
                    }
                }else{
                    rightButton.setVisibility(View.GONE);
                }
            }
        } else {
            //不是群成员
            if (isTopicListEmpty()) {
                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared, 0, 0, 0);
                rightButton.setOnClickListener(v -> {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    shareGroup(this);
                    NBSActionInstrumentation.onClickEventExit();
                });
                rightButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // 提交结果
    public final void submitForwardResult() {
        GroupSelector.GroupSelectorCallback callback = GroupSelector.getInstance().getSelectorCallback();
        List<Group> groups = new ArrayList<>();
        if (group != null) {
            groups.add(group);
            // editorGroups must be non-null whenever group is set, because the group is pushed
            // here before the callback is checked.
            editorGroups.push(group);
        }
        if (callback != null) {
            // Topics are deduplicated, folders are sorted by id, and the topic order is then
            // reversed before being handed to the callback.
            selectedTopics2 = deduplicateTopics(selectedTopics2);
            checkedFolders = sortFoldersById(checkedFolders);
            if (selectedTopics2 != null && selectedTopics2.size() > 0) {
                Collections.reverse(selectedTopics2);
            }
            if (fixedGroupList != null && fixedGroupList.size() > 0) {
                callback.onSelectionComplete(fixedGroupList, selectedTopics2, checkedFolders, groups);
            } else {
                callback.onSelectionComplete(null, selectedTopics2, checkedFolders, groups);
            }
        }
        // The activity finishes with RESULT_OK even when no selector callback is registered.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * @方法名称:isGroupJoined
     * @功能描述:判断是否是群成员
     * @return: boolean
     */
    public boolean isGroupJoined() {
        return group != null && group.getStatus_join() == 1;
    }

    public final void updateDoneButton() {
        if (batchEditing) {
            // This emptiness check is taken before the lists are merged. fixedGroupList itself is
            // never changed here.
            boolean isGroupListEmpty = fixedGroupList.isEmpty();
            if (addedTopics != null && addedTopics.size() > 0) {
                // Added and selected items are appended on every call. Duplicate topics are
                // removed afterwards by deduplicateTopics, while folders are only sorted.
                selectedTopics2.addAll(addedTopics);
            }
            if (addedFolders != null && addedFolders.size() > 0) {
                checkedFolders.addAll(addedFolders);
            }
            if (selectedTopics != null && selectedTopics.size() > 0) {
                selectedTopics2.addAll(selectedTopics);
            }
            if (selectedFolders != null && selectedFolders.size() > 0) {
                checkedFolders.addAll(selectedFolders);
            }
            selectedTopics2 = deduplicateTopics(selectedTopics2);
            checkedFolders = sortFoldersById(checkedFolders);
            // The button is disabled only when there are no topics, no folders and no fixed
            // groups.
            if (selectedTopics2.isEmpty() && checkedFolders.isEmpty() && isGroupListEmpty) {
                rightButton.setEnabled(false);
                rightButton.setText(getString(R.string.comment_done));
                rightButton.setTextColor(0xff999999);
            } else {
                // Fixed groups count toward the total. For example, 2 topics, 1 folder and 1 fixed
                // group make the label "Done(4)".
                int selectedCount = selectedTopics2.size() + checkedFolders.size();
                if (fixedGroupList != null && fixedGroupList.size() > 0) {
                    selectedCount += fixedGroupList.size();
                }
                rightButton.setEnabled(true);
                rightButton.setText(getString(R.string.comment_done) + "(" + selectedCount + ")");
                rightButton.setTextColor(0xff0099FF);
            }
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public final void clearFolderUnread(TopicFolder folder) {
        for (TopicFolder folder1 : folders) {
            // Only the first folder with a matching id is reset. The folder argument must be
            // non-null.
            if (folder1.getId() == folder.getId()) {
                folder1.setUnReadCount(0);
                break;
            }
        }
    }

    /**
     * This returns hasMoreTopics.
     */
    public boolean isLoaded() {
        return hasMoreTopics;
    }

    /*
    * 设置新建话题按钮
    * */
    public final void updateNewTopicButton() {
        LogFacade.createWriter().logger().i("TopicSubListFragment", "setBtnRigth2...");
        if (isGroupJoined()) {
            rightButton2.setText("");
            rightButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
            rightButton2.setBackgroundResource(0);
            // The new-topic button appears only for members whose operation rights have add equal
            // to 1.
            if (operationAuth != null && operationAuth.getAdd() == 1) {
                rightButton2.setVisibility(View.VISIBLE);
                rightButton2.setOnClickListener(v -> {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // The click stops when the user-name check fails. The instrumentation exit is
                    // called on both return paths so every enter is paired.
                    boolean isFinish = UserNameChecker.ensureUserName(getContext(), false);
                    if (!isFinish) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    setNewTopicMode(this, 1);
                    startNewTopic(this);
                    NBSActionInstrumentation.onClickEventExit();
                });
            } else {
                rightButton2.setVisibility(View.GONE);
            }
        } else {
            rightButton2.setVisibility(View.GONE);
        }
    }

    public final void handleMenuAction(String menuItem, Attachment attachment, final Topic topic) {
        if (StringUtils3.isEqual(getString(R.string.forward_copy), menuItem)) {
            AttachmentShareHelper.copyAttachment(activity, attachment);
        } else if (StringUtils3.isEqual(getString(R.string.save_to_cloud), menuItem)) {
            saveToCloud(attachment);
        } else if (StringUtils3.isEqual(getString(R.string.topic_Report), menuItem)) {
            AttachmentShareHelper.reportAttachment(activity, attachment);
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_forward), menuItem)) {
            forwardAttachment(attachment, topic);
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_Delete), menuItem)) {
            CustomerDialog customerDialog = new CustomerDialog(activity);
            customerDialog.addMessage(getResources().getString(R.string.common_delete_remind));
            // Cancel dismisses the dialog itself. The delete button leaves dismissal to the
            // dialog.
            customerDialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), (dialog, which) -> {
                customerDialog.dismiss();
            });
            customerDialog.setPositiveButton(getString(R.string.topiclist_code_Delete), (dialog, which) -> {
                deleteTopic(this, topic, "");
            });
            customerDialog.show();
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_Top), menuItem)) {
            loadTopicPage(topic);
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_Unpin), menuItem)) {
            loadTopicInfo(topic);
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_Move), menuItem)) {
            openTopicFolderList(topic);
        }
    }


    public final boolean isCourseAttachment(Attachment attachment) {
        // This is true only for type-15 attachments whose course part exists and has type 1.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse course = attachment.getAtt_chat_course();
            if (course != null && course.getType() == 1) {
                return true;
            }
        }
        return false;
    }

    public final void applyTopicResult(String result, Result r, boolean cached) {
        TopTopicList topTopicList = null;
        List<Topic> newList = null;
        if (cached) {
            // The anonymous subclass keeps the full generic type Result<TopTopicList> so the
            // cached JSON is parsed into TopTopicList rather than a raw map.
            Result r2 = (Result) GsonHolder.gson().fromJson(result, new com.google.gson.reflect.TypeToken<Result<TopTopicList>>() {
            }.getType());
            if (r2 != null) topTopicList = (TopTopicList) r2.getData();
        } else {
            topTopicList = (TopTopicList) r.getData();
            // Only network results are cached, and only when the raw body is non-empty, a group
            // and a folder are both set, and listType is not 1. Cached input is never written
            // back.
            if (!TextUtils.isEmpty(r.getRawData()) && group != null && currentFolder != null && listType != 1) {
                groupDao.saveCacheInFolder(group.getId(), group.getId(), 1, AccountManager.getInstance().getAccount().getPuid(), r.getRawData(), currentFolder.getFolder_uuid());
            }
        }
        if (topTopicList != null) {
            newList = topTopicList.getList();
            for (Topic tp : newList) {
                // Only topics created at or after lastUpdateTime, and by someone other than the
                // current account, get the flag. The creator is checked by puid and by uid, and
                // createrId is turned into a string with + "" for the uid comparison.
                if (tp.getCreate_time() >= lastUpdateTime && !StringUtils3.isEqual(tp.getCreate_puid(), AccountManager.getInstance().getAccount().getPuid())
                        && !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), tp.getCreaterId() + "")) {
                    tp.setAlreadlyRead(1);
                }
            }
        }
        // topicList2 is replaced on each call, not appended to. A null or unparsable result leaves
        // it empty.
        if (topicList2 != null && topicList2.size() > 0) {
            topicList2.clear();
        }
        if (newList != null) {
            topicList2.addAll(newList);
        }
        adapter.notifyDataSetChanged();
        // Each path moves on to its own next step: network results continue with loadTopics2,
        // cached results with loadCachedTopics.
        if (!cached) {
            loadTopics2();
        } else {
            loadCachedTopics();
        }
    }

    public final void markTopicRead(Topic topTopic) {
        for (Topic topic : topics) {
            // Only the first topic with a matching id is updated.
            if (topTopic.getId() == topic.getId()) {
                topic.setAlreadlyRead(0);
                break;
            }
        }
    }
    public final boolean isBlankTopic(Topic topTopic, Attachment attachment) {
        boolean isTitleEmpty = StringUtils3.isBlank(topTopic.getTitle());
        boolean isContentEmpty = StringUtils3.isBlank(topTopic.getContent());
        boolean isAttachmentEmpty = (attachment != null);
        boolean isImageEmpty = (topTopic.getContent_imgs().size() == 0);
        return isTitleEmpty && isContentEmpty && isImageEmpty && isAttachmentEmpty;
    }

    public final void loadCachedTopics() {
        // The cache is always read for page 0, so only the first page can be restored offline.
        pageIndex = 0;
        GroupInTopicCache cache = this.cacheDao.getCacheByFolder(
                AccountManager.getInstance().getAccount().getPuid(),
                group.getId(), pageIndex + "", currentFolder.getFolder_uuid());
        if (cache != null) {
            restoreCachedTopics(cache.getCacheContent());
        } else {
            updateEmptyHint();
            contentView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            cacheLoadingView.setVisibility(View.GONE);
        }
    }

    public final HashMap<String, String> buildUserParams() {
        HashMap<String, String> params = new HashMap<>();
        // puid is sent only when uid is blank. Likewise bbsid is preferred, and circleId is sent
        // only when bbsid is empty.
        if (StringUtils3.isBlank(AccountManager.getInstance().getAccount().getUid())) {
            params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        } else {
            params.put("uid", AccountManager.getInstance().getAccount().getUid());
        }
        if (group != null) {
            if (!TextUtils.isEmpty(group.getBbsid())) {
                params.put("bbsid", group.getBbsid());
            } else {
                params.put("circleId", group.getId());
            }
        }
        return params;
    }

    public final boolean isKeyboardShown(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int visibleHeight = decorView.getHeight();
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // The keyboard counts as shown when the decor height, minus the visible frame bottom,
        // minus the navigation bar is non-zero. For example, 2400 - 1500 - 0 = 900 means shown,
        // and 2400 - 2400 - 0 = 0 means hidden.
        return (visibleHeight - r.bottom - getNavigationBarHeight()) != 0;
    }

    public final void setupGroupView() {
        // A GroupAuth is filled in so that later getGroupAuth() reads, such as in canAddMember,
        // return an object.
        if (group.getGroupAuth() == null) {
            group.setGroupAuth(new GroupAuth());
        }
        // Only groups with deptId below 9000 are recorded in the recent list.
        if (group.getDeptId() < 9000) {
            RecentManager.getInstance().recordGroup(getActivity(), group);
        }
        // groupInfoLoaded is set and the adapter gets the group before the content and topics are
        // reloaded, so those steps see the loaded group.
        groupInfoLoaded = true;
        adapter.setGroup(group);
        // A folder view shows the folder's name, and otherwise the group's name is shown.
        if (currentFolder == null) {
            updateTitle(group.getName());
        } else {
            this.titleText.setText(currentFolder.getName());
        }
        refreshContent();
        refreshIntroImage();
        reloadTopics(false);
    }

    public final void loadFolderTopics(TopicFolder folder, int mode) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        // 加载文件夹
        loaderManager.destroyLoader(6);
        Bundle args = new Bundle();
        String url = ApiUrls.getDeleteTopicFolderUrl(group.getId(), group.getBbsid(), folder.getId() + "",
                folder.getFolder_uuid(), mode);
        args.putString("apiUrl", url);
        loaderManager.initLoader(6, args, new GenericLoaderCallback(folder));
        // The folder's unread records are deleted as soon as the request starts, whatever the load
        // result turns out to be.
        com.elnoren.mobile.group.dao.TopicFolderUnreadDao.getInstance(activity, uid).deleteByFolderId(folder.getId() + "");
    }

}
