/*
 * Renders a folder-style card for two attachment kinds: type 10 carrying a notebook, and type 11
 * carrying a resource whose JSON content gives a folder name and share type. setAttachment clears
 * earlier listeners, then passes the payload to bindNoteBook or bindResource, or hides the card
 * when neither matches. Each binder sets the name and a private or shared folder icon through
 * setNoteBook or setResourceNoteBook. When clickable, it also installs a tap handler, which opens
 * the shared note list or an online preview, and a long-press handler that goes to the inherited
 * longClickListener. The constructors run init and bindViews so that the views exist before any
 * binding.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.gartetor.R;
import com.gartetor.loader.SSImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewAttachmentNoteBook extends ViewAttachment {

    public LayoutInflater layoutInflater;
    public Context context;
    public SSImageLoader imageLoader;

    public ImageView iconView;
    public TextView nameView;
    public View rlContainer;

    public ViewAttachmentNoteBook(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageLoader = SSImageLoader.getInstance();
        init(context);
    }

    public ViewAttachmentNoteBook(Context context) {
        super(context);
        imageLoader = SSImageLoader.getInstance();
        init(context);
    }

    @Override
    public void setAttachment(final Attachment attachment, boolean clickable) {
        if (attachment != null) {
            containerView.setVisibility(VISIBLE);
            // A card that is not clickable keeps no listeners from an earlier binding.
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);
            // Both branches return early, so only a null attachment, another type or a missing
            // payload reaches the hiding code below.
            if (attachment.getAttachmentType() == 10 && attachment.getAtt_notebook() != null) {
                bindNoteBook(attachment.getAtt_notebook(), clickable);
                return;
            } else if (attachment.getAttachmentType() == 11 && attachment.getAtt_resource() != null) {
                bindResource(attachment.getAtt_resource(), clickable);
                return;
            }
        }
        // Hiding also clears listeners, so a hidden card cannot act on a previous binding.
        containerView.setVisibility(GONE);
        containerView.setOnClickListener(null);
        containerView.setOnLongClickListener(null);
    }

    public final void init(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        containerView = layoutInflater.inflate(com.elnoren.mobile.R.layout.view_attachment_folder, null);
        containerView.setMinimumHeight((int) DimensionUtils.dpToPx(context, 70));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(containerView, layoutParams);
        bindViews(containerView);
    }


    public final void bindViews(View containerView) {
        iconView = (ImageView) containerView.findViewById(com.elnoren.mobile.R.id.ivIcon);
        rlContainer = containerView.findViewById(com.elnoren.mobile.R.id.rlcontainer);
        nameView = (TextView) findViewById(com.elnoren.mobile.R.id.tvName);
    }

    public final void bindNoteBook(final AttNoteBook noteBook, boolean clickable) {
        // Writes 0 into the attachment's own notebook model before it is displayed, so the change
        // is visible to any other holder of that object.
        noteBook.setTop(0);
        setNoteBook(noteBook);

        if (clickable) {
            containerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ShareNoteListActivity.class);
                    // ShareNoteListActivity receives the notebook id and name under these two
                    // keys.
                    intent.putExtra("noteBookCid", noteBook.getCid());
                    intent.putExtra("noteBookName", noteBook.getName());
                    getContext().startActivity(intent);
                }
            });

            containerView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onContentLongClick();
                    }
                    // True consumes the long press whether or not a listener is set, so no click
                    // follows it.
                    return true;
                }
            });
        }

    }

    public final void bindResource(final AttResource att_resource, boolean clickable) {
        // The resource is adapted into a fresh NoteBook just for display. The opened state starts
        // at -1 so that unparsable content shows the private folder icon.
        final NoteBook noteBook = new NoteBook();
        noteBook.setOpenedState(-1);
        try {
            JSONObject jObject = new JSONObject(att_resource.getContent());
            noteBook.setName(jObject.optString("folderName"));
            // optInt yields 0 when shareType is absent, and optString yields an empty string when
            // folderName is absent; both map to the private icon and a blank name.
            noteBook.setOpenedState(jObject.optInt("shareType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setResourceNoteBook(noteBook);

        if (clickable) {
            containerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // buildOnlinePreviewIntent may return null, and in that case the tap does
                    // nothing.
                    Intent intent = ResourceSelectorFragment.buildOnlinePreviewIntent(getContext(), att_resource);
                    if (intent != null) {
                        getContext().startActivity(intent);
                    }
                }
            });

            containerView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onContentLongClick();
                    }
                    return true;
                }
            });
        }

    }

    /**
     * Opened states 1, 2 and 3 all show the shared-folder icon; 0 and any other value show the
     * private one. When isShowIcon is false, the icon is hidden and no image is set.
     */
    private void setNoteBook(AttNoteBook noteBook) {
        TextHighlightUtils.setHighlighted(nameView, noteBook.getName());
        int res = R.drawable.ic_folder_private;
        if (noteBook.getOpenedState() == 0) {
            res = R.drawable.ic_folder_private;
        } else if (noteBook.getOpenedState() == 1) {
            res = R.drawable.ic_cloud_share_folder;
        } else if (noteBook.getOpenedState() == 2) {
            res = R.drawable.ic_cloud_share_folder;
        } else if (noteBook.getOpenedState() == 3) {
            res = R.drawable.ic_cloud_share_folder;
        } else {
            res = R.drawable.ic_folder_private;
        }
        if (!noteBook.isShowIcon()) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(res);
        }
    }

    /**
     * Uses the same mapping as setNoteBook, but for the NoteBook built in bindResource, whose
     * state is -1 when parsing failed, which gives the private icon.
     */
    private void setResourceNoteBook(NoteBook noteBook) {
        TextHighlightUtils.setHighlighted(nameView, noteBook.getName());
        int res = R.drawable.ic_folder_private;
        if (noteBook.getOpenedState() == 1) {
            res = R.drawable.ic_cloud_share_folder;
        } else if (noteBook.getOpenedState() == 2) {
            res = R.drawable.ic_cloud_share_folder;
        } else if (noteBook.getOpenedState() == 3) {
            res = R.drawable.ic_cloud_share_folder;
        } else {
            res = R.drawable.ic_folder_private;
        }
        if (!noteBook.isShowIcon()) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(res);
        }
    }

    public View getRlcontainer() {
        return rlContainer;
    }

    /**
     * Applies skin-dependent backgrounds to both the inner rlContainer and the outer
     * containerView, and a skinned colour to the name.
     */
    public void applyTheme() {
        rlContainer.setBackgroundResource(NightModeHelper.getSkinResId(context, com.elnoren.mobile.R.drawable.bg_circle_border_ff0099ff));
        containerView.setBackgroundResource(NightModeHelper.getSkinResId(context, com.elnoren.mobile.R.drawable.background));
        nameView.setTextColor(NightModeHelper.getSkinColor(context, com.elnoren.mobile.R.color.CommentTextColor));
    }
}
