/*
 * Receives the outcome of a delete started by DeleteClickListener, shows a toast on the listener's
 * fragment when the status is 1, and then refreshes that fragment's adapter.
 */
package com.elnoren.mobile.resource.ui;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResourceActions;
import com.gartetor.loader.Result;

public class DeleteResultCallback implements ResourceActions.CopyCallback {
    public final DeleteClickListener clickListener;

    public DeleteResultCallback(final DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResult(Result result) {
        // A toast appears only for status 1; deleteTag picks the string-resource message,
        // otherwise a fixed literal message is shown.
        if (result.getStatus() == 1) {
            if (clickListener.deleteTag)
                CxToast.makeText(
                    ResourceSelectorFragment.getHostActivity(clickListener.fragment),
                    clickListener.fragment.getString(R.string.resource_delete_success)).show();
            else
                CxToast.makeText(
                    ResourceSelectorFragment.getHostActivity(clickListener.fragment), "取消收藏成功")
                    .show();
        }
        // Runs for every result, including statuses other than 1, so the list is redrawn even when
        // no toast appeared.
        ResourceSelectorFragment.getAdapter(clickListener.fragment).notifyDataSetChanged();
    }

}
