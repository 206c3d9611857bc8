/*
 * Handles the positive button of the removal dialog. On click it asks ResourceActions to delete
 * the stored resource using the fragment's application context. It passes itself to
 * RemoveResultCallback, which then reads the fragment and the deleteTag that confirmRemove chose
 * for the dialog's wording.
 */
package com.elnoren.mobile.resource.ui;

import android.content.DialogInterface;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActions;

public class ConfirmRemoveListener implements DialogInterface.OnClickListener {
    public final BuildSubjectFolderFragment fragment;
    public final Resource resource;
    public final boolean deleteTag;

    public ConfirmRemoveListener(final BuildSubjectFolderFragment fragment,
                                 final Resource resource,
                                 final boolean deleteTag) {
        this.fragment = fragment;
        this.resource = resource;
        this.deleteTag = deleteTag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ResourceActions.deleteResource(fragment.getContext().getApplicationContext(), resource,
                new RemoveResultCallback(this));
    }
}
