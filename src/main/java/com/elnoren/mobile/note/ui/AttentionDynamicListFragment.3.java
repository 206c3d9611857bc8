package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import androidx.loader.app.LoaderManager;
import app.util4.CommonUtils2;
import selection.ContactSelectionCache;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.NoteFloatManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.TDynamicRecommendList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.util.NoteRecordHelper;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import home.callback.RefreshListener;
import chat.listener2.SearchPresenter;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AttentionDynamicListFragment extends MainPageBaseFragment implements View.OnClickListener, NoteListTitleBar.NoteGroupListener,
        NightModeHelper.NightModeListener, SearchPresenter, ShareDynamicRecommendItemView.OnRecommendItemClickListener
        , ShareDynamicRecommendItemProvider.OnLoadMoreListener, SwipeRecyclerView.g_2 {
    public static final int LOADER_ID_NOTE = 18;
    public static final int REQUEST_CODE_LOGIN = 62227;

    public String groupId;
    public Activity activity;
    public LiveStatusManager chatManager;
    public RefreshListener loadMoreHelper;
    public View loadingView;
    public TextView titleView;
    public DynamicListTitleBar titleBar;
    public DynamicSwipeRecyclerView recyclerView;
    public View container;
    public List<Parcelable> dataList;
    public ShareDynamicListAdapterNew adapter;

    public int pageIndex2 = 1;
    public String indexId = "";
    public SqliteNoteDao noteDao;
    public int loadState = 0;
    public int listType = 1;

    /**
     * 合并推荐列表数据
     */
    public final void mergeRecommendList(TDynamicRecommendList<DynamicRecommend> recommendList) {
        List<DynamicDataInfo> listTag = recommendList.getListTag();
        List<DynamicRecommend> list = recommendList.getList();
        int type = 0;
        if (list != null && !list.isEmpty()) {
            type = list.get(0).getType();
        }
        if (type != 0) {
            filterRecommends(list, type);
            // Page one builds a new recommend block. Every later page only extends the block that
            // page one placed.
            if (pageIndex2 != 1) {
                // later pages append to the recommend block already in the list
                int index = 0;
                DynamicRecommendList recommendList1 = null;
                // Only the first DynamicRecommendList in dataList is found. If there are several
                // blocks, later pages all go into the first one.
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable data = dataList.get(i);
                    if (data instanceof DynamicRecommendList) {
                        recommendList1 = (DynamicRecommendList) data;
                        index = i;
                        break;
                    }
                }
                // If page one never added a block, later pages are dropped rather than creating
                // one here.
                if (recommendList1 == null) {
                    return;
                }
                List<DynamicRecommend> recommendList2 = recommendList1.getList();
                // An empty existing block is never extended. Neither is the block when the
                // incoming page is empty.
                if (recommendList2.isEmpty() || list.isEmpty()) {
                    return;
                }
                recommendList2.addAll(list);
                recommendList1.setList(recommendList2);
                // Removing and re-adding at the same index keeps the block in its place in the
                // feed.
                dataList.remove(index);
                dataList.add(index, recommendList1);
                adapter.notifyDataSetChanged();
            } else {
                if (!list.isEmpty() && !dataList.isEmpty()) {
                    DynamicRecommendList list1 = new DynamicRecommendList();
                    list1.setType(type);
                    list1.setList(list);
                    // With at least 10 items, the block goes in at index 9 and becomes the 10th
                    // entry. For example, with 25 items it lands at position 10 and the list grows
                    // to 26. With fewer items it is appended at the end.
                    if (dataList.size() >= 10) {
                        dataList.add(9, list1);
                    } else {
                        dataList.add(list1);
                    }
                }
                // Tags are prepended after the block is inserted, so the block moves down by the
                // tag count. With 3 tags, a block placed at index 9 ends up at index 12. Nothing
                // is added to an empty dataList.
                if(listTag != null && !listTag.isEmpty()&&!dataList.isEmpty()) {

                    for(DynamicDataInfo dynamicDataInfo:listTag){
                        // Every prepended tag is marked with setIsActivity(1) before it enters the
                        // list.
                        dynamicDataInfo.setIsActivity(1);
                    }
                    dataList.addAll(0, listTag);
                }
            }
        }
    }

    /**
     * Opens the contact picker in group-member mode, limited to persons and with an empty
     * preselection. The result comes back with request code 1004.
     */
    public void openGroupMemberPicker(PersonGroup person) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.KEY_CHOOSE_MODE, CommonConstants.CHOOSE_MODE_GROUP_MEMBER);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("pid", "");
        bundle.putString("from", "addGroupMember");
        bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_ADD_GROUP_MEMBER);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        bundle.putParcelable("personGroup", person);
        bundle.putInt("falg", 101);
        // The shared selection cache is reset to match the empty "selectedItems" list, so the
        // picker starts with nothing selected.
        ContactSelectionCache.setSelectedItems(new ArrayList<>());
        FragmentLauncher.startFragmentForResultFromFragment(this, AllContactNewFragment2.class, bundle,
                1004);

    }

    public void setRefreshFinishListener(RefreshListener listener) {
        this.loadMoreHelper = listener;
    }

    public LoaderManager loaderManager;

    public final void loadCircleInfo(DynamicDataInfo dataInfo) {
        try {
            // LoaderManager.initLoader reuses a live loader with the same id and ignores the new
            // bundle. Destroying it first forces a fresh request for this circle.
            loaderManager.destroyLoader(6);
            loadingView.setVisibility(View.VISIBLE);
            String urlCircle = ApiUrls.showCircleActivityUrl(dataInfo.getTopic().getCircleId(), AccountManager.getInstance().getAccount().getUid(), 0);
            Bundle bundle = new Bundle();
            bundle.putString("url", urlCircle);
            // Any exception while building the request is printed and not rethrown. The loading
            // view may already be visible at that point.
            loaderManager.initLoader(6, bundle, new GroupVisibleCancelCallback(dataInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setFollowStatus(DynamicDataInfo dataInfo, String puid, int followsign) {
        // Destroyed first so initLoader runs with this call's URL instead of a previous one.
        loaderManager.destroyLoader(2);
        loadingView.setVisibility(View.VISIBLE);
        String urlCircle = ApiUrls.updateShieldingUserUrl(AccountManager.getInstance().getAccount().getPuid(), puid, followsign);
        Bundle bundle = new Bundle();
        bundle.putString("url", urlCircle);
        loaderManager.initLoader(2, bundle, new ShieldNoteCallback(dataInfo));
    }

    @Override
    public void onGroupItemClick(DynamicGroup group) {
        // Groups with a non-positive id are not openable and are ignored.
        if (group.getId() <= 0) {
            return;
        }
        GroupUtils.openGroupById(getActivity(), group.getId() + "", null, group.getName());
    }

    @Override
    public void onCreateGroupRequested() {
    }

    public void forwardDynamic(DynamicDataInfo dataInfo) {
        if (dataInfo == null) {
            return;
        }
        openDynamic(dataInfo, 3);
    }

    public final void shareDynamicContent(DynamicDataInfo dataInfo) {
        if (dataInfo == null) {
            return;
        }
        // Type 1 is a topic, and any other type is treated as a note. For a topic, a Group is
        // built from the circle and attached, so the forwarded topic carries its circle.
        if (dataInfo.getType() == 1) {
            Topic4Newest topic = dataInfo.getTopic();
            Group4Newest circle = dataInfo.getCircle();
            Group group = new Group();
            group.setId(circle.getId());
            group.setLogo(circle.getLogo());
            group.setName(circle.getName());
            group.setIsCheck(circle.getIsCheck());
            topic.setGroup(group);
            // A circle with isCheck 1 asks for confirmation before forwarding. Otherwise the topic
            // is forwarded at once.
            if (circle.getIsCheck() == 1) {
                showTopicShareDialog(topic);
            } else {
                forwardTopic(topic);
            }
        } else {
            NoteInfo note = dataInfo.getNote();
            Note localNote = noteDao.getNote(note.getCid());
            // A locally stored note whose edit status is 5 or 3 is not forwarded. Only a toast is
            // shown. A note with no local copy is shared normally.
            if (localNote != null && (localNote.getEditStatus() == 5
                    || localNote.getEditStatus() == 3)) {
                CxToast.makeText(activity, getString(R.string.forward_note_sync_message)).show();
                return;
            }
            shareNote(note);
        }
    }

    public final void openDynamicSource(DynamicDataInfo dataInfo) {
        int type = dataInfo.getType();
        if (type == 1) {
            int circleId = dataInfo.getTopic().getCircleId();
            // Topics without a positive circle id have no group to open.
            if (circleId <= 0) {
                return;
            }
            GroupUtils.openGroupById(getActivity(), circleId + "", null, dataInfo.getTopic().getCircleName());
        } else if (type == 2) {
            NoteInfo note = dataInfo.getNote();
            // The list title is the notebook name followed by the creator in parentheses, for
            // example "Book(Author)". Types other than 1 and 2 do nothing.
            openShareNoteList(note.getNotebookCid(), note.getNotebookName() + "(" + note.getCreaterName() + ")");
        }
    }

    public final void shareNote(NoteInfo note) {
        if (note == null) {
            return;
        }
        // another user's private or limited note needs a confirmation first
        if (!StringUtils3.isEqual(note.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())
                && (note.getOpenedState() == 0
                || note.getOpenedState() == 2)) {
            showNoteShareDialog(note);
            return;
        }
        forwardNoteDirectly(note);
    }

    public final void openShareNoteList(String notebookCid, String notebookName) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", notebookCid);
        intent.putExtra("noteBookName", notebookName);
        startActivity(intent);
    }

    public final void forwardTopic(Topic topic) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(ForwardAttachmentFactory.createTopicAttachment(topic));
        ForwardAttachmentFactory.startForwardSingle(activity, sourceData);
    }

    public final void forwardNoteDirectly(NoteInfo noteInfo) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo));
        ForwardAttachmentFactory.startForwardSingle(activity, sourceData);
    }

    public final void openDynamicDetail(DynamicDataInfo dataInfo) {
        if (dataInfo == null) {
            return;
        }
        openDynamic(dataInfo, 2);
    }

    /**
     * Reapplies skin colors for the current night mode. All referenced views must already be
     * created.
     */
    public final void applyThemeColors() {
        container.setBackgroundResource(
                NightModeHelper.getSkinResId(activity, R.color.background));
        recyclerView.setBackgroundResource(
                NightModeHelper.getSkinResId(activity, R.color.background));
        titleView.setTextColor(
                NightModeHelper.getSkinColor(activity, R.color.CommentTextColor));
        titleBar.titleText.setTextColor(
                NightModeHelper.getSkinColor(activity, R.color.CommentTextColor));
        titleBar.setTitleBackgroundColor(NightModeHelper.getSkinResId(activity, R.drawable.top_toolbar_bg));
    }

    public final void updateCircleTop(DynamicDataInfo dataInfo, boolean isTop) {
        // Destroyed first so the new top flag is sent instead of a reused loader's result.
        loaderManager.destroyLoader(34);
        String url = ApiUrls.attentionCircleUrl(dataInfo.getCircle().getId(), AccountManager
                .getInstance().getAccount().getUid(), isTop ? 1 : 0);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(34, bundle, new AttentionToggleCallback(dataInfo, isTop));
    }

    /**
     * Only notes with a local copy can be moved. When the local note is missing, the click does
     * nothing.
     */
    public void moveNoteToFolder(DynamicDataInfo dataInfo) {
        if (dataInfo.getNote() == null) {
            return;
        }
        Note localNote = noteDao.getNote(dataInfo.getNote().getCid());
        if (localNote != null) {
            Intent intent = new Intent(activity, MoveFolderActivity.class);
            // The note is passed to MoveFolderActivity without its editor data. The result returns
            // with request code 662.
            localNote.setEditorData(null);
            intent.putExtra("selNote", localNote);
            startActivityForResult(intent, 662);
        }

    }

    public void updatePersonTop(String uid, boolean isTop) {
        // Destroyed first so each toggle issues its own request.
        loaderManager.destroyLoader(33);
        String url = ApiUrls.getUpdateFollowTopSignUrl(AccountManager
                .getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), "", uid, isTop ? 1 : 0);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        // The contact passed to the callback carries only the uid and the requested top sign.
        ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
        contactPersonInfo.setUid(uid);
        contactPersonInfo.setTopsign(isTop ? 1 : 0);
        loaderManager.initLoader(33, bundle, new ContactTopCallback(contactPersonInfo));
    }

    public final void showNoteShareDialog(final NoteInfo note) {
        CustomerDialog mDialog = new CustomerDialog(activity);
        // Opened state 0 and 2 each get their own message. Any other state shows the dialog with
        // no message, though shareNote only calls this for 0 and 2.
        if (note.getOpenedState() == 0) {
            mDialog.addMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (note.getOpenedState() == 2) {
            mDialog.addMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        mDialog.setNegativeButton(R.string.cancel, null);
        mDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AttentionDynamicListFragment.onNoteSelected(AttentionDynamicListFragment.this, note);
            }
        });
        mDialog.show();
    }

    public final void showTopicShareDialog(final Topic4Newest topic) {
        CustomerDialog mDialog = new CustomerDialog(activity);
        mDialog.addMessage(getString(R.string.forward_topic_share_message));
        mDialog.setNegativeButton(R.string.cancel, null);
        mDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AttentionDynamicListFragment.onTopicSelected(AttentionDynamicListFragment.this, topic);
            }
        });
        mDialog.show();
    }

    public void createNote(String action) {
        // Creating a note requires a user name. Without one, nothing happens.
        if (!UserNameChecker.ensureUserName(getContext(), false)) {
            return;
        }
        createNoteWithContent(action, null, null);
    }

    public void createNoteWithContent(final String action, final ArrayList<Attachment> attachmentList,
                                      final ArrayList<ForwardPictureInfo> pictureList) {
        // Repeated taps within 1000 ms are ignored, so only one editor opens.
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }

        // The editor intent is built only after the floating note is dismissed. Everything below
        // runs in that callback.
        NoteFloatManager.getInstance(activity).notifyDismiss(activity, new NoteFloatManager.OnDismissCallback() {
            @Override
            public void onDone() {

                Intent intent = new Intent(activityOf(AttentionDynamicListFragment.this), CreateNoteActivity.class);
                String recordBookCid = NoteRecordHelper.resolveNoteBookCid(activityOf(AttentionDynamicListFragment.this), 1);
                NoteBook notebook;
                // A resolved cid of "-1" gets a placeholder NoteBook without a database lookup.
                // Any other non-empty cid is loaded from NoteBookDao.
                if (!TextUtils.isEmpty(recordBookCid)) {

                    if ("-1".equals(recordBookCid)) {
                        notebook = new NoteBook();
                        notebook.setCid("-1");
                    } else {
                        notebook = NoteBookDao.getInstance(activityOf(AttentionDynamicListFragment.this)).getNoteBookByCid(recordBookCid);
                    }
                } else {
                    // With no recorded notebook, a default one named "个人笔记" is created.
                    NoteBookDao notebookDao = getNotebookDao(AttentionDynamicListFragment.this);
                    notebook = notebookDao.createNoteBook(null, "个人笔记");
                }

                intent.putExtra("noteBook", notebook);
                intent.putExtra("action", action);
                intent.putExtra("useNewEditor", true);
                intent.putExtra("isSaveDraft", true);
                // Attachments and pictures are added only when given, so a plain create sends
                // neither extra.
                if (attachmentList != null) {
                    intent.putExtra("listAttachment", attachmentList);
                }
                if (pictureList != null) {
                    intent.putExtra("pictureList", pictureList);
                }
                intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_CREATE_NOTE);
                // List type 3 opens the editor without waiting for a result. Other types expect a
                // result under request code 62226.
                if (listType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, 62226);
                }
            }
        });
    }
}
