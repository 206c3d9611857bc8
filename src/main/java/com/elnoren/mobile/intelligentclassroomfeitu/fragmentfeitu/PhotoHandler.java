/*
 * Drives the photo load on the looper of the thread that built the fragment, in two messages:
 * 10007 shows a wait dialog and starts PhotoLoadThread, and 10006, sent by that thread once its
 * query ends, dismisses the dialog and rebinds the adapter to ScreenCastNotifier.clientListeners.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import mirror.ScreenCastNotifier;

@NBSInstrumented
public class PhotoHandler extends Handler {

    public transient NBSRunnableInspect nbsHandler;
    final PhotoFragment photoFragment;

    public PhotoHandler(PhotoFragment photoFragment) {
        super();
        nbsHandler = new NBSRunnableInspect();
        this.photoFragment = photoFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        switch (msg.what) {
            case 10007:
                // The dialog is stored before the thread starts, and 10006 is handled on this same
                // looper only after this call returns, so it finds the dialog.
                PhotoFragment.setProgressDialog(photoFragment,
                        ProgressDialog.show(photoFragment.getActivity(), photoFragment.getString(R.string.wait),
                                photoFragment.getString(R.string.loading)));
                new PhotoLoadThread(this).start();
                break;
            case 10006:
                // The null check covers a 10006 with no dialog shown; clearing the field keeps a
                // second 10006 from dismissing it twice.
                if (PhotoFragment.getProgressDialog(photoFragment) != null) {
                    PhotoFragment.getProgressDialog(photoFragment).dismiss();
                    PhotoFragment.setProgressDialog(photoFragment, null);
                }
                PhotoFragment.getAdapter(photoFragment).setPhotos(ScreenCastNotifier.clientListeners);
                PhotoFragment.getAdapter(photoFragment).notifyDataSetChanged();
                break;
            default:
                break;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
