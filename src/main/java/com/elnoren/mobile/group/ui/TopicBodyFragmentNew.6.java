package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import app.book.ThrottleGate;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.course.persistence.ActiveRepository;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.IaskInfo;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.viewmodel.TopicRecycleViewModel;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.layer.AttDomHelper;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import app.content.GsonHolder;
import event.LiveEvent;
import app.net2.Resource2;
import event.RefreshEvent;
import event.TopicReplyRefreshEvent;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import app.event2.TopicHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 话题详情
 */
@NBSInstrumented
public class TopicBodyFragmentNew extends BaseFragment2 implements
        BackPressHandler,
        SearchPresenter,
        EditorActionCallback,
        View.OnClickListener,
        LiveStatusCache.LiveStatusListener,
        BaseReplyEditorFragment.ReplyCompletedListener,
        NoteDetailWebView.OperationCallback {

    public static final int REQUEST_CODE_ACTION = 0xff01;
    public static final int LOADER_TOPIC_DETAIL = 0xffa7;
    public static final int DEFAULT_PAGE_SIZE = 12;

    public TopicReplyAdapterNew replyAdapter;
    public TopicDetailViewModel detailViewModel;
    public EditorJsBridge htmlEditor;
    public ImageView headerImage;
    public Button praiseButton;
    public boolean editable;
    public boolean refreshing;
    public View loadingView;
    public boolean audioPlaying;
    public CourseGroupClassItem courseGroupClassItem;
    public TopicReply parentReply;
    public long targetReplyId;
    public TopicReply editingReply;
    public TextView hintView;
    public TopicFolder topicFolder;
    public LiveData<TDataList<TopicReply>> replyListData;
    public LiveStatusCache editorManager;
    public TopicBody topicBody;
    public int currentPage;
    public AttDomHelper attDomHelper;
    public int fromType;
    public TopicReply selectedReply;
    public TopicRecycleViewModel recycleViewModel;
    public LiveData<TData<String>> deleteResultLiveData;
    public NoteDetailHeaderView headerView;
    public Group group;
    public NoteHeadInfo noteHeadInfo;
    public Topic topic;
    public Activity activity;
    public IaskInfo iaskInfo;
    public boolean hasLoaded = false;
    public Intent editIntent = new Intent();
    public List<Parcelable> parcelableList = new ArrayList<>();
    public List<TopicReply> replies = new ArrayList<>();
    public List<TopicReply> filteredReplies = new ArrayList<>();
    public boolean foldersChanged = false;
    public int maxWidth = 1080;
    public Handler handler = new Handler();
    public String activeId = "";

    public boolean supportAudioPlay() {
        return audioPlaying;
    }

    public final void startReply(TopicReply parent) {
        setReplyTarget(parent, -1);
    }

    @Override
    public LiveStatus getLiveStatus(Attachment att) {
        return editorManager.getLiveStatus(att.getCid());
    }

    public final void onAttachmentMenuClick(String title, Attachment attachment) {
        // The menu item is matched on its displayed title, so each branch depends on the localized
        // string resources staying distinct.
        if (StringUtils3.isEqual(activity.getString(R.string.save_to_cloud), title)) {
            saveToCloud(attachment);
        } else if (StringUtils3.isEqual(activity.getString(R.string.grouplist_forward), title)) {
            forwardAttachment(attachment);
        } else if (StringUtils3.isEqual(activity.getString(R.string.topiclist_code_Edit), title)) {
            openEditTopic();
        } else if (StringUtils3.isEqual(activity.getString(R.string.grouplist_Delete), title)) {
            deleteTopic("");
        } else if (StringUtils3.isEqual(activity.getString(R.string.grouplist_Top), title) ||
                StringUtils3.isEqual(activity.getString(R.string.grouplist_Unpin), title)) {
            // pin and unpin are not handled from this menu
        } else if (StringUtils3.isEqual(activity.getString(R.string.common_move), title)) {
            openFolderList(topic);
        } else if (StringUtils3.isEqual(activity.getString(R.string.topic_Report), title)) {
            openReport("topic", topicBody.getId());
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public final void setReplyTarget(TopicReply parent, int position) {
        parentReply = parent;
        showReplyEditor(0, false, position);
    }

    @Override
    public void onAttachmentClicked(Attachment attachment) {
    }

    @Override
    public void onVisibleRangeChanged(int firstY, int lastY) {
    }

    /**
     * A null topic leaves the screen unchanged and shows no loading view.
     */
    public final void loadTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The loader is destroyed before initLoader so a fresh load with the new URL runs;
        // initLoader on a live id would reuse the old loader and its arguments.
        getLoaderManager().destroyLoader(65286);
        String apiUrl = ApiUrls.getTopicUrl(AccountManager.getInstance().getAccount().getPuid(), topic.getUuid());
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(65286, bundle, new TopicLoaderCallbacks());
    }

    public final boolean isFromCheckList() {
        // Check-list origins are fromType 20 and 21; 21 also changes which recovery call
        // restoreTopic uses.
        return fromType == 21 || fromType == 20;
    }

    public final void openReport(String type, long sourceId) {
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", type);
        bundle.putLong("sourceId", sourceId);
        // The report's source content holds the group's bbsid as JSON, or an empty string when no
        // group is set.
        String sourceContent = group != null ? "{\"bbsid\":" + group.getBbsid() + "}" : "";
        bundle.putString("sourceContent", sourceContent);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * 观察话题操作
     */
    public final void observeTopicOperation(Topic topic) {
        // The result of this call is kept in deleteResultLiveData, which restoreTopic also writes,
        // so only the latest operation's data is held there.
        deleteResultLiveData = recycleViewModel.deleteResources(group.getBbsid(), "" + topic.getdId());
        deleteResultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> result) {
                // On success the topic lists, recycle list and check list are told to refresh
                // before the activity closes; a result other than 1 only shows the server's error
                // text.
                if (result.getResult() == 1) {
                    TopicBodyFragmentNew fragment = TopicBodyFragmentNew.this;
                    // The live event is posted only for discussion groups.
                    if (fragment.isDiscussGroup(TopicBodyFragmentNew.groupOf(fragment))) {
                        EventBus.getDefault().post(new LiveEvent(1));
                    }
                    TopicManager.getInstance().handleTopicUpdate(TopicBodyFragmentNew.topicOf(TopicBodyFragmentNew.this));
                    EventBus.getDefault().post(new TopicHolder(TopicBodyFragmentNew.topicOf(TopicBodyFragmentNew.this)));
                    EventBus.getDefault().post(new RefreshEvent("recycle_list"));
                    EventBus.getDefault().post(new RefreshEvent("topicCheckList"));
                    CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), "" + result.getMsg()).show();
                    // Finishing the activity ends this screen, so nothing after a successful
                    // delete should rely on the fragment staying visible.
                    TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this).finish();
                } else {
                    CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), "" + result.getErrorMsg()).show();
                }
            }
        });
    }

    public boolean isFromCourseGroup() {
        return fromType == 7;
    }

    public final void observeCoursePersistence() {
        ActiveRepository.getInstance().getActiveInfo(activeId).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> data) {
                if (!data.isLoading()) {
                    if (data.isSuccess()) {
                        Result result = data.data;
                        if (result != null) {
                            TopicBodyFragmentNew.handleTopicResult(TopicBodyFragmentNew.this, result);
                        }
                    } else {
                        data.isError();
                    }
                }
            }
        });
    }

    @Override
    public void onReport() {
        openReport("topic", topicBody.getId());
    }

    @Override
    public void insertVideo(String url) {
        WebViewerLauncher.openUrl(activity, url);
    }

    /**
     * 删除话题
     */
    public final void deleteTopic(String reason) {
        // An empty or null reason leaves the options map empty, so the request carries no reason
        // field.
        Map<String, String> options = new HashMap<>();
        if (!TextUtils.isEmpty(reason)) {
            options.put("reason", reason);
        }

        detailViewModel.deleteTopic(group.getId(), String.valueOf(topic.getId()), options).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                // On success the same update and holder events go out as after a recycle delete,
                // but the recycle and check lists are not refreshed here.
                if (stringTData.getResult() == 1) {
                    TopicBodyFragmentNew fragment = TopicBodyFragmentNew.this;
                    if (fragment.isDiscussGroup(TopicBodyFragmentNew.groupOf(fragment))) {
                        EventBus.getDefault().post(new LiveEvent(1));
                    }
                    TopicManager.getInstance().handleTopicUpdate(TopicBodyFragmentNew.topicOf(TopicBodyFragmentNew.this));
                    EventBus.getDefault().post(new TopicHolder(TopicBodyFragmentNew.topicOf(TopicBodyFragmentNew.this)));
                    CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), "" + stringTData.getMsg()).show();
                    TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this).finish();
                } else {
                    CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), "" + stringTData.getErrorMsg()).show();
                }
            }
        });
    }

    public boolean isFromClassGroup() {
        return fromType == 8;
    }

    public final void saveToCloud(final Attachment attachment) {
        DalneTiaFolderPicker.pickFolder(getContext(), new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                DalneTiaSaver.getInstance(TopicBodyFragmentNew.this.getContext())
                        .saveAttachmentFile(TopicBodyFragmentNew.this.getContext(), attachment, chooseFolder, rootFolder,
                                new DalneTiaSaver.SaveCallback() {
                                    @Override
                                    public void onResult(int resultCode, String message) {
                                        CxToast.makeText(TopicBodyFragmentNew.this.getContext(), message).show();
                                    }
                                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onDataReceived(String json) {
    }

    /**
     * A type of 1 deletes the whole topic with the chosen reason; any other type deletes the
     * selected reply, and does nothing if none is selected.
     */
    public final void onDeleteReasonSelected(int type, Intent data) {
        String reason = data.getStringExtra("reasonName");
        if (type == 1) {
            deleteTopic(reason);
        } else {
            TopicReply reply = this.selectedReply;
            if (reply != null) {
                deleteReply(reply, reason);
            }
        }
    }

    public boolean isFromMessage() {
        return fromType == 3 || fromType == 10 || fromType == 6;
    }

    public final void locateReply() {
        // Locating runs only when a target reply id is set and replies are loaded; a target that
        // cannot be found shows a hint instead.
        if (targetReplyId != 0L && replies.size() > 0) {
            int position = findReplyPosition(parcelableList);
            if (position >= 0) {
                if (position < replyAdapter.getItemCount()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 500L);
                }
            } else {
                CxToast.makeText(activity, getString(R.string.topiclist_code_ReplyHint)).show();
            }
        }
    }

    /**
     * 删除回复
     */
    public final void deleteReply(final TopicReply reply, String reason) {
        Map<String, String> options = new HashMap<>();
        if (!TextUtils.isEmpty(reason)) {
            options.put("reason", reason);
        }
        detailViewModel.deleteReply(topic.getId(), String.valueOf(reply.getId()), options).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                // A null result is ignored, so no toast appears and no state changes.
                if (stringTData != null) {
                    if (stringTData.getResult() == 1) {
                        CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), "" + stringTData.getMsg()).show();
                        TopicBodyFragmentNew.handleReplyClick(TopicBodyFragmentNew.this, reply);
                        // The reply count is lowered only while it is above zero, so it never goes
                        // negative; the pending replies counter drops by one in step with it.
                        if (TopicBodyFragmentNew.topicBodyOf(TopicBodyFragmentNew.this) != null
                                && TopicBodyFragmentNew.topicBodyOf(TopicBodyFragmentNew.this).getReply_count() > 0) {
                            TopicBodyFragmentNew.topicBodyOf(TopicBodyFragmentNew.this)
                                    .setReply_count(TopicBodyFragmentNew.topicBodyOf(TopicBodyFragmentNew.this).getReply_count() - 1);
                            TopicBodyFragmentNew.decrementPendingReplies(TopicBodyFragmentNew.this);
                        }
                        EventBus.getDefault().post(new TopicReplyRefreshEvent());
                        EventBus.getDefault().post(new TopicItem(TopicBodyFragmentNew.topicOf(TopicBodyFragmentNew.this), true));
                        // The topic is reloaded after the delete so the shown body matches the
                        // server.
                        TopicBodyFragmentNew.onTopicLoaded(TopicBodyFragmentNew.this);
                    } else {
                        CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), "" + stringTData.getErrorMsg()).show();
                    }
                }
            }
        });
    }

    public boolean isFoldersChanged() {
        return foldersChanged;
    }

    public final void scrollToReply(final int location) {
        if (location != -1) {
            // Posting with a delay gives the list time to lay out the new rows before scrolling; a
            // location of -1 means no target and skips the scroll.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been removed during the 200 ms delay, so the recycler
                    // view is touched only while still added and not detached.
                    if (TopicBodyFragmentNew.this.isAdded() && !TopicBodyFragmentNew.this.isDetached()) {
                        // Order 1 jumps straight to the position; any other order scrolls smoothly
                        // to location + 3, e.g. location 5 targets row 8, so the reply lands
                        // further into view.
                        if (TopicBodyFragmentNew.replyOrderOf(TopicBodyFragmentNew.this).getOrders() == 1) {
                            TopicBodyFragmentNew.recyclerViewOf(TopicBodyFragmentNew.this).scrollToPosition(location);
                        } else {
                            TopicBodyFragmentNew.recyclerViewOf(TopicBodyFragmentNew.this).smoothScrollToPosition(location + 3);
                        }
                    }
                }
            }, 200L);
        }
    }

    @Override
    public void onLiveStatusChanged(String cid, LiveStatus status) {
        // Status is sent to the editor only when it serialises to a non-empty string; a
        // serialisation failure leaves the editor unchanged.
        if (htmlEditor != null) {
            String state = "";
            try {
                state = GsonHolder.gson().toJson(status);
            } catch (Exception ignored) {
            }
            if (!StringUtils3.isEmpty(state)) {
                htmlEditor.liveStatus(cid, state);
            }
        }
    }

    public final void restoreTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        // fromType 21 uses the checked-topic recovery call; every other origin uses the plain
        // recovery.
        if (fromType == 21) {
            deleteResultLiveData = recycleViewModel.recoverCheckedTopic("", "" + topic.getUuid());
        } else {
            deleteResultLiveData = recycleViewModel.recoverTopic("", "" + topic.getUuid());
        }
        deleteResultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    TopicBodyFragmentNew.onTopicRestored(TopicBodyFragmentNew.this);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("topic", TopicBodyFragmentNew.topicOf(TopicBodyFragmentNew.this));
                    intent.putExtras(bundle);
                    // The restored topic is returned as RESULT_OK under the key "topic" so the
                    // caller can update its list before this activity finishes.
                    TopicBodyFragmentNew.this.getActivity().setResult(Activity.RESULT_OK, intent);
                    TopicBodyFragmentNew.this.getActivity().finish();
                    CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), stringTData.getMsg()).show();
                } else {
                    CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), stringTData.getErrorMsg()).show();
                }
            }
        });
    }

    public boolean hasAddMemberAuth() {
        // Add-member rights exist only when the group, its auth and an addMem value of 1 are all
        // present.
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1;
    }

    public final void adjustHeaderOffset() {
        if (headerView != null && attDomHelper != null) {
            // The DOM layer is shifted by the top of the header's parent so overlay positions
            // match the web content below the header.
            ViewGroup viewGroup = (ViewGroup) headerView.getParent();
            int offset = viewGroup.getTop();
            attDomHelper.getDomLayer().setTopOffset(offset);
        }
    }

    @Override
    public void onTitleChanged(String title) {
    }

    public final void replyWithParent(TopicReply reply, TopicReply parentReply) {
        setReplyWithPosition(reply, parentReply, -1);
    }

    public boolean isFromOtherPage() {
        return fromType != 0;
    }

    public final void setBrowseModePanel(String text) {
        LogFacade.getInstance().d("TopicBodyFragmentNew", "setBrowseModePanel text=" + text);
        // In browse mode, with sign_ban equal to 1 and no add-member right, replying is off: the
        // hint and header no longer react to clicks, and only the praise button stays active.
        if (group != null && group.getSign_ban() == 1 && !hasAddMemberAuth()) {
            hintView.setHint(getString(R.string.pcenter_groupsetting_browseMode_textnotreply));
            hintView.setOnClickListener(null);
            headerImage.setOnClickListener(null);
            praiseButton.setOnClickListener(this);
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.dynamic_prise), null,
                    null, null);
        } else {
            // When replies need review and the user lacks add-member rights, the review notice
            // replaces the given hint text.
            if (!hasAddMemberAuth() && group != null && group.getReplyNeedCheck() == 1) {
                hintView.setHint("\u8bc4\u8bba\u7531\u7ba1\u7406\u5458\u5ba1\u6838\u53ef\u89c1");
            } else {
                hintView.setHint(text);
            }
            hintView.setOnClickListener(this);
        }
    }

    public final void setReplyWithPosition(TopicReply reply, TopicReply parentReply, int position) {
        editingReply = reply;
        this.parentReply = parentReply;
        // Both branches open the editor the same way, so whether the reply has images does not
        // change the result.
        List<TopicImage> img_data = reply.getImg_data();
        if (img_data != null && img_data.size() > 0) {
            showReplyEditor(0, false, position);
        } else {
            showReplyEditor(0, false, position);
        }
    }

    public boolean isEditable() {
        return editable;
    }

    public final void saveEditorData(String title, String content) {
        EditorData data = new EditorData();
        data.setContent(content);
        data.setTitle("" + title);
        data.setId("" + topic.getUuid());
        topic.setEditorData(data);
    }

    @Override
    public void setListener(SearchResultListener listener) {
    }

    /**
     * 打开编辑话题页
     */
    public final void openEditTopic() {
        // Repeated taps within 500 ms are dropped so only one edit screen opens.
        if (ThrottleGate.isThrottled(500L)) {
            return;
        }

        // A head info with hasEdit equal to 1 blocks opening the editor.
        if (noteHeadInfo != null && noteHeadInfo.getHasEdit() == 1) {
            return;
        }

        Intent intent = new Intent(activity, CreateTopicActivity.class);
        Bundle bundle = new Bundle();

        bundle.putParcelable("groupInfo", group);

        // The topic goes through the shared object cache instead of the bundle, so the edit screen
        // reads it from there under the key "topic".
        TempObjectCache cache = TempObjectCache.getInstance();
        cache.putObject("topic", topic);

        if (topicFolder != null) {
            bundle.putParcelable("folder", topicFolder);
        }

        bundle.putInt("maxW", maxWidth);

        bundle.putParcelable("courseGroupClassInfo", courseGroupClassItem);

        if (null != iaskInfo) {
            bundle.putString("createTopicHeadTitle", iaskInfo.getHeadTitle());
        }

        // The origin is forwarded only when fromType is 20; every other origin opens the editor
        // without a "from" extra.
        if (fromType == 20) {
            bundle.putInt("from", fromType);
        }

        intent.putExtra("args", bundle);
        // 65282 is the request code the result for this edit screen comes back under.
        startActivityForResult(intent, 65282);
    }

    public final boolean shouldShowReplyByClass() {
        if (group != null && group.getGroupAuth() != null
                && group.getGroupAuth().getShowReplyByClass() == 1
                && topic != null && TextUtils.equals(topic.getTags(), "classId0000001")) {
            return true;
        }
        return false;
    }

    public final void configurePreview(List<TopicImage> selectedBmp, int[] downloadArr) {
        if (selectedBmp != null && !selectedBmp.isEmpty()) {
            final int n = selectedBmp.size();
            // Download flags apply only when the array holds one entry per image; otherwise each
            // image keeps its existing download setting.
            final boolean h = downloadArr != null && downloadArr.length == n;
            for (int i = 0; i < n; ++i) {
                final TopicImage img = selectedBmp.get(i);
                if (img != null) {
                    PreviewConfig config = img.getConfig();
                    // An image without a config gets a new one, so every non-null image ends with
                    // editing and options on and replacing off.
                    if (null == config) {
                        config = new PreviewConfig();
                    }

                    config.setEdit(1);
                    config.setReplace(0);
                    config.setShowOpt(1);
                    if (h) {
                        config.setDownload(downloadArr[i]);
                    }

                    img.setConfig(config);
                }
            }
        }
    }

    @Override
    public void onButtonClick(String btnName, String value, String value2) {
    }

    @Override
    public void onImageClick(String html, int y, String src, int position, String id) {
    }

    @Override
    public void onStatusChanged(boolean status) {
    }

    @Override
    public void onKeyboardHidden() {
        // Nothing is posted once the activity is destroyed, so the delayed check never runs
        // against a dead host.
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }

        // close the reply editor once the keyboard is gone
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TopicBodyFragmentNew.replyEditorFragmentOf(TopicBodyFragmentNew.this) != null
                        && TopicBodyFragmentNew.replyEditorFragmentOf(TopicBodyFragmentNew.this).isEditorShowing()
                        && !TopicBodyFragmentNew.this.isKeyboardVisible()) {
                    TopicBodyFragmentNew.replyEditorFragmentOf(TopicBodyFragmentNew.this).onBackPressed();
                }
            }
        }, 150L);
    }
}
