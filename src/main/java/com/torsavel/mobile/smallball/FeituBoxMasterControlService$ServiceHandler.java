/*
 * Runs the service's panel updates on the handler's thread, keyed by message codes defined on
 * FeituBoxMasterControlService. A relaunch message collapses the panel. An update message makes
 * the ball visible, then shows or hides the speak, snapshot and settings rows from three counters
 * in GlobalData. A hide message, like any unknown code, does nothing.
 */
package com.torsavel.mobile.smallball;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.state.GlobalData;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Handles the UI messages the service sends to itself.
 */
@NBSInstrumented
public class FeituBoxMasterControlService$ServiceHandler extends Handler {
    /**
     * Service whose views and methods every message acts on; it is set once, in the constructor.
     */
    final FeituBoxMasterControlService service;

    public FeituBoxMasterControlService$ServiceHandler(FeituBoxMasterControlService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case FeituBoxMasterControlService.SERVICE_RELAUNCH_BALL:
                service.collapsePanel();
                break;
            case FeituBoxMasterControlService.SERVICE_UPDATE_BALL:
                service.setVisible(true);
                service.updateVisibility();

                // The lock is taken and released separately for each counter, so the three values
                // do not form one consistent snapshot; another thread may change a counter between
                // the reads.
                GlobalData.stateLock.lock();
                final int sessionCount = GlobalData.sessionCount;
                GlobalData.stateLock.unlock();
                GlobalData.stateLock.lock();
                final int retryCount = GlobalData.retryCount;
                GlobalData.stateLock.unlock();
                GlobalData.stateLock.lock();
                final int pendingCount = GlobalData.pendingCount;
                GlobalData.stateLock.unlock();
                // A count of exactly 1 hides the row and any other value, including 0, shows it;
                // the settings row below works the other way and hides only when its count is 0.
                if(1 == sessionCount){
                    service.getSpeakLayout().setVisibility(View.GONE);
                }else{
                    service.getSpeakLayout().setVisibility(View.VISIBLE);
                }
                if(1 == retryCount){
                    service.getSnapshotLayout().setVisibility(View.GONE);
                }else{
                    service.getSnapshotLayout().setVisibility(View.VISIBLE);
                }
                if(pendingCount == 0){
                    service.getSettingsLayout().setVisibility(View.GONE);
                }else{
                    service.getSettingsLayout().setVisibility(View.VISIBLE);
                }
                break;
            case FeituBoxMasterControlService.SERVICE_HIDE_BALL:
                break;
            default:
                break;
        }
    }
}
