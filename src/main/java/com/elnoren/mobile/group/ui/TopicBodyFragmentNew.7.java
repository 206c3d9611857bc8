package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import com.android.common.utils.NetworkUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.bean.OpenImage;
import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.course.bean.DiscussionDetail;
import com.elnoren.mobile.course.persistence.ActiveRepository;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ManagersBean;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.IaskInfo;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.viewmodel.TopicRecycleViewModel;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.study.contacts.ContactsHelper;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import java.util.ArrayList;
import java.util.List;

import callback.SearchCallback;
import event.JsUiEvent;
import event.RefreshEvent2;
import event.TopicPostEvent;
import event.TopicReplyRefreshEvent;
import app.format.CountFormatter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import app.net2.Resource2;
import task.BackgroundWork;
import task.JobFactory;
import app.book.ThrottleGate;

@NBSInstrumented
public class TopicBodyFragmentNew extends BaseFragment2 implements BackPressHandler, SearchCallback, EditorActionCallback, View.OnClickListener, LiveStatusCache.LiveStatusListener, BaseReplyEditorFragment.ReplyCompletedListener, NoteDetailWebView.OperationCallback {
    public static final int REQUEST_CODE_REPLY_EDIT = 0xFF05;
    public static final int REQUEST_CAMERA = 0xff02;
    public static final int LOADER_TOPIC_DETAIL = 0xffa7;

    public TopicReplyAdapterNew replyAdapter;
    public TopicDetailViewModel detailViewModel;
    public View bottomBar;
    public Button btn_expression;
    public ImageView btnSelectImage;
    public Button btnPraise;
    public TextView praiseCountView;
    public Button btnShare;
    public int operatePostion;
    public boolean isRefresh;
    public boolean canReply;
    public View loadingView;
    public boolean canEdit;
    public Bundle arguments;
    //课程分班信息
    public CourseGroupClassItem courseGroupClassItem;
    // 回复id
    public long groupId;
    public ScreenCastController screen_control;
    public TextView etInput;
    public TextView tvImageCount;
    public ContactsHelper contactsHelper;
    // 主题文件夹
    public TopicFolder topicFolder;
    public int allCount;
    public TopicReplyEditorFragment replyEditorFragment;
    public long last_load_time;
    public View contentView;
    // 主帖
    public TopicBody topicBody;
    public View bottomView;
    public TextView viewLoading;
    public int pageIndex;
    public SmartRefreshLayout replyRefreshLayout;
    public TopicRecycleViewModel recycleViewModel;
    public int pendingState;
    public SwipeRecyclerView recyclerView;
    public NoteDetailHeaderView headerView;
    public NBSTraceUnit traceUnit;
    public Group group;
    public NoteHeadInfo noteHeadInfo;
    public Topic topic;
    public Activity activity;
    public AppCompatTextView titleView;
    public IaskInfo iaskInfo;
    public Intent deleteIntent = new Intent();
    public List<Parcelable> replyTempList = new ArrayList<>();
    public List<TopicReply> replyList = new ArrayList<>();
    public List<TopicReply> replyListFilt = new ArrayList<>();
    public TopicReplyOrder replyOrder = new TopicReplyOrder();
    public boolean isFolderChanged = false;
    public int maxW = 1080;
    public Handler handler = new Handler();
    // 讨论活动id
    public String actId = "";
    public String lastReplyKey = "";
    public boolean isLoadingDone = false;
    public boolean isDataLoaded = false;
    public boolean isKeyboardShown = false;

    /**
     * Opens the topic editor for this topic. Clicks within 500 ms of the previous one are dropped,
     * and nothing happens when the header reports hasEdit == 1. The topic is passed through
     * TempObjectCache rather than the Bundle.
     */
    public final void openCreateTopic(String focusPosition) {
        if (ThrottleGate.isThrottled(500L)) {
            return;
        }
        if (noteHeadInfo != null && noteHeadInfo.getHasEdit() == 1) {
            return;
        }
        Intent createTopic = new Intent(activity, CreateTopicActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        TempObjectCache.getInstance().putObject("topic", topic);
        if (topicFolder != null) {
            args.putParcelable("folder", topicFolder);
        }
        args.putInt("maxW", maxW);
        args.putString("focusPosition", focusPosition);
        args.putParcelable("courseGroupClassInfo", courseGroupClassItem);
        if (iaskInfo != null) {
            args.putString("createTopicHeadTitle", iaskInfo.getHeadTitle());
        }
        // The origin is forwarded only for page 20.
        if (pageIndex == 20) {
            args.putInt("from", pageIndex);
        }
        createTopic.putExtra("args", args);
        // The editor is started with REQUEST_CAMERA, so its result arrives under that code rather
        // than REQUEST_CODE_REPLY_EDIT.
        startActivityForResult(createTopic, REQUEST_CAMERA);
    }

    public boolean isReplyAllowed() {
        return canReply;
    }

    /**
     * Clears paging state so the next load starts from the first page. In mode 3 groupId is kept,
     * because it names the reply the page was opened for and buildDisplayList still needs it.
     */
    public final void resetReplies() {
        if (pageIndex != 3) {
            groupId = 0L;
        }
        // 用于重新刷新数据
        lastReplyKey = "";
        replyList.clear();
    }

    @Override
    public void showDialog(String url, String value) {

    }

    @Override
    public void onKeyboardShown() {
        super.onKeyboardShown();
        if (replyEditorFragment != null) {
            replyEditorFragment.resetEditor();
        }
    }

    public final void showEndDialog() {
        String msg = getString(R.string.create_topic_end);
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.addMessage(msg).setPositiveButton(R.string.end_mission, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                endMission(TopicBodyFragmentNew.this);
            }
        }).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        customerDialog.show();
    }

    public boolean isEditAllowed() {
        return canEdit;
    }

    // 帖子作者是群组管理员时，标记管理员身份
    public final void updateManagerRole(NoteHeadInfo headInfo) {
        if (topic == null) {
            return;
        }
        Group topicGroup = topic.getGroup();
        if (topicGroup != null && topicGroup.getShowManager() == 1) {
            List<ManagersBean> managers = topicGroup.getManagers();
            int manager = 0;
            if (managers != null && !managers.isEmpty()) {
                String createPuid = topic.getCreate_puid();
                for (ManagersBean bean : managers) {
                    // Prefixing with "" turns a null creator puid into the string "null" rather
                    // than passing null.
                    if (TextUtils.equals("" + createPuid, bean.getPuid())) {
                        manager = bean.getManager();
                        break;
                    }
                }
            }
            if (manager == 5) {
                headInfo.setManager("5");
            } else if (manager == 1) {
                headInfo.setManager("1");
            }
        }
    }

    @Override
    public void refreshEditor() {

    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    public final void observeDiscussion() {
        ActiveRepository.getInstance().getActiveDetail(actId).observe(this, apiResponse -> {
            if (!apiResponse.isLoading()) {
                if (apiResponse.isSuccess()) {
                    if (apiResponse.data != null) {
                        Result toResponse = apiResponse.data;
                        handleReplyResult(this, toResponse);
                    }
                } else if (apiResponse.isError()) {
                    // 加载失败时不提示
                }
            }
        });
    }

    /**
     * Does nothing offline, when praise_users is null, or for BBS sources. The praiser names
     * arrive asynchronously, but the praise button state and reward header are updated right away.
     */
    public final void loadPraiseUsers() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            return;
        }
        List<PraiseUser> praise_users = topicBody.getPraise_users();
        if (praise_users == null || isBbsSource()) {
            return;
        }

        detailViewModel.sendPraiseUsers(contactsHelper, praise_users).observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String apiResponse) {
                getReplyAdapter(TopicBodyFragmentNew.this).setPersonText(apiResponse, topicBodyOf(TopicBodyFragmentNew.this).getPraise_count());
            }
        });
        updatePraiseState(topicBody.getIsPraise());
        addRewardHeader();
    }

    @Override
    public void onKeyboardStateChanged(boolean show) {
        if (show) {
            isKeyboardShown = true;
        } else {
            isKeyboardShown = false;
        }
    }

    @Override
    public void setSelection2(final int position, final int offset) {

    }

    /**
     * Rebuilds replyTempList, the flat display list: each top-level reply followed by its
     * follow-up replies. Pinned replies in replyListFilt come before replyList in the output.
     * itemList is cleared per reply so each top-level reply contributes only its own rows.
     */
    public final void buildDisplayList() {
        replyTempList.clear();
        List<Parcelable> itemList = new ArrayList<Parcelable>();
        List<TopicReply> exchangeList = new ArrayList<>(replyListFilt);
        exchangeList.addAll(replyList);
        addRewardHeader();
        for (TopicReply data : exchangeList) {
            itemList.clear();
            itemList.add(data);
            List<TopicReply> subList = data.getSecond_data();
            boolean hasFollowReplies = subList != null && !subList.isEmpty();
            if (hasFollowReplies) {
                // A collapsed reply with more than five follow-ups shows only the first five plus
                // a "more" row. With exactly five or fewer, or once expanded, all follow-ups are
                // listed.
                if (!data.isExpend() && (subList.size() > 5)) {
                    // In mode 3 with a target groupId, a target follow-up at index 5 or later
                    // would be hidden by the five-row cut. The reply is expanded instead so the
                    // target row is in the list; the expanded flag is stored on the reply and
                    // persists into later rebuilds.
                    if (pageIndex == 3 && groupId != 0L && indexOfReply(subList) >= 5) {
                        data.setExpend(true);
                        for (TopicReply followReply : data.getSecond_data()) {
                            // Every follow-up row is tagged with its parent's id so a tap on it
                            // can be traced back to the top-level reply.
                            followReply.setParent_id(data.getId());
                            itemList.add(followReply);
                        }
                        replyTempList.addAll(itemList);
                    } else {
                        // subList is a view over the reply's own follow-up list, not a copy, so
                        // parent ids set here land on the stored objects. Example: 8 follow-ups
                        // give rows 0..4, then a NoteReplyMoreBean that carries the parent reply.
                        List<TopicReply> showList = subList.subList(0, 5);
                        for (TopicReply reply : showList) {
                            reply.setParent_id(data.getId());
                            itemList.add(reply);
                        }
                        replyTempList.addAll(itemList);
                        NoteReplyMoreBean noteReplyMoreBean = new NoteReplyMoreBean();
                        noteReplyMoreBean.setTopicReply(data);
                        replyTempList.add(noteReplyMoreBean);
                    }
                } else {
                    for (TopicReply reply : data.getSecond_data()) {
                        reply.setParent_id(data.getId());
                        itemList.add(reply);
                    }
                    replyTempList.addAll(itemList);
                }
            } else {
                replyTempList.addAll(itemList);
            }
        }
    }

    /**
     * 更新点赞情况
     */
    public void updatePraiseState(int praiseVal) {
        if (!isAdded()) {
            return;
        }
        if (praiseVal == 0) {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bar_unpraised), null, null, null);
        } else {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bar_praised), null, null, null);
        }
        if (topicBody.getPraise_count() == 0) {
            praiseCountView.setVisibility(View.GONE);
        } else {
            praiseCountView.setText(CountFormatter.formatCount(topicBody.getPraise_count()));
            praiseCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the views in order. The bottom bar is hidden offline, and also hidden for pages 18
     * and 19 and for BBS sources even when online, so those pages cannot reply or praise from it.
     */
    public final void initView(View view) {
        contentView = view.findViewById(R.id.reply_bg);
        contentView.setVisibility(View.GONE);

        bottomView = view.findViewById(R.id.reply_viewLoading);
        bottomView.setVisibility(View.GONE);
        viewLoading = (TextView) bottomView.findViewById(R.id.tvLoading);
        viewLoading.setText(R.string.note_repley_isending);
        contentView.setOnClickListener(this);

        loadingView = view.findViewById(R.id.pbWait);
        if (isAdded() == true) {
            loadingView.setBackgroundColor(getResources().getColor(R.color.white));
        }
        replyRefreshLayout = view.findViewById(R.id.srl_layout);
        recyclerView = view.findViewById(R.id.rv_topic_list);
        bottomBar = view.findViewById(R.id.bottomBar);
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
        btn_expression = (Button) bottomBar.findViewById(R.id.btn_smilies);
        btn_expression.setOnClickListener(this);
        btnSelectImage = (ImageView) bottomBar.findViewById(R.id.btnSelectImage);
        btnSelectImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        btnSelectImage.setOnClickListener(this);
        etInput = (TextView) bottomBar.findViewById(R.id.etReplyText);
        btnPraise = (Button) bottomBar.findViewById(R.id.btnPraise);
        btnPraise.setContentDescription("点赞");
        btnPraise.setOnClickListener(this);
        praiseCountView = (TextView) bottomBar.findViewById(R.id.tv_praise_count);
        btnShare = (Button) bottomBar.findViewById(R.id.btnShare);
        btnShare.setVisibility(View.GONE);
        btnShare.setOnClickListener(this);
        tvImageCount = (TextView) bottomBar.findViewById(R.id.tvImageCount);
        screen_control = view.findViewById(R.id.screen_control);
        initSearchBar();
        initReplyEditor();
        initHeaderView();
        initToolbarViews(view);
        initToolbar(view);
        initRecyclerView();
        initRefreshLayout();
        if (pageIndex == 18 || pageIndex == 19 || isBbsSource()) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when body is null. The web view height is reset to WRAP_CONTENT after 50 ms so
     * it can resize to the new content. The rich text is then rewritten on a background job to use
     * cached image copies, and the result is delivered to PostLoadCallback.
     */
    public final void loadRichContent(TopicBody body, ValueCallback<String> callback) {
        if (body == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task can run after the fragment has lost its context, so it returns
                // early in that case.
                if (ImageLoader2.isActivityDestroyed(TopicBodyFragmentNew.this.getContext())) {
                    return;
                }
                ViewGroup.LayoutParams params = getNoteWebView(TopicBodyFragmentNew.this).getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getNoteWebView(TopicBodyFragmentNew.this).setLayoutParams(params);
            }
        }, 50L);
        JobFactory.createBatchJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                if (!StringUtils3.isEmpty(body.getRtf_content())) {
                    String content = CommonHtmlEditorManager.getInstance(TopicBodyFragmentNew.this.getContext()).cacheHtmlImages(null,
                            body.getRtf_content());
                    // The rewritten HTML replaces the original only when it is non-empty.
                    // Otherwise the original content is kept.
                    if (!StringUtils3.isEmpty(content)) {
                        body.setRtf_content(content);
                    }
                }
                return null;
            }
        }).start(this, new PostLoadCallback(this, body, callback));
    }

    public final void reloadTopic() {
        resetReplies();
        loadTopicByMode();
    }

    public final void setReplyOrder(int order) {
        replyOrder.setOrders(order);
        replyAdapter.setOrderType(order);
    }

    /**
     * Attachment types 29, 18, 38 and 26 are treated as special.
     */
    public final boolean isSpecialAttachment(int attachmentType) {
        return attachmentType == 29 || attachmentType == 18 || attachmentType == 38 || attachmentType == 26;
    }

    /**
     * actId comes from the arguments or, failing that, from the activeId field of the body's
     * transInfo JSON. Bad JSON is caught and logged, leaving actId empty, and the discussion
     * status is then not fetched.
     */
    public final void loadDiscussionStatus() {
        if (StringUtils3.isEmpty(actId)) {
            try {
                String transInfo = topicBody.getTransInfo();
                if (!TextUtils.isEmpty(transInfo)) {
                    actId = new JSONObject(transInfo).optString("activeId");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (StringUtils3.isEmpty(actId)) {
            return;
        }
        ActiveRepository.getInstance().getDiscussionDetail(actId)
                .observe(getViewLifecycleOwner(), new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        // Only a finished, successful response with detail present changes the
                        // status. Errors are silently ignored, as in observeDiscussion.
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.data != null) {
                                    DiscussionDetail detail = (DiscussionDetail) apiResponse.data.getData();
                                    if (detail != null && detail.getDetail() != null) {
                                        setDiscussionStatus(TopicBodyFragmentNew.this, detail.getDetail().getStatus());
                                        refreshDiscussionState(TopicBodyFragmentNew.this);
                                    }
                                }
                            } else if (apiResponse.isError()) {
                                // 加载失败时不提示
                            }
                        }
                    }
                });
    }

    /**
     * Sorting is offered only when there are at least two replies, since ordering one reply
     * changes nothing.
     */
    public final void updateReplyViews() {
        if (replyList.size() > 0) {
            replyAdapter.setHasReplies(true);
        } else {
            replyAdapter.setHasReplies(false);
        }

        if (replyList.size() <= 1) {
            replyAdapter.setSortEnabled(false);
        } else {
            replyAdapter.setSortEnabled(true);
        }
    }

    @Override
    public void previewOpenImages(ArrayList<OpenImage> openImageList, int clickIndex) {

    }

    /**
     * Returns the index of groupId in the flat display list, or -1 when it is absent. The index
     * counts follow-up rows and "more" rows, so it is only valid against the list it was computed
     * from. On a hit the reply is set as the reply target.
     */
    public final int searchGroupIdPosition(List<Parcelable> list) {
        for (int i = 0; i < list.size(); i++) {
            Parcelable item = list.get(i);
            if (item instanceof TopicReply) {
                TopicReply temp = (TopicReply) item;
                if (temp.getId() == groupId) {
                    if (i >= 0) {
                        setReplyTarget(temp, i);
                    }
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Chooses how to load by pageIndex. Modes 1, 2 and 4 through 11 go through initTopicLoader.
     * Mode 3 opens a single reply from record, allCount and root_id, and returns before any body
     * loading. Mode 14 only sets the reply order from arguments, then falls through to the normal
     * body load.
     */
    public final void loadTopicByMode() {
        int mode = pageIndex;
        if (mode == 2 || mode == 4 || mode == 1 || mode == 5 || mode == 7
                || mode == 8 || mode == 6 || mode == 9 || mode == 10 || mode == 11) {
            initTopicLoader();
            return;
        }
        if (mode == 14) {
            int orderType = arguments.getInt("orderType");
            replyOrder.setOrders(orderType);
        } else if (mode == 3) {
            operatePostion = arguments.getInt("record");
            allCount = arguments.getInt("allCount");
            last_load_time = arguments.getLong("root_id");
            loadReplyContent();
            return;
        }
        // On refresh the loading view's background is made fully transparent so the old content
        // stays visible. Loading itself is driven by posting TopicPostEvent, which this fragment
        // receives in loadBodyData.
        if (isRefresh) {
            // mutate() gives this view its own drawable state, so changing alpha does not affect
            // other views sharing the same background drawable.
            loadingView.getBackground().mutate().setAlpha(0);
            EventBus.getDefault().post(new TopicPostEvent(0));
        } else {
            // A body handed over through TempObjectCache is taken once and removed, so a later
            // reload will not reuse a stale one.
            if (null == topicBody) {
                Object temp = TempObjectCache.getInstance().getObject("topicBody");
                if (null != temp) {
                    topicBody = (TopicBody) temp;
                    TempObjectCache.getInstance().removeObject("topicBody");
                }
            }
            if (!isDataLoaded) {
                setupWebViewClient(true);
            }
            // The body cannot render until the header's web view has preloaded. The first pass
            // only starts the preload, and the data is shown on a later call once isPreloaded is
            // true.
            if (!headerView.getPreloadWebView().isPreloaded()) {
                headerView.getPreloadWebView().preload();
            } else {
                isDataLoaded = true;
                // Offline, the body is rendered from what is already held and no remote refresh is
                // attempted.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    loadingView.setVisibility(View.GONE);
                    ensureBodyLoaded(null);
                } else {
                    // After the first complete load the spinner is kept but its background is
                    // transparent, so the page does not flash white.
                    if (!isLoadingDone) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.getBackground().mutate().setAlpha(0);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    refreshTopicUi();
                }
            }
        }
    }

    /**
     * When iaskInfo is set its title and placeholder are used, and the title argument is ignored.
     */
    public void setTitleText(String title) {
        if (iaskInfo != null) {
            titleView.setText("" + iaskInfo.getTitleName());
            setReplyHint("" + iaskInfo.getReplyPlaceholder());
        } else {
            if (title == null) {
                title = "";
            }
            String groupTag = "[" + getString(R.string.my_group) + "] ";
            // Otherwise a recommended topic gets a fixed label, and a group with a department id
            // gets the plain title. All other groups get a "[my group] " tag plus the title, with
            // the title tinted and the tag shrunk to 13dp.
            if (isRecommendTopic()) {
                titleView.setText(getString(R.string.grouplist_list_recommend_tag_topic));
            } else if (group != null && group.getDeptId() != 0) {
                titleView.setTextSize(18.0F);
                titleView.setText(title);
                titleView.setOnClickListener(null);
            } else {
                String fullTitle = groupTag + title;
                titleView.setTextSize(18.0F);
                SpannableString spannable = new SpannableString(fullTitle);
                int tagLength = groupTag.length();
                int totalLength = fullTitle.length();
                // Guards setSpan against an empty span range when the title is empty.
                if (tagLength >= totalLength) {
                    titleView.setText(spannable);
                    return;
                }
                // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not
                // take on the style.
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")), tagLength, totalLength, 33);
                spannable.setSpan(new AbsoluteSizeSpan((int) DimensionUtils.dpToPx(activity, 13.0F)), 0, tagLength, 33);
                titleView.setText(spannable);
                // 点击标题进入所在群组
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getTopic(TopicBodyFragmentNew.this) != null
                                && getTopic(TopicBodyFragmentNew.this).getGroup() != null) {
                            GroupNavigator.openGroup(getHostActivity(TopicBodyFragmentNew.this),
                                    getTopic(TopicBodyFragmentNew.this).getGroup());
                        }
                    }
                });
            }
        }
    }

    @Subscribe
    public void loadBodyData(TopicPostEvent topicPostEvent) {
        loadTopicBody(topicPostEvent.getLoadType());
    }

    @Subscribe
    public void loadJsUiData(JsUiEvent ui) {
        updateJsUi();
    }

    @Subscribe
    public void loadTopicListData(RefreshEvent2 refreshEvent2) {
        reloadTopic();
    }

    /**
     * A reply refresh reloads replies only, not the topic body. The footer is hidden first so the
     * old "more" state does not show during the reload.
     */
    @Subscribe
    public void loadTopicReplyData(TopicReplyRefreshEvent topicReplyRefreshEvent) {
        resetReplies();
        replyAdapter.setFooterVisibility(View.GONE);
        loadTopicReplies();
    }

    /**
     * Matches by id and returns the instance held in replyList, or null. Duplicate ids resolve to
     * the first one.
     */
    public final TopicReply findReplyById(TopicReply reply) {
        for (int i = 0; i < replyList.size(); i++) {
            TopicReply tmpReply = replyList.get(i);
            if (tmpReply.getId() == reply.getId()) {
                return tmpReply;
            }
        }
        return null;
    }
}
