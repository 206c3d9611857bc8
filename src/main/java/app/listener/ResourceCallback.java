/*
 * Callback that hands back a list of loaded resources in a single call.
 */
package app.listener;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

public interface ResourceCallback {
    void onResourcesLoaded(List<Resource> resources);
}
