package com.elnoren.mobile.group.ui;

import accessibility.AccessibilityChecker;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import attachment2.AttachmentAudioPlayerHelper;
import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.libhtmleditor.ui.NoteEditorJsBridge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.course.persistence.ClazzCacheRepository;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ToolbarPopup;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.topic.CourseClassTags;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.note.manager.WebViewHeightController;
import com.elnoren.mobile.note.ui.NoteDragHelper2;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.player.attachment.VideoPlayerManager;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.study.home.mainpage.ui.GroupCallbackAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.layer.AttDomHelper;
import com.elnoren.webkit.layer.video.VideoViewHolder;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import chat.listener2.SearchPresenter;
import app.cloudlog.GroupTrackEvents;
import app.util4.CommonUtils2;
import app.webview2.MediaWebChromeClient;
import web.settings.DefaultWebViewConfigurator;
import web.settings.WebViewConfigurator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class TopicBodyFragmentNew extends BaseFragment2 implements BackPressHandler, SearchPresenter, EditorActionCallback, View.OnClickListener, LiveStatusCache.LiveStatusListener,
        BaseReplyEditorFragment.ReplyCompletedListener, NoteDetailWebView.OperationCallback {
    public static boolean isBackPressed;
    public static final int REQUEST_CAMERA = 65282;
    public static final int LOADER_TOPIC_DETAIL = 65447;
    public TopicReplyAdapterNew replyAdapter;
    public NoteDetailWebView webView;
    public TopicDetailViewModel detailViewModel;
    public EditorJsBridge htmlEditor;
    public Button actionButton;
    public int pageIndex;
    public boolean isAutoReply;
    public View loadingView;
    public CourseGroupClassItem courseGroupClassItem;
    public String keyword;
    public long groupId;
    public TopicFolder topicFolder;
    public LiveData<TDataList<TopicReply>> replyListData;
    public int allCount;
    public long anchorReplyId;
    public TopicBody topicBody;
    public AttDomHelper attDomHelper;
    public NoteDragHelper2 noteController;
    public int pageindex;
    public int type;
    public FlowerLoader flowerHelper;
    public SmartRefreshLayout refreshLayout;
    public SwipeRecyclerView recyclerView;
    public NoteDetailHeaderView headerView;
    public Group group;
    public Topic topic;
    public WebViewHeightController noteManager;
    public Activity activity;
    public boolean hasLoaded = false;
    public Intent editIntent = new Intent();
    public Intent deleteIntent = new Intent();
    public List<Parcelable> parcelableList = new ArrayList<>();
    public List<TopicReply> topicReplies = new ArrayList<>();
    public LiveStateCallback liveStateCallback = new LiveStateCallback();
    public int displayWidth = 720;
    public String lastReplyKey = "";
    public String filterKeyword = "";
    public DataLoader.OnCompleteListener loaderCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context applicationContext, int loaderId, Result result) {
            // This runs on a background thread, and only results from loaders 65287 and 65286 have
            // their status parsed here; other loader ids pass through untouched.
            if (loaderId == 65287 || loaderId == 65286) {
                DataParser.parseResultStatus(applicationContext, result);
            }
        }
    };

    @Override
    public void onStart() {
        // The session start is recorded before super.onStart() and the end after it, so the
        // measured span covers the base class's start work.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBodyFragmentNew", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBodyFragmentNew");

    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBodyFragmentNew");
        LogFacade.createWriter().d("TopicBodyFragmentNew", "onResume");
        super.onResume();
        // When returning after a back press, a loading view left visible is hidden, so the screen
        // does not stay covered if no new load follows.
        if (isBackPressed && loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
        // Drafts are reloaded on every resume, not just the first one, so text saved elsewhere
        // shows up when the user comes back.
        loadDrafts();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBodyFragmentNew");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        // This is called after super.onPause() and pauses only a video that is hidden.
        VideoViewHolder.pauseIfHiddenCurrent();
    }

    @Override
    public void onDestroyView() {
        // Video views tied to this context are released before the view hierarchy goes away.
        VideoViewHolder.releaseForContext(getContext());
        if (attDomHelper != null) {
            attDomHelper.destroy();
        }
        // The shared preload WebView is detached only while it is still attached to this activity,
        // so a WebView already taken over by another screen is left alone.
        if (headerView != null && headerView.getPreloadWebView().getAttachedActivity() == getActivity() && headerView != null) {
            headerView.getPreloadWebView().detachActivity(getActivity());
        }
        super.onDestroyView();
        // The player is released after super.onDestroyView(), so it outlives the view teardown by
        // one step.
        VideoPlayerManager.getInstance().release();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //没有开启读屏服务才，加载适配
        if (!AccessibilityChecker.isScreenReaderActive(getContext())) {
            AttachmentAudioPlayerHelper.getInstance(requireContext()).observeUiListener(getViewLifecycleOwner(), audioUiListener);
            AttachmentAudioPlayerHelper.getInstance(requireContext()).observePlayerListener(getViewLifecycleOwner(), audioPlayerListener);
        }
        // With no valid group id (zero or negative), reply order 1 is forced before the load state
        // is reset.
        if (groupId <= 0L) {
            setReplyOrder(1);
        }
        resetLoadState();
    }

    @Override
    public void clearResults() {

    }

    @Override
    public void saveDraft(String btnName, String value) {
        // Taps within 1000 ms of the previous one are ignored, so one tap cannot open two dialogs
        // or screens.
        if (CommonUtils.isFastClick(1000L)) {
            return;
        }
        switch (btnName) {
            case "BUTTON_DELETE":
                showDeleteDialog();
                break;
            case "BUTTON_EDIT":
                if (pageindex == 18 && pageindex == 19) {
                    return;
                }
                openEditTopic();
                break;
            case "BUTTON_USER":
                // Anonymous topics never open a chat with their creator.
                if (topicBody.getIsAnonymous() == 1) {
                    return;
                }
                // On page 18 or 19 the chat peer is the creator's puid. On other pages it is the
                // source creator id.
                if (pageindex != 18 && pageindex != 19) {
                    openChatWithUser(topicBody.getCreaterId() + "", topicBody.getSource_createrId());
                } else {
                    openChatWithUser(topicBody.getCreaterId() + "", topicBody.getCreaterPuid() + "");
                }
                break;
            case "BUTTON_RELEASE":
                loadTopicDetail(topic);
                break;
            case "BUTTON_READ_COUNT":
                openTopicReader();
                break;
            case "OPEN_FOLDER":
                openPrefixFolder();
                break;
            case "BUTTON_RESTORE":
                showRecoverDialog(topic);
                break;

        }

    }

    @Override
    public void updateProgress(Attachment attachment, long progress) {

    }

    @Override
    public void setMode(int windowHeight) {

    }

    public final void clearAutoReply() {
        // The refresh layout is touched only when auto-reply was on, so repeated calls do nothing
        // after the first.
        if (isAutoReply) {
            isAutoReply = false;
            refreshLayout.T();
        }
    }

    public void applySearchKeyword(String key) {
        this.keyword = key;
        if (replyAdapter != null) {
            replyAdapter.setKeyword(key);
        }
        // The keyword goes to the adapter before reloading, so rows rebuilt by the reload are
        // already highlighted.
        reloadTopicData();
    }

    public final void setupWebView(WebView cwvContent) {
        htmlEditor = new EditorJsBridge(cwvContent, getHandler());
        htmlEditor.setUserAgent();
        ((NoteEditorJsBridge) headerView.getPreloadWebView().getEditorBridge()).setCallback(htmlEditor);
        noteController.setRecyclerView(recyclerView);
        noteController.setWebView(webView);
        noteController.setEditorHelper(htmlEditor);
        htmlEditor.setEditorCallback(this);

        WebViewConfigurator configurator = new DefaultWebViewConfigurator();
        configurator.configure(cwvContent, -1);
        WebSettings settings = configurator.getSettings();
        // JavaScript and DOM storage must stay enabled for the editor bridge. File URLs may not
        // read other files, while plain file access is still allowed.
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        // 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so http resources load inside https pages.
        settings.setMixedContentMode(0);

        MediaWebChromeClient webChromeClient = new MediaWebChromeClient(getActivity());
        noteManager = new WebViewHeightController();
        // The same chrome client is handed to the height controller and set on the WebView, so
        // both see the same page events.
        noteManager.setWebChromeClient(webChromeClient);
        noteManager.bindViews(recyclerView, cwvContent);
        cwvContent.setWebChromeClient(webChromeClient);
    }


    public Intent getEditIntent() {
        return editIntent;
    }

    public final void loadReplies(Map<String, String> paramMap) {
        // lastValue and lastAuxValue are paging cursors. An empty lastValue asks for the first
        // page.
        paramMap.put("lastValue", lastReplyKey);
        paramMap.put("lastAuxValue", filterKeyword == null ? "" : filterKeyword);
        if (shouldShowReplyByClass()) {
            if (courseGroupClassItem != null) {
                // The class tag is added only when replies are shown by class and a class item is
                // selected.
                paramMap.put("tag", CourseClassTags.getClassTag(courseGroupClassItem) + "");
            }
        }
        if (replyListData != null) {
            // Earlier observers are removed before a new LiveData replaces the field, so a stale
            // load cannot feed the list.
            replyListData.removeObservers(this);
        }
        replyListData = detailViewModel.loadTopicRepliesByTopic(topic, displayWidth, paramMap);
        replyListData.observe(getViewLifecycleOwner(), new Observer<TDataList<TopicReply>>() {
            @Override
            public void onChanged(@Nullable TDataList<TopicReply> topicModelList) {
                // The list is touched only when result is 1 and data is present. The loading view
                // is hidden in every case.
                int result = topicModelList.getResult();
                if (result == 1 && topicModelList.getData() != null) {
                    TList<TopicReply> modelListData = topicModelList.getData();

                    // An empty cursor means this response is the first page, so the old list is
                    // cleared before the merge.
                    if (StringUtils3.isEmpty(accessLastReplyKey(TopicBodyFragmentNew.this))) {
                        accessTopicReplies(TopicBodyFragmentNew.this).clear();
                    }
                    accessSetLastReplyKey(TopicBodyFragmentNew.this, modelListData.getLastValue());
                    int lastPage = modelListData.getLastPage();
                    List<TopicReply> replies = modelListData.getList();
                    if (!StringUtils3.isEmpty(modelListData.getLastAuxValue())) {
                        accessSetFilterKeyword(TopicBodyFragmentNew.this, modelListData.getLastAuxValue());
                    }
                    // lastPage == 1 marks the final page. Load-more is then switched off on both
                    // the list and its footer.
                    if (lastPage == 1) {//没有更多分页数据了
                        accessRecyclerView(TopicBodyFragmentNew.this).loadMoreFinish(false, false);
                        accessLoadMoreFooter(TopicBodyFragmentNew.this).onLoadFinish(false, false);
                    } else {
                        accessRecyclerView(TopicBodyFragmentNew.this).loadMoreFinish(false, true);
                        accessLoadMoreFooter(TopicBodyFragmentNew.this).onLoadFinish(false, true);
                    }
                    if (accessReplyId(TopicBodyFragmentNew.this) != 0L) {
                        accessReplyAdapter(TopicBodyFragmentNew.this).setReplyId(accessReplyId(TopicBodyFragmentNew.this));
                    }
                    if (replies != null) {
                        if (!replies.isEmpty() && accessReplyAdapter(TopicBodyFragmentNew.this) != null)
                            accessReplyAdapter(TopicBodyFragmentNew.this).setReplyContentFlag(true);
                        // 已有的回复只更新分数和二级数据，并从新数据中去掉
                        for (int i = 0; i < accessTopicReplies(TopicBodyFragmentNew.this).size(); i++) {
                            TopicReply topicReply = (TopicReply) accessTopicReplies(TopicBodyFragmentNew.this).get(i);
                            for (int j = 0; j < replies.size(); j++) {
                                TopicReply topReply = replies.get(j);
                                if (topicReply.getId() == topReply.getId()) {
                                    topicReply.setScore(topReply.getScore());
                                    topicReply.setSecond_data(topReply.getSecond_data());
                                    replies.remove(j);
                                    break;
                                }
                            }
                        }
                        // At this point, replies holds only entries that were not already in the
                        // list.
                        accessOnHotRepliesLoaded(TopicBodyFragmentNew.this, replies);
                        if (replies.size() > 0) {
                            accessTopicReplies(TopicBodyFragmentNew.this).addAll(modelListData.getList());
                        }
                    }
                    // Only on page 14 is an empty result reported. The toast then shows at most
                    // once every 3000 ms of elapsed realtime.
                    if (accessPageIndex(TopicBodyFragmentNew.this) == 14)
                        if (accessTopicReplies(TopicBodyFragmentNew.this).isEmpty() && (SystemClock.elapsedRealtime() - accessLastLoadTime(TopicBodyFragmentNew.this)) > 3000L) {
                            CxToast.makeText(TopicBodyFragmentNew.this.getActivity(), TopicBodyFragmentNew.this.getString(R.string.topicbody_notopicsearch_text)).setGravity(Gravity.CENTER, 0, 0).show();
                            accessSetLastLoadTime(TopicBodyFragmentNew.this, SystemClock.elapsedRealtime());
                        }
                    accessSortReplies(TopicBodyFragmentNew.this);

                    if (accessReplyEnabled(TopicBodyFragmentNew.this)) {
                        accessLoadHandler(TopicBodyFragmentNew.this).loadComplete();
                        // Item counts are taken before and after the payload flag changes. If the
                        // list shrank, for example from 12 to 9, a removal of 3 items is reported.
                        int beforeSize = accessReplyAdapter(TopicBodyFragmentNew.this).getItemCount();
                        accessSetNotifyPayloadChange(TopicBodyFragmentNew.this, false);
                        int afterSize = accessReplyAdapter(TopicBodyFragmentNew.this).getItemCount();
                        if (afterSize < beforeSize && accessReplyAdapter(TopicBodyFragmentNew.this) != null) {
                            accessReplyAdapter(TopicBodyFragmentNew.this).notifyItemRangeRemoved(afterSize - (accessReplyAdapter(TopicBodyFragmentNew.this).g0() + accessReplyAdapter(TopicBodyFragmentNew.this).q0()), beforeSize - afterSize);
                        }
                        accessRefreshReplyAdapter(TopicBodyFragmentNew.this);
                        accessShowReplyPopup(TopicBodyFragmentNew.this);
                    } else {
                        accessShowReplyPopup(TopicBodyFragmentNew.this);
                        accessLoadHandler(TopicBodyFragmentNew.this).loadComplete();
                        TopicBodyFragmentNew.this.notifyDataSetChanged();
                        accessSetNotifyPayloadChange(TopicBodyFragmentNew.this, false);
                    }
                    // The title is refreshed once, and the flag is cleared first so the next page
                    // does not repeat it.
                    if (accessShouldUpdateTitle(TopicBodyFragmentNew.this)) {
                        accessSetShouldUpdateTitle(TopicBodyFragmentNew.this, false);
                        accessUpdateTitle(TopicBodyFragmentNew.this);
                    }
                }

                accessLoadingView(TopicBodyFragmentNew.this).setVisibility(View.GONE);
            }
        });
    }

    public final void forwardSingleAttachment(Attachment attachment) {
        SourceData sourceData = new SourceData();
        // Source type 1 forwards one attachment with the topic as its origin.
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);

        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        ForwardAttachmentFactory.startForward(activity, 1, sourceData, attachments);
    }

    /**
     * 监听网页中的附件
     */
    public final void bindAttachmentObserver() {
        if (attDomHelper != null) {
            // Attachments are collected first. The observer is bound only when some exist, and it
            // lives as long as the fragment.
            attDomHelper.collectAttachments();
            if (attDomHelper.hasAttachments()) {
                attDomHelper.getAttachments().observe(this, attachments -> TopicBodyFragmentNew.this.appendReplies(attachments));
            }
        }
    }

    public final void initFlowerLoader() {
        // The loader is created once. When nothing needs loading, the list is still refreshed so
        // it does not wait for flower data.
        if (flowerHelper == null) {
            flowerHelper = new FlowerLoader(activity, getLoaderManager());
            flowerHelper.setFlowerLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    TopicBodyFragmentNew.this.notifyDataSetChanged();
                }
            });
        }
    }

    public final void forwardTopic() {
        // When only managers may share, a member without add-member rights is stopped with a
        // toast.
        if (group != null
                && group.getOnlyMgrShareTopic() == 1
                && group.getGroupAuth() != null
                && group.getGroupAuth().getAddMem() != 1) {
            CxToast.makeText(getContext(), "本小组只允许管理员转发").show();
            return;
        }
        // A topic with no group borrows this screen's group. If neither has one, forwarding is
        // skipped.
        if (topic.getGroup() == null && group != null) {
            topic.setGroup(group);
        }
        if (topic.getGroup() == null) {
            return;
        }

        GroupTrackEvents.trackTopicForward(0);

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(ForwardAttachmentFactory.createTopicAttachment(topic));
        ForwardAttachmentFactory.startForwardWithLoadTypeSingle(getActivity(), sourceData, 300);
    }

    @Override
    public void onReceiveJson(String json) {

    }

    public Intent buildResultIntent() {
        Intent intent = new Intent();
        // The caller learns from canRefresh whether a load finished, so it can decide whether to
        // refresh.
        intent.putExtra("canRefresh", hasLoaded);
        return intent;
    }

    public final void resetReplyPagination() {
        if (pageIndex != 1) {
            // The extra view is shown only when the page index is not 1 and there are more than 5
            // replies.
            if (allCount > 5) {
                replyAdapter.setExtraVisibility(View.VISIBLE);
            }
        }

        // The cursor is one below the anchor id, for example anchor 500 gives "499". An anchor of
        // -1 falls back to groupId - 1.
        if (anchorReplyId == -1L) {
            lastReplyKey = String.valueOf(groupId - 1L + "");
        } else {
            lastReplyKey = String.valueOf(anchorReplyId - 1L + "");
        }
        // With 5 replies or fewer the cursor is cleared, so loading starts over from the first
        // page and the list is rebuilt.
        if (allCount <= 5) {
            lastReplyKey = "";
        }
        initTopicLoader();
    }

    public final void showAttachmentMenu(final View anchor, final Attachment attachment) {
        if (topic == null) {
            return;
        }

        ToolbarPopup toolbarPopup = new ToolbarPopup();
        // Media attachments also get save-to-cloud. All attachments get forward. The popup is
        // offset by 32.
        if (isMediaAttachment(attachment.getAttachmentType())) {
            toolbarPopup.showToolbarWithOffset(activity, anchor, new String[]{activity.getString(R.string.save_to_cloud), activity.getString(R.string.grouplist_forward)}, 32);
        } else {
            toolbarPopup.showToolbarWithOffset(activity, anchor, new String[]{activity.getString(R.string.grouplist_forward)}, 32);
        }
        toolbarPopup.setMenuClickListener(new ToolbarPopup.MenuClickListener() {
            @Override
            public void onMenuItemClick(String item) {
                accessHandleAttachmentClick(TopicBodyFragmentNew.this, item, attachment);
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    // 加入小组
    public final void startJoinGroup(final Group group) {
        if (group == null) {
            return;
        }

        GroupJoinHelper joinHelper = GroupJoinHelper.create(getActivity(), group, getLoaderManager(), 1);
        GroupCallbackAdapter listener = new GroupCallbackAdapter() {
            @Override
            public void showFailure(String msg) {
                // Join callbacks can arrive after the fragment is detached, so each one checks
                // isAdded() before using the context.
                if (!isAdded()) {
                    return;
                }
                if (!CommonUtils2.isEmpty(msg)) {
                    CxToast.makeText(getContext(), msg).show();
                }
            }

            @Override
            public void showSuccess() {
                if (!isAdded()) {
                    return;
                }
                CxToast.makeText(getContext(), "欢迎加入" + group.getName() + "小组，快去留下你的足迹吧").show();
                accessJoinGroupView(TopicBodyFragmentNew.this).setVisibility(View.GONE);
                // 更新小组列表
                GroupManager.getInstance(getContext()).loadGroupsFromServer(getContext(), GroupManager.LoadMode.REFRESH);
            }

            @Override
            public void showActionError(String msg) {
                if (!isAdded()) {
                    return;
                }
                // A blank error message is replaced with a default text, so the toast is never
                // empty.
                if (CommonUtils2.isBlank(msg)) {
                    msg = "请求发送失败";
                }
                CxToast.makeText(getContext(), msg).show();
            }

            @Override
            public void showGroupAction(Group group, String msg) {
                if (!isAdded()) {
                    return;
                }
                if (CommonUtils2.isBlank(msg)) {
                    msg = "您的申请已发送成功";
                }

                CxToast.makeText(getContext(), msg).show();
            }

        };

        joinHelper.setJoinGroupListener(listener);
        joinHelper.joinGroup(getView(), listener);
    }

    /**
     * 根据group的bbsid查询Clazz，用于判断cid
     */
    public final void observeClazzOfGroup() {
        //查询 cid
        ClazzCacheRepository repository = ClazzCacheRepository.getInstance(getContext());
        // This needs a non-null group and a logged-in account. The course uuid is set only once a
        // matching Clazz is found.
        repository.loadClazzByBbsid(AccountManager.getInstance().getAccount().getPuid(), group.getBbsid())
                .observe(getViewLifecycleOwner(), new Observer<Clazz>() {
                    @Override
                    public void onChanged(@Nullable Clazz clazz) {
                        if (clazz != null) {
                            accessSetCourseUuid(TopicBodyFragmentNew.this, clazz.id);
                        }

                    }
                });
    }

}
