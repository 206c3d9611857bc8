/*
 * Feeds course data to a ResourceCallback and opens the conversation search screen for choosing a
 * class. loadResources asks MyCourseManager to refresh and registers a CourseListCallback. On
 * load, that callback forwards the manager's current course list to the listener. release
 * unregisters callbacks in the reverse order they were registered, and class lists come from
 * ChatCourseManager rather than from MyCourseManager.
 */
package app.course.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatCourseManager;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

import app.course2.ClazzProvider;
import app.course2.ResourceCallback;

public class CourseSearchProvider implements ClazzProvider {
    /**
     * Top of a linked stack of registered callbacks, chained through CourseListCallback.previous;
     * null when nothing is registered.
     */
    public CourseListCallback callback;

    /**
     * Each call stacks a new callback on the stored one, so release() removes the latest one and
     * the next release() the one before. Loading starts before the listener is added.
     */
    @Override
    public void loadResources(Context context, ResourceCallback listener) {
        CourseListCallback previous = callback;
        callback = new CourseListCallback(listener);
        callback.previous = previous;
        MyCourseManager.getInstance().refreshCourses(context);
        MyCourseManager.getInstance().addCourseLoadListener(callback);
    }

    @Override
    public void release() {
        if (callback != null) {
            MyCourseManager.getInstance().removeCourseLoadListener(callback);
            // Pops the stack; once the first-registered callback is removed this becomes null and
            // further calls do nothing.
            callback = callback.previous;
        }
    }

    @Override
    public void prepare(Context context) {
        MyCourseManager.getInstance().refreshCourses(context);
    }


    @Override
    public List<Clazz> getClazzList(Context context) {
        return ChatCourseManager.getInstance(context).getClazzes();
    }

    @Override
    public void selectClazz(Activity mActivity, int requestCode) {
        if (mActivity == null) {
            return;
        }
        // Reuses the calling activity's own intent when it has one, so its existing extras travel
        // with the search request and only the target class is changed.
        Intent intent = mActivity.getIntent();
        if (intent == null) {
            intent = new Intent(mActivity, ConversationSearchActivity.class);
        } else {
            intent.setClass(mActivity, ConversationSearchActivity.class);
        }
        intent.putExtra("searchType", 61);
        intent.putExtra("searchHint", mActivity.getString(R.string.search));
        mActivity.startActivityForResult(intent, requestCode);
    }

    public class CourseListCallback implements MyCourseManager.CourseLoadListener {
        public ResourceCallback listener;
        public CourseListCallback previous;

        public CourseListCallback(ResourceCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onCoursesLoaded(List<Resource> resourceList) {
            // Ignores the passed resourceList and reads the full course list from MyCourseManager
            // at delivery time; a null listener makes the callback a no-op.
            if (listener != null) {
                listener.onResourcesLoaded(MyCourseManager.getInstance().getCourseList());
            }
        }

        @Override
        public void onStart() {
            if (listener != null) {
                listener.onStart();
            }
        }
    }
}
