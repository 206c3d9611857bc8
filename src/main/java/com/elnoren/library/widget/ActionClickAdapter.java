/*
 * Routes each CToolbar action click to one of four empty hooks by comparing the clicked view by
 * identity with the toolbar's four action views. Subclasses override only the hooks they need, and
 * a view that matches none of the four is ignored.
 */
package com.elnoren.library.widget;

import android.view.View;

public class ActionClickAdapter implements CToolbar.OnActionClickListener {

    @Override
    public void onActionClick(CToolbar toolbar, View actionView) {
        if (actionView == toolbar.getLeftAction()) {
            onLeftActionClick(toolbar, actionView);
        } else if (actionView == toolbar.getLeftAction2()) {
            onLeftAction2Click(toolbar, actionView);
        } else if (actionView == toolbar.getRightAction()) {
            onRightActionClick(toolbar, actionView);
        } else if (actionView == toolbar.getRightAction2()) {
            onRightAction2Click(toolbar, actionView);
        }
    }

    public void onLeftActionClick(CToolbar toolbar, View actionView) {
    }

    public void onLeftAction2Click(CToolbar toolbar, View actionView) {
    }

    public void onRightActionClick(CToolbar toolbar, View actionView) {
    }

    public void onRightAction2Click(CToolbar toolbar, View actionView) {
    }
}
