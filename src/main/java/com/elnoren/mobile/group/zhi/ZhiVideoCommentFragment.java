/*
 * Shows the comment list for one video item inside a panel, and lets the user post, edit, delete,
 * like and pin replies. It works in two modes, chosen by the "replyInfoBean" argument. With no top
 * reply, it loads hot replies and then cursor pages of top-level comments from the view model, and
 * flattens them into replyItems. With a top reply, it shows that reply as a header and lists its
 * second-level replies from the argument, with no network load. Every change to hotReplies,
 * topLevelReplies or secondComments is followed by a rebuild of replyItems and an adapter notify,
 * and the reply editor is a child fragment opened by showReplyEditor and closed through
 * onReplyCompleted.
 */
package com.elnoren.mobile.group.zhi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.TopicVideoReplyEditorFragment;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.widget.TopLayoutManager;
import com.elnoren.mobile.group.zhi.bean.ReplyCountHeader;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.comment.CommentCountHolder;
import app.comment.ReplyInfoHolder;
import app.content.GsonHolder;
import app.format.CountFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * 视频回复fragment
 */
@NBSInstrumented
public class ZhiVideoCommentFragment extends BaseFragment implements BackPressHandler, View.OnClickListener,
        BaseReplyEditorFragment.ReplyCompletedListener {
    /**
     * 请求码
     */
    public static final int REQUEST_CODE = 65281;

    /**
     * 创建实例
     *
     * @param bundle bundle
     * @return ZhiVideoCommentFragment
     */
    public static ZhiVideoCommentFragment newInstance(Bundle bundle) {
        // Arguments are cached in onAttach and parsed in bindViews. The keys read in this class
        // are videoItemBean, replyInfoBean, orderType, subReplyCount, direct_reply and clazzData.
        ZhiVideoCommentFragment fragemnt = new ZhiVideoCommentFragment();
        fragemnt.setArguments(bundle);
        return fragemnt;
    }

    /**
     * Read from the "orderType" argument in bindViews, defaulting to 0.
     */
    public int orderType;
    /**
     * When non-null, the fragment is in detail mode: this reply is the list header and only its
     * second-level replies (secondComments) are listed. Most branches below test this field to
     * choose between detail and top-level handling.
     */
    public ReplyInfoBean topicReply;//顶级回复
    /**
     * Host callback that may be null, so every use is null-checked. It receives panel state 0 when
     * the editor opens and 1 when it closes.
     */
    public HideFragmentListener hideFragmentListener;

    public Button cancelButton;
    public SmartRefreshLayout refreshLayout;
    public SwipeRecyclerView recyclerView;
    public View headerView;
    /**
     * Built in setupAdapter over replyItems. It is null before onCreateView, which is why
     * notifyDataSetChanged and refreshItems check it.
     */
    public ZhiVideoReplyAdapter adapter;
    /**
     * Child fragment for writing a reply. It is created lazily in showReplyEditor, reused while
     * non-null, and set back to null in onReplyCompleted so the next open builds it with fresh
     * arguments.
     */
    public TopicVideoReplyEditorFragment replyEditorFragment;
    public Activity activity;
    public Button backButton;
    public View bottomBar;
    public ImageView selectImageButton;
    public View replyBackground;
    /**
     * Non-null while the editor is open to change an existing reply rather than post a new one.
     * onReplyCompleted uses it to replace instead of insert and then clears it; a cancelled editor
     * (null bundle) also clears it.
     */
    public ReplyInfoBean editingReply;

    public TopicDetailViewModel viewModel;
    public View progressBar;
    public TextView replyEditText;
    public VideoItem videoItem;
    public Bundle arguments;
    /**
     * True only between a pull-to-refresh and stopRefreshing, so finishRefresh is called once per
     * refresh.
     */
    public boolean refreshing;

    /**
     * Passed to adapter.setHeaderFrom in setupAdapter.
     */
    public int replyStyle;
    /**
     * Tag used to find an already added editor in the child fragment manager, so showReplyEditor
     * can show, replace or add it.
     */
    public String replyFragmentTag = "topic_reply";//回复fragment tag
    /**
     * Carries the 100 ms delayed adapter notify after a page loads, and the delayed post in
     * showReplyEditor.
     */
    public Handler handler = new Handler();

    /**
     * 全部数据
     */
    public List<Parcelable> replyItems = new ArrayList<>();

    public TextView commentCountView;
    public TextView commentLabel;
    /**
     * From the "direct_reply" argument; when true, onViewCreated opens the editor as soon as the
     * view is set up.
     */
    public boolean directReply;

    public TextView emptyHintView;//空提示
    public LoadMoreFooter loadMoreFooter;
    /**
     * Set to the current wall-clock time on every scroll callback.
     */
    public long lastScrollTime = 0L;

    /**
     * Detail-mode list of second-level replies. It is seeded from topicReply, changed in place on
     * add, edit and delete, and written back to topicReply after each change.
     */
    public List<ReplyInfoBean> secondComments = new ArrayList<>();
    public TopLayoutManager layoutManager;
    /**
     * 被回复的对象
     */
    public ReplyInfoBean replyTo;

    /**
     * Count shown by the adapter header in detail mode. It is seeded from the "subReplyCount"
     * argument and kept in step on add and delete.
     */
    public int subReplyCount;

    /**
     * Local total comment count. After each add or delete it is mirrored into
     * videoItem.setCommentCount, so the count posted when the panel closes matches the list.
     */
    public long commentCount;
    /**
     * Used by both the footer and the list when the bottom is reached, to request the next page
     * for the video. Paging state lives in sortOrder, pageSize and lastValue; an empty lastValue
     * means the first page.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            loadReplyPage(videoItem.getUuid());
        }
    };
    /**
     * 排序类型
     */
    public int sortOrder = 0;
    /**
     * 每页显示条数
     */
    public int pageSize = 20;
    /**
     * 分页标签
     */
    public String lastValue = "";
    /**
     * 主评论
     */
    public List<ReplyInfoBean> topLevelReplies = new ArrayList<>();
    /**
     * 热评
     */
    public List<ReplyInfoBean> hotReplies = new ArrayList<>();

    /**
     * Must run after the adapter is set on the list, which is why setupRecyclerView calls it at
     * its end. The footer starts hidden until loadReplyPage reports the paging state.
     */
    public final void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(activity);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);//滑动到底部，加载更多
        loadMoreFooter.getFootView().setBackgroundColor(Color.parseColor("#fafafa"));
        loadMoreFooter.hideFootView();
    }

    /**
     * 针对子项嵌入父项
     *
     * @param editReply
     * @param parentReply
     */
    public final void attachToParent(ReplyInfoBean editReply, List<ReplyInfoBean> parentReply) {
        // Searches the candidates for the current replyTo target by id, either as a top-level
        // entry or among its second-level replies; callers pass hot replies followed by top-level
        // replies. It then appends editReply to the matching top-level entry's secondComment list,
        // and needs the replyTo field to be non-null. If no candidate matches, editReply is added
        // nowhere. Example: target 7 is a sub reply of top-level 3, so the pass over 3 finds 7,
        // marks editReply as answering 7's author, and adds it to 3's sub list.
        for (ReplyInfoBean reply : parentReply) {

            // This local list shadows the name of the replyTo field, so the field is reached as
            // this.replyTo throughout the method.
            List<ReplyInfoBean> replyTo = null;
            ReplyInfoBean dstReplyTo = null;

            // A candidate that is itself the target, or has no sub list, is its own match.
            // Otherwise its sub replies are searched by id, with the candidate as the fallback.
            if (reply.getId() == this.replyTo.getId() || reply.getSecondComment() == null) {
                dstReplyTo = reply;
            } else {
                replyTo = reply.getSecondComment();
                dstReplyTo = reply;
                for (ReplyInfoBean subReply : replyTo) {
                    if (subReply.getId() == this.replyTo.getId()) {
                        dstReplyTo = subReply;
                        break;
                    }
                }
            }

            // Only a real id match continues. The fallback candidate fails this test, and the loop
            // moves on to the next candidate.
            if (dstReplyTo.getId() == this.replyTo.getId()) {
                // A match that is not the top-level entry itself (compared with equals) gets a
                // reply-to marker carrying the target author's puid and name. A direct answer to
                // the top-level entry gets no marker.
                if (!dstReplyTo.equals(reply)) {
                    ReplyInfoBean dstTo = new ReplyInfoBean();
                    dstTo.setCreatorPuid(this.replyTo.getCreatorPuid());
                    dstTo.setReplyToName(this.replyTo.getCreatorName());
                    editReply.setReplyTo(dstTo);
                }

                // Creates the sub list on first use, so the append below never hits null.
                if (reply.getSecondComment() == null) {
                    reply.setSecondComment(new ArrayList<ReplyInfoBean>());
                }

                reply.getSecondComment().add(editReply);
                // Stops at the first match, so a reply is attached at most once even when the same
                // parent appears in both the hot and the top-level lists.
                break;
            }
        }
    }

    /**
     * Called by the editor when it finishes. It always removes the editor and restores the bottom
     * bar. A null bundle means the editor was cancelled; otherwise the "reply" JSON string is
     * merged into the detail list or the top-level lists, depending on topicReply.
     */
    @Override
    public void onReplyCompleted(Bundle bundle) {
        if (replyEditorFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the fragment state
            // was saved, at the cost of that removal not being restored with the state.
            getChildFragmentManager().beginTransaction().remove(replyEditorFragment).commitAllowingStateLoss();
        }
        replyEditorFragment = null;
        replyBackground.setVisibility(View.GONE);
        // Panel state 1 is sent on close, pairing with the 0 sent in showReplyEditor.
        if (hideFragmentListener != null) hideFragmentListener.setPanelState(1);
        bottomBar.setVisibility(View.VISIBLE);//再显示底部
        if (bundle != null) {
            // Missing or empty reply text skips all merging; the editor is still closed.
            String t = bundle.getString("reply", "");
            if (!TextUtils.isEmpty(t)) {
                try {
                    // Passing the text through JSONObject first makes malformed text fail with
                    // JSONException, which is caught below before Gson parses it.
                    JSONObject jsonObject = new JSONObject(t);
                    String json = jsonObject.toString();
                    ReplyInfoBean replyInfoBean = GsonHolder.gson().fromJson(json, ReplyInfoBean.class);//构造实体类
                    if (replyInfoBean != null) {
                        if (topicReply != null) {
                            replyInfoBean.setCreatorPhoto(replyInfoBean.getCreatorPhoto());
                            // Detail-mode edit: the entry with the same id is swapped in place and
                            // keeps its position. If no id matches, the list is unchanged and
                            // editingReply stays set.
                            if (editingReply != null) {
                                //编辑回复，在原来二级中修改
                                for (int i = 0; i < secondComments.size(); i++) {
                                    ReplyInfoBean c = secondComments.get(i);
                                    if (c.getId() == replyInfoBean.getId()) {
                                        secondComments.remove(i);//删除原位置
                                        secondComments.add(i, replyInfoBean);//新位置添加
                                        editingReply = null;//手动置空
                                        break;
                                    }
                                }
                            } else {
                                //在顶部添加
                                secondComments.add(0, replyInfoBean);
                                // A new sub reply goes first, and both the header count and the
                                // video total grow by one. The total is read from videoItem rather
                                // than from commentCount.
                                subReplyCount++;//二级评论加一
                                adapter.setHeaderCount(subReplyCount);
                                commentCount = videoItem.getCommentCount() + 1L;
                                videoItem.setCommentCount(commentCount);
                            }

                            // rebuildSecondList refreshes replyItems and notifies the adapter, so
                            // this branch needs no extra notify. The list is then stored back on
                            // topicReply, which onClick posts as a ReplyInfoHolder when the panel
                            // closes.
                            rebuildSecondList(secondComments);//重建数据
                            topicReply.setSecondComment(secondComments);
                        } else {
                            // Top-level edit: the existing object is updated in place, so every
                            // list holding it sees the change. Attachments are replaced only when
                            // the returned reply carries at least one.
                            if (editingReply != null) {
                                editingReply.setContent(replyInfoBean.getContent());
                                editingReply.setContentImgs(replyInfoBean.getContentImgs());
                                editingReply.setAtTo(replyInfoBean.getAtTo());//@列表

                                if (replyInfoBean.getAttachment() != null && replyInfoBean.getAttachment().size() > 0) {
                                    editingReply.setAttachment(replyInfoBean.getAttachment());
                                }

                                editingReply = null;
                            } else {
                                // With no target, the reply is top-level and goes first in
                                // topLevelReplies. Otherwise it is attached under its parent,
                                // found among the hot and top-level replies.
                                if (replyTo == null) {
                                    //表示发表的是一级评论
                                    topLevelReplies.add(0, replyInfoBean);
                                    emptyHintView.setVisibility(View.GONE);
                                } else {
                                    List<ReplyInfoBean> data = new ArrayList<>();
                                    data.addAll(hotReplies);
                                    data.addAll(topLevelReplies);
                                    attachToParent(replyInfoBean, data);
                                }

                                // Only new replies change the count. Example: with 5 shown,
                                // posting one makes commentCount 6 and the label "6".
                                commentCount = commentCount + 1L;//顶部评论加一
                                videoItem.setCommentCount(commentCount);
                            }

                            // In top-level mode the target is dropped after each post, so the next
                            // editor opens as a plain comment on the video. In detail mode replyTo
                            // stays on the header reply.
                            if (topicReply == null)
                                replyTo = null;
                            // Sorting runs before the rebuild so that pinned replies stay above
                            // the new one. refreshList rebuilds replyItems but does not notify the
                            // adapter, hence the notify at the end.
                            sortReplyLists();//回复排序
                            refreshList(1);//刷新数据

                            if (commentCount <= 0) {
                                emptyHintView.setVisibility(View.VISIBLE);
                            } else {
                                emptyHintView.setVisibility(View.GONE);
                                // The label is refreshed only when the count is positive; at zero
                                // or below, the empty hint is shown instead.
                                commentCountView.setText("" + commentCount);
                            }

                            notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            //取消编辑评论
            editingReply = null;

            // A cancel resets the target in top-level mode too, under the same rule as after a
            // post.
            if (topicReply == null)
                replyTo = null;
        }

    }

    /**
     * 置顶状态为1时调用，成功后重新加载评论
     *
     * @param resourceUUid 资源的uuid
     */
    public final void collectReply(String resourceUUid) {
        // Reached from a long press on a reply whose isTop is 1. It sends the reply's uuid through
        // viewModel.sendTopicNotice, and only when the result is 1 does it reload the lists
        // through loadSecondComments and show the server message.
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", resourceUUid);

        // The fragment itself is the lifecycle owner here, so the observer stays active until the
        // fragment is destroyed, not just its view.
        viewModel.sendTopicNotice(params).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData != null && stringTData.getResult() == 1) {
                    if (videoItem != null)
                        loadSecondComments(videoItem.getUuid());
                    CxToast.makeText(activity, stringTData.getMsg() + "").show();
                }
            }
        });
    }

    /**
     * 未置顶时调用，成功后重新加载评论
     *
     * @param resourceUUid 资源的uuid
     */
    public final void uncollectReply(String resourceUUid) {
        // Counterpart for replies whose isTop is not 1. The flow is the same, but the request goes
        // through viewModel.shareTopic.
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", resourceUUid);

        viewModel.shareTopic(params).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData != null && stringTData.getResult() == 1) {
                    if (videoItem != null)
                        loadSecondComments(videoItem.getUuid());
                    CxToast.makeText(activity, stringTData.getMsg() + "").show();
                }
            }
        });
    }

    /**
     * 创建头部
     *
     * @return 头部布局
     */
    public final View createHeaderView() {
        // Builds the detail-mode header for topicReply: avatar, name, content, a yyyy-MM-dd date
        // and the like state. bindViews calls it only when topicReply is non-null, but the click
        // handlers below still check for null.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_topic_main_newreply, null);
        RoundedImageView ivAvatar = (RoundedImageView) view.findViewById(R.id.ivAvatar);
        TextView tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
        TextView tvReplyContent = (TextView) view.findViewById(R.id.tvReplyContent);
        TextView tvReplyTime = (TextView) view.findViewById(R.id.tvReplyTime);
        TextView btnPraise = (TextView) view.findViewById(R.id.btnPraise);
        View bottomline = view.findViewById(R.id.bottomline);

        // In this header use of the item layout, the second divider is shown and the first is
        // hidden.
        view.findViewById(R.id.bottomline2).setVisibility(View.VISIBLE);
        bottomline.setVisibility(View.GONE);
        if (topicReply != null) {
            ImageLoader2.loadImage(activity, topicReply.getCreatorPhoto(), ivAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
            tvAuthor.setText(topicReply.getCreatorName());
            tvReplyContent.setText(topicReply.getContent());
            // insertTime is numeric (the comparator compares it with <), and
            // SimpleDateFormat.format treats a Number as epoch milliseconds.
            tvReplyTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(topicReply.getInsertTime()) + "");
            if (topicReply.getIsPraise() == 0) {
                btnPraise.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_do_praise_null_new),
                        null,
                        null,
                        null);
            } else {
                btnPraise.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_group_do_praised_new),
                        null,
                        null,
                        null);
            }
            // A like count of zero or less shows no number; any other count is shown in the
            // CountFormatter format.
            if (topicReply.getPraiseCount() <= 0) {
                btnPraise.setText("");
            } else {
                btnPraise.setText(CountFormatter.formatCount(Integer.parseInt(topicReply.getPraiseCount() + "")));
            }
        }

        // Tapping the author name or the content opens the editor aimed at the header reply, with
        // no list position.
        tvAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditorFor(topicReply, -1);
            }
        });

        tvReplyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditorFor(topicReply, -1);
            }
        });

        // The avatar opens the author's profile by puid, with an empty name.
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicReply != null)
                    ZhiVideoCommentFragment.this.openChat("", topicReply.getCreatorPuid() + "");
            }
        });

        // Sends the like or unlike request, then flips isPraise and moves praiseCount by one
        // locally without waiting for the result, and redraws the button. Example: a count of 4,
        // not liked, becomes 5 and liked.
        btnPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicReply != null) {
                    toggleLike(topicReply);
                    if (topicReply.getIsPraise() == 0) {
                        topicReply.setIsPraise(1);
                        topicReply.setPraiseCount(topicReply.getPraiseCount() + 1);
                    } else {
                        topicReply.setIsPraise(0);
                        topicReply.setPraiseCount(topicReply.getPraiseCount() - 1);
                    }
                    updatePraiseView(topicReply, btnPraise);
                }
            }
        });
        return view;
    }

    /**
     * 删除回复
     *
     * @param reply 回复的整体对象
     */
    public final void deleteReplyRequest(ReplyInfoBean reply) {
        // A null reply is ignored. Otherwise its uuid is sent through viewModel.copyTopic, and
        // only a result of 1 changes local state.
        if (reply == null)
            return;

        Map<String, Object> params = new HashMap<>();
        params.put("uuid", reply.getUuid());
        viewModel.copyTopic(params).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData != null && stringTData.getResult() == 1) {
                    CxToast.makeText(activity, stringTData.getMsg() + "").show();

                    // The local list is updated first and the counts after. In detail mode exactly
                    // one reply leaves, so the header count and the total each drop by one.
                    removeReply(reply);
                    if (topicReply != null) {
                        subReplyCount--;
                        adapter.setHeaderCount(subReplyCount);
                        commentCount = videoItem.getCommentCount();
                        commentCount--;
                        videoItem.setCommentCount(commentCount);
                    } else {
                        // In top-level mode the removed reply takes its loaded sub replies with
                        // it. Example: a total of 10, minus a reply with 3 loaded sub replies,
                        // gives 10 - (1 + 3) = 6.
                        int deleteSubCount = reply.getSecondComment() == null ? 0 : reply.getSecondComment().size();
                        commentCount = videoItem.getCommentCount() - (1 + deleteSubCount);
                        commentCountView.setText("" + commentCount);

                        videoItem.setCommentCount(commentCount);
                    }
                    if (commentCount <= 0) {
                        emptyHintView.setVisibility(View.VISIBLE);
                    } else {
                        emptyHintView.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Opens the editor to change reply while aiming it at replyTo, with no list position.
     */
    public final void replyTo(ReplyInfoBean reply, ReplyInfoBean replyTo) {
        startReply(reply, replyTo, -1);
    }

    /**
     * Both the edit state and the target are set before showReplyEditor reads them. A null reply
     * means a new reply rather than an edit.
     */
    public final void startReply(ReplyInfoBean reply, ReplyInfoBean replyTo, int postion) {
        editingReply = reply;
        this.replyTo = replyTo;
        showReplyEditor(0, false, postion);
    }

    /**
     * 自定义结构，构造子对象数据
     */
    public final void rebuildSecondList(List<ReplyInfoBean> replyInfoBeans) {
        if (replyInfoBeans != null || !replyInfoBeans.isEmpty()) {
            replyItems.clear();
        } else {
            return;
        }
        // Fills replyItems for detail mode: a ReplyCountHeader first, then each given reply
        // followed by its own sub replies, all with parent_id 0. It also ends any pull-to-refresh
        // and notifies the adapter.
        List<Parcelable> array = new ArrayList<>();
        List<ReplyInfoBean> topLevelReplies = new ArrayList<>();
        topLevelReplies.addAll(replyInfoBeans);

        ReplyCountHeader header = new ReplyCountHeader();
        replyItems.add(header);
        for (ReplyInfoBean reply : topLevelReplies) {
            // array is reused for each reply; addAll copies its current elements into replyItems
            // before it is cleared again.
            array.clear();
            reply.setParent_id(0);
            array.add(reply);
            List<ReplyInfoBean> secondComments = reply.getSecondComment();
            if (secondComments == null || secondComments.isEmpty()) {
                replyItems.addAll(array);
                continue;
            }
            for (ReplyInfoBean scr : secondComments) {
                scr.setParent_id(0);
                array.add(scr);
            }
            replyItems.addAll(array);
        }
        stopRefreshing();
        notifyDataSetChanged();
    }

    /**
     * 重置数据
     */
    public final void rebuildItemList() {
        // Fills replyItems for top-level mode: hot replies first, then topLevelReplies. Each is
        // followed by at most its first sub reply, since the inner loop stops after one, and that
        // sub reply's parent_id is set to the parent's id so notifySubReplyCount can find the
        // parent. No header item is added and the adapter is not notified; callers do that.
        replyItems.clear();
        List<Parcelable> array = new ArrayList<>();
        List<ReplyInfoBean> topLevelReplies = new ArrayList<>(hotReplies);
        topLevelReplies.addAll(this.topLevelReplies);
        for (ReplyInfoBean reply : topLevelReplies) {
            array.clear();
            array.add(reply);
            List<ReplyInfoBean> secondComments = reply.getSecondComment();
            if (secondComments == null || secondComments.isEmpty()) {
                replyItems.addAll(array);
                continue;
            }
            for (ReplyInfoBean scr : secondComments) {
                scr.setParent_id(reply.getId());
                array.add(scr);
                break;
            }
            replyItems.addAll(array);
        }
    }

    public final void stopRefreshing() {
        if (refreshing) {
            refreshing = false;
            refreshLayout.finishRefresh();
        }
    }

    /**
     * 加载评论
     *
     * @param uuid 内容uuid
     */
    public final void loadReplyPage(String uuid) {
        // Requests one cursor page of top-level replies with uuid, sort, pageSize and lastValue.
        // An empty lastValue marks the first page, so the old list is cleared. The cursor advances
        // only when the response carries a non-empty lastValue.
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("sort", sortOrder);
        params.put("pageSize", pageSize);
        params.put("lastValue", lastValue);//分页标签
        viewModel.loadReplyInfoList(params).observe(this, new Observer<TDataList<ReplyInfoBean>>() {
            @Override
            public void onChanged(@Nullable TDataList<ReplyInfoBean> replyListTDataList) {
                // Only a result of 1 with data is handled; any other response leaves the lists and
                // the footer unchanged.
                if (replyListTDataList.getResult() == 1 && replyListTDataList.getData() != null) {
                    if (StringUtils3.isEmpty(lastValue))
                        topLevelReplies.clear();
                    TList<ReplyInfoBean> info = replyListTDataList.getData();
                    int lastPage = info.getLastPage();
                    if (!StringUtils3.isEmpty(info.getLastValue()))
                        lastValue = info.getLastValue();

                    List<ReplyInfoBean> list = info.getList();
                    // A lastPage of 1 ends paging: the second argument to loadMoreFinish and
                    // onLoadFinish becomes false, so no further loads are offered. Any other value
                    // keeps load-more enabled.
                    if (lastPage == 1) {
                        recyclerView.loadMoreFinish(false, false);
                        loadMoreFooter.onLoadFinish(false, false);
                    } else {
                        recyclerView.loadMoreFinish(false, true);
                        loadMoreFooter.onLoadFinish(false, true);
                    }
                    // Sorting happens before this page is appended, so the new page keeps its
                    // server order after the already loaded, sorted entries.
                    sortReplyLists();
                    if (list != null && !list.isEmpty()) {
                        emptyHintView.setVisibility(View.GONE);
                        topLevelReplies.addAll(list);
                        rebuildItemList();//重建数据
                        stopRefreshing();
                        // The adapter is notified 100 ms later rather than at once.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        }, 100);
                    } else {
                        // An empty page shows the hint only when no cursor is stored, which is the
                        // case of an empty first page.
                        if (StringUtils3.isEmpty(lastValue)) {
                            emptyHintView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取热评，之后加载评论
     *
     * @param uuid 内容uuid
     */
    public final void loadSecondComments(String uuid) {
        // Fetches the hot-reply list for the video with the current sort, replaces hotReplies with
        // it, and then calls loadReplyPage, so top-level pages always load after hot replies. It
        // observes with the view lifecycle owner, unlike the other requests here, which use the
        // fragment.
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("sort", sortOrder);
        viewModel.loadReplyInfos(params).observe(getViewLifecycleOwner(), new Observer<TDataList<ReplyInfoBean>>() {
            @Override
            public void onChanged(@Nullable TDataList<ReplyInfoBean> replyListTDataList) {
                if (replyListTDataList.getResult() == 1 && replyListTDataList.getData() != null) {
                    List<ReplyInfoBean> list = replyListTDataList.getData().getList();
                    hotReplies.clear();
                    hotReplies.addAll(list);
                    loadReplyPage(uuid);
                }
            }
        });
    }

    /**
     * 显示底部回复编辑框
     */
    public final void showReplyEditor(int inputType, boolean replyBody, int position) {
        // Builds the editor arguments, adds or shows the editor child fragment in R.id.fl_reply,
        // hides the bottom bar and sends panel state 0. onClick passes inputType 1 from the image
        // button and 0 from the text field.
        try {
            String replyId;
            String bbsid;
            String dataUuid;
            String replyUuid;
            String hintText;
            // A set target makes this an answer to that entry, with a hint of "回复" followed by the
            // author's name. Otherwise it is a comment on the video itself, with an empty
            // replyUuid.
            if (replyTo != null) {
                replyId = "" + replyTo.getId();
                bbsid = replyTo.getBbsid();
                dataUuid = replyTo.getDataUuid();
                replyUuid = "" + replyTo.getUuid();
                hintText = "回复" + replyTo.getCreatorName();
            } else {
                replyId = videoItem.getId();
                bbsid = videoItem.getBbsid();
                dataUuid = videoItem.getUuid();
                videoItem.getType();
                hintText = "写评论...";
                replyUuid = "";
            }
            new Random(System.currentTimeMillis());
            Group group = new Group();
            group.setId("" + replyId);
            group.setBbsid(bbsid);
            Bundle bundle = new Bundle();
            bundle.putInt("from", 1);
            bundle.putInt("commentType", 2);
            bundle.putInt("inputType", inputType);
            bundle.putParcelable("group", group);
            bundle.putString("dataUuid", dataUuid);
            bundle.putString("replyUuid", replyUuid);
            bundle.putString("hintText", hintText);
            bundle.putInt("canChooseOriginalImg", 1);
            // When editing, the original content and images reach the editor as a TopicReply, with
            // the reply's uuid under "updateUUID".
            if (editingReply != null) {
                //编辑已有回复，带入原内容
                String content = editingReply.getContent();
                String contentImgs = editingReply.getContentImgs();
                String uuid = editingReply.getUuid();
                String creatorName = editingReply.getCreatorName();
                TopicReply reply = new TopicReply();
                reply.setCreater_name(creatorName);
                if (!TextUtils.isEmpty(content)) {
                    reply.setContent(content);
                }
                List<TopicImage> images = new ArrayList<>();
                if (!TextUtils.isEmpty(contentImgs)) {
                    // Images are stored as one string separated by ';'. Example: "a.jpg;b.jpg"
                    // gives two TopicImage entries.
                    String[] imageUrls = contentImgs.split(";");
                    for (int i = 0; i < imageUrls.length; i++) {
                        TopicImage image = new TopicImage();
                        image.setImgUrl(imageUrls[i]);
                        images.add(image);
                    }
                    reply.setImg_data(images);
                }
                List<Attachment> attachment = reply.getAttachment();
                if (attachment != null && !attachment.isEmpty()) {
                    reply.setAttachment(attachment);
                }
                bundle.putString("updateUUID", uuid);
                bundle.putParcelable("editReply", reply);
            }
            // An existing editor is reused and keeps its first arguments; the bundle built here
            // only reaches a newly created one.
            if (replyEditorFragment == null) {
                replyEditorFragment = TopicVideoReplyEditorFragment.newInstance(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        replyBackground.setVisibility(View.VISIBLE);
        if (hideFragmentListener != null) hideFragmentListener.setPanelState(0);
        replyEditorFragment.setReplyCompletedListener(this);
        // Three cases by tag: if nothing is added yet, the editor is added; if the same editor is
        // already added, it is shown; if a different fragment holds the tag, it is removed and the
        // editor is added.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(replyFragmentTag);
        if (fragment == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_reply, replyEditorFragment, replyFragmentTag).commitAllowingStateLoss();
        } else if (fragment.equals(replyEditorFragment)) {
            getChildFragmentManager().beginTransaction().show(replyEditorFragment).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            getChildFragmentManager().beginTransaction().add(R.id.fl_reply, replyEditorFragment, replyFragmentTag).commitAllowingStateLoss();
        }
        // The bottom bar stays hidden until onReplyCompleted shows it again.
        bottomBar.setVisibility(View.GONE);
        if (position >= 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 300L);
        }
    }

    /**
     * Posted from onViewCreated when direct_reply is set; it opens a plain text editor with no
     * target change.
     */
    private void showReplyEditorDeferred() {
        showReplyEditor(0, false, -1);
    }

    /**
     * The argument is ignored. It only rebuilds replyItems and does not notify the adapter.
     */
    public final void refreshList(int i) {
        rebuildItemList();
    }

    /**
     * 数据本地删除
     *
     * @param reply 回复的整体对象
     */
    public final void removeReply(ReplyInfoBean reply) {
        // Detail mode: the secondComments field becomes topicReply's sub list, the first entry
        // with the reply's id is removed, and the detail list is rebuilt.
        if (topicReply != null) {
            secondComments = topicReply.getSecondComment();
            for (int i = 0; i < secondComments.size(); i++) {
                ReplyInfoBean c = secondComments.get(i);
                if (c.getId() == reply.getId()) {
                    secondComments.remove(i);//从原位置删除数据
                    rebuildSecondList(secondComments);
                    topicReply.setSecondComment(secondComments);
                    break;
                }
            }
        } else {
            // Top-level mode: only topLevelReplies is scanned, each entry and then its sub
            // replies, and the scan stops at the first id match. A reply held only in hotReplies
            // is not removed here.
            for (int i = 0; i < topLevelReplies.size(); i++) {
                ReplyInfoBean c = topLevelReplies.get(i);
                if (c.getId() == reply.getId()) {
                    topLevelReplies.remove(i);
                    refreshList(1);
                    return;
                }
                List<ReplyInfoBean> l = c.getSecondComment();
                for (int j = 0; l != null && j < l.size(); j++) {
                    ReplyInfoBean cc = c.getSecondComment().get(j);
                    if (cc.getId() == reply.getId()) {
                        l.remove(j);
                        refreshList(1);
                        return;
                    }
                }
            }
        }
    }

    public final void replyToParent(ReplyInfoBean reply) {
        openEditorFor(reply, -1);
    }

    /**
     * 打开底部编辑
     *
     * @param reply 回复的整体对象
     */
    public final void openEditorFor(ReplyInfoBean reply, int position) {
        // Sets only the target and leaves editingReply as it is, so the editor opens for a new
        // reply only when no edit is pending.
        replyTo = reply;
        showReplyEditor(0, false, position);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports the visibility change to the instrumentation session before the normal handling.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncCommentNum(CommentCountHolder commentCountHolder) {
        // EventBus delivers this on the main thread, and negative counts are ignored.
        if (commentCountHolder.getCommentCount() >= 0) {
            commentCountView.setText(commentCountHolder.getCommentCount() + "");
        }
    }

    /**
     * 传递数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncReplyData(ReplyInfoHolder replyInfoHolder) {
        // Replaces the top-level entry that has the posted reply's id, such as the one onClick
        // posts in detail mode, then rebuilds and notifies. Only the first match is replaced, and
        // hotReplies is not searched.
        if (replyInfoHolder.getReplyInfo() != null) {
            int size = topLevelReplies.size();
            for (int i = 0; i < size; i++) {
                if (topLevelReplies.get(i).getId() == replyInfoHolder.getReplyInfo().getId()) {
                    topLevelReplies.remove(i);
                    topLevelReplies.add(i, replyInfoHolder.getReplyInfo());
                    rebuildItemList();
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * 通知数据修改
     */
    public final void notifySubReplyCount(ReplyInfoBean reply, int count) {
        // Finds the entry in replyItems whose id equals the reply's parent_id, as set by
        // rebuildItemList, and reports count for that parent to the host. Nothing happens without
        // a listener or a match.
        if (hideFragmentListener != null) {
            ReplyInfoBean parent = null;
            if (replyItems != null && !replyItems.isEmpty()) {
                for (int i = 0; i < replyItems.size(); i++) {
                    Parcelable obj = replyItems.get(i);
                    if (obj instanceof ReplyInfoBean) {
                        ReplyInfoBean item = (ReplyInfoBean) obj;
                        if (item != null && item.getId() == reply.getParent_id()) {
                            parent = item;
                            break;
                        }
                    }
                }
            }
            if (parent != null) {
                hideFragmentListener.notifyCount(parent, count);
            }
        }

    }

    /**
     * 打开举报页面
     *
     * @param type     类型
     * @param bbsReply 回复id
     */
    public final void openReportPage(String type, long bbsReply) {
        // Opens GroupReportActivity with the current account's uid and puid, the type and the
        // source id, all in one bundle under the "args" extra.
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle args = new Bundle();
        //传递账号的uid
        args.putString("uid", AccountManager.getInstance().getAccount().getUid());
        //传递账号的puid
        args.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        args.putString("type", type);
        args.putLong("sourceId", bbsReply);
        intent.putExtra("args", args);
        startActivity(intent);
    }

    public void setHideFragmentListener(HideFragmentListener hideFragmentListener) {
        this.hideFragmentListener = hideFragmentListener;
    }

    /**
     * Uses the same rules as the header: the icon follows isPraise, and a count of zero or less
     * shows no text.
     */
    public final void updatePraiseView(final ReplyInfoBean reply, TextView btnPraise) {
        if (reply.getIsPraise() == 0) {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_do_praise_null_new),
                    null,
                    null,
                    null);
        } else {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_group_do_praised_new),
                    null,
                    null,
                    null);
        }
        if (reply.getPraiseCount() <= 0) {
            btnPraise.setText("");
        } else {
            btnPraise.setText(CountFormatter.formatCount(reply.getPraiseCount()));
        }
    }

    /**
     * 评论排序
     */
    public final void sortReplyLists() {
        // Sorts hotReplies and topLevelReplies separately and in place: a higher isTop comes
        // first, and among equal isTop values the newer insertTime comes first. Example: A (isTop
        // 1, time 100), B (0, 200) and C (0, 300) sort to A, C, B.
        if (topLevelReplies == null)
            return;

        Comparator<ReplyInfoBean> comparator = new Comparator<ReplyInfoBean>() {
            public int compare(ReplyInfoBean left, ReplyInfoBean right) {
                if (left.getIsTop() == right.getIsTop()) {
                    return left.getInsertTime() < right.getInsertTime() ? 1 : -1;
                }

                return left.getIsTop() > right.getIsTop() ? -1 : 1;
            }
        };

        Collections.sort(hotReplies, comparator);
        Collections.sort(topLevelReplies, comparator);
    }

    /**
     * 添加评论
     *
     * @param replyInfoBean replyInfoBean
     */
    public final void addReplyToList(ReplyInfoBean replyInfoBean) {
        // Only a reply with a non-empty rootUuid is attached, under the current replyTo target.
        // Otherwise nothing is inserted, though the lists are still re-sorted, rebuilt and
        // notified.
        if (!android.text.TextUtils.isEmpty(replyInfoBean.getRootUuid())) {
            List<ReplyInfoBean> data = new ArrayList<>();
            data.addAll(hotReplies);
            data.addAll(topLevelReplies);
            attachToParent(replyInfoBean, data);
        }
        if (topicReply == null)
            replyTo = null;

        sortReplyLists();
        refreshList(1);
        notifyDataSetChanged();
    }

    /**
     * The EventBus registration here is paired with the unregister in onDestroyView, so each
     * created view registers once.
     */
    public final void bindViews(View view) {
        //注册订阅数据,事件总线
        EventBus.getDefault().register(this);
        if (arguments != null) {
            orderType = arguments.getInt("orderType", 0);
            videoItem = arguments.getParcelable("videoItemBean");
            topicReply = arguments.getParcelable("replyInfoBean");
            subReplyCount = arguments.getInt("subReplyCount", 0);
            directReply = arguments.getBoolean("direct_reply");
        }

        // The header needs topicReply and the activity cached in onAttach, so it is built only
        // after the arguments are read.
        if (topicReply != null)
            headerView = createHeaderView();

        backButton = (Button) view.findViewById(R.id.iv_backview);
        backButton.setVisibility(View.VISIBLE);
        commentLabel = (TextView) view.findViewById(R.id.tvComment);
        commentCountView = (TextView) view.findViewById(R.id.tvCommentCount);
        cancelButton = (Button) view.findViewById(R.id.btnCancal);

        emptyHintView = (TextView) view.findViewById(R.id.tv_hint);

        bottomBar = view.findViewById(R.id.bottomBar);
        selectImageButton = (ImageView) bottomBar.findViewById(R.id.btnSelectImage);
        replyEditText = (TextView) bottomBar.findViewById(R.id.etReplyText);
        replyEditText.setHint("写评论...");

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.srl_layout);
        // The refresh layout's own load-more is off; paging is done by the list footer set up in
        // initLoadMore.
        refreshLayout.setEnableLoadMore(false);

        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.rv_reply_list);
        progressBar = view.findViewById(R.id.pbWait);
        replyBackground = view.findViewById(R.id.reply_bg);
        replyBackground.setVisibility(View.GONE);//默认不可见
    }

    /**
     * Needs replyItems and videoItem. The adapter must exist before setupRecyclerView attaches it
     * and before initDisplayedReplies sets its header count.
     */
    public final void setupAdapter() {
        adapter = new ZhiVideoReplyAdapter(replyItems);
        setAdapterListener(adapter);
        adapter.setHeaderFrom(replyStyle);
        if (videoItem != null)
            adapter.setUserAuth(videoItem.getUserAuth());
    }

    public final void initDisplayedReplies() {
        // Detail mode sets the target to the header reply, so new replies answer it by default,
        // and shows the argument's sub replies without a request. With no sub replies, the list
        // stays empty.
        if (topicReply != null) {
            replyTo = topicReply;
            backButton.setVisibility(View.VISIBLE);
            commentLabel.setText("评论回复");
            commentCountView.setVisibility(View.GONE);
            if (topicReply.getSecondComment() != null && !topicReply.getSecondComment().isEmpty()) {
                adapter.setHeaderCount(subReplyCount);
                secondComments.clear();
                secondComments.addAll(topicReply.getSecondComment());
                rebuildSecondList(secondComments);
            }
        } else {
            // Top-level mode shows the video's comment count and starts the hot-then-paged load.
            commentCountView.setVisibility(View.VISIBLE);
            commentCount = videoItem.getCommentCount();
            commentCountView.setText("" + commentCount);
            backButton.setVisibility(View.GONE);
            commentLabel.setText("评论");
            loadSecondComments(videoItem.getUuid());//加载数据
        }
    }

    public final void setClickListeners() {
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        selectImageButton.setOnClickListener(this);
        replyEditText.setOnClickListener(this);
        replyBackground.setOnClickListener(this);
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    @Override
    public void onKeyboardStateChanged(boolean isVisible) {
    }

    public final void setupRecyclerView() {
        // Zero durations and disabled change animations make notifyDataSetChanged updates appear
        // without any animation.
        layoutManager = new TopLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // setHasStableIds must be called before setAdapter, because RecyclerView rejects the
        // change once the adapter has observers.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // The header view exists only in detail mode.
        if (headerView != null) {
            adapter.addHeaderView(headerView);
        }

        initLoadMore();
        // Pull-to-refresh only marks refreshing and starts no request. Without a network it ends
        // at once; otherwise it stays active until a rebuild calls stopRefreshing.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshing = true;
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    stopRefreshing();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag asks the audio player UI to show its floating window.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastScrollTime = System.currentTimeMillis();
            }
        });
    }

    /**
     * 设置监听事件数据传递
     *
     * @param adapter 适配器实例
     */
    public final void setAdapterListener(ZhiVideoReplyAdapter adapter) {
        // Routes adapter callbacks to fragment actions. Several callback names differ from the
        // action taken, so go by the bodies: onReportReply deletes, onEditReply opens the report
        // page, and onShareReply toggles the like.
        adapter.setReplyListener(new ReplyListener() {
            @Override
            public View getContentView() {
                return null;
            }

            @Override
            public void showPopup(PopupWindow popupWindow) {

            }

            @Override
            public void onReplyClicked(ReplyInfoBean replyInfoBean) {
                replyToParent(replyInfoBean);
            }

            @Override
            public void onPraiseChanged(ReplyInfoBean reply2, int id, boolean b, int secondReplyCount) {
                // When b is true, the sub reply count is forwarded; when false, the editor opens
                // aimed at the reply, with id used as the list position.
                if (b) {
                    notifySubReplyCount(reply2, secondReplyCount);
                } else {
                    openEditorFor(reply2, id);
                }
            }

            @Override
            public void onUserClicked(ReplyInfoBean replyInfoBean) {
                refreshList(1);
                notifyDataSetChanged();
            }

            @Override
            public void onReplyLongClicked(ReplyInfoBean replyInfoBean) {
                // Repeated fast taps are dropped, and the reply's isTop value picks which of the
                // two requests is sent.
                if (CommonUtils.isFastClick()) return;

                if (replyInfoBean.getIsTop() == 1) {
                    collectReply(replyInfoBean.getUuid());
                } else {
                    uncollectReply(replyInfoBean.getUuid());
                }
            }

            @Override
            public void onSubReplyClicked(ReplyInfoBean replyInfoBean, ReplyInfoBean replyInfoBean2, int position) {
                startReply(replyInfoBean, replyInfoBean2, position);
            }

            @Override
            public void onDeleteReply(ReplyInfoBean replyInfoBean, int position) {

            }

            @Override
            public void onTopChanged(int id, ReplyInfoBean replyInfoBean, boolean b) {
                // Updates the adapter's check state for the reply, then sends its discussion URL
                // to the screen cast manager: as JSON data when b is true, and as a command
                // otherwise.
                adapter.checkReply(replyInfoBean.getId(), b);
                if (b) {
                    ClassCastScreenManager.getInstance().sendJsonData(ApiUrls.discussInviteDetailUrl(replyInfoBean.getUuid()), 2);
                } else {
                    ClassCastScreenManager.getInstance().sendCommandWithUrl(2, ApiUrls.discussInviteDetailUrl(replyInfoBean.getUuid()));
                }
                notifyDataSetChanged();
            }

            @Override
            public void onAtUserClicked(String name, String puid) {
                openChat(name, puid);
            }

            @Override
            public void onReportReply(ReplyInfoBean replyInfoBean) {
                deleteReplyRequest(replyInfoBean);
            }

            @Override
            public void onLikeClicked(ReplyInfoBean replyInfoBean, int id) {

            }

            @Override
            public void onShareReply(ReplyInfoBean replyInfoBean) {
                // Applies the same local like flip as the header button, followed by a full
                // adapter refresh.
                toggleLike(replyInfoBean);
                if (replyInfoBean.getIsPraise() == 0) {
                    replyInfoBean.setIsPraise(1);
                    replyInfoBean.setPraiseCount(replyInfoBean.getPraiseCount() + 1);
                } else {
                    replyInfoBean.setIsPraise(0);
                    replyInfoBean.setPraiseCount(replyInfoBean.getPraiseCount() - 1);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onMoreSubReplies(ReplyInfoBean replyInfoBean, int position, int replySize) {

            }

            @Override
            public void onShowMoreSubReplies(ReplyInfoBean replyInfoBean, int secondReplyCount) {
                notifySubReplyCount(replyInfoBean, secondReplyCount);
            }

            @Override
            public void onEditReply(ReplyInfoBean editReply2) {
                openReportPage("reply", editReply2.getId());
            }

            @Override
            public void onReplyToOther(ReplyInfoBean editReply2, ReplyInfoBean parentReply2) {
                replyTo(editReply2, parentReply2);
            }

            @Override
            public void onDataChanged() {

            }
        });
    }

    public final void refreshItems() {
        // Rebinds every item without changing the list structure.
        if (adapter != null)
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    @Override
    public void setLoadingVisibility(int visibility) {
    }

    public void openChat(String name, String puid) {
        // Course data from the "clazzData" argument is added to the profile intent when present;
        // getArguments is expected to be non-null here.
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), puid, name);
        ChatCourseInfo info = getArguments().getParcelable("clazzData");
        if (info != null) {
            intent.putExtra(CommonConstants.EXTRA_FROM_TYPE, CommonConstants.FROM_TYPE_COURSE);
            intent.putExtra("clazzData", info);
        }

        // Started for a result with REQUEST_CODE; onActivityResult only hands the result to the
        // superclass.
        startActivityForResult(intent, REQUEST_CODE);
    }

    public void notifyDataSetChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * 切换赞item
     *
     * @param replyInfoBean 回复的整体对象
     */
    public final void toggleLike(final ReplyInfoBean replyInfoBean) {
        // Fast repeat taps are ignored. The request depends on the current state: fetchTopicCount
        // when not yet liked, uploadTopicImage when liked. Callers flip isPraise after this call,
        // so the state read here is the state before the tap.
        if (CommonUtils.isFastClick()) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", replyInfoBean.getUuid());
        LiveData<TData<String>> data = null;

        //点击过之后是否为赞
        if (replyInfoBean.getIsPraise() == 0) {
            data = viewModel.fetchTopicCount(params);
        } else {
            data = viewModel.uploadTopicImage(params);
        }
        data.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData != null) {
                    stringTData.getResult();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Caches the host activity and the arguments. bindViews reads the arguments later, which
        // works because onAttach always runs before onCreateView.
        if (getActivity() != null)
            activity = getActivity();
        arguments = getArguments();
    }

    @Override
    public boolean onBackPressed() {
        // While the editor is added, back presses go to it; otherwise true is returned.
        if (replyEditorFragment != null && replyEditorFragment.isAdded()) {
            return replyEditorFragment.onBackPressed();
        } else {
            return true;
        }
    }


    /**
     * 底部按钮监听事件
     *
     * @param v 按钮
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();

        // Back and cancel differ only in the host callback. Both post the header reply in detail
        // mode and a comment count: the video's count when positive, otherwise commentCount when
        // it is zero or more. Counts are cast to int.
        if (id == R.id.iv_backview) {//返回按钮
            if (hideFragmentListener != null) {
                hideFragmentListener.onBackClicked();
                if (topicReply != null)
                    EventBus.getDefault().post(new ReplyInfoHolder(topicReply));
                if (videoItem.getCommentCount() > 0) {
                    EventBus.getDefault().post(new CommentCountHolder((int) videoItem.getCommentCount()));
                } else {
                    if (commentCount >= 0) {
                        EventBus.getDefault().post(new CommentCountHolder((int) commentCount));
                    }
                }
            }
        } else if (id == R.id.btnCancal) {//取消按钮
            if (hideFragmentListener != null) {
                hideFragmentListener.onCancelClicked();
                if (topicReply != null)
                    EventBus.getDefault().post(new ReplyInfoHolder(topicReply));
                if (videoItem.getCommentCount() > 0) {
                    EventBus.getDefault().post(new CommentCountHolder((int) videoItem.getCommentCount()));
                } else {
                    if (commentCount >= 0) {
                        EventBus.getDefault().post(new CommentCountHolder((int) commentCount));
                    }
                }
            }
        } else if (id == R.id.btnSelectImage) {
            //回复图片
            showReplyEditor(1, false, -1);
        } else if (id == R.id.etReplyText) {
            //文本框中显示输入法
            showReplyEditor(0, false, -1);
        } else if (id == R.id.reply_bg) {
            // Tapping the dimmed background acts like a back press in the editor.
            if (replyEditorFragment != null)
                replyEditorFragment.onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.zhi.ZhiVideoCommentFragment", container);
        // The view model is scoped to this fragment, so requests share it for the fragment's
        // lifetime.
        viewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
        View view = inflater.inflate(R.layout.fragment_zhivideo_comment, container, false);
        bindViews(view);
        setClickListeners();
        setupAdapter();//这一行确实需要放在前面
        setupRecyclerView();
        // Runs last because it uses the adapter, the views and the arguments prepared above, and
        // it may start the first network load.
        initDisplayedReplies();//创建请求
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.zhi.ZhiVideoCommentFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in bindViews.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.zhi.ZhiVideoCommentFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.zhi.ZhiVideoCommentFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.zhi.ZhiVideoCommentFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.zhi.ZhiVideoCommentFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Posting defers opening the editor until the current view setup has finished.
        if (directReply) {
            new Handler().post(this::showReplyEditorDeferred);
        }
    }

    /**
     * Host contract: back and cancel clicks, panel state (0 while the editor is open, 1 after it
     * closes) and sub reply count updates for a parent reply.
     */
    public interface HideFragmentListener {
        void onBackClicked();//向上返回

        void onCancelClicked();//取消

        void setPanelState(int panelState);//设置状态

        void notifyCount(ReplyInfoBean reply2, int secondReplyCount);//数据修改
    }
}
