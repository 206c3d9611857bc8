/*
 * Shrinks the floating control to its minimized form when the callback fires. It hides the list,
 * the header and both bottom layouts, leaving only the sub text visible. The layout is then
 * re-applied at the button's current position as a square with getMinSize on each side, followed
 * by a data refresh.
 */
package com.torsavel.mobile.smallball;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.torsavel.mobile.R;

import com.elnoren.mobile.login.ui.ActionCallback;

public class FloatMinimizeAction implements ActionCallback {

    public final FeituBoxMasterControlService service;

    public FloatMinimizeAction(FeituBoxMasterControlService service) {
        this.service = service;
    }

    @Override
    public void onAction() {
        // mutate gives this drawable its own state, so it does not share state with other users of
        // the floatview_bg_min resource.
        GradientDrawable shape = (GradientDrawable) service.getResources().getDrawable(R.drawable.floatview_bg_min).mutate();
        FeituBoxMasterControlService.getFloatButton(service).getContentView().setBackground(shape);
        FeituBoxMasterControlService.getUpLayout(service).setVisibility(View.GONE);
        FeituBoxMasterControlService.getRecyclerView(service).setVisibility(View.GONE);
        FeituBoxMasterControlService.getBottomLayout(service).setVisibility(View.GONE);
        FeituBoxMasterControlService.getBottomLayout2(service).setVisibility(View.GONE);
        FeituBoxMasterControlService.getSubText(service).setVisibility(View.VISIBLE);
        FeituBoxMasterControlService.clampAndApplyLayout(service,
                FeituBoxMasterControlService.getFloatButton(service).getParamX(),
                FeituBoxMasterControlService.getFloatButton(service).getParamY(),
                FeituBoxMasterControlService.getMinSize(service),
                FeituBoxMasterControlService.getMinSize(service)
        );
        service.refreshData();
    }
}
