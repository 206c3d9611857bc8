package com.elnoren.fanya.aphone.ui.course;

import android.widget.CompoundButton;

/**
 * The course management footer's actions; toggle callbacks receive the toggled button and its new checked state.
 */
public interface CourseFooterListener {
	
	void onCoverSwitchChanged(CompoundButton buttonView, boolean isChecked);
	
	void onPublishTaskClick();
	
	void onDeleteClick();
	
	void onTeacherListClick();
	
	void onClazzListClick();
	
	void onImportClick();
	
	void onRestartClick();
	
	void onSyncSwitchChanged(CompoundButton buttonView, boolean isChecked);
	
	void onInviteSwitchChanged(CompoundButton buttonView, boolean isChecked);
	
	void onAuthorizeClick();
	
	void onCourseWeightClick();
	
	void onCloneClick();

}
