/*
 * Launches the folder-list screen for picking course resources and keeps the picks in static
 * state. Both start methods fill a CourseArgs, store the callback and clear earlier picks before
 * launching. updateSelection adds or removes an item as it is toggled. deliverResult hands a list
 * to the stored callback and then drops it, so a second delivery reaches nobody.
 */
package com.elnoren.fanya.aphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.fanya.aphone.ui.course.CourseArgs;
import com.elnoren.fanya.aphone.ui.course.FolderChildListActivity;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResourceChooser {

    public interface ChooserCallback {
        void onResourcesChosen(List<Resource> chosenResources);
    }

    /**
     * Static, so there is one chooser session at a time; starting a new chooser replaces the
     * previous callback.
     */
    public static ChooserCallback callback;
    /**
     * setSelectedResources can replace this list wholesale. clearSelected tolerates a null list,
     * but addResource and removeResource need it to be non-null.
     */
    public static List<Resource> selectedResources = new ArrayList<>();

    public static void startChooser(
        Context context,
        String rootId,
        String courseId,
        String courseName,
        boolean isTeacher,
        String title,
        int justShow,
        int selectMode,
        boolean showQuoteButton,
        int isMirror,
        ChooserCallback chooserCallback
    ) {
        Intent intent = new Intent(context, FolderChildListActivity.class);
        CourseArgs args = new CourseArgs();
        args.setTitle(title);
        args.setCourseId(courseId);
        args.setCourseName(courseName);
        args.setShowToolBar(true);
        args.setShowSearchBar(true);
        args.setRootId(rootId);
        args.setShowQuoteButton(showQuoteButton);
        args.setIsMirror(isMirror);
        // business is derived from isMirror: 1 gives true, and any other value such as 0 or 2
        // gives false.
        args.setBusiness(isMirror == 1);
        args.setTeacher(isTeacher);
        args.setJustShow(justShow);
        args.setSelectMode(selectMode);
        args.setTeacher(isTeacher);
        intent.putExtra("courseArgs", args);
        // The callback and selection are reset before launching so picks from a previous session
        // do not carry into this one.
        callback = chooserCallback;
        clearSelected();
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startChooserForResult(
        Activity context,
        String rootId,
        String courseId,
        String courseName,
        boolean isTeacher,
        String title,
        int justShow,
        int selectMode,
        boolean showQuoteButton,
        int requestCode,
        int isMirror,
        ChooserCallback chooserCallback
    ) {
        Intent intent = new Intent(context, FolderChildListActivity.class);
        CourseArgs args = new CourseArgs();
        args.setTitle(title);
        args.setCourseId(courseId);
        args.setCourseName(courseName);
        args.setRootId(rootId);
        args.setShowQuoteButton(showQuoteButton);
        args.setIsMirror(isMirror);
        args.setBusiness(isMirror == 1);
        args.setTeacher(isTeacher);
        args.setJustShow(justShow);
        args.setShowToolBar(true);
        args.setShowSearchBar(true);
        args.setSelectMode(selectMode);
        args.setTeacher(isTeacher);
        intent.putExtra("courseArgs", args);
        callback = chooserCallback;
        clearSelected();
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Unlike startChooser, the calling Activity also gets onActivityResult with this
        // requestCode.
        context.startActivityForResult(intent, requestCode);
    }

    public static void clearSelected() {
        if (selectedResources != null) {
            selectedResources.clear();
        }
    }

    public static void clearCallback() {
        if (callback != null) {
            callback = null;
        }
    }

    /**
     * The callback is cleared after it runs, and also when none was set. If onResourcesChosen
     * throws, clearCallback is not reached and the callback stays stored.
     */
    public static void deliverResult(List<Resource> list) {
        if (callback != null) {
            callback.onResourcesChosen(list);
        }
        clearCallback();
    }

    public static List<Resource> getSelectedResources() {
        return selectedResources;
    }

    public static void setSelectedResources(List<Resource> list) {
        selectedResources = list;
    }

    /**
     * Matches on getKey through StringUtils3.isEqual rather than on object identity, and removes
     * only the first match. A resource added twice needs two removals.
     */
    public static void removeResource(Resource res) {
        Iterator<Resource> it = selectedResources.iterator();
        while (it.hasNext()) {
            Resource r = it.next();
            if (StringUtils3.isEqual(res.getKey(), r.getKey())) {
                it.remove();
                break;
            }
        }
    }

    /**
     * There is no duplicate check, so the same key can be added more than once.
     */
    public static void addResource(Resource res) {
        selectedResources.add(res);
    }

    public static void updateSelection(boolean checked, Resource itemResource) {
        if (checked) {
            addResource(itemResource);
        } else {
            removeResource(itemResource);
        }
    }
}
