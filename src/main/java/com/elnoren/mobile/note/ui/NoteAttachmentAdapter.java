/*
 * Renders an AttachmentList item in a multi-type note list. It casts the item, gives its
 * attachments to an AttachmentViewLayout, and sets that layout up for note display. The note
 * passed to setNote is state shared by every bind. convert compares the current account's puid
 * with that note's creator to decide the long-press report option, and takes the current id from
 * the note.
 */
package com.elnoren.mobile.note.ui;

import android.os.Parcelable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import com.chad.library.adapter.base.provider.BaseItemProvider;

public class NoteAttachmentAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {

    /**
     * Set through setNote before any bind; convert reads the creator puid and the cid from it.
     */
    public NoteInfo note;

    @Override
    public int getItemViewType() {
        return 300;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_note_body_attachment;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Parcelable parcelable, int position) {
        AttachmentViewLayout attachmentViewLayout = baseViewHolder.getView(R.id.attachmentLayout);
        // Items reach this provider by the view type it returns (300), so the item is expected to
        // be an AttachmentList; any other Parcelable fails this cast.
        AttachmentList attachment = (AttachmentList) parcelable;
        attachmentViewLayout.setShowProgress(true);
        attachmentViewLayout.setAttachmentList(attachment.getAttachmentList());
        // The second argument is true when the viewer is not the note's creator. For example,
        // account puid a and creator b give true, and equal puids give false.
        AttachmentShareHelper.bindLayoutLongClickWithReport(attachmentViewLayout,
                !StringUtils3.isEqual(
                        AccountManager.getInstance().getAccount().getPuid(),
                        note.getCreaterPuid()
                )
        );
        attachmentViewLayout.setShowTailView(false);
        attachmentViewLayout.setVideoAttachmentExpend(true);
        if (note != null) {
            attachmentViewLayout.setCurrentId(note.getCid());
        }
        attachmentViewLayout.setFrom(CommonConstants.FROM_NOTE);
    }

    public void setNote(NoteInfo note) {
        this.note = note;
    }
}
