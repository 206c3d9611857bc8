/*
 * Handles the confirm button of a delete dialog: on click it asks ResourceActions to delete the
 * stored resource and passes a DeleteResultCallback that reads this listener's fragment and
 * deleteTag back to report the outcome.
 */
package com.elnoren.mobile.resource.ui;

import android.content.DialogInterface;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActions;

public class DeleteClickListener implements DialogInterface.OnClickListener {
    public final ResourceSelectorFragment fragment;
    public final Resource resource;
    /**
     * Only chooses which success message DeleteResultCallback shows; it is not passed to the
     * delete call itself.
     */
    public final boolean deleteTag;

    public DeleteClickListener(
            final ResourceSelectorFragment fragment,
            final Resource resource,
            final boolean deleteTag) {
        this.fragment = fragment;
        this.resource = resource;
        this.deleteTag = deleteTag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ResourceActions.deleteResource(
                fragment.getContext().getApplicationContext(),
                resource,
                new DeleteResultCallback(this));
    }
}
