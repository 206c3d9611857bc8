package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupRefreshNotifier;
import com.elnoren.mobile.group.NoteBookInfo;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TDynamicRecommendList;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.GroupJoinHelper;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteFinishListener;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.viewmodel.DynamicNoteViewModel;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.study.home.mainpage2.widget.ShareNotePageIndicator;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.to.TData;
import app.net2.Resource2;
import app.cloudlog.NotePageLogger;
import task.TaskCallback;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import com.google.android.material.appbar.AppBarLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

/**
 * 功能：圈子动态列表
 */
@NBSInstrumented
public class ShareDynamicListFragmentNew extends BaseFragment implements View.OnClickListener, NoteListTitleBar.NoteGroupListener,
        NightModeHelper.NightModeListener,
        SearchPresenter, ShareDynamicRecommendItemView.OnRecommendItemClickListener, ShareDynamicRecommendItemProvider.OnLoadMoreListener,
        SwipeRecyclerView.g_2, NoteFinishListener, DynamicListTitleBar.NoteTypeListener, ShareNotePageIndicator.OnIndicatorCallback {

    public Activity activity;
    public LoaderManager loaderManager;
    public DynamicListTitleBar titleBar;
    public SearchBar searchBar;
    public DynamicSwipeRecyclerView recyclerView;
    public TextView emptyTextView;
    public Button addButton;
    public View loadingView;
    public ShareDynamicListAdapterNew adapter;
    public View emptyView;
    public Boolean isLoading2 = false;
    //cid:圈子ID,keyword:搜索关键字
    public String groupId;
    public String keyword;
    public View contentView;
    public int pageIndex = 1;
    public int pageOffset = 0;
    public boolean hasMoreData = false;
    public SearchResultListener presenter;
    //用于筛选显示哪个圈子动态
    public String FRIEND_GROUP_KEY = "shareDynamicFriendGroup";
    public TextView friendsText;
    //判断是圈子还是含回工具的动态
    public int listType = 1;
    public TDynamicRecommendList<DynamicRecommend> recommendList = null;
    public Button secondaryButton;
    public View bottomBar;
    public List<Parcelable> dataList;
    public boolean batchEditArg;
    public DynamicNoteViewModel viewModel;
    public AppBarLayout appBarLayout;

    @Override
    public void onJoinGroupClick(final DynamicGroup dynamicGroup) {
        Group group = new Group();
        group.setId(dynamicGroup.getId() + "");
        group.setName(dynamicGroup.getName());
        final GroupJoinHelper joinHelper = GroupJoinHelper.newInstance(activity, group, loaderManager, 99);
        joinHelper.setJoinGroupListener(new GroupJoinHelper.JoinGroupListener() {
            @Override
            public void onJoinResult(TData<String> pResultTData) {

            }

            @Override
            public void onError(String failedMessage) {
                if (!StringUtils3.isEmpty(failedMessage)) {
                    CxToast.makeText(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                            failedMessage).show();
                }
                // Joining can fail with a message meaning the user is already in the group. In
                // that case the item is marked joined locally so its button updates.
                if ("\u5df2\u52a0\u5165\u8fc7\u8be5\u5c0f\u7ec4".equals(failedMessage) && !dynamicGroup.isJoin()) {
                    dynamicGroup.setJoin(true);
                    ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                dynamicGroup.setJoin(true);
                ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                //重置子圈
                GroupManager.getInstance(getActivity()).loadGroups(getActivity(), GroupManager.LoadMode.REFRESH);
            }
        });
        joinHelper.startLoading();
    }

    //加载显示的子圈
    public final void loadCircleData(DynamicDataInfo dDInfo) {
        try {
            // The loader with id 6 is destroyed first because initLoader would reuse an existing
            // loader with that id and ignore the new bundle and callback.
            loaderManager.destroyLoader(6);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.buildCircleVisibleUrl(dDInfo.getTopic().getCircleId(), AccountManager.getInstance().getAccount().getUid(), 0);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            loaderManager.initLoader(6, bundle, new CancelGroupVisibleLoaderCallback(dDInfo));
        } catch (Exception ex) {
            // Any failure while building the request, for example a missing account or topic, is
            // only logged and leaves the loading view visible.
            ex.printStackTrace();
        }
    }

    /**
     * 更多的菜单按钮
     */
    public final void showMoreMenu(final DynamicDataInfo dataInfo, View parentV, int openType) {
        if (dataInfo == null) {
            return;
        }
        // No menu is offered while batch editing is active.
        if (batchEditArg)
            return;
        // The anchor view must contain a cover child; it is shown for as long as the menu is open.
        final View coverView = parentV.findViewById(R.id.cover);
        final PopupWindow window;
        coverView.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_3_2, null);
        window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        // The cover overlay shown on the item is hidden on every dismissal path: button taps,
        // outside touches and back.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverView.setVisibility(View.GONE);
            }
        });
        Button button = (Button) view.findViewById(R.id.btn0_0);
        button.setVisibility(View.VISIBLE);
        View line0_0 = view.findViewById(R.id.line0_0);
        line0_0.setVisibility(View.VISIBLE);
        button.setText(getString(R.string.forward_copy));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                // The copy action builds a different attachment for each item type. Values other
                // than 1, 2 or 5 copy nothing.
                if (openType == 1) {
                    //圈子里复制
                    Topic topic = dataInfo.getTopic();
                    Group4Newest groupList = dataInfo.getCircle();
                    Group group = new Group();
                    group.setId(groupList.getId());
                    group.setLogo(groupList.getLogo());
                    group.setName(groupList.getName());
                    group.setIsCheck(groupList.getIsCheck());
                    topic.setGroup(group);
                    Attachment attachment = ForwardAttachmentFactory.createTopicAttachment(topic);
                    AttachmentShareHelper.copyAttachment(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                            attachment);
                } else if (openType == 2) {
                    //笔记复制
                    Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(
                            ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this), dataInfo.getNote());
                    AttachmentShareHelper.copyAttachment(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                            attachment);
                } else if (openType == 5) {
                    //笔记本复制
                    Attachment attachment = ForwardAttachmentFactory.createNoteBookAttachment(dataInfo.getNotebook());
                    AttachmentShareHelper.copyAttachment(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                            attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        //移动至
        Button btn0 = (Button) view.findViewById(R.id.btn0);
        btn0.setText(getString(R.string.common_move));
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                moveItem(dataInfo);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        View line0 = view.findViewById(R.id.line0);
        View line1 = view.findViewById(R.id.line1);
        final Button button1 = (Button) view.findViewById(R.id.btn1);
        button1.setText(getString(com.gartetor.R.string.common_delete));
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                //删除
                ShareDynamicListFragmentNew.deleteDynamic(ShareDynamicListFragmentNew.this, dataInfo);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        Button button2 = (Button) view.findViewById(R.id.btn2);
        button2.setText(getString(R.string.pcenter_notice_daiban));
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                ShareDynamicListFragmentNew.addNoteToTodo(ShareDynamicListFragmentNew.this, dataInfo.getNote());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View line2 = view.findViewById(R.id.line2);
        Button button3 = (Button) view.findViewById(R.id.btn3);
        button3.setText(getString(R.string.common_batch_edit));
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                //批量编辑
                ShareDynamicListFragmentNew.startBatchEdit(ShareDynamicListFragmentNew.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Button visibility depends on the item type: 1 topic, 2 note, 5 notebook. Copy is the
        // only action set up for every type, and other openType values keep the layout's defaults.
        if (openType == 2) {
            //笔记
            btn0.setVisibility(View.VISIBLE);
            button1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.VISIBLE);

            button2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);

            // Batch edit is offered only when no search presenter is attached.
            if (presenter == null) {
                button3.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
            }

            NoteInfo noteInfo = dataInfo.getNote();
            // Move and delete are hidden unless the current account created the note, matched
            // either by puid or by uid. A null note keeps them visible.
            if (noteInfo != null && (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid())
                    && !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), noteInfo.getCreaterId()))) {
                btn0.setVisibility(View.GONE);
                button1.setVisibility(View.GONE);
                line0.setVisibility(View.GONE);

                line1.setVisibility(View.GONE);

                line0_0.setVisibility(View.GONE);

            }


        } else if (openType == 1) {
            //圈子
            btn0.setVisibility(View.GONE);
            // For topics, delete is shown only when listType is 21; otherwise the copy divider is
            // hidden too.
            if (listType != 21) {
                button1.setVisibility(View.GONE);
                line0_0.setVisibility(View.GONE);
            } else {
                button1.setVisibility(View.VISIBLE);
            }
            line0.setVisibility(View.GONE);

            button2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);

        } else if (openType == 5) {
            //笔记本
            btn0.setVisibility(View.VISIBLE);
            button1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.VISIBLE);

            button2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);

            if (presenter == null) {
                button3.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
            }

            NoteBook noteBook = dataInfo.getNotebook();
            // For notebooks, ownership is checked by puid only, and a missing notebook is treated
            // as not owned.
            if (noteBook == null || !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteBook.getCreaterPuid())) {

                btn0.setVisibility(View.GONE);
                button1.setVisibility(View.GONE);
                line0.setVisibility(View.GONE);

                line1.setVisibility(View.GONE);

                line0_0.setVisibility(View.GONE);

            }

        }
        // Measures the content with UNSPECIFIED specs so its natural size is known before showing.
        // Both the placement below and the touch interceptor's bounds check rely on these sizes.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int measuredWidth = view.getMeasuredWidth();
        final int measuredHeight = view.getMeasuredHeight();
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                // A down event outside the measured content bounds closes the menu and consumes
                // the touch, so it does not reach the list underneath.
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= measuredWidth) || (y < 0) || (y >= measuredHeight))) {
                    if (window != null && window.isShowing()) {
                        window.dismiss();
                    }
                    return true;
                }

                // Touches reported as outside the window also close the menu and are consumed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (window != null && window.isShowing()) {
                        window.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // When the anchor is not visible the rect stays all zeros, so top is 0 and the menu falls
        // back to the 30dp minimum.
        Rect rect = new Rect();
        if (parentV.getVisibility() == View.VISIBLE) {
            parentV.getGlobalVisibleRect(rect);
        }
        int top = rect.top;
        // The menu is placed so its bottom edge sits at the anchor's top edge, then pushed down to
        // at least 30dp from the window top. For example, an anchor at top 400px with a 250px menu
        // gives 150px. An anchor at top 200px gives -50px, which is clamped to 30dp (90px at
        // density 3).
        int distance = 0 - measuredHeight + top;
        int min = (int) DimensionUtils.dpToPx(getContext(), 30);
        if (distance < min) {
            distance = min;
        }
        window.showAtLocation(parentV, Gravity.TOP, 0, distance);
        PopupManager.getInstance().add(window);
    }

    /**
     * Requires the view fields to be bound before it is called.
     */
    public final void applyTheme() {
        // Colors and backgrounds are resolved through the night-mode helper so that day and night
        // skins both apply.
        contentView.setBackgroundResource(NightModeHelper.getSkinResId(activity, R.color.background));
        recyclerView.setBackgroundResource(NightModeHelper.getSkinResId(activity, R.color.background));
        friendsText.setTextColor(NightModeHelper.getSkinColor(activity, R.color.CommentTextColor));
        titleBar.titleText.setTextColor(NightModeHelper.getSkinColor(activity, R.color.CommentTextColor));
        searchBar.applyMode(NightModeHelper.getMode());
        titleBar.setTitleBackgroundColor(NightModeHelper.getSkinResId(activity, R.drawable.top_toolbar_bg));
    }

    /**
     * 笔记本点赞
     */
    public final void togglePraiseNotebook(NoteBookInfo noteBook) {
        // isLoading2 is shared with topic praise and blocks a second praise request until the
        // first one finishes.
        if (isLoading2 || noteBook == null) {
            return;
        }
        // The count and flag change locally before the request is sent; the server response only
        // clears the loading flag and does not revert them.
        if (noteBook.getIsPraise() == 0) {
            //本地执行
            noteBook.setIsPraise(1);
            noteBook.setPraiseCount(noteBook.getPraiseCount() + 1);
            isLoading2 = true;
            viewModel.praiseNote(noteBook).observe(getViewLifecycleOwner(), new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(Resource2<TData<PraiseResult>> dataApiResponse) {
                    // Intermediate loading emissions are ignored; only a finished result clears
                    // the flag.
                    if (dataApiResponse.getLoading()) return;
                    ShareDynamicListFragmentNew.setIsLoading(ShareDynamicListFragmentNew.this, Boolean.FALSE);
                }
            });
        } else {
            // This branch does not set isLoading2, so repeated unlikes are not blocked by it.
            noteBook.setIsPraise(0);
            // Guards against the count going below zero when unliking.
            if (noteBook.getPraiseCount() > 0)
                noteBook.setPraiseCount(noteBook.getPraiseCount() - 1);
            viewModel.togglePraise(noteBook).observe(getViewLifecycleOwner(), new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(Resource2<TData<PraiseResult>> dataApiResponse) {
                    if (dataApiResponse.getLoading()) return;
                    ShareDynamicListFragmentNew.setIsLoading(ShareDynamicListFragmentNew.this, Boolean.FALSE);
                }
            });
        }
        adapter.notifyDataSetChanged();
    }

    public void moveItem(DynamicDataInfo dataInfo) {
        // Only notes of type 2 and notebooks of type 5 can be moved; anything else does nothing.
        if (dataInfo.getNote() != null && dataInfo.getType() == 2) {
            viewModel.getNote(dataInfo.getNote().getCid()).observe(ShareDynamicListFragmentNew.this, new Observer<Note>() {
                @Override
                public void onChanged(Note note) {
                    if (note != null) {
                        Intent intent = new Intent(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                                MoveFolderActivity.class);
                        // Editor data is cleared before the note is put into the intent extras.
                        note.setEditorData(null);
                        intent.putExtra("selNote", note);
                        // Request code 662 identifies the move result for both notes and
                        // notebooks.
                        startActivityForResult(intent, 662);
                    } else {
                        NoteDataManager.getInstance(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this))
                                .resetIfLoggedIn();
                        CxToast.makeText(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                                getString(R.string.dynamic_move_note_failed_tip)).show();
                    }
                }
            });
        } else if (dataInfo.getNotebook() != null && dataInfo.getType() == 5) {
            viewModel.getNoteBook(dataInfo.getNotebook().getCid()).observe(getViewLifecycleOwner(), new Observer<NoteBook>() {
                @Override
                public void onChanged(NoteBook noteBook) {
                    if (noteBook != null) {
                        Intent intent = new Intent(getActivity(), MoveFolderActivity.class);
                        intent.putExtra("selNoteBook", noteBook);
                        startActivityForResult(intent, 662);
                    } else {
                        // A notebook that cannot be loaded locally triggers a full note sync, with
                        // no message shown.
                        NoteDataManager.getInstance(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this))
                                .syncAllNoteData();
                    }
                }
            });
        }
    }

    //动态点赞
    public final void dispatchPraise(DynamicDataInfo dataInfo) {
        //分发不同点赞
        int type = dataInfo.getType();
        if (type == 1) {
            //点赞
            togglePraiseTopic(dataInfo.getTopic());
        } else if (type == 2) {
            //点赞
            togglePraiseNote(dataInfo.getNote());
        } else if (type == 5) {
            //点赞笔记本
            togglePraiseNotebook(dataInfo.getNotebook());
        }
    }

    @Override
    public void b() {
        loadPageData();
    }

    public void openWebViewer() {
        WebViewerParams wvp = new WebViewerParams();
        wvp.setUrl(ApiUrls.buildNoteLiveUrl(activity, 2));
        wvp.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", wvp);
        // Request code 65320 identifies the result coming back from the web viewer.
        startActivityForResult(intent, 65320);
    }

    public final void togglePraiseNote(final NoteInfo noteInfo) {
        // The per-note praiseing flag prevents overlapping requests for the same note.
        if (noteInfo.isPraiseing()) {
            return;
        }
        if (listType == 21) {
            NotePageLogger.logNoteMineLikesPage();
        } else if (listType == 3) {
            //特别关注动态点赞
            NotePageLogger.logSpecialFollowLikesPage();
        }
        // The URL is chosen from the state before the local flip below, so this line must stay
        // ahead of it.
        String praiseUrl = noteInfo.getIsPraise() == 0 ? ApiUrls.addNotePraiseUrl(activity, noteInfo.getCid())
                : ApiUrls.cancelNotePraiseUrl(activity, noteInfo.getCid());
        //本地修改状态
        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
        } else {
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
        TopicPraiseLoader topicPraiseLoader = new TopicPraiseLoader(activity);
        noteInfo.setPraiseing(true);
        // Other screens are told a praise request is in flight, and are told again when it
        // completes.
        NoteStateNotifier.getInstance().notifyPraiseState(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
        topicPraiseLoader.fetchPraiseData(this, praiseUrl, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> pPraiseResultTData) {
                // A result of 1 means success; only then is the group cache invalidated and other
                // listeners told about the changed note.
                if (pPraiseResultTData.getResult() == 1) {
                    GroupCacheManager.getInstance().clearCache();
                    NoteStateNotifier.getInstance().notifyNoteChanged(noteInfo, NotifyFrom.TOPICBODY);
                }
                // The in-flight flag is cleared whatever the result, so the user can try again.
                noteInfo.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraiseState(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
            }

            @Override
            public void onError(Throwable tr) {
            }
        });
    }

    public void onDynamicShareClick(DynamicDataInfo dynamicDataInfo) {
        if (dynamicDataInfo == null) {
            return;
        }
        // Sharing is handled as a dynamic click with action 3.
        onDynamicClick(dynamicDataInfo, 3);
    }

    public final void togglePraiseTopic(final Topic4Newest praiseTopic) {
        if (listType == 21) {
            NotePageLogger.logNoteMineLikesPage();
        } else if (listType == 3) {
            //特别关注动态点赞
            NotePageLogger.logSpecialFollowLikesPage();
        }
        // Unlike notes, a topic's state changes only after the server confirms. The URL therefore
        // reflects the current state, and the same state is flipped on success.
        String praiseUrl = praiseTopic.getIsPraise() == 0 ? ApiUrls.getAddPraiseUrl(praiseTopic.getUuid(),
                AccountManager.getInstance().getAccount().getPuid()) : ApiUrls.getCancelPraiseUrl(praiseTopic.getUuid(),
                AccountManager.getInstance().getAccount().getPuid());
        TopicPraiseLoader topicPraiseLoader = new TopicPraiseLoader(activity);
        // The in-flight state is broadcast before the request so other views showing this topic
        // can react to it.
        isLoading2 = true;
        GroupRefreshNotifier.getInstance().notifyPraising(isLoading2, NotifyFrom.TOPICBODY, praiseTopic);
        topicPraiseLoader.fetchPraiseData(this, praiseUrl, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> pPraiseResultTData) {
                if (pPraiseResultTData.getResult() == 1) {
                    if (praiseTopic.getIsPraise() == 0) {
                        praiseTopic.setIsPraise(1);
                        praiseTopic.setPraise_count(praiseTopic.getPraise_count() + 1);
                    } else {
                        praiseTopic.setIsPraise(0);
                        praiseTopic.setPraise_count(praiseTopic.getPraise_count() - 1);
                    }
                    ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                    GroupCacheManager.getInstance().clearCache();
                    GroupRefreshNotifier.getInstance().notifyTopicChanged(praiseTopic, NotifyFrom.TOPICBODY);
                } else {
                    // On failure the server's message is shown and the topic keeps its previous
                    // state.
                    CxToast.makeText(getActivity(), pPraiseResultTData.getErrorMsg()).show();
                }
                // The loading flag is cleared on any completed response, and listeners receive the
                // cleared value.
                ShareDynamicListFragmentNew.setIsLoading(ShareDynamicListFragmentNew.this, Boolean.FALSE);
                GroupRefreshNotifier.getInstance().notifyPraising(
                        ShareDynamicListFragmentNew.getIsLoading(ShareDynamicListFragmentNew.this), NotifyFrom.TOPICBODY, praiseTopic);
            }

            @Override
            public void onError(Throwable tr) {
            }
        });
    }

    @Override
    public void onTitleClick(View view) {
        titleBar.toggleTypeMenu();
    }

}
