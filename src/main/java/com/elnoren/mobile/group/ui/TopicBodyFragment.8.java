package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import androidx.appcompat.widget.AppCompatTextView;
import accessibility.AccessibilityChecker;
import app.group.ui.HeaderViewAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.chat.util.RedPacketMessageUtils;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.bean.RewardUserInfo;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.widget.MenuPopup;
import com.elnoren.mobile.group.widget.TopicListView;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import config.AppConfig;
import app.contacts.ContactPersonDao;
import app.chat.event.OpenLiveEvent;
import app.context.ContextTag;
import screencast.classroom.ScreenCastStarter;
import app.cloudlog.GroupTrackEvents;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class TopicBodyFragment extends BaseFragment2
        implements BackPressHandler, BaseReplyEditorFragment.ReplyCompletedListener {
    public static final int LOADER_TOPIC_BODY = 1;
    public static final int DEFAULT_PAGE_SIZE = 6;
    public static final int FROM_TYPE_NINE = 9;

    public ReplySearchHelper replyAdapter;
    public HeaderViewAdapter replyAdapter2;
    public View headerView;
    public ViewTopicBody topicBodyView;
    public int page;
    public long lastReplyId;
    public Button praiseButton;
    public InputMethodManager inputMethodManager;
    public boolean isJoined;
    public boolean isMember;
    public String topicClazzInfo;
    public int currentIndex;
    public int replyCount;
    public boolean hasMore;
    public TopicFolder topicFolder;
    public TopicReplyOrder replyOrder;
    public boolean hasTmpReplies;
    public boolean isAdmin;
    public LiveStatusManager2 attachmentHelper;
    public View anchorView;
    public Activity activity;
    public Group group;
    public Topic topic;
    public TopicBody topicBody;
    public Handler handler44;
    public String searchKeyword;
    public CToolbar toolbar;
    public AppCompatTextView titleView;
    public ActionView actionView2;
    public ScreenCastController screenCastController;
    public View loadingView;
    public TopicListView topicListView;
    public long activeTime;
    public List<TopicReply> replies = new ArrayList<>();
    public boolean fromMessage = false;
    public boolean foldersChanged = false;
    public RewardUserInfo rewardUserInfo = new RewardUserInfo();
    public List<TopicReply> topReplies = new ArrayList<>();
    public boolean isGroupAdmin = false;
    public boolean awaitingReply = false;

    @Override
    public void onResume() {
        // The begin and end calls bracket the whole of onResume for the NBS session tracking.
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),
                                                      "com.elnoren.mobile.group.ui.TopicBodyFragment");
        super.onResume();
        showCachedReply();
        // Events are delivered only after registration here in onResume.
        EventBus.getDefault().register(this);

        // When AppConfig.refreshOnResume is set, every resume runs onHidden().
        if (AppConfig.refreshOnResume) {
            onHidden();
        }

        if (attachmentHelper != null) {
            attachmentHelper.onResume();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),
                                                    "com.elnoren.mobile.group.ui.TopicBodyFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),
                                                                "com.elnoren.mobile.group.ui.TopicBodyFragment",
                                                                this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),
                                            "com.elnoren.mobile.group.ui.TopicBodyFragment");
    }

    @Subscribe
    public void openLive(OpenLiveEvent event) {
    }


    @Subscribe
    public void openRedPacket(ContextTag event) {
        // Only events from this fragment's own activity open a red packet.
        if (event.getContext() == activity) {
            RedPacketMessageUtils.openRedPacket(activity, event.getName());
        }
    }

    /**
     * 定时（每秒）触发一次加载
     */
    @NBSInstrumented
    public class RefreshHandler extends Handler {

        public static final int FLAG_TIME_HANDLER = 1;

        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        private boolean running = false;

        private boolean loadding = false;

        private RefreshHandler() {
            super();
        }

        /**
         * Drops pending ticks on replyHandler, then schedules a single tick 1000 ms later.
         */
        private void sendMessage() {
            replyHandler.removeMessages(FLAG_TIME_HANDLER);
            sendEmptyMessageDelayed(FLAG_TIME_HANDLER, 1000);
        }

        public void beginRunning() {
            if (isRunning()) {
                return;
            }
            sendMessage();
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            // The handler counts as running only after its first tick has been handled.
            running = true;
            // A load is still in flight, so this tick skips loading but keeps the one-second cycle
            // going.
            if (loadding) {
                sendMessage();
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }
            loadding = true;

            // Callers must call loadComplete() when the load finishes; until then every later tick
            // is skipped.
            loadMoreReplies();
            sendMessage();
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        public boolean isRunning() {
            return running;
        }

        public void loadComplete() {
            loadding = false;
        }

        /**
         * Cancels the pending tick. The running flag stays as it was.
         */
        public void stop() {
            removeMessages(FLAG_TIME_HANDLER);
        }
    }


    /**
     * A discussion group has department id 10000 and a topic uuid that contains "_topicDiscuss".
     * topicBody must be set whenever the group's department id is 10000.
     */
    public boolean isDiscussGroup(Group group) {
        if (group == null) return false;
        if (group.getDeptId() == 10000 && !StringUtils3.isEmpty(topicBody.getUuid())
                && topicBody.getUuid().contains("_topicDiscuss")) {
            return true;
        }
        return false;
    }


    /**
     * 修改点赞按钮的状态
     */
    public final void updatePraiseButton() {
        // Nothing happens until the topic body has loaded.
        if (topicBody == null) {
            return;
        }
        // An isPraise value of 0 means not praised; any other value shows the praised icon.
        if (topicBody.getIsPraise() == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.group_unpraise), null, null,
                    null);
        } else {
            praiseButton
                    .setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.group_praised), null,
                            null,
                            null);
        }
    }

    public boolean isAdminUser() {
        return isAdmin;
    }

    public void openUserChat(int puid) {
        if (TextUtils.isEmpty("" + puid)) {
            return;
        }
        ContactPersonDao.getInstance(activity).getPersonByPuid("" + puid);
    }

    public boolean isShowingAll() {
        return hasMore;
    }

    /**
     * 统计点赞数和回复数
     */
    public final void updateReplyCount() {
        // The shown reply count is the sum of normal and top replies; either list may be null or
        // empty.
        int count = 0;
        if (replies != null && !replies.isEmpty()) {
            count += replies.size();
        }
        if (topReplies != null && !topReplies.isEmpty()) {
            count += topReplies.size();
        }

        int praiseCount = 0;
        // The praise count is the size of the praise user list, or 0 when there is no body or
        // list.
        if (topicBody != null) {
            if (topicBody.getPraise_users() != null
                    && !topicBody.getPraise_users().isEmpty()) {
                praiseCount += topicBody.getPraise_users().size();
            }

        }
        topicBodyView.updatePraiseReplyVisibility(praiseCount, count);
    }

    public boolean isFolderTopic() {
        return replyCount == 7;
    }

    /**
     * 设置标题栏文字
     *
     * @param text
     */
    public void updateTitle(String text) {
        if (text == null) {
            text = "";
        }
        // The "[my group] " prefix is drawn at 13sp and the group name in blue (#0099ff). For
        // example, a 4-character prefix plus "abc" gives a length of 7: the blue span covers 4 to
        // 7 and the small-size span covers 0 to 4.
        String prefix = "[" + getString(R.string.my_group) + "] ";
        if (isArchived()) {
            titleView.setText(getString(R.string.topiclist_item_topic));
        } else if (group == null || group.getDeptId() == 0) {
            text = prefix + text;
            titleView.setTextSize(17);
            SpannableString ss = new SpannableString(text);
            int start = prefix.length();
            int end = text.length();
            // An empty name leaves nothing after the prefix, so no spans are set, since a
            // zero-length span range would be empty.
            if (start >= end) {
                titleView.setText(ss);
                return;
            }
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")),
                       start,
                       end,
                       Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan((int) DimensionUtils.spToPx(activity, 13)),
                       0,
                       start,
                       Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(ss);
            // Tapping the title opens the topic list, but only when the topic knows its group.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if ((topic != null) && (topic.getGroup() != null)) {
                        GroupUtils.openTopicList(getActivity(), topic.getGroup());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            titleView.setTextSize(17);
            titleView.setText(text);
            // Clears any click listener left from a previous prefixed title.
            titleView.setOnClickListener(null);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public boolean isClosedTopic() {
        return foldersChanged;
    }

    public boolean hasTopicType() {
        return replyCount != 0;
    }

    /**
     * Binds the loaded topic to the header view and builds a fresh reply adapter. While a reply is
     * awaited, the existing header is updated in place; otherwise a new header is created and
     * configured. group, topic, topicBody and replyOrder must all be non-null.
     */
    public final void bindTopicContent() {

        topic.setTitle(topicBody.getTitle());
        topic.setTopicBody(topicBody);

        updateTitle(group.getName());
        if (awaitingReply) {
            if (topicBodyView != null) {
                topicBodyView.setTopic(topic, searchKeyword, group, isJoined, rewardUserInfo, topicFolder,
                                       attachmentHelper,
                                       replyCount);
            }
        } else {
            topicBodyView = new ViewTopicBody(activity);
            topicBodyView.setIsSuperMan(isGroupAdmin);
            topicBodyView.setReplyOrder(replyOrder.getOrders());
            topicBodyView.setTopicBodyListener(new TopicBodyActionHandler());
            topicBodyView.setTopicClazzText(topicClazzInfo);
            topicBodyView.setTopic(topic, searchKeyword, group, isJoined, rewardUserInfo, topicFolder, attachmentHelper,
                                   replyCount);
            topicBodyView.hideFriendsButton();
            updateReplyCount();
            if (replyCount == 14) {
                topicBodyView.onHidden();
            }
        }
        if (topicBodyView != null) {
            topicBodyView.refresh();
        }

        updatePraiseButton();
        // The reply list is replaced before the adapter is built, so the adapter and this fragment
        // share the same new list.
        replies = new ArrayList<>();
        OperationAuth oa = (topic.getUserAuth() == null) ? null : topic.getUserAuth().getOperationAuth();
        // Falls back to a default OperationAuth so the adapter never receives null.
        oa = (oa == null) ? new OperationAuth() : oa;
        replyAdapter = new ReplySearchHelper(activity, replies, topReplies, oa);
        replyAdapter.setSuperMan(isGroupAdmin);
        replyAdapter.setSearchKeyword(searchKeyword);
        replyAdapter.setLastReplyId(lastReplyId);
        replyAdapter.setTopic(topic);
        replyAdapter.setGroup(group);
        replyAdapter.setCastScreen(ClassCastScreenManager.getInstance().getStatus() == 1);

        replyAdapter2 = new HeaderViewAdapter(replyAdapter);
        if (hasTopicType() && !isArchived() && isNotJoined()) {
            group.getDeptId();
        }
        // The header must be added before setAdapter so it appears above the replies.
        replyAdapter2.addHeaderView(topicBodyView);
        topicListView.setAdapter(replyAdapter2);
        replyAdapter.setReplyCallback(replyCallback);

        // Posted so that hiding the loading view and refreshing details run after the list has
        // taken the new adapter.
        handler44.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                ViewHelper.setVisibility(loadingView, View.GONE);
                refreshDetailsAfterBind();

                NBSRunnableInstrumentation.sufRunMethod(this);

            }
        });
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the toolbar height is passed to the header only once, on the
                // first layout.
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = toolbar.getMeasuredHeight();
                topicBodyView.setMainTitleBarHeight(height);
            }
        });
    }

    public final void showRestartDialog() {
        String message = getString(R.string.restart_topic);
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(message).setPositiveButton(R.string.reissue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showReplyPlaceholder();
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * 内容是否过短
     *
     * @return
     */
    public boolean isContentShort() {
        // Content counts as short when the two on-screen content heights together are less than
        // the screen height minus the reply editor height. For example, a 1920 px screen with a
        // 120 px editor gives a threshold of 1800.
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenHeight = display.getHeight();
        int replyEditorHeight = anchorView.getHeight();
        int[] contentHeights = topicBodyView.getContentHeightOnScreen();
        return contentHeights[0] + contentHeights[1] < screenHeight - replyEditorHeight;
    }

    public final void showSharedIcon() {
        actionView2.setVisibility(View.VISIBLE);
        actionView2.setText("");
        actionView2.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(com.gartetor.R.drawable.group_shared), null,
                null,
                null);
    }


    /**
     * Wires the cast-screen controls for this topic. While a reply is selected for casting, each
     * control sends that reply's discussion page; otherwise it sends the whole topic with the
     * given id and time. Any exception while wiring is caught and printed, so a failure here
     * leaves the controls unwired but never breaks the page.
     */
    public final void setupScreenCast(String topicId, long time) {

        try {

            final ClassCastScreenManager ccm = ClassCastScreenManager.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {
                @Override
                public void onRelease() {
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    // A position of -1 means no reply is picked for casting, so the topic itself
                    // is sent instead.
                    int position = getCastReplyPosition();
                    if (position != -1) {
                        TopicReply item = (TopicReply) replyAdapter.getItem(position);
                        ClassCastScreenManager.getInstance().sendProgress(0,
                                                                          -1,
                                                                          "",
                                                                          ApiUrls.discussInviteDetailUrl(
                                                                                  item.getUuid()),
                                                                          2);
                    } else {
                        // Release sends -1 as the direction, where the down and up buttons send 0
                        // and 1.
                        ccm.sendTopic(topicId, time, -1, 2);
                    }
                }

                @Override
                public void onLaserSelected(int clickMode) {
                    // Only clickMode 2 turns laser mode on; any other mode falls back to mode 0.
                    if (clickMode == 2) {
                        ScreenCastStarter.getInstance().dispatchMode(1);
                    } else {
                        ScreenCastStarter.getInstance().dispatchMode(0);
                    }
                }

                @Override
                public void onSpotlightSelected(int clickMode) {
                    // Only clickMode 2 turns spotlight mode on; any other mode falls back to mode
                    // 0.
                    if (clickMode == 2) {
                        ScreenCastStarter.getInstance().dispatchMode(2);
                    } else {
                        ScreenCastStarter.getInstance().dispatchMode(0);
                    }
                }

                @Override
                public void onDownSelected(int clickMode) {
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    int position = getCastReplyPosition();
                    if (position != -1) {
                        TopicReply item = (TopicReply) replyAdapter.getItem(position);
                        ClassCastScreenManager.getInstance().sendProgress(0, 0, "",
                                                                          ApiUrls.discussInviteDetailUrl(item.getUuid()),
                                                                          clickMode);
                    } else {
                        ccm.sendTopic(topicId, time, 0, clickMode);
                    }
                }

                @Override
                public void onUpSelected(int clickMode) {
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    int position = getCastReplyPosition();
                    if (position != -1) {
                        TopicReply item = (TopicReply) replyAdapter.getItem(position);
                        ClassCastScreenManager.getInstance().sendProgress(0, 1, "",
                                                                          ApiUrls.discussInviteDetailUrl(item.getUuid()),
                                                                          clickMode);
                    } else {
                        ccm.sendTopic(topicId, time, 1, clickMode);
                    }
                }
            });
            screenCastController.setOnWordCloudListener(new ScreenCastController.WordCloudListener() {
                @Override
                public void onWordCloudToggled(boolean isOpened) {
                    // While the cast status is 1, the toggle is applied to the screen state; in
                    // any other status the topic details are reloaded.
                    if (ccm.getStatus() == 1) {
                        applyOnScreenState(isOpened);
                    } else {
                        refreshTopicDetails();
                    }
                }
            });

            // The word-cloud control appears only while casting with status 1, and then only for
            // discussion groups.
            if (ccm.getStatus() == 1) {
                screenCastController.setShowWord(isDiscussGroup(group));
            } else {
                screenCastController.setWordVisible(false);
            }

            if (isDiscussGroup(group)) {
                if (group.getGroupAuth() != null) {
                    if (group.getGroupAuth().getAddMem() != 1) {
                        // The reply editor opens on its own only when no reply is pending and no
                        // screen reader is active, so screen-reader users do not lose focus to the
                        // keyboard.
                        if (!awaitingReply && !AccessibilityChecker.isScreenReaderActive(getContext())) {
                            showReplyEditor(0, false, -1);
                        }
                    }
                }
            }
            // The keyboard is watched only while the cast status is 1.
            if (ccm.getStatus() == 1) {
                KeyboardUtils.observeKeyboard(getActivity(), keyboardListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRestricted() {
        return replyCount == 3 || replyCount == 10 || replyCount == 6;
    }

    public final boolean hasAddMemberAuth() {
        // Returns false when any part of the auth chain is missing; only an addMem value of 1
        // grants the right.
        if ((topic == null) || (topic.getUserAuth() == null) || (topic.getUserAuth().getGroupAuth() == null)) {
            return false;
        }
        return (topic.getUserAuth().getGroupAuth().getAddMem() == 1);
    }

    public final void shareTopicToChat() {
        // Falls back to this fragment's group when the topic has none; with neither, nothing is
        // forwarded.
        if (topic.getGroup() == null) {
            if (group != null) {
                topic.setGroup(group);
            }
        }
        if (topic.getGroup() == null) {
            return;
        }
        GroupTrackEvents.trackTopicForward(0);

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(FROM_TYPE_NINE);
        sourceData.setChatAttachment(ForwardAttachmentFactory.createTopicAttachment(topic));

        // Forwards the topic as a source of type 9, with request code 300.
        ForwardAttachmentFactory.startForwardWithLoadTypeSingle(getActivity(), sourceData, 300);
    }

    public boolean isArchived() {
        return replyCount == 8;
    }

    public final boolean isNotJoined() {
        return group.getStatus_join() != 1;
    }

    /**
     * Offers three reply orders, with types 0, 1 and 2. Each choice stores its type and reloads
     * the replies in that order.
     */
    public final void showOrderMenu() {
        final MenuPopup menuPopup = new MenuPopup();
        menuPopup.setSelectedType(replyOrder.getOrders());
        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_positive;
            }

            @Override
            public void onSelect(int id, int type) {
                replyOrder.setOrders(type);
                refreshDetailsByOrder();
            }
        }).setType(0)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_invert;
            }

            @Override
            public void onSelect(int id, int type) {
                replyOrder.setOrders(type);
                refreshDetailsByOrder();
            }
        }).setType(1)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));
        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_parise;
            }

            @Override
            public void onSelect(int id, int type) {
                replyOrder.setOrders(type);
                refreshDetailsByOrder();
            }
        }).setType(2)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));
        menuPopup.show(activity, anchorView);
    }

    /**
     * Same three orders as showOrderMenu, but with the inverted order listed first.
     */
    public final void showInvertOrderMenu() {
        final MenuPopup menuPopup = new MenuPopup();
        menuPopup.setSelectedType(replyOrder.getOrders());
        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_invert;
            }

            @Override
            public void onSelect(int id, int type) {
                replyOrder.setOrders(type);
                refreshDetailsByOrder();
            }
        }).setType(1)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_positive;
            }

            @Override
            public void onSelect(int id, int type) {
                replyOrder.setOrders(type);
                refreshDetailsByOrder();
            }
        }).setType(0)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));
        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_parise;
            }

            @Override
            public void onSelect(int id, int type) {
                replyOrder.setOrders(type);
                refreshDetailsByOrder();
            }
        }).setType(2)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));
        menuPopup.show(activity, anchorView);
    }
}
