package com.elnoren.mobile;

import android.os.Parcelable;

/**
 * A subscribable resource (an RSS channel or a catalogue): its site id and resource type identify it
 * on the server.
 */
public interface IResourceInfo extends Parcelable {

    String mySiteId();

    int myResourceType();

    /** Whether the user may drop the subscription; a resource that says nothing may be dropped. */
    default boolean canCancelSub() {
        return true;
    }
}
