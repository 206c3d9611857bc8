/*
 * Backs a list view of MicroCourse items, drawing each row as a MyClassListItem. In choice mode
 * each row's checkbox is shown and checked when the course URL matches an entry in either of two
 * selection lists: the general one from setSelectedCourses, or the fixed one from
 * setSelectedFixedCourses. Outside choice mode the checkbox is hidden. The adapter keeps the
 * caller's lists by reference, so later changes to them appear the next time rows are drawn.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.note.widget.MyClassListItem;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class MicroCourseAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getCount reports 0 rows.
	 */
	public List<MicroCourse> courses;
	public Context context;
	public boolean choiceMode;
	public ArrayList<MicroCourse> selectedCourses;
	/**
	 * Starts as an empty list, so fixed-course lookups work before any setter runs, whereas
	 * selectedCourses starts null and matches nothing until set.
	 */
	public ArrayList<MicroCourse> selectedFixedCourses = new ArrayList<MicroCourse>();
	public MicroCourseAdapter(Context context,List<MicroCourse> courses){
		this.context=context;
		this.courses=courses;
	}
	
	/**
	 * 判断某篇课程是否被选中
	 * 
	 * @param courseUrl
	 * @param falg
	 *            0是所有课程的提交格式，1是已经选课程课的提交格式
	 * @return true为选中，否则为反
	 */
	public boolean isCourseSelected(String courseUrl,int falg) {
		// A flag of 0 searches selectedCourses and any other value searches selectedFixedCourses,
		// comparing URLs with StringUtils3.isEqual; an empty URL or a null list gives false.
		if(falg==0){
			if (!TextUtils.isEmpty(courseUrl) && selectedCourses != null) {
				for (MicroCourse ci : selectedCourses) {
					if (StringUtils3.isEqual(ci.getUrl(),courseUrl)) {
						return true;
					}
				}
			}
		}else{
			if (!TextUtils.isEmpty(courseUrl) && selectedFixedCourses != null) {
				for (MicroCourse ci : selectedFixedCourses) {
					if (StringUtils3.isEqual(ci.getUrl(),courseUrl)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public void setChoiceMode(boolean choiceModel) {// 是否处于选择模式
		this.choiceMode = choiceModel;
	}
	
	public void setSelectedCourses(ArrayList<MicroCourse> selected_microcourses){
		this.selectedCourses=selected_microcourses;
	}
	
	public void setSelectedFixedCourses(ArrayList<MicroCourse> mSelectedFixedItemList) {
		this.selectedFixedCourses = mSelectedFixedItemList;
	}
	
	public int getCount() {
		return courses == null ? 0 : courses.size();
	}

	public Object getItem(int position) {
		return courses == null ? null : courses.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view of another type is replaced, so the MyClassListItem casts below cannot
		// fail.
		if (convertView == null||!(convertView instanceof MyClassListItem)) {
			convertView = new MyClassListItem(context);
		}
		MicroCourse course = courses.get(position);
		((MyClassListItem)convertView).setChoiceModel(choiceMode);
	    ((MyClassListItem)convertView).setData(course);
		((MyClassListItem)convertView).checkBox.setVisibility(View.VISIBLE);
		if(choiceMode){
			((MyClassListItem)convertView).checkBox.setVisibility(View.VISIBLE);
			// A course counts as checked if its URL is in either selection list; for example, a
			// URL only in the fixed list still shows a checked box.
			if(isCourseSelected(course.getUrl(),0)) {
				((MyClassListItem)convertView).checkBox.setChecked(true);
			}else if(isCourseSelected(course.getUrl(),1)){
				((MyClassListItem)convertView).checkBox.setChecked(true);
			}else{
				((MyClassListItem)convertView).checkBox.setChecked(false);
			}
		}else{
			((MyClassListItem)convertView).checkBox.setVisibility(View.GONE);
		}
		return convertView;
	}
}
