/*
 * Shows one attachment in a full-size layout, for search results, by building a new attachment
 * view or reusing a cached one that is not attached to any parent. A long-click listener set on
 * this layout is also installed on the current attachment view, and it is handed that attachment
 * view rather than the view that was pressed. setAttachment must run before
 * setOnLongClickListener, because the listener is installed on whichever attachment view is
 * current at that moment.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import attachment2.AttachmentViewFactory;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewUnsupportedType;
import com.elnoren.mobile.chat.util.AttachmentCache;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 卡片解析类.
 */
public class AttachmentMessageForSearchView extends RelativeLayout {
    public AttachmentView attachmentView;

    public AttachmentMessageForSearchView(Context context) {
        super(context);
        init();
    }

    public final void init() {
    }

    public AttachmentMessageForSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The factory chooses the view class for the attachment; setAttachment has to come before
     * bindAttachment so the bind has data to fill the view with.
     */
    public final void createAttachmentView(Attachment attachment) {
        attachmentView = AttachmentViewFactory.createView(getContext(), attachment);
        attachmentView.setAttachment(attachment);
        attachmentView.bindAttachment();

    }

    /**
     * Clears the previous child first, so the layout holds at most one attachment view. A null
     * attachment builds the unsupported-type view and adds it to the layout.
     */
    public void setAttachment(Attachment attachment) {
        attachmentView = null;
        removeAllViews();
        if (attachment == null) {
            //显示不支持的附件类型
            attachmentView = new AttachmentViewUnsupportedType(getContext());
            addView(attachmentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // A cached view is reused only when it has no parent, because Android allows a view
            // only one parent and addView throws for a view that is still attached elsewhere.
            // Otherwise a fresh view is built and stored in the entry, so the next detached use
            // can take it.
            AttachmentCache.CacheEntry entry =
                    AttachmentCache.getInstance().findEntry(attachment);
            if (entry != null) {
                View cacheView = entry.getView();
                if (cacheView == null || cacheView.getParent() != null) {
                    createAttachmentView(attachment);
                    entry.setView(attachmentView);
                } else {
                    attachmentView = (AttachmentView) cacheView;
                }
            } else {
                createAttachmentView(attachment);
            }
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The same MATCH_PARENT parameters are used on every path, so the attachment view
            // always fills this layout.
            addView(attachmentView, lp);
        }
    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
        // A null listener clears the child's listener too, so long presses on the attachment no
        // longer reach any handler.
        if (listener == null) {
            attachmentView.setOnLongClickListener(null);
        } else {
            attachmentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    // The caller gets attachmentView, not v, and true is returned so the press is
                    // consumed.
                    listener.onLongClick(attachmentView);
                    NBSActionInstrumentation.onLongClickEventExit();
                    return true;
                }
            });
        }
    }

}
