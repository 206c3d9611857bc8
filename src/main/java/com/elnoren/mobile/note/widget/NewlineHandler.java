/*
 * Inserts the newline queued by the Enter key, reading the target index from arg1 and writing into
 * the owning view's editor. It is created in ContentTextView.initView with the no-argument Handler
 * constructor, so it runs on the looper of the thread that built the view.
 */
package com.elnoren.mobile.note.widget;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * 处理回车消息，异步插入换行符
 */
@NBSInstrumented
public class NewlineHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler;
    final
    ContentTextView contentTextView;

    public NewlineHandler(ContentTextView contentTextView) {
        super();
        nbsHandler = new NBSRunnableInspect();
        this.contentTextView = contentTextView;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        if (msg.what == ContentTextView.MESSAGE_NEWLINE) {
            int index = msg.arg1;
            Editable editable = contentTextView.editText.getText();
            // The index was read when the key went down; if the text has since become shorter it
            // is skipped, and an index equal to the length appends at the end.
            if (index <= editable.length()) {
                editable.insert(index, "\n");
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }

}
