/*
 * Feeds an ExpandableListView with courses as groups and each course's class list as their
 * children. The caller supplies the course list through setCourses, and every count and view
 * request reads that same list. Group and child rows reuse inflated views: a holder is stored in
 * the view tag at inflation and read back when the list passes a convertView. Group rows show a
 * resized cover, the course name and a teacher line, and child rows show a class name with a
 * divider only under the last class.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.aphone.view.AsyncImageView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;

import app.util4.ImageUrlUtils;

import java.util.ArrayList;

public class CourseExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Both row builders inflate through LayoutInflater.from with this context.
	 */
	public Context context;
	/**
	 * Null until setCourses runs; getGroupCount then reports zero, so the list asks for no groups
	 * or children.
	 */
	public ArrayList<Course> courses;

	public CourseExpandableAdapter(Context context) {
		this.context = context;
	}

	public ArrayList<Course> getCourses() {
		return courses;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show up after
	 * notifyDataSetChanged.
	 */
	public void setCourses(ArrayList<Course> listCourse) {
		courses = listCourse;
	}

	@Override
	public Clazz getChild(int groupPosition, int childPosition) {
		// Reads clazzList without a null check; the list only asks for children when
		// getChildrenCount returned more than zero, which needs a non-null list.
		return courses.get(groupPosition).clazzList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Position-based ids, consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View view = null;
		ClassViewHolder holder = null;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_class_name, null);
			holder = new ClassViewHolder();
			// bindViews also stores the holder as the view's tag, which the else branch relies on
			// when the view comes back as convertView.
			holder.bindViews(view);
		} else {
			view = convertView;
			holder = (ClassViewHolder) view.getTag();
		}

		Clazz clazz = getChild(groupPosition, childPosition);
		// Recycled views keep their old state, so the divider is set both ways; with 3 classes
		// only childPosition 2 shows it, and a view reused from that row at position 0 hides it
		// again.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			ClassViewHolder.getLastLine(holder).setVisibility(View.VISIBLE);
		} else {
			ClassViewHolder.getLastLine(holder).setVisibility(View.GONE);
		}
		ClassViewHolder.getContainer(holder).setVisibility(View.VISIBLE);
		ClassViewHolder.getNameView(holder).setText(clazz.name);

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<Clazz> clazzList = courses.get(groupPosition).clazzList;
		// A course whose class list is null counts as having no children instead of failing.
		return clazzList == null ? 0 : clazzList.size();
	}

	@Override
	public Course getGroup(int groupPosition) {
		return courses.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return courses == null ? 0 : courses.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = null;
		CourseViewHolder holder = null;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_class_course, null);
			holder = new CourseViewHolder();
			holder.bindViews(view);
		} else {
			view = convertView;
			holder = (CourseViewHolder) view.getTag();
		}
		
		Course course = courses.get(groupPosition);
		// The teacher line is the teacher factor, then two tabs and the school name, each part
		// skipped when empty; factor "A" and school "B" give "A\t\tB", the school alone gives
		// "\t\tB".
		StringBuilder builder = new StringBuilder();
		
		String factor = course.teacherfactor;
		if (!TextUtils.isEmpty(factor)) {
			builder.append(factor);
		}
		
		String cover = course.imageurl;
		if (!TextUtils.isEmpty(cover)) {
			// Non-empty cover URLs are rewritten by ImageUrlUtils.shapedUrl for 340 by 202; a null
			// or empty URL reaches the image view unchanged.
			cover = ImageUrlUtils.shapedUrl(cover, 340, 202, 1);
		}
		CourseViewHolder.getCoverView(holder).setImageUrl(cover);

		String schoolName = course.provideschool;
		if (!TextUtils.isEmpty(schoolName)) {
			builder.append("\t\t" + schoolName);
		}
		CourseViewHolder.getTeacherView(holder).setText(builder.toString());
		CourseViewHolder.getNameView(holder).setText(course.name);
		
		// A clickable row handles its own touches instead of passing them on to the list's group
		// click handling.
		view.setClickable(true);
		
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Caches the three views of a class row; the static getters read them back from a given
	 * holder.
	 */
	public static class ClassViewHolder {
		public LinearLayout containerLayout;
		public TextView nameView;
		public View lastLine;
		
		public void bindViews(View view) {
			containerLayout = (LinearLayout) view.findViewById(R.id.ll_class_name);
			nameView = (TextView) view.findViewById(R.id.tv_class_name);
			lastLine = view.findViewById(R.id.last_class_line);
		
			view.setTag(this);
		}
		
		public static TextView getNameView(ClassViewHolder holder) {
			return holder.nameView;
		}
		
		public static LinearLayout getContainer(ClassViewHolder holder) {
			return holder.containerLayout;
		}
		
		public static View getLastLine(ClassViewHolder holder) {
			return holder.lastLine;
		}
	}
	
	/**
	 * Same pattern for the course row: cover, name and teacher line.
	 */
	public static class CourseViewHolder {
		public AsyncImageView coverView;
		public TextView nameView;
		public TextView teacherView;
		
		public void bindViews(View view) {
			coverView = (AsyncImageView) view.findViewById(R.id.iv_course);
			nameView = (TextView) view.findViewById(R.id.tv_course_name);
			teacherView = (TextView) view.findViewById(R.id.tv_teacher_name);
			view.setTag(this);
		}
		
		public static TextView getTeacherView(CourseViewHolder holder) {
			return holder.teacherView;
		}
		
		public static TextView getNameView(CourseViewHolder holder) {
			return holder.nameView;
		}
		
		public static AsyncImageView getCoverView(CourseViewHolder holder) {
			return holder.coverView;
		}

	}
}
