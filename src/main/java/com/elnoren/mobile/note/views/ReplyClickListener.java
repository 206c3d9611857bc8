/*
 * Click listener tied to one holder and one reply: a click passes that fixed reply to
 * onReplySelected on the holder's listener, and does nothing while the holder has no listener.
 */
package com.elnoren.mobile.note.views;

import android.view.View;

import com.elnoren.mobile.group.CooperateNoteReply;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ReplyClickListener implements View.OnClickListener {
    /**
     * The holder is kept rather than its listener, so the listener is read at click time.
     */
    public final NoteMainPartReplyViewHolder holder;
    public final CooperateNoteReply reply;

    public ReplyClickListener(final NoteMainPartReplyViewHolder holder, final CooperateNoteReply reply) {
        this.holder = holder;
        this.reply = reply;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (this.holder.listener != null) {
            this.holder.listener.onReplySelected(this.reply);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
