/*
 * Resolves resource content by its category id through ResourceClassBridge and opens the
 * subscription data screen with given arguments.
 */
package com.elnoren.mobile.librarys.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.callbacks.ResourceHandler;
import app.launch.FragmentIntents;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.HisSubscripeDataFragment;

public class ResourceNavigator implements ResourceHandler {
    @Override
    public Object resolveResource(Resource resource) {
        return ResourceClassBridge.parseContentByCataid(resource);
    }

    @Override
    public void openResource(Context context, Bundle args) {
        // The intent targets a fragment class rather than an activity, so it is launched through
        // FragmentIntents.startFragmentActivity with the bundle copied in as extras.
        Intent intentSc = new Intent(context, HisSubscripeDataFragment.class);
        intentSc.putExtras(args);
        FragmentIntents.startFragmentActivity(context,intentSc);
    }
}
