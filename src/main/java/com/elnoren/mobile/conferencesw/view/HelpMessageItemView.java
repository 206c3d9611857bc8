/*
 * One row in the help-request list. setData looks up the message's group and either shows the
 * formatted request text or hides the row. The go and cancel buttons report action 1 or 2, with
 * the current message, to the listener.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class HelpMessageItemView extends LinearLayout implements View.OnClickListener {

    public HelpMessage message;
    public TextView helpTextView, goButton, cancelButton;
    public OnHelpActionListener listener;

    public HelpMessageItemView(Context context) {
        super(context);
        initViews(context);
    }


    /**
     * The layout is inflated without a root and then added, so its root's XML layout params are
     * not used; addView applies this LinearLayout's defaults.
     */
    public final void initViews(Context context) {
        View container = LayoutInflater.from(context).inflate(R.layout.activity_lesson_online_help_item, null);
        helpTextView = container.findViewById(R.id.tv_help);
        goButton = container.findViewById(R.id.tv_go);
        cancelButton = container.findViewById(R.id.tv_cancel);
        goButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        addView(container);
    }

    /**
     * message must be non-null, because its group id is read right away.
     */
    public void setData(HelpMessage message) {
        this.message = message;
        String groupId = message.getGroupId();
        LessonGroup group = LessonOnlineManager.getInstance(getContext()).findGroupById(groupId);
        // When no group matches the id, the row becomes GONE and takes no space in its parent.
        if (group != null) {
            setVisibility(VISIBLE);
            String string = String.format(getContext().getString(R.string.course_online_teacher_for_help), group.getGroupName());
            helpTextView.setText(string);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Marks the start and end of the click handling for the instrumentation library; the exit
        // call must run on every path.
        NBSActionInstrumentation.onClickEventEnter(v);
        // Action codes: 1 for go, 2 for cancel. The message passed is the one last given to
        // setData, or null if setData was never called.
        if (v == goButton) {
            if (listener != null) {
                listener.onHelpAction(1, message);
            }
        } else if (v == cancelButton) {
            if (listener != null) {
                listener.onHelpAction(2, message);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Receives the action code (1 or 2) and the message of the row that was clicked.
     */
    public interface OnHelpActionListener {
        void onHelpAction(int action, HelpMessage help);
    }

    public void setListener(OnHelpActionListener listener) {
        this.listener = listener;
    }

    /**
     * Every constructor builds the child views through initViews.
     */
    public HelpMessageItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HelpMessageItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
