/*
 * Opens class-topic pages for the PageLauncher contract. The editor entry shows a class-list
 * fragment for a result. The detail entry chooses between a discussion screen and a topic body.
 * When a class id is present, detail opening first asks the course service for the topic's status,
 * and the asynchronous reply is routed by its status code. Without a class id it goes straight to
 * the discussion screen by activity id. Both discussion launchers build a bundle of parcelable
 * course and task plus a fixed "from" code, and add the new-task flag when the context is not an
 * Activity.
 */
package com.elnoren.mobile.librarys.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.callbacks.PageLauncher;
import app.course.api.CourseApi;
import app.net2.RetrofitProvider;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.course.bean.ClassTopicStatusResponse;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.note.ui.MyClassListFragment;
import com.gartetor.util.StringUtils3;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassTopicNavigator implements PageLauncher {
    @Override
    public void openEditorPage(Activity attached, Fragment fragment, Bundle params, int requestCode) {

        // A non-null fragment takes priority: its host activity replaces the passed one, and the
        // result is then delivered to the fragment rather than the activity.
        if (fragment != null) {
            attached = fragment.getActivity();
        }
        // Returns silently when neither source yields an activity, for example when the fragment
        // is no longer attached to a host.
        if (attached == null) return;
        if (fragment != null) {
            FragmentLauncher.startFragmentForResultFromFragment(fragment, MyClassListFragment.class, params, requestCode);
        } else {
            FragmentLauncher.startFragmentForResult(attached, MyClassListFragment.class, params, requestCode);
        }
    }

    @Override
    public void openDetailPage(Context ctx, Bundle params) {
        // Null params means nothing is opened and no request is made.
        if (params != null) {
            String courseId = params.getString("courseId");
            String classId = params.getString("classId");
            String aid = params.getString("");

            // With no class id the network round trip is skipped, and the discussion screen is
            // opened with only course and activity id, so no class is attached.
            if (StringUtils3.isEmpty(classId)) {
                openDiscussionByAid(ctx, aid, courseId);
            } else {
                CourseApi courseApi = RetrofitProvider.createRetrofit("https://learn.example/").create(CourseApi.class);

                // Failures are ignored, so a network error leaves the user on the current page
                // with no feedback.
                Callback<ClassTopicStatusResponse> callback = new Callback<ClassTopicStatusResponse>() {
                    @Override
                    public void onFailure(Call<ClassTopicStatusResponse> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<ClassTopicStatusResponse> call, Response<ClassTopicStatusResponse> response) {
                        if (response.isSuccessful()) {
                            final ClassTopicStatusResponse topicStatusResponse = response.body();
                            // Only a body whose result is 1 is routed; a non-2xx response, a null
                            // body or any other result opens nothing.
                            if (topicStatusResponse != null && topicStatusResponse.getResult() == 1) {
                                routeTopicByStatus(ctx, topicStatusResponse, courseId, classId);
                            }
                        }
                    }
                };

                // The request runs asynchronously, so ctx must still be usable to start an
                // activity when the reply arrives.
                courseApi.getClassTopicStatus(classId, aid).enqueue(callback);

            }
        }
    }

    /**
     * Status 0 opens the discussion screen, and any other status, such as 1 or -1, opens the topic
     * body. Null data ends without opening anything.
     */
    public final void routeTopicByStatus(Context ctx, ClassTopicStatusResponse data, String courseId, String classId) {
        if (data.getData() == null) return;
        if (data.getData().getStatus() == 0) {
            openDiscussionActivity(ctx, data, courseId, classId);
        } else {
            openTopicBody(ctx, data, courseId, classId);
        }
    }

    /**
     * Course and class carry only the ids passed in, while the task takes its activity id from the
     * status reply rather than from the original params.
     */
    public final void openDiscussionActivity(Context ctx, ClassTopicStatusResponse data, String courseId, String classId) {
        if (data.getData() == null) return;
        Intent intent = new Intent(ctx, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        Course course = new Course();
        course.id = courseId;
        Clazz clazz = new Clazz();
        clazz.id = classId;
        ClassTask task = new ClassTask();
        task.setAid(data.getData().getActiveId());

        bundle.putInt("from", 13107);
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", clazz);
        bundle.putParcelable("editClassTask", task);
        intent.putExtras(bundle);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK on Android.
        if (!Activity.class.isInstance(ctx)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * Builds the same launch as openDiscussionActivity but without a "curClazz" entry, because no
     * class id is known on this path.
     */
    public final void openDiscussionByAid(Context ctx, String aid, String courseId) {
        Intent intent = new Intent(ctx, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        Course course = new Course();
        course.id = courseId;
        ClassTask task = new ClassTask();
        task.setAid(aid);
        bundle.putParcelable("course", course);
        bundle.putInt("from", 13107);
        bundle.putParcelable("editClassTask", task);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(ctx)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public final void openTopicBody(Context ctx, ClassTopicStatusResponse data, String courseID, String classId) {
        if (data.getData() == null) return;
        String topicID = data.getData().getTopicId();
        String groupId = data.getData().getGroupId();
        // The toast is shown and the launch skipped only when both topic and group ids are empty;
        // if just one is empty, the launch goes ahead.
        if (StringUtils3.isEmpty(topicID) && StringUtils3.isEmpty(groupId)) {
            CxToast.makeText(ctx, "").show();
            return;
        }
        // topicID is converted with Integer.valueOf, so it must hold decimal digits; the group id
        // and active id come from the same reply.
        TopicBodyFragment.launchTopicBodyWithActive(
                ctx
                , groupId
                , ""
                , ""
                , Integer.valueOf(topicID)
                , data.getData().getActiveId()
        );
    }
}
