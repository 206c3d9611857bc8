/*
 * Stacks a reply text view above a "show more" toggle that starts hidden. The toggle flips the
 * text between collapsed and expanded and updates its own label. For a topic reply it also writes
 * the choice back into that reply, so a reused view can restore it. The toggle's visibility
 * follows the text view's overflow LiveData, observed with the hosting context as lifecycle owner,
 * so that context must be a LifecycleOwner.
 */
package com.elnoren.mobile.note.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.TopicReply;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ReplyItemView extends LinearLayout {

    public TopicReply topicReply;
    public CooperateNoteReply cooperateNoteReply;

    public TextView showMoreView;
    public ReplyItemTextView contentView;

    public ReplyItemView(Context context) {
        this(context, null);
    }

    public ReplyItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);

        // The same attributes are passed on, so XML settings such as maxLines apply to the text
        // view.
        contentView = new ReplyItemTextView(getContext(), attrs);
        contentView.setId(R.id.tvReplyContent);


        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(contentView, layoutParams);

        showMoreView = new TextView(getContext());
        showMoreView.setText(R.string.message_tip_show_more);
        showMoreView.setTextColor(0xFF0099FF);
        showMoreView.setTextSize(16);
        showMoreView.setVisibility(GONE);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) DimensionUtils.dpToPx(getContext(), 10);
        addView(showMoreView, params);
        // A tap inverts the current expanded state, between the instrumentation's enter and exit
        // calls.
        showMoreView.setOnClickListener(this::onToggleClicked);

    }

    private void onToggleClicked(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        setShowAll(!contentView.isExpanded());
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setShowAll(boolean showAll) {
        contentView.setExpanded(showAll);
        if (showAll) {
            showMoreView.setText(R.string.message_tip_show_less);
        } else {
            showMoreView.setText(R.string.message_tip_show_more);
        }
        if (topicReply != null) {
            topicReply.setShowAll(showAll);
        }
    }

    public void setTopicReply(TopicReply reply) {
        topicReply = reply;
        // The saved choice is applied before observing, and setExpanded posts false through
        // setText, so the toggle stays hidden until a draw reports overflow.
        setShowAll(topicReply.isShowAll());
        // Old observers are removed first so a reused view does not keep stacking observers on the
        // same owner.
        contentView.getIsEllipsizedLiveData().removeObservers((LifecycleOwner) getContext());
        contentView.getIsEllipsizedLiveData().observe((LifecycleOwner) getContext(), this::updateTopicMoreVisibility);

    }

    private void updateTopicMoreVisibility(Boolean ellipsized) {
        // Overflow is still reported while expanded if the text is longer than the limit, so the
        // toggle then stays visible and offers to show less.
        if (ellipsized) {
            showMoreView.setVisibility(VISIBLE);
        } else {
            showMoreView.setVisibility(GONE);
        }
    }

    public void setTopicReply(CooperateNoteReply reply) {
        cooperateNoteReply = reply;
        // Cooperative note replies always start fully expanded; their choice is not stored.
        setShowAll(true);
        contentView.getIsEllipsizedLiveData().removeObservers((LifecycleOwner) getContext());
        contentView.getIsEllipsizedLiveData().observe((LifecycleOwner) getContext(), this::updateNoteMoreVisibility);

    }

    private void updateNoteMoreVisibility(Boolean ellipsized) {
        if (ellipsized) {
            showMoreView.setVisibility(VISIBLE);
        } else {
            showMoreView.setVisibility(GONE);
        }
    }
}
