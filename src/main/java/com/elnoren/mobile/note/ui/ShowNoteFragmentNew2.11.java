package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailHelper;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteMenuPopup;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.note.widget.RefreshViewHolder;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.R;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import permission.FloatWindowPermission;
import app.net2.Resource2;
import attachment2.UploadCallback;
import app.url.UrlProviders;
import app.util4.CommonUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ShowNoteFragmentNew2 extends BaseFragment2 implements
        BackPressHandler,
        NoteDetailAdapter.TopicReplyListener,
        EditorActionCallback,
        LiveStatusCache.LiveStatusListener,
        UploadCallback,
        BaseQuickAdapter.m_2,
        NoteDetailRefreshLayout.RefreshDelegate,
        BaseReplyEditorFragment.ReplyCompletedListener,
        NoteDetailWebView.OperationCallback {

    public static final int REQUEST_EDIT_NOTE       = 65281;
    public static final int CODE_REPLY_REQUEST = 65283;

    public NoteBookDao noteDao2;

    // 笔记相关
    public NoteInfo noteInfo;

    public TopicReply selectedReply;

    public String noteKey;
    public String noteId;
    public PowerfulRecyclerView recyclerView;
    public View footerView;
    public Activity activity;
    public String classId;
    public FrameLayout replyContainer;
    public RelativeLayout container;
    public RelativeLayout loadAllLayout;
    public NoteDetailHelper bottomBar2;
    public NoteDetailWebView webView;
    public View bottomBar;
    /**
     * 添加的图片列表
     */
    public ArrayList<AlbumItem> albumItems = new ArrayList<AlbumItem>();
    public String editorName;
    public FlowerLoader flowerManager;
    public View bottomToolbarView;
    public List<TopicReply> replies;
    public TextView replyHintView;
    public Button deleteButton;
    public TextView replyLoadingText;
    public ImageView avatarView;
    public TextView authorView;
    public TextView countView;
    public String classId2;

    public LoaderManager loaderManager;
    public List<Parcelable> parcelableList;
    public ImageView imageView;
    public String content;
    public NoteDetailHeaderView headerView;
    public View contentHeaderView;
    public TextView commentCountView;
    public String creatorUid;
    public String bookCid;
    public View contentView;

    public int replyCount;
    public int commentPage;
    public View bottomDivider;
    public long targetReplyId;
    public View loadingView;
    public View emptyView;
    public CToolbar toolbar;
    public ActionView actionView;
    public ActionView leftAction;
    public ActionView rightAction;
    public TextView likeCountView;
    public Button cancelButton;
    public Button praiseButton;
    public View bottomView;
    public AttachmentVideoView videoView;
    public boolean isPending;

    public NoteDetailRefreshLayout refreshLayout;
    public Bundle arguments;
    public NoteDetailAdapter detailAdapter;
    public ScreenCastController screenCastController;//投屏控制器

    public String messageId;
    public NoteClickListener clickListener = new NoteClickListener();
    public boolean isPlaying = false;
    public boolean hasMore;
    public AppCompatTextView titleTextView;
    public boolean isFirstLoad;
    public boolean isAutoPlay = true;
    public NoteReplyOrder replyOrder;
    public String attachmentKey = "";

    public final void initView(View view) {
        videoView = view.findViewById(com.elnoren.mobile.R.id.attachmentVideo);
        videoView.setVisibility(View.GONE);
        // bottomDivider must already hold an inflated view here; it is looked up inside and then
        // added below as the first adapter header.
        contentHeaderView = bottomDivider.findViewById(com.elnoren.mobile.R.id.ll_draft_notice);
        contentHeaderView.setVisibility(View.GONE);
        refreshLayout = view.findViewById(com.elnoren.mobile.R.id.refresh_layout);
        replyContainer = view.findViewById(com.elnoren.mobile.R.id.fl_reply);
        footerView = view.findViewById(com.elnoren.mobile.R.id.reply_bg);
        footerView.setVisibility(View.GONE);
        bottomToolbarView = view.findViewById(com.elnoren.mobile.R.id.reply_viewLoading);
        bottomToolbarView.setVisibility(View.GONE);
        replyLoadingText = bottomToolbarView.findViewById(com.elnoren.mobile.R.id.tvLoading);
        replyLoadingText.setText(com.elnoren.mobile.R.string.note_repley_isending);
        footerView.setOnClickListener(clickListener);
        container
                = view.findViewById(com.elnoren.mobile.R.id.rl_cast);
        container.setVisibility(View.GONE);
        commentCountView = view.findViewById(com.elnoren.mobile.R.id.mission_control);
        commentCountView.setOnClickListener(clickListener);
        bottomView = view.findViewById(com.elnoren.mobile.R.id.bottom);
        toolbar = view.findViewById(com.elnoren.mobile.R.id.toolbar);

        titleTextView = toolbar.getTitleView();
        titleTextView.setOnClickListener(clickListener);
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setTextSize(13);
        ViewGroup.LayoutParams lp = rightAction.getLayoutParams();
        // The right action is fixed at 44x22 dp, converted to pixels for the current display
        // density.
        lp.width = (int) DimensionUtils.dpToPx(getContext(), 44);
        lp.height = (int) DimensionUtils.dpToPx(getContext(), 22);
        rightAction.setVisibility(View.GONE);
        actionView = toolbar.getRightAction2();
        actionView.setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);
        recyclerView = view.findViewById(com.elnoren.mobile.R.id.rv_comment);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        // All item animations are turned off, so inserted, changed or removed replies appear at
        // once without the change flicker or cross-fade.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        bottomBar2 = new NoteDetailHelper();
        refreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格
        RefreshViewHolder refreshViewHolder = new RefreshViewHolder(activity, false);
        refreshViewHolder.setBackgroundColorRes(android.R.color.white);
        refreshViewHolder.setPullLabel(activity.getString(R.string.pull_to_refresh_pull_label));
        refreshViewHolder.setReleaseLabel(activity.getString(R.string.pull_to_refresh_release_label2));
        refreshViewHolder.setRefreshingLabel(activity.getString(R.string.pull_to_refresh_refreshing_label2));
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.attachRecyclerView(recyclerView);
        // Library notes (the same value is checked through replyCount) get no pull-down refresh
        // and use the menu icon in place of the share icon.
        if (replyCount == CommonConstants.TYPE_LIBRARY_NOTE) {
            refreshLayout.setPullDownRefreshEnable(false);
        }
        headerView = new NoteDetailHeaderView(activity);
        headerView.initWebView(UrlProviders.createSecondUrlProvider(getContext()));
        webView = (NoteDetailWebView) headerView.getPreloadWebView().getWebView();
        webView.setFocusableInTouchMode(false);
        // 设置适配器
        detailAdapter = new NoteDetailAdapter(parcelableList);
        detailAdapter.setHasStableIds(true);
        // Header order matters: bottomDivider comes first, then the web view header, and only
        // after them the reply items.
        detailAdapter.addHeaderView(bottomDivider);
        detailAdapter.addHeaderView(headerView);
        detailAdapter.setItemHelper(bottomBar2);
        bottomBar2.setPlaceholderHeight(8);
        recyclerView.setAdapter(detailAdapter);
        initWebView();
        webView.setOnOperationCallback(this);
        imageView = view.findViewById(com.elnoren.mobile.R.id.to_top);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                scrollToTop(ShowNoteFragmentNew2.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // This second lookup returns the same toolbar; a click on it, like the to_top image,
        // scrolls the list back to the top.
        View toolbar=view.findViewById(com.elnoren.mobile.R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                scrollToTop(ShowNoteFragmentNew2.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        contentView = view.findViewById(com.elnoren.mobile.R.id.myLayout);

        if (StringUtils3.isEmpty(bookCid) && StringUtils3.isEmpty(editorName) && StringUtils3.isEmpty(creatorUid)) {
            Drawable topDrawable = getResources().getDrawable(com.elnoren.mobile.R.drawable.note_detail_title_icon);
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(topDrawable, null, null, null);
        }
        // Title priority: with none of editorName, bookCid or creatorUid set, the generic note
        // title is used and stays clickable. Otherwise editorName wins over bookCid, which wins
        // over creatorUid, and the title stops responding to clicks.
        if (StringUtils3.isEmpty(editorName) && StringUtils3.isEmpty(bookCid) && StringUtils3.isEmpty(creatorUid)) {
            titleTextView.setText(activity.getString(com.elnoren.mobile.R.string.tab_note));
        } else if (!StringUtils3.isEmpty(editorName)) {
            titleTextView.setText(content);
            titleTextView.setOnClickListener(null);
        } else if (!StringUtils3.isEmpty(bookCid)) {
            titleTextView.setText("教案");
            titleTextView.setOnClickListener(null);
        } else if (!StringUtils3.isEmpty(creatorUid)) {
            titleTextView.setText("总结");
            titleTextView.setOnClickListener(null);
        }
        if (replyCount == CommonConstants.TYPE_LIBRARY_NOTE) {
            Drawable topDrawable = getResources().getDrawable(com.elnoren.mobile.R.drawable.home_menu_left);
            actionView.setCompoundDrawablesWithIntrinsicBounds(topDrawable, null, null, null);
        } else {
            Drawable topDrawable = getResources().getDrawable(com.elnoren.mobile.R.drawable.ic_shared);
            actionView.setCompoundDrawablesWithIntrinsicBounds(topDrawable, null, null, null);
        }
        // The share or menu action is given its icon here but starts disabled and hidden.
        actionView.setEnabled(false);
        actionView.setClickable(false);
        actionView.setVisibility(View.GONE);
        bottomBar = view.findViewById(com.elnoren.mobile.R.id.bottomBar);
        bottomBar.setVisibility(View.GONE);
        replyHintView = view.findViewById(com.elnoren.mobile.R.id.etReplyText);
        if (!StringUtils3.isEmpty(creatorUid)) {
            replyHintView.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
        } else {
            replyHintView.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
        }
        replyHintView.setFocusable(false);
        replyHintView.setClickable(true);
        likeCountView = view.findViewById(com.elnoren.mobile.R.id.tv_praise_count);
        cancelButton = view.findViewById(com.elnoren.mobile.R.id.btnShare);
        praiseButton = view.findViewById(com.elnoren.mobile.R.id.btnPraise);
        cancelButton.setVisibility(View.GONE);
        replyHintView.setOnClickListener(clickListener);
        praiseButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = getRecyclerView(ShowNoteFragmentNew2.this).getLayoutManager();
                    int firstVisibleItem = 0;
                    if (layoutManager instanceof LinearLayoutManager) {
                        firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                        // With a staggered grid, only the first span's first visible position is
                        // used.
                        firstVisibleItem = staggeredGridLayoutManager.findFirstVisibleItemPositions(null)[0];
                    }
                    // The back-to-top image shows only after scrolling stops with the first
                    // visible item at position 50 or later. Header views count in this position.
                    if (firstVisibleItem >= 50) {
                        getCoverImage(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                    } else {
                        getCoverImage(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                    }
                } else {
                    // Any scroll state other than idle, dragging included, dismisses an open popup
                    // so it does not stay attached to a row that has moved away.
                    if (getPopupWindow(ShowNoteFragmentNew2.this) != null && getPopupWindow(ShowNoteFragmentNew2.this).isShowing()) {
                        getPopupWindow(ShowNoteFragmentNew2.this).dismiss();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                setLastScrollTime(ShowNoteFragmentNew2.this, System.currentTimeMillis());
                // The offset is built up from each dy, so it is only right if every scroll since
                // the offset was last reset has gone through this listener.
                setScrollOffset(ShowNoteFragmentNew2.this, getScrollOffset(ShowNoteFragmentNew2.this) + dy);
                refreshScrollHints(ShowNoteFragmentNew2.this);
            }
        });
        recyclerView.setOnTouchListener((view1, event) -> recordTouchPosition(view1, event));

        loadingView = view.findViewById(com.elnoren.mobile.R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.white));

        emptyView = view.findViewById(com.elnoren.mobile.R.id.viewReload);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(clickListener);

        authorView = view.findViewById(com.elnoren.mobile.R.id.tv_to_edit);

        countView = view.findViewById(com.elnoren.mobile.R.id.tvImageCount);

        int replyOrderType = CommonConstants.REPLY_ORDER;
        // Opened from a message: the target reply id (0 if the extra is missing) and the message
        // id are read from the activity's intent, and the reply order switches to 2 so older
        // replies come first.
        if (commentPage == CommonConstants.TYPE_FROM_MESSAGE) {
            isPlaying = true;
            targetReplyId = activity.getIntent().getLongExtra(
                    "replyId", 0);
            messageId = activity.getIntent().getStringExtra("msgId");
            replyOrder.setOrders(2);
        }

        avatarView = view.findViewById(com.elnoren.mobile.R.id.btnSelectImage);
        avatarView.setOnClickListener(clickListener);
        loadAllLayout
                = view.findViewById(com.elnoren.mobile.R.id.rlLoadAll);
        loadAllLayout.setOnClickListener(clickListener);

        deleteButton = bottomBar.findViewById(com.elnoren.mobile.R.id.btn_smilies);
        deleteButton.setVisibility(View.GONE);
        deleteButton
                .setOnClickListener(new NoteClickListener());

        screenCastController = view.findViewById(com.elnoren.mobile.R.id.screen_control);
    }

    @Override
    public void onUploadProgress(final UploadAttachment attachmentBean, final int pos, final int total) {
        // Upload callbacks can arrive for any attachment; only the one whose id matches this
        // note's editor data is handled, and nothing happens before the note info is loaded.
        if (noteInfo == null || noteInfo.getEditorData() == null) {
            return;
        }
        if (!StringUtils3.isEqual(attachmentBean.getId(), noteInfo.getEditorData().getId())) {
            return;
        }
        onAttachmentUploadProgress(attachmentBean.getAttachment().getCid(), pos, total);
    }

    @Override
    public void onUploadCanceled(UploadAttachment attachmentBean) {
        if (noteInfo == null || noteInfo.getEditorData() == null) {
            return;
        }
        if (!StringUtils3.isEqual(attachmentBean.getId(), noteInfo.getEditorData().getId())) {
            return;
        }
        // The length comes from the video part if there is one, otherwise from the voice part;
        // with neither it stays 0 and is then raised to 1.
        long duration = 0;
        if (attachmentBean.getAttachment().getAtt_video() != null) {
            duration = attachmentBean.getAttachment().getAtt_video().getFileLength();
        } else if (attachmentBean.getAttachment().getAtt_voice() != null) {
            duration = attachmentBean.getAttachment().getAtt_voice().getFileLength();
        }
        // A zero length is raised to 1 so the progress report below never carries a total of 0,
        // which would make a pos/total ratio divide by zero.
        if (duration == 0) {
            duration = 1;
        }
        // A cancel is reported as progress 0 of the attachment's length, so the shown progress
        // returns to empty instead of freezing at the last value.
        onUploadProgress(attachmentBean, 0, (int) duration);
    }


    @Override
    public void setSelection2(int curPos, int tmpMaxSelection) {
    }

    public final UserFlower findUserFlower(int puid) {
        if (flowerManager == null) {
            return null;
        }

        // The flower lookup uses the puid as a decimal string; with no flower manager yet, this
        // returns null.
        return flowerManager.findFlower(puid + "");
    }

    /**
     * Returns the length of an audio file in seconds, or 0 if the file cannot be opened or
     * prepared. The player is created for each call and not released here.
     */
    public final long getAudioDuration(File file) {
        MediaPlayer mp = new MediaPlayer();
        int duration = 0;
        try {
            mp.setDataSource(file.getPath());
            mp.prepare();
            // getDuration() returns milliseconds, so this is whole seconds, rounded down: 125400
            // ms gives 125.
            duration = mp.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration;
    }

    public void handleData(String topReplyString) {
        handleDataInternal(topReplyString, false);
    }

    public void handleDataInternal(String topReplyString, boolean isAbstract) {

    }

    public final void openClassTask() {
        Context context = getContext();
        // The literal 2 is passed through unchanged as the last argument to ClassTaskActivity.
        ClassTaskActivity.startWithIds(context, classId2, classId, 2);
    }

    public final void showMoreMenu(View v) {
        NoteMenuPopup mPopup = new NoteMenuPopup();
        mPopup.setMenuListener(new NoteMenuPopup.NoteMenuListener() {

            @Override
            public void a() {

            }

            @Override
            public void b() {

            }

            @Override
            public void c() {
                showDeleteConfirm();
            }

            @Override
            public void d() {

            }

            @Override
            public void e() {

            }

            @Override
            public void f() {

            }

            @Override
            public void g() {
                restoreNote(ShowNoteFragmentNew2.this);
            }

            @Override
            public void h() {

            }

            @Override
            public void i() {

            }

            @Override
            public void j() {

            }

            @Override
            public void k() {

            }

            @Override
            public void l() {

            }
        });
        PopupWindow mWindow = mPopup.createTrashItemMenu(activity);
        // Anchored to the top right corner, 8 dp in from the right edge and 64 dp down from the
        // top. The window is registered with PopupManager so it can be dismissed as a group.
        mWindow.showAtLocation(v, Gravity.TOP|Gravity.RIGHT, (int)DimensionUtils.dpToPx(getActivity(),8), (int)DimensionUtils.dpToPx(getActivity(),64));
        PopupManager.getInstance().addPopup(mWindow);
    }

    public final void showExitDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(getResources().getString(com.elnoren.mobile.R.string.course_teacher_plan_tips));
        dialog.setNegativeButton(getResources().getString(com.elnoren.mobile.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons mark the data visible first. Cancel then leaves through the
                // activity's back handling; Go To clears the header loaded flag so reloadDetail
                // loads the header again.
                setDataVisible(ShowNoteFragmentNew2.this, true);
                getActivity().onBackPressed();
            }
        });
        dialog.setPositiveButton(getResources().getString(com.elnoren.mobile.R.string.common_go_to), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setDataVisible(ShowNoteFragmentNew2.this, true);
                setHeaderLoaded(ShowNoteFragmentNew2.this, false);
                reloadDetail(ShowNoteFragmentNew2.this);
            }
        });
        dialog.show();
    }

    @Override
    public void k0() {
        // The replies load only when auto play is off and the network is available; otherwise this
        // callback does nothing.
        if (!isAutoPlay && CommonUtils2.isNetworkAvailable(activity)) {
            loadReplies();
        }
    }

    public final void loadNoteInfo2() {
        // The signature request runs only while attachmentKey is empty; once a key is set this
        // method does nothing.
        if (!StringUtils3.isEmpty(attachmentKey)) {
            return;
        }
        NoteApiCalls.getRecommendSign("MOBILE",
                StringUtils3.isBlank(noteKey) ? noteId : noteKey,
                System.currentTimeMillis()).observe(getViewLifecycleOwner(), new Observer<Resource2<String>>() {
            @Override
            public void onChanged(Resource2<String> stringApiResponse) {
                // The LiveData first emits a loading state; only the final success result is used,
                // and failures are ignored silently.
                if (stringApiResponse.isLoading()) {
                    return;
                }
                if (stringApiResponse.isSuccess()) {
                    String data = stringApiResponse.data;
                    if (!StringUtils3.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            boolean status = jsonObject.optBoolean("status");
                            // The text is stored only when the response's "status" field is true.
                            // The voice window is shown only if the stored text is not empty:
                            // directly when the float window permission is granted, otherwise by
                            // attaching to the activity.
                            if (status) {
                                String result = jsonObject.optString("data");
                                setEditingText(ShowNoteFragmentNew2.this, result);
                                if (!StringUtils3.isEmpty(getEditingText(ShowNoteFragmentNew2.this))) {
                                    if (FloatWindowPermission.hasPermission(getActivity())) {
                                        showVoicePlayWindow();
                                    } else {
                                        attachToActivity(ShowNoteFragmentNew2.this, getActivity());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response is logged and dropped, so nothing is shown.
                            e.printStackTrace();
                        }
                    }

                }
            }
        });
    }

    public final void sortReplies() {
        // A null reply list is left as is; an empty list sorts to nothing.
        if (null == replies) {
            return;
        }
        // Sort keys in priority order: higher getTop() first, then higher getChoice(), then create
        // time in the direction chosen by the reply order. Replies equal on all three keep their
        // relative order because Collections.sort is stable.
        Comparator<TopicReply> sortByTopAndCreateTimeDesc = new Comparator<TopicReply>() {
            @Override
            public int compare(TopicReply r1, TopicReply r2) {
                if (r1.getTop() == r2.getTop()) {
                    if (r1.getChoice() == r2.getChoice()) {
                        // With orders set to 2 (done in initView when opened from a message) ties
                        // are ordered oldest first; any other value orders newest first.
                        if (getReplyOrder(ShowNoteFragmentNew2.this).getOrders() == 2) {
                            return Long.compare(r1.getCreate_time(), r2.getCreate_time());
                        } else {
                            return Long.compare(r2.getCreate_time(), r1.getCreate_time());
                        }
                    } else {
                        return Integer.compare(r2.getChoice(), r1.getChoice());
                    }
                } else {
                    return Integer.compare(r2.getTop(), r1.getTop());
                }
            }
        };
        Collections.sort(replies, sortByTopAndCreateTimeDesc);
    }
}
