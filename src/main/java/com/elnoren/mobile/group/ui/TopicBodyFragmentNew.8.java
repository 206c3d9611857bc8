package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.common.utils.NetworkUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.mobile.group.bean.IaskInfo;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.dao.TopicReplyCacheDao;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.viewmodel.TopicRecycleViewModel;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.mobile.note.manager.WebViewHeightController;
import com.elnoren.mobile.note.ui.NoteDragHelper2;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.webkit.layer.video.VideoViewHolder;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import event.ReplyCountChangedEvent;
import event.TopicPostEvent;
import java.util.ArrayList;
import java.util.List;
import screencast.classroom.ScreenCastStarter;
import chat.listener2.SearchPresenter;
import app.cloudlog.GroupTrackEvents;
import app.webview2.RenderGoneWebViewClient;

import org.greenrobot.eventbus.EventBus;

/**
 * Topic detail screen: renders the topic body in a WebView, lists replies, hosts the reply editor
 * and drives class screen casting. The activity reference is captured in onAttach, and the
 * lifecycle callbacks below use it.
 */
@NBSInstrumented
public class TopicBodyFragmentNew extends BaseFragment2 implements BackPressHandler, SearchPresenter, EditorActionCallback,
        View.OnClickListener, LiveStatusCache.LiveStatusListener, BaseReplyEditorFragment.ReplyCompletedListener, NoteDetailWebView.OperationCallback {
    public static boolean isBackPressed;
    public static final int REQUEST_CODE_ACTION = 65281;
    public static final int PAGE_SIZE = 12;
    public TopicReplyAdapterNew replyAdapter;
    public NoteDetailWebView webView;
    public TopicDetailViewModel detailViewModel;
    public EditorJsBridge htmlEditor;
    public Button actionButton;
    public LoaderManager loaderManager;
    public boolean editable;
    public boolean isAutoReply;
    public Bundle arguments;
    public TopicReply parentReply;
    public String keyword;
    public long locateReplyId;
    //用于回复草稿编辑
    public TopicReply editingReply;
    public ScreenCastController screenCastController;
    public String circleId;
    public TextView draftBadge;
    public PersonGroupDataManager contactsHelper;
    public LiveStatusCache editorManager;
    public TopicReplyEditorFragment replyEditorFragment;
    public TopicBody topicBody;
    public View bottomView;
    public NoteDragHelper2 noteController;
    public int pageIndex3;
    public GroupModel groupModel;
    public SmartRefreshLayout refreshLayout;
    public TopicRecycleViewModel recycleViewModel;
    public int lastReplyCount;
    public Group group;
    public Topic topic;
    public WebViewHeightController noteManager;
    public Activity activity11;
    public IaskInfo iaskInfo;
    public LiveStatusManager2 liveManager;
    public boolean hasLoaded = false;
    public List<Parcelable> parcelableList = new ArrayList<>();
    public List<TopicReply> replies = new ArrayList<>();
    public List<TopicReply> filteredReplies = new ArrayList<>();
    public ArrayList<Topic> topicList = new ArrayList<>();
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    public GroupLiveListener liveListener = new GroupLiveListener();
    public boolean foldersChanged = false;
    public boolean allowDelete = false;
    public BodyHandler bodyHandler = new BodyHandler(null);
    public boolean isBodyRendered = false;
    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // Only loaders 65287 and 65286 have their result status parsed on the background
            // thread. Other loader ids pass through untouched.
            if (id == 65287 || id == 65286) {
                DataParser.parseResultStatus(context, result);
            }
        }
    };

    /**
     * Restores the reply draft for this topic into the bottom bar. The text preview falls back to
     * the placeholder when there is no cached draft or its content is empty. The badge shows the
     * draft's image count and is hidden and cleared when the count is zero.
     */
    public final void loadDrafts() {
        TopicReplyCache replyCache = null;
        if (topic != null) {
            replyCache = TopicReplyCacheDao.getInstance(getContext()).queryByTopicId(String.valueOf(topic.getId()));
        }
        if (replyCache == null) {
            updateBrowsePanel(getReplyPlaceholder());
            draftBadge.setVisibility(View.GONE);
            draftBadge.setText("");
        } else {
            String content = replyCache.getContent();
            if (!TextUtils.isEmpty(content)) {
                // The draft content is run through the smiley converter at icon size 20 and then
                // flattened to a string for the preview.
                updateBrowsePanel(SmileUtils.getSmiledTextByIconSize(getActivity(), content, 20).toString());
            } else {
                updateBrowsePanel(getReplyPlaceholder());
            }
            List<AlbumItem> mImageItems = parseAlbumItems(replyCache.getImages());
            int imageCount = mImageItems.isEmpty() ? 0 : mImageItems.size();
            if (imageCount > 0) {
                draftBadge.setText(imageCount + "");
                draftBadge.setVisibility(View.VISIBLE);
            } else {
                draftBadge.setVisibility(View.GONE);
                draftBadge.setText("");
            }
            LogFacade.createWriter().i("TopicBodyFragmentNew", "loadDrafts end...");
        }
    }

    // 问答信息带有占位文字时优先使用
    private String getReplyPlaceholder() {
        String defaultText = getString(R.string.topic_review);
        return iaskInfo != null && !StringUtils3.isEmpty(iaskInfo.getReplyPlaceholder()) ? iaskInfo.getReplyPlaceholder() : defaultText;
    }

    /**
     * Renders the body only once per isBodyRendered state. When it has already been rendered, the
     * callback still fires, with an empty string, so callers can treat both paths alike. Page type
     * 14 without a keyword renders nothing and never calls back.
     */
    public final void loadTopicBody(final ValueCallback<String> callback) {
        if (StringUtils3.isEmpty(keyword) && pageIndex3 == 14) {
            return;
        }
        if (!isBodyRendered) {
            renderTopicBody(topicBody, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    TopicBodyFragmentNew.onTopicBodyRendered(TopicBodyFragmentNew.this);
                    if (callback != null) {
                        callback.onReceiveValue(value);
                    }
                }
            });
            // The loading view is shown after the render starts, and the render completion handler
            // is expected to clear it.
            showLoadingView();
        } else if (callback != null) {
            callback.onReceiveValue("");
        }
    }

    @Override
    public void onImageSelected(AlbumItem albumItem) {}

    @Override
    public void onEditorReady() {}

    @Override
    public void setLoadingVisibility(int visibility) {
        bottomView.setVisibility(visibility);
    }

    /**
     * Matches by reply id, not by reference, so a reply object coming back from the editor finds
     * its copy in the list. Returns null when there is no match.
     */
    public final TopicReply findFilteredReply(TopicReply editReply) {
        for (int index = 0; index < filteredReplies.size(); index++) {
            TopicReply reply = filteredReplies.get(index);
            if (reply.getId() == editReply.getId()) {
                return reply;
            }
        }
        return null;
    }

    /**
     * The loader is destroyed before initLoader so that a new url is actually used. initLoader
     * would otherwise reuse an existing loader with id 10 and ignore the new args.
     */
    public final void initTopicLoader() {
        loaderManager.destroyLoader(10);
        // A circle id, when present, takes precedence over the group's id and bbsid in building
        // the url.
        String url = !StringUtils3.isEmpty(circleId) ?
                ApiUrls.buildCircleUrl(AccountManager.getInstance().getAccount().getUid(), 256, circleId) :
                ApiUrls.getCircleUrl(group.getId(), group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), 256);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(10, args, new GroupLoaderCallback(null));
    }

    /**
     * Wires the cast controller's buttons to the cast manager for this topic. Any exception during
     * setup is only logged, so the screen still opens without casting.
     */
    public final void setupScreenCast(String topicUuid, long topicId) {
        try {
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {

                @Override
                public void onRelease() {
                    // Releasing resets the pointer mode to 0 and sends the topic with position -1
                    // and mode 2.
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    manager.sendTopic(topicUuid, topicId, -1, 2);
                }

                @Override
                public void onLaserSelected(int clickMode) {
                    // Only clickMode 2 turns the laser on (mode 1). Any other value resets to mode
                    // 0. The spotlight handler below follows the same rule with mode 2.
                    if (clickMode == 2) {
                        ScreenCastStarter.getInstance().dispatchMode(1);
                    } else {
                        ScreenCastStarter.getInstance().dispatchMode(0);
                    }
                }

                @Override
                public void onSpotlightSelected(int clickMode) {
                    if (clickMode == 2) {
                        ScreenCastStarter.getInstance().dispatchMode(2);
                    } else {
                        ScreenCastStarter.getInstance().dispatchMode(0);
                    }
                }

                @Override
                public void onDownSelected(int clickMode) {
                    // Paging down and paging up send 0 and 1 respectively as the direction, and
                    // both first reset the pointer mode.
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    manager.sendTopic(topicUuid, topicId, 0, clickMode);
                }

                @Override
                public void onUpSelected(int clickMode) {
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    manager.sendTopic(topicUuid, topicId, 1, clickMode);
                }
            });

            screenCastController.setOnWordCloudListener(isOnScreen -> {
                // When the cast status is 1, the word-cloud state is pushed. Otherwise the topic
                // is refreshed instead.
                if (manager.getStatus() == 1) {
                    TopicBodyFragmentNew.notifyOpenWordCloudStatic(TopicBodyFragmentNew.this, isOnScreen);
                } else {
                    TopicBodyFragmentNew.refreshTopicStatic(TopicBodyFragmentNew.this);
                }
            });

            if (manager.getStatus() == 1) {
                screenCastController.setShowWord(isDiscussGroup(group));
            } else {
                screenCastController.setWordVisible(false);
            }
            // The editor opens automatically only for discuss groups whose addMem auth is not 1,
            // and only when auto-reply was requested.
            if (isDiscussGroup(group) && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() != 1
                    && isAutoReply) {
                showReplyEditor(0, false, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyDataSetChanged() {
        RecyclerView.Adapter adapter = replyAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 返回需要定位的回复所在位置，找不到时为 -1
    public final int indexOfLocateReply(List<TopicReply> replyList) {
        for (int index = 0; index < replyList.size(); index++) {
            if (replyList.get(index).getId() == locateReplyId) {
                return index;
            }
        }
        return -1;
    }

    public final void loadGroup(String groupId, String bbsid) {
        if (groupModel == null) {
            LogFacade.createWriter().i("TopicBodyFragmentNew", "loadGroup 2args is empty.");
            return;
        }
        // The observer is bound to the view lifecycle, so results that arrive after the view is
        // destroyed are dropped.
        groupModel.loadGroup(bbsid, groupId, 256, null).observe(this.getViewLifecycleOwner(), this::onGroupLoaded);
    }

    public final void setupWebViewClient(final boolean showOnLoad) {
        webView.setWebViewClient(new RenderGoneWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The preload WebView is marked finished before the destroyed-context check, so it
                // is flagged even if the screen is going away.
                if (TopicBodyFragmentNew.getNoteHeaderView(TopicBodyFragmentNew.this) != null) {
                    TopicBodyFragmentNew.getNoteHeaderView(TopicBodyFragmentNew.this).getPreloadWebView().setPageFinished(true);
                }
                if (ImageLoader2.isActivityDestroyed(TopicBodyFragmentNew.this.getContext())) {
                    return;
                }
                TopicBodyFragmentNew.setLoadingMore(TopicBodyFragmentNew.this, true);
                // When offline, the header is hidden and the pending value callback receives null
                // instead of content.
                if (!NetworkUtils.isNetworkAvailable(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this))) {
                    TopicBodyFragmentNew.getHeaderView(TopicBodyFragmentNew.this).setVisibility(View.GONE);
                    TopicBodyFragmentNew.dispatchValueCallback(TopicBodyFragmentNew.this, null);
                } else if (showOnLoad) {
                    if (!TopicBodyFragmentNew.isReplyEditing(TopicBodyFragmentNew.this)) {
                        TopicBodyFragmentNew.getHeaderView(TopicBodyFragmentNew.this).setVisibility(View.VISIBLE);
                    } else {
                        // While a reply is being edited, the header is shown with a fully
                        // transparent background. The background is mutated first so the alpha
                        // change does not affect other views sharing the same drawable.
                        TopicBodyFragmentNew.getHeaderView(TopicBodyFragmentNew.this).getBackground().mutate().setAlpha(0);
                        TopicBodyFragmentNew.getHeaderView(TopicBodyFragmentNew.this).setVisibility(View.VISIBLE);
                    }
                    TopicBodyFragmentNew.reloadTopicBody(TopicBodyFragmentNew.this);
                } else {
                    TopicBodyFragmentNew.reloadTopicBody(TopicBodyFragmentNew.this);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("www.")) {
                    url = "http://" + url;
                }
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // The tel: and mailto: checks run before the scheme test. Web links (http, https,
                // ftp) open in the app's viewer instead of inside this WebView.
                if (url.startsWith("tel:")) { // 处理拨打电话的逻辑
                    TopicBodyFragmentNew.this.dialPhone(url);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    return super.shouldOverrideUrlLoading(view, url);

                } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "ftp".equalsIgnoreCase(scheme)) {
                    WebViewerLauncher.openUrl(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results can arrive after the fragment is detached, and the handlers below touch views
        // and the activity.
        if (!isAdded()) {
            return;
        }
        if (requestCode == 65282) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // For page type 20, an edited topic ends the screen instead of updating it in
                // place.
                if (pageIndex3 == 20) {
                    postTopicCheckListEvent();
                    this.activity11.finish();
                } else {
                    Topic t = data.getParcelableExtra("topic");
                    if (t == null) {
                        return;
                    }
                    this.topic = t;
                    this.topicBody = t.getTopicBody();
                    this.hasLoaded = true;
                    TopicManager.getInstance().notifyTopicHandled(topic);
                    EventBus.getDefault().post(new TopicItem(topic, true));
                }

            }

        } else if (requestCode == 65446) {
            refreshViews(true);

        } else if (requestCode == REQUEST_CODE_ACTION) {
            refreshViews(true);

        } else if (requestCode == 65285) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                TopicReply reply = data.getParcelableExtra("reply");
                if (reply == null) {
                    return;
                }

                // The new reply is wrapped in a one-item list so the shared attachment preparation
                // can run on it before it is shown.
                List<TopicReply> repliesForRendering = new ArrayList<>();
                repliesForRendering.add(reply);
                prepareAttachments(repliesForRendering);
                LastReply lastReply = new LastReply();
                // This throws NumberFormatException if the account uid is not numeric.
                lastReply.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                lastReply.setName(AccountManager.getInstance().getAccount().getName());
                lastReply.setNick(AccountManager.getInstance().getAccount().getNick());
                lastReply.setReplyId(reply.getId());
                lastReply.setTime(System.currentTimeMillis());
                lastReply.setContent(reply.getContentTag());
                topic.setLastReply(lastReply);

                // A null editingReply means this was a new reply rather than an edit of an
                // existing one. lastReplyCount stays -1 unless a top-level reply is appended; in
                // that case it becomes the new reply's index, which is the scroll target below.
                if (editingReply == null) {
                    lastReplyCount = -1;
                    if (parentReply == null) {
                        reply.setParent_id(-1L);
                        replies.add(reply);
                        if (topicBody != null) {
                            topicBody.setReply_count(topicBody.getReply_count() + 1);
                        }
                        EventBus.getDefault().post(new ReplyCountChangedEvent());
                        lastReplyCount = replies.size() - 1;
                    } else {
                        // Nested replies under a pinned parent (top == 1) are not attached
                        // locally. Otherwise the parent is searched in filtered replies first,
                        // then in the rest.
                        if (parentReply.getTop() != 1) {
                            List<TopicReply> mixedList = new ArrayList<>();
                            mixedList.addAll(filteredReplies);
                            mixedList.addAll(replies);
                            attachReplyToParent(reply, mixedList);
                        }
                    }

                } else {
                    editingReply.setContent(reply.getContent());
                    editingReply.setImg_data(reply.getImg_data());
                    editingReply.setUpdateText(reply.getUpdateText());
                    editingReply.setAtTo(reply.getAtTo());
                    // Empty attachments from the editor keep the existing ones rather than
                    // clearing them.
                    if (reply.getAttachment() != null && reply.getAttachment().size() > 0)
                        editingReply.setAttachment(reply.getAttachment());
                    // Both reset below, on success and on cancel alike, so the next editor session
                    // starts as a fresh top-level reply.
                    editingReply = null;
                }
                parentReply = null;

                refreshViews(true);
                EventBus.getDefault().post(new TopicItem(topic, true));
                scrollToPosition2(lastReplyCount);
            } else {
                editingReply = null;
                parentReply = null;
            }
            int status = ClassCastScreenManager.getInstance().getStatus();
            // When a discuss topic is being cast (status 1), the handler is poked so the cast view
            // picks up the change.
            if (isTopicDiscuss() && status == 1) {
                bodyHandler.sendMessage();
            }
            TopicManager.getInstance().notifyTopicHandled(topic);

        } else if (requestCode == 65447) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    bundle.getInt("isNeedFush");
                    Topic mTopic = bundle.getParcelable("needFulsh");
                    ArrayList<TopicFolder> folderlist = bundle.getParcelableArrayList("folderList");
                    // Folders are replaced only when the count differs, so a same-size list with
                    // different contents is ignored.
                    if (folderlist != null && folderlist.size() != folderList.size()) {
                        folderList.clear();
                        folderList.addAll(folderlist);
                        foldersChanged = true;
                    }
                    if (mTopic != null) {
                        topicList.add(mTopic);
                    }
                }
            }
        } else if (requestCode == 65448) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("args");
                if (bundle != null) {
                    boolean flag = bundle.getBoolean("isDeleteTopicOnSearch", false);
                    boolean flag1 = bundle.getBoolean("isUpdate", false);
                    if (flag) {
                        this.activity11.onBackPressed();
                    }
                    if (flag1) {
                        EventBus.getDefault().post(new TopicPostEvent(0));
                    }
                }
            }
        } else if (requestCode == 65449) {
            syncCastScreen();

        } else if (requestCode == 886) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                long playTime = data.getLongExtra("playTime", 0L);
                String cid = data.getStringExtra("cid");
                // Play time arrives in milliseconds and is converted to whole seconds, so 2500 ms
                // becomes 2 s. Anything under one second is ignored.
                long seconds = playTime / 1000L;
                if (seconds > 0L && !StringUtils3.isEmpty(cid)) {
                    if (htmlEditor != null) {
                        htmlEditor.exitFullscreen(cid, (int) seconds);
                    }
                }
            }

        } else if (requestCode == 65289) {
            if (resultCode == Activity.RESULT_OK) {
                CxToast.makeText(activity11, "保存成功").show();
            }

        } else if (requestCode == 4072) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // 4072 and 4073 share a handler, with type 1 and type 2 respectively.
                    handleReasonResult(1, data);
                }
            }

        } else if (requestCode == 4073) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    handleReasonResult(2, data);
                }
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Activity is kept in a field because later callbacks use it after getActivity() might
        // return null.
        if (getActivity() != null) {
            activity11 = getActivity();
        }
        arguments = getArguments();
        editorManager = new LiveStatusCache(context);
        editorManager.setListener(this);
        noteController = new NoteDragHelper2();
    }

    /**
     * Returning false keeps the back press here: a playing video is paused, or the note view is
     * not scrollable. Otherwise the open reply editor decides, and with no editor the press passes
     * on.
     */
    @Override
    public boolean onBackPressed() {
        if (VideoViewHolder.pauseCurrent()) {
            return false;
        }

        if (noteManager != null && !noteManager.canScroll()) {
            return false;
        }
        isBackPressed = true;
        Fragment editorFragment = replyEditorFragment;
        if (editorFragment != null && editorFragment.isAdded()) {
            return replyEditorFragment.onBackPressed();
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            activity11.onBackPressed();
        } else if (id == R.id.btn_smilies) {
            showReplyEditor(3, false, -1);
        } else if (id == R.id.btnSelectImage) {
            showReplyEditor(1, false, -1);
        } else if (id == R.id.btnPraise) {
            GroupTrackEvents.trackOpenGroup(6);
            togglePraise();
        } else if (id == R.id.btnShare) {
            shareTopic();
        } else if (id == R.id.etReplyText) {
            showReplyEditor(0, false, -1);
        } else if (id == R.id.reply_bg) {
            BaseReplyEditorFragment editorFragment = replyEditorFragment;
            if (editorFragment != null) {
                editorFragment.onBackPressed();
            }
        } else if (id == R.id.btnRight2) {
            shareTopic();
        } else if (id == R.id.btn_Left) {
            activity11.onBackPressed();
        } else if (id == R.id.iv_logo || id == R.id.tv_title || id == R.id.tv_num_post || id == R.id.tv_num_people) {
            //点击跳转至话题列表
            if (topic != null && topic.getGroup() != null) {
                GroupUtils.openTopicList(activity11, topic.getGroup());
            }
        } else if (id == R.id.tv_addedStatus) {
            if (topic != null && topic.getGroup() != null) {
                if (topic.getGroup().getStatus_join() == 0) {
                    joinGroup(topic.getGroup());
                } else {
                    topic.getGroup().getStatus_join();
                }
            }
        } else if (id == R.id.rl_bt_shared) {
            shareTopic();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicBodyFragmentNew", container);
        liveManager = new LiveStatusManager2(activity11, liveListener);
        loaderManager = getLoaderManager();
        contactsHelper = PersonGroupDataManager.getInstance(activity11);
        detailViewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
        recycleViewModel = new ViewModelProvider(this).get(TopicRecycleViewModel.class);
        groupModel = new ViewModelProvider(this).get(GroupModel.class);

        // Without arguments the screen cannot load a topic, so it closes immediately. The NBS
        // session is still ended before returning.
        if (arguments == null) {
            CxToast.makeText(activity11, "获取话题正文失败").show();
            activity11.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.elnoren.mobile.group.ui.TopicBodyFragmentNew");
            return null;
        }

        // Only role 1 may delete.
        if (isAdded()) {
            CurrentUserAuth auth = UserAuthManager.getInstance().getUserAuth();
            if (auth != null && auth.getRole() == 1) {
                allowDelete = true;
            }
        }
        View inflate = inflater.inflate(R.layout.fragment_topic_body_new, container, false);
        onViewCreatedSetup(inflate);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicBodyFragmentNew");
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the fragment dies, the cast screen is told to close any selected reply and stop
        // this topic. Teardown follows: the handler, the live manager, the EventBus registration
        // and the editor cache listener.
        if (topicBody != null) {
            int position = getSelectedReplyPosition();
            if (position != -1) {
                TopicReply item = (TopicReply) replyAdapter.getItem(position);
                ClassCastScreenManager.getInstance().sendCommand(2, ApiUrls.getReplyUrl(item.getUuid()));
            }
            ClassCastScreenManager.getInstance().stopTopic(topicBody.getUuid(), topicBody.getId(), 0);
        }
        bodyHandler.stop();
        liveManager.release();
        EventBus.getDefault().unregister(this);
        editorManager.release();
        editorManager.setListener(null);
    }
}
