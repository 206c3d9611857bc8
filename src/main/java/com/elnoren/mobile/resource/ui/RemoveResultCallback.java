/*
 * Reports the result of a removal started by ConfirmRemoveListener. On status 1 it shows the
 * delete-success string when deleteTag is set, and "取消收藏成功" otherwise. For any status it then
 * refreshes the fragment's adapter, so the list is redrawn even after a failed removal.
 */
package com.elnoren.mobile.resource.ui;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResourceActions;
import com.gartetor.loader.Result;

public class RemoveResultCallback implements ResourceActions.CopyCallback {
    public final ConfirmRemoveListener listener;

    public RemoveResultCallback(final ConfirmRemoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResult(Result result) {
        // 删除成功
        if (result.getStatus() == 1) {
            if (listener.deleteTag) {
                CxToast.makeText(listener.fragment.hostActivity, listener.fragment.getString(R.string.resource_delete_success)).show();
            } else {
                CxToast.makeText(listener.fragment.hostActivity, "取消收藏成功").show();
            }
        }
        listener.fragment.adapter.notifyDataSetChanged();
    }
}
