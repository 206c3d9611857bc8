/*
 * Runs the UI side of CaptureISBNLoading's flow: each posted MSG_* code becomes a toast, a toast
 * that also closes the screen, or a call back into downloadBook.
 */
package com.elnoren.mobile.scan;

import android.os.Handler;
import android.os.Message;

import com.elnoren.android.widget.CxToast;
import com.elnoren.document.Book;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class MessageHandler extends Handler {
    final CaptureISBNLoading activity;

    public MessageHandler(CaptureISBNLoading activity) {
        super();
        this.activity = activity;
    }

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        // The not-found and both no-network codes toast and finish the activity. Error and message
        // codes only toast the string in obj, so obj must not be null. Unknown codes do nothing.
        switch (msg.what) {
            case CaptureISBNLoading.MSG_NOT_FOUND:
                CxToast.makeText(activity, "抱歉，没有查到此书！").show();
                activity.finish();
                break;
            case CaptureISBNLoading.MSG_NO_NETWORK:
                CxToast.makeText(activity, R.string.message_no_network).show();
                activity.finish();
                break;
            case CaptureISBNLoading.MSG_NO_NETWORK_ALT:
                CxToast.makeText(activity, R.string.no_network).show();
                activity.finish();
                break;
            case CaptureISBNLoading.MSG_SHOW_ERROR:
                CxToast.makeText(activity, msg.obj.toString()).show();
                break;
            case CaptureISBNLoading.MSG_START_DOWNLOAD:
                // obj must be a Book, as posted by queueBookDownload.
                Book book = (Book) msg.obj;
                CaptureISBNLoading.downloadBookFrom(activity, book);
                break;
            case CaptureISBNLoading.MSG_SHOW_MESSAGE:
                CxToast.makeText(activity, msg.obj.toString()).show();
                break;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
