/*
 * RecyclerView holder for an "add note" row. It finds a content area and an add button in the item
 * view, lets the adapter show, hide or recolor the content area, and passes taps on the button to
 * an optional OnAddHeJiNoteListener.
 */
package com.elnoren.mobile.note.widget;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class HeJiListAddNoteView extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View contentView;
    public LinearLayout addButton;
    public OnAddHeJiNoteListener listener;

    public HeJiListAddNoteView(@NonNull View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.content_view);
        addButton = itemView.findViewById(R.id.ll_add);
        // The holder is itself the click listener, so onClick has to check which view was tapped.
        addButton.setOnClickListener(this);
    }

    public void hideContent() {
        // Visibility is written only when it actually changes, which avoids redundant calls while
        // rows are rebound.
        if (contentView.getVisibility() != View.GONE) {
            contentView.setVisibility(View.GONE);
        }
    }

    public void setContentBackgroundColor(@ColorInt int color) {
        contentView.setBackgroundColor(color);
    }

    public void setOnAddHeJiNoteListener(OnAddHeJiNoteListener listener) {
        this.listener = listener;
    }

    public void showContent() {
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The enter and exit instrumentation calls bracket the handler; exit is always reached
        // because the body has no early return.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == addButton) {
            // The listener is optional; with none set, a tap does nothing.
            if (listener != null) {
                listener.onAddNoteClicked();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface OnAddHeJiNoteListener {
        void onAddNoteClicked();
    }
}
