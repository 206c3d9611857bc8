/*
 * A compound view for a group chat row that shows a label, the last message time and the last
 * message content. bindConversation fills the time and content from a ConversationInfo. Clicks on
 * the row go to the OnLabelClickListener set through setOnClickListener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.util.TimeUtils;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class CourseGroupChatLabel extends LinearLayout {

    private TextView labelText;
    private TextView recentTimeText;
    private TextView contentText;
    private View rootView;
    private OnLabelClickListener clickListener;

    public CourseGroupChatLabel(Context context) {
        this(context, null);
    }

    public CourseGroupChatLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseGroupChatLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With this as the parent, the inflated layout is attached and this view is returned, so
        // rootView's click listener covers the whole row.
        rootView = View.inflate(getContext(), R.layout.student_group_chat_label, this);
        labelText = (TextView) rootView.findViewById(R.id.tv_label);
        recentTimeText = (TextView) rootView.findViewById(R.id.tv_recent_time);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (clickListener != null) {
                    clickListener.onLabelClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setTvLabel(String label) {
        labelText.setText(label);
    }

    /**
     * This overload takes the view's own listener type and only stores it; the row's click handler
     * from initViews calls it.
     */
    public void setOnClickListener(OnLabelClickListener l) {
        clickListener = l;
    }

    public interface OnLabelClickListener {
        void onLabelClick();
    }

    public void bindConversation(ConversationInfo conversation) {
        // A null conversation leaves the previous time and content on screen.
        if (conversation == null) {
            return;
        }
        // The last message time becomes a relative string, and an empty result both clears and
        // hides the time text so no earlier value remains.
        String time = TimeUtils.formatRelativeTime(conversation.getLastMsgTime(), getContext());
        if (StringUtils3.isEmpty(time)) {
            recentTimeText.setText("");
            recentTimeText.setVisibility(GONE);
        } else {
            recentTimeText.setText(time);
            recentTimeText.setVisibility(VISIBLE);
        }
        Spannable content = conversation.getContent();
        // Null content hides the text view without clearing its previous text.
        if (content != null) {
            contentText.setText(content);
            contentText.setVisibility(VISIBLE);
        } else {
            contentText.setVisibility(GONE);
        }
    }
}
