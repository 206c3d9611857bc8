/*
 * Shows a subject-related attachment of types 3 to 6 as either a subject card or a chapter card,
 * chosen by the category of its subject data. The constructor inflates both layouts into this
 * view, caches their children and installs subjectCallback as the operation callback. By default,
 * then, a whole-view click goes to defaultOperationCallback and a tap on the chapter source line
 * downloads the attachment. bindAttachment shows one layout, fills it, sets up the remove button
 * when status is 1 and installs the listeners; a common-use button forwards to
 * onAddCommonUseListener.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util4.CommonUtils2;
import com.gartetor.util.ImageLoader2;
import app.util4.ImageUrlUtils;

import attachment2.AttachmentServiceLocator;

/**
 * 学科
 */
@NBSInstrumented
public class AttachmentViewSubject extends AttachmentView {

    public LinearLayout subjectLayout;
    public RoundedImageView subjectIcon;
    public TextView subjectTitle;
    public TextView subjectAuthor;

    public LinearLayout chapterLayout;
    public RoundedImageView chapterIcon;
    public TextView chapterTitle;
    public TextView chapterSource;
    public ImageView removeButton;
    public ImageView commonUseButton;


    public AttachmentViewSubject(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewSubject(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewSubject(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_subject, this, true);
        // Instance field initializers run right after super(...) returns, so subjectCallback is
        // already built here. A callback set later through setOperationCallback replaces it.
        operationCallback = subjectCallback;

        subjectLayout = findViewById(R.id.subject);
        subjectIcon = findViewById(R.id.iv_subject_icon);
        subjectTitle = findViewById(R.id.tv_subject_title);
        subjectAuthor = findViewById(R.id.tv_subject_author);

        chapterLayout = findViewById(R.id.chapter);
        chapterIcon = findViewById(R.id.iv_chapter_icon);
        chapterTitle = findViewById(R.id.tv_chapter_title);
        chapterSource = findViewById(R.id.tv_chapter_source);

        removeButton = findViewById(R.id.iv_remove);
        commonUseButton = findViewById(R.id.iv_add_common_use);

    }

    /**
     * Wired in setupClickListeners; when no onAddCommonUseListener is set, it does nothing beyond
     * the instrumentation calls.
     */
    private void onCommonUseClicked(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (onAddCommonUseListener != null) {
            onAddCommonUseListener.onCommonUseAdd(attachment);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View getAttTitleView() {
        // Category 0 means the subject layout is shown, so its title is returned; any other
        // category returns the chapter title, matching the choice in bindAttachment. Returns null
        // when nothing is bound.
        if (attachment != null) {
            return attachment.getAtt_subject().getCategory() == 0 ? subjectTitle : chapterTitle;
        }
        return null;
    }

    @Override
    public void bindAttachment() {
        // Types 3, 4, 5 and 6 are the only ones rendered. A null attachment maps to type 0, so it
        // fails the same test.
        int type = attachment != null ? attachment.getAttachmentType() : 0;
        boolean isAttSubject = type == 3 || type == 4
                || type == 5 || type == 6;
        if (attachment == null || attachment.getAtt_subject() == null || !isAttSubject) {
            reset();
            return;
        }

        AttSubject attSubject = attachment.getAtt_subject();

        if (attSubject.getCategory() == 0) {
            // subject
            subjectLayout.setVisibility(VISIBLE);
            chapterLayout.setVisibility(GONE);

            if (CommonUtils2.isBlank(attSubject.getSubjectLogo())) {
                subjectIcon.setVisibility(GONE);
            } else {
                String logoUrl = buildLogoUrl(attSubject.getSubjectLogo());
                ImageLoader2.loadImage(getContext(), logoUrl, subjectIcon, R.drawable.lib_attachment_icon_default_image);
                subjectIcon.setVisibility(VISIBLE);
            }

            subjectTitle.setText(attSubject.getSubjectTitle());
            subjectAuthor.setText(attSubject.getSubjectDescription());

        } else {
            // chapter
            subjectLayout.setVisibility(GONE);
            chapterLayout.setVisibility(VISIBLE);

            chapterTitle.setText(attSubject.getChapterTitle());

            if (CommonUtils2.isBlank(attSubject.getChapterLogo())) {
                chapterIcon.setVisibility(GONE);
            } else {
                String logoUrl = buildLogoUrl(attSubject.getChapterLogo());
                ImageLoader2.loadImage(getContext(), logoUrl, chapterIcon, R.drawable.lib_attachment_icon_default_image);
                chapterIcon.setVisibility(VISIBLE);
            }
            // The three-character prefix gets the #FF999999 span below and the rest gets the
            // #FF0099ff span. The subject title in book-title marks is preferred, and only when it
            // is blank does the type pick a bracketed label. For example, the title 数学 gives
            // 来自-《数学》, seven characters, coloured over indices 0 to 3 and 3 to 7; a blank title
            // with type 3 gives 来自-[专题].
            String source = "来自-";
            if (!CommonUtils2.isBlank(attSubject.getSubjectTitle())) {
                source += ("《" + attSubject.getSubjectTitle() + "》");
            } else {
                // The type was already checked to be 3, 4, 5 or 6, so one of these branches always
                // matches.
                if (attachment.getAttachmentType() == 3) {
                    source += "[专题]";
                } else if (attachment.getAttachmentType() == 6) {
                    source += "[期刊]";
                } else if (attachment.getAttachmentType() == 4) {
                    source += "[报纸]";
                } else if (attachment.getAttachmentType() == 5) {
                    source += "[网络阅读]";
                }
            }
            SpannableString ss = new SpannableString(source);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 3, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            chapterSource.setText(ss);
        }

        if (status == 1) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Only one of the two layouts is visible after the branch above, so the margin is
            // adjusted against that one alone; when status is not 1, no adjustment is made.
            if (subjectLayout.getVisibility() == VISIBLE) {
                adjustRightMargin(removeButton, subjectLayout);
            }
            if (chapterLayout.getVisibility() == VISIBLE) {
                adjustRightMargin(removeButton, chapterLayout);
            }
        } else {
            removeButton.setVisibility(View.GONE);
            removeButton.setOnClickListener(null);
        }

        setupClickListeners();
    }

    /**
     * Blank logos are returned unchanged, and the others go through ImageUrlUtils.sizeUrl with 120
     * by 120. The callers in bindAttachment check for blank first, so only non-blank logos arrive
     * from them.
     */
    public final String buildLogoUrl(String logo) {
        if (CommonUtils2.isBlank(logo)) { return logo; }

        return ImageUrlUtils.sizeUrl(logo, 120, 120);
    }

    public final void setupClickListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // A throttled click still calls onClickEventExit before returning, so every enter
                // call is paired with an exit.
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

        chapterSource.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Opening from the source line needs this view to be clickable and a callback that
                // implements SubjectOperationCallback. A plain OperationCallback set through
                // setOperationCallback makes this tap do nothing, and this tap is not throttled.
                if (isClickable() && operationCallback instanceof SubjectOperationCallback) {
                    ((SubjectOperationCallback) operationCallback).openAttachment(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        commonUseButton.setOnClickListener(this::onCommonUseClicked);
    }

    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }

    @Override
    public void setCommonUseButtonVisible(boolean visible) {
        if (commonUseButton != null) {
            commonUseButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Default callback installed by the constructor. openAttachment asks the service provider from
     * AttachmentServiceLocator to download the attachment with this view's context, and
     * onOperation forwards to defaultOperationCallback, read when the call happens.
     */
    public SubjectOperationCallback subjectCallback = new SubjectOperationCallback() {
        @Override
        public void openAttachment(Attachment attachment) {
            AttachmentServiceLocator.getServiceProvider().downloadAttachment(getContext(), attachment);
        }

        @Override
        public void onOperation(Attachment attachment) {
            defaultOperationCallback.onOperation(attachment);
        }
    };

    /**
     * Only delegates to the base class; callers that need the chapter source tap must pass a
     * SubjectOperationCallback.
     */
    @Override
    public void setOperationCallback(OperationCallback callback) {
        super.setOperationCallback(callback);
    }


    /**
     * Adds the open action used by the chapter source tap on top of the plain operation callback.
     */
    public interface SubjectOperationCallback extends OperationCallback {
        void openAttachment(Attachment attachment);
    }


}
