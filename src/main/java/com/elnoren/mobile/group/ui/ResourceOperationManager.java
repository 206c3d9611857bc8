/*
 * Shares move and edit state for a group's resources between a screen and
 * ResourceListEditorActivity through one static instance. Screens register callbacks with the
 * setters. The create methods build an intent with the group and an operation string, "move" or
 * "edit". The getters and notifyMoved forward to the registered callbacks and return null or do
 * nothing when none is set.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ResourceListEditorActivity;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

public class ResourceOperationManager {
    /**
     * One instance shared for the whole process, with public fields, so the most recently set
     * callbacks win.
     */
    public static ResourceOperationManager instance = new ResourceOperationManager();

    public static ResourceOperationManager getInstance() {
        return instance;
    }

    // 移动
    public interface MoveCallbacks {
        List<Resource> getResources();

        Resource getTarget();
        void onMoved(Resource oldFolder, Resource newFolder);
    }

    // edit callback
    public interface EditCallbacks {
        Resource getTarget();
        void onEdited(Resource oldFolder, Resource newFolder);
    }

    /**
     * These stay registered until replaced, and the manager holds a reference to whatever object
     * implements them.
     */
    public EditCallbacks editCallbacks;
    public MoveCallbacks moveCallbacks;

    /**
     * Forwards the old and new folder to the move callbacks, and does nothing if none are
     * registered.
     */
    public void notifyMoved(Resource oldFolder, Resource newFolder) {
        if (moveCallbacks != null) {
            moveCallbacks.onMoved(oldFolder, newFolder);
        }
    }

    /**
     * Each getter asks the registered callbacks on every call, so the value reflects their current
     * state, and it returns null when nothing is registered.
     */
    public Resource getEditTarget() {
        if (editCallbacks != null) {
            return editCallbacks.getTarget();
        } else {
            return null;
        }
    }

    public List<Resource> getMoveResources() {
        if (moveCallbacks != null) {
            return moveCallbacks.getResources();
        } else {
            return null;
        }
    }

    public Resource getMoveTarget() {
        if (moveCallbacks != null) {
            return moveCallbacks.getTarget();
        } else {
            return null;
        }
    }

    /**
     * The "operation" extra tells the editor activity which mode to use; the group must be
     * something that Intent.putExtra accepts.
     */
    public Intent createMoveIntent(Context context, Group group) {
        Intent intent = new Intent(context, ResourceListEditorActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("operation", "move");
        return intent;
    }

    public Intent createEditIntent(Context context, Group group) {
        Intent intent = new Intent(context, ResourceListEditorActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("operation", "edit");
        return intent;
    }

    /**
     * Passing null clears the registration, and the getters then return null.
     */
    public void setEditCallbacks(EditCallbacks callbacks) {
        editCallbacks = callbacks;
    }

    public void setMoveCallbacks(MoveCallbacks callbacks) {
        moveCallbacks = callbacks;
    }
}
