/*
 * Renders a book attachment in one of two layouts inside one inflated view. bindAttachment checks
 * the attachment's type code. It then picks the compact layout when the book has no extract and
 * the extract layout otherwise, hiding the other container. Both layouts load the cover through
 * loadCover, which shrinks the URL with resizeCoverUrl before handing it to ImageLoader2. Both
 * also send a tap on the whole view to operationCallback. The view fields are filled once by
 * findViews in the constructor, so bindAttachment can be called again to rebind the same views.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttBook;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;
import com.gartetor.util.ImageLoader2;

public class AttachmentViewBook extends AttachmentView {

    /**
     * Views of the compact layout; container is the group passed with removeView to
     * adjustRightMargin.
     */
    public RelativeLayout oldStyleContainer;
    public RoundedImageView iconImage;
    public TextView titleView;
    public TextView contentView;
    public ImageView removeView;
    public ViewGroup container;

    /**
     * Views of the extract layout, used only when the book carries an extract.
     */
    public RelativeLayout newStyleContainer;
    public RelativeLayout attachmentLayout;
    public RoundedImageView coverImage;
    public TextView bookNameView;
    public TextView bookAuthorView;
    public TextView extractFromView;
    public TextView bookContentView;

    public AttachmentViewBook(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewBook(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewBook(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before findViews runs, otherwise every lookup
        // there finds nothing and the fields stay null.
        View.inflate(getContext(), R.layout.lib_attachment_view_book, this);
        findViews();
    }

    /**
     * Returns the compact layout's title, even while the extract layout is the one shown.
     */
    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {
        // With no attachment, or any type code other than 39, the base class reset() is called and
        // nothing else is bound.
        if (attachment == null || attachment.getAttachmentType() != 39) {
            reset();
            return;
        }
        AttBook book = attachment.getAtt_book();
        // An empty extract selects the compact layout; anything else selects the extract layout
        // below.
        if (CommonUtils2.isEmpty(book.getBookExtract())) {
            oldStyleContainer.setVisibility(VISIBLE);
            newStyleContainer.setVisibility(GONE);

            loadCover(book.getBookCoverUrl(), iconImage);

            titleView.setText(book.getBookTitle());
            String content = book.getBookContent();
            // A blank description hides its line instead of leaving an empty row.
            if (CommonUtils2.isBlank(content)) {
                contentView.setVisibility(GONE);
            } else {
                contentView.setText(content);
                contentView.setVisibility(VISIBLE);
            }
            // The remove button appears only when status is 1, and its tap goes to
            // notifyClickListeners rather than to operationCallback.
            if (status == 1) {
                removeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        notifyClickListeners();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                removeView.setVisibility(VISIBLE);
            } else {
                removeView.setVisibility(View.GONE);
            }
            adjustRightMargin(removeView, container);

            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // A click that CommonUtils2 reports as throttled is dropped; the exit call is
                    // still made, so each enter is paired with an exit.
                    if (CommonUtils2.isClickThrottled()) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (operationCallback != null) {
                        operationCallback.onOperation(attachment);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            oldStyleContainer.setVisibility(GONE);
            newStyleContainer.setVisibility(VISIBLE);

            // The cover, name and author block is shown only when the book has a link; the source
            // line and excerpt below are set either way.
            if (!CommonUtils2.isEmpty(book.getBookUrl())) {
                attachmentLayout.setVisibility(VISIBLE);
                loadCover(book.getBookCoverUrl(), coverImage);
                bookNameView.setText(book.getBookTitle());
                bookAuthorView.setText(book.getBookAuthor());
            } else {
                attachmentLayout.setVisibility(GONE);
            }
            // Builds the source line as the resource prefix, then the title inside 《》 marks, then
            // the chapter between # signs; for the title "Tides" and chapter 4 the text is the
            // prefix followed by " 《Tides》 #4#".
            extractFromView.setText(new StringBuilder().append(getContext().getResources().getString(R.string.lib_attachment__epub_extracted_from)).append(" 《").append(book.getBookTitle()).append("》 ").append('#').append(book.getBookChapter()).append('#'));
            bookContentView.setText(book.getBookContent());
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (CommonUtils2.isClickThrottled()) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (operationCallback != null) {
                        operationCallback.onOperation(attachment);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Asks ImageUrlUtils for a 120 by 120 variant of the URL; a blank or null URL is returned
     * unchanged.
     */
    public final String resizeCoverUrl(String url) {
        if (!CommonUtils2.isBlank(url)) {
            return ImageUrlUtils.sizeUrl(url, 120, 120);
        }
        return url;
    }

    /**
     * Looks up every view field in the inflated layout and gives the compact container its default
     * border background.
     */
    public final void findViews() {
        oldStyleContainer = findViewById(R.id.oldStyleParent);
        iconImage = (RoundedImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        container = (ViewGroup) findViewById(R.id.rlContainer);
        newStyleContainer = findViewById(R.id.newStyleParent);
        attachmentLayout = findViewById(R.id.attachmentLayout);
        bookAuthorView = findViewById(R.id.bookAuthorTv);
        bookNameView = findViewById(R.id.bookNameTv);
        coverImage = findViewById(R.id.iconCover);
        extractFromView = findViewById(R.id.extractFromTv);
        bookContentView = findViewById(R.id.contentTv);
        oldStyleContainer.setBackgroundResource(R.drawable.lib_attachment_bg_circle_border_f4f5f6);
    }

    /**
     * Loads the resized cover into holder, passing a default header drawable to ImageLoader2.
     */
    public final void loadCover(String coverUrl, RoundedImageView holder) {
        ImageLoader2.loadImage(getContext(), resizeCoverUrl(coverUrl), holder, R.drawable.lib_attachment_bg_img_default_att_header);
    }

    /**
     * Replaces only the compact container's background, so the extract layout keeps its own;
     * before findViews has set the container, the call does nothing.
     */
    @Override
    public void setAttBackground(Drawable drawable) {
        if (oldStyleContainer != null) {
            oldStyleContainer.setBackground(drawable);
        }
    }
}
