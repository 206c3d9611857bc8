/*
 * Adapter for a notice detail list. It puts the notice's own reply entries first, then one sort
 * bar row, then the replies held by the ReplyPopupMenu superclass. With n notice entries (0 when
 * there is no notice, no reply list, or isRtf is 1), positions below n are notice entries and
 * position n is the sort bar. Position p above n maps to superclass item p-n-1. The sort bar is a
 * NoticeBodySecondItem kept in secondItem. refreshVisibility recomputes its reply bar and praise
 * row whenever data or panels change, then reports the resulting state to an ItemStateListener.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeBaseItem;
import com.elnoren.mobile.notify.widget.NoticeBodySecondItem;
import com.elnoren.mobile.notify.widget.ViewNoticeBody;

import java.util.List;

public class ShowNoticeAdapter extends ReplyPopupMenu {

    public interface ItemStateListener {
        void onStateChanged(boolean visible);
    }

    /**
     * Set only when getView first builds the sort bar; until then, every setter that forwards to
     * it does nothing.
     */
    public NoticeBodySecondItem secondItem;

    /**
     * Must be set through setTopicReplyOrder before the sort bar is drawn, because getView calls
     * getOrders on it without a null check.
     */
    public TopicReplyOrder replyOrder;

    public ViewNoticeBody.NoticeBodyListener noticeBodyListener;

    public ItemStateListener itemStateListener;

    /**
     * When false, the superclass replies are left out of getCount and out of the praise-row and
     * item-state decisions.
     */
    public boolean showComment = true;

    public enum ItemType {
        TYPE_NOTICE,
        TYPE_SORT_BAR,
        TYPE_REPLY
    }

    public ShowNoticeAdapter(Context context, List<TopicReply> replys, OperationAuth userAuth) {
        super(context, replys, userAuth);
    }

    @Override
    public void setNoticeInfo(final NoticeInfo noticeInfo) {
        super.setNoticeInfo(noticeInfo);
        if (secondItem != null) {
            secondItem.setData(noticeInfo);
            refreshVisibility();
        }
    }
    
    /**
     * Callers must ensure secondItem is non-null. Source type 1000 with comments hidden removes
     * the reply bar. Source types 4000–4002 always hide the praise row. Otherwise the praise row
     * shows when the notice has praises or, with comments shown, more than one superclass reply:
     * praise 0 with 2 replies shows it, praise 0 with 1 reply hides it.
     */
    public final void refreshVisibility() {
        if (noticeInfo != null && noticeInfo.getSourceType() == 1000 && !showComment) {
            secondItem.setReplyBarVisible(View.GONE);
        } else {
            secondItem.setReplyBarVisible(View.VISIBLE);
        }

        if (noticeInfo != null && (noticeInfo.getSourceType() == 4000 || noticeInfo.getSourceType() == 4001 || noticeInfo.getSourceType() == 4002)) {
            setRlPraiseUserVisibility(View.GONE);
        } else {
            if ((noticeInfo != null && noticeInfo.getPraise_count() > 0) || (showComment && super.getCount() > 1)) {
                setRlPraiseUserVisibility(View.VISIBLE);
            } else {
                setRlPraiseUserVisibility(View.GONE);
            }
        }

        updateItemState();
    }

    public View getNoticeView(int position, View convertView) {
        NoticeBaseItem item;
        // A recycled row is reused only if it is already a NoticeBaseItem; otherwise a new one is
        // built.
        if (convertView instanceof NoticeBaseItem) {
            item = (NoticeBaseItem) convertView;
        } else {
            item = new NoticeBaseItem(context);
        }

        // The entry is cast to NoticeInfo, so the notice's reply list must hold NoticeInfo
        // objects.
        NoticeInfo noticeInfo = (NoticeInfo) getItem(position);
        if (noticeInfo != null) {
            item.setData(noticeInfo);
        }
        return item;
    }

    @Override
    public int getCount() {
        int index = 0;

        // Rich-text notices have no notice-entry rows, only the sort bar plus any replies: 5
        // replies with comments shown gives 6, and with comments hidden gives 1.
        if (noticeInfo != null && noticeInfo.getIsRtf() == 1) {
            return (showComment ? super.getCount() : index) + 1;
        }

        int count;
        if (noticeInfo != null && noticeInfo.getReply() != null) {
            count = noticeInfo.getReply().size();
        } else {
            count = index;
        }

        // Example: 2 notice entries, 5 superclass replies and comments shown give 2 + 1 + 5 = 8
        // rows; with comments hidden, 3.
        return count + 1 + (showComment ? super.getCount() : index);
    }

    @Override
    public Object getItem(int position) {
        int index = 0;

        int count;
        if (noticeInfo != null && noticeInfo.getReply() != null) {
            count = noticeInfo.getReply().size();
        } else {
            count = index;
        }
        if (noticeInfo != null && noticeInfo.getIsRtf() == 1) {
            count = index;
        }
        if (position < count) {
            return noticeInfo.getReply().get(position);
        } else if (position == count) {
            // The sort bar has no data item, so an empty string stands in for its slot.
            return "";
        } else {
            // Example: with 2 notice entries, position 3 maps to superclass item 0.
            return super.getItem(position - count - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int index = 0;

        int count;
        if (noticeInfo != null && noticeInfo.getReply() != null) {
            count = noticeInfo.getReply().size();
        } else {
            count = index;
        }
        if (noticeInfo != null && noticeInfo.getIsRtf() == 1) {
            // Must stay in step with getItem and getCount: rich-text notices show no notice-entry
            // rows.
            count = 0;
        }

        if (position < count) {
            return ItemType.TYPE_NOTICE.ordinal();
        } else if (position == count) {
            return ItemType.TYPE_SORT_BAR.ordinal();
        } else {
            return ItemType.TYPE_REPLY.ordinal();
        }
    }

    @Override
    public int getViewTypeCount() {
        // One view type per ItemType value, so the list recycles notice rows, the sort bar and
        // replies separately.
        return ItemType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int viewType = getItemViewType(position);
        if (viewType == ItemType.TYPE_NOTICE.ordinal()) {
            view = getNoticeView(position, convertView);
        } else if (viewType == ItemType.TYPE_SORT_BAR.ordinal()) {
            if (view == null) {
                // The sort bar view is created only when there is nothing to recycle; a recycled
                // bar keeps the existing secondItem reference.
                secondItem = new NoticeBodySecondItem(parent.getContext());
                view = secondItem;
            }
            secondItem.setData(noticeInfo);
            secondItem.setReplyOrder(replyOrder.getOrders());
            secondItem.setNoticeBodyListener(noticeBodyListener);
            // The order switch is shown and enabled only when comments are shown and there is more
            // than one reply.
            if (showComment && super.getCount() > 1) {
                setReplyOrderEnable(true);
                setReplyOrderVisibility(View.VISIBLE);
            } else {
                setReplyOrderVisibility(View.GONE);
            }
            refreshVisibility();
        } else if (viewType == ItemType.TYPE_REPLY.ordinal()) {
            view = super.getView(position, convertView, parent);
        }
        return view;
    }

    public final void updateItemState() {
        if (itemStateListener == null) return;
        // Unlike the praise row in refreshVisibility, this needs only one reply, not more than
        // one.
        if ((noticeInfo != null && noticeInfo.getPraise_count() > 0) || (showComment && super.getCount() > 0)) {
            itemStateListener.onStateChanged(true);
        } else {
            itemStateListener.onStateChanged(false);
        }
    }

    public void setItemStateListener(ItemStateListener itemStateListener) {
        this.itemStateListener = itemStateListener;
    }

    public void setLoadAllVisibility(int visibility) {
        if (secondItem != null) {
            secondItem.setLoadAllVisibility(visibility);
        }
    }

    public void setNoticeBodyListener(ViewNoticeBody.NoticeBodyListener noticeBodyListener) {
        this.noticeBodyListener = noticeBodyListener;
    }

    /**
     * 设置 赞 的view 的可见性
     *
     * @param visibility
     */
    public void setPraisePanelVisibility(int visibility) {
        if (secondItem != null) {
            secondItem.setPraisePanelVisiable(visibility);
            // The panel change can affect the combined visibility, so the bar's visibility rules
            // are re-applied afterwards.
            refreshVisibility();
        }
    }

    public void setReplyOrderIndex(int index) {
        if (secondItem != null) {
            secondItem.setReplyOrder(index);
        }
    }

    public void setReplyOrderEnable(boolean enable) {
        if (secondItem != null) {
            secondItem.setReplyOrderEnable(enable);
        }
    }

    public void setReplyOrderVisibility(int visibility) {
        if (secondItem != null) {
            secondItem.setReplyOrderVisiable(visibility);
            refreshVisibility();
        }
    }

    public void setRlPraiseUserVisibility(int visibility) {
        if (secondItem != null) {
            secondItem.setRlPraiseUserVisibility(visibility);
        }
    }

    public void setShowComment(boolean showComment) {
        // Only stores the flag; counts and visibility pick it up on the next getCount, getView or
        // refreshVisibility.
        this.showComment = showComment;
    }

    public void setTopicReplyOrder(TopicReplyOrder order) {
        replyOrder = order;
    }
}
