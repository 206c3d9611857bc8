/*
 * Sorts a mixed Parcelable reply list into row types and forwards settings to the providers that
 * draw them. getViewType picks the header type for ReplyCountHeader and the more type for
 * NoteReplyMoreBean. For a ReplyInfoBean it picks the top-level or sub-reply type from parent_id,
 * and anything else falls back to the top-level type. The setters only pass values on: the
 * listener, UserAuth and keyword reach both reply providers, while count, source and order go to
 * the header provider.
 */
package com.elnoren.mobile.group.zhi;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.ui.NoteReplyMoreAdapter;
import com.elnoren.mobile.group.zhi.bean.ReplyCountHeader;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.chaychan.adapter.MultipleItemRvAdapter;

import java.util.List;

/**
 * Multi-type reply list. Each item maps to one of the TYPE_ constants below, and each type is
 * drawn by the provider registered for it in registerItemProvider.
 */
public class ZhiVideoReplyAdapter extends MultipleItemRvAdapter<Parcelable, BaseViewHolder> {

    // 回复统计布局
    public static final int TYPE_REPLY_COUNT_HEADER = 0;

    // 回复布局（一级评论）
    public static final int TYPE_REPLY = 1;

    // 全部回复布局（二级评论）
    public static final int TYPE_SUB_REPLY = 2;

    // 查看更多布局
    public static final int TYPE_REPLY_MORE = 3;

    /**
     * Set in registerItemProvider during construction. Each provider's getItemViewType must match
     * the TYPE_ constant that getViewType returns for its items.
     */
    public TopicReplyAdapter replyItemProvider;
    public SubReplyProvider subReplyProvider;
    public ReplyCountHeaderProvider headerProvider;
    public NoteReplyMoreAdapter moreProvider;

    public ZhiVideoReplyAdapter(@Nullable List<Parcelable> data) {
        super(data);
        // The providers are created and registered here. The setters below dereference
        // these fields, so they only work after construction.
        finishInitialize();
    }

    @Override
    public void registerItemProvider() {
        this.replyItemProvider = new TopicReplyAdapter();
        mProviderDelegate.registerProvider(replyItemProvider);
        this.subReplyProvider = new SubReplyProvider();
        mProviderDelegate.registerProvider(subReplyProvider);
        this.headerProvider = new ReplyCountHeaderProvider();
        mProviderDelegate.registerProvider(headerProvider);
        this.moreProvider = new NoteReplyMoreAdapter();
        mProviderDelegate.registerProvider(moreProvider);
    }

    @Override
    public int getViewType(Parcelable data) {
        if (data instanceof ReplyCountHeader) {
            return TYPE_REPLY_COUNT_HEADER;
        } else if (data instanceof ReplyInfoBean) {
            // Only 0 counts as top-level. A parent_id of 15 yields TYPE_SUB_REPLY, and
            // SubReplyProvider then looks for reply 15 in the same data list.
            if (((ReplyInfoBean) data).getParent_id() == 0) {
                return TYPE_REPLY;
            } else {
                return TYPE_SUB_REPLY;
            }
        } else if (data instanceof NoteReplyMoreBean) {
            return TYPE_REPLY_MORE;
        } else {
            return TYPE_REPLY;
        }
    }

    public long b2() {
        return replyItemProvider.findCheckedPosition();
    }

    public void setHeaderFrom(int from) {
        headerProvider.setFrom(from);
    }

    /**
     * The header reads this value only when it binds, so a row already drawn keeps the old number
     * until it is bound again.
     */
    public void setHeaderCount(int count) {
        headerProvider.setReplyCount(count);
    }

    public void e2(int replyId) {
        subReplyProvider.setReplyMeId(replyId);
    }

    /**
     * SubReplyProvider copies the listener into each nested adapter when a row binds, so rows
     * already bound keep the previous listener until they are bound again.
     */
    public void setReplyListener(ReplyListener replyListener) {
        replyItemProvider.setListener(replyListener);
        subReplyProvider.setReplyListener(replyListener);
    }

    public void g2(int replyOrder) {
        headerProvider.setOrder(replyOrder);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void checkReply(long replyId, boolean checked) {
        replyItemProvider.setCheckedReply(replyId, checked);
    }

    public void i2(String keyword) {
        replyItemProvider.setSearchKeyword(keyword);
        subReplyProvider.setKeyword(keyword);
    }

    public void setUserAuth(UserAuth userAuth) {
        replyItemProvider.setUserAuth(userAuth);
        subReplyProvider.setUserAuth(userAuth);
    }
}
