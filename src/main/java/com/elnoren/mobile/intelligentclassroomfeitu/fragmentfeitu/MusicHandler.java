/*
 * Drives the music-list load on the fragment's Looper thread. Message 10010 shows a progress
 * dialog and starts a MusicLoadThread. Message 10011, which that thread sends when done, dismisses
 * the dialog, fills the adapter from ScreenCastNotifier.records and refreshes the next button.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import mirror.ScreenCastNotifier;

@NBSInstrumented
public class MusicHandler extends Handler {
    /**
     * Package-visible so that MusicLoadThread can reach the fragment and its handler.
     */
    final MusicFragment fragment;

    public MusicHandler(MusicFragment musicFragment) {
        this.fragment = musicFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10010: // show a progress dialog and load the music list
                fragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "请稍等", "正在加载....");
                MusicLoadThread musicLoadThread = new MusicLoadThread(this);
                musicLoadThread.start();
                break;

            case 10011: // music list loaded
                // The null check and reset keep a repeated 10011 from dismissing the dialog twice.
                if(fragment.progressDialog != null){
                    fragment.progressDialog.dismiss();
                    fragment.progressDialog = null;
                }


                fragment.adapter.setItems(ScreenCastNotifier.records);
                fragment.adapter.notifyDataSetChanged();
                fragment.updateNextButtonState();

                break;
        }

    }
}
