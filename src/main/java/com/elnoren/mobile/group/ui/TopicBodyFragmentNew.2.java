package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.IaskInfo;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.webkit.layer.AttDomHelper;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;
import app.cloudlog.GroupTrackEvents;
import app.htmleditor.IdentifiedBase;
import app.launch.FragmentIntents;
import app.net2.Resource2;
import chat.listener2.SearchPresenter;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@NBSInstrumented
public class TopicBodyFragmentNew extends BaseFragment2 implements BackPressHandler,
        SearchPresenter, EditorActionCallback, View.OnClickListener,
        LiveStatusCache.LiveStatusListener, BaseReplyEditorFragment.ReplyCompletedListener,
        NoteDetailWebView.OperationCallback {
    public View contentView;
    public View bottomBar;
    public Activity activity;
    public LoaderManager loaderManager;
    public long groupIdValue;
    public LiveStatusCache editorManager;
    public AttDomHelper attDomHelper;
    public EditorJsBridge htmlEditor;
    public SmartRefreshLayout refreshLayout;
    public Group group;
    public TopicBody topicBody;
    public Topic topic;
    public String pendingContent = null;
    public boolean isLoadingDone = false;
    public boolean firstLoad = true;
    public int orderType;
    public String lastReplyKey = "";
    public int pageIndex;
    public int replyPageIndex;
    public int pageSize;

    public int allCount;
    public long lastLoadTime;
    public long lastClickTime;
    public List<Parcelable> parcelableList = new ArrayList<>();

    public TopicReplyAdapterNew replyAdapter;
    public List<TopicReply> replies = new ArrayList<>();//数据数组
    public List<TopicReply> filteredReplies = new ArrayList<>();//数据数组
    public String filterKeyword = "";
    public Handler handler = new Handler();
    public Intent deleteIntent = new Intent();
    public CourseGroupClassItem courseGroupClassItem;
    public GroupJoinHelper bodyHandler = new GroupJoinHelper(null);
    public String clazzId;
    public TextView tipTextView;
    public boolean castScreenPending = false;

    //爱问
    public IaskInfo iaskInfo;

    public Intent getLaunchIntent() {
        return deleteIntent;
    }

    public TextView hintView;

    private void appendReplies(List currentLevel) {
        layoutAttachmentViews(currentLevel);
        attDomHelper.startContentObserving();
    }

    /**
     * The group is accepted only on a successful response with result 1 and non-null data, and
     * only while the hint view and its hint exist; otherwise the current group is kept.
     */
    private void onGroupLoaded(Resource2<TData<Group>> response) {
        if (!response.isSuccess() || response.data == null || response.data.getResult() != 1) {
            return;
        }
        Group group1 = response.data.getData();
        if (group1 == null) {
            return;
        }
        if (hintView == null || hintView.getHint() == null) {
            return;
        }
        LogFacade.getInstance().i("TopicBodyFragmentNew", "loadGroup 2args group success");
        group = group1;
        // Uses the hint view's own text when it is non-empty, otherwise the default review text.
        String hint = !StringUtils3.isEmpty(hintView.getHint().toString()) ? hintView.getHint().toString() : getString(R.string.topic_review);
        updateBrowsePanel(hint);
    }

    public LoadMoreFooter loadMoreFooter;
    public int imageMaxHeight = 720;

    /**
     * Orders replies in place, pinned ones first (a higher getTop() sorts earlier), then by the
     * order mode: 0 is oldest first, 2 is most praised first with oldest first on ties, and any
     * other value is newest first. Both the filtered list and the full list are sorted with the
     * same comparator so they stay in the same order.
     */
    public final void sortReplies() {
        if (replies == null) {
            return;
        }

        // The comparator never returns 0, even for equal keys, so it breaks the compare contract;
        // Collections.sort may throw IllegalArgumentException on some inputs.
        Comparator<TopicReply> comparator = new Comparator<TopicReply>() {
            @Override
            public int compare(TopicReply arg0, TopicReply arg1) {
                //置顶优先
                if (arg0.getTop() == arg1.getTop()) {
                    // The order mode is read again on every comparison, so it must not change
                    // while a sort is running.
                    if (TopicBodyFragmentNew.getReplyOrder(TopicBodyFragmentNew.this).getOrders() == 0) {
                        return arg0.getCreate_time() >= arg1.getCreate_time() ? 1 : -1;
                    } else if (TopicBodyFragmentNew.getReplyOrder(TopicBodyFragmentNew.this).getOrders() == 2) {
                        if (arg0.getPraiseCount() == arg1.getPraiseCount()) {
                            return arg0.getCreate_time() >= arg1.getCreate_time() ? 1 : -1;
                        }
                        // A higher praise count gives -1, which puts the reply earlier, so praise
                        // sorts in descending order.
                        return arg0.getPraiseCount() <= arg1.getPraiseCount() ? 1 : -1;
                    }
                    return arg0.getCreate_time() < arg1.getCreate_time() ? 1 : -1;
                }
                // Reached only when the top values differ, so the larger top value always comes
                // first.
                return arg0.getTop() <= arg1.getTop() ? 1 : -1;
            }
        };
        Collections.sort(filteredReplies, comparator);
        Collections.sort(replies, comparator);
    }

    public Topic getTopic() {
        return topic;
    }

    /**
     * Sends the word-cloud URL only when notifyOpenWordCloud has set the pending flag and the
     * manager status is 1. The flag is then cleared so the command goes out once per request.
     */
    public final void syncCastScreen() {
        String mediaUrl = ApiUrls.getWordCloudUrl(topicBody.getId());
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        if (castScreenPending && manager.getStatus() == 1) {
            manager.sendCommandWithUrl(2, mediaUrl);
            castScreenPending = false;
        }
    }

    public void dialPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void bindNoteListener() {
        if (topic != null && htmlEditor != null) {
            htmlEditor.getAllData(new IdentifiedBase() {
                @Override
                public boolean isCancelable() {
                    return true;
                }

                @Override
                public void setTags(String... t) {
                    // Stops early if the activity is already destroyed, because the result arrives
                    // asynchronously.
                    if (ImageLoader2.isActivityDestroyed(activity)) return;
                    // Index 4 of the returned tags holds the note HTML, so anything with five or
                    // fewer entries is ignored.
                    if (t != null && t.length > 4) {
                        final String noteContent = t[4];
                        // The callback may arrive off the main thread, so image loading is posted
                        // to the main handler.
                        TopicBodyFragmentNew.getMainHandler(TopicBodyFragmentNew.this).post(new Runnable() {
                            @Override
                            public void run() {
                                loadImagesFromHtml(noteContent);
                            }
                        });
                    }
                }

                @Override
                public void process(String arg0) {

                }
            });
        }
    }

    /**
     * With replies loaded and no more pages, the footer is shown only when the list can scroll in
     * either direction. The check waits 200 ms so the list has laid out first. With no replies the
     * footer is always hidden.
     */
    public final void updateLoadMoreState() {
        if (replies.size() > 0) {
            if (!loadMoreFooter.hasMore()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (TopicBodyFragmentNew.getRecyclerView(TopicBodyFragmentNew.this).canScrollVertically(-1)
                                || TopicBodyFragmentNew.getRecyclerView(TopicBodyFragmentNew.this).canScrollVertically(1)) {
                            TopicBodyFragmentNew.getLoadMoreFooter(TopicBodyFragmentNew.this).showFootView();
                        } else {
                            TopicBodyFragmentNew.getLoadMoreFooter(TopicBodyFragmentNew.this).hideFootView();
                        }

                    }
                }, 200);
            }

        } else {
            loadMoreFooter.hideFootView();
        }
    }

    public final void openTopicReader() {
        Intent intent = new Intent(activity, TopicReaderFragment.class);
        intent.putExtra("topicId", topic.getId() + "");
        intent.putExtra("uuid", topic.getUuid() + "");
        intent.putExtra("readCount", topicBody.getReadPersonCount());
        FragmentIntents.startFragmentActivity(activity, intent);
    }

    @Override
    public void previewImages(final List<String> images, int index) {
        previewImages(index, images, null);
    }

    @Override
    public boolean canAddDaiban() {
        return true;
    }

    @Override
    public void hideKeyboard() {
    }

    public TopicReply parentReply;
    public TopicReply editingReply;
    public TopicReplyEditorFragment replyEditorFragment;
    public TopicReply selectedReply;


    /**
     * Builds the editor arguments from the current topic, reply and group state. The editor
     * fragment is created only once, so these args take effect only on the first call; later calls
     * reuse the existing instance. The editor then goes into fl_reply and the bottom bar is
     * hidden.
     */
    public final void showReplyEditor(int inputType, boolean replyBody, int position) {
        GroupTrackEvents.trackOpenGroup(5);
        final Bundle args = new Bundle();
        args.putBoolean("replyBody", replyBody);
        args.putParcelable("topic", topic);
        args.putParcelable("parentReply", parentReply);
        args.putParcelable("editReply", editingReply);
        args.putParcelable("group", group);
        if (iaskInfo != null) {
            args.putParcelable("iaskInfo", iaskInfo);
        }
        if (!StringUtils3.isEmpty(clazzId)) {
            args.putString("clazzId", clazzId);
        }
        // The editor takes imageMaxHeight (720 by default) as its result image width.
        args.putInt("resultImageWidth", imageMaxHeight);
        args.putInt("inputType", inputType);
        args.putInt("canChooseOriginalImg", 1);
        args.putBoolean("isAnonymousOpen", anonymousOpen);
        args.putParcelable("courseGroupClassInfo", courseGroupClassItem);
        if (replyEditorFragment == null) {
            replyEditorFragment = TopicReplyEditorFragment.newInstance(args);
        }
        contentView.setVisibility(View.VISIBLE);
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(activity.getWindow(), AppLifecycleManager.getInstance().getProtectionLevel(), Color.WHITE, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(activity.getWindow(), Integer.MIN_VALUE, true);
        }
        replyEditorFragment.setReplyCompletedListener(this);
        // commitAllowingStateLoss lets the swap go through even after state is saved, at the risk
        // of losing it on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_reply, replyEditorFragment, replyFragmentTag).commitAllowingStateLoss();
        bottomBar.setVisibility(View.GONE);

        // A negative position means there is nothing to scroll to. The 530 ms delay lets the
        // editor appear before the list scrolls.
        if (position >= 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded() || isDetached()) return;
                    // Rich-text posts have a header title row, so the reply index is shifted by
                    // one: reply 3 sits at adapter position 4.
                    if (topicBody.getIsRtf() == 1) {
                        //富文本编辑的帖子有头部标题视图
                        TopicBodyFragmentNew.getRecyclerView(TopicBodyFragmentNew.this).scrollToPosition(position + 1);
                    } else {
                        TopicBodyFragmentNew.getRecyclerView(TopicBodyFragmentNew.this).scrollToPosition(position);
                    }
                }
            }, 530);
        }
    }

    public final void refreshReplyAdapter() {
        if (replyAdapter != null) {
            replyAdapter.notifyItemRangeChanged(0, replyAdapter.getItemCount());
        }
    }

    public String replyFragmentTag = "topic_reply";

    public ActionView actionView;
    // 是否匿名发帖/回帖
    public boolean anonymousOpen = false;

    public final Resource buildShareResource(Group group, TopicBody body) {
        ResTopic topic = new ResTopic();
        topic.setCircleId(group.getId());
        topic.setBbsid(group.getBbsid());
        topic.setCircleName(group.getName());
        topic.setId(body.getId() + "");
        topic.setUuid(body.getUuid());
        List<TopicImage> imgs = body.getImg_data();
        List<String> imgList = new ArrayList<>();
        if (imgs != null) {
            for (TopicImage img : imgs) {
                imgList.add(img.getLitimg());
            }
        }
        // Only the first five thumbnails are shared; seven images give subList(0, 5). The isEmpty
        // check adds nothing beyond size > 5.
        if (!imgList.isEmpty() && imgList.size() > 5)

        {
            topic.setImgs(imgList.subList(0, 5));
        } else {
            topic.setImgs(imgList);
        }
        String title = body.getTitle();
        // The title falls back first to the truncated text content, then to the "unnamed" string,
        // so the shared title is never blank.
        if (StringUtils3.isBlank(title)) {
            title = ForwardHeader.truncateTitle(body.getText_content());
        }
        title = StringUtils3.isBlank(title) ? getString(R.string.create_topic_unnamed) : title;
        topic.setTitle(title);
        topic.setShareUrl(body.getShareUrl());
        topic.setCreaterId(body.getCreaterId() + "");
        topic.setCreaterName(body.getCreaterName());

        Resource resource = new Resource();
        resource.setKey(body.getId() + "");
        resource.setCataid("100000020");
        resource.setContent(GsonHolder.gson().toJson(topic));
        return resource;
    }

    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // Only loads 65286 and 65287 get their result status parsed in the background.
            if (id == 65287
                    || id == 65286) {
                DataParser.parseResultStatus(context, result);
            }
        }
    };

    /**
     * On status 1 the activity finishes with RESULT_OK and the topic as a result, but only while
     * the fragment is attached. The toast with the server message is shown in every case,
     * including failure.
     */
    public final void handleSaveResult(Result body) {
        if (body.getStatus() == 1) {
            if (!isAdded()) {
                return;
            }
            postTopicCheckListEvent();
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putParcelable("topic", topic);
            intent.putExtras(b);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        CxToast.makeText(activity, body.getMessage()).show();
    }

    /**
     * Pushes the word-cloud URL to the cast screen, marks a command as pending for syncCastScreen,
     * and opens the page locally. Nothing happens without a loaded topicBody.
     */
    public final void notifyOpenWordCloud(boolean isOnScreen) {
        if (topicBody == null) {
            LogFacade.getInstance().logger().w("TopicBodyFragmentNew", "notifyOpenWordCloudWeb mTopicBody isEmpty");
            return;
        }
        String showUrl = ApiUrls.getWordCloudUrl(topicBody.getId());
        ClassCastScreenManager.getInstance().sendJsonData(showUrl, 2);
        castScreenPending = true;
        openWordCloudWeb();
    }

    /**
     * Copies the body fields onto the given topic, overwriting them, and links the body to it;
     * both arguments must be non-null.
     */
    public final void copyBodyToTopic(TopicBody topicBody, Topic topic) {
        /*************************************************************
         *  复制topicBody到topic
         *************************************************************/
        topic.setTopicBody(topicBody);
        topic.setChoice(topicBody.getChoice());
        topic.setContent(topicBody.getText_content());
        topic.setContent_imgs(topicBody.getImg_data());
        topic.setCreaterId(topicBody.getCreaterId());
        topic.setCreaterName(topicBody.getCreaterName());
        topic.setCreate_time(topicBody.getCreate_time());
        topic.setId(topicBody.getId());
        topic.setIsPraise(topicBody.getIsPraise());
        topic.setPhoto(topicBody.getPhoto());
        topic.setPraise_count(topicBody.getPraise_count());
        topic.setReply_count(topicBody.getReply_count());
        topic.setTitle(topicBody.getTitle());
        topic.setTop(topicBody.getTop());
        topic.setCreaterFacility(topicBody.getCreaterFacility());
        topic.setIsRepost(topicBody.getIsRepost());
        topic.setType(topicBody.getType());
        topic.setAttachment(topicBody.getAttachment());
        topic.setReadPersonCount(topicBody.getReadPersonCount());
        topic.setShareUrl(topicBody.getShareUrl());
        topic.setUserAuth(topicBody.getUserAuth());
        topic.setScore(topicBody.getScore());
        topic.setUuid(topicBody.getUuid());
        topic.setQuoteInfo(topicBody.getQuoteInfo());
        copyTopicLabels(topicBody, topic);
        topic.setMyReplysCount(topicBody.getMyReplysCount());
    }
}
