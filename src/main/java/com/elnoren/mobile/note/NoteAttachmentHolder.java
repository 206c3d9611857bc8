/*
 * Keeps an ordered, in-memory list of attachment items, each pairing an Attachment with the
 * Parcelable it came from, and tracks whether that list has changed. Callers add or replace
 * parcelables through an AttachmentConverter, which turns one parcelable into zero or more
 * attachments. findItem decides whether each attachment updates an existing item or is appended as
 * a new one. bindAttachmentView pushes the current attachments into a view, and when the view
 * reports a removal it drops the item and rebinds. The query methods pick stored parcelables by
 * class and attachment type.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.common.BaseManager;

import java.util.ArrayList;
import java.util.List;

public class NoteAttachmentHolder extends BaseManager {

    /**
     * New attachments are appended, so list order is the order in which they were first added.
     */
    public ArrayList<AttachmentItem> items = new ArrayList<>();
    public AttachmentViewLayout attachmentView;
    /**
     * Set to true when an item is added or removed. Updating an existing item in place leaves it
     * as it was, and clear does not touch it either.
     */
    public boolean changed = false;

    public NoteAttachmentHolder(Context mContext) {
        super(mContext);
    }

    public void setAttachmentView(AttachmentViewLayout attachmentView) {
        this.attachmentView = attachmentView;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Wraps the single parcelable in a one-element list so it goes through the same matching as
     * addAttachments. Null input adds nothing.
     */
    public <T extends Parcelable> void addAttachment(T parcelable, AttachmentConverter<T> converter) {
        if (parcelable == null) {
            return;
        }
        List<T> parcelables = new ArrayList<>();
        parcelables.add(parcelable);
        addAttachments(parcelables, converter);
    }

    /**
     * Merges without removing anything. Each attachment that findItem matches overwrites that
     * item's attachment and parcelable and resets its state to 0. Any other attachment is appended
     * and marks the holder as changed. A null result from the converter ends the whole call, so
     * parcelables later in the list are not processed.
     */
    public <T extends Parcelable> void addAttachments(List<T> parcelables, AttachmentConverter<T> converter) {
        if (parcelables == null) {
            return;
        }
        for (T parcelable : parcelables) {
            List<Attachment> attachments = converter.toAttachments(parcelable);
            if (attachments == null) {
                return;
            }
            for (Attachment attachment : attachments) {
                AttachmentItem item = findItem(attachment);
                if (item == null) {
                    AttachmentItem newItem = new AttachmentItem();
                    newItem.attachment = attachment;
                    newItem.parcelable = parcelable;
                    items.add(newItem);
                    changed = true;
                } else {
                    item.attachment = attachment;
                    item.parcelable = parcelable;
                    item.state = 0;
                }
            }
        }
    }

    public void clear() {
        items.clear();
    }

    /**
     * Builds a new list each call, in item order, so changing the returned list does not change
     * items.
     */
    public ArrayList<Attachment> getAttachments() {
        ArrayList<Attachment> attachments = new ArrayList<>();
        if (!items.isEmpty()) {
            for (AttachmentItem item : items) {
                attachments.add(item.attachment);
            }
        }
        return attachments;
    }

    /**
     * Items match on attachment type and id; an attachment with an empty id never matches,
     * except a voice attachment, which matches on its local path.
     */
    public <T extends Parcelable> AttachmentItem findItem(Attachment attachment) {
        String id = AttachmentHelper.getAttachmentId(attachment);
        if (TextUtils.isEmpty(id) && attachment.getAttachmentType() != 26) {
            return null;
        }
        // Only items of the same attachment type are candidates. For example, two type-26
        // attachments with empty ids and equal local paths match each other.
        for (int i = 0; i < items.size(); i++) {
            AttachmentItem item = items.get(i);
            if (item.attachment.getAttachmentType() == attachment.getAttachmentType()) {
                if (!TextUtils.isEmpty(id) && TextUtils.equals(id, AttachmentHelper.getAttachmentId(item.attachment))) {
                    return item;
                } else if (attachment.getAttachmentType() == 26) {
                    // voice attachments without an id are matched by their local path
                    if (TextUtils.isEmpty(AttachmentHelper.getAttachmentId(attachment)) && TextUtils.equals(attachment.getAtt_voice().getLocal_Path(), item.attachment.getAtt_voice().getLocal_Path())) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * An item qualifies only if its parcelable is non-null, its runtime class is tClass or a
     * subclass, and its attachment type equals attachmentType. The unchecked cast is backed by the
     * isAssignableFrom test.
     */
    public <T extends Parcelable> ArrayList<T> getParcelablesOfType(Class<T> tClass, int attachmentType) {
        ArrayList<T> matches = new ArrayList<>();
        for (AttachmentItem item : items) {
            if (item.parcelable != null && tClass.isAssignableFrom(item.parcelable.getClass())) {
                if (item.attachment.getAttachmentType() == attachmentType) {
                    matches.add((T) item.parcelable);
                }
            }
        }
        return matches;
    }

    /**
     * Collects, in list order, the parcelables whose attachment type is 2 or 10. Items with a null
     * parcelable are left out.
     */
    public ArrayList<Parcelable> getMediaParcelables() {
        ArrayList<Parcelable> mediaItems = new ArrayList<>();
        for (AttachmentItem item : items) {
            if (item.parcelable != null) {
                if (item.attachment.getAttachmentType() == 2
                        || item.attachment.getAttachmentType() == 10) {
                    mediaItems.add((Parcelable) item.parcelable);
                }
            }
        }
        return mediaItems;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * state is 0 for a live item. replaceAttachments sets it to 1 to mark the item for removal.
     */
    public class AttachmentItem<T> {
        public Attachment attachment;
        public T parcelable;
        public int state = 0;
    }

    /**
     * Returns at once when no view is set or the list is empty. After the last item is removed,
     * the rebind inside the callback therefore does nothing. The callback removes the first item
     * whose attachment equals the removed one, rebinds, and then notifies the listener.
     */
    public void bindAttachmentView(final AttachmentChangeListener listener) {
        if (attachmentView == null || items == null || items.isEmpty()) return;
        attachmentView.setAttachmentList(getAttachments());
        attachmentView.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(Attachment attachment) {
                for (AttachmentItem item : items) {
                    if (item.attachment.equals(attachment)) {
                        // The break right after remove is required: continuing the for-each over a
                        // modified ArrayList would throw ConcurrentModificationException.
                        items.remove(item);
                        setChanged(true);
                        break;
                    }
                }
                bindAttachmentView(listener);
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });
    }

    public interface AttachmentChangeListener {
        void onChanged();
    }

    /**
     * Makes the items of the converter's type match the given parcelables. All such items are
     * first marked with state 1. Each incoming attachment either revives a matching item (state
     * back to 0) or is appended. A final pass deletes whatever is still marked. Items of other
     * parcelable classes are untouched. Example: existing items A and B, incoming attachments
     * matching B plus a new C, gives B and C.
     */
    public <T extends Parcelable> void replaceAttachments(List<T> parcelables, AttachmentConverter<T> converter) {
        if (parcelables == null) {
            return;
        }
        //更新不存在的标记为删除
        for (AttachmentItem item : items) {
            // Uses exact class equality, unlike getParcelablesOfType, so instances of a subclass
            // are not marked.
            if (item.parcelable != null && item.parcelable.getClass() == converter.getType()) {
                item.state = 1;
            }
        }
        for (T parcelable : parcelables) {
            List<Attachment> attachments = converter.toAttachments(parcelable);
            if (attachments == null) {
                // Only this parcelable is skipped; the removal pass still runs.
                continue;
            }
            for (Attachment attachment : attachments) {
                AttachmentItem item = findItem(attachment);
                if (item == null) {
                    AttachmentItem newItem = new AttachmentItem();
                    newItem.attachment = attachment;
                    newItem.parcelable = parcelable;
                    items.add(newItem);
                    changed = true;
                } else {
                    item.attachment = attachment;
                    item.parcelable = parcelable;
                    item.state = 0;
                }
            }
        }
        //删除更新掉的
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).state == 1) {
                items.remove(i);
                changed = true;
            }
        }
    }

    /**
     * getType names the class that replaceAttachments compares stored parcelables against.
     * toAttachments may return several attachments for one parcelable, or null.
     */
    public interface AttachmentConverter<T> {

        Class<T> getType();

        List<Attachment> toAttachments(T parcelable);
    }
}
