/*
 * Starts GroupSelectorActivity and keeps one shared GroupSelector instance that holds the current
 * selected groups and the callbacks a result can be reported to. The static launch methods differ
 * only in the Intent extras they set: selectMode, an optional title, maxSelectCount,
 * group_choiceModel, or a from value with a Resource. Callers register callbacks and selections on
 * getInstance(), and nothing in this class invokes those callbacks itself.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

public class GroupSelector {

    /**
     * These values go under the selectMode extra, and GroupSelectorAdapter hides and disables row
     * checkboxes when the mode is MODE_SINGLE.
     */
    public static final int MODE_MULTI = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_FOLDER = 2;

    public static final int SOURCE_GROUP = 0;
    public static final int SOURCE_TOPIC = 1;


    public static GroupSelector INSTANCE = new GroupSelector();

    /**
     * Returns the shared instance that holds the selection and callbacks, and creates one if
     * INSTANCE is null.
     */
    public static synchronized GroupSelector getInstance() {
        if (INSTANCE == null) {
            synchronized (GroupSelector.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GroupSelector();
                }
            }
        }
        return INSTANCE;
    }

    public interface GroupSelectorCallback {
        void onGroupsSelected(List<Group> groups);

        void onSelectionComplete(List<Group> selectedGroups,
                                 List<Topic> selectedTopics, List<TopicFolder> selectedTopicFolders, List<Group> selectedCourseGroups);
    }

    public interface GroupFolderSelectorCallback {
        void onFolderSelected(Group group, TopicFolder topicFolder);
    }


    /**
     * Multi-select with no practical cap, because Integer.MAX_VALUE is passed to
     * launchWithMaxCount as the maximum.
     */
    public static void launchGroupSelector(Context ctx) {
        launchWithMaxCount(ctx, null, Integer.MAX_VALUE);
    }

    /**
     * A max of exactly 1 switches to MODE_SINGLE and leaves out maxSelectCount. Any other value,
     * e.g. 5, gives MODE_MULTI with maxSelectCount 5. The title goes straight on the Intent while
     * the rest goes in a Bundle, and both end up in the same extras.
     */
    public static void launchWithMaxCount(Context ctx, String title, int max) {
        Intent intent = new Intent(ctx, GroupSelectorActivity.class);
        if (title != null) {
            intent.putExtra("title", title);
        }
        Bundle b = new Bundle();
        if (max == 1) {
            b.putInt("selectMode", MODE_SINGLE);
        } else {
            b.putInt("selectMode", MODE_MULTI);
            b.putInt("maxSelectCount", max);
        }
        b.putBoolean("group_choiceModel", true);
        intent.putExtras(b);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context.
        if (!Activity.class.isInstance(ctx)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * The mode is passed through unchecked, so this is the launcher to use for MODE_FOLDER. It
     * sets neither maxSelectCount nor group_choiceModel.
     */
    public static void launchWithSelectMode(Context ctx, String title, int mode) {
        Intent intent = new Intent(ctx, GroupSelectorActivity.class);
        Bundle b = new Bundle();
        if (title != null) {
            b.putString("title", title);
        }
        b.putInt("selectMode", mode);
        intent.putExtras(b);
        if (!Activity.class.isInstance(ctx)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public static void launchSingleChoice(Context ctx) {
        launchSingleChoiceTitled(ctx, null);
    }

    public static void launchSingleChoiceTitled(Context ctx, String title) {
        Intent intent = new Intent(ctx, GroupSelectorActivity.class);
        Bundle b = new Bundle();
        b.putInt("selectMode", MODE_SINGLE);
        if (title != null) {
            b.putString("title", title);
        }
        intent.putExtras(b);
        if (!Activity.class.isInstance(ctx)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * Single-choice launch that returns a result to ctx under requestCode. It carries the caller's
     * from value and the Resource as a parcelable.
     */
    public static void launchForResult(Activity ctx, int requestCode, int from, Resource res) {
        Intent intent = new Intent(ctx, GroupSelectorActivity.class);
        Bundle b = new Bundle();
        b.putInt("from", from);
        b.putInt("selectMode", MODE_SINGLE);
        b.putParcelable("resource", res);
        intent.putExtras(b);
        if (!Activity.class.isInstance(ctx)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivityForResult(intent, requestCode);
    }

    /**************************************************************************
     * 以下为instance属性
     **************************************************************************/

    public List<Group> selectedGroups = new ArrayList<>();

    public void clearSelectedGroups() {
        selectedGroups.clear();
    }

    /**
     * Returns the live shared list, not a copy, so changes made through it change the selection
     * itself.
     */
    public List<Group> getSelectedGroups() {
        return selectedGroups;
    }

    /**
     * Stays set on the singleton until clearSelectorCallback runs or setSelectorCallback replaces
     * it.
     */
    public GroupSelectorCallback selectorCallback;

    public GroupSelectorCallback getSelectorCallback() {
        return selectorCallback;
    }

    public GroupFolderSelectorCallback folderCallback;

    public GroupFolderSelectorCallback getFolderCallback() {
        return folderCallback;
    }



    public void clearSelectorCallback() {
        this.selectorCallback = null;
    }

    /**
     * Copies into the existing list instead of replacing it, so a list obtained earlier from
     * getSelectedGroups shows the new contents. Passing that same list here would empty it through
     * clear() before the copy.
     */
    public void setSelectedGroups(List<Group> sortedSelectedGroups) {
        selectedGroups.clear();
        selectedGroups.addAll(sortedSelectedGroups);
    }

    public void setSelectorCallback(GroupSelectorCallback callback) {
        selectorCallback = callback;
    }


    public void setFolderCallback(GroupFolderSelectorCallback selectorCallback) {
        folderCallback = selectorCallback;
    }


}
