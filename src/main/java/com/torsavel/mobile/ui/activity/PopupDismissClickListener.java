/*
 * Closes the remote screen's app popup when the view it is attached to is clicked. Because of the
 * null check, a click before any popup exists does nothing beyond the instrumentation calls.
 */
package com.torsavel.mobile.ui.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class PopupDismissClickListener implements View.OnClickListener {
    public final RemoteControlActivity activity;
    public PopupDismissClickListener(RemoteControlActivity remoteControlActivity) { this.activity = remoteControlActivity; }

    @Override public void onClick(View view) { NBSActionInstrumentation.onClickEventEnter(view); if (activity.appPopup != null) { activity.appPopup.dismiss(); } NBSActionInstrumentation.onClickEventExit(); }
}
