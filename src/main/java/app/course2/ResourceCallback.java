/*
 * Receives results from ClazzProvider.loadResources: a start signal and the loaded Resource list.
 */
package app.course2;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

public interface ResourceCallback {
    void onStart();
    void onResourcesLoaded(List<Resource> resourceList);
}
