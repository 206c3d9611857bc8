package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.resource.Resource;

/**
 * Opens the group's resource folders (GroupResourceSelectActivity) to place a resource in one of
 * them; the screen answers RESULT_OK once the resource is added.
 */
public class GroupResourceSelector {

    public static void startSelectActivityWithResource(Activity activity, Group group, Resource resource, int requestCode) {
        Intent intent = new Intent(activity, GroupResourceSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(GroupResourceSelectActivity.GROUP_KEY, group);
        bundle.putParcelable("resource", resource);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}
