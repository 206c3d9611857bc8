/*
 * Binds a second-level reply row as a nested list built from its parent reply's sub-replies.
 * bindSubReplies finds the parent in the adapter data by the row's parent_id. It shows at most the
 * first four entries of the parent's secondComment through a new SubReplyItemAdapter, and sets a
 * "共N条回复" tip that calls onShowMoreSubReplies when tapped. The listener and UserAuth are copied
 * into that nested adapter at bind time, so they must be set before rows bind.
 */
package com.elnoren.mobile.group.zhi;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复子布局（二级评论）
 */
public class SubReplyProvider extends BaseItemProvider<Parcelable, BaseViewHolder> {

    public ReplyListener replyListener;
    public LayoutInflater inflater;
    public SubReplyItemAdapter subReplyAdapter;
    public int replyMeId;
    public UserAuth userAuth;
    public String keyword;

    @Override
    public int getLayoutId() {
        return R.layout.item_reply_sub_list;
    }


    @Override
    public int getItemViewType() {
        // Must equal ZhiVideoReplyAdapter.TYPE_SUB_REPLY, which is returned for ReplyInfoBean
        // items whose parent_id is nonzero.
        return 2;
    }

    @Override
    public void convert(BaseViewHolder helper, Parcelable item, int position) {
        inflater = LayoutInflater.from(context);
        bindSubReplies((ReplyInfoBean) item, helper, position);
    }

    /**
     * Scans the whole adapter data list on every bind, and if several ReplyInfoBean items share
     * parentId the last one wins. A negative id returns null at once, without scanning.
     */
    public final ReplyInfoBean findParentReply(int parentId) {
        if (parentId < 0) {
            return null;
        }
        ReplyInfoBean parentReply = null;
        if (data != null && !data.isEmpty()) {
            for (Parcelable replyItem : data) {
                if (replyItem instanceof ReplyInfoBean) {
                    ReplyInfoBean reply = (ReplyInfoBean) replyItem;
                    if (reply.getId() == parentId) {
                        parentReply = reply;
                    }
                }
            }
        }
        return parentReply;
    }

    /**
     * size is the full sub-reply count and can exceed beanList, for example 9 in total with 4
     * shown. The nested adapter is rebuilt on each bind and replaces the field.
     */
    public final void setupSubReplyAdapter(SwipeRecyclerView rvSubReply, List<ReplyInfoBean> beanList, ReplyInfoBean replyInfo, int size) {
        subReplyAdapter = new SubReplyItemAdapter(context, beanList);
        subReplyAdapter.setReplyListener(replyListener);
        subReplyAdapter.setTopicReply(replyInfo);
        subReplyAdapter.setUserAuth(userAuth);
        subReplyAdapter.setReplyCount(size);
        rvSubReply.setAdapter(subReplyAdapter);
    }

    public void setReplyMeId(int replyMeId) {
        this.replyMeId = replyMeId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The row is drawn from its parent's secondComment list, not from replyInfo itself. If the
     * parent is not in the data, or has no sub-replies, the row is left empty.
     */
    public final void bindSubReplies(final ReplyInfoBean replyInfo, BaseViewHolder helper, int position) {
        SwipeRecyclerView rvSubReply = helper.getView(R.id.rv_reply_view);
        // Rows are recycled, so the nested list and the tip are cleared first. Without this, a row
        // whose parent is missing or has no sub-replies would still show a previous row's content.
        rvSubReply.setLayoutManager(new LinearLayoutManager(context));
        rvSubReply.setAdapter(null);
        TextView tvReplyEditTip = helper.getView(R.id.tvReplyEditTip);
        tvReplyEditTip.setText("");
        tvReplyEditTip.setOnClickListener(null);
        ReplyInfoBean parentReply = findParentReply(replyInfo.getParent_id());
        if (parentReply == null) {
            return;
        }
        List<ReplyInfoBean> secondCommentList = parentReply.getSecondComment();
        List<ReplyInfoBean> subCommentList = new ArrayList<>();
        if (secondCommentList == null || secondCommentList.isEmpty()) {
            return;
        }
        // Sets parent_id on the shared objects inside the parent's list, so the change is visible
        // wherever that list is used.
        for (ReplyInfoBean subComment : secondCommentList) {
            subComment.setParent_id(parentReply.getId());
        }
        // For 7 sub-replies, items 0 to 3 are copied and 7 is passed as the count. With 4 or
        // fewer, the parent's own list is handed over without copying.
        if (secondCommentList.size() > 4) {
            for (int i = 0; i < secondCommentList.size(); i++) {
                if (i == 4) {
                    break;
                }
                subCommentList.add(secondCommentList.get(i));
            }
            setupSubReplyAdapter(rvSubReply, subCommentList, parentReply, secondCommentList.size());
        } else {
            setupSubReplyAdapter(rvSubReply, secondCommentList, parentReply, secondCommentList.size());
        }
        // The size is turned into a string to fill %s, so 7 gives "共7条回复".
        tvReplyEditTip.setText(String.format("共%s条回复", secondCommentList.size() + ""));
        tvReplyEditTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                ReplyListener replyListener = SubReplyProvider.this.replyListener;
                if (replyListener != null) {
                    // replyInfo is the row item captured at bind time, and the size is read from
                    // the captured list when the click happens.
                    replyListener.onShowMoreSubReplies(replyInfo, secondCommentList.size());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public OperationAuth operationAuth;

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }
}
