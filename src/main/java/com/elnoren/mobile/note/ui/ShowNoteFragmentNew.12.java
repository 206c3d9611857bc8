package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.CommonJsBridge;
import com.elnoren.libhtmleditor.ui.EditorCallback;
import com.elnoren.libhtmleditor.ui.EditorPresenter;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.widget.NewNoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailHelper;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.note.widget.RefreshViewHolder;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.mine.ProfileIntents;
import com.elnoren.study.screencast.ProgressListener;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.util4.CommonUtils2;
import attachment2.UploadCallback;
import app.url.UrlProviders;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2
        implements BackPressHandler,
        NoteDetailAdapter.TopicReplyListener,
        EditorCallback,
        LiveStatusCache.LiveStatusListener,
        UploadCallback,
        BaseQuickAdapter.m_2,
        NoteDetailRefreshLayout.RefreshDelegate,
        BaseReplyEditorFragment.ReplyCompletedListener,
        NewNoteDetailWebView.DetailOperationCallback {
    /**
     * Public limits and request codes. REQUEST_USER_PROFILE is 0xff01, which is 65281.
     */
    public static final int MAX_SCROLL_ITEMS = 6;
    public static final String OPEN_NOTE_KEY = "openNote";
    public static final int REQUEST_USER_PROFILE = 0xff01;
    public InputMethodManager inputMethodManager;
    public NewNoteDetailHeaderView headerView;
    public String receiveParams;
    public TopicReply topicReply;
    public NewNoteDetailWebView webView;
    public String ccList;
    public CooperateNoteReply cooperateReply;
    public NoteDetailRefreshLayout refreshLayout;
    public NoteDetailHelper detailAdapterHelper;
    public int sourceType;
    public int pendingCount;
    public String focusPosition;
    public boolean isLoading;
    public NoteDragHelper scrollBinder;
    public NoteReplyOrder replyOrder;
    public TextView commentCountView;
    public CToolbar toolbar;
    public int loadCount;
    public ActionView leftAction;
    public long replyId;
    public ActionView commentAction;
    public ActionView orderActionView;
    public AppCompatTextView titleView;
    public boolean expandCooperateReplies;
    public String teachPlanId;
    public RelativeLayout castLayout;
    public View bottomBar;
    public ImageView moreIcon;
    public TextView missionControlView;
    public TextView replyInput;
    public View bottomView;
    public Button praiseButton;
    public View replyContainer;
    public Button replyButton;
    public LiveStatusManager2 attachmentHelper;
    public ImageView replyIcon;
    public View headerContainer;
    public TextView imageCountView;
    public Button secondaryButton;
    public TextView countView2;
    public FrameLayout editorFrame;
    public String msgId;
    public AttachmentVideoView videoView;
    public View commentPartView;
    public ScreenCastController screenCastController;
    public boolean editorEnabled;
    public Activity activity;
    public EditorPresenter htmlEditor;
    public LoaderManager loaderManager;
    public NoteInfo noteInfo;
    public View actionBarPanel;
    public View draftHeaderView;
    public String noteId;
    public String courseId;
    public Handler handler;
    public String classId;
    public List<Parcelable> parcelableList;
    public int displayType;
    public List<TopicReply> topicReplies;
    public String courseTitle2;
    public String editorName;
    public View loadingView;
    public View contentView;
    public PowerfulRecyclerView recyclerView;
    public TextView statusText;
    public SwipeRecyclerView commentRecyclerView;
    public View contentView2;
    public ImageView closeButton;
    public RelativeLayout cachedItemsHolder;
    public TextView cooperateReplyView;
    public String summaryUuid;
    public List<CooperateNoteReply> cooperateReplies = new ArrayList<>();
    public List<Parcelable> cachedItems = new ArrayList<>();
    public ClickListener clickListener = new ClickListener();
    public boolean commentEnabled2 = false;
    public boolean allowComment = true;
    public int enterMarkType = 0;
    /**
     * A screen-cast state change first stores the new state and then refreshes the cast views, so
     * the views always read the latest state.
     */
    public ProgressListener castStateListener = new ProgressListener() {
        @Override
        public void onStateChanged(int state) {
            ShowNoteFragmentNew.setCastState(ShowNoteFragmentNew.this, state);
            ShowNoteFragmentNew.updateCastViews(ShowNoteFragmentNew.this);
        }
    };

    /**
     * Records the click, opens the recommended note without its own recommendations, and passes on
     * the current enterMarkType.
     */
    public final void openRecommendNote(RecommendNote recommendNote) {
        recordRecommendClick(recommendNote);
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("noteId", recommendNote.getResourceId());
        intent.putExtra("createrPuId", recommendNote.getCreatorPuid());
        intent.putExtra("enterMarkType", enterMarkType);
        intent.putExtra("isShowRecommend", false);
        activity.startActivity(intent);
        // The new note screen is started first and this host is finished 300 ms later. Finishing
        // immediately would close this screen before the next one is shown.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this).finish();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 300L);
    }

    /**
     * Looks up and configures all views. draftHeaderView, scrollBinder and replyOrder are
     * dereferenced here, so they must be set before this runs.
     */
    public final void initView(View view) {
        videoView = view.findViewById(com.elnoren.mobile.R.id.attachmentVideo);
        videoView.setVisibility(View.GONE);
        commentPartView = view.findViewById(com.elnoren.mobile.R.id.partCommentView);
        commentRecyclerView = commentPartView.findViewById(com.elnoren.mobile.R.id.rv_comment);

        closeButton = commentPartView.findViewById(com.elnoren.mobile.R.id.iv_close);
        closeButton.setOnClickListener(clickListener);

        cooperateReplyView = commentPartView.findViewById(com.elnoren.mobile.R.id.tvCooperateReply);

        commentPartView.setVisibility(View.GONE);
        commentPartView.setOnClickListener(clickListener);

        actionBarPanel = draftHeaderView.findViewById(com.elnoren.mobile.R.id.ll_draft_notice);
        actionBarPanel.setVisibility(View.GONE);
        refreshLayout = (NoteDetailRefreshLayout) view.findViewById(com.elnoren.mobile.R.id.refresh_layout);
        editorFrame = (FrameLayout) view.findViewById(com.elnoren.mobile.R.id.fl_reply);
        replyContainer = view.findViewById(com.elnoren.mobile.R.id.reply_bg);
        replyContainer.setVisibility(View.GONE);
        headerContainer = view.findViewById(com.elnoren.mobile.R.id.reply_viewLoading);
        headerContainer.setVisibility(View.GONE);
        countView2 = (TextView) headerContainer.findViewById(com.elnoren.mobile.R.id.tvLoading);
        countView2.setText(com.elnoren.mobile.R.string.note_repley_isending);
        replyContainer.setOnClickListener(clickListener);
        castLayout = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.rl_cast);
        castLayout.setVisibility(View.GONE);
        missionControlView = (TextView) view.findViewById(com.elnoren.mobile.R.id.mission_control);
        missionControlView.setOnClickListener(clickListener);
        bottomView = view.findViewById(com.elnoren.mobile.R.id.bottom);

        toolbar = (CToolbar) view.findViewById(com.elnoren.mobile.R.id.toolbar);
        titleView = toolbar.getTitleView();
        titleView.setOnClickListener(clickListener);
        leftAction = toolbar.getLeftAction();
        commentAction = toolbar.getRightAction();
        commentAction.setTextSize(13.0f);
        ViewGroup.LayoutParams layoutParam = commentAction.getLayoutParams();
        // The right action is fixed at 44 by 22 dp, converted to pixels for the current screen
        // density.
        layoutParam.width = ((int) DimensionUtils.dpToPx(getContext(), 44.0f));
        layoutParam.height = ((int) DimensionUtils.dpToPx(getContext(), 22.0f));
        commentAction.setVisibility(View.GONE);
        orderActionView = toolbar.getRightAction2();
        orderActionView.setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(actionClickListener);

        recyclerView = (PowerfulRecyclerView) view.findViewById(com.elnoren.mobile.R.id.rv_comment);

        setupRecyclerView(recyclerView);
        setupRecyclerView(commentRecyclerView);
        detailAdapterHelper = new NoteDetailHelper();
        refreshLayout.setDelegate(this);
        RefreshViewHolder refreshViewHolder = new RefreshViewHolder(activity, false);
        refreshViewHolder.setBackgroundRes(android.R.color.white);
        refreshViewHolder.setPullLabel(activity.getString(R.string.pull_to_refresh_pull_label));
        refreshViewHolder.setReleaseLabel(activity.getString(R.string.pull_to_refresh_release_label2));
        refreshViewHolder.setRefreshingLabel(activity.getString(R.string.pull_to_refresh_refreshing_label2));
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.setTargetView(recyclerView);
        // Notes opened from a share cannot be refreshed by pulling down.
        if(sourceType == CommonConstants.SOURCE_TYPE_SHARE)
            refreshLayout.setPullDownRefreshEnable(false);

        headerView = new NewNoteDetailHeaderView(activity);
        headerView.loadDetail(UrlProviders.createFirstUrlProvider(getContext()));

        webView = (NewNoteDetailWebView) headerView.getPreloadWebView().getWebView();
        webView.setFocusableInTouchMode(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        initNoteAdapter();
        initCommentAdapter();

        bindReplyAdapter();
        // The editor presenter and its bindings are created only while htmlEditor is null. If
        // initView runs again with an existing presenter, it is reused and these setters are not
        // repeated.
        if (htmlEditor == null) {
            prepareNoteLoad(false);
            // The presenter is bound to the web view inside the header, so headerView and webView
            // must already be set at this point.
            htmlEditor = new EditorPresenter(webView, getHandler());
            ((CommonJsBridge) this.headerView.getPreloadWebView().getJsBridge()).setCallback(this.htmlEditor);
            // The drag helper needs the list, the web view and the presenter together; the
            // presenter is set last because it only exists from the previous line on.
            this.scrollBinder.setScrollView(this.recyclerView);
            this.scrollBinder.setWebView(this.webView);
            this.scrollBinder.setHelper(this.htmlEditor);
            this.htmlEditor.setCallback(this);
            this.htmlEditor.setClassId(this.classId);
            this.htmlEditor.setCourseId(this.courseId);
            this.htmlEditor.setRoleType(displayType);
        }
        // Set outside the null check, so the operation callback is wired to the newly inflated web
        // view on every call.
        this.webView.setOnOperationCallback(this);


        moreIcon = (ImageView) view.findViewById(com.elnoren.mobile.R.id.to_top);
        moreIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                ShowNoteFragmentNew.requestScrollToTop(ShowNoteFragmentNew.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(com.elnoren.mobile.R.id.toolbar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                ShowNoteFragmentNew.requestScrollToTop(ShowNoteFragmentNew.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        contentView2 = (View) view.findViewById(com.elnoren.mobile.R.id.myLayout);

        // The note icon is shown only when none of the teach plan, editor name or summary values
        // is set, which is the plain note case.
        if (StringUtils3.isEmpty(teachPlanId) && StringUtils3.isEmpty(editorName) && StringUtils3.isEmpty(this.summaryUuid)) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.note_detail_title_icon), null, null, null);
        }

        // When several values are set, the title follows this precedence: editorName first, then
        // teachPlanId, then summaryUuid. Every non-default title also drops the title click
        // listener.
        if (StringUtils3.isEmpty(editorName) && StringUtils3.isEmpty(teachPlanId) && StringUtils3.isEmpty(this.summaryUuid)) {
            titleView.setText(activity.getString(com.elnoren.mobile.R.string.tab_note));
        } else if (!StringUtils3.isEmpty(editorName)) {
            titleView.setText(courseTitle2);
            titleView.setOnClickListener(null);
        } else if (!StringUtils3.isEmpty(teachPlanId)) {
            titleView.setText("教案");
            titleView.setOnClickListener(null);
        } else if (!StringUtils3.isEmpty(this.summaryUuid)) {
            titleView.setText("总结");
            titleView.setOnClickListener(null);
        }
        // The drawable depends on the source type, but the view is disabled, made unclickable and
        // hidden just below, so it takes no effect until it is shown again elsewhere.
        if(sourceType == CommonConstants.SOURCE_TYPE_SHARE)
            orderActionView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.home_menu_left), null, null, null);
        else
            orderActionView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.ic_shared), null, null, null);
        orderActionView.setEnabled(false);
        orderActionView.setClickable(false);
        orderActionView.setVisibility(View.GONE);
        bottomBar = view.findViewById(com.elnoren.mobile.R.id.bottomBar);
        bottomBar.setVisibility(View.GONE);
        replyInput = (TextView) view.findViewById(com.elnoren.mobile.R.id.etReplyText);

        if(!StringUtils3.isEmpty(summaryUuid))
            replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
        else
            replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
        // The reply field never takes keyboard focus; taps on it go to clickListener instead.
        replyInput.setFocusable(false);
        replyInput.setClickable(true);
        commentCountView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_praise_count);
        replyButton = (Button) view.findViewById(com.elnoren.mobile.R.id.btnShare);
        praiseButton = (Button) view.findViewById(com.elnoren.mobile.R.id.btnPraise);
        replyButton.setVisibility(View.GONE);
        replyInput.setOnClickListener(clickListener);
        praiseButton.setOnClickListener(clickListener);
        replyButton.setOnClickListener(clickListener);
        // While dragging, the music window is shown. On settling, the back-to-top icon is toggled
        // according to how far down the first visible item is.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItem = 0;
                    RecyclerView.LayoutManager layoutManager = ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        int[] pos = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                        // Only the first span's position is used; the other spans of a staggered
                        // grid are ignored when checking the threshold.
                        firstVisibleItem = pos[0];
                    }
                    // show the back-to-top button once the list is scrolled far enough
                    if (firstVisibleItem >= 50) {
                        ShowNoteFragmentNew.getMoreIcon(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
                    } else {
                        ShowNoteFragmentNew.getMoreIcon(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                    }
                } else {
                    // Any scroll state other than idle, dragging included, dismisses an open popup
                    // so it does not float over moving content.
                    if (ShowNoteFragmentNew.getPopupWindow(ShowNoteFragmentNew.this) != null
                            && ShowNoteFragmentNew.getPopupWindow(ShowNoteFragmentNew.this).isShowing()) {
                        ShowNoteFragmentNew.getPopupWindow(ShowNoteFragmentNew.this).dismiss();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                ShowNoteFragmentNew.setLastLoadTime(ShowNoteFragmentNew.this, System.currentTimeMillis());
                ShowNoteFragmentNew fragment = ShowNoteFragmentNew.this;
                // Adds each vertical delta to a running offset. This stays correct only if every
                // scroll event reaches this listener; any jump the listener does not see leaves
                // the offset out of step with the real position.
                ShowNoteFragmentNew.setPageIndex(fragment, ShowNoteFragmentNew.getPageIndex(fragment) + dy);
                if (ShowNoteFragmentNew.getEditorHost(ShowNoteFragmentNew.this) != null
                        && ShowNoteFragmentNew.getWebView(ShowNoteFragmentNew.this) != null
                        && ShowNoteFragmentNew.getWebView(ShowNoteFragmentNew.this).getScale() != 0.0f) {
                    // The list scrolls in screen pixels but the web content is laid out at the web
                    // view's scale. Both the accumulated offset and the list height are divided by
                    // getScale() to express them in content units. For example, an offset of 300
                    // at scale 1.5 becomes 200. The zero-scale check above keeps this division
                    // from producing an infinite value.
                    ShowNoteFragmentNew.getEditorHost(ShowNoteFragmentNew.this).setVisibleRange(
                            (int) (ShowNoteFragmentNew.getPageIndex(ShowNoteFragmentNew.this)
                                    / ShowNoteFragmentNew.getWebView(ShowNoteFragmentNew.this).getScale()),
                            (int) (ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).getMeasuredHeight()
                                    / ShowNoteFragmentNew.getWebView(ShowNoteFragmentNew.this).getScale()));
                }
            }
        });

        recyclerView.setOnTouchListener((v, event) -> trackTouch(v, event));
        loadingView = view.findViewById(com.elnoren.mobile.R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.white));
        contentView = view.findViewById(com.elnoren.mobile.R.id.viewReload);
        contentView.setVisibility(View.GONE);
        contentView.setOnClickListener(clickListener);
        statusText = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_to_edit);
        imageCountView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvImageCount);
        int defaultReplyOrder = CommonConstants.DEFAULT_REPLY_ORDER;

        // When opened to show a reply, the target reply and message ids come from the host intent,
        // with 0 as the reply id if the extra is absent. The reply order is also forced to 2.
        if (pendingCount == CommonConstants.SOURCE_TYPE_REPLY) {
            commentEnabled2 = true;
            replyId = activity.getIntent().getLongExtra("replyId", 0L);
            msgId = activity.getIntent().getStringExtra("msgId");
            replyOrder.setOrders(2);
        }

        replyIcon = (ImageView) view.findViewById(com.elnoren.mobile.R.id.btnSelectImage);
        replyIcon.setOnClickListener(clickListener);
        cachedItemsHolder = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.rlLoadAll);
        cachedItemsHolder.setOnClickListener(clickListener);

        secondaryButton = (Button) bottomBar.findViewById(com.elnoren.mobile.R.id.btn_smilies);
        secondaryButton.setVisibility(View.GONE);
        // This button gets its own ClickListener instance, not the shared clickListener field.
        secondaryButton.setOnClickListener(new ClickListener());

        screenCastController = (ScreenCastController) view.findViewById(com.elnoren.mobile.R.id.screen_control);
    }

    @Override
    public void onUploadProgress(UploadAttachment upload, int progress, int total) {
        // Progress is forwarded only for the upload whose id matches the note's editor data.
        // Updates for other uploads, or arriving before noteInfo is loaded, are dropped.
        if (noteInfo != null
                && noteInfo.getEditorData() != null
                && StringUtils3.isEqual(upload.getId(), noteInfo.getEditorData().getId())) {
            updateAttachmentProgress(upload.getAttachment(), progress, total);
        }
    }

    /**
     * Collects live ids from each reply's attachments. A null list is skipped.
     */
    public final void addReplyAttachments(List<TopicReply> replies) {
        if (replies != null) {
            for (TopicReply r : replies) {
                attachmentHelper.updateLiveIdsFromAttachments(r.getAttachment());
            }
        }
    }


    public final void openNoticeEditor(int msg, NoteInfo mNote) {
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", msg);
        if (mNote != null) {
            // The note is handed over through a DataHolder rather than as an extra, and only its
            // holder id travels in the intent. Auto-clear is set on the holder.
            intent.putExtra("_note_holder_id", DataHolder.create(this, Note.class)
                    .setValue((Note) ObjectSerializer.deepCopy(mNote)).setAutoClear(true)
                    .getHolderId());
        }
        intent.putExtra("sends", receiveParams);
        intent.putExtra("toccs", ccList);
        intent.putExtra("summary_uuid", summaryUuid);
        intent.putExtra("focusPosition", focusPosition);
        intent.putExtra("noteBookCid", mNote.getNotebookCid());
        intent.putExtra(CommonConstants.EXTRA_KEY, CommonConstants.EXTRA_VALUE_NOTE);
        // The result for this request code comes back through onActivityResult. 65288 is 0xff08,
        // next to REQUEST_USER_PROFILE at 0xff01.
        startActivityForResult(intent, 65288);
    }


    /**
     * The profile screen is opened for a result under REQUEST_USER_PROFILE.
     */
    public void openUserProfile(String uId, String puid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), puid, uId);
        startActivityForResult(intent, REQUEST_USER_PROFILE);
    }

    /**
     * Only acts while the list is visible. Lists longer than ten visible positions are jumped to
     * position 10 first, then smooth-scrolled to 0.
     */
    public final void scrollToTop() {
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            int lastPos = 0;
            int firstPos = 0;
            if (manager instanceof LinearLayoutManager) {
                lastPos = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                firstPos = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            } else if (manager instanceof StaggeredGridLayoutManager) {
                firstPos = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null)[0];
                lastPos = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)[0];
            }

            // The first item is already visible, so there is nothing to scroll; the back-to-top
            // icon is left as it is.
            if (firstPos == 0) {
                return;
            }
            // jump close to the top first so the smooth scroll stays short
            if (lastPos > 10) {
                recyclerView.scrollToPosition(10);
            }

            // The 20 ms delay gives the scrollToPosition jump time to lay out, so the smooth
            // scroll starts from the new position and not the old one.
            recyclerView.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).smoothScrollToPosition(0);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 20L);
            moreIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh loads more replies only when allowComment is false and the network is
        // up; otherwise the gesture does nothing here.
        if (!allowComment && CommonUtils2.isNetworkAvailable(activity)) {
            loadMoreReplies();
        }
    }

    // start offset of the 20-item page that holds the last loaded item
    public final int getPageStart() {
        // Clamped so that a loadCount of 0 or 1 gives start 0 rather than a negative offset, which
        // would make the page start negative.
        int start = loadCount - 1 > 0 ? loadCount - 1 : 0;
        int PAGE_SIZE = 20;
        // Integer division rounds down to the start of a 20-item page. For example, loadCount 45
        // gives start 44, then 44 / 20 = 2, so the result is 40. A loadCount of 20 gives start 19,
        // so the result is 0.
        return start / PAGE_SIZE * PAGE_SIZE;
    }
}
