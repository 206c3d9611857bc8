/*
 * Keeps its own copy of the attachment list and rebuilds every child view from it whenever the
 * list, edit mode, spacing, tail space or common-use listener changes. bindViews is the one place
 * views are made. It asks AttachmentViewFactory for a view per attachment, sets its status, wraps
 * the view's open callback, and hooks up the remove, long-press and common-use handlers. Removing
 * an item edits the copied list, rebuilds, and then tells the listener.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

import attachment2.AttachmentViewFactory;

/**
 * Shows a list of attachments one under another, each in the view its type has. In edit mode each
 * item shows its remove button; removing takes the item out and tells the OnItemRemovedListener.
 * A tap opens the attachment unless an OnItemClickListener takes it.
 */
public class AttachmentViewLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(boolean removeIsClicked, AttachmentView attachmentView);
    }

    public interface OnItemLongClickListener {
        /** editMode tells whether the items are being edited; returns whether the press was used. */
        boolean onItemLongClick(boolean editMode, AttachmentView attachmentView);
    }

    public interface OnItemRemovedListener {
        void onItemRemoved(Attachment attachment);
    }

    public interface OnItemAddCommonUseListener {
        void onItemAddCommonUse(Attachment attachment);
    }

    /**
     * The layout's own copy, with nulls dropped; changing the caller's list afterwards shows
     * nothing until the list is set again.
     */
    private final List<Attachment> attachments = new ArrayList<>();
    /**
     * Views in display order. An attachment the factory has no view for is left out, so index i
     * here need not match index i in attachments.
     */
    private final List<AttachmentView> attachmentViews = new ArrayList<>();
    private boolean editMode;
    private boolean showTailView = true;
    private boolean showProgress;
    private boolean videoAttachmentExpend;
    private int itemSpacing;
    private int from;
    private String currentId;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnItemRemovedListener onItemRemovedListener;
    private OnItemAddCommonUseListener onItemAddCommonUseListener;

    public AttachmentViewLayout(Context context) {
        this(context, null);
    }

    public AttachmentViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 8 dp in pixels, truncated to an int; at a density of 2.0 that is 16 px.
        itemSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    public void setAttachmentList(List<Attachment> list) {
        setAttachmentList(list, 0);
    }

    /** Shows the attachments from startIndex on; a null list or an index past its end shows none. */
    public void setAttachmentList(List<Attachment> list, int startIndex) {
        attachments.clear();
        if (list != null) {
            // A negative startIndex counts as 0. Example: for [a, null, c, d] with startIndex 1,
            // the layout shows c and d.
            for (int i = Math.max(0, startIndex); i < list.size(); i++) {
                if (list.get(i) != null) {
                    attachments.add(list.get(i));
                }
            }
        }
        bindViews();
    }

    /**
     * The raw list is cast without checking its elements; they are only used as Attachment once
     * bindViews reads them.
     */
    @SuppressWarnings("unchecked")
    public void setItems(ArrayList list, int startIndex) {
        setAttachmentList((List<Attachment>) list, startIndex);
    }

    public int getAttachmentListSize() {
        return attachments.size();
    }

    public AttachmentView getAttachmentView(int index) {
        return index >= 0 && index < attachmentViews.size() ? attachmentViews.get(index) : null;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        bindViews();
    }

    /** A space after the last item, so what follows the list does not touch it. */
    public void setShowTailView(boolean showTailView) {
        this.showTailView = showTailView;
        bindViews();
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setVideoAttachmentExpend(boolean videoAttachmentExpend) {
        this.videoAttachmentExpend = videoAttachmentExpend;
    }

    public boolean isVideoAttachmentExpend() {
        return videoAttachmentExpend;
    }

    /** The space between items, in the given TypedValue unit. */
    public void setItemSpacing(float spacing, int unit) {
        itemSpacing = (int) TypedValue.applyDimension(unit, spacing, getResources().getDisplayMetrics());
        bindViews();
    }

    /** Where the attachments are shown (a CommonConstants FROM_ value) and the id of that place. */
    public void setFrom(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public String getCurrentId() {
        return currentId;
    }

    /**
     * No rebuild is needed, because the handlers made in bindViews read this field each time they
     * fire; a new listener takes effect at once.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void setOnItemRemovedListener(OnItemRemovedListener listener) {
        this.onItemRemovedListener = listener;
    }

    /**
     * Rebuilds so that the common-use button is turned on and wired for every item; passing null
     * rebuilds with no button turned on.
     */
    public void setOnItemAddCommonUseListener(OnItemAddCommonUseListener listener) {
        this.onItemAddCommonUseListener = listener;
        bindViews();
    }

    private void bindViews() {
        removeAllViews();
        attachmentViews.clear();
        for (int i = 0; i < attachments.size(); i++) {
            final Attachment attachment = attachments.get(i);
            final AttachmentView view = AttachmentViewFactory.createView(getContext(), attachment);
            if (view == null) {
                continue;
            }
            view.setAttachment(attachment);
            view.setStatus(editMode ? AttachmentView.STATUS_REMOVABLE : AttachmentView.STATUS_NORMAL);
            view.bindAttachment();
            // Saved before setOperationCallback runs, so the wrapper below can still reach the
            // view's own open action.
            final AttachmentView.OperationCallback open = view.operationCallback;
            view.setOperationCallback(new AttachmentView.OperationCallback() {
                @Override
                public void onOperation(Attachment target) {
                    // A set OnItemClickListener takes the tap with removeIsClicked false; the
                    // view's own action runs only when there is no such listener.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(false, view);
                    } else if (open != null) {
                        open.onOperation(target);
                    }
                }
            });
            // The remove button of an item in edit mode tells the view's click listeners.
            view.addClickListener(new AttachmentView.OnAttachmentClickListener() {
                @Override
                public void onAttachmentClick(Attachment target) {
                    // The click listener hears of the removal first, with removeIsClicked true.
                    // The item is removed whether or not a listener is set.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(true, view);
                    }
                    removeAttachment(target);
                }
            });
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no listener this returns false, so the press is not consumed and the
                    // view's default long-press handling goes on.
                    return onItemLongClickListener != null && onItemLongClickListener.onItemLongClick(editMode, view);
                }
            });
            if (onItemAddCommonUseListener != null) {
                view.setCommonUseButtonVisible(true);
                view.setOnAddCommonUseListener(new AttachmentView.OnAddCommonUseListener() {
                    @Override
                    public void onCommonUseAdd(Attachment target) {
                        onItemAddCommonUseListener.onItemAddCommonUse(target);
                    }
                });
            }
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The margin goes on every view after the first one actually added, so a skipped
            // attachment never leaves a gap at the top.
            if (!attachmentViews.isEmpty()) {
                params.topMargin = itemSpacing;
            }
            addView(view, params);
            attachmentViews.add(view);
        }
        // The tail space is one itemSpacing high and is added only when at least one item is
        // shown.
        if (showTailView && !attachmentViews.isEmpty()) {
            addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, itemSpacing));
        }
    }

    private void removeAttachment(Attachment attachment) {
        // List.remove uses equals and drops the first match. If nothing matched, as when the item
        // was already removed, the layout is not rebuilt and the listener is not told.
        if (attachments.remove(attachment)) {
            // The rebuild happens before the listener runs, so within onItemRemoved
            // getAttachmentListSize already counts one less.
            bindViews();
            if (onItemRemovedListener != null) {
                onItemRemovedListener.onItemRemoved(attachment);
            }
        }
    }
}
