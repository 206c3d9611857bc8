/*
 * Shows a group member's released topics in a swipe-capable list, loads them through a ViewModel
 * and lets the user open, praise, share, pin, highlight, move, forward, copy and delete them. The
 * lifecycle sets the order: onAttach builds the live-status helper, onCreate reads the group and
 * class from the arguments and creates the ViewModel, and onViewCreated builds the list and then
 * fetches topics. Loaded topics go into topTopics, which the adapter shares with topics and
 * folders; callbacks change those entries in place and then refresh the adapter. Long-press menus
 * send each chosen label to a handler, and several handlers finish through TopicManager requests
 * or a result in onActivityResult.
 */
package com.elnoren.mobile.group.participate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.PopupMenuBuilder;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.branch.TopicRootAdapter;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.group.ui.TopicDeleteCauseFragment;
import com.elnoren.mobile.group.viewmodel.TopicReleasedModel;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.cloudlog.GroupTrackEvents;
import app.group.ui.AttachmentClickHandler;
import app.net2.Resource2;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle callbacks open and close tracing sessions around their super calls; the list, footer,
 * model and popup fields are set during the lifecycle and then shared by the callbacks below.
 */
@NBSInstrumented
public class ReleasedFragment extends BaseFragment {


    /**
     * Request codes that onActivityResult checks to route results: the friend-validation screen
     * and the delete-reason fragment.
     */
    public static final int REQUEST_CODE_VALIDATE_FRIEND = 4065;
    public static final int REQUEST_CODE_DELETE_CAUSE = 4072;

    public SwipeRecyclerView recyclerView;
    public TopicRootAdapter adapter;
    public View loadingView;
    public TopicReleasedModel model;
    public TopicTagsInfo tagsInfo;
    public Group group;
    public UserAuth userAuth;

    public View reloadView;
    /**
     * Value of the last page reported by the server; while it is 0, the next successful load
     * clears topTopics before appending, so the first load replaces the list and later loads add
     * to it.
     */
    public long lastValue = 0;
    public ListFooter footer;
    /**
     * The adapter is built with these three lists, and the callbacks change their entries in place
     * before refreshing it.
     */
    public List<Topic> topics = new ArrayList<>();
    public ArrayList<TopicFolder> folders = new ArrayList<>();
    public ArrayList<Topic> topTopics = new ArrayList<>();
    /**
     * Set from each non-empty response; a value of 1 is taken as the end of the list and puts the
     * footer in its end state.
     */
    public int lastPage = 0;
    public TextView promptView;
    public CourseGroupClassItem classItem;


    /**
     * Callers pass "group" and "courseGroupClassInfo" for onCreate and "clazzData" for the topic
     * and profile screens; openUserProfile and the topic-open paths call getArguments() without a
     * null check, so the bundle must be set.
     */
    public static ReleasedFragment newInstance(Bundle args) {
        ReleasedFragment fragment = new ReleasedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ReleasedFragment() {
    }

    //打开用户个人主页
    public void openUserProfile(String userPuId) {
        // When the fragment was opened with class chat data, the profile intent also carries a
        // source marker and that data.
        Intent intent = ProfileIntents.createIntent(getContext(), userPuId);
        ChatCourseInfo chatCourseInfo = getArguments().getParcelable("clazzData");
        if (chatCourseInfo != null) {
            intent.putExtra(CommonConstants.EXTRA_SOURCE_KEY, CommonConstants.EXTRA_SOURCE_VALUE);
            intent.putExtra("clazzData", chatCourseInfo);
        }
        startActivityForResult(intent, 65027);
    }

    public Topic movingTopic;

    /**
     * Live status changes only redraw the whole list; the adapter reads the current status through
     * the helper passed to it in initView.
     */
    public LiveStatusManager2.StatusUpdateListener liveUpdateListener = new LiveStatusManager2.StatusUpdateListener() {
        @Override
        public void onUpdate() {
            adapter.notifyDataSetChanged();
        }
    };

    public LiveStatusManager2 liveHelper;

    /**
     * The answer comes from the fragment's userAuth field alone: false when it or its operation
     * rights are missing, true only when the add flag equals 1.
     */
    public final boolean hasAddAuth(Group group) {
        if (userAuth == null || userAuth.getOperationAuth() == null) return false;

        return userAuth.getOperationAuth().getAdd() == 1;
    }

    // 设置emptyView
    public final void updateEmptyState() {
        // Only folders and pinned or loaded topics count toward being empty; the prompt text is
        // refreshed before the view is shown.
        if (folders.isEmpty() && topTopics.isEmpty()) {
            updateEmptyPrompt();
            promptView.setVisibility(View.VISIBLE);
        } else {
            promptView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the unread flag on the first entry in topTopics whose id matches; entries are matched
     * by id, so the clicked object need not be the same instance.
     */
    public final void markTopTopicRead(Topic topic) {
        for (Topic t : topTopics) {
            if (topic.getId() == t.getId()) {
                t.setAlreadlyRead(0);
                break;
            }
        }
    }

    /**
     * 是否精选
     */
    public final boolean hasChoiceTag() {
        // True only when tag info is present and its uuid equals the literal "choice-topic";
        // updateEmptyPrompt uses this to pick the empty-state text.
        return null != tagsInfo && StringUtils3.isEqual("choice-topic", tagsInfo.getUuid());
    }

    public final boolean isGroupJoined(Group group) {
        return group != null && group.getStatus_join() == 1;
    }


    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Adapter callbacks: selection, folder-move and folder-count queries return fixed values here,
     * and the rest lead to topic navigation, praise, share, profile and the long-press menu.
     */
    public TopicRootAdapter.OperateCallbacks topicListener = new TopicRootAdapter.OperateCallbacks() {
        public CourseGroupClassItem classItem;

        @Override
        public boolean canDeleteFolder() {
            return false;
        }

        @Override
        public void onCheckChanged(Topic topic, TopicFolder topicFolder, boolean checked) {

        }

        @Override
        public boolean isTopicPendingCheck(Topic topic) {
            return false;
        }

        @Override
        public boolean isChecked(Topic topic, TopicFolder topicFolder) {
            return false;
        }

        @Override
        public boolean isFolderPendingCheck(TopicFolder topicFolder) {
            return false;
        }

        @Override
        public void onOpenReplies(Topic topic) {
            // Opens the topic body with the current folders and the fragment's class item, not the
            // callback's own field of the same name.
            TopicManager.getInstance().openTopicBodyFromInfo(getActivity(), group, topic, folders, ReleasedFragment.this.classItem, 9);
        }

        @Override
        public void onTopicClick(Topic topic, boolean isTopTopic, View topicView) {
            // 跳转topic

            if (selectMode) {
                return;
            }

            // Both open paths return early on a throttled click, so quick double taps open the
            // topic only once.
            if (CommonUtils2.isClickThrottled()) {
                return;
            }

            // An active topic in the pinned section opens its first attachment directly; this
            // expects at least one attachment, otherwise get(0) throws.
            if (topic.isActiveTopic() && isTopTopic) {
                AttachmentClickHandler.getInstance().handleAttachment(getActivity(), topic.getAttachment().get(0));
            } else {
                ChatCourseInfo chatCourseInfo = (ChatCourseInfo) ReleasedFragment.this.getArguments().getParcelable("clazzData");
                TopicManager.getInstance().openTopicBodyWithChat(getActivity(), group, topic, folders, 0, true, 0, ReleasedFragment.this.classItem, chatCourseInfo);
            }

            // The matching list entry is marked read only when the topic was unread, using the
            // pinned or normal list as isTopTopic says; the clicked object is cleared as well
            // either way.
            if (topic.getAlreadlyRead() == 1) {
                if (isTopTopic) {
                    markTopTopicRead(topic);
                } else {
                    markTopicRead(topic);
                }
            }
            topic.setAlreadlyRead(0);

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onOpenTopic(Topic topic, boolean isTopTopic) {

            // Same as onTopicClick, but runs even in select mode and does not look up the matching
            // list entry.
            if (CommonUtils2.isClickThrottled()) {
                return;
            }

            if (topic.isActiveTopic() && isTopTopic) {
                AttachmentClickHandler.getInstance().handleAttachment(getActivity(), topic.getAttachment().get(0));
            } else {
                ChatCourseInfo chatCourseInfo = (ChatCourseInfo) ReleasedFragment.this.getArguments().getParcelable("clazzData");
                TopicManager.getInstance().openTopicBodyWithChat(getActivity(), group, topic, folders, 0, true, 0, ReleasedFragment.this.classItem, chatCourseInfo);
            }

            topic.getAlreadlyRead();
            topic.setAlreadlyRead(0);
            adapter.notifyDataSetChanged();
        }

        @Override
        public boolean onTopicLongClick(View mItemView, View contentCover, View attachmentCover, Topic topic) {
            // Long-press does nothing in select mode; otherwise the topic menu opens with no
            // attachment, so the topic's own actions appear.
            if (selectMode) {
                return false;
            }
            return showItemMenu(mItemView, contentCover, attachmentCover, topic, null);
        }

        @Override
        public void onReply(Topic topic) {

        }

        @Override
        public void onAttachmentClick(View contentCover, View attachmentCover, Topic topic, Attachment attachment) {

        }

        @Override
        public void onAttention(Topic topic) {
            // Opens friend validation for the topic's creator; a RESULT_OK for that request code
            // only refreshes the list.
            requestValidateFriend(topic.getCreate_puid(), false);
        }

        @Override
        public void onPraise(Topic topic) {

            // The praise request is sent only with a network, but the local toggle below always
            // runs, so the UI changes even offline.
            if (CommonUtils2.isNetworkAvailable(context)) {
                TopicManager.getInstance().praiseTopic(getActivity(), topic);
            }
            // Example: isPraise 0 with count 5 becomes isPraise 1 with count 6; tapping again
            // gives 0 and 5.
            if (topic.getIsPraise() == 0) {
                topic.setIsPraise(1);
                topic.setPraise_count(topic.getPraise_count() + 1);
            } else {
                topic.setIsPraise(0);
                topic.setPraise_count(topic.getPraise_count() - 1);
            }
            GroupTrackEvents.trackOpenGroup(6);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onShare(Topic topic) {
            // Sends the topic to chat as a single forwarded topic attachment.
            ReleasedFragment.this.shareTopicToChat(topic);
        }

        @Override
        public CourseGroupClassItem getCurrentClass() {
            return ReleasedFragment.this.classItem;
        }

        @Override
        public boolean canMoveFolder() {
            return false;
        }

        @Override
        public boolean onFolderLongClick(final View itemView, TopicFolder topicFolder) {
            return true;
        }

        @Override
        public void onFolderMove(TopicFolder topicFolder) {

        }

        @Override
        public boolean isFolderCountHidden() {
            return false;
        }

        @Override
        public void onFolderUpdate(TopicFolder topicFolder) {

        }

        @Override
        public void onFolderDelete(TopicFolder topicFolder) {
            // The confirmation appears only when the group grants the add-member right (value 1);
            // otherwise the call does nothing.
            if (group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1) {
                String warning = ReleasedFragment.this.getResources().getString(R.string.comment__delete_message3);
                CustomerDialog customerDialog = new CustomerDialog(getActivity());
                customerDialog.addMessage(warning);
                customerDialog.setNegativeButton(ReleasedFragment.this.getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        customerDialog.dismiss();
                    }
                });
                customerDialog.setPositiveButton(ReleasedFragment.this.getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                customerDialog.show();
            }
        }

        @Override
        public void onFolderClick(TopicFolder topicFolder, View menuView) {

        }

        @Override
        public void onUserClick(String puid) {
            openUserProfile(puid);
        }

    };

    public PopupWindow popupWindow;

    public final void onPostViewCreated() {
    }


    /**
     * Despite the name, true only for a topic with no title, no content and no images but at least
     * one attachment; a topic with only two attachments gives true, and one with a title gives
     * false. showItemMenu then uses that first attachment for copy and forward.
     */
    public final boolean isTextOnlyTopic(Topic topic) {
        boolean titleEmpty = StringUtils3.isEmpty(topic.getTitle());
        boolean contentEmpty = StringUtils3.isEmpty(topic.getContent());
        boolean imageEmpty = null == topic.getContent_imgs() || topic.getContent_imgs().isEmpty();
        boolean attachmentEmpty = null == topic.getAttachment() || topic.getAttachment().isEmpty();
        return titleEmpty && contentEmpty && imageEmpty && !attachmentEmpty;
    }

    // 打开话题文件夹列表
    public final void openTopicFolderList(Topic topic) {
        // Keeps the topic being moved and opens the folder picker with the topic, class and group;
        // no folder is passed as the current one.
        movingTopic = topic;

        Intent intent = new Intent(getActivity(), TopicFolderListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", topic);
        bundle.putParcelable("courseGroupClassInfo", classItem);
        bundle.putParcelable("group", group);
        bundle.putParcelable("mfolder", null);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Runs only when the footer status equals 2; the adapter item count, minus the size of
     * adapter.topics and the header count, is compared with the span of visible rows.
     */
    public final void loadMoreIfNeeded() {
        if (footer.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            // Example: 25 items, 0 adapter topics and 0 headers against visible rows 0 to 9 (span
            // 9): 25 > 9, so the footer is enabled and shown in its end state; with 6 items it is
            // hidden and loading is turned off.
            if (recyclerView.getAdapter().getItemCount()
                    - adapter.topics.size()
                    - recyclerView.getHeaderCount() > lastVisibleItem - firstVisibleItem) {
                footer.setLoadEnable(true);
                footer.showEndState();
                adapter.setFootShown(true);
            } else {
                adapter.setFootShown(false);
                footer.setLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Each call observes a fresh LiveData from the model for the current account and the group's
     * bbsid, so group must be set and the account present; the footer's load-more also comes here.
     */
    public final void loadTopicList() {
        model.loadLongTopics(AccountManager.getInstance().getAccount().getPuid(),
                group.getBbsid()).observe(this, new Observer<Resource2<TData<TopicListLong>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<TopicListLong>> tDataApiResponse) {
                // Loading states are skipped, so the footer and list change only on a final
                // response.
                if (tDataApiResponse.isLoading()) {
                    return;
                }
                // Only a result of 1 changes state; any other result leaves lists, footer and
                // empty prompt as they were.
                if (tDataApiResponse.data.getResult() == 1) {
                    LogFacade.createWriter().d("ReleasedFragment", String.valueOf(tDataApiResponse.data.getData().getList()));
                    // A lastValue of 0 means no page has been kept yet, so old pinned and loaded
                    // topics are dropped before the new ones are added.
                    if (lastValue == 0) {
                        topTopics.clear();
                    }

                    List<Topic> list = tDataApiResponse.data.getData().getList();
                    if (list != null && !list.isEmpty()) {
                        topTopics.addAll(list);
                        lastPage = tDataApiResponse.data.getData().getLastPage();
                        lastValue = tDataApiResponse.data.getData().getLastValue();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();

                        // Any lastPage other than 1 keeps the footer ready for more; 1 shows the
                        // end state and checks again after 100 ms, once the RecyclerView has laid
                        // out the new rows, whether the footer is needed at all.
                        if (lastPage != 1) {
                            footer.setLoadEnable(true);
                            footer.showNormalState();
                        } else {
                            footer.setLoadEnable(true);
                            footer.showEndState();
                            // 稍后再检查是否需要显示底部
                            handler29.postDelayed(new Runnable() {
                                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                @Override
                                public void run() {
                                    NBSRunnableInstrumentation.preRunMethod(this);
                                    loadMoreIfNeeded();
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                }
                            }, 100);
                        }
                    } else {
                        // An empty or missing list does not change lastValue or the footer, and
                        // only updates the empty prompt.
                        updateEmptyState();
                    }

                }
            }
        });
    }

    /**
     * Created with the Looper of the thread that builds the fragment, so the delayed footer check
     * runs on that thread.
     */
    public Handler handler29 = new Handler();

    /**
     * Called from onViewCreated after initView, so the model, footer and adapter that
     * loadTopicList uses already exist.
     */
    public final void reloadTopics() {

        loadTopicList();
    }

    /**
     * Same id-matching rule as markTopTopicRead, but over the topics list.
     */
    public final void markTopicRead(Topic topic) {
        for (Topic t : topics) {
            if (topic.getId() == t.getId()) {
                t.setAlreadlyRead(0);
                break;
            }
        }
    }

    // 删除
    public final void deleteTopic(final Topic topic) {
        // Two paths: a reason screen when the group requires a reason and the current user is not
        // the creator, or else a plain confirmation dialog.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // The creator's puid is joined to an empty string so a non-string id can be compared with
        // the account puid as text.
        if (group != null && group.getGroupAuth() != null && group.getGroupAuth().getShowDelReason() == 1 && !TextUtils.equals(puid, "" + topic.getCreate_puid())) {

            // The topic is kept in pendingDeleteTopic until the reason fragment returns with
            // REQUEST_CODE_DELETE_CAUSE; onActivityResult then deletes it with the chosen reason.
            pendingDeleteTopic = ObjectSerializer.deepCopy(topic);
            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo", group);
            bundle.putBoolean("choiceModel", true);
            FragmentLauncher.startFragmentForResultFromFragment(this, TopicDeleteCauseFragment.class,
                    bundle, REQUEST_CODE_DELETE_CAUSE);

        } else {

            String warning;
            // Groups with the add-member right (value 1) get the stronger warning text, all others
            // the common reminder.
            if (group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1) {
                warning = this.getResources().getString(R.string.comment__delete_message3);
            } else {
                warning = this.getResources().getString(R.string.common_delete_remind);
            }

            CustomerDialog customerDialog = new CustomerDialog(getActivity());
            customerDialog.addMessage(warning);
            customerDialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    customerDialog.dismiss();
                }
            });
            customerDialog.setPositiveButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Deleting from the confirmation dialog sends an empty reason.
                    deleteTopicWithReason(topic, "");
                }
            });
            customerDialog.show();

        }
    }

    public final void setTopicHighlight(Topic topic) {
        // The local choice flag flips only after the server reports status 1, and listeners are
        // told through notifyChoiceChanged.
        TopicManager.getInstance().updateTopicChoice(getActivity(), topic, new TopicManager.TopicRequestCallback() {
            @Override
            public void onTopicRequestStart(Topic topic) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTopicRequestDone(Topic topic, Result result) {
                if (result.getStatus() == 1) {
                    if (topic.getChoice() == 0) {
                        topic.setChoice(1);
                        TopicManager.getInstance().notifyChoiceChanged(topic);
                    } else {
                        topic.setChoice(0);
                        TopicManager.getInstance().notifyChoiceChanged(topic);
                    }
                }

                // The model is updated first, but views and toasts are touched only while the
                // fragment is still attached to a live activity, since the reply can arrive after
                // the user leaves.
                if (getActivity() == null
                        || getActivity().isFinishing()
                        || !isAdded()
                        || isDetached()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                if (result.getStatus() == 0) {
                    CxToast.makeText(getActivity(), result.getMessage()).show();
                }
            }
        });
    }

    public final void shareTopicToChat(Topic topic) {
        // A topic with no group borrows the fragment's group; if both are null, nothing is shared.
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

    public final void setTopTopic(Topic topic) {
        // On status 1 the top flag flips: pinning tells listeners through notifyTopChanged, while
        // unpinning calls notifyTopicDeleted.
        TopicManager.getInstance().updateTopTopic(getActivity(), topic, new TopicManager.TopicRequestCallback() {
            @Override
            public void onTopicRequestStart(Topic topic) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTopicRequestDone(Topic topic, Result result) {
                if (result.getStatus() == 1) {
                    if (topic.getTop() == 0) {
                        topic.setTop(1);
                        TopicManager.getInstance().notifyTopChanged(topic);
                    } else {
                        topic.setTop(0);
                        TopicManager.getInstance().notifyTopicDeleted(topic);
                    }
                }

                if (getActivity() == null
                        || getActivity().isFinishing()
                        || !isAdded()
                        || isDetached()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                if (result.getStatus() == 0) {
                    CxToast.makeText(getActivity(), result.getMessage()).show();
                }
            }
        });
    }

    public final void requestValidateFriend(String friendPuid, boolean isChangeActivity) {
        // Starts the validation screen for the given puid with REQUEST_CODE_VALIDATE_FRIEND, so
        // its result reaches onActivityResult.
        ValidateFriendActivity.startByPuid(getActivity(), REQUEST_CODE_VALIDATE_FRIEND, friendPuid, isChangeActivity);
    }


    /**
     * Set by each showItemMenu call and read when a menu item is picked, so it reflects the most
     * recently opened menu.
     */
    public boolean attachmentMode = false;

    public final boolean showItemMenu(
            final View mItemView,
            View contentCover,
            View attachmentCover, final Topic topic,
            final Attachment attachment) {

        // Guests never get a menu, and false tells the adapter the long press was not handled.
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }

        // When the topic carries no operation rights, a newly built OperationAuth is used so the
        // permission getters below can still be called.
        OperationAuth operationAuth = topic.getUserAuth() != null ? topic.getUserAuth().getOperationAuth() : null;
        if (operationAuth == null) {
            operationAuth = new OperationAuth();
        }

        // Deleting is allowed for the creator (account uid equals the creator id as text) or with
        // the delete or delete-from-folder right.
        boolean canDelete = StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), "" + topic.getCreaterId())
                || operationAuth.getDelete() == 1 || operationAuth.getDelTopicFromFolder() == 1;
        boolean canTop = operationAuth.getTopSet() == 1;
        // Move and highlight share the same rule: the add-to-folder right, and the topic must not
        // be active.
        boolean canMove = operationAuth.getAddTopicToFolder() == 1 && !topic.isActiveTopic();
        boolean canHighlight = operationAuth.getAddTopicToFolder() == 1 && !topic.isActiveTopic();

        boolean isTextOnlyTopic = isTextOnlyTopic(topic);

        if (null == attachment) {
            attachmentMode = false;
        } else {
            attachmentMode = true;
        }

        List<String> items = new ArrayList<>();
        // The topic menu always starts with copy and adds pin or unpin, move, highlight or dim,
        // and delete as the rights allow; the attachment menu offers copy, an optional
        // save-to-cloud, forward, and report only when the viewer is not the creator and reporting
        // is allowed.
        if (attachment == null) {
            items.add(getString(R.string.forward_copy));
            if (canTop) {
                if (topic.getTop() == 1) {
                    items.add(getString(R.string.grouplist_Unpin));
                } else {
                    items.add(getString(R.string.grouplist_Top));
                }
            }
            if (canMove) {
                items.add(getString(R.string.grouplist_Move));
            }
            if (canHighlight) {
                if (topic.getChoice() == 1) {
                    items.add(getString(R.string.topiclist_code_Dimmed));
                } else {
                    items.add(getString(R.string.topiclist_code_Highlight));
                }
            }
            if (canDelete) {
                items.add(getString(R.string.grouplist_Delete));
            }
        } else {
            // In attachment mode the attachment's cover is the one shown and later hidden, instead
            // of the content cover.
            contentCover = attachmentCover;
            items.add(getString(R.string.forward_copy));
            addSaveToCloudMenu(items, attachment);
            items.add(getString(R.string.grouplist_forward));
            if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), "" + topic.getCreaterId())) {
                if (AttachmentShareHelper.canReport(attachment)) {
                    items.add(getString(R.string.topic_Report));
                }
            }

        }

        if (items.isEmpty()) return false;


        // Picks what copy, forward, save and report act on: the pressed attachment, or for a topic
        // press the first attachment of an attachment-only topic, or a topic attachment when the
        // topic has a group, otherwise null.
        Attachment forwardAttachment;
        if (null == attachment) {
            if (isTextOnlyTopic) {
                if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()) {
                    forwardAttachment = topic.getAttachment().get(0);
                } else {
                    forwardAttachment = null;
                }
            } else {
                if (null != topic.getGroup()) {
                    forwardAttachment = ForwardAttachmentFactory.createTopicAttachment(topic);
                } else {
                    forwardAttachment = null;
                }
            }
        } else {
            forwardAttachment = attachment;
        }


        PopupMenuBuilder popupMenu = new PopupMenuBuilder();
        final Attachment attachmentForAction = forwardAttachment;
        popupMenu.setItems(getActivity(), items, new PopupMenuBuilder.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(PopupWindow popupWindow, String message) {
                popupWindow.dismiss();
                // Choices are told apart by comparing the label with localized strings, so every
                // menu label must have a distinct text or the first match wins.
                if (StringUtils3.isEqual(getString(R.string.forward_copy), message)) {

                    // Copy in attachment mode copies the chosen attachment; on the topic menu it
                    // builds a fresh topic attachment, borrowing the fragment's group first and
                    // stopping if there is still no group.
                    if (attachmentMode) {
                        AttachmentShareHelper.copyAttachment(context, attachmentForAction);
                    } else {
                        if (topic.getGroup() == null && group != null) {
                            topic.setGroup(group);
                        }
                        if (topic.getGroup() == null) {
                            return;
                        }
                        Attachment attachment = ForwardAttachmentFactory.createTopicAttachment(topic);
                        AttachmentShareHelper.copyAttachment(context, attachment);
                    }

                } else if (StringUtils3.isEqual(getString(R.string.grouplist_forward), message)) {
                    forwardAttachment(attachmentForAction, topic);
                } else if (StringUtils3.isEqual(getString(R.string.save_to_cloud), message)) {
                    saveAttachmentToCloud(attachmentForAction);
                } else if (StringUtils3.isEqual(getString(R.string.topic_Report), message)) {
                    AttachmentShareHelper.reportAttachment(context, attachmentForAction);
                } else if (StringUtils3.isEqual(message, getString(R.string.grouplist_Delete))) {
                    deleteTopic(topic);
                } else if (StringUtils3.isEqual(message, getString(R.string.grouplist_Top)) || StringUtils3.isEqual(message, getString(R.string.grouplist_Unpin))) {
                    setTopTopic(topic);
                } else if (StringUtils3.isEqual(message, getString(R.string.grouplist_Move))) {
                    openTopicFolderList(topic);
                } else if (StringUtils3.isEqual(message, getString(R.string.topiclist_code_Highlight))
                        || StringUtils3.isEqual(message, getString(R.string.topiclist_code_Dimmed))) {
                    setTopicHighlight(topic);
                }
            }
        });

        // The cover stays visible for the life of the popup and is hidden by the dismiss listener,
        // including dismissals caused by scrolling.
        final View cc = contentCover;
        popupWindow = popupMenu.build();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cc.setVisibility(View.GONE);
            }
        });
        contentCover.setVisibility(View.VISIBLE);

        popupMenu.showAt(getActivity(), mItemView);

        return true;
    }

    /**
     * 删除话题
     *
     * @param topic  话题
     * @param reason 删除原因
     */
    public final void deleteTopicWithReason(final Topic topic, String reason) {
        // Deletion goes through TopicManager.reportTopic with the reason text; the loading overlay
        // is shown while the request runs.
        TopicManager.getInstance().reportTopic(getActivity(), group, topic,
                reason, new TopicManager.TopicRequestCallback() {
                    @Override
                    public void onTopicRequestStart(Topic topic) {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onTopicRequestDone(Topic topic, Result result) {
                        // On status 1, TopicManager.handleTopicUpdate receives the topic before
                        // the empty prompt is rechecked, so the empty state sees the updated
                        // lists.
                        if (result.getStatus() == 1) {
                            TopicManager.getInstance().handleTopicUpdate(topic);
                            updateEmptyState();
                        }

                        // Same attach check as the other requests: no view or toast work once the
                        // fragment or its activity is gone.
                        if (getActivity() == null
                                || getActivity().isFinishing()
                                || !isAdded()
                                || isDetached()) {
                            return;
                        }

                        loadingView.setVisibility(View.GONE);
                        if (result.getStatus() == 0) {
                            CxToast.makeText(getActivity(), result.getMessage()).show();
                        }
                    }
                });
    }

    public final void addSaveToCloudMenu(List<String> items, Attachment attachment) {
        // Save to cloud is offered only for attachment types 29, 18, 38 and 26; any other type
        // leaves the list as it was.
        int attachmentType = attachment.getAttachmentType();
        if (attachmentType == 29
                || attachmentType == 18
                || attachmentType == 38
                || attachmentType == 26
        ) {
            items.add(getString(R.string.save_to_cloud));
        }
    }

    public final void saveAttachmentToCloud(final Attachment attachment) {
        // Saving is a two-step flow: pick a target folder, then save the attachment there together
        // with its root folder; cancelling does nothing, and every save result is shown as a toast
        // with its message.
        DalneTiaFolderPicker.pickFolder(getContext(), new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 folder, DalneTiaFile1 rootFolder) {
                DalneTiaSaver.getInstance(getContext()).saveAttachmentFile(getContext(), attachment, folder, rootFolder, new DalneTiaSaver.SaveCallback() {
                    @Override
                    public void onResult(int code, String message) {
                        CxToast.makeText(getContext(), message).show();
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public final void forwardAttachment(Attachment forwardAttachment, Topic topic) {
        // Like shareTopicToChat, the topic takes the fragment's group when it has none, and
        // nothing is forwarded without one.
        if (topic.getGroup() == null && group != null) {
            topic.setGroup(group);
        }
        if (topic.getGroup() == null) {
            return;
        }
        SourceData data = new SourceData();
        data.setSourceType(1);
        data.setTopic(topic);

        // The chosen attachment is forwarded as a one-item list, with the topic attached as the
        // source.
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(forwardAttachment);
        ForwardAttachmentFactory.startForward(getActivity(), 1, data, attachments);
    }


    public final void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_topic);
        // The list uses a vertical LinearLayoutManager, which loadMoreIfNeeded casts to when it
        // reads visible positions.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Starting a drag shows the floating music window, and every scroll-state change
                // rechecks the footer.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }

                loadMoreIfNeeded();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any vertical movement closes an open long-press menu, which also hides its cover
                // through the dismiss listener.
                if (dy != 0) {
                    if (popupWindow != null) popupWindow.dismiss();
                }

            }
        });

        // The adapter gets the live helper from onAttach, the current select mode and the
        // callbacks before it is attached to the list.
        adapter = new TopicRootAdapter(getActivity(), topics, folders, topTopics);
        adapter.setLiveHelper(liveHelper);
        adapter.setChoiceMode(selectMode);
        adapter.setCallbacks(topicListener);
        footer = new ListFooter(getActivity());
        // Load-more calls loadTopicList again; the footer stays disabled until the first
        // successful response turns it on.
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                loadTopicList();

            }
        });
        footer.setLoadEnable(false);

        adapter.addFooter(footer);
        recyclerView.setAdapter(adapter);

        // Loading overlay and prompt start hidden; request callbacks and the empty-state check
        // show them when needed.
        loadingView = rootView.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        reloadView = rootView.findViewById(R.id.reload);
        promptView = rootView.findViewById(R.id.tv_prompt_message);
        promptView.setVisibility(View.GONE);
    }


    /**
     * Nothing changes without a group; the choice tag shows the highlighted-topic prompt, a
     * non-joined user or one without add rights gets the no-topics text, and otherwise the
     * existing text is kept.
     */
    public final void updateEmptyPrompt() {
        if (null == group)
            return;
        // 精选
        if (hasChoiceTag()) {
            ViewHelper.setTextString(promptView, "暂无加精话题");
        } else if (!isGroupJoined(group) || !hasAddAuth(group)) {
            promptView.setText("没有话题");
        }
    }

    // 保存待删除的topic
    public Topic pendingDeleteTopic;
    /**
     * Passed to the adapter in initView; while true, clicks and long presses on topics are
     * ignored.
     */
    public boolean selectMode = false;  // 选择模式

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Friend validation only refreshes the list on success; a delete-reason result needs
        // RESULT_OK, data and a pending topic before the delete runs with the returned reasonName.
        if (requestCode == REQUEST_CODE_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CODE_DELETE_CAUSE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String reason = data.getStringExtra("reasonName");
                if (pendingDeleteTopic != null) {
                    deleteTopicWithReason(pendingDeleteTopic, reason);
                }
            }
        }
    }

    /**
     * Kept from onAttach and used for the network check and for copy and report actions.
     */
    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Built here because onAttach always runs before onViewCreated, so initView can hand the
        // helper to the adapter.
        liveHelper = new LiveStatusManager2(getActivity(), liveUpdateListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Group and class item come from the arguments when present; both stay null otherwise, and
        // updateEmptyPrompt then does nothing.
        if (getArguments() != null) {
            group = getArguments().getParcelable("group");
            classItem = getArguments().getParcelable("courseGroupClassInfo");
        }

        // The ViewModel is scoped to this fragment, so it lasts through configuration changes.
        model = new ViewModelProvider(this).get(TopicReleasedModel.class);
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation is wrapped in tracing begin and end calls.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.participate.ReleasedFragment", container);
        View view = inflater.inflate(R.layout.fragment_released, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.participate.ReleasedFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.participate.ReleasedFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.participate.ReleasedFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.participate.ReleasedFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.participate.ReleasedFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initView creates the adapter and footer that the topic load updates,
        // and onPostViewCreated runs in between.
        initView(view);
        onPostViewCreated();
        reloadTopics();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
