package com.elnoren.mobile.note.ui;

import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chaychan.adapter.MultipleItemRvAdapter;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCallback;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.mobile.study.home.mainpage.bean.Banner;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;

import java.util.List;

/**
 * The list of a note's detail screen: the note's header, text and images, its attachments, the
 * update tip, recommended notes under a banner, the praise / reply-order header, the replies and
 * their sub-replies and "more" rows, each drawn by the provider registered for its type.
 */
public class NoteDetailAdapter extends MultipleItemRvAdapter<Parcelable, BaseViewHolder> {

    /** Told when a reply row is tapped. */
    public interface TopicReplyListener {
        void onTopicReplyClick(TopicReply reply);
    }

    public NoteTextAdapter textAdapter;
    public NoteImageItemProvider imageProvider;
    public NoteAttachmentAdapter attachmentAdapter;
    public TopicReplyAdapter replyAdapter;
    public TopicSubReplyAdapter subReplyAdapter;
    public NoteHeaderAdapter noteHeaderAdapter;
    public NoteDetailHeaderAdapter detailHeaderAdapter;
    public RecommendNoteAdapter recommendAdapter;
    public NoteBannerAdapter bannerAdapter;
    public NoteBodyTipAdapter bodyTipAdapter;
    public NoteReplyMoreAdapter replyMoreAdapter;

    public TopicReplyListener topicReplyListener;
    public long lastLoadTime;
    public boolean draggable;

    public NoteDetailAdapter(@Nullable List<Parcelable> data) {
        super(data);
        finishInitialize();
    }

    @Override
    public void registerItemProvider() {
        textAdapter = new NoteTextAdapter();
        mProviderDelegate.registerProvider(textAdapter);
        imageProvider = new NoteImageItemProvider();
        mProviderDelegate.registerProvider(imageProvider);
        attachmentAdapter = new NoteAttachmentAdapter();
        mProviderDelegate.registerProvider(attachmentAdapter);
        replyAdapter = new TopicReplyAdapter();
        mProviderDelegate.registerProvider(replyAdapter);
        subReplyAdapter = new TopicSubReplyAdapter();
        mProviderDelegate.registerProvider(subReplyAdapter);
        noteHeaderAdapter = new NoteHeaderAdapter();
        mProviderDelegate.registerProvider(noteHeaderAdapter);
        detailHeaderAdapter = new NoteDetailHeaderAdapter();
        mProviderDelegate.registerProvider(detailHeaderAdapter);
        recommendAdapter = new RecommendNoteAdapter();
        mProviderDelegate.registerProvider(recommendAdapter);
        bannerAdapter = new NoteBannerAdapter();
        mProviderDelegate.registerProvider(bannerAdapter);
        bodyTipAdapter = new NoteBodyTipAdapter();
        mProviderDelegate.registerProvider(bodyTipAdapter);
        replyMoreAdapter = new NoteReplyMoreAdapter();
        mProviderDelegate.registerProvider(replyMoreAdapter);
    }

    /**
     * A NoteDetailHeader's number picks its row: 0 the note's header, 1 the praise / reply-order
     * header, 2 the update tip. A reply with a parent is a sub-reply.
     */
    @Override
    public int getViewType(Parcelable item) {
        if (item instanceof NoteDetailHeader) {
            int number = ((NoteDetailHeader) item).getNumber();
            if (number == 1) {
                return detailHeaderAdapter.getItemViewType();
            } else if (number == 2) {
                return bodyTipAdapter.getItemViewType();
            }
            return noteHeaderAdapter.getItemViewType();
        } else if (item instanceof NoteText) {
            return textAdapter.getItemViewType();
        } else if (item instanceof NoteImage) {
            return imageProvider.getItemViewType();
        } else if (item instanceof AttachmentList) {
            return attachmentAdapter.getItemViewType();
        } else if (item instanceof RecommendNote) {
            return recommendAdapter.getItemViewType();
        } else if (item instanceof Banner) {
            return bannerAdapter.getItemViewType();
        } else if (item instanceof NoteReplyMoreBean) {
            return replyMoreAdapter.getItemViewType();
        } else if (item instanceof TopicReply && ((TopicReply) item).getParent_id() != -1L) {
            return subReplyAdapter.getItemViewType();
        }
        return replyAdapter.getItemViewType();
    }

    @Override
    protected void onItemClick(BaseViewHolder holder, View view, int position) {
        super.onItemClick(holder, view, position);
        Parcelable item = getItem(position);
        if (topicReplyListener != null && item instanceof TopicReply) {
            topicReplyListener.onTopicReplyClick((TopicReply) item);
        }
    }

    public void setTopicReplyListener(TopicReplyListener topicReplyListener) {
        this.topicReplyListener = topicReplyListener;
    }

    /** The reply, sub-reply and "more" rows report to the callback. */
    public void setReplyListener(TopicReplyCallback replyListener) {
        replyAdapter.setReplyListener(replyListener);
        subReplyAdapter.setReplyListener(replyListener);
        replyMoreAdapter.setReplyListener(replyListener);
    }

    public void setContentItemListener(DynamicNoteListener contentItemListener) {
        textAdapter.setContentListener(contentItemListener);
        imageProvider.setContentItemListener(contentItemListener);
        recommendAdapter.setContentItemListener(contentItemListener);
    }

    public void setNoteBodyListener(ViewNoteBody.NoteBodyListener noteBodyListener) {
        noteHeaderAdapter.setNoteBodyListener(noteBodyListener);
        detailHeaderAdapter.setNoteBodyListener(noteBodyListener);
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        replyAdapter.setNoteInfo(noteInfo);
        attachmentAdapter.setNote(noteInfo);
    }

    public void setUserAuth(UserAuth userAuth) {
        replyAdapter.setUserAuth(userAuth);
        subReplyAdapter.setUserAuth(userAuth);
    }

    /** A local note's images are not followed for upload. */
    public void setLocal(boolean local) {
        imageProvider.setLocal(local);
    }

    /** Where the note was opened from (CommonConstants.FROM_*), which the note's header shows by. */
    public void setFrom(int from) {
        noteHeaderAdapter.setDisplayMode(from);
    }

    public void setShowSign(boolean showSign) {
        noteHeaderAdapter.setShowSign(showSign);
    }

    /** The reply-order control: shown only when there is more than one reply to order. */
    public void setShow(boolean show) {
        detailHeaderAdapter.setShowSortView(show);
    }

    public void setReplyOrder(int replyOrder) {
        detailHeaderAdapter.setReplyOrder(replyOrder);
    }

    /** Whether the header's controls (reply order) take taps; off while the order changes. */
    public void setEnable(boolean enable) {
        detailHeaderAdapter.setReplyEnabled(enable);
    }

    public void setBodyVisibility(int visibility) {
        detailHeaderAdapter.setPraiseVisibility(visibility);
    }

    /** The header's "load all replies" link. */
    public void setFooterVisibility(int visibility) {
        detailHeaderAdapter.setLoadAllVisibility(visibility);
    }

    public void setCount(int count) {
        detailHeaderAdapter.setReplyCount(count);
    }

    /** The reply the screen was opened for, marked in the reply and sub-reply rows. */
    public void setReplyMeId(long replyMeId) {
        replyAdapter.setReplyMeId(replyMeId);
        subReplyAdapter.setReplyMeId(replyMeId);
    }

    /** When the note's replies were last loaded (ms). */
    public void setLastLoadTime(long lastLoadTime) {
        this.lastLoadTime = lastLoadTime;
    }

    /** Whether rows may be dragged (online notes with a network only). */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
