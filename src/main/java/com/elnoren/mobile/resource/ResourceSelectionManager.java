/*
 * Holds the resources the user has picked, plus a one-shot callback that receives the final
 * choice. Entries are unique by cataid and key. The list is static, so every instance shares one
 * selection. finishSelection hands a list to the callback and then drops it, as clear also does.
 */
package com.elnoren.mobile.resource;

import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录选中的资源
 */
public class ResourceSelectionManager {

    public static interface ResourceSelectorCallback {
        public void onResourcesSelected(List<Resource> resources);
    }

    /**
     * Static, so clear() on any instance empties the selection for all of them.
     */
    public static List<Resource> resources = new ArrayList<>();
    public static ResourceSelectionManager instance = new ResourceSelectionManager();
    /**
     * finishSelection and clear both reset this to null.
     */
    public ResourceSelectorCallback selectorCallback;

    public static synchronized ResourceSelectionManager getInstance() {
        if (instance == null) {
            synchronized (ResourceSelectionManager.class) {
                if (instance == null) {
                    instance = new ResourceSelectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加一个选中的资源
     */
    public void addResource(Resource resource) {
        // Null is ignored, and an item whose cataid and key match a stored one is not added again.
        boolean found = false;
        if (resource == null) {
            return;
        }
        List<Resource> li = new ArrayList<>();
        li.add(resource);
        for (Resource current :
                li) {
            for (Resource added :
                    resources) {
                if (StringUtils3.isEqual(current.getCataid(), added.getCataid())
                        && StringUtils3.isEqual(current.getKey(), added.getKey())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                resources.add(current);
            }
        }
    }

    public void addResources(List<Resource> li) {
        // Each item is checked against the list as it grows, so among matching items in li only
        // the first is added. Example: li [A, A', B], where A and A' share cataid and key, stores
        // A and B.
        for (Resource current :
                li) {
            boolean found = false;
            for (Resource added :
                    resources) {
                if (StringUtils3.isEqual(current.getCataid(), added.getCataid())
                        && StringUtils3.isEqual(current.getKey(), added.getKey())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                resources.add(current);
            }
        }
    }

    public void clear() {
        if (resources != null) {
            resources.clear();
        }
        if (selectorCallback != null) {
            selectorCallback = null;
        }
    }

    public List<Resource> getResources() {
        // Returns the live shared list rather than a copy, so changes made by the caller alter the
        // selection.
        return resources;
    }

    public ResourceSelectorCallback getSelectorCallback() {
        return selectorCallback;
    }

    public void removeResource(Resource resource) {
        // Removes only the first match by cataid and key; with no match the list stays as it is.
        Iterator<Resource> iterator = resources.iterator();
        while (iterator.hasNext()) {
            Resource current = iterator.next();
            if (StringUtils3.isEqual(current.getCataid(), resource.getCataid())
                    && StringUtils3.isEqual(current.getKey(), resource.getKey())) {
                iterator.remove();
                break;
            }
        }
    }

    public void finishSelection(List<Resource> selectedResource) {
        // The callback receives the passed list, which need not be the stored selection. The
        // callback is then dropped, so a later call without setSelectorCallback does nothing.
        if (selectorCallback != null) {
            selectorCallback.onResourcesSelected(selectedResource);
        }
        selectorCallback = null;
    }

    public void setSelectorCallback(ResourceSelectorCallback selectorCallback) {
        this.selectorCallback = selectorCallback;
    }
}
