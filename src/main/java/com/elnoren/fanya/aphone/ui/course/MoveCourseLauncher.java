/*
 * Opens MoveCourseDataActivity in mode 8744 for a course and keeps the caller's callback in a
 * static field. deliverResult passes the chosen folder to that callback once and drops it;
 * clearCallback drops it without calling it.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.resource.Resource;

public class MoveCourseLauncher {
	public static FolderChooseCallback callback;
	
	public static void start(Context context, String courseId, String courseName, FolderChooseCallback callback) {
		// Only one callback is held; a second start replaces the first.
		MoveCourseLauncher.callback = callback;
		
		Intent intent = new Intent(context, MoveCourseDataActivity.class);
		intent.putExtra("mode", 8744);
		intent.putExtra("courseId", courseId);
		intent.putExtra("courseName", courseName);
		
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!Activity.class.isInstance(context)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	
	public static void clearCallback() {
		if (callback != null) callback = null;
	}
	
	public static void deliverResult(Resource chooseFolder) {
		if (callback != null) {
			callback.onFolderChosen(chooseFolder);
		}
		// Cleared after delivery, so a later deliverResult does nothing until start runs again.
		callback = null;
	}
	
	public interface FolderChooseCallback {
		void onFolderChosen(Resource chooseFolder);
	}

}
