/*
 * Starts GroupListEditorActivity for a result, packing the request into one Bundle whose "option"
 * string selects edit or move, while the other keys carry either the folder to edit or the ids
 * being moved. The answer comes back to the calling Activity's onActivityResult under the given
 * requestCode.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;

import java.util.ArrayList;

public class GroupListEditorLauncher {

    /**
     * 打开文件夹编辑器
     */
    public static void openFolderEditor(Activity activity, GroupId groupId, int editArea, int requestCode) {
        Intent intent = new Intent(activity, GroupListEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("option", "edit");
        // Only 1 passes through; any other editArea, such as 0 or 5, is stored as 0, so the editor
        // only ever sees two values.
        switch (editArea) {
            case 1:
                bundle.putInt("editArea", 1);
                break;
            default:
                bundle.putInt("editArea", 0);
                break;
        }
        bundle.putParcelable("editFolderId", groupId);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openMoveEditor(Activity activity, ArrayList<GroupId> movedIdList, int requestCode) {
        Intent intent = new Intent(activity, GroupListEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("option", "move");
        bundle.putParcelableArrayList("movedIdList", movedIdList);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same request as openMoveEditor, plus the given Group under "currentFolder".
     */
    public static void openMoveEditorForFolder(Activity activity, ArrayList<GroupId> movedIdList, Group currentFolder, int requestCode) {
        Intent intent = new Intent(activity, GroupListEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("option", "move");
        bundle.putParcelableArrayList("movedIdList", movedIdList);
        bundle.putParcelable("currentFolder", currentFolder);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}
