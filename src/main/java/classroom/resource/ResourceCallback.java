/*
 * A callback base whose two hooks, reset and resource selection, do nothing unless overridden.
 */
package classroom.resource;

import com.elnoren.mobile.IResourceInfo;

public class ResourceCallback {

    public void reset() {

    }

    public void onResourceSelected(IResourceInfo newsBean) {

    }
}
