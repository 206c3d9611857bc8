/*
 * Expands the floating control back to its full panel when the callback fires. It clears the
 * button background, shows the header and device list, and picks one of two bottom layouts by
 * GlobalData.maxSize. It then re-applies the layout at the button's current position, using the
 * collapsed width and the current height, and asks the service to refresh its data.
 */
package com.torsavel.mobile.smallball;

import android.view.View;

import com.elnoren.mobile.login.ui.ActionCallback;

import app.state.GlobalData;

public class FloatExpandAction implements ActionCallback {

    public final FeituBoxMasterControlService service;

    public FloatExpandAction(FeituBoxMasterControlService service) {
        this.service = service;
    }

    @Override
    public void onAction() {
        FeituBoxMasterControlService.getFloatButton(service).getContentView().setBackground(null);
        FeituBoxMasterControlService.getUpLayout(service).setVisibility(View.VISIBLE);
        FeituBoxMasterControlService.getRecyclerView(service).setVisibility(View.VISIBLE);
        // A maxSize of 0 shows the first bottom layout and any other value shows the second, so
        // exactly one of the two is visible.
        if (GlobalData.maxSize == 0) {
            FeituBoxMasterControlService.getBottomLayout(service).setVisibility(View.VISIBLE);
            FeituBoxMasterControlService.getBottomLayout2(service).setVisibility(View.GONE);
        } else {
            FeituBoxMasterControlService.getBottomLayout(service).setVisibility(View.GONE);
            FeituBoxMasterControlService.getBottomLayout2(service).setVisibility(View.VISIBLE);
        }
        FeituBoxMasterControlService.getSubText(service).setVisibility(View.GONE);
        FeituBoxMasterControlService.clampAndApplyLayout(service,
                FeituBoxMasterControlService.getFloatButton(service).getParamX(),
                FeituBoxMasterControlService.getFloatButton(service).getParamY(),
                FeituBoxMasterControlService.getCollapsedWidth(service),
                FeituBoxMasterControlService.getCurrentHeight(service)
        );
        service.refreshData();
    }
}
