/*
 * Renders a note attachment as a card. The constructors run init, which inflates the layout, and
 * bindViews, which caches the child views and the thumbnail's layout size; both must finish before
 * setAttachment runs. setAttachment shows the card only for type-2 attachments that carry a note.
 * It fills the title, body and creator name, picks fallback titles, gets a sized thumbnail URL
 * from getImageUrl, and then sizes and loads the thumbnail. When both title and body are shown,
 * the thumbnail step is posted until the body's line count is known, and the boundNote field lets
 * a late runnable detect that the view was rebound. A tap opens ShowNoteActivity for the note, and
 * a long press goes to the inherited longClickListener.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;
import url.UrlBuilder;

public class ViewAttachmentNote extends ViewAttachment {

    public LayoutInflater layoutInflater;
    public Context context;
    public SSImageLoader imageLoader;
    public ImageView imageView;
    public TextView titleView;
    public TextView contentView;
    public TextView groupView;
    public TextView tagView;
    public View rlContainer;
    /**
     * The note from the most recent successful binding, or null after the card is hidden; posted
     * runnables compare against it to detect that they are stale.
     */
    private AttNote boundNote;
    /**
     * Thumbnail size taken from the inflated layout in bindViews; it is restored whenever the
     * thumbnail is not switched to 60x60 dp, so a recycled view does not keep an earlier binding's
     * size.
     */
    private int defaultImageWidth;
    private int defaultImageHeight;

    /**
     * Read only inside setAttachment to pick the creator name colour (blue #FF0099ff when true,
     * grey #FF999999 otherwise), so setUserNameUsed must be called before binding to take effect.
     */
    public boolean userNameUsed = true;

    public ViewAttachmentNote(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageLoader = SSImageLoader.getInstance();
        init(context);
    }

    public ViewAttachmentNote(Context context) {
        super(context);
        imageLoader = SSImageLoader.getInstance();
        init(context);
    }

    @Override
    public void setAttachment(final Attachment attachment, boolean clickable) {
        // 如果是笔记
        if (attachment != null && attachment.getAttachmentType() == 2 && (attachment.getAtt_note() != null)) {
            final AttNote attNote = attachment.getAtt_note();
            boundNote = attNote;
            containerView.setVisibility(VISIBLE);

            if (StringUtils3.isEmpty(attNote.getTitle())) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(attNote.getTitle());
                titleView.setVisibility(View.VISIBLE);
            }

            if (StringUtils3.isEmpty(attNote.getContentTxt())) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setText(attNote.getContentTxt());
                contentView.setVisibility(View.VISIBLE);
            }

            // A note that has images but no title and no body still gets a visible title, a fixed
            // label, so the card is not left with only a picture.
            if (attNote.getImages() != null && !attNote.getImages().isEmpty() && StringUtils3.isEmpty(attNote.getTitle()) && StringUtils3.isEmpty(attNote.getContentTxt())) {
                titleView.setText("图片");
                titleView.setVisibility(View.VISIBLE);
            }

            groupView.setText(attNote.getCreatorName());
            groupView.setVisibility(View.VISIBLE);

            final String imageUrl = getImageUrl(attNote);
            // Checks the image URL directly, because imageView's visibility is only decided
            // further down.
            if (StringUtils3.isEmpty(imageUrl) && titleView.getVisibility() == View.GONE && contentView.getVisibility() == View.GONE) {
                titleView.setText(context.getString(R.string.tab_note));
                titleView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(GONE);
            }
            if (userNameUsed) {
                groupView.setTextColor(Color.parseColor("#FF0099ff"));
            } else {
                groupView.setTextColor(Color.parseColor("#FF999999"));
            }
            // With both texts visible, the title is limited to one line, and thumbnail sizing is
            // deferred with post so that contentView can lay out its new text before getLineCount
            // is read.
            if (titleView.getVisibility() == View.VISIBLE && contentView.getVisibility() == View.VISIBLE) {
                titleView.setMaxLines(1);
                contentView.setTextSize(12);
                contentView.setTextColor(Color.parseColor("#999999"));
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        // If setAttachment ran again, or the card was hidden, before this runnable
                        // executed, boundNote no longer matches and the runnable leaves the
                        // thumbnail alone.
                        if (boundNote != attNote) {
                            return;
                        }
                        if (StringUtils3.isEmpty(imageUrl)) {
                            imageView.setVisibility(GONE);
                        } else {
                            // Only a two-line body makes the thumbnail 60x60 dp. Any other line
                            // count restores the size from the inflated layout.
                            if (contentView.getLineCount() == 2) {
                                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                layoutParams.width = (int) DimensionUtils.dpToPx(context, 60);
                                layoutParams.height = (int) DimensionUtils.dpToPx(context, 60);
                                imageView.setLayoutParams(layoutParams);
                            } else {
                                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                layoutParams.width = defaultImageWidth;
                                layoutParams.height = defaultImageHeight;
                                imageView.setLayoutParams(layoutParams);
                            }
                            ImageLoader2.loadImage(context, imageUrl, imageView, R.drawable.bg_img_default_att_header);
                            imageView.setVisibility(VISIBLE);
                        }
                    }
                });
            } else {
                // Without both texts, the line count is irrelevant, so the thumbnail is sized and
                // loaded at once, always at the layout's default size.
                if (StringUtils3.isEmpty(imageUrl)) {
                    imageView.setVisibility(GONE);
                } else {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.width = defaultImageWidth;
                    layoutParams.height = defaultImageHeight;
                    imageView.setLayoutParams(layoutParams);
                    ImageLoader2.loadImage(context, imageUrl, imageView, R.drawable.bg_img_default_att_header);
                    imageView.setVisibility(VISIBLE);
                }
                // Text-only notes get larger, darker body text (14sp, #333333); otherwise it is
                // 12sp, #999999. The posted branch above also sets 12sp, #999999.
                if (titleView.getVisibility() == View.GONE && contentView.getVisibility() == View.VISIBLE) {
                    contentView.setTextSize(14);
                    contentView.setTextColor(Color.parseColor("#333333"));
                } else {
                    contentView.setTextSize(12);
                    contentView.setTextColor(Color.parseColor("#999999"));
                }
            }

            if (clickable) {
                containerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps are dropped while CommonUtils2.isClickThrottledFor(1000) returns
                        // true.
                        if (CommonUtils2.isClickThrottledFor(1000)) {
                            return;
                        }
                        // ShowNoteActivity receives the note id, its notebook id and name, the
                        // cooperate flag, and a source marker saying it was opened from an
                        // attachment.
                        Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                        intent.putExtra(CommonConstants.EXTRA_SOURCE, CommonConstants.SOURCE_ATTACHMENT);
                        intent.putExtra("isCooperateNoteNew", attNote.isCooperateNote());
                        intent.putExtra("notebookCid", attNote.getNoteBookCid());
                        intent.putExtra("notebookName", attNote.getNoteBookName());
                        intent.putExtra("noteId", attNote.getCid());
                        getContext().startActivity(intent);
                    }
                });

                containerView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (longClickListener != null) {
                            longClickListener.onContentLongClick();
                        }
                        // Returning true consumes the long press even when no listener is set, so
                        // a click does not also fire after it.
                        return true;
                    }
                });
            } else {
                // Clearing the listeners and the clickable flags keeps a recycled card from
                // running handlers from an earlier clickable binding.
                containerView.setOnClickListener(null);
                containerView.setOnLongClickListener(null);
                containerView.setClickable(false);
                containerView.setLongClickable(false);
            }
        } else {
            containerView.setVisibility(GONE);
            boundNote = null;
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);
            groupView.setOnClickListener(null);
            groupView.setOnLongClickListener(null);
        }
    }

    /**
     * Returns null when the note has no images; otherwise it uses only the first image URL and
     * asks ImageUrlUtils for a version 68 dp wide. The rw/rh query parameters keep the aspect
     * ratio, in integer arithmetic. For example, with 68 dp = 136 px, rw=400 and rh=300 give
     * height 300*136/400 = 102 and shapedUrl(url, 136, 102, 1). If either parameter is missing,
     * zero or fails to parse, the request is a square of 136x136. An empty first entry is returned
     * unchanged, and setAttachment treats it as no image.
     */
    public final String getImageUrl(AttNote attNote) {
        String imageUrl = null;
        int width = (int) DimensionUtils.dpToPx(context, 68);
        if (attNote.getImages() != null && !attNote.getImages().isEmpty()) {
            imageUrl = attNote.getImages().get(0);
            if (!StringUtils3.isEmpty(imageUrl)) {
                int wi = 0;
                int heigh = 0;
                try {
                    String rw = UrlBuilder.getParameter(imageUrl, "rw", "");
                    if (!StringUtils3.isEmpty(rw)) {
                        wi = Integer.parseInt(rw);
                    }
                    String rh = UrlBuilder.getParameter(imageUrl, "rh", "");
                    if (!StringUtils3.isEmpty(rh)) {
                        heigh = Integer.parseInt(rh);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (wi != 0 && heigh != 0) {
                    heigh = Math.round(heigh * width / wi);
                    wi = width;
                    imageUrl = ImageUrlUtils.shapedUrl(imageUrl, wi, heigh, 1);
                } else {
                    wi = width;
                    imageUrl = ImageUrlUtils.shapedUrl(imageUrl, wi, wi, 1);
                }

            }
        }
        return imageUrl;
    }

    public final void init(Context context) {
        this.context = context;

        layoutInflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout's root parameters are replaced by the
        // match-parent width and wrap-content height set below; containerView must be assigned
        // before bindViews reads from it.
        containerView = layoutInflater.inflate(R.layout.view_attachment_note, null);
        containerView.setMinimumHeight((int) DimensionUtils.dpToPx(context, 70));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(containerView, layoutParams);
        bindViews(containerView);
    }


    public final void bindViews(View containerView) {
        imageView = (ImageView) containerView.findViewById(R.id.ivImage);
        // Captured before any binding changes the thumbnail's layout params, so these are the
        // sizes from the XML.
        defaultImageWidth = imageView.getLayoutParams().width;
        defaultImageHeight = imageView.getLayoutParams().height;
        titleView = (TextView) containerView.findViewById(R.id.tvTitle);
        contentView = (TextView) containerView.findViewById(R.id.tvContent);
        groupView = (TextView) containerView.findViewById(R.id.tvGroup);
        tagView = (TextView) containerView.findViewById(R.id.tv_tag);
        rlContainer = containerView.findViewById(R.id.rlcontainer);
    }


    public void setUserNameUsed(boolean isUser) {
        this.userNameUsed = isUser;
    }

    public View getRlcontainer() {
        return rlContainer;
    }

    /**
     * Applies skin-dependent background and colours. setAttachment sets contentView's colour
     * itself, so a later bind replaces the body colour applied here.
     */
    public void applyTheme() {
        rlContainer.setBackgroundResource(NightModeHelper.getSkinResId(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
        contentView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }
}
