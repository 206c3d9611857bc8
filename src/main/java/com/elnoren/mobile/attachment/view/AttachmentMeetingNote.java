/*
 * Shows a meeting-note attachment as a card with an icon, a title, and an optional subtitle,
 * source line and remove button. bindAttachment fills these from the attachment and status held by
 * AttachmentView, so both must be set before it runs. A card tap goes to operationCallback, a
 * remove tap goes to the click listeners, and a source tap calls the service provider with the
 * note's user id. The source line colours every case-insensitive match of the source key, with
 * spaces dropped from the key.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.bean.CardInfo;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;

import attachment2.AttachmentServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class AttachmentMeetingNote extends AttachmentView {
    public View meetingNoteView;
    public RoundedImageView logoView;
    public ViewGroup contentContainer;
    public TextView titleView;
    public TextView subtitleView;
    public TextView sourceView;
    public ImageView removeView;

    public AttachmentMeetingNote(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentMeetingNote(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentMeetingNote(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_meeting_note, this, true);
        meetingNoteView  = findViewById(R.id.meeting_note);
        logoView = view.findViewById(R.id.iv_logo);
        titleView = view.findViewById(R.id.tv_title);
        subtitleView = view.findViewById(R.id.tv_subtitle);
        sourceView = view.findViewById(R.id.tvGroup);
        removeView = view.findViewById(R.id.iv_remove);
        contentContainer = view.findViewById(R.id.llContentContainer);
    }

    @Override
    public void setAttBackground(@Nullable Drawable drawable) {
        setBackground(drawable);
    }


    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {
        // Without an attachment or card info, only the listeners are cleared; texts, icons and
        // visibility from an earlier binding stay on screen.
        if(attachment == null || attachment.getCardInfo() == null) {
            reset();
            return;
        }
        CardInfo cardInfo = attachment.getCardInfo();
        MeetingNote meetingNote = attachment.getAtt_meeting_note();
        // logo
        if(meetingNote.getNotetype() == 2) {
            // Note type 2 gets the meeting-note icon, and every other value gets the comment icon.
            logoView.setImageResource(R.drawable.lib_attachment_icon_meeting_note);
        }else{
            logoView.setImageResource(R.drawable.lib_attachment_icon_meeting_comment);
        }
        // title
        titleView.setText(meetingNote.getTitle());
        // subtitle
        if(CommonUtils2.isEmpty(cardInfo.getContent())) {
            subtitleView.setVisibility(GONE);
        }else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(cardInfo.getContent());
        }
        // 高亮来源，打开来源用户详情页
        if(CommonUtils2.isEmpty(cardInfo.getSource())) {
            sourceView.setVisibility(GONE);
        }else {
            sourceView.setVisibility(VISIBLE);
            SpannableString spannableString = new SpannableString(cardInfo.getSource());
            spannableString = highlightSource(cardInfo.getSource(), cardInfo.getSourcekey(), spannableString);
            sourceView.setText(spannableString);
            // Each bind installs a fresh listener that captures this meetingNote and replaces the
            // previous one.
            sourceView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    openNoteAuthorProfile(meetingNote);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // remove
        if (status == STATUS_REMOVABLE) {
            // Only STATUS_REMOVABLE shows the remove icon, and its tap goes to the click
            // listeners, not to operationCallback.
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            // The listener is cleared as well as the icon hidden. adjustRightMargin reads this
            // visibility, so it has to run after this branch.
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
        // 样式调整
        adjustRightMargin(removeView, contentContainer);
        // 点击事件
        setupItemClick();
    }

    /**
     * Adds a fixed blue span at each match and returns spannableStr; a blank keyword leaves it
     * unchanged. Example: for source "Planning", keyword "a n" is searched as "AN" and found at 2,
     * so indices 2 to 4 (end exclusive), "an", are coloured.
     */
    public final SpannableString highlightSource(String source, String keyword, SpannableString spannableStr) {
        // A null source is searched as empty text, so no spans are added.
        if(source == null) source = "";
        // 高亮显示关键字
        if(!CommonUtils2.isBlank(keyword)) {
            List<Integer> searchResult = new ArrayList<>();
            findAllOccurrences(source, keyword, 0, searchResult);
            int matchLength = keyword.replaceAll(" ", "").length();
            for (Integer startIndex : searchResult) {
                // Each span runs for the length of keyword with its spaces removed, the same text
                // that was matched.
                spannableStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")),
                        startIndex, startIndex + matchLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStr;
    }
    /**
     * Collects into result every index at or after startIndex where the keyword, with spaces
     * removed and upper-cased, occurs in the upper-cased text. Each search restarts one character
     * past the last hit, so overlapping matches count. Example: for text "aaa" and keyword "aa",
     * it finds a hit at 0, then a hit at 1 when searching from 1, then nothing from 2, giving [0,
     * 1].
     */
    public static List<Integer> findAllOccurrences(String text, String keyword, int startIndex, List<Integer> result) {
        keyword = keyword.replaceAll(" ", "").toUpperCase();
        String upperText = text.toUpperCase();
        int index = upperText.indexOf(keyword, startIndex);
        if (index >= 0) {
            result.add(index);
        }
        // Stops when nothing is found, or when the hit is on the last character and no later start
        // remains.
        if (index < 0 || index == text.length() - 1) {
            return result;
        }
        return findAllOccurrences(upperText, keyword, index + 1, result);
    }

    public final void openNoteAuthorProfile(MeetingNote meetingNote) {
        AttachmentServiceLocator.getServiceProvider().saveAttachment(getContext(), "", meetingNote.getUserid());
    }

    public final void setupItemClick() {
        // Replaces any earlier click listener on the whole card. operationCallback is read at tap
        // time, so a later setOperationCallback still applies, and a null callback makes the tap
        // do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if(operationCallback != null) operationCallback.onOperation(attachment);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
