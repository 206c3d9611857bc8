package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCallback;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.bean.TopicRewardHeader;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.viewmodel.TopicRecycleViewModel;
import com.elnoren.mobile.group.widget.TopLayoutManager;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import event.RefreshEvent;
import java.util.ArrayList;
import java.util.List;

import app.content.GsonHolder;
import chat.listener2.SearchPresenter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import topicevents.TopicDeletedEvent;
import com.google.gson.reflect.TypeToken;
import app.url.UrlProviders;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment showing one topic's body (note header web view) above its reply list, with reply
 * actions, praise, pin, delete and search wired to the adapter.
 */
@NBSInstrumented
public class TopicBodyFragmentNew extends BaseFragment2 implements BackPressHandler,
        SearchPresenter, EditorActionCallback, View.OnClickListener, LiveStatusCache.LiveStatusListener, BaseReplyEditorFragment.ReplyCompletedListener, NoteDetailWebView.OperationCallback {

    /**
     * Static, so its value is shared by every instance of this fragment in the process rather than
     * held per screen.
     */
    public static boolean isBackPressed;
    public static final int REQUEST_TOPIC_DETAIL = 65447;
    public static final int REQUEST_SEARCH = 65448;
    public static final int REQUEST_COLLECT = 65289;

    public TopicReplyAdapterNew replyAdapter;
    public NoteDetailWebView webView;
    public TopicDetailViewModel detailViewModel;
    public ImageView headerImage;
    public TopicRewardHeader rewardHeader;
    public Button actionButton2;
    public LoaderManager loaderManager;
    public boolean isAutoReply;
    public boolean canReply;
    public View footerView;
    public TopLayoutManager layoutManager;
    public TopicBody topicBody;
    public int fromType;
    public int pageSize;
    public TopicReply selectedReply;
    public SmartRefreshLayout refreshLayout;
    public TopicRecycleViewModel recycleViewModel;
    public SwipeRecyclerView recyclerView;
    public LiveData<TData<String>> deleteResultLiveData;
    public NoteDetailHeaderView headerView;
    public NBSTraceUnit traceUnit;
    public Group group;
    public Topic topic;
    public Activity activity;
    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView actionView;
    public ActionView actionView2;
    public AppCompatTextView titleView;
    public LiveStatusManager2 liveManager;
    public boolean hasLoaded = false;
    public Intent editIntent = new Intent();
    public Intent deleteIntent = new Intent();
    public List<Parcelable> parcelableList = new ArrayList<>();
    public List<TopicReply> replies = new ArrayList<>();
    public TopicReplyOrder replyOrder = new TopicReplyOrder();
    public ArrayList<Topic> topicList = new ArrayList<>();
    public boolean hasChanged = false;
    public long lastRefreshTime = 0L;

    /**
     * Loader callbacks for a reply praise request; loader id 13 is shared with the pin request, so
     * only one of the two can be in flight at a time.
     */
    public final class PraiseReplyLoaderCallback implements LoaderManager.LoaderCallbacks<TData<PraiseReplyResult>> {
        public TopicReply reply;

        public PraiseReplyLoaderCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseReplyResult>> loader, TData<PraiseReplyResult> result) {
            // Destroying loader 13 when it finishes lets the next initLoader(13, ...) start a
            // fresh request instead of redelivering this cached result.
            loaderManagerOf(TopicBodyFragmentNew.this).destroyLoader(13);
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int id, Bundle args) {
            // Only id 13 builds a loader; any other id returns null.
            if (id == 13) {
                return new DepDataLoader<>(activityOf(TopicBodyFragmentNew.this), args, PraiseReplyResult.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseReplyResult>> loader) {

        }
    }

    /**
     * Builds the reply list: layout manager, animator, adapter, headers, load-more footer, refresh
     * listener and scroll listener. recyclerView, replyAdapter and activity must already be set,
     * and footerView must already be inflated if it is going to be added.
     */
    public final void initRecyclerView() {
        layoutManager = new TopLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // All item animations run with zero duration, so replies update in place without fade or
        // slide.
        animator.setAddDuration(0);
        animator.setChangeDuration(0);
        animator.setMoveDuration(0);
        animator.setRemoveDuration(0);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        if (topic != null) {
            replyAdapter.setUserAuth(topic.getUserAuth());
        }
        // Stable ids let the adapter keep row identity across full notifyDataSetChanged calls; the
        // adapter's getItemId must return a unique id for each row.
        replyAdapter.setHasStableIds(true);
        recyclerView.setAdapter(replyAdapter);
        // The search bar (footerView) is added as a header only for non-BBS sources whose fromType
        // is not 14, 18 or 19. The repeated 14 check has no extra effect.
        if (!isBbsSource() && fromType != 14
                && fromType != 14
                && fromType != 18
                && fromType != 19) {
            // footerView must already be inflated by initSearchBar, or a null view would be added
            // here.
            replyAdapter.addHeaderView(footerView);
        }
        //笔记头部显示
        headerView = new NoteDetailHeaderView(activity);
        headerView.init(UrlProviders.create(getContext()), true);
        webView = (NoteDetailWebView) headerView.getPreloadWebView().getWebView();
        webView.setFocusableInTouchMode(false);
        setupWebView(webView);
        webView.setOnOperationCallback(this);
        // The note header is added after the optional search bar, so it comes below the search bar
        // in header order.
        replyAdapter.addHeaderView(headerView);
        //加载更多
        setupLoadMoreFooter();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                setReplyEnabled(TopicBodyFragmentNew.this, true);
                boolean isNetOff = !NetworkUtils.isNetworkAvailable(activityOf(TopicBodyFragmentNew.this));
                // With no network, or when checkWritePermission returns true, the reply popup is
                // shown and the reload is skipped.
                if (isNetOff || checkWritePermission(TopicBodyFragmentNew.this)) {
                    showReplyPopup(TopicBodyFragmentNew.this);
                    return;
                }
                // For fromType 14 the page index is left as it is; in every other case a refresh
                // starts again from page 0.
                if (fromTypeOf(TopicBodyFragmentNew.this) != 14) {
                    setPageIndex(TopicBodyFragmentNew.this, 0);
                }
                // State 8 is passed to the adapter's load-more state before reloading.
                replyAdapterOf(TopicBodyFragmentNew.this).setLoadMoreState(8);
                reloadData(TopicBodyFragmentNew.this);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
                // Any open reply menu is dismissed on every scroll state change, so it does not
                // float away from its row.
                if (getMenuPopup(TopicBodyFragmentNew.this) != null) {
                    getMenuPopup(TopicBodyFragmentNew.this).dismiss();
                }
                // Reaching idle runs onTopicLoaded; any other state (dragging or settling) hides
                // the reply popup.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onTopicLoaded(TopicBodyFragmentNew.this);
                } else {
                    if (getReplyPopup(TopicBodyFragmentNew.this) != null && getReplyPopup(TopicBodyFragmentNew.this).isShowing()) {
                        getReplyPopup(TopicBodyFragmentNew.this).dismiss();
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll step records the current time as the last refresh time.
                setLastRefreshTime(TopicBodyFragmentNew.this, System.currentTimeMillis());
                showEmptyState(TopicBodyFragmentNew.this);
            }

        });
    }

    /**
     * Sends an add or cancel praise request for a reply, chosen by its current isPraise flag. A
     * fast click is ignored. loaderManager and group must be non-null.
     */
    public final void togglePraise(TopicReply reply) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        // Destroys any earlier loader 13 first; otherwise initLoader would reuse it and return the
        // old result rather than sending this request.
        loaderManager.destroyLoader(13);
        String url = "";
        // isPraise 0 means not yet praised, so the add URL is used; any other value cancels.
        if (reply.getIsPraise() == 0) {
            url = ApiUrls.addReplyPraiseUrl(AccountManager.getInstance().getAccount().getPuid(),
                    reply.getUuid(), group.getBbsid());
        } else {
            url = ApiUrls.cancelReplyPraiseUrl(AccountManager.getInstance().getAccount().getPuid(),
                    reply.getUuid(), group.getBbsid());
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(13, args, new PraiseReplyLoaderCallback(reply));
    }

    @Override
    public void onImagesClick(List<String> imageUrl, int position) {

    }

    @Override
    public void onNoteData(String data) {

    }

    /**
     * Binds the current topicBody to the reward header and adds the header to parcelableList only
     * once, even when called repeatedly. rewardHeader must be non-null; call ensureRewardHeader
     * first.
     */
    public final void addRewardHeader() {
        rewardHeader.setTopicBody(topicBody);
        updateReplyViews();
        if (!parcelableList.contains(rewardHeader)) {
            parcelableList.add(rewardHeader);
        }
    }

    /**
     * Routes every reply row action from the adapter back to this fragment.
     */
    public final void setReplyAdapterListener(TopicReplyAdapterNew replyAdapter) {
        replyAdapter.setReplyCallback(new TopicReplyCallback() {
            @Override
            public View getAnchorView() {
                return null;
            }

            @Override
            public void onReplyItemClick(TopicReply reply, int position) {
                replyAtPosition(TopicBodyFragmentNew.this, reply, position);
            }

            @Override
            public void onReplyDelete(TopicReply reply) {
                replyWithContent(TopicBodyFragmentNew.this, "reply", reply.getId());
            }

            @Override
            public void onReplyEdit(TopicReply reply, TopicReply rootReply) {
                swapReplies(TopicBodyFragmentNew.this, reply, rootReply);
            }

            @Override
            public void onReplyComment(TopicReply reply) {
                commentReply(TopicBodyFragmentNew.this, reply, "");
            }

            @Override
            public void onReplyReport(TopicReply reply) {
                updateMarkState(TopicBodyFragmentNew.this, "" + reply.getCreater_id(), false);
            }

            @Override
            public void onReplyPraise(TopicReply reply) {
                if (reply == null) {
                    return;
                }
                // The praise flag and count are changed locally at once; the list is then
                // refreshed without waiting for a server answer.
                notifyReplyChanged(TopicBodyFragmentNew.this, reply);
                if (reply.getIsPraise() == 0) {
                    reply.setIsPraise(1);
                    reply.setPraiseCount(reply.getPraiseCount() + 1);
                } else {
                    reply.setIsPraise(0);
                    // The count is lowered by one with no lower bound, so a stale count of 0 would
                    // show -1.
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                }
                refreshReplyAdapterStatic(TopicBodyFragmentNew.this);
            }

            @Override
            public void onReplyOptionClick(TopicReply reply, int position) {
                applyReplyUpdate(TopicBodyFragmentNew.this, reply, position);
            }

            @Override
            public void onUserMention(String uid, String puid) {
                TopicBodyFragmentNew.this.openChatWithUser(uid, puid);
            }

            @Override
            public void onReplyQuote(TopicReply reply) {
                openReplyDetail(TopicBodyFragmentNew.this, reply);
            }

            @Override
            public void onSubReplyClick(TopicReply reply, TopicReply parentReply, int position) {
                insertReplyAt(TopicBodyFragmentNew.this, reply, parentReply, position);
            }

            @Override
            public void onReplyExpand(TopicReply reply) {
                if (reply != null) {
                    reply.setExpend(true);
                }
                // Expanding a reply also switches the order to 1 before the list is redrawn.
                changeOrder(TopicBodyFragmentNew.this, 1);
                TopicBodyFragmentNew.this.notifyDataSetChanged();
            }

            @Override
            public void onReplyCollect(TopicReply reply) {

            }

            @Override
            public void onAttachmentFoldToggle(TopicReply mReplyEntity) {
                mReplyEntity.setAttachmentFold(!mReplyEntity.isAttachmentFold());
                TopicBodyFragmentNew.this.notifyDataSetChanged();
            }

            @Override
            public void onReplyDeleteWithCause(TopicReply reply) {
                // A deep copy is stored, so edits made by the delete-cause screen do not change
                // the reply shown in the list. The result comes back with request code 4073.
                setSelectedReply2(TopicBodyFragmentNew.this, (TopicReply) ObjectSerializer.deepCopy(reply));
                Bundle args = new Bundle();
                args.putParcelable("groupInfo", groupOf(TopicBodyFragmentNew.this));
                args.putBoolean("choiceModel", true);
                FragmentLauncher.startFragmentForResult(activityOf(TopicBodyFragmentNew.this), TopicDeleteCauseFragment.class, args, 4073);
            }

            @Override
            public void onChildReplyEdit(TopicReply reply, long parentId) {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onReplyTop(TopicReply reply) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                loaderManagerOf(TopicBodyFragmentNew.this).destroyLoader(13);
                Bundle args = new Bundle();
                // Top 1 means pinned, so 0 is sent to unpin; any other value sends 1 to pin.
                if (reply.getTop() == 1) {
                    args.putString("url",
                            ApiUrls.replySetTopUrl(AccountManager.getInstance().getAccount().getUid(), reply.getId(), 0,
                                    groupOf(TopicBodyFragmentNew.this).getBbsid()));
                } else {
                    args.putString("url",
                            ApiUrls.replySetTopUrl(AccountManager.getInstance().getAccount().getUid(), reply.getId(), 1,
                                    groupOf(TopicBodyFragmentNew.this).getBbsid()));
                }
                setSelectedReply(TopicBodyFragmentNew.this, reply);
                // Uses the same loader id 13 as praise, which is why loader 13 is destroyed first
                // above.
                loaderManagerOf(TopicBodyFragmentNew.this).initLoader(13, args, new ReplyTopLoaderCallback(reply));
            }

            @Override
            public void onChildReplyEditAt(TopicReply reply, long parentId, int position) {

            }

            @Override
            public void onReplyStatusChanged(int index, TopicReply reply, boolean isOnAir) {
                replyAdapterOf(TopicBodyFragmentNew.this).setScreenSelected(reply.getId(), isOnAir);
                if (isOnAir) {
                    // When the reply goes on air, its screen URL is sent as JSON data; otherwise a
                    // command with code 2 is sent for the same URL.
                    ClassCastScreenManager.getInstance().sendJsonData(reply.getScreenUrl(), 2);
                } else {
                    ClassCastScreenManager.getInstance().sendCommandWithUrl(2, reply.getScreenUrl());
                }
                TopicBodyFragmentNew.this.notifyDataSetChanged();
            }

            @Override
            public void showPopup(PopupWindow popupWindow) {
                setMenuPopup(TopicBodyFragmentNew.this, popupWindow);
            }

        });
    }

    /**
     * Asks the view model to delete the topic for good. When the result code is 1, events are
     * posted so the group and topic lists refresh, and the activity is closed. Nothing happens
     * when group is null.
     */
    public final void observeDeleteResult(Topic data) {
        if (group == null) {
            return;
        }
        deleteResultLiveData = recycleViewModel.purgeTopic(group.getBbsid(), "" + data.getdId());
        deleteResultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> result) {
                // A null result would throw here, since getResult() is called without a null
                // check.
                if (result.getResult() == 1) {
                    if (isDiscussGroup(groupOf(TopicBodyFragmentNew.this))) {
                        // GroupChangedEvent is posted only for discussion groups; the
                        // topic-deleted and list-refresh events are posted for every group.
                        EventBus.getDefault().post(new RefreshEvent(1));
                    }
                    EventBus.getDefault().post(new TopicDeletedEvent(topicOf(TopicBodyFragmentNew.this)));
                    EventBus.getDefault().post(new RefreshEvent("all"));
                    EventBus.getDefault().post(new RefreshEvent("recycle_list"));
                    EventBus.getDefault().post(new RefreshEvent("recycle_recovery_list"));
                    EventBus.getDefault().post(new RefreshEvent("topicCheckList"));
                    CxToast.makeText(activityOf(TopicBodyFragmentNew.this), "" + result.getMsg()).show();
                    activityOf(TopicBodyFragmentNew.this).finish();
                } else {
                    CxToast.makeText(activityOf(TopicBodyFragmentNew.this), "" + result.getErrorMsg()).show();

                }
            }
        });
    }

    @Override
    public void onEditorData(String data) {

    }

    @Override
    public void onLiveIdsChanged(String ids) {

    }

    /**
     * Passes each reply's attachments to the live status manager so it can track live ids. A null
     * list is ignored; liveManager must be non-null.
     */
    public final void prepareAttachments(final List<TopicReply> replies) {
        if (replies != null) {
            for (TopicReply replyEntity : replies) {
                liveManager.updateLiveIdsFromAttachments(replyEntity.getAttachment());
            }
        }
    }

    public final void ensureRewardHeader() {
        if (rewardHeader == null) {
            rewardHeader = new TopicRewardHeader();
        }
    }

    /**
     * Rebuilds the display list and adapter state. Type 1 uses refreshReplyAdapter; any other type
     * does a full notifyDataSetChanged.
     */
    public final void refreshUiByType(int type) {
        buildDisplayList();
        replyAdapter.setTopic(topic);
        replyAdapter.setScreenVisible(ClassCastScreenManager.getInstance().getStatus() == 1);
        // The topic body is hidden in the adapter whenever there is at least one reply, and shown
        // only when the reply list is empty.
        if (replies.size() > 0) {
            replyAdapter.setBodyVisibility(View.GONE);
        } else {
            replyAdapter.setBodyVisibility(View.VISIBLE);
        }
        if (type == 1) {
            refreshReplyAdapter();
        } else {
            notifyDataSetChanged();
        }
        updateLoadMoreState();
    }

    @Override
    public void onReplyCompleted() {

    }

    @Override
    public void onClassTimeSelected(String classtime) {

    }

    @Override
    public void onImagesPreview(List<String> imageUrl, int position, int[] downloadArr) {
        showImageViewer(position, imageUrl, downloadArr);
    }

    /**
     * Asks the user to confirm before recovering the topic. Nothing is shown when the fragment is
     * not attached, because getResources and getString need an attached fragment.
     */
    public final void showRecoverDialog(final Topic topic) {
        if (isAdded()) {
            final CustomerDialog dialog = new CustomerDialog(activity);
            dialog.addMessage(getResources().getString(R.string.topic_recover_remind_));
            dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dia, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.common_recovery), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dia, int which) {
                    dia.dismiss();
                    TopicBodyFragmentNew.recoverTopic(TopicBodyFragmentNew.this, topic);
                }
            });
            dialog.show();
        }

    }

    /**
     * 初始化底部搜索
     */
    public final void initSearchBar() {
        footerView = View.inflate(getContext(), com.gartetor.R.layout.search_bar_normal, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                Intent intent = new Intent(activityOf(TopicBodyFragmentNew.this), TopicBodySearchActivityNew.class);
                Bundle args = new Bundle();
                args.putParcelable("groupInfo", groupOf(TopicBodyFragmentNew.this));
                // Topic and body are handed over through the shared object cache rather than the
                // intent, so they are not copied into the extras bundle.
                TempObjectCache.getInstance().putObject("topic", topicOf(TopicBodyFragmentNew.this));
                TempObjectCache.getInstance().putObject("topicBody", topicBodyOf(TopicBodyFragmentNew.this));
                args.putInt("orderType", getReplyOrder(TopicBodyFragmentNew.this).getOrders());

                intent.putExtra("args", args);
                TopicBodyFragmentNew.this.startActivityForResult(intent, REQUEST_SEARCH);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Same rebuild as refreshUiByType, but the full notify happens only when isNotify is true and
     * auto-reply is off. The load-more state is updated in every case.
     */
    public final void refreshViews(boolean isNotify) {
        buildDisplayList();
        replyAdapter.setTopic(topic);
        replyAdapter.setScreenVisible(ClassCastScreenManager.getInstance().getStatus() == 1);
        if (replies.size() > 0) {
            replyAdapter.setBodyVisibility(View.GONE);
        } else {
            replyAdapter.setBodyVisibility(View.VISIBLE);
        }
        if (!isAutoReply) {
            if (isNotify) {
                notifyDataSetChanged();
            }
        }
        updateLoadMoreState();
    }

    @Override
    public void onTypeChanged(String type) {

    }

    /**
     * Parses images JSON first as a list of AlbumItem; when that fails, as a list of strings.
     * Empty strings are skipped; URLs become server media and anything else becomes a local path.
     * Empty or unparsable input gives an empty list, never null.
     */
    public List<AlbumItem> parseAlbumItems(String jsonImages) {
        List<AlbumItem> list = new ArrayList<>();
        if (StringUtils3.isEmpty(jsonImages)) {
            return list;
        }
        try {
            ArrayList<AlbumItem> dataList = (ArrayList<AlbumItem>) GsonHolder.gson().fromJson(jsonImages, new TypeToken<ArrayList<AlbumItem>>() {
            }.getType());
            if (dataList != null) {
                if (!dataList.isEmpty()) {
                    list.addAll(dataList);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            try {
                List<String> dataList = (List<String>) GsonHolder.gson().fromJson(jsonImages, new TypeToken<List<String>>() {
                }.getType());
                if (dataList != null) {
                    if (!dataList.isEmpty()) {
                        for (String mediaUrl : dataList) {
                            if (StringUtils3.isEmpty(mediaUrl)) {
                                continue;
                            }
                            AlbumItem item = new AlbumItem();
                            if (StringUtils3.isUrl(mediaUrl)) {
                                item.setFromServer(true);
                                item.setMediaUrl(mediaUrl);
                            } else {
                                item.setMediaPath(mediaUrl);
                            }
                            list.add(item);
                        }
                    }
                }
            } catch (Exception e1) {
                // This prints the first exception e, not e1, so the second parse failure's trace
                // is not shown.
                e.printStackTrace();
            }
        }
        return list;
    }

    public final void initToolbar(View parent) {
        toolbar = parent.findViewById(R.id.viewToolbar);
        toolbar.setOnClickListener(this);
        leftAction = toolbar.getLeftAction();
        leftAction.setContentDescription("返回");
        titleView = toolbar.getTitleView();
        // fromType 14 hides the whole toolbar.
        if (fromType == 14) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
        actionView = toolbar.getRightAction();
        actionView.setVisibility(View.GONE);

        actionView2 = toolbar.getRightAction2();
        // INVISIBLE rather than GONE keeps the share action's space in the toolbar layout while it
        // is hidden.
        actionView2.setVisibility(View.INVISIBLE);
        // getResources needs an attached fragment, so the share icon is set only when the fragment
        // is added.
        if (isAdded()){
            actionView2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.ic_shared), null, null, null);
            actionView2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        toolbar.setOnActionClickListener(toolbarListener);
        if (group != null) {
            setTitle(group.getName());
        }
    }
}
