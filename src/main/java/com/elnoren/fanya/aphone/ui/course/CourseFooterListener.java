package com.elnoren.fanya.aphone.ui.course;

import android.widget.CompoundButton;

/**
 * Footer bar actions; toggle callbacks receive the toggled button and its new checked state.
 */
public interface CourseFooterListener {
	
	void onSelectChange(CompoundButton buttonView, boolean isChecked);
	
	void onMoveClick();
	
	void onDeleteClick();
	
	void onDownloadClick();
	
	void onPreviewClick();
	
	void onCopyClick();
	
	void onRenameClick();
	
	void onHiddenChange(CompoundButton buttonView, boolean isChecked);
	
	void onOpenChange(CompoundButton buttonView, boolean isChecked);
	
	void onEditClick();
	
	void onShareClick();
	
	void onInfoClick();

}
