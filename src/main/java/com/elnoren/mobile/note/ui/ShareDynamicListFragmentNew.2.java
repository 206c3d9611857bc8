package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.NoteFloatManager;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteFinishListener;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.util.NoteSyncHelper;
import com.elnoren.mobile.note.viewmodel.DynamicNoteViewModel;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.office.widget.OffsetLinearLayoutManager;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.study.home.mainpage2.widget.NestedScrollLayout;
import com.elnoren.mobile.study.home.mainpage2.widget.ShareNotePageIndicator;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;
import app.cloudlog.NotePageLogger;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;

@NBSInstrumented
public class ShareDynamicListFragmentNew extends BaseFragment implements View.OnClickListener,
        NoteListTitleBar.NoteGroupListener, NightModeHelper.NightModeListener,
        SearchPresenter, ShareDynamicRecommendItemView.OnRecommendItemClickListener, ShareDynamicRecommendItemProvider.OnLoadMoreListener,
        SwipeRecyclerView.g_2, NoteFinishListener, DynamicListTitleBar.NoteTypeListener, ShareNotePageIndicator.OnIndicatorCallback {
    public static final int TYPE_NOTEBOOK = 5;
    public static String CHECK_POS_KEY = "dynamic_note_check_pos";
    public static String CHECK_FRIEND_GROUP_KEY = "sp_dynamic_check_friend_group";
    public static String CHECK_FRIEND_GROUP_NAME_KEY = "sp_dynamic_check_friend_group_name";
    public static String RECOMMEND_GROUP_ID_KEY = "recommend_groupid";
    public static int REQUEST_CODE = 88;
    public boolean batchEditArg;
    public boolean batchMode;
    public Activity activity;
    public DynamicNoteViewModel viewModel;

    public SearchResultListener presenter;
    public DynamicListTitleBar titleBar;
    public CustomerDialog loadingDialog;
    public TextView emptyTextView;
    public DynamicSwipeRecyclerView recyclerView;
    public ShareDynamicListAdapterNew adapter;
    public View loadingView, emptyView, shadowView;
    public int maxCount;
    public int offsetY;
    public OffsetLinearLayoutManager layoutManager;
    public List<Parcelable> dataList;
    public Button addButton;
    public Button secondaryButton;
    public Button retryButton;
    public SmartRefreshLayout refreshLayout;
    public int pageIndex = 1;

    public SearchBar searchBar;
    public TextView friendsText;
    public ImageView coverImage;
    public ShareNotePageIndicator pageIndicator;
    public View contentView, contentView3;
    public String groupId;
    public String FRIEND_GROUP_KEY = "shareDynamicFriendGroup";
    public int DEFAULT_GROUP_ID = 21;
    public int listType = 1;          // 用户选择的分组
    public int pageOffset = 0;
    public AppBarLayout appBarLayout;
    public View avatarView;
    public View recommendView;
    public String indexUpdateTime = "";
    public String indexId = "";
    public boolean isRefreshing = false;
    public View headerView, bottomView;
    public boolean isOwnNoteTab = false;
    public int recommendType = 200000001;
    public int recommendPage = 1;
    public int recommendPageCount = 1;
    public ArrayList<DynamicDataInfo> selectedItems = new ArrayList<>();
    public NoteBookDao noteBookDao;
    public SqliteNoteDao noteDao;

    public View cameraView, voiceView, choiceBar, deleteView, footerView, rlShare, actionView,guideView;
    public View deleteCover, dividerView;
    public TextView emptyTipText;
    public NestedScrollLayout nestedScrollLayout;

    public Boolean isLoading2 = false;
    public View bottomBar;


    public OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            refreshList(ShareDynamicListFragmentNew.this);
        }
    };

    /**
     * Resolves which list type and friend group to load. Does nothing in batch-edit mode, because
     * initView already restored listType and groupId from the arguments there and they must not be
     * overwritten.
     */
    public void loadGroupArguments() {
        if (batchEditArg) {
            return;
        }
        int listType = -1;
        // Without a presenter this is the own-note tab, and the title bar's current selection
        // decides the group. The selection is also stamped with the current account's puid and
        // persisted through the view model, so the next loadNoteGroup can restore it.
        if (presenter == null) {
            NoteGroup noteGroup = titleBar.getSelNoteGroup();

            listType = noteGroup.getId();
            groupId = noteGroup.getGroupId();
            noteGroup.setPuid(AccountManager.getInstance().getAccount().getPuid());
            viewModel.updateNoteGroup(noteGroup);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                listType = args.getInt("shareDynamicType", -1);
                groupId = args.getString(FRIEND_GROUP_KEY, null);
            }
            if (listType == -1) {
                listType = SharedPrefsUtils.getInt2(activity, CHECK_POS_KEY, DEFAULT_GROUP_ID);
                // An absent friend group in this fallback becomes an empty string rather than
                // null.
                groupId = SharedPrefsUtils.getString6(activity, CHECK_FRIEND_GROUP_KEY, "");
            }
        }
        // The local listType shadows the field, so the field is written only here. A -1 from the
        // arguments never reaches it, because the preference fallback replaces it first.
        this.listType = listType;
    }

    public final void confirmShareNote(final NoteInfo noteInfo) {
        CustomerDialog dialog = new CustomerDialog(activity);
        if (noteInfo.getOpenedState() == 0) {
            dialog.addMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            dialog.addMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareNoteFor(ShareDynamicListFragmentNew.this, noteInfo);
            }
        });
        dialog.show();
    }


    @Override
    public void onPersonItemClick(DynamicPersonInfo dynamicPersonInfo) {
        Intent intent = ProfileIntents.createIntent(getContext(), "" + dynamicPersonInfo.getPuid());
        startActivity(intent);
    }

    /**
     * Selects the initial note type in the title bar and then runs callback exactly once. In
     * search or batch-edit mode nothing is selected and the callback runs immediately, so callers
     * can rely on it being invoked in every branch.
     */
    public void loadNoteGroup(final LoginAction callback) {
        if (presenter != null || batchEditArg) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        titleBar.setType(0);
        titleBar.reset();
        // A saved CHECK_POS_KEY takes precedence over the stored NoteGroup. It is copied into the
        // view model and then removed together with the two friend-group keys, so it applies to
        // one load only and later loads read from the view model instead.
        if (SharedPrefsUtils.contains2(activity, CHECK_POS_KEY)) {
            int checkPos = SharedPrefsUtils.getInt2(activity, CHECK_POS_KEY, 0);
            String checkFriendGroup = SharedPrefsUtils.getString6(activity, CHECK_FRIEND_GROUP_KEY, "");
            String checkFriendGroupName = SharedPrefsUtils.getString6(activity, CHECK_FRIEND_GROUP_NAME_KEY, "");
            NoteGroup noteGroup = new NoteGroup();
            noteGroup.setId(checkPos);
            noteGroup.setPuid(AccountManager.getInstance().getAccount().getPuid());
            noteGroup.setGroupId(checkFriendGroup);
            noteGroup.setName(checkFriendGroupName);
            viewModel.updateNoteGroup(noteGroup);

            SharedPrefsUtils.remove(activity, CHECK_POS_KEY);
            SharedPrefsUtils.remove(activity, CHECK_FRIEND_GROUP_KEY);
            SharedPrefsUtils.remove(activity, CHECK_FRIEND_GROUP_NAME_KEY);

            // A stored id of 0 means nothing was chosen and maps to DEFAULT_GROUP_ID. For example,
            // 0 becomes 21, so the "mine" page log fires just as it does for an explicit 21.
            if (checkPos == 0) checkPos = DEFAULT_GROUP_ID;
            if (checkPos == 21) {
                NotePageLogger.logNoteMinePage();
            } else if (checkPos == 3) {
                NotePageLogger.logSpecialFollowNotePage();
            }

            titleBar.selectNoteType(checkPos, checkFriendGroup, checkFriendGroupName);
            if (callback != null) callback.run();
        } else {
            // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
            // It may fire again whenever the stored group changes, and each firing re-selects the
            // type and runs the callback again.
            viewModel.getNoteGroup(AccountManager.getInstance().getAccount().getPuid()).observe(getViewLifecycleOwner(), new Observer<NoteGroup>() {
                @Override
                public void onChanged(NoteGroup noteGroup) {
                    int checkPos = 0;
                    String checkFriendGroup = null;
                    String checkFriendGroupName = null;
                    // A null NoteGroup (nothing stored yet for this puid) leaves checkPos at 0 and
                    // the group fields null. That 0 is then mapped to the default group below.
                    if (noteGroup != null) {
                        checkPos = noteGroup.getId();
                        checkFriendGroup = noteGroup.getGroupId();
                        checkFriendGroupName = noteGroup.getName();
                    }
                    if (checkPos == 0) checkPos = DEFAULT_GROUP_ID;
                    if (checkPos == 21) {
                        NotePageLogger.logNoteMinePage();
                    } else if (checkPos == 3) {
                        NotePageLogger.logSpecialFollowNotePage();
                    }
                    titleBar.selectNoteType(checkPos, checkFriendGroup, checkFriendGroupName);
                    if (callback != null) callback.run();
                }
            });
        }
    }


    public final void forwardTopic(final Topic topic) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(2);
        sourceData.setChatAttachment(ForwardAttachmentFactory.createTopicAttachment(topic));
        ForwardAttachmentFactory.startForwardWithLoadTypeSingle(activity, sourceData, listType);
    }


    public final void showNoteGuide() {
        if (presenter == null) {
            NoteSyncHelper.getInstance().syncNoteOnLaunch(activity);
        }
    }

    public final void confirmShareTopic(final Topic4Newest topic) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(getString(R.string.forward_topic_share_message));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardTopicFor(ShareDynamicListFragmentNew.this, topic);
            }
        });
        dialog.show();
    }


    /**
     * Binds all views and configures the list. headerView and bottomView must already be inflated
     * before this runs, because they are dereferenced and added as adapter headers here.
     */
    public final void initView(View container) {
        searchBar = container.findViewById(R.id.search_main_page);
        contentView3 = container.findViewById(R.id.notebook_bar);
        appBarLayout = container.findViewById(R.id.ab_layout_share_page);
        avatarView = container.findViewById(R.id.indicator_share_page);
        searchBar.setMode(NightModeHelper.getMode());
        // 1.标题
        titleBar = container.findViewById(R.id.viewTitleBar);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop(ShareDynamicListFragmentNew.this);
            }
        });
        contentView = container.findViewById(R.id.pageIndicatorContainer);
        pageIndicator = container.findViewById(R.id.pageIndicator);
        titleBar.setPageIndicator(pageIndicator);
        pageIndicator.setOnIndicatorCallback(this);
        nestedScrollLayout = container.findViewById(R.id.view_nested_scroll);
        nestedScrollLayout.setMode(1);
        TextView tvContent = container.findViewById(R.id.tv_content);
        tvContent.setText(activity.getString(R.string.dynamic_my_note));
        CircleImageView iv_icon = container.findViewById(R.id.iv_icon);
        iv_icon.setImageResource(R.drawable.icon_dynamic_notebook);
        contentView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleEmptyNotebook(ShareDynamicListFragmentNew.this);
            }
        });
        // emptyTipText is looked up in headerView, not in container, because the tip text lives in
        // the list header.
        emptyTipText = headerView.findViewById(R.id.tv_header);
        cameraView = container.findViewById(R.id.ivCamera);
        cameraView.setOnClickListener(this);
        voiceView = container.findViewById(R.id.ivVoice);
        voiceView.setVisibility(View.GONE);
        voiceView.setOnClickListener(this);
        choiceBar = container.findViewById(R.id.edit_container);
        updateChoiceBarVisibility();
        deleteView = container.findViewById(R.id.rl_delete);
        footerView = container.findViewById(R.id.rl_move);
        rlShare = container.findViewById(R.id.rl_Share);
        actionView = container.findViewById(R.id.rl_subject);
        deleteCover = container.findViewById(R.id.deleteCover);
        dividerView = container.findViewById(R.id.moveCover);
        recommendView = container.findViewById(R.id.shareCover);
        guideView = container.findViewById(R.id.subCover);

        container.findViewById(R.id.ivRec).setVisibility(View.GONE);
        container.findViewById(R.id.ivRec).setOnClickListener(this);
        footerView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        actionView.setOnClickListener(this);

        refreshLayout = container.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(onRefreshListener);

        recyclerView = container.findViewById(R.id.listView);
        layoutManager = new OffsetLinearLayoutManager(activity, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        // Item animations are zeroed and change animations disabled so that refreshing rows does
        // not flash or shift while paging. Stable ids are enabled on the adapter below for the
        // same reason.
        recyclerView.setHasFixedSize(true);
        // Pre-load count 5 matches adapter.setPageSize(5) further down, so the next page is
        // requested about one page before the end of the list.
        recyclerView.setPreLoadCount(5);
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        initLoadMore();

        dataList = new ArrayList<>();
        adapter = new ShareDynamicListAdapterNew(dataList);
        adapter.setHasStableIds(true);

        loadingView = container.findViewById(R.id.viewLoading);
        emptyView = container.findViewById(R.id.viewReload);
        shadowView = container.findViewById(R.id.viewReload2);

        shadowView.setClickable(false);
        emptyTextView = container.findViewById(R.id.tvNoDataTip);
        emptyTextView.setText("亲，小伙伴还没有共享笔记哦");

        emptyView.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change dismisses the loading indicator.
                hideLoading(ShareDynamicListFragmentNew.this);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
                // The soft keyboard is hidden only while a local cache task exists and the list is
                // actually moving, meaning dragging or settling.
                if (getLocalCacheTask(ShareDynamicListFragmentNew.this) != null) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (getLayoutManager(ShareDynamicListFragmentNew.this) == null) return;

                // 列表当前的垂直滚动距离
                int height = getLayoutManager(ShareDynamicListFragmentNew.this).computeVerticalScrollOffset(null);
                LogFacade.createWriter().d("ShareDynamicNote", "----height----" + height);

                if (height > getPageHeight(ShareDynamicListFragmentNew.this) * 3) {
                    if (CoverGuideManager.getInstance().shouldShowModuleCover(getHostActivity(ShareDynamicListFragmentNew.this))) {
                        CoverGuideManager.getInstance().setMode(0);
                        CoverGuideManager.getInstance().notifyCoverDismissed();
                    }

                    getCoverImage(ShareDynamicListFragmentNew.this).setVisibility(View.VISIBLE);
                } else {
                    getCoverImage(ShareDynamicListFragmentNew.this).setVisibility(View.GONE);
                }
            }
        });

        Bundle args = getArguments();
        if (args != null) {
            batchEditArg = args.getBoolean("isBatchEdit", false);
        }

        // Batch-edit restores the caller's paging and scroll state from the arguments. args cannot
        // be null here, because batchEditArg can only be true when args existed. Keys that are
        // absent read as 0 or null rather than as the field defaults.
        if (batchEditArg) {
            batchMode = true;
            titleBar.showBatchEditMode();
            adapter.setChoiceModel(true);
            adapter.setSelectedItems(selectedItems);

            pageIndex = args.getInt("page");
            listType = args.getInt("shareDynamicType");
            groupId = args.getString(FRIEND_GROUP_KEY);
            indexId = args.getString("index_Id");
            indexUpdateTime = args.getString("index_updateTime");
            recommendType = args.getInt("recommendType");
            recommendPage = args.getInt("recommendPage");
            recommendPageCount = args.getInt("recommendPageCount");
            // maxCount carries the scroll position passed in as "scrollPosition", with offsetY as
            // its pixel offset, so the list can return to where the caller was.
            maxCount = args.getInt("scrollPosition");
            offsetY = args.getInt("offsetY");
            LogFacade.createWriter().i("offsetY", "------scrollPosition-----=" + maxCount + "------offsetY----=" + offsetY);
        } else {
            // With no presenter this is the user's own note tab, which shows the search bar. With
            // a presenter the list is a search result, and the shared selectedItems list is handed
            // to the adapter.
            if (presenter == null) {
                searchBar.setVisibility(View.VISIBLE);
                isOwnNoteTab = true;
                adapter.setSearchMode(false);
            } else {
                searchBar.setVisibility(View.GONE);
                adapter.setSearchMode(true);
                adapter.setSelectedItems(selectedItems);
            }
        }
        titleBar.setOnSelectAllListener(this);


        // The header views and the notebook bar appear only on the own-note tab outside batch
        // edit. bottomView is added before headerView, so it sits above it in the list.
        if (presenter == null && !batchEditArg) {
            adapter.addHeaderView(bottomView);
            contentView3.setVisibility(View.VISIBLE);
            pageIndicator.setNoteGroups(titleBar.getListGroup());
            avatarView.setVisibility(View.VISIBLE);
            avatarView.requestLayout();
            adapter.addHeaderView(headerView);
        } else {
            contentView3.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
        }
        // headerView is always hidden at first and is shown later only when there is a tip to
        // display.
        headerView.setVisibility(View.GONE);
        adapter.setContentItemListener(itemListener);
        adapter.setJoinGroupListener(this);

        adapter.setPageSize(5);
        adapter.setOnLoadMoreDataListener(this);
        // Starts out assuming more data exists, so the first load-more request can go out. Loading
        // results are expected to clear this flag when the list is exhausted.
        adapter.setHasMoreData(true);
        recyclerView.setAdapter(adapter);
        searchBar.setOnClickListener(this);

        retryButton = container.findViewById(R.id.btnLeft);
        retryButton.setOnClickListener(this);
        retryButton.setText("");
        retryButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.navigation_img_back, 0, 0, 0);
        addButton = container.findViewById(R.id.btnRight);
        addButton.setOnClickListener(this);

        secondaryButton = container.findViewById(R.id.btnRight2);
        secondaryButton.setOnClickListener(this);

        friendsText = container.findViewById(R.id.tvTitle);
        coverImage = container.findViewById(R.id.ivBackTop);
        bottomBar = container.findViewById(R.id.container);
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop(ShareDynamicListFragmentNew.this);
            }
        });

        NightModeHelper.attach(this);
        applyTheme();
    }

    public final void showDraftDialog(final Note note) {
        // Dismisses any dialog that is already open before replacing it, so the previous
        // CustomerDialog is not left on screen with no reference held to it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new CustomerDialog(activity);
        loadingDialog.addMessage("你有一篇未完成的笔记已保存至草稿箱，是否继续编辑？");
        loadingDialog
                .setNegativeButton("暂不编辑", null)
                .setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The fragment may have been detached while the dialog was open, and
                        // getContext and the host activity are needed below.
                        if (!isAdded()) return;
                        // The floating note window has to finish dismissing before the editor
                        // opens; the intent is built only in onDone.
                        NoteFloatManager.getInstance(getContext()).notifyDismiss(getHostActivity(ShareDynamicListFragmentNew.this), new NoteFloatManager.OnDismissCallback() {
                            @Override
                            public void onDone() {
                                Intent intent = new Intent(getHostActivity(ShareDynamicListFragmentNew.this), CreateNoteActivity.class);
                                intent.putExtra("editMode", true);
                                // editPos -1 together with isSaveDraft marks this as reopening the
                                // saved draft identified by the note's cid, not editing a list
                                // row.
                                intent.putExtra("editPos", -1);
                                intent.putExtra("noteId", note.getCid());
                                intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
                                intent.putExtra("isSaveDraft", true);
                                intent.putExtra("isShowSaveDraftPmt", true);
                                intent.putExtra(CommonConstants.PARAM_KEY, CommonConstants.PARAM_VALUE);
                                // For list type 3 the editor is started from the host activity
                                // with showNoteDetail set, instead of from this fragment.
                                if (listType == 3) {
                                    intent.putExtra("showNoteDetail", true);
                                    getHostActivity(ShareDynamicListFragmentNew.this).startActivity(intent);
                                    return;
                                }
                                startActivity(intent);
                            }
                        });
                        dialog.dismiss();
                    }
                });
        loadingDialog.show();
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    /**
     * Dispatches a click by dynamic type. Types 1 and 2 open the detail view, 3 and 4 open the
     * subject web page, and TYPE_NOTEBOOK (5) opens the notebook. Any other type is ignored.
     */
    public final void onDynamicClick(DynamicDataInfo dynamicInfo, int position) {
        switch (dynamicInfo.getType()) {
            case 1:
            case 2:
                openDynamicDetail(dynamicInfo, position);
                break;
            case 3:
            case 4:
                openSubjectWebPage(dynamicInfo.getData());
                break;
            case TYPE_NOTEBOOK:
                openNotebookInfo(dynamicInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Reports whether any DynamicDataInfo in the list wraps a note with the same cid. Entries
     * without a note, and Parcelables of other types, are skipped. An empty list returns false.
     */
    public final boolean containsNote(NoteInfo noteInfo) {
        for (Parcelable parcelable : dataList) {
            if (parcelable instanceof DynamicDataInfo) {
                DynamicDataInfo dynamicInfo = (DynamicDataInfo) parcelable;
                Note note = dynamicInfo.getNote();
                if (note != null && StringUtils3.isEqual(noteInfo.getCid(), note.getCid())) {
                    return true;
                }
            }
        }
        return false;
    }

}
