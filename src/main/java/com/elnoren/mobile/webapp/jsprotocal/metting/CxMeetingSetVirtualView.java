/*
 * Opens the native virtual-background screen when the page asks; the value the page sends is
 * ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal.metting;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.conferencesw.OnlineCourseVirtureBackGroundActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_CXMEETING_SET_VIRTUALVIEW")
public class CxMeetingSetVirtualView extends BaseJsExecutor {
    /**
     * Passed along with the launch; this class defines no onActivityResult of its own that reads
     * it.
     */
    public final int requestCode = 1011;

    public CxMeetingSetVirtualView(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }


    @Override
    public void execute(String value) {
        Intent intent = new Intent(getActivity(), OnlineCourseVirtureBackGroundActivity.class);
        // REORDER_TO_FRONT brings an existing instance of that screen forward instead of stacking
        // a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startFragmentForResult(intent, requestCode);
    }
}
